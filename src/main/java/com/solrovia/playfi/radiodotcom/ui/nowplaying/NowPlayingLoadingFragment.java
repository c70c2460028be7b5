package com.solrovia.playfi.radiodotcom.ui.nowplaying;

import com.solrovia.playfi.widget.LoadingFragment;

/**
 * The Now Playing loading page, in the Radio.com theme, while a station or episode starts.
 */
public class NowPlayingLoadingFragment extends LoadingFragment {

    @Override
    protected int getThemeResId() {
        return com.dish.playfi.R.style.Theme_RadioDotCom;
    }

    @Override
    protected String getLogTag() {
        return "radiodotcom.NowPlayingLoadingFragment";
    }
}
