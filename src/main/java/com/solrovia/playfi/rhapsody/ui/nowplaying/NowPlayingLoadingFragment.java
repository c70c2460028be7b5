/*
 * Gives the shared loading screen the Rhapsody theme style and a log tag for this now-playing
 * loading state.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

public class NowPlayingLoadingFragment extends LoadingFragment
{
    @Override
    protected int getLayoutId2()
    {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getLogTag()
    {
        return "rhapsody.NowPlayingLoadingFragment";
    }
}
