/*
 * Handles the result of a runtime permission request for QobuzActivity: denial or a cancelled
 * rationale logs, shows a toast and closes the activity, while a grant opens the main menu if the
 * session is logged in and the login screen otherwise.
 */
package com.solrovia.playfi.qobuz.ui;

import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.widget.PermissionCallbacks;

class QobuzPermissionListener implements PermissionCallbacks {
    final QobuzActivity activity;

    QobuzPermissionListener(QobuzActivity act) {
        activity = act;
    }

    @Override
    public void onRationaleShown() {
    }

    @Override
    public void onPermissionsDenied() {
        AppLog.debug("QobuzActivity", "Permission - onRuntimePermissionsDenied");
        Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();

        activity.getParentFragment();
        activity.finish();
    }

    @Override
    public void onPermissionsGranted() {
        AppLog.debug("QobuzActivity", "Permission - onRuntimePermissionsGranted");
        // Any exception from the session check or either launch is logged with its message and
        // stack, and not rethrown.
        try {
            if (activity.qobuzSession.isSignedIn()) {
                activity.launchMainMenu();
            } else {
                activity.launchLogin(null);
            }
        } catch (Exception exception) {
            AppLog.error("QobuzActivity", exception.getMessage());
            AppLog.logException(exception);
        }
    }

    public void onRationaleCanceled() {
        AppLog.debug("QobuzActivity", "Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();

        activity.getParentFragment();
        activity.finish();
    }
}
