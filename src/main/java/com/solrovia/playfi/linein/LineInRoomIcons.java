/*
 * Maps a speaker to an icon drawable resource based on its line-in mode, whether it is selected,
 * and which localized default room name its device name contains. getSpeakerIconResId is the entry
 * point. In TV audio mode it returns a TV icon straight away. Otherwise it calls
 * loadDefaultRoomNames to refresh the shared static name fields from the context's string
 * resources, then tests the device name against them in a fixed order. Selected speakers get the
 * ic_speaker_med_ set of drawables and unselected ones the ic_speaker_med_lrg_ set.
 */
package com.solrovia.playfi.linein;

import android.content.Context;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * Holds only static state and methods; the name fields are shared by every caller and rewritten on
 * each non-TV lookup.
 */
public class LineInRoomIcons {

    /**
     * Localized default room names, null until loadDefaultRoomNames first runs; each is matched as
     * a case-sensitive substring of a device name.
     */
    public static String defaultBathroomName;
    public static String defaultBedroomName;
    public static String defaultDiningRoomName;
    public static String defaultEntryHallName;
    public static String defaultFamilyRoomName;
    public static String defaultGarageName;
    public static String defaultGardenName;
    public static String defaultGuestRoomName;
    public static String defaultHallwayName;
    public static String defaultKitchenName;
    public static String defaultLibraryName;
    public static String defaultLivingRoomName;
    public static String defaultMasterBedroomName;
    public static String defaultNurseryName;
    public static String defaultOfficeName;
    public static String defaultPatioName;
    public static String defaultPoolName;
    public static String defaultPorchName;
    public static String defaultPortableName;

    /**
     * Reads every default room name from the given context's string resources into the static
     * fields, so the values follow that context's current locale; calling it again overwrites all
     * of them.
     */
    public static void loadDefaultRoomNames(Context context) {
        defaultBathroomName = context.getString(R.string.Rename_Default_Bathroom);
        defaultBedroomName = context.getString(R.string.Rename_Default_Bedroom);
        defaultDiningRoomName = context.getString(R.string.Rename_Default_Dining_Room);
        defaultEntryHallName = context.getString(R.string.Rename_Default_Entry_Hall);
        defaultFamilyRoomName = context.getString(R.string.Rename_Default_Family_Room);
        defaultGarageName = context.getString(R.string.Rename_Default_Garage);
        defaultGardenName = context.getString(R.string.Rename_Default_Garden);
        defaultGuestRoomName = context.getString(R.string.Rename_Default_Guest_Room);
        defaultHallwayName = context.getString(R.string.Rename_Default_Hallway);
        defaultKitchenName = context.getString(R.string.Rename_Default_Kitchen);
        defaultLibraryName = context.getString(R.string.Rename_Default_Library);
        defaultLivingRoomName = context.getString(R.string.Rename_Default_Living_Room);
        defaultMasterBedroomName = context.getString(R.string.Rename_Default_Master_Bedroom);
        defaultNurseryName = context.getString(R.string.Rename_Default_Nursery);
        defaultOfficeName = context.getString(R.string.Rename_Default_Office);
        defaultPatioName = context.getString(R.string.Rename_Default_Patio);
        defaultPoolName = context.getString(R.string.Rename_Default_Pool);
        defaultPorchName = context.getString(R.string.Rename_Default_Porch);
        defaultPortableName = context.getString(R.string.Rename_Default_Portable);
    }


