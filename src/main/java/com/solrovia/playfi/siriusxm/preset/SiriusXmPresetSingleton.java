package com.solrovia.playfi.siriusxm.preset;

import android.content.Context;
import android.widget.Toast;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SiriusXM's part in presets: a preset holds a live channel (its id, name, art and stream),
 * saved from the channel that plays and played again for the signed-in subscriber.
 */
public class SiriusXmPresetSingleton implements PresetPlayback, PresetMatcher {

    private static final SiriusXmPresetSingleton INSTANCE = new SiriusXmPresetSingleton();

    private SiriusXmPresetSingleton() {
    }

    public static SiriusXmPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public int getVersion() {
        return 1;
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
        return StringUtils.isEmpty(username) || username.equals(manager.getUserName()) ? SignInState.SIGNED_IN : SignInState.USER_DIFFERENT;
    }

    @Override
    public void stopZone(Zone zone) {
        PlayerManager.getInstance().stop(zone);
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

    @Override
    public void showMessage(Context context, PlayFiDevice2 primaryDevice, String ssid, String message, String positiveButtonText, String negativeButtonText) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 primaryDevice, Preset preset) {
        return true;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public boolean matchesPreset(Preset localPreset, Preset testPreset) {
        return localPreset.getSourceCode() == testPreset.getSourceCode()
                && StringUtils.equals(localPreset.getMediaId(), testPreset.getMediaId());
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

    @Override
    public boolean isPresetSupported() {
        return true;
    }
}
