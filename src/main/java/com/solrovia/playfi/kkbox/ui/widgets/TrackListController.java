package com.solrovia.playfi.kkbox.ui.widgets;

import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;

/**
 * What a KKBOX track list loads and plays: its source, the container (album or playlist id, or
 * the search text) with its name and art, the kind of playlist, the search results already at
 * hand, and the station screen that loads stations. The loader tasks read it.
 */
public class TrackListController {

    private TrackListDataSource source;
    private Object containerId;
    private String containerName;
    private String subtitle;
    private Object headerData;
    private String artUrl;
    private KKBoxPlayRequest.PlaylistSortType playlistType;
    private TrackDataSet searchResults;
    private int trackPosition;
    private boolean shuffled;
    private StationLoader loader;

    public void setDataSource(TrackListDataSource source) {
        this.source = source;
    }

    public TrackListDataSource getSource() {
        return source;
    }

    /** The playlist id. */
    public void setId(Object id) {
        containerId = id;
    }

    /** The album id. */
    public void setSourceId(Object id) {
        containerId = id;
    }

    /** The search text, which a search list loads its next pages with. */
    public void setData(Object data) {
        containerId = data;
    }

    public Object getContainerId() {
        return containerId;
    }

    public void setTitle(String title) {
        containerName = title;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setHeaderData(Object headerData) {
        this.headerData = headerData;
    }

    public Object getHeaderData() {
        return headerData;
    }

    public void setImageUrl(String imageUrl) {
        artUrl = imageUrl;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public void setTracksType(KKBoxPlayRequest.PlaylistSortType type) {
        playlistType = type;
    }

    public KKBoxPlayRequest.PlaylistSortType getPlaylistType() {
        return playlistType;
    }

    public void setTrackDataSet(TrackDataSet tracks) {
        searchResults = tracks;
    }

    public TrackDataSet getSearchResults() {
        return searchResults;
    }

    public void setTrackPosition(int trackPosition) {
        this.trackPosition = trackPosition;
    }

    public int getTrackPosition() {
        return trackPosition;
    }

    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public void setLoader(StationLoader loader) {
        this.loader = loader;
    }

    public StationLoader getLoader() {
        return loader;
    }

    /** @return what the loader is asked with: the data set on this controller */
    public Object getArgument() {
        return containerId;
    }
}
