/*
 * One page of radios.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Holds one page's radios, null until setRadios runs.
 */
public class RadioDataSet extends DataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private Radio[] mRadios;

    public Radio[] getRadios() {
        return mRadios;
    }

    /**
     * Stores the array as given, so later changes to it show through getRadios.
     */
    public void setRadios(Radio[] radios) {
        this.mRadios = radios;
    }
}
