/*
 * Loading placeholder for the Tidal now-playing flow, giving the shared loading fragment only the
 * Tidal theme and log tag.
 */
package com.solrovia.playfi.tidal.ui.nowplaying;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

public class NowPlayingLoadingFragment extends LoadingFragment {

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected String getLogTag() {
        return "tidal.NowPlayingLoadingFragment";
    }

}
