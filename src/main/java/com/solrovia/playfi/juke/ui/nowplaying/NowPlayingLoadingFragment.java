/*
 * Sets up the shared loading screen for Juke with its own log tag and the Juke theme resource.
 */
package com.solrovia.playfi.juke.ui.nowplaying;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

public class NowPlayingLoadingFragment extends LoadingFragment {

    @Override
    protected String getLogTag() {
        return "juke.NowPlayingLoadingFragment";
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Juke;
    }
}
