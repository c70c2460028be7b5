/*
 * Reacts to the result of the runtime permission request made during power-on setup by calling
 * into SetupPowerOnActivity's deviceRegistry and its setup methods. onPermissionsDenied and
 * onRationaleShown both show the location-denied toast, abort setup, reset it and close the
 * activity, while onPermissionsGranted carries setup on.
 */
package com.solrovia.playfi.setup;

import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.widget.PermissionCallbacks;

/**
 * This class is a {@link PermissionCallbacks} implementation that handles callbacks for Runtime Permissions in SetupPowerOnActivity
 */
class RuntimePermissionCallbacks implements PermissionCallbacks {

    /**
     * Held for this object's whole life, since every callback calls back into this activity.
     */
    final SetupPowerOnActivity activity;

    /** Class Constructor **/
    RuntimePermissionCallbacks(SetupPowerOnActivity powerOnActivity) {
        activity = powerOnActivity;
    }

    @Override
    public void onPermissionsDenied() {
        AppLog.info("com.solrovia.playfi", "SetupPowerOnActivity - Permission - onRuntimePermissionsDenied");
        Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied_Location, Toast.LENGTH_SHORT).show();
        // Setup is aborted through the manager before the activity resets its own state and
        // finishes.
        activity.deviceRegistry.abortSetup();
        activity.resetSetup();
        activity.finish();
    }

    @Override
    public void onPermissionsGranted() {
        AppLog.info("com.solrovia.playfi", "SetupPowerOnActivity - Permission - onRuntimePermissionsGranted");
        //Continue with setup
        activity.continueSetup();
    }

    @Override
    public void onRationaleShown() {
        AppLog.info("com.solrovia.playfi", "SetupPowerOnActivity - Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(activity.getApplicationContext(), R.string.Runtime_Permission_Denied_Location, Toast.LENGTH_SHORT).show();
        activity.deviceRegistry.abortSetup();
        activity.resetSetup();
        activity.finish();
    }

}
