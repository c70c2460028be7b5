/*
 * Lists the podcasts of one category taken from the fragment arguments. onCreate reads the
 * category id and name once. Each later page request from the base class calls loadPodcasts, which
 * wraps the id in a one-element array and asks the manager for that page filtered by category. The
 * name is reused as the screen title.
 */
package com.solrovia.playfi.radiodotcom.ui.podcasts;

import android.os.Bundle;

import com.solrovia.playfi.radiodotcom.ui.providers.PodcastProvider;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsPodcastFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;

/**
 * The fragment showing podcast of a single category.
 */
public class CategoryPodcastFragment extends AbsPodcastFragment implements PodcastProvider {

    /**
     * Stays 0 when the arguments are absent or lack the id key, since Bundle.getInt returns 0 for
     * a missing int.
     */
    private int categoryId;
    /**
     * Null when not supplied, and getTitle then returns null.
     */
    private String categoryName;

    @Override
    public PodcastDataSet loadPodcasts(RadioDotComManager manager, int pageSize, int offset,
                                       Object extra) throws RadioDotComException {
        // A category id of 12 becomes the filter {12}; null goes in the last slot, where the local
        // podcast fragment passes market ids.
        int[] categoryIds = new int[1];
        categoryIds[0] = categoryId;

        return manager.getPodcasts(offset, this.pageSize, categoryIds, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            categoryId = getArguments().getInt("com.solrovia.playfi.radiodotcom.extra.category_id");
            categoryName = getArguments().getString("com.solrovia.playfi.radiodotcom.extra.category_name");
        }
    }

    @Override
    protected CharSequence getTitle() {
        return categoryName;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.CategoryPodcastFragment.podcast_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.CategoryPodcastFragment.podcast_success";
    }

    @Override
    protected boolean isLoadingIndicatorEnabled() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "CategoryPodcastFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
