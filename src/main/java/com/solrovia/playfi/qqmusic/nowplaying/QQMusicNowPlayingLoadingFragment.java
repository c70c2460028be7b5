/*
 * Supplies the QQ Music theme and a fixed fragment tag to the shared loading screen.
 */
package com.solrovia.playfi.qqmusic.nowplaying;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

public class QQMusicNowPlayingLoadingFragment extends LoadingFragment
{
    @Override
    protected int getStyleResId()
    {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected String getFragmentTag()
    {
        return "qqmusic.NowPlayingLoadingFragment";
    }
}
