/*
 * Loader callbacks that delete one device group in the background for a PlayFiGroupsFragment.
 * Creating the loader shows the fragment's please-wait dialog and builds a
 * PlayFiGroupDeleteAsyncTaskLoader for the held group. Completion dismisses the dialog, clears the
 * fragment's loaderInitialized flag, destroys loader 2002 and rebuilds the list from
 * getDummyItems.
 */
package com.solrovia.playfi.speaker.group;

import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.groups.loader.PlayFiGroupDeleteAsyncTaskLoader;
import com.solrovia.playfi.widget.ListItem;

import java.util.List;

class GroupSaveCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    final PlayFiGroupsFragment fragment;
    final DeviceGroup group;

    GroupSaveCallbacks(final PlayFiGroupsFragment fragment, final DeviceGroup group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d("PlayFiGroupsFragment", "onCreateLoader called - group: " + group.getName());
        // The dialog goes up when the loader is created so it covers the whole background run;
        // only onLoadFinished takes it down.
        fragment.showPleaseWaitDialog();
        return new PlayFiGroupDeleteAsyncTaskLoader(fragment.getActivity(), group);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean data) {
        AppLog.d("PlayFiGroupsFragment", "onLoadFinished called");
        fragment.dismissPleaseWaitDialog();
        // The Boolean result is never read, so this reset and the list rebuild below happen on
        // success and failure alike.
        fragment.loaderInitialized = false;
        // Destroy the finished loader
        fragment.getLoaderManager().destroyLoader(2002);
        final List<ListItem> items = fragment.getDummyItems();
        fragment.setItems(items);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        AppLog.d("PlayFiGroupsFragment", "onLoaderReset called");
    }

}
