package com.solrovia.playfi.kkbox.ui;

import com.solrovia.playfi.kkbox.ui.widgets.TrackListDataSource;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;

/**
 * What a preset of KKBOX tracks keeps of the list they were played from: its source and the kind
 * of playlist, as the played track held them.
 */
public class PlaylistRef {

    private String tracksProvider;
    private String playlistTrackType;

    public void setTracksProvider(String tracksProvider) {
        this.tracksProvider = tracksProvider;
    }

    public void setPlaylistTrackType(String playlistTrackType) {
        this.playlistTrackType = playlistTrackType;
    }

    /** @return the source of the list, or null when it is not known */
    public TrackListDataSource getDataSource() {
        return TrackListDataSource.fromValue(tracksProvider);
    }

    public KKBoxPlayRequest.PlaylistSortType getPlaylistType() {
        return KKBoxPlayRequest.PlaylistSortType.fromValue(playlistTrackType);
    }
}
