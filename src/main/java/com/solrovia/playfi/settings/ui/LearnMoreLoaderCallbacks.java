/*
 * Supplies the loader that LearnMoreFragment starts with id 4000 when its video and image files
 * are missing. onCreateLoader shows the please-wait dialog, reads the expansion flag and patch
 * version from resources looked up by name, and builds an ExpansionFileLoader. onLoadFinished
 * closes the dialog, clears loaderInitialized, destroys the loader and broadcasts the action that
 * opens the video dialog.
 */
package com.solrovia.playfi.settings.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.update.ExpansionFileLoader;

class LearnMoreLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final LearnMoreFragment fragment;

    LearnMoreLoaderCallbacks(LearnMoreFragment f) {
        this.fragment = f;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // Start the loader
        fragment.showPleaseWaitDialog();
        boolean bIsUsingExpansionFile = false;

        // Get whether or not app is using the expansion file
        try {
            // getIdentifier returns 0 when no such resource exists, and reading id 0 throws; the
            // catch then leaves the flag false.
            int expansionId = fragment.requireContext().getResources().getIdentifier(
                    "isPlayFiUsingExpansion", "bool", fragment.requireContext().getPackageName());
            bIsUsingExpansionFile = fragment.requireContext().getResources().getBoolean(expansionId);
        }
        catch (Exception ex) {
            AppLog.error(fragment.logTag, "Failed to get R.bool.isPlayFiUsingExpansion");
        }

        AppLog.info(fragment.logTag, "bIsUsingExpansionFile: " + bIsUsingExpansionFile);

        // Get patch version of the patch expansion file
        int patchExpansionFileVersion = 0;

        try {
            // Unlike the flag above, a missing version resource is fatal: the catch rethrows it as
            // an IllegalStateException whatever the flag's value.
            int patchExpansionFileId = fragment.requireContext().getResources().getIdentifier(
                    "patch_expansion_file_version", "integer", fragment.requireContext().getPackageName());
            patchExpansionFileVersion = fragment.requireContext().getResources().getInteger(patchExpansionFileId);
        }
        catch (Exception ex) {
            AppLog.error(fragment.logTag, "Failed to get R.integer.patch_expansion_file_version");
            throw new IllegalStateException("Play-Fi - R.bool.isPlayFiUsingExpansion is TRUE but R.integer.patch_expansion_file_version does not exist!");
        }

        // Kick off the loader
        return new ExpansionFileLoader(fragment.requireContext(),  fragment.requireContext().getAssets(),
                fragment.requireContext().getPackageName(), bIsUsingExpansionFile, patchExpansionFileVersion);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        AppLog.verbose(fragment.logTag, "onLoadFinished called - " + data);

        fragment.dismissPleaseWaitDialog();

        // Clearing the flag keeps onRestoreState from restarting a loader that has already
        // finished.
        fragment.loaderInitialized = false;

        // Destroying loader 4000 makes the next initLoader create a fresh loader instead of
        // reusing this finished one.
        fragment.getLoaderManager().destroyLoader(4000);

        // Broadcast to start the dialog fragment for this video
        Intent intent = new Intent();
        // Sent whatever data holds; the load result is only logged above.
        intent.setAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
        fragment.getLocalBroadcastManager().sendBroadcast(intent);

        return;
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        AppLog.verbose(fragment.logTag, "onLoaderReset called");
    }
}
