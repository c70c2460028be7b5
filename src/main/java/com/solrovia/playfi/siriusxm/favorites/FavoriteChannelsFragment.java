/*
 * Supplies the favorites settings that the shared channel list base class asks for. It marks every
 * channel as a favorite, names the broadcast actions that signal load success or failure, and
 * starts a channel load task when data must be refreshed. It registers a receiver for the
 * remove-success broadcast once the activity exists and unregisters it on destroy, so a removal
 * elsewhere makes this list reload.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.siriusxm.browse.SiriusXmAbsChannelFragment;
import com.solrovia.playfi.siriusxm.playback.ChannelsLoadTask;

/**
 * Implementation of {@link SiriusXmAbsChannelFragment} that displays a list of the user's Favorite Channels.
 */
public class FavoriteChannelsFragment extends SiriusXmAbsChannelFragment {

    private BroadcastReceiver removeFavoriteChannelReceiver;

    @Override
    protected boolean isChannelFavorite() {
        // Every row in this list is a favorite, so no per-channel check is needed.
        return true;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.favorite_channels_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.favorite_channels_success";
    }

    @Override
    protected CategoryDataSet fetchCategoryData() throws SiriusXMException {
        return SiriusXmManager.getInstance().getGenres();
    }

    @Override
    protected String getFragmentTag() {
        return "SiriusXmFavoriteChannelsFragment";
    }

    @Override
    protected void refreshData() {
        new ChannelsLoadTask(getBroadcastManager(), "", false, false, false).execute();
    }

    @Override
    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter i = new IntentFilter();
        i.addAction("com.solrovia.playfi.siriusxm.remove_favorite_channel_success");
        removeFavoriteChannelReceiver = new RemoveFavoriteChannelReceiver(this);
        // The receiver is registered on the fragment's broadcast manager, and onDestroy must
        // unregister this same instance on the same manager.
        getBroadcastManager().registerReceiver(removeFavoriteChannelReceiver, i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getBroadcastManager().unregisterReceiver(removeFavoriteChannelReceiver);
    }
}
