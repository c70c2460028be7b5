package com.solrovia.playfi.radiodotcom.ui.widgets;

import com.solrovia.playfi.radiodotcom.ui.providers.EpisodeProvider;
import com.solrovia.playfi.radiodotcom.ui.providers.PodcastProvider;
import com.solrovia.playfi.radiodotcom.ui.providers.StationProvider;

/**
 * What a Radio.com list's load task hands on with its result: the position to play from, whether
 * to shuffle, and the provider (the list itself) that loads the pages.
 */
public class PlaybackControls {

    private int position;
    private boolean shuffle;
    private EpisodeProvider episodeProvider;
    private Object listener;

    public int getPosition() {
        return position;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public EpisodeProvider getEpisodeProvider() {
        return episodeProvider;
    }

    public void setEpisodeProvider(EpisodeProvider episodeProvider) {
        this.episodeProvider = episodeProvider;
    }

    public void setListener(StationProvider listener) {
        this.listener = listener;
    }

    public void setListener(PodcastProvider listener) {
        this.listener = listener;
    }

    public StationProvider getStationLoader() {
        return (StationProvider) listener;
    }

    public PodcastProvider getPodcastLoader() {
        return (PodcastProvider) listener;
    }
}
