/*
 * Static helpers that tie presets to devices, per-service handlers and save dialogs.
 * findMatchingDevices compares a preset's stored device names with the alphabetically sorted
 * devices of Zone.ZONE_0, and selectPrimaryDevice picks one device from a list by numeric module
 * version, breaking ties by device group id. getPlaybackController and getPresetMatcher map a
 * PlaybackSource to the same per-service singleton, seen through two interfaces, and return null
 * for sources they do not list. The two dialog factories build non-cancelable save dialogs whose
 * key listener swallows the first, non-repeated search key press. Device and zone state is read
 * from PlayFiController and ApplicationSingleton on each call, and the class keeps no state of its
 * own.
 */
package com.solrovia.playfi.presets;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.amazon.ui.AmazonPresetSingleton;
import com.solrovia.playfi.deezer.ui.DeezerPresetHandler;
import com.solrovia.playfi.dlna.ui.DlnaPresetSource;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioPresetSingleton;
import com.solrovia.playfi.kkbox.ui.KKBoxPresetPlayback;
import com.solrovia.playfi.localmedia.LocalMediaPresetSingleton;
import com.solrovia.playfi.pandora.ui.PandoraPresetSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.qobuz.ui.QobuzPresetSingleton;
import com.solrovia.playfi.radiodotcom.RadioDotComPresetSingleton;
import com.solrovia.playfi.rhapsody.ui.RhapsodyPresetSingleton;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.siriusxm.preset.SiriusXmPresetSingleton;
import com.solrovia.playfi.soundmachine.ui.SoundMachinePresetSingleton;
import com.solrovia.playfi.tidal.ui.TidalPresetSingleton;
import com.solrovia.playfi.tunein.ui.TuneInPresetSingleton;
import com.solrovia.playfi.vtuner.ui.VTunerPresetSingleton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PresetHelper {

    /**
     * Find the devices of the first zone whose names match the preset's device names
     *
     * @param preset the preset that should be matched
     * @return list of matching devices
     */
    public static List<PlayFiDevice2> findMatchingDevices(final Preset preset) {

        List<PlayFiDevice2> matchingDevices = new ArrayList<>();

        final PlayFiController playFiController = PlayFiController.getInstance();
        // Only the first zone is searched, whatever zone the preset was saved from; a null device
        // list gives an empty result, never null.
        final List<PlayFiDevice2> zoneDevices = playFiController.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);
        if (zoneDevices == null) {
            return matchingDevices;
        }

        // A HashSet makes each lookup constant-time; duplicate names in the preset cannot add a
        // device twice, because each zone device is visited once.
        final Set<String> presetDeviceNames = new HashSet<>(preset.getDeviceNames());

        for (final PlayFiDevice2 device : zoneDevices) {
            final List<String> modelNameList = device.getNames();
            // A device with two or more names matches on its first or second name, and any later
            // names are ignored; for example names [Kitchen, Den] match a preset holding only
            // "Den".
            if (modelNameList.size() > 1) {
                final String primaryName = modelNameList.get(0);
                final String alternateName = modelNameList.get(1);
                if (presetDeviceNames.contains(primaryName) || presetDeviceNames.contains(alternateName)) {
                    matchingDevices.add(device);
                }
            } else {
                // With fewer than two entries in getNames(), the match uses getName() instead.
                final String deviceModelName = device.getName();
                if (presetDeviceNames.contains(deviceModelName)) {
                    matchingDevices.add(device);
                }
            }
        }

        return matchingDevices;
    }

    /**
     * Returns the preset playback handler for the source, or null for any source not listed, so
     * callers must check the result; a null source throws NullPointerException from the switch
     * itself.
     */
    public static PresetPlayback getPlaybackController(PlaybackSource playbackSource) {
        switch (playbackSource) {
            case LOCAL_MEDIA:
                return LocalMediaPresetSingleton.getInstance();
            case PANDORA_MEDIA:
                return PandoraPresetSingleton.getInstance();
            case DLNA_MEDIA:
                return DlnaPresetSource.getInstance();
            case VTUNER_RADIO:
            case VTUNER_PODCAST:
            case VTUNER_AUTOMATED_TEST:
                return VTunerPresetSingleton.getInstance();
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
                return DeezerPresetHandler.getInstance();
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                return SiriusXmPresetSingleton.getInstance();
            case TIDAL_MEDIA:
                return TidalPresetSingleton.getInstance();
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
                return IHeartRadioPresetSingleton.getInstance();
            case AMAZON_TRACK:
            case AMAZON_RADIO:
                return AmazonPresetSingleton.getInstance();
            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:
                return RhapsodyPresetSingleton.getInstance();
            case QOBUZ_TRACK:
                return QobuzPresetSingleton.getInstance();
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
                return TuneInPresetSingleton.getInstance();
            case KKBOX_TRACK:
            case KKBOX_RADIO:
                return KKBoxPresetPlayback.getInstance();
            case SOUNDMACHINE_MEDIA:
                return SoundMachinePresetSingleton.getInstance();
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:
                return RadioDotComPresetSingleton.getInstance();

        }
        return null;
    }

    /**
     * Selects the device of highest moduleVersion inside deviceList. If more than one device has the highest moduleVersion, this method
     * selects the one that is in the highest group as determined by deviceGroupId.
     *
     * @param deviceList            list of PlayFiDevice2s
     * @return PlayFiDevice2        the device deemed to be the primary device
     */
    public static PlayFiDevice2 selectPrimaryDevice(final List<PlayFiDevice2> deviceList){
        // An empty list is rejected with IllegalArgumentException; a null list fails earlier with
        // NullPointerException from size().
        if(deviceList.size()==0){
            throw new IllegalArgumentException("selectPrimaryDevice deviceList should contain at least one device.");
        }
        int moduleVersion, highestModuleVersion;
        // The first device is the starting candidate, so a one-element list returns that device
        // without any group lookup.
        PlayFiDevice2 primaryDevice = deviceList.get(0);

        highestModuleVersion = parseModuleVersion(primaryDevice);
        for(int i=1;i<deviceList.size();i++){// we have already set primaryDevice at i=0
            PlayFiDevice2 comparisondevice = deviceList.get(i);
            moduleVersion = parseModuleVersion(comparisondevice);
            // Only a strictly higher version replaces the candidate. Example: versions 3, 5, 5
            // with group ids 1, 2, 4: the second device wins on version, the third ties and wins
            // on group id 4 > 2, so the third is returned.
            if(moduleVersion > highestModuleVersion){
                primaryDevice = comparisondevice;
                highestModuleVersion = parseModuleVersion(comparisondevice);
            } else if(moduleVersion == highestModuleVersion) {
                PlayFiController _PlayFiController = PlayFiController.getInstance();
                // On a version tie the higher group id wins; with equal group ids the earlier
                // device in the list is kept. Unparsable versions count as 0, so such devices tie
                // with one another and are decided by group id.
                if(_PlayFiController.getDeviceGroupId(primaryDevice) < _PlayFiController.getDeviceGroupId(comparisondevice)){
                    primaryDevice = comparisondevice;
                    highestModuleVersion = parseModuleVersion(comparisondevice);
                }
            }
        }

        AppLog.log("PresetHelper", String.format(Locale.getDefault(), "selectPrimaryDevice: %s", primaryDevice.getDeviceId()));

        return primaryDevice;
    }

    /**
     * Never throws: a non-numeric or null version string makes Integer.parseInt raise
     * NumberFormatException, which is logged wrapped in an IllegalArgumentException, and 0 is
     * returned.
     */
    private static int parseModuleVersion(PlayFiDevice2 deviceList) {
        int moduleVersionInt = 0;
        try {
            moduleVersionInt = Integer.parseInt(deviceList.getModuleVersion());
        } catch(NumberFormatException e){
            // Report the unparsable version and fall back to 0
            final String errorMessage = "moduleVersionInt invalid int - Module Version: [" + deviceList.getModuleVersion() + "], Caprica version: [" + deviceList.getCapricaVersion() + "]";
            final IllegalArgumentException illegalArgumentException = new IllegalArgumentException(errorMessage, e);
            AppLog.logException(illegalArgumentException);
        }
        return moduleVersionInt;
    }

    /**
     * Looks at zones 0 to 3 through getZoneAt and returns true at the first one whose input source
     * is CRITICAL_LISTENING; false only after all four have been checked.
     */
    public static boolean hasCriticalListeningDevice (){
        final ApplicationSingleton applicationSingleton = ApplicationSingleton.getInstance();
        final PlayFiController playFiController = PlayFiController.getInstance();
        // Check the input source of each of the four zones
        for (int i = 0; i < 4; i++) {
            final Zone zone = applicationSingleton.getZoneAt(i);
            final InputSource2 inputSource1 = playFiController.getInputSource(zone);
            if(inputSource1 == InputSource2.CRITICAL_LISTENING){
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the lists as sets, so order and repeats are ignored and membership uses
     * PlayFiDevice2's equals and hashCode; for example [A, B, A] and [B, A] give true.
     */
    public static boolean sameDeviceSet(final List<PlayFiDevice2> set1, final List<PlayFiDevice2> set2) {
        // The same reference, including both being null, returns true at once; a single null list
        // would throw NullPointerException in the HashSet constructor below.
        if (set1 == set2) {
            return true;
        }

        final Set<PlayFiDevice2> s1 = new HashSet<>(set1);
        s1.removeAll(set2);
        final Set<PlayFiDevice2> s2 = new HashSet<>(set2);
        s2.removeAll(set1);

        // Both differences being empty means each list holds every element of the other.
        return s1.size() == 0 && s2.size() == 0;
    }

    /**
     * Maps sources case for case as getPlaybackController does, so a service's matcher and
     * playback handler are the same singleton; unlisted sources give null.
     */
    public static PresetMatcher getPresetMatcher(PlaybackSource source) {
        switch (source) {
            case LOCAL_MEDIA:
                return LocalMediaPresetSingleton.getInstance();
            case PANDORA_MEDIA:
                return PandoraPresetSingleton.getInstance();
            case DLNA_MEDIA:
                return DlnaPresetSource.getInstance();
            case VTUNER_AUTOMATED_TEST:
            case VTUNER_RADIO:
            case VTUNER_PODCAST:
                return VTunerPresetSingleton.getInstance();
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
                return DeezerPresetHandler.getInstance();
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                return SiriusXmPresetSingleton.getInstance();
            case TIDAL_MEDIA:
                return TidalPresetSingleton.getInstance();
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
                return IHeartRadioPresetSingleton.getInstance();
            case AMAZON_TRACK:
            case AMAZON_RADIO:
                return AmazonPresetSingleton.getInstance();
            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:
                return RhapsodyPresetSingleton.getInstance();
            case QOBUZ_TRACK:
                return QobuzPresetSingleton.getInstance();
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
                return TuneInPresetSingleton.getInstance();
            case KKBOX_TRACK:
            case KKBOX_RADIO:
                return KKBoxPresetPlayback.getInstance();
            case SOUNDMACHINE_MEDIA:
                return SoundMachinePresetSingleton.getInstance();
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:
                return RadioDotComPresetSingleton.getInstance();
            // Any other source falls out of the switch and yields null.
            default:
        }
        return null;
    }

    /**
     * The Cancel button has a null listener, so it only dismisses the dialog, and positiveListener
     * runs on OK.
     */
    public static AlertDialog createSavePresetDialog(Activity activity, DialogInterface.OnClickListener positiveListener){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(R.string.Save_as_Preset);
        alertBuilder.setMessage(R.string.Save_as_Preset_Message);
        // The listener consumes a first search key press and passes every other key on.
        alertBuilder.setOnKeyListener(new PresetDialogKeyFilter());
        // Back presses and touches outside do not dismiss the dialog; only the two buttons close
        // it.
        alertBuilder.setCancelable(false);
        alertBuilder.setNegativeButton(R.string.Cancel,null);
        alertBuilder.setPositiveButton(R.string.OK,positiveListener);

        final AlertDialog dialog = alertBuilder.create();

        return dialog;
    }

    /**
     * Behaves as createSavePresetDialog, except that cancelListener is called when Cancel is
     * clicked.
     */
    public static AlertDialog createSavePresetDialogWithCancel(Activity activity, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener cancelListener){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(R.string.Save_as_Preset);
        alertBuilder.setMessage(R.string.Save_as_Preset_Message);
        // This listener handles the search key exactly as PresetDialogKeyFilter does.
        alertBuilder.setOnKeyListener(new PresetDialogKeyFilterWithCancel());
        alertBuilder.setCancelable(false);
        // Because the dialog is non-cancelable, this Cancel click is the only way to leave it
        // besides OK, so cancelListener sees every non-saving exit made through the buttons.
        alertBuilder.setNegativeButton(R.string.Cancel, cancelListener);
        alertBuilder.setPositiveButton(R.string.OK, positiveListener);
        final AlertDialog dialog = alertBuilder.create();

        return dialog;
    }
}
