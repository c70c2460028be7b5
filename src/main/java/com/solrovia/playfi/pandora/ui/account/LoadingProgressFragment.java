/*
 * Gives the base LoadingFragment the Pandora theme and a screen name prefixed with "pandora.".
 */
package com.solrovia.playfi.pandora.ui.account;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.LoadingFragment;

/**
 * Shown while Pandora signs in.
 */
public class LoadingProgressFragment extends LoadingFragment {

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Pandora;
    }

    @Override
    protected String getScreenName() {
        // Yields "pandora.LoadingProgressFragment"; the class literal keeps it in step with the
        // class's simple name.
        return "pandora." + LoadingProgressFragment.class.getSimpleName();
    }
}
