package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

/**
 * This class is used to create an instance of the loading fragment. This fragment is
 * used to show the user a screen to tell them their content is loading.
 */
public class NowPlayingLoadingFragment extends LoadingFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for this fragment's options menu callbacks to run.
        setHasOptionsMenu(true);
    }

    @Override
    protected String getLogTag() {
        return "mediabrowser.NowPlayingLoadingFragment";
    }

    /**
     * Returns the MediaBrowser theme style through getLayoutId2.
     */
    @Override
    protected int getLayoutId2() {
        return R.style.Theme_MediaBrowser;
    }
}
