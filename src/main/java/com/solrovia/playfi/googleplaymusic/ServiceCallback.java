package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;

/**
 * The menu button of an album row of the search results: opens the album's menu at the button.
 */
class ServiceCallback implements View.OnClickListener {
    private final Runnable open;
    private View button;

    ServiceCallback(GooglePlayMusicSearchAlbumsListFragment fragment, GooglePlayAlbum item) {
        open = () -> fragment.showAlbumMenu(button, item);
    }

    @Override
    public void onClick(View view) {
        button = view;
        open.run();
    }
}
