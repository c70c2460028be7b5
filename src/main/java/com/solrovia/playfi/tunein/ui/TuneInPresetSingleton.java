/*
 * Connects TuneIn stations to presets through one shared instance. startPreset builds a playable
 * Station Child in a JSON object from the preset's media id, name and image URL, then passes it
 * with the zone to TuneInManager.playChild. getPresetSource reads TuneInManager's current Child to
 * describe the station that would be saved. The guide id connects the two: it is read from the
 * preset's media id and written into the now-playing info.
 */
package com.solrovia.playfi.tunein.ui;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.AbstractPresetSingleton;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.TuneInManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TuneIn's part in presets: a preset holds a guide station (its guide id, title and art), saved
 * from the station that plays and played again through the guide.
 */
public class TuneInPresetSingleton extends AbstractPresetSingleton {

    private static final TuneInPresetSingleton INSTANCE = new TuneInPresetSingleton();

    private TuneInPresetSingleton() {
    }

    public static TuneInPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        try {
            Child child = new Child(new JSONObject().put("guideId", preset.getMediaId()).put("title", preset.getName())
                    .put("image", preset.getImageUrl()).put("type", "Station").put("playable", true));
            return TuneInManager.getInstance().playChild(child, zone);
        } catch (JSONException | NumberFormatException e) {
            return PlayerError.INVALID_METADATA;
        }
    }

    /**
     * The station that plays, or null.
     */
    @Override
    public NowPlayingInfo getPresetSource() {
        Child child = TuneInManager.getInstance().getCurrentChild();
        if (child == null) {
            return null;
        }
        // A missing image becomes an empty string, the guide id fills two fields, and the
        // remaining fields are blank, false or null.
        return new NowPlayingInfo(PlaybackSource.TUNEIN_STATION.getId(), child.getTitle(), child.getImage() != null ? child.getImage() : "",
                "", child.getGuideId(), child.getGuideId(), "", "", false, false, false, null, false);
    }
}