    /**
     * Get the proper speaker icon depending on the device's room name, selection, and line in mode
     * @param context Context
     * @param device PlayFi Device
     * @param selected True if the icon should be highlighted indicating selection
     * @param mode LineInModeEnum
     * @return Speaker icon drawable resource ID if the icon is to be shown, otherwise -1
     */
    public static int getSpeakerIconResId(Context context, PlayFiDevice2 device, boolean selected, LineInModeEnum mode) {

        // TV audio mode does not depend on the room, so on this path the device and its name are
        // never read and the room names are not loaded.
        if(mode == LineInModeEnum.LINE_IN_MODE_TV_AUDIO) {
            // Unselected speakers use the lrg drawable and selected ones the plain med drawable,
            // the same split as in the room branches below.
            return !selected ? R.drawable.ic_speaker_med_lrg_tv : R.drawable.ic_speaker_med_tv;
        } else {
            int speakerIconResId;

            // Load room names from resources. This is only needed for non-TV audio mode.
            loadDefaultRoomNames(context);

            // The device name is compared against the defaults with contains, so extra text around
            // a default still matches; for example a name made of the kitchen default followed by
            // " 2" gets the kitchen icon.
            String roomName = device.getName();

            // A device without a name gets -1 instead of an icon, whether or not it is selected.
            if (roomName != null) {
                // In the unselected chain the first default room name contained in the device name
                // decides the icon, so the order of the tests matters when a name contains more
                // than one default.
                if (!selected) {
                    if (roomName.contains(defaultBathroomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_bathroom;
                    } else if (roomName.contains(defaultMasterBedroomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_master_bedroom;
                    } else if (roomName.contains(defaultBedroomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_bedroom;
                    } else if (roomName.contains(defaultKitchenName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_kitchen;
                    } else if (roomName.contains(defaultLivingRoomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_living_room;
                    } else if (roomName.contains(defaultOfficeName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_office;
                    } else if (roomName.contains(defaultDiningRoomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_dining_room;
                    } else if (roomName.contains(defaultEntryHallName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_entry_hall;
                    } else if (roomName.contains(defaultFamilyRoomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_family_room;
                    } else if (roomName.contains(defaultGarageName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_garage;
                    } else if (roomName.contains(defaultGardenName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_garden;
                    } else if (roomName.contains(defaultGuestRoomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_guest_room;
                    } else if (roomName.contains(defaultHallwayName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_hallway;
                    } else if (roomName.contains(defaultLibraryName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_library;
                    } else if (roomName.contains(defaultNurseryName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_nursery;
                    } else if (roomName.contains(defaultPatioName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_patio;
                    } else if (roomName.contains(defaultPoolName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_pool;
                    } else if (roomName.contains(defaultPorchName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_porch;
                    } else if (roomName.contains(defaultPortableName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_portable;
                    } else {
                        // No default room name matched, so a renamed speaker still gets an icon,
                        // the generic custom one, rather than -1.
                        speakerIconResId = R.drawable.ic_speaker_med_lrg_custom;
                    }
                } else {
                    // The selected chain repeats the same tests in the same order as the
                    // unselected chain, so a name resolves to the same room in both states and
                    // only the drawable set differs.
                    if (roomName.contains(defaultBathroomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_bathroom;
                    } else if (roomName.contains(defaultMasterBedroomName)) {
                        // As above, master bedroom precedes bedroom; reordering only one chain
                        // would make one name show different rooms when selected and unselected.
                        speakerIconResId = R.drawable.ic_speaker_med_master_bedroom;
                    } else if (roomName.contains(defaultBedroomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_bedroom;
                    } else if (roomName.contains(defaultKitchenName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_kitchen;
                    } else if (roomName.contains(defaultLivingRoomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_living_room;
                    } else if (roomName.contains(defaultOfficeName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_office;
                    } else if (roomName.contains(defaultDiningRoomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_dining_room;
                    } else if (roomName.contains(defaultEntryHallName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_entry_hall;
                    } else if (roomName.contains(defaultFamilyRoomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_family_room;
                    } else if (roomName.contains(defaultGarageName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_garage;
                    } else if (roomName.contains(defaultGardenName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_garden;
                    } else if (roomName.contains(defaultGuestRoomName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_guest_room;
                    } else if (roomName.contains(defaultHallwayName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_hallway;
                    } else if (roomName.contains(defaultLibraryName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_library;
                    } else if (roomName.contains(defaultNurseryName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_nursery;
                    } else if (roomName.contains(defaultPatioName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_patio;
                    } else if (roomName.contains(defaultPoolName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_pool;
                    } else if (roomName.contains(defaultPorchName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_porch;
                    } else if (roomName.contains(defaultPortableName)) {
                        speakerIconResId = R.drawable.ic_speaker_med_portable;
                    } else {
                        // Unmatched selected names fall back to the custom drawable, mirroring
                        // ic_speaker_med_lrg_custom.
                        speakerIconResId = R.drawable.ic_speaker_med_custom;
                    }
                }
            } else {
                // -1 is the only result that is not a resource ID; callers must check for it
                // before treating the value as a drawable.
                speakerIconResId = -1;
            }
            // Every path through the non-TV branch assigns speakerIconResId exactly once before
            // this return.
            return speakerIconResId;
        }
    }

}
