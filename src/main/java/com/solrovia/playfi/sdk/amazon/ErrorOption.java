/*
 * One choice offered with an Error: the button label and the browse path it leads to, if any.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

public class ErrorOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;
    private String path;

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }
}
