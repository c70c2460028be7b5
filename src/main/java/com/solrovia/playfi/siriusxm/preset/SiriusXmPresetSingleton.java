package com.solrovia.playfi.siriusxm.preset;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.AbstractPresetSingleton;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SiriusXM's part in presets: a preset holds a live channel (its id, name, art and stream),
 * saved from the channel that plays and played again for the signed-in subscriber.
 */
public class SiriusXmPresetSingleton extends AbstractPresetSingleton {

    private static final SiriusXmPresetSingleton INSTANCE = new SiriusXmPresetSingleton();

    private SiriusXmPresetSingleton() {
    }

    public static SiriusXmPresetSingleton getInstance() {
        return INSTANCE;
    }

    /**
     * A subscription is needed: signed in as the preset's user, as another one, or not at all.
     */
    @Override
    public SignInState signIn(PlayFiDevice2 primaryDevice, String username) {
        SiriusXmManager manager = SiriusXmManager.getInstance();
        try {
            if (!manager.isLoggedIn()) {
                return SignInState.SIGN_IN_FAILED;
            }
        } catch (SiriusXMException e) {
            return SignInState.SIGN_IN_FAILED;
        }
        return compareUser(username, manager.getUserName());
    }

    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        try {
            Channel channel = new Channel(new JSONObject().put("id", preset.getMediaId()).put("name", preset.getName())
                    .put("image", preset.getImageUrl()).put("streamUrls", new JSONArray().put(preset.getMediaUrl())));
            return SiriusXmManager.getInstance().playChannel(channel, zone);
        } catch (SiriusXMException | JSONException e) {
            return PlayerError.INVALID_URL;
        }
    }

    /**
     * The live channel that plays, or null (an On Demand episode is no preset).
     */
    @Override
    public NowPlayingInfo getPresetSource() {
        SiriusXmManager manager = SiriusXmManager.getInstance();
        if (!(manager.getCurrentMetadata() instanceof Channel)) {
            return null;
        }
        Channel channel = (Channel) manager.getCurrentMetadata();
        String stream = channel.getStreamUrls() != null && channel.getStreamUrls().length > 0 ? channel.getStreamUrls()[0] : "";
        return new NowPlayingInfo(PlaybackSource.SIRIUSXM_RADIO.getId(), channel.getName(), channel.getImageUrl() != null ? channel.getImageUrl() : "",
                "", channel.getChannelId(), stream, "", manager.getUserName(), false, false, false, null, false);
    }
}
