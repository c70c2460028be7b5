/*
 * Someone who took part in a track, and the part.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class Contributor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String role;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
