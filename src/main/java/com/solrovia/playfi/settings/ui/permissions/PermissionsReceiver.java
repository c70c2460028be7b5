/*
 * Turns two local broadcast actions into calls on the PermissionsActivity that created it. The
 * main-menu action calls transitionToMainMenu, and the missing-settings action calls
 * showWriteSettingsMissingFragment. The fragments send these actions instead of calling the
 * activity directly. Any other action is ignored.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local broadcasts handled by PermissionsActivity.
 */
class PermissionsReceiver extends BroadcastReceiver {
    
    /** A PermissionsActivity instance **/
    final PermissionsActivity activity;
    
    /** ACTION to display error message **/
    public static final String ACTION_WRITE_SETTINGS_MISSING_FRAGMENT
            = "com.solrovia.playfi.speaker.ui.update.write_settings_missing_fragment";
    
    /** ACTION to transition to main menu **/
    static final String ACTION_TRANSITION_TO_MAIN_MENU
            = "com.solrovia.playfi.settings.ui.permissions.transition_to_main_menu";

    
    /**
     *  Constructor which takes a PermissionsActivity instance and stores it as a member variable for this class.
     *  This allows the BroadcastReceiver to call specific methods on that PermissionsActivity instance.
     *
     * @param activity  The PermissionsActivity instance we wish to store in this receiver.
     */
    PermissionsReceiver(PermissionsActivity activity) {
        super();
        // The reference is final and lives as long as the receiver, which PermissionsActivity
        // unregisters in onDestroy.
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        // A switch on a String compares with equals, so a sent action must match a constant
        // exactly; unmatched actions fall through with no effect.
        switch (action) {

            case ACTION_TRANSITION_TO_MAIN_MENU:
                activity.transitionToMainMenu();
                break;
            case ACTION_WRITE_SETTINGS_MISSING_FRAGMENT:
                activity.showWriteSettingsMissingFragment();
                break;

        }

    }

}
