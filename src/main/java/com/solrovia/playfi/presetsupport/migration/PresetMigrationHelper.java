/*
 * Moves the presets of the older kind (PlayFiPreset, kept by PresetManager as a JSON list in the
 * preferences) into the preset database, once, so that they show among the saved presets.
 */
package com.solrovia.playfi.presetsupport.migration;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetDao;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PresetMigrationHelper {

    /** The preference under which PresetManager keeps the old presets. */
    static final String OLD_PRESETS_KEY = "com.solrovia.playfi.preset.list_of_playfi_preset";

    private PresetMigrationHelper() {
    }

    /** @return true while old presets wait to be moved into the preset database. */
    public static boolean isMigrationNeeded(final Context context) {
        final String json = PreferenceStore.getInstance(context).getString(OLD_PRESETS_KEY, null);
        return !TextUtils.isEmpty(json) && !"[]".equals(json.trim());
    }

    /**
     * Saves each old preset as a preset of group 0, in the old order, and then drops the old list.
     * Runs the database work on the calling thread, so it is called off the main thread.
     *
     * @return the number of presets moved
     */
    static int migrate(final Context context) {
        final PreferenceStore store = PreferenceStore.getInstance(context);
        final String json = store.getString(OLD_PRESETS_KEY, null);
        List<PlayFiPreset> oldPresets = TextUtils.isEmpty(json) ? null
                : new Gson().<List<PlayFiPreset>>fromJson(json, new TypeToken<List<PlayFiPreset>>() { }.getType());
        if (oldPresets == null) {
            oldPresets = Collections.emptyList();
        }
        final PresetDao dao = PresetRoomDatabase.getDatabase(context).presetDao();
        for (final PlayFiPreset old : oldPresets) {
            dao.savePreset(toPreset(old));
        }
        store.remove(OLD_PRESETS_KEY);
        return oldPresets.size();
    }

    static Preset toPreset(final PlayFiPreset old) {
        final PlaybackSource source = PlaybackSource.fromDescription(old.getAudioContentSourceDescription());
        final List<String> speakers = new ArrayList<>();
        if (old.getPrimaryDeviceName() != null) {
            speakers.add(old.getPrimaryDeviceName());
        }
        speakers.addAll(old.getLinkedDeviceIds());
        final List<Integer> groups = new ArrayList<>();
        final List<Boolean> lineOut = new ArrayList<>();
        for (int i = 0; i < speakers.size(); i++) {
            groups.add(0);
            lineOut.add(false);
        }
        final Preset preset = new Preset(old.getTimeCreated(), old.getStationName(), source == null ? -1 : source.getId(),
                old.getArtistName(), old.getStationArtUrl(), old.getContentId(), "", old.getTrackName(), 0, speakers,
                groups, lineOut, false, "", "", "", old.getServiceName(), 0, 0, "");
        preset.mediaId = old.getContentId();
        preset.sortPosition = old.getSortPosition();
        return preset;
    }
}
