/*
 * Two static checks that SettingsFragment calls in order, WiFi first, before sending
 * device-dependent actions; each returns true to tell the caller to stop. They read only the
 * PlayFiController passed in and use the fragment solely to find an activity for a short toast.
 */
package com.solrovia.playfi.settings.ui;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

import java.util.List;

/**
 * Precondition checks for settings items that need reachable PlayFi devices.
 * Each check shows a toast and returns true when the action should not proceed.
 */
public class DelayFeatureGuard {

    /** Returns true if WiFi is off (and a toast was shown); the caller should bail out. */
    static boolean checkWifiOff(PlayFiController controller, Fragment fragment) {
        // An uninitialized controller is treated as WiFi off. A detached fragment gets no toast,
        // but true is still returned.
        if (controller.isInitialized()) return false;
        Activity activity = fragment.getActivity();
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /** Returns true if no PlayFi devices are available (and a toast was shown); the caller should bail out. */
    static boolean checkNoDevices(PlayFiController controller, Fragment fragment) {
        List<PlayFiDevice2> devices = controller.getDefaultZoneDevices();
        // A null list and an empty list both count as no devices.
        if (devices != null && devices.size() != 0) return false;
        Activity activity = fragment.getActivity();
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
