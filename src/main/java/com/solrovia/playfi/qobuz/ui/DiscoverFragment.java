package com.solrovia.playfi.qobuz.ui;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * The main menu's Discover (discover_fragment): Qobuz's featured albums (new releases, editor's
 * picks, best sellers, most streamed, press awards) and featured playlists, a section each.
 */
public class DiscoverFragment extends AbsMultiSectionFragment {

    @Override
    public MultiSectionDataSet fetchSections(QobuzSession session, int limit, int offset, Object additionalData) throws QobuzException {
        MultiSectionDataSet dataSet = new MultiSectionDataSet();
        dataSet.setDiscoverDataSet(session.getDiscover(offset, limit));
        return dataSet;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Juke_Discover);
    }
}
