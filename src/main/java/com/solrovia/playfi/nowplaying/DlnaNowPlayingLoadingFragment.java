/*
 * DLNA loading screen that only supplies the theme and the log tag that LoadingFragment asks for.
 */
package com.solrovia.playfi.nowplaying;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

public class DlnaNowPlayingLoadingFragment extends LoadingFragment {

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Dlna;
    }

    @Override
    protected String getLogTag() {
        return "dlna.NowPlayingLoadingFragment";
    }
}
