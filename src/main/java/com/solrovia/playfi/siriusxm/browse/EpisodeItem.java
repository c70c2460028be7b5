package com.solrovia.playfi.siriusxm.browse;

import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;

import java.io.Serializable;

/**
 * The tag of an on-demand row: its episode (null for a show row) and the show it belongs to.
 */
public class EpisodeItem implements Serializable {

    private final Episode episode;
    private final AODShow show;

    public EpisodeItem(Episode episode, AODShow show) {
        this.episode = episode;
        this.show = show;
    }

    public Episode getEpisode() {
        return episode;
    }

    public AODShow getShow() {
        return show;
    }
}
