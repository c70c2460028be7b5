/*
 * Supplies the purchased-tracks tab with its data source and fixed settings. fetchTracks asks the
 * Qobuz session for the user's purchases restricted to tracks, passes limit and offset through,
 * and returns only the track part of the result. The remaining overrides give AbsTracksFragment
 * the empty-list message, the success and failure broadcast action names, the menu resource, the
 * purchased content type, and the container id and name.
 */
package com.solrovia.playfi.qobuz.ui.purchases;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

/**
 * Fragment which displays the Tracks available for the current user from his/her purchases on Qobuz.  Only track
 * based actions are available for display.
 */
public class PurchasedTracksFragment extends AbsTracksFragment {

    @Override
    protected String getLogTag() {
        return "QobuzPurchasesTracksFragment";
    }

    @Override
    public TrackDataSet fetchTracks(QobuzSession session, int offset, int limit, Object bundle) throws QobuzException {
        // Limit comes before offset in this call, the reverse of this method's own parameter
        // order.
        return qobuzSession.getUserPurchases("", "", false, FeaturedCategory.ItemType.TRACKS, limit, offset).getTrackDataSet();
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Tracks_Available_In_Your_Purchases;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qobuz.ui.purchases.tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.ui.purchases.tracks_success";
    }

    @Override
    protected int getDefaultImageResId() {
        return R.menu.qobuz_track_menu;
    }

    @Override
    protected ContentType getServiceContentType() {
        return ContentType.PURCHASED;
    }

    @Override
    protected String getContainerId() {
        return "Qobuz_UserPurchases";
    }

    @Override
    protected String getContainerName() {
        return "User Purchases";
    }
}
