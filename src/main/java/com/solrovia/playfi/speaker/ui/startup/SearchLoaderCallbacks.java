/*
 * Runs the expansion-file loader for SearchFragment. onCreateLoader shows the progress dialog,
 * reads two resources by name from the app package and builds an ExpansionFileLoader.
 * onLoadFinished closes the dialog, clears loaderInitialized, passes id 4000 to getLoaderManager().a and sends
 * the video intent. That intent is sent whether the download succeeded or not.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.update.ExpansionFileLoader;

class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
  final SearchFragment fragment;

  SearchLoaderCallbacks(final SearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
    fragment.showProgressDialog();

    //The loader needs these values from the APK, so look them up here.
    boolean bIsUsingExpansionFile = false;
    // A missing or unreadable isPlayFiUsingExpansion resource leaves the flag false and is only
    // logged.
    try {
      final int kIsUsingExpansionID = fragment.getThemedContext().getResources().getIdentifier("isPlayFiUsingExpansion", "bool", fragment.getThemedContext().getPackageName());
      bIsUsingExpansionFile = fragment.getThemedContext().getResources().getBoolean(kIsUsingExpansionID);
    } catch (Exception e) {
      AppLog.error(fragment.logTag, "Failed to get R.bool.isPlayFiUsingExpansion");
    }
    AppLog.info(fragment.logTag, "bIsUsingExpansionFile: " + bIsUsingExpansionFile);

    int uPatchVersion;
    // The patch version has no default: if the lookup fails, no loader is built and creation ends
    // with IllegalStateException.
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
    // isDownloadSuccessful is only logged and does not change what happens next.
    AppLog.verbose(fragment.logTag, "onLoadFinished called - " + isDownloadSuccessful);

    // Turn off progress dialog
    fragment.dismissProgressDialog();
    // Cleared so a later saved state does not restart the loader.
    fragment.mSearchLoaderInitialized = false;
    // Uses the same id 4000 under which the loader was started.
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
