/*
 * Shows the loading screen for Pandora now-playing with the Pandora theme.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

public class NowPlayingLoadingFragment extends LoadingFragment
{

	@Override
	protected int getThemeResId()
	{
		return R.style.Theme_Pandora;
	}

	@Override
	protected String getScreenName()
	{
		// The screen name is the class name with a "pandora." prefix.
		return "pandora." + NowPlayingLoadingFragment.class.getSimpleName();
	}

}
