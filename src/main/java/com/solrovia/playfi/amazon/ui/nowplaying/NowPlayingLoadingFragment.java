/*
 * Amazon-themed loading screen: the overrides give LoadingFragment the Theme_Amazon style and a
 * fixed screen name.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

/**
 * Loading screen with the Amazon theme.
 */
public class NowPlayingLoadingFragment extends LoadingFragment {

    /**
     * @return theme resource ID for the Amazon branded loading screen
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Amazon;
    }

    @Override
    protected String getScreenName() {
        return "amazon.NowPlayingLoadingFragment";
    }
}
