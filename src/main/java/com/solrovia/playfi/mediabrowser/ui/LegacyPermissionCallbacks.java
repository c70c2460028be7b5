/*
 * Handles the storage permission outcome for a MediaBrowserFragment: a grant reloads the list, a
 * denial or a cancelled rationale shows a toast and closes the activity.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.app.Activity;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.RuntimePermissionsListener;

class LegacyPermissionCallbacks implements RuntimePermissionsListener {
    final MediaBrowserFragment fragment;

    LegacyPermissionCallbacks(MediaBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionsDenied() {
        close();
    }

    @Override
    public void onPermissionsGranted() {
        if (this.fragment.hasAdapter()) {
            this.fragment.reloadData();
        }
    }

    @Override
    public void onRationaleCanceled() {
        close();
    }

    private void close() {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
