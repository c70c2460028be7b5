/*
 * Reacts to the outcome of a runtime permission request made for the preset selection fragment. A
 * denial, or cancelling the rationale, only logs and shows a short "denied" toast. A grant asks
 * the preset service whether the current preset can be written to the selected device, then hands
 * that answer to the fragment's sign-in check.
 */
package com.solrovia.playfi.preset.hardware;

import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.widget.RuntimePermissionsListener;

class PermissionCallbackImpl implements RuntimePermissionsListener {

    /**
     * Supplies the log tag, activity, device, preset data and preset service; all are read when a
     * callback fires, not when this object is built.
     */
    private final HardwarePresetSelectFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================

    PermissionCallbackImpl(HardwarePresetSelectFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // PermissionCallbacks Implementation
    //==================================================================================================================
    
    @Override
    public void onPermissionsDenied() {
        AppLog.log(host.TAG, "Permission - onRuntimePermissionsDenied");
        // The fragment must still be attached here, because getActivity() is dereferenced directly
        // to reach the application context.
        Toast.makeText(host.getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied,
                       Toast.LENGTH_SHORT)
             .show();
    }

    @Override
    public void onPermissionsGranted() {
        AppLog.log(host.TAG, "Permission - onRuntimePermissionsGranted");
        host.getActivity();
        // With no device selected, the grant is only logged and no sign-in check starts.
        if (host.device != null) {
            // The write check takes the device and the preset data together, and its true or false
            // result is passed on unchanged; the fragment's sign-in check decides what each value
            // leads to.
            boolean canWriteToDevice = host.presetService.requestSignIn(host.getHostContext(), host.device,
                    host.presetData);
            host.startSignInCheck(canWriteToDevice);
        }
    }

    @Override
    public void onRationaleCanceled() {
        AppLog.log(host.TAG, "Permission - onRuntimePermissionsRationaleCanceled");
        // Cancelling the rationale gets the same toast as an outright denial, so the user sees no
        // difference between the two.
        Toast.makeText(host.getActivity().getApplicationContext(), R.string.Runtime_Permission_Denied,
                       Toast.LENGTH_SHORT)
             .show();
    }
}
