package com.solrovia.playfi.deezer.ui.nowplaying;

import com.solrovia.playfi.widget.LoadingFragment;

/**
 * The Now Playing loading fragment used for serving Deezer theming.
 */
public class NowPlayingLoadingFragment extends LoadingFragment {

    /**
     * Same Deezer theme as the Deezer Now Playing screens.
     */
    @Override
    protected int getThemeResId() {
        return com.dish.playfi.R.style.Theme_Deezer;
    }

    @Override
    protected String getLogTag() {
        return "deezer.NowPlayingLoadingFragment";
    }

}
