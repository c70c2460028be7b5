/*
 * Gives the shared loading fragment the KKBox theme and a KKBOX-specific loading action name, and
 * adds no behaviour of its own.
 */
package com.solrovia.playfi.kkbox.ui.nowplaying;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

public class NowPlayingLoadingFragment extends LoadingFragment {

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected String getLoadingAction() {
        return "kkbox.NowPlayingLoadingFragment";
    }
}
