/*
 * Handles the positive button of the AlertDialogConstants dialog by turning the fragment's
 * taskType into one follow-up action, mostly an intent passed to the fragment's
 * localBroadcastManager. The listener keeps no state of its own and reads taskType,
 * localBroadcastManager and dialog from the fragment, so those must be set before a click arrives.
 * Whatever branch runs, the dialog is then dismissed and the fragment's reference to it cleared.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PreferenceStore;

/**
 * A {@link android.content.DialogInterface.OnClickListener} implementation
 * used for the positive button of the dialog.
 */
class AlertDialogClickListener implements DialogInterface.OnClickListener {

    final AlertDialogConstants fragment;

    /**
     * Constructor to create a click listener for the
     * AlertDialogConstants fragment.
     *
     * @param alertDialogConstants The {@link AlertDialogConstants} fragment
     *                             receiving the click event.
     */
    AlertDialogClickListener(final AlertDialogConstants alertDialogConstants) {
        this.fragment = alertDialogConstants;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The fragment attaches this listener only when taskType is non-null, which matters
        // because switching on a null enum throws a NullPointerException.
        switch (fragment.taskType) {
            case GENERAL_ERROR: {
                Intent intent = new Intent("com.solrovia.playfi.soundmachine.navigate_back_to_main_menu");
                fragment.localBroadcastManager.sendBroadcast(intent);
                break;
            }
            case LOGOUT: {
                Intent logoutIntent = new Intent("com.solrovia.playfi.soundmachine.log_out");
                fragment.localBroadcastManager.sendBroadcast(logoutIntent);
                break;
            }
            case AUTO_LOGIN_FAILURE: {
                PreferenceStore preferenceStore = PreferenceStore.getInstance(fragment.getActivity().getApplicationContext());
                // Both stored credential keys are overwritten with null before the login intent
                // goes out, so the login screen is requested only after the failed credentials
                // have been replaced in the store.
                preferenceStore.putString("com.solrovia.playfi.sdk.soundmachine.username", null);
                preferenceStore.putString("com.solrovia.playfi.sdk.soundmachine.password", null);
                Intent intent = new Intent("com.solrovia.playfi.soundmachine.login_fragment");
                fragment.localBroadcastManager.sendBroadcast(intent);
                break;
            }
            case RESET_PASSWORD: {
                Intent intent = new Intent("com.solrovia.playfi.soundmachine.login_fragment");
                fragment.localBroadcastManager.sendBroadcast(intent);
                break;
            }
            case DEVICE_IN_USE: {
                // start() returns at once, so the now-playing intent below is sent without waiting
                // for DeviceInUseTask, and the two may complete in either order.
                Thread deviceInUseThread = new Thread(new DeviceInUseTask(this));
                deviceInUseThread.start();
                Intent bringBackNowPlaying = new Intent("com.solrovia.playfi.soundmachine.pop_now_playing_fragment");
                fragment.localBroadcastManager.sendBroadcast(bringBackNowPlaying);
                break;
            }
            case INVALID_AUTH: {
                // Unlike the other branches, this one delegates to the fragment, which rebuilds a
                // browse intent from the current SoundMachineSession state.
                fragment.navigateToRequestedBrowse();
                break;
            }
            default:
                // Nothing to do for other task types
                break;
        }
        // Runs for every task type, including unhandled ones, so the dialog always closes and the
        // fragment drops the reference it stored in o.
        dialog.dismiss();
        fragment.dialog = null;

    }
}
