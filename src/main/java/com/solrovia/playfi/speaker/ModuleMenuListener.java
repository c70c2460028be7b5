/*
 * Handles the module screen's popup menu by item id, reaching into the fragment's package-private
 * fields for the app, player controller, module data store and local broadcast manager. The three
 * preset and recent items only broadcast a local intent with their own action string. The zone,
 * audio-input and last guarded items return early while the fragment is busy. Every recognized id
 * returns true to mark the click as consumed, and an unknown id returns false so other handlers
 * may take it.
 */
package com.solrovia.playfi.speaker;

import android.content.Intent;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;

import java.util.List;

class ModuleMenuListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {

    final ModuleFragment fragment;

    ModuleMenuListener(ModuleFragment moduleFragment) {
        this.fragment = moduleFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_headphones) {
            ApplicationSingleton.openHeadFi(this.fragment.getActivity());
            return true;
        } else if (itemId == R.id.action_presets) {
            Intent presetIntent = new Intent();
            presetIntent.setAction("com.solrovia.playfi.preset.ui.playfi_preset_fragment");
            this.fragment.localBroadcastManager.sendBroadcast(presetIntent);
            return true;
        } else if (itemId == R.id.action_add_zone) {
            // A busy fragment still reports the click as handled, so the menu closes without any
            // action.
            if (this.fragment.isBusy()) {
                return true;
            }
            boolean hasOpenModule = false;
            // Checks the four zone slots, indexes 0 to 3. The scan stops at the first zone whose
            // module data is stored while the zone itself is not active.
            for (int i = 0; i < 4; i++) {
                Zone zone = this.fragment.mApp.getZone(i);
                if (this.fragment.mModuleDataStore.hasModuleData(ZoneModuleStore.describeZone(zone)) && !this.fragment.mPlayerController.isZoneActive(zone)) {
                    hasOpenModule = true;
                    break;
                }
            }
            // A leftover module of that kind brings up a warning instead of creating zone modules.
            // For example, stored data for zone 2 with zone 2 inactive shows the warning even when
            // zones 0 and 1 are fine; with no such zone, ensureZoneModules runs.
            if (hasOpenModule) {
                this.fragment.showOpenModuleWarningDialog();
            } else {
                this.fragment.ensureZoneModules();
            }
            return true;
        } else if (itemId == R.id.action_stream_audio_input) {
            if (this.fragment.isBusy()) {
                return true;
            }
            // Counts the TV multiroom devices that are already busy with an active session or with
            // line-in; the count picks one of three outcomes below.
            List<PlayFiDevice2> list = this.fragment.mPlayerController.getDevicesBySource(InputSource2.TV_MULTIROOM);
            int size = list.size();
            boolean launchSetup;
            if (size > 0) {
                int busyCount = 0;
                for (PlayFiDevice2 device : list) {
                    // A DeviceException leaves busyCount unchanged, so a device whose state can't
                    // be read counts as free.
                    try {
                        if (this.fragment.mPlayerController.isDeviceActive(device) || this.fragment.mPlayerController.isLineInActive(device)) {
                            busyCount++;
                        }
                    } catch (PlayFiDevice2.DeviceException e) {
                        // A device whose state can't be read is not counted as busy
                    }
                }
                // When every device is busy, for example 2 of 2, the sessions editor opens and no
                // setup is launched. With 1 of 2 busy, the code goes on to check the default zone.
                if (busyCount == size) {
                    this.fragment.showEditSessionsDialog();
                    launchSetup = false;
                } else {
                    List<PlayFiDevice2> k = this.fragment.mPlayerController.getDefaultZoneDevices();
                    // More than one default zone device leads to launchLineInSetup(true, false),
                    // the same call made when no TV multiroom device exists; a null list or a
                    // single device calls launchLineInSetup(false, true) instead.
                    if (k != null && k.size() > 1) {
                        launchSetup = true;
                    } else {
                        this.fragment.launchLineInSetup(false, true);
                        launchSetup = false;
                    }
                }
            } else {
                launchSetup = true;
            }
            if (launchSetup) {
                this.fragment.launchLineInSetup(true, false);
            }
            return true;
        } else if (itemId == R.id.action_extra_volume_control) {
            // The external-source item acts only while the preference is still false, so a repeat
            // tap just returns true.
            if (!this.fragment.mApp.getBooleanPreference("com.solrovia.playfi.preference.external_source_module_preference", false)) {
                this.fragment.mApp.putBooleanPreference("com.solrovia.playfi.preference.external_source_module_preference", true);
                this.fragment.mPlayerController.setExternalSourceSessionShown(true);
                // 130 is View.FOCUS_DOWN, so fullScroll moves the scroll view to its bottom.
                this.fragment.scrollView.fullScroll(130);
                FragmentActivity act = this.fragment.getActivity();
                if (!(act == null || this.fragment.mPlayerController.getLocalSession() == null)) {
                    // The local session is passed to onSessionsLoaded as a one-item list, with the
                    // class name as the second argument, only while the fragment is attached and a
                    // local session exists.
                    this.fragment.onSessionsLoaded(java.util.Collections.singletonList(this.fragment.mPlayerController.getLocalSession()), "ModuleMenuListener");
                }
            }
            return true;
        } else if (itemId == R.id.action_app_presets) {
            // The app preset and recent items open their screens the same way as the first preset
            // item, each with its own action string.
            Intent p = new Intent();
            p.setAction("com.solrovia.playfi.preset.ui.preset_fragment");
            this.fragment.localBroadcastManager.sendBroadcast(p);
            return true;
        } else if (itemId == R.id.action_app_recents) {
            Intent cIntent = new Intent();
            cIntent.setAction("com.solrovia.playfi.preset.ui.recent_fragment");
            this.fragment.localBroadcastManager.sendBroadcast(cIntent);
            return true;
        } else if (itemId == R.id.action_spotify_connect) {
            // Like the zone and audio-input items, this one does nothing while the fragment is
            // busy.
            if (this.fragment.isBusy()) {
                return true;
            }
            this.fragment.openSpotifyActivity();
            return true;
        } else {
            return false;
        }
    }
}
