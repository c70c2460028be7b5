/*
 * Background loader that picks a device ID, either one half of a stereo pair by index or the
 * controller's own ID. It asks PlayFiController for that device's preset values, retrying while
 * none come back, and parses the flat string array into HardwarePresetData objects. Each record
 * carries its linked device IDs and channel counts, plus flags marking which counts are above
 * zero.
 */
package com.solrovia.playfi.m.presetinfo.loader;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads hardware presets asynchronously using the given {@link PlayFiDevice2} and (if a stereo pair) the given device
 * index.
 */
public class HardwarePresetInfoLoader extends ResultLoader<ArrayList<HardwarePresetData>> {

    private final PlayFiDevice2 deviceController;
    /**
     * Index into the paired device names; -1 means the controller's own device ID is used.
     */
    private final int deviceIndex;

    public HardwarePresetInfoLoader(Context context, PlayFiDevice2 deviceController, int deviceIndex) {
        super(context);
        this.deviceController = deviceController;
        this.deviceIndex = deviceIndex;
    }

    @Override
    public ArrayList<HardwarePresetData> loadInBackground() {
        String device_id;
        // The same stereo-pair condition as in HardwarePresetUtils, so both pick the same device
        // for the same index.
        if (deviceController.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && deviceController.getPairedDeviceNames().size() == 2 && deviceIndex != -1) {
            device_id = (String) deviceController.getPairedDeviceNames().get(deviceIndex);
        } else {
            device_id = deviceController.getDeviceId();
        }
        // An empty ID yields null, unlike a failed fetch, which yields an empty list; callers see
        // two different "no presets" results.
        if (device_id.equals("")) {
            return null;
        }
        // Counts fetch attempts, and the loop stops after the third call or at the first non-null
        // result.
        int infiniteLoopPreventer = 0;
        String[] preset_array;

        // Up to three attempts while no preset data is returned
        do {
            preset_array = PlayFiController.getInstance().getValuesForKey(device_id);

            AppLog.log(getLogTag(), "doInBackground - preset: " + preset_array);
            AppLog.log(getLogTag(), "doInBackground - retry: " + infiniteLoopPreventer);
            infiniteLoopPreventer++;
        } while (preset_array == null && infiniteLoopPreventer != 3);

        // A null array after three tries reaches parsePresets, which returns an empty list.
        return parsePresets(device_id, preset_array);
    }

    /**
     * Reads tokens in order. A "Preset" token is skipped, and every other token starts a record of
     * 18 fixed fields, then a linked-device count, then an ID and channel pair per device. For
     * example, a count of 2 gives a record of 18 + 1 + 4 = 23 tokens. A short or non-numeric array
     * throws ArrayIndexOutOfBoundsException or NumberFormatException.
     */
    private ArrayList<HardwarePresetData> parsePresets(String device_id, String[] preset_array) {
        ArrayList<HardwarePresetData> presets = new ArrayList<HardwarePresetData>();
        if (preset_array != null) {
            int i = 0;
            while (i < preset_array.length) {
                if (preset_array[i].equals("Preset")) {
                    AppLog.log(getLogTag(), "doInBackground - new preset");
                    i++;
                } else {
                    List<String> deviceIds = new ArrayList<String>();
                    List<Integer> deviceChannelCounts = new ArrayList<Integer>();
                    ArrayList<Boolean> deviceChannelIsSelected = new ArrayList<Boolean>();
                    int presetIndex = Integer.parseInt(preset_array[i++]);
                    int presetLocation = Integer.parseInt(preset_array[i++]);

                    String serviceName = preset_array[i++];
                    String stationName = preset_array[i++];
                    String trackName = preset_array[i++];
                    String albumName = preset_array[i++];
                    String artistName = preset_array[i++];
                    String trackArtUrl = preset_array[i++];
                    String stationArtUrl = preset_array[i++];
                    String serviceArtUrl = preset_array[i++];
                    String serviceArtUrl_vol = preset_array[i++];
                    String serviceArtUrl_plus = preset_array[i++];

                    int serviceInOutTuenIn = Integer.parseInt(preset_array[i++]);
                    int sourceVolume = Integer.parseInt(preset_array[i++]);
                    int stationType = Integer.parseInt(preset_array[i++]);
                    int stationStatus = Integer.parseInt(preset_array[i++]);
                    String stationId = preset_array[i++];
                    int presetDuration = Integer.parseInt(preset_array[i++]);
                    // Created with the still-empty lists, which are filled below and then set
                    // again through the setters.
                    final HardwarePresetData presetObject = new HardwarePresetData(device_id, presetIndex, presetLocation, serviceName, stationName,
                                                                                   trackName, albumName, artistName, trackArtUrl, stationArtUrl,
                                                                                   serviceArtUrl, serviceArtUrl_vol, serviceArtUrl_plus, serviceInOutTuenIn, sourceVolume,
                                                                                   stationType, stationStatus, stationId, presetDuration, deviceIds, deviceChannelCounts,
                                                                                   deviceChannelIsSelected);
                    int linkedDevicesCount = Integer.parseInt(preset_array[i++]);
                    for (int n = 0; n < linkedDevicesCount; n++) {
                        String linkedDeviceId = preset_array[i++];
                        int channelId = Integer.parseInt(preset_array[i++]);
                        deviceIds.add(linkedDeviceId);
                        deviceChannelCounts.add(channelId);
                    }
                    presetObject.setDeviceIds(deviceIds);
                    presetObject.setDeviceChannelCounts(deviceChannelCounts);
                    // Flags are derived from the stored counts, so they line up one-to-one with
                    // deviceIds.
                    presetObject.setDeviceChannelSelected(toBooleanList(presetObject.getDeviceChannelCounts()));
                    presets.add(presetObject);
                }
            }
        }
        return presets;
    }

    /**
     * Like HardwarePresetUtils.toBooleanFlags but keeps every element. For example, [3, 0] gives
     * [true, false].
     */
    private List<Boolean> toBooleanList(List<Integer> channels) {
        List<Boolean> list = new ArrayList<Boolean>();
        for (Integer value : channels) {
            if (value > 0) {
                list.add(true);
            } else {
                list.add(false);
            }
        }
        return list;
    }

    @Override
    public String getLogTag() {
        return "HardwarePresetInfoAsyncTaskLoader";
    }
}
