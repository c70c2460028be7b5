package com.solrovia.playfi.iheartradio.ui.nowplaying;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

/**
 * The loading screen of iHeartRadio while a station starts; only the theme and the log tag differ
 * from the base.
 */
public class NowPlayingLoadingFragment extends LoadingFragment {

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected String getLogTag() {
        return "iheartradio.NowPlayingLoadingFragment";
    }
}
