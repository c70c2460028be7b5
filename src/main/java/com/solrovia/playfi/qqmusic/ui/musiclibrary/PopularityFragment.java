/*
 * Artist list for the popularity tab, at position 0 of CategoryByFragment. It only supplies its
 * action names and log tag and has no loading code of its own beyond what AbsArtistsFragment
 * provides.
 */
package com.solrovia.playfi.qqmusic.ui.musiclibrary;

import com.solrovia.playfi.qqmusic.ui.widgets.AbsArtistsFragment;

/**
 * This {@link AbsArtistsFragment} implementation is used in conjunction with a
 * {@link CategoryByFragment} to show a list of artists by popularity.
 */
public class PopularityFragment extends AbsArtistsFragment {

    @Override
    protected String getActionName() {
        // Shared with AlphabeticalFragment, so both tabs report the same action name.
        return "com.solrovia.playfi.qqmusic.music_library_artist_tracks_fragment";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qqmusic.music_library_popularity_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qqmusic.music_library_popularity_success";
    }

    @Override
    protected String getLogTag() {
        return "QQMusicPopularityFragment";
    }
}
