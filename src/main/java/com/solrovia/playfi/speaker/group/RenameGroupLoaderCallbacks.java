/*
 * Runs a group rename through a PlayFiGroupRenameAsyncTaskLoader. Creating the loader shows the
 * fragment's wait dialog. The finished result dismisses that dialog, clears the fragment's
 * loaderInitialized flag and broadcasts a pop back to the PlayFiGroupsFragment tag.
 */
package com.solrovia.playfi.speaker.group;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.groups.loader.PlayFiGroupRenameAsyncTaskLoader;

class RenameGroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final GroupNameFragment fragment;
    final DeviceGroup group;
    final String newName;

    RenameGroupLoaderCallbacks(GroupNameFragment fragment, DeviceGroup group, String newName) {
        this.fragment = fragment;
        this.group = group;
        this.newName = newName;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.debug("PlayFiGroupNameFragment", "onCreateLoader called - group: " + group.getName() + ", newName: " + newName);
        fragment.showPleaseWaitDialog();
        FragmentActivity activity = fragment.getActivity();
        return new PlayFiGroupRenameAsyncTaskLoader(activity, group, newName);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        AppLog.debug("PlayFiGroupNameFragment", "onLoadFinished called");
        fragment.dismissProgressDialog();
        // Cleared here so that a later state restore in GroupNameFragment does not start the
        // rename again.
        fragment.loaderInitialized = false;
        LoaderManager aLoderManager = fragment.getLoaderManager();
        // Uses the same loader id, 2003, that GroupNameFragment.renameGroup starts the loader
        // with.
        aLoderManager.destroyLoader(2003);
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "PlayFiGroupsFragment");
        fragment.localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.debug("PlayFiGroupNameFragment", "onLoaderReset called");
    }
}
