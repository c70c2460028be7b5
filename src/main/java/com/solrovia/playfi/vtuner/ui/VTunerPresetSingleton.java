/*
 * Saves and replays vTuner radio presets. startPreset rebuilds a station from the preset's stored
 * fields and asks the vTuner manager to play it on the zone. getPresetSource turns the manager's
 * current station into the now-playing record from which a preset is saved. The two sides map the
 * same fields: preset media id to station id, name to name, image URL to image URL, and media URL
 * to stream URL.
 */
package com.solrovia.playfi.vtuner.ui;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.AbstractPresetSingleton;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.vtuner.VtunerManager;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vTuner's part in presets: a preset holds a radio station (its id, name, art and stream), saved
 * from the station that plays and played again from its stream.
 */
public class VTunerPresetSingleton extends AbstractPresetSingleton {

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final VTunerPresetSingleton INSTANCE = new VTunerPresetSingleton();

    private VTunerPresetSingleton() {
    }

    public static VTunerPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        try {
            // The station is built from a JSON object whose keys match the preset's fields, and it
            // is marked playable.
            VtunerStation station = new VtunerStation(new JSONObject().put("id", preset.getMediaId()).put("name", preset.getName())
                    .put("imageUrl", preset.getImageUrl()).put("streamUrl", preset.getMediaUrl()).put("playable", true));
            return VtunerManager.getInstance().playStation(station, zone);
        } catch (JSONException | NumberFormatException e) {
            // Any failure while building the station is returned as INVALID_METADATA rather than
            // thrown.
            return PlayerError.INVALID_METADATA;
        }
    }

    /**
     * The station that plays, or null.
     */
    @Override
    public NowPlayingInfo getPresetSource() {
        VtunerStation station = VtunerManager.getInstance().getCurrentStation();
        if (station == null) {
            return null;
        }
        // A station without art gets an empty image URL instead of null; the source id is always
        // that of VTUNER_RADIO.
        return new NowPlayingInfo(PlaybackSource.VTUNER_RADIO.getId(), station.getName(), station.getImageUrl() != null ? station.getImageUrl() : "",
                "", station.getId(), station.getStreamUrl(), "", "", false, false, false, null, false);
    }
}
