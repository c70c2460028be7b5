package com.solrovia.playfi.rhapsody.ui;

/**
 * What a Rhapsody track list loads: the kind of list, the id of what it lists the tracks of (a
 * genre, an artist, an album or a playlist) under its key, the filter of the list and, for a
 * search, the query.
 */
public class TrackListParams {

    private ContentType contentType;
    private String filterKey;
    private String extraKey;
    private String extraValue;
    private Object parameter;

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getExtraKey() {
        return extraKey;
    }

    public void setExtraKey(String extraKey) {
        this.extraKey = extraKey;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    /** @return the search query of a search list, null for the other lists */
    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }
}
