/*
 * Loading placeholder for the now-playing screen; it only gives the base LoadingFragment a style
 * resource and a log tag.
 */
package com.solrovia.playfi.qobuz.ui.nowplaying;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

public class NowPlayingLoadingFragment extends LoadingFragment {

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected String getLogTag() {
        return "qobuz.NowPlayingLoadingFragment";
    }
}
