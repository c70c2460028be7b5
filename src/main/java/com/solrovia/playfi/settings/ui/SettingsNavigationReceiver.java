/*
 * Turns settings navigation broadcasts into calls on the owning MainActivity, with one action
 * string per screen or command. While the activity's mResumed flag is false, the intent is
 * added to its mPendingIntents collection and nothing else happens. Only in the foreground is the
 * action dispatched, and actions with no matching case are ignored.
 */
package com.solrovia.playfi.settings.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.MainActivity;

class SettingsNavigationReceiver extends BroadcastReceiver {

    final MainActivity activity;

    SettingsNavigationReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onReceive(Context context, Intent intent) {
        // Defer the action until the activity is in the foreground
        if (!activity.mResumed) {
            // The foreground check comes before the switch, so no screen change, activity launch
            // or exit is attempted from here while the activity is in the background; the whole
            // Intent, extras included, is what gets stored.
            activity.mPendingIntents.add(intent);
            return;
        }
        switch (intent.getAction()) {
            case "com.solrovia.playfi.settings.advanced_settings_fragment": {
                activity.showAdvancedSettingsFragment();
                break;
            }
            case "com.solrovia.playfi.settings.about_fragment": {
                activity.showAboutFragment();
                break;
            }
            case "com.solrovia.playfi.settings.licenses_fragment": {
                activity.showLicensesFragment();
                break;
            }
            case "com.solrovia.playfi.settings.troubleshooting_fragment": {
                activity.showTroubleshootingFragment();
                break;
            }
            case "com.solrovia.playfi.settings.settings_fragment": {
                activity.showSettingsFragment();
                break;
            }
            case "com.solrovia.playfi.settings.add_device_activity": {
                activity.proceedToAddDevice();
                break;
            }
            case "com.solrovia.playfi.settings.exit_application": {
                activity.exitApplication();
                break;
            }
            case "com.solrovia.playfi.settings.faq": {
                activity.showFaq();
                break;
            }
            case "com.solrovia.playfi.settings.update_system": {
                activity.showSoftwareUpdateOrDevices();
                break;
            }
        }
    }
}
