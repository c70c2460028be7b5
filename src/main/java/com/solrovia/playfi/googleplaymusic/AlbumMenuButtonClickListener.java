package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;

/**
 * The menu button of an album row of an artist: opens the album's menu at the button.
 */
class AlbumMenuButtonClickListener implements View.OnClickListener {
    private final Runnable open;
    private View button;

    AlbumMenuButtonClickListener(GooglePlayMusicAlbumListFragment2 fragment, GooglePlayAlbum item) {
        open = () -> fragment.showAlbumMenu(button, item);
    }

    @Override
    public void onClick(View view) {
        button = view;
        open.run();
    }
}
