/*
 * Loader callbacks that drive one rename of a Spotify group. Creating the loader shows the
 * fragment's progress dialog and builds a RenameLoader for the captured group and name. The result
 * callback dismisses that dialog and clears the fragment's loaderInitialized flag. It then either
 * hands a pop-to-groups intent to the broadcastManager on success or shows the failure dialog. The
 * fragment creates these callbacks in startRename under loader id 1003, the same id used in the
 * cleanup below.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ServiceGroup;

/**
 * Loader callbacks for the RenameGroupFragment.
 */
class RenameLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    final RenameGroupFragment fragment;
    final ServiceGroup group;
    final String newName;

    RenameLoaderCallbacks(RenameGroupFragment fragment, ServiceGroup group, String newName) {
        this.fragment = fragment;
        this.group = group;
        this.newName = newName;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        AppLog.d(RenameGroupFragment.logTag, "onCreateLoader called - group: " + this.group.getName() + ", newName: " + this.newName);

        // Show the please wait dialog
        this.fragment.showProgressDialog();

        // Create and return the loader
        return new RenameGroupFragment.RenameLoader(this.fragment.activity, group, newName);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean success) {
        // Clearing loaderInitialized matters because onCreate restarts the rename whenever
        // loader_initialized was saved as true; without the reset, a fragment recreated after the
        // result would rename again.
        AppLog.d(RenameGroupFragment.logTag, "onLoadFinished called");

        // Dismiss the please wait dialog
        this.fragment.dismissProgressDialog();

        // Reset that we have not yet initialized the loader
        this.fragment.loaderInitialized = false;

        // Destroy the loader since we are done with it
        this.fragment.getLoaderManager().destroyLoader(1003);

        // Both outcomes dismiss the progress dialog first, so a failure dialog never appears on
        // top of the wait spinner.
        if (success) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.spotify.spotify_pop_to_specified_tag");
            intent.putExtra("com.solrovia.playfi.spotify.spotify_pop_tag", "SpotifyGroupsFragment");
            this.fragment.broadcastManager.sendBroadcast(intent);
        } else {
            // Show the failure dialog
            this.fragment.showFailureDialog();
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        // Nothing is released here; the callbacks hold only the fragment, group and name given at
        // construction.
        AppLog.d(RenameGroupFragment.logTag, "onLoaderReset called");
    }
}
