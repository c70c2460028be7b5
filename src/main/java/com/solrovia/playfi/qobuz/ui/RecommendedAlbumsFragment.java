/*
 * Shows the albums of one Discover section a page at a time. fetchAlbums answers each page request
 * of offset and limit by reading the section type from the fragment arguments and asking the Qobuz
 * API for that slice. The title also comes from the arguments, and each row uses a fixed album
 * menu.
 */
package com.solrovia.playfi.qobuz.ui;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.AlbumListFragment;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * All the albums of one Discover section (recommended_albums_fragment: its extra.recommendation_type
 * and extra.recommendation_title).
 */
public class RecommendedAlbumsFragment extends AlbumListFragment {

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit) throws QobuzException {
        // The arguments must carry this extra as a FeaturedAlbumType; the cast assumes that type.
        FeaturedCategory.FeaturedAlbumType type = (FeaturedCategory.FeaturedAlbumType) getArguments()
                .getSerializable("com.solrovia.playfi.qobuz.extra.recommendation_type");
        return qobuzApi.getFeaturedAlbums(type, offset, limit);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // A missing title extra gives a null title.
        return getArguments().getString("com.solrovia.playfi.qobuz.extra.recommendation_title");
    }

    @Override
    protected int getItemMenuResId() {
        return R.menu.qobuz_album_menu;
    }
}
