/*
 * On a dialog click, looks up the fragment tagged "ModuleFragment" in the activity's support
 * fragment manager and asks it to focus the module built from the stored zone.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.Zone;

class ActivityFragmentSelectListener implements DialogInterface.OnClickListener {

    final ModularAppCompatActivity activity;

    final Zone device;

    ActivityFragmentSelectListener(ModularAppCompatActivity activity,
                                   Zone device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ModuleFragment fragment = (ModuleFragment) activity.getSupportFragmentManager().findFragmentByTag("ModuleFragment");
        // If no fragment with that tag is attached, the click does nothing.
        if (fragment != null) {
            fragment.onFocusModule(ZoneModuleStore.describeZone(device));
        }

    }

}
