/*
 * Receives broadcasts for a module fragment and turns each known action into a call on that
 * fragment. While the fragment's resumed flag is false, every intent is appended to the fragment's
 * pending list instead of being handled. Otherwise the action string picks one branch: start
 * preset playback from the intent's extras, add zone modules, prune unsupported zone modules for a
 * line-in session, pause, cancel or resume the transfer task around a login dialog, or schedule a
 * scroll. Actions that are not listed match no case and have no effect.
 */
package com.solrovia.playfi.speaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;

import java.util.ArrayList;

/**
 * ModuleBroadcastReceiver2 handles broadcast {@link Intent}s for the {@link ModuleFragment}.
 */
class ModuleBroadcastReceiver2 extends BroadcastReceiver {

    final ModuleFragment mModule;

    ModuleBroadcastReceiver2(ModuleFragment module) {
        mModule = module;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Queue intents until the fragment is resumed.
        if(!mModule.mbResumed) {
            // The whole intent is kept, extras included, so nothing is read from it at this point.
            mModule.pendingIntents.add(intent);
        } else {
            switch (intent.getAction()) {
                case "com.solrovia.playfi.preset.start_preset_playback_service":

                    java.io.Serializable callback = intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_callback");
                    // Each extra is cast to its expected type, so an extra of another type throws
                    // ClassCastException here. A missing extra yields null and is passed on as
                    // null.
                    ArrayList<PlayFiDevice2> deviceList = (ArrayList<PlayFiDevice2>)intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_device_list");
                    PlayFiDevice2 primaryDevice = (PlayFiDevice2)intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_primary_device");
                    Zone zone = (Zone)intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_zone");
                    Preset stagedPreset = (Preset)intent.getSerializableExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_preset");
                    // Unpair defaults to false when the extra is absent.
                    boolean unPair = intent.getBooleanExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_unpair", false);
                    mModule.startPresetPlayback(callback, deviceList, primaryDevice, zone, stagedPreset, unPair);
                    break;

                case "com.solrovia.playfi.speaker.add_zone_module_intent_action":
                    // The whole branch is skipped when zoneModuleExists2 reports true, so a
                    // repeated broadcast does not add modules again.
                    if(!mModule.zoneModuleExists2()) {
                        boolean addIfExists = intent.getBooleanExtra("com.solrovia.playfi.speaker.add_zone_module_if_remote_exists_intent_extra", false);
                        AppLog.log("ModularUI", "ADD_ZONE_MODULE_INTENT_ACTION - addZoneModuleIfRemoteExists - " + addIfExists);

                        boolean addZone = true;
                        // A non-volume remote session blocks the add unless the intent asked to
                        // add anyway. For example, addIfExists=false with such a session gives
                        // addZone=false, while addIfExists=true always leaves addZone=true.
                        if(!addIfExists && mModule.hasNonVolumeRemoteSession()) {
                            addZone = false;
                        }

                        AppLog.log("ModularUI", "ADD_ZONE_MODULE_INTENT_ACTION - addZone - " + addZone);
                        if(addZone) {
                            mModule.ensureZoneModules();
                        }
                    }
                    break;

                case "com.solrovia.playfi.speaker.remove_connect_speaker_screen_intent_action":
                    AppLog.log("ModularUI", "Received REMOVE_CONNECT_SPEAKER_SCREEN_INTENT_ACTION");
                    if(mModule.mPlayerController.isInitialized()) {
                        // Reached only when the player controller is initialized and a line-in
                        // session exists; in any other case checkLineInOnCreate keeps its previous
                        // value.
                        if(mModule.hasLineInSession()) {
                            boolean zonesAdded = mModule.removeUnsupportedZoneModules();
                            mModule.checkLineInOnCreate = !zonesAdded;
                        }
                    }
                    break;

                case "com.solrovia.playfi.pandora_caprica_service_login_dialog_shown":
                    mModule.pauseTransferTask2();
                    break;

                case "com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled":
                    mModule.cancelTransferTask2();
                    // The transfer is cancelled before the failure dialog is shown.
                    mModule.showTransferFailedDialog();
                    break;

                case "com.solrovia.playfi.pandora_caprica_service_login_dialog_complete":
                    mModule.resumeTransferTask2();
                    break;

                case "com.solrovia.playfi.sling_succes_scroll_to_bottom":
                    // This action is handled by scheduling a scroll to the top.
                    mModule.scheduleScrollToTop();
                    break;
            }//switch
        }//if
    }//onReceive
}
