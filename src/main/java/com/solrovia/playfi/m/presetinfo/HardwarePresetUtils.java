/*
 * Stateless static helpers for hardware presets. Two checks decide whether a device, or one half
 * of a stereo pair picked by index, has at least three channels, and whether its model is listed
 * in PresetModelRegistry. The list helpers copy a list while dropping the element at one index. A
 * factory maps a PlaybackSource to a new HardwarePresetService for that source.
 */
package com.solrovia.playfi.m.presetinfo;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.deezer.DeezerSource;
import com.solrovia.playfi.iheartradio.presets.IHeartRadioPresetService;
import com.solrovia.playfi.pandora.PandoraSource;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.presets.hardware.service.HardwarePresetService;
import com.solrovia.playfi.qobuzpreset.QobuzPresetHandler;
import com.solrovia.playfi.radiodotcom.RadioDotComPresetHandler;
import com.solrovia.playfi.rhapsody.bridge.RhapsodyPresetSource;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.soundmachine.ui.SoundMachinePresetHandler;
import com.solrovia.playfi.tidal.TidalPresetHandler;
import com.solrovia.playfi.tunein.TuneInSource;
import com.solrovia.playfi.vtuner.VTunerPresetHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HardwarePresetUtils {
    /**
     * True unless the chosen device reports fewer than three channels. For example, a count of "2"
     * gives false and "4" gives true.
     */
    public static boolean isPresetCapable(PlayFiDevice2 deviceController, int index) {
        boolean presetCapable = true;
        // Only a stereo pair with exactly two names and an index other than -1 is checked per
        // device. Any other case falls back to the controller's overall channel count. The index
        // must be 0 or 1 here, or get throws IndexOutOfBoundsException.
        if (deviceController.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && deviceController.getPairedDeviceNames().size() == 2 && index != -1) {
            // Channel counts arrive as strings, and a non-numeric value makes parseInt throw
            // NumberFormatException instead of returning false.
            if (Integer.parseInt(deviceController.getDeviceChannelCount((String) deviceController.getPairedDeviceNames().get(index))) < 3) {
                presetCapable = false;
            }
        } else if (Integer.parseInt(deviceController.getChannelCount()) < 3) {
            presetCapable = false;
        }
        return presetCapable;
    }

    /**
     * Applies the same channel test as isPresetCapable and also requires the model to be a key in
     * PresetModelRegistry.channelCounts. So a 4-channel device whose model is not listed still
     * gives false.
     */
    public static boolean isPresetSupported(PlayFiDevice2 deviceController, int index) {
        boolean presetSupported = true;
        if (deviceController.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && deviceController.getPairedDeviceNames().size() == 2 && index != -1) {
            // The model is upper-cased with the default locale before the lookup, because the
            // registry keys are upper case.
            if (Integer.parseInt(deviceController.getDeviceChannelCount((String) deviceController.getPairedDeviceNames().get(index))) < 3
                    || !PresetModelRegistry.channelCounts.containsKey(deviceController.getModelForDevice((String) deviceController.getPairedDeviceNames()
                                                                                                                        .get(index)).toUpperCase(Locale.getDefault()))) {
                presetSupported = false;
            }
        } else if (Integer.parseInt(deviceController.getChannelCount()) < 3 || !PresetModelRegistry.channelCounts.containsKey(deviceController
                                                                                                                                     .getModel().toUpperCase(Locale
                                                                                                                                                     .getDefault()))) {
            presetSupported = false;
        }
        return presetSupported;
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Convenience methods
     * -----------------------------------------------------------------------------------------------------------------
     */
    public static boolean isFeatureEnabled() {
        // Returns a constant, so callers that branch on it always take the disabled path.
        return false;
    }

    /**
     * Builds a new list and leaves the input unchanged. For example, [a, b, c] with index 1 gives
     * [a, c]. An index outside 0..size-1, such as -1, copies every element.
     */
    public static List<String> removeIndex(List<String> deviceUuidArray, int index) {
        List<String> devicesWithoutPresetApp = new ArrayList<String>();
        for (int iterator = 0; iterator < deviceUuidArray.size(); iterator++) {
            if (iterator != index) {
                devicesWithoutPresetApp.add(deviceUuidArray.get(iterator));
            }
        }
        return devicesWithoutPresetApp;
    }

    /**
     * Same index-skipping copy as removeIndex, for Integer lists.
     */
    public static List<Integer> removeIndex2(List<Integer> channelCountArray, int index) {
        List<Integer> channelCountsWithoutPresetApp = new ArrayList<Integer>();
        for (int iterator = 0; iterator < channelCountArray.size(); iterator++) {
            if (iterator != index) {
                channelCountsWithoutPresetApp.add(channelCountArray.get(iterator));
            }
        }
        return channelCountsWithoutPresetApp;
    }

    /**
     * Drops the element at index and maps every other count to true when it is above zero. For
     * example, [2, 0, -1, 5] with index 3 gives [true, false, false].
     */
    public static List<Boolean> toBooleanFlags(List<Integer> channels, int index) {
        List<Boolean> booleanChannelArray = new ArrayList<Boolean>();
        for (int i = 0; i < channels.size(); i++) {
            if (i != index) {
                // Unboxing a null element here throws NullPointerException.
                if (channels.get(i) > 0) {
                    booleanChannelArray.add(true);
                } else {
                    booleanChannelArray.add(false);
                }
            }
        }
        return booleanChannelArray;
    }

    /**
     * What a speaker's preset button plays for a preset of a service that needs no more than the preset keeps: its
     * media id, name, art and stream, at the volume that the preset keeps for this speaker (25 when it keeps none),
     * with the preset's other speakers.
     */
    public static HardwarePresetData buildPresetData(Preset preset, PlaybackSource source, String deviceId, int slot,
                                                     ApplicationSingleton.ServiceType service) {
        List<String> deviceIds = preset.getDeviceIds();
        List<Integer> volumes = preset.getVolumes();
        int index = deviceIds.indexOf(deviceId);
        int volume = index >= 0 && index < volumes.size() ? volumes.get(index) : 25;
        String serviceIcon = ApplicationSingleton.getInstance().getHostedServiceIconUrl(service);
        return new HardwarePresetData(deviceId, volume, slot, nonNull(preset.getMediaId()), "", "", nonNull(preset.getName()),
                nonNull(preset.getDisplayName()), source.getName(), String.valueOf(preset.getSourceId()), serviceIcon != null ? serviceIcon : "",
                nonNull(preset.getImageUrl()), nonNull(preset.getMediaUrl()), 0, 0, 0, 0, nonNull(preset.getAccountName()),
                preset.isEnabled() ? 1 : 0, removeIndex(deviceIds, index), removeIndex2(volumes, index), toBooleanFlags(volumes, index));
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    /**
     * Returns a fresh handler on every call. Several sources can share one handler class,
     * as the three Deezer types do.
     */
    public static HardwarePresetService getPresetService(PlaybackSource source) {
        HardwarePresetService mediaSource = null;
        // Switching on a null source throws NullPointerException.
        switch (source) {
            case PANDORA_MEDIA:
                mediaSource = new PandoraSource();
                break;
            case DLNA_MEDIA:
                mediaSource = new com.solrovia.playfi.dlna.DlnaSource();
                break;
            case VTUNER_RADIO:
                mediaSource = new VTunerPresetHandler();
                break;
            case DEEZER_TRACK:
            case DEEZER_RADIO:
            case DEEZER_ARTIST:
                mediaSource = new DeezerSource();
                break;
            case TIDAL_MEDIA:
                mediaSource = new TidalPresetHandler();
                break;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
                mediaSource = new IHeartRadioPresetService();
                break;
            case RADIODOTCOM_STATION:
            case RADIODOTCOM_PODCAST:
                mediaSource = new RadioDotComPresetHandler();
                break;
            case RHAPSODY_RADIO:
            case RHAPSODY_TRACK:
                mediaSource = new RhapsodyPresetSource();
                break;
            case QOBUZ_TRACK:
                mediaSource = new QobuzPresetHandler();
                break;
            case TUNEIN_STATION:
            case TUNEIN_PODCAST:
                mediaSource = new TuneInSource();
                break;
            case SOUNDMACHINE_MEDIA:
                mediaSource = new SoundMachinePresetHandler();
                break;
        }
        // Null for any source without a case above, so callers must handle a missing handler.
        return mediaSource;
    }
}
