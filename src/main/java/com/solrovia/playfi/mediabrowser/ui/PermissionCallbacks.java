/*
 * Handles the storage permission outcome for a MediaBrowserListFragment. A grant reloads the list,
 * while a denial or a cancelled rationale shows a toast, calls handlePermissionDenied on a
 * MediaBrowserActivity host and closes the activity.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.app.Activity;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.widget.RuntimePermissionsListener;

class PermissionCallbacks implements RuntimePermissionsListener{
    final MediaBrowserListFragment fragment;

    PermissionCallbacks(MediaBrowserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionsDenied() {
        AppLog.log(this.fragment.getLogTag(), "Permission - onRuntimePermissionsDenied");
        Activity activity = this.fragment.getActivity();
        // A detached fragment has no activity, so in that case nothing is shown and nothing is
        // closed.
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
            if (activity instanceof MediaBrowserActivity) {
                ((MediaBrowserActivity) activity).handlePermissionDenied();
            }
            // finish is skipped when the activity is already finishing, so a repeated denial does
            // not close it twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onPermissionsGranted() {
        AppLog.log(this.fragment.getLogTag(), "Permission - onRuntimePermissionsGranted");
        // The list is reloaded only when an adapter is set; without one there is no list to
        // refresh.
        if (this.fragment.hasAdapter()) {
            AppLog.log(this.fragment.getLogTag(), "Permission - onRuntimePermissionsGranted - isListAdapterSet()");
            this.fragment.reloadData();
        }
    }

    @Override
    public void onRationaleCanceled() {
        AppLog.log(this.fragment.getLogTag(), "Permission - onRuntimePermissionsRationaleCanceled");
        Activity activity = this.fragment.getActivity();
        // Handled the same way as a denial, so cancelling the rationale also ends the screen.
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
            if (activity instanceof MediaBrowserActivity) {
                ((MediaBrowserActivity) activity).handlePermissionDenied();
            }
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
