package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;

/**
 * The menu button of a genre row: opens the genre's menu at the button.
 */
class GenreMenuButtonListener implements View.OnClickListener {
    private final Runnable open;
    private View button;

    GenreMenuButtonListener(GooglePlayGenresListFragment fragment, GooglePlayGenre item) {
        open = () -> fragment.showGenreMenu(button, item);
    }

    @Override
    public void onClick(View view) {
        button = view;
        open.run();
    }
}
