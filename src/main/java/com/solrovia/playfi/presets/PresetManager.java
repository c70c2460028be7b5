package com.solrovia.playfi.presets;

import android.content.Context;

import com.google.gson.Gson;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide singleton that owns the in-memory preset list. A preset's sort position is meant to
 * match its index in this list, and appending or moving a preset writes the whole list back to
 * preferences.
 */
public class PresetManager {

    private static final PresetManager INSTANCE = new PresetManager();

    private final Gson gson = new Gson();
    private final List<PlayFiPreset> presets = new ArrayList<>();

    private PresetManager(){
    }

    public static PresetManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a copy, so callers cannot add, remove or reorder the managed list; the preset
     * objects inside are still shared.
     */
    public List<PlayFiPreset> getPresets() {
        return new ArrayList<>(presets);
    }

    /**
     * Build the preset using the selected zone and add to presets list.
     *
     * @param zone                      Zone
     * @param presetName                Name of preset
     * @param presetDescription         Description of preset
     * @param presetImageUrl            Image of preset
     * @param serviceId                 Service Id
     * @param serviceName               Service Name
     * @param contentId                 Content Id
     * @param contentName               Content Name
     * @param context                   Context
     */
    public void addPreset(final Zone zone, final String presetName, final String presetDescription, final String presetImageUrl,
                          final String serviceId, final String serviceName, final String contentId, final String contentName, final Context context) {
        // Presets added this way carry empty custom number and custom string values.
        addPresetForZone(zone,presetName, presetDescription, presetImageUrl, serviceId, serviceName, contentId, contentName, "", "", context);
    }

    /**
     * Build the preset using the selected zone and add to presets list.
     *
     * @param zone                      Zone
     * @param presetName                Name of preset
     * @param presetDescription         Description of preset
     * @param presetImageUrl            Image of preset
     * @param serviceId                 Service Id
     * @param serviceName               Service Name
     * @param contentId                 Content Id
     * @param contentName               Content Name
     * @param customNumber              Custom Number
     * @param customString              Custom String
     * @param context                   Context
     */
    public void addPresetForZone(final Zone zone, final String presetName,
                                 final String presetDescription, final String presetImageUrl, final String serviceId,
                                 final String serviceName, final String contentId, final String contentName,
                                 final String customNumber, final String customString, final Context context) {
        // If the zone has no device, nothing is built, added or saved, and the caller is not told.
        // Member names are the zone device's second name (when it has one), followed by every name
        // of each other zone device in connection order. Example: zone device names [A, B] and
        // other devices [C] and [D, E] give device name A and members [B, C, D, E].
        List<String> nameList;
        PlayFiController playFiController = PlayFiController.getInstance();
        PlayFiDevice2 playFiDevice2 =  playFiController.getZoneDevice(zone);
        if (playFiDevice2 != null) {
            nameList = new ArrayList<>();
            final List<PlayFiDevice2> playFiDeviceList = playFiController.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
            if (playFiDeviceList != null) {
                // Taking the zone device out of the list keeps its names from being added again by
                // the loop below.
                playFiDeviceList.remove(playFiDevice2);
                final List<String> assemblyRoomList = playFiDevice2.getNames();
                if (assemblyRoomList.size() > 1) {
                    nameList.add(assemblyRoomList.get(1));
                }

                for (PlayFiDevice2 device : playFiDeviceList) {
                    for (String roomName : device.getNames()) {
                        nameList.add(roomName);
                    }
                }
            }

            // Throws IndexOutOfBoundsException if the zone device reports no names.
            final String primaryDeviceName = playFiDevice2.getNames().get(0);
            buildAndAddPreset(playFiDevice2.getDeviceId(), primaryDeviceName, nameList, presetName, presetDescription, presetImageUrl,
                    serviceId, serviceName, contentId, contentName, customNumber, customString, context);
        }
    }

    private void buildAndAddPreset(final String deviceId, final String deviceName, final List<String> enabledMemberNameList, final String presetName,
                                   final String presetDescription, final String presetImageUrl, final String serviceId,
                                   final String serviceName, final String contentId, final String contentName,
                                   final String customNumber, final String customString, final Context context) {

        // The -1 position is only a placeholder; appendPreset replaces it with the list index.
        final PlayFiPreset newPreset = buildPreset(deviceId, deviceName, enabledMemberNameList, presetName, presetDescription,
                presetImageUrl, serviceId, serviceName, contentId, contentName, customNumber, customString, -1);

        appendPreset(newPreset, context);
    }

    private void appendPreset(final PlayFiPreset newPreset, final Context context) {
        // The new preset goes last, so its position is the old size: with three presets stored it
        // gets 3.
        newPreset.setSortPosition(presets.size());

        presets.add(newPreset);

        savePresets2(context);
    }

    /**
     * Builds a preset without adding or saving it, and returns null when the zone has no device.
     * The returned preset keeps position -1.
     */
    public PlayFiPreset createPreset(final Zone zone, final String presetName, final String presetDescription, final String presetImageUrl,
                                     final String serviceId, final String serviceName, final String contentId, final String contentName) {

        return createPresetForZone(zone, presetName,presetDescription, presetImageUrl, serviceId, serviceName, contentId, contentName, "","");
    }

    /**
     * The form that names the service by its source id and the content by its media id: the preset is named after
     * the content, and the media id stands for the content id where none is given.
     */
    public void addPresetForZone(final Zone zone, final int sourceId, final String mediaId, final String presetName,
                                 final String presetImageUrl, final String serviceName, final String contentId, final String contentName,
                                 final String customNumber, final String customString, final Context context) {
        addPresetForZone(zone, presetName, "", presetImageUrl, String.valueOf(sourceId), serviceName,
                contentId != null ? contentId : mediaId, contentName != null ? contentName : presetName, customNumber, customString, context);
    }

