/*
 * How many results there are in all.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

public class Summary implements Serializable {
    private static final long serialVersionUID = 1L;
    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
