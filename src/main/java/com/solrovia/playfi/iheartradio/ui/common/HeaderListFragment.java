package com.solrovia.playfi.iheartradio.ui.common;

import com.solrovia.playfi.iheartradio.ui.search.StationListFragment;

/**
 * An iHeartRadio list whose header (the action bar's title and subtitle) can be set from outside,
 * as IHeartRadioActivity does after a playlist was renamed. Until a header is set the screen's own
 * title shows.
 */
public abstract class HeaderListFragment extends StationListFragment {

    private CharSequence headerTitle;
    private CharSequence headerSubtitle;

    public void setHeader(CharSequence title, CharSequence subtitle) {
        headerTitle = title;
        headerSubtitle = subtitle;
    }

    /** Shows the current header in the host's action bar. */
    public void refreshHeader() {
        setUpActionBar();
    }

    @Override
    protected CharSequence getTitleText() {
        return headerTitle != null ? headerTitle : super.getTitleText();
    }

    @Override
    protected CharSequence getSubtitle() {
        return headerSubtitle != null ? headerSubtitle : super.getSubtitle();
    }
}
