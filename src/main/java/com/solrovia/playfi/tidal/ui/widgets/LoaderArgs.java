/*
 * The argument of a Tidal list screen's loader task: the screen that fetches the page (a track
 * list as source, a multi-section screen as loader) and the one extra value that the screen hands
 * to its fetch method (a query, an id, a genre path or a bundle; the last one set wins).
 */
package com.solrovia.playfi.tidal.ui.widgets;

public class LoaderArgs {

    private AbsTracksFragment source;
    private AbsMultiSectionFragment loader;
    private Object extra;

    public AbsTracksFragment getSource() {
        return source;
    }

    public void setSource(AbsTracksFragment source) {
        this.source = source;
    }

    public AbsMultiSectionFragment getLoader() {
        return loader;
    }

    public void setLoader(AbsMultiSectionFragment loader) {
        this.loader = loader;
    }

    public Object getExtra() {
        return extra;
    }

    public Object getExtras() {
        return extra;
    }

    public void setExtras(Object extras) {
        this.extra = extras;
    }

    public void setQuery(String query) {
        this.extra = query;
    }

    public void setContainerId(String containerId) {
        this.extra = containerId;
    }

    public void setArtistId(long artistId) {
        this.extra = artistId;
    }

    public void setValue(Object value) {
        this.extra = value;
    }
}
