/*
 * A category of radios.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;
import java.util.List;

public class RadioCategory implements Serializable {
    private static final long serialVersionUID = 1L;
    private long radioCategoryId;
    private String radioCategoryTitle;
    /**
     * Typed as List, not ArrayList: serializing a category succeeds only if the list stored here
     * is itself Serializable, otherwise Java serialization throws NotSerializableException.
     */
    private List<Radio> listOfRadios;

    public long getRadioCategoryId() {
        return radioCategoryId;
    }

    public void setRadioCategoryId(long radioCategoryId) {
        this.radioCategoryId = radioCategoryId;
    }

    public String getRadioCategoryTitle() {
        return radioCategoryTitle;
    }

    public void setRadioCategoryTitle(String radioCategoryTitle) {
        this.radioCategoryTitle = radioCategoryTitle;
    }

    public List<Radio> getListOfRadios() {
        return listOfRadios;
    }

    /**
     * Keeps the caller's list itself, not a copy, so getListOfRadios returns that same list and
     * edits through it change the category.
     */
    public void setListOfRadios(List<Radio> listOfRadios) {
        this.listOfRadios = listOfRadios;
    }
}
