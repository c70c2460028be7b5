/*
 * Handles runtime permission results for a SearchResultFragment. A denial and a cancelled
 * rationale lead to the same steps: a toast, the host MediaBrowserActivity's denial handling if
 * the host is one, and then finishing the activity unless it is already finishing. If the fragment
 * has no activity, neither of those callbacks does anything. A grant reloads the fragment's data,
 * but only if its adapter is already set.
 */
package com.solrovia.playfi.mediabrowser.ui.search;

import android.app.Activity;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserActivity;
import com.solrovia.playfi.widget.RuntimePermissionsCallback;

class PermissionCallbacks implements RuntimePermissionsCallback {

    final SearchResultFragment fragment;

    PermissionCallbacks(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRuntimePermissionsDenied() {
        AppLog.debug(fragment.getLogTag(), "Permission - onRuntimePermissionsDenied");

        Activity activity = fragment.getActivity();
        if(activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();

            if(activity instanceof MediaBrowserActivity) {
                MediaBrowserActivity mbActivity = (MediaBrowserActivity)activity;
                mbActivity.handlePermissionDenied();
            }

            // The check avoids calling finish again on an activity that is already closing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onRuntimePermissionsGranted() {
        AppLog.debug(fragment.getLogTag(), "Permission - onRuntimePermissionsGranted");
        //Refresh to load content.
        if(fragment.hasAdapter()) {

            AppLog.debug(fragment.getLogTag(), "Permission - onRuntimePermissionsGranted - isListAdapterSet()");

            fragment.reloadData();
        }
    }

    @Override
    public void onRuntimePermissionsRationaleCanceled() {
        AppLog.debug(fragment.getLogTag(), "Permission - onRuntimePermissionsRationaleCanceled");

        Activity activity = fragment.getActivity();
        // A cancelled rationale is handled the same way as a denial.
        if(activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();

            if(activity instanceof MediaBrowserActivity) {
                MediaBrowserActivity mbActivity = (MediaBrowserActivity)activity;
                mbActivity.handlePermissionDenied();
            }

            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
