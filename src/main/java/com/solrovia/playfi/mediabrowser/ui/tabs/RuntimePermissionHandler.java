/*
 * Reacts to the outcome of the playlists tab's runtime permission request. Cancelling the
 * rationale and denying the permission take the same path: a short toast, a handlePermissionDenied
 * call when the host is a MediaBrowserActivity, and closing the host activity unless it is already
 * finishing. A grant reloads the list if the owner is ready to load.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.app.Activity;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserActivity;
import com.solrovia.playfi.widget.RuntimePermissionsListener;

class RuntimePermissionHandler implements RuntimePermissionsListener {

    final PlaylistsFragment owner;

    RuntimePermissionHandler(PlaylistsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRationaleCanceled() {
        AppLog.debug(owner.logTag, "Permission - onRuntimePermissionsRationaleCanceled");
        // getActivity() may return null; in that case nothing is shown or finished.
        Activity currentActivity = owner.getActivity();
        if (currentActivity != null) {
            Toast.makeText(
                    currentActivity.getApplicationContext(),
                    R.string.Runtime_Permission_Denied,
                    Toast.LENGTH_SHORT).show();

            if (currentActivity instanceof MediaBrowserActivity) {
                ((MediaBrowserActivity) currentActivity).handlePermissionDenied();
            }

            // Checked so finish is not requested again for an activity that is already closing.
            if (!currentActivity.isFinishing()) {
                currentActivity.finish();
            }
        }
    }

    @Override
    public void onPermissionsDenied() {
        AppLog.debug(owner.logTag, "Permission - onRuntimePermissionsDenied");
        Activity currentActivity = owner.getActivity();
        if (currentActivity != null) {
            Toast.makeText(
                    currentActivity.getApplicationContext(),
                    R.string.Runtime_Permission_Denied,
                    Toast.LENGTH_SHORT).show();

            if (currentActivity instanceof MediaBrowserActivity) {
                ((MediaBrowserActivity) currentActivity).handlePermissionDenied();
            }

            if (!currentActivity.isFinishing()) {
                currentActivity.finish();
            }
        }
    }

    @Override
    public void onPermissionsGranted() {
        AppLog.debug(owner.logTag, "Permission - onRuntimePermissionsGranted");
        // If the owner is not yet ready to load, the grant triggers no reload here.
        if (owner.isReadyToLoad()) {
            owner.reloadItems();
        }
    }
}
