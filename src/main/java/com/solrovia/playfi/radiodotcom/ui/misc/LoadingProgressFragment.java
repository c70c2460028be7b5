package com.solrovia.playfi.radiodotcom.ui.misc;

import com.solrovia.playfi.widget.LoadingFragment;

/**
 * The loading page, in the Radio.com theme, while a Radio.com list loads.
 */
public class LoadingProgressFragment extends LoadingFragment {

    @Override
    protected int getThemeResId() {
        return com.dish.playfi.R.style.Theme_RadioDotCom;
    }

    @Override
    protected String getLogTag() {
        return "radiodotcom.LoadingProgressFragment";
    }
}
