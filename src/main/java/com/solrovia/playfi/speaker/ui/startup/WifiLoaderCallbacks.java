/*
 * Runs the expansion-file loader for WifiFragment. onCreateLoader shows the please-wait dialog,
 * reads two resources by name from the app package and builds an ExpansionFileLoader.
 * onLoadFinished closes the dialog, clears loaderInitialized, passes id 4000 to getLoaderManager().a and sends
 * the video intent regardless of the result.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.update.ExpansionFileLoader;

class WifiLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
  final WifiFragment fragment;

  WifiLoaderCallbacks(final WifiFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
    // showPleaseWaitDialog reuses an existing dialog, so one restored in createView is not shown
    // twice.
    fragment.showPleaseWaitDialog();

    //The loader needs these values from the APK, so look them up here.
    boolean bIsUsingExpansionFile = false;
    // If isPlayFiUsingExpansion cannot be found or read, the flag stays false and the error is
    // only logged.
    try {
      final int kIsUsingExpansionID = fragment.getThemedContext().getResources().getIdentifier("isPlayFiUsingExpansion", "bool", fragment.getThemedContext().getPackageName());
      bIsUsingExpansionFile = fragment.getThemedContext().getResources().getBoolean(kIsUsingExpansionID);
    } catch (Exception e) {
      AppLog.error(fragment.logTag, "Failed to get R.bool.isPlayFiUsingExpansion");
    }
    AppLog.info(fragment.logTag, "bIsUsingExpansionFile: " + bIsUsingExpansionFile);

    int uPatchVersion;
    // This lookup is required: on failure no loader is created and IllegalStateException is
    // thrown.
    try {
      final int kPatchVersion = fragment.getThemedContext().getResources().getIdentifier("patch_expansion_file_version", "integer", fragment.getThemedContext().getPackageName());
      uPatchVersion = fragment.getThemedContext().getResources().getInteger(kPatchVersion);
    } catch (Exception e) {
      AppLog.error(fragment.logTag, "Failed to get R.integer.patch_expansion_file_version");
      throw new IllegalStateException("Play-Fi - R.bool.isPlayFiUsingExpansion is TRUE but R.integer.patch_expansion_file_version does not exist!");
    }

    return new ExpansionFileLoader(fragment.getThemedContext(), fragment.getThemedContext().getAssets(), fragment.getThemedContext().getPackageName(), bIsUsingExpansionFile, uPatchVersion);
  }

  @Override
  public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean isDownloadSuccessful) {
    // The success value is only logged; the steps below run the same way on failure.
    AppLog.verbose(fragment.logTag, "onLoadFinished called - " + isDownloadSuccessful);

    // Turn off progress dialog
    fragment.dismissPleaseWaitDialog();
    // Cleared so a later onSaveInstanceState does not make createView start the loader again.
    fragment.loaderInitialized = false;
    // Uses the same id 4000 that startLoader used.
    fragment.getLoaderManager().destroyLoader(4000);

    // Broadcast so that the parent activity shows the video.
    Intent intent = new Intent();
    intent.setAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
    fragment.getBroadcastManager().sendBroadcast(intent);
  }

  @Override
  public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
    AppLog.verbose(fragment.logTag, "onLoaderReset called");
  }
}
