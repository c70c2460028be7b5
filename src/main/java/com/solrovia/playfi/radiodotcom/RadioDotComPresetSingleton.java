/*
 * Saves and replays Radio.com stations as presets. getPresetSource reads the station that is
 * playing into a NowPlayingInfo, with its id as a decimal string. startPreset rebuilds a Station
 * from the preset's id, name, image and stream by way of a JSON object, then plays it on the zone.
 * Bad preset data is reported as INVALID_METADATA rather than thrown.
 */
package com.solrovia.playfi.radiodotcom;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.AbstractPresetSingleton;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Radio.com's part in presets: a preset holds a station (its id, name, logo and stream), saved
 * from the station that plays and played again on the zone.
 */
public class RadioDotComPresetSingleton extends AbstractPresetSingleton {

    /**
     * Created eagerly; the private constructor keeps getInstance the only way to reach it.
     */
    private static final RadioDotComPresetSingleton INSTANCE = new RadioDotComPresetSingleton();

    private RadioDotComPresetSingleton() {
    }

    public static RadioDotComPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        try {
            // The JSON keys are the ones the Station constructor is given to read. The media id
            // must parse as an int, so "1234" becomes 1234, while "abc" throws
            // NumberFormatException and yields INVALID_METADATA.
            Station station = new Station(new JSONObject().put("id", Integer.parseInt(preset.getMediaId())).put("name", preset.getName())
                    .put("squareLogoSmall", preset.getImageUrl()).put("streamUrl", preset.getMediaUrl()));
            return RadioDotComManager.getInstance().playStation(station, zone);
        } catch (JSONException | NumberFormatException e) {
            return PlayerError.INVALID_METADATA;
        }
    }

    /**
     * The station that plays, or null.
     */
    @Override
    public NowPlayingInfo getPresetSource() {
        Station station = RadioDotComManager.getInstance().getCurrentStation();
        if (station == null) {
            return null;
        }
        // A missing logo becomes an empty string, and the station id is stored as its decimal
        // string, the form startPreset parses back.
        return new NowPlayingInfo(PlaybackSource.RADIODOTCOM_STATION.getId(), station.getName(),
                station.getSquareLogoSmall() != null ? station.getSquareLogoSmall() : "", "", String.valueOf(station.getID()),
                station.getStreamUrl(), "", "", false, false, false, null, false);
    }
}
