/*
 * Fixes two settings for every Rhapsody subclass of SearchMenuHost: the generic search menu and
 * the Rhapsody search action. Both methods are final, so subclasses cannot override them.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.ImageLoader;
import com.solrovia.playfi.widget.SearchMenuHost;

/**
 * Provides customizations for {@link SearchMenuHost} specific to the Rhapsody service.
 */
public abstract class BaseContentsFragment extends SearchMenuHost {

    @Override
    protected final int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.rhapsody.search_fragment";
    }

    /** The picture of the screen's header (an artist's image); null for a screen without one. */
    protected String getHeaderImageUrl() {
        return null;
    }

    /** Whether the header shows the art in front of its picture. */
    protected boolean isHeaderArtEnabled() {
        return true;
    }

    /** A screen with a header picture gets a header above its rows, the picture loaded into it. */
    @Override
    protected View createView(LayoutInflater inflater) {
        String imageUrl = getHeaderImageUrl();
        if (imageUrl == null) {
            return super.createView(inflater);
        }
        View header = inflater.inflate(R.layout.rhapsody_artist_header, getListView(), false);
        ImageView picture = header.findViewById(R.id.header_album_art_background);
        picture.setTag(imageUrl);
        ImageLoader.getInstance().displayImage(imageUrl, picture, 0);
        header.findViewById(R.id.header_album_art).setVisibility(isHeaderArtEnabled() ? View.VISIBLE : View.GONE);
        return header;
    }
}
