/*
 * Lists the episodes of one podcast whose model arrives serialized in the fragment arguments.
 * onCreate restores the model, and loadEpisodes then requests each page of episodes for that
 * podcast's id. The title, header image, artwork and description accessors all read from the same
 * model, and one image serves as both header and artwork.
 */
package com.solrovia.playfi.radiodotcom.ui.podcasts;

import android.os.Bundle;

import com.solrovia.playfi.radiodotcom.ui.providers.EpisodeProvider;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsEpisodesFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.Podcast;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;

/**
 * The fragment showing episodes of a podcast.
 */
public class EpisodesFragment extends AbsEpisodesFragment implements EpisodeProvider {

    /**
     * Set only in onCreate and null if there are no arguments; loadEpisodes and every accessor
     * dereference it, so the arguments must carry the podcast before the base class calls them.
     */
    private Podcast podcast;

    @Override
    public EpisodeDataSet loadEpisodes(RadioDotComManager manager, int pageSize, int offset,
                                       Object extra) throws RadioDotComException {
        // The manager takes offset before page size, the reverse of this method's parameters, and
        // the single podcast id becomes a one-element filter array.
        return manager.getEpisodes(offset, pageSize, new int[]{podcast.getID()});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The cast throws ClassCastException if the stored value is not a Podcast.
            podcast = (Podcast) getArguments().getSerializable("com.solrovia.playfi.radiodotcom.extra.podcast_model");
        }
    }

    @Override
    protected CharSequence getTitle() {
        return podcast.getTitle();
    }

    protected String getHeaderImageUrl() {
        return podcast.getImage();
    }

    protected String getArtworkUrl() {
        return podcast.getImage();
    }

    protected String getPodcastTitle() {
        return podcast.getTitle();
    }

    protected String getPodcastDescription() {
        return podcast.getDescription();
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.EpisodesFragment.episodes_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.EpisodesFragment.episodes_success";
    }

    @Override
    protected boolean isLoadingIndicatorEnabled() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "EpisodesFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
