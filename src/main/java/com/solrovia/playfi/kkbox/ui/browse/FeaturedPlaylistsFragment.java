/*
 * Lists the playlists of one category as a refreshable PlaylistListFragment. onCreate reads the
 * Category from the fragment arguments and keeps its title for getTitle and its id for
 * fetchPlaylists, which asks kkboxSession for that category's playlists with the offset and limit
 * the base class supplies.
 */
package com.solrovia.playfi.kkbox.ui.browse;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.callbacks.Reloadable;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.models.Category;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;

public class FeaturedPlaylistsFragment extends PlaylistListFragment implements Reloadable {
    private String categoryName;
    private String categoryId;
    private Category category;

    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.TYPE_PLAYLIST;
    }

    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws KKBoxException {
        return kkboxSession.getCategoryPlaylists(categoryId, offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // With no arguments, or no Category under this key, categoryName and categoryId stay
            // null, so the title is null and fetchPlaylists passes a null id.
            category = (Category) getArguments().getSerializable("com.solrovia.playfi.kkbox.extra.category");
            if (category != null) {
                categoryName = category.getTitle();
                // getId here yields a String, so it is stored as is, with no String.valueOf step.
                categoryId = category.getId();
            }
        }
    }

    @Override
    public void reload() {

    }

    @Override
    protected CharSequence getTitle() {
        return categoryName;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.ui.discover.featured_playlist_by_categories_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.ui.discover.featured_playlist_by_categories_success";
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected String getFragmentTag() {
        return "FeaturedPlaylistsFragment";
    }
}