    /** {@link #addPresetForZone(Zone, int, String, String, String, String, String, String, String, String, Context)}, built only. */
    public PlayFiPreset createPresetForZone(final Zone zone, final int sourceId, final String mediaId, final String presetName,
                                            final String presetImageUrl, final String serviceName, final String contentId, final String contentName,
                                            final String customNumber, final String customString) {
        return createPresetForZone(zone, presetName, "", presetImageUrl, String.valueOf(sourceId), serviceName,
                contentId != null ? contentId : mediaId, contentName != null ? contentName : presetName, customNumber, customString);
    }

    public PlayFiPreset createPresetForZone(final Zone zone, final String presetName,
                                 final String presetDescription, final String presetImageUrl, final String serviceId,
                                 final String serviceName, final String contentId, final String contentName,
                                 final String customNumber, final String customString) {

        PlayFiPreset newPreset = null;

        List<String> nameList;
        PlayFiController playFiController = PlayFiController.getInstance();
        PlayFiDevice2 playFiDevice2 =  playFiController.getZoneDevice(zone);
        if (playFiDevice2 != null) {
            // Same member-name order as addPresetForZone.
            nameList = collectZoneMemberNames(zone, playFiDevice2);

            final String primaryDeviceName = playFiDevice2.getNames().get(0);
            newPreset = buildPreset(playFiDevice2.getDeviceId(), primaryDeviceName, nameList, presetName, presetDescription,
                    presetImageUrl, serviceId, serviceName, contentId, contentName, customNumber, customString, -1);
        }

        return newPreset;
    }

    private PlayFiPreset buildPreset(final String deviceId, final String deviceName, final List<String> enabledMemberNameList, final String presetName,
                                   final String presetDescription, final String presetImageUrl, final String serviceId,
                                   final String serviceName, final String contentId, final String contentName,
                                   final String customNumber, final String customString, final int position) {
        return new PlayFiPreset(
                presetName,
                presetDescription,
                presetImageUrl,
                serviceId,
                serviceName,
                contentId,
                contentName,
                customNumber,
                customString,
                deviceId,
                deviceName,
                enabledMemberNameList,
                System.currentTimeMillis(),
                position
        );
    }

    /**
     * Returns an empty list when the controller gives no device list for the zone.
     */
    private List<String> collectZoneMemberNames(final Zone zone, final PlayFiDevice2 playFiDevice2) {
        final List<String> nameList = new ArrayList<>();
        final PlayFiController playFiController = PlayFiController.getInstance();

        final List<PlayFiDevice2> playFiDeviceList = playFiController.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
        if (playFiDeviceList != null) {
            playFiDeviceList.remove(playFiDevice2);
            final List<String> assemblyRoomList = playFiDevice2.getNames();
            final int sizeOfAssemblyRoomList = assemblyRoomList.size();

            if (sizeOfAssemblyRoomList > 1) {
                nameList.add(assemblyRoomList.get(1));
            }

            for (PlayFiDevice2 device : playFiDeviceList) {
                for (String roomName : device.getNames()) {
                    nameList.add(roomName);
                }
            }
        }
        return nameList;
    }

    /**
     * Remove the preset from presets list.
     *
     * @param presetToRemove        the preset to remove
     * @return true if the preset was in the list
     */
    public boolean removePreset(final PlayFiPreset presetToRemove) {
        // Matches by PlayFiPreset equality. The remaining presets keep their old positions and
        // nothing is saved here; a later savePresets2 call is needed to persist the removal.
        return presets.remove(presetToRemove);
    }

    /**
     * Move a preset from one position in the list to another
     *
     * @param context Context to use when saving
     * @param presetStartPosition Start position
     * @param presetEndPosition End position
     */
    public void movePreset(final Context context, final int presetStartPosition, final int presetEndPosition) {
        // Moves by swapping neighbours one step at a time and renumbering both swapped presets at
        // each step. Everything between the two positions shifts by one, and presets outside that
        // range keep their positions. Example: [A, B, C, D] moved from 0 to 2 becomes [B, C, A,
        // D], with positions 0, 1, 2 for the first three. Equal positions change nothing but still
        // save. An index outside the list throws from Collections.swap.
        int i;

        if (presetStartPosition < presetEndPosition) {
            for (i = presetStartPosition; i < presetEndPosition; i++) {
                Collections.swap(presets, i, i + 1);
                presets.get(i).setSortPosition(i);
                presets.get(i + 1).setSortPosition(i + 1);
            }
        } else {
            for (i = presetStartPosition; i > presetEndPosition; i--) {
                Collections.swap(presets, i, i - 1);
                presets.get(i).setSortPosition(i);
                presets.get(i - 1).setSortPosition(i -1);
            }
        }

        savePresets2(context);
    }

    /**
     * Serializes the preset list to a JSON string and stores it in the preferences.
     *
     * @param context Context to use when saving
     */
    public void savePresets2(final Context context) {
        final String json = gson.toJson(presets);
        // The whole serialized list is written to the log on every save.
        AppLog.log("PlayFiPresetSingleton","savePresets() - json: " + json);
        // Replaces whatever was stored under this key before, so the full current list is written
        // each time.
        PreferenceStore.getInstance(context).putString("com.solrovia.playfi.preset.list_of_playfi_preset", json);
    }
}
