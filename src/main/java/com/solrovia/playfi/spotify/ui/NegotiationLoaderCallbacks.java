/*
 * Drives the background negotiation for one service group on behalf of a SpotifyGroupFragment.
 * onCreateLoader shows the fragment's progress dialog and builds a GroupNegotiationLoader for the
 * group. onLoadFinished hides the dialog, clears the fragment's loader flag and destroys the
 * loader. It then reloads the list on SUCCESS, offers delete-or-retry on FAIL, and reports failure
 * on FAIL_NOT_CONNECTED.
 */
package com.solrovia.playfi.spotify.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ServiceGroup;
import com.solrovia.playfi.sdk.controller.NegotiationResultEnum;
import com.solrovia.playfi.widget.ListItem;

import java.util.List;

class NegotiationLoaderCallbacks implements LoaderManager.LoaderCallbacks<NegotiationResultEnum> {

    final SpotifyGroupFragment owner;
    final ServiceGroup group;

    NegotiationLoaderCallbacks(SpotifyGroupFragment owner, ServiceGroup group) {
        this.owner = owner;
        this.group = group;
    }

    @Override
    public Loader<NegotiationResultEnum> onCreateLoader(int id, Bundle args) {
        AppLog.d(owner.logTag, "onCreateLoader called - group: " + group.getName());
        owner.showProgressDialog();
        return new SpotifyGroupFragment.GroupNegotiationLoader(owner.getActivity(), group);
    }

    @Override
    public void onLoadFinished(Loader<NegotiationResultEnum> loader, NegotiationResultEnum result) {
        AppLog.d(owner.logTag, "onLoadFinished called [" + result + "]");
        owner.dismissProgressDialog();
        // The flag is cleared before the loader is destroyed, so state the fragment saves from
        // here on no longer asks for the negotiation to be resumed.
        owner.loaderInitialized = false;
        // Destroying loader 1002 makes a later initLoader with that id build a new loader instead
        // of handing back this finished result again.
        owner.getLoaderManager().destroyLoader(1002);
        switch (result) {
            case SUCCESS: {
                List<ListItem> items = owner.getDummyItems();
                owner.setItems(items);
                break;
            }
            case FAIL: {
                owner.showDeleteRetryDialog(group);
                break;
            }
            case FAIL_NOT_CONNECTED: {
                owner.showDeleteFailedDialog();
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<NegotiationResultEnum> loader) {
        AppLog.d(owner.logTag, "onLoaderReset called");
    }
}
