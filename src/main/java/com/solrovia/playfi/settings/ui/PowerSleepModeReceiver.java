/*
 * Reacts to the broadcast sent when a power sleep mode change finishes. On failure it shows a
 * short toast saying whether turning the mode on or off failed. In every case it tells the owning
 * fragment to rebuild its device list.
 */
package com.solrovia.playfi.settings.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dish.playfi.R;

class PowerSleepModeReceiver extends BroadcastReceiver {

    final PowerSleepModeFragment fragment;

    PowerSleepModeReceiver(PowerSleepModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.solrovia.playfi.settings.model.power_sleep_mode_complete":
                // Both extras default to false, so a broadcast without the success flag counts as
                // a failure, and a missing on/off flag picks the "failed off" message.
                boolean succeeded = intent.getBooleanExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_success", false);
                boolean newState = intent.getBooleanExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_on_or_off", false);
                if (!succeeded) {
                    Toast.makeText(fragment.getActivity().getApplicationContext(),
                            newState ? R.string.Power_Sleep_Mode_Failed_On : R.string.Power_Sleep_Mode_Failed_Off,
                            Toast.LENGTH_SHORT).show();
                }
                fragment.refreshList();
                break;
        }
    }
}
