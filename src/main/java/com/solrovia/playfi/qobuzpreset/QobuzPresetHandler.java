/*
 * Turns a stored Qobuz preset into hardware preset data for a speaker, and prepares and checks the
 * Qobuz session that this lookup depends on. requestSignIn sets up the QobuzSession singleton.
 * checkSignIn compares the session's stored username with the one the preset expects and
 * signs in again when they match. launchSignIn builds the intent that asks for the Qobuz login
 * screen. buildPresetData fetches the preset's tracks through the same session and copies the first
 * track's artist, album and title into the result. Only PlaybackSource.QOBUZ_TRACK is handled;
 * every other source yields false or null.
 */
package com.solrovia.playfi.qobuzpreset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.m.presetinfo.HardwarePresetUtils;
import com.solrovia.playfi.presets.hardware.service.HardwarePresetService;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

import java.util.List;

/**
 * Handler class for Qobuz Hardware Presets.
 */

public class QobuzPresetHandler implements HardwarePresetService {
    @Override
    public String[] getRequiredPermissions() {
        // A new one-element array is built on each call, so a caller that changes it affects
        // nothing here.
        return new String[] { "android.permission.READ_PHONE_STATE" };
    }

    @Override
    public boolean requestSignIn(Context context, PlayFiDevice2 playFiDevice, Preset preset) {
        // Only the context is used; a QobuzException during initialization becomes false instead
        // of reaching the caller.
        try {
            QobuzSession session = QobuzSession.getInstance();
            session.initialize(context);
            return true;
        } catch (QobuzException e) {
            return false;
        }
    }

    @Override
    public SignInCheckResult checkSignIn(PlayFiDevice2 playFiDevice, String username) {
        QobuzSession session = QobuzSession.getInstance();
        // The stored username is tested first; if this test passes, the result is SIGN_IN_FAILED
        // without any comparison or sign-in attempt.
        if (org.apache.commons.lang3.StringUtils.isBlank(session.getUsername())) {
            return SignInCheckResult.SIGN_IN_FAILED;
        }
        // The comparison is case-sensitive; any other name gives USER_DIFFERENT and leaves the
        // session untouched.
        if (session.getUsername().equals(username)) {
            try {
                if (session.isSignedIn()) {
                    return SignInCheckResult.SIGNED_IN;
                }
                // Signs in again with the password the session keeps for this username, using a
                // new QobuzFactory object; a QobuzException from isSignedIn or signIn maps to
                // SIGN_IN_FAILED.
                session.signIn(username, session.getPassword(username), QobuzFactory.create());
                return SignInCheckResult.SIGNED_IN;
            } catch (QobuzException e) {
                return SignInCheckResult.SIGN_IN_FAILED;
            }
        }
        return SignInCheckResult.USER_DIFFERENT;
    }

    @Override
    public void launchSignIn(Context context, PlayFiDevice2 playFiDevice, String username, String token, String regToken, String refreshToken) {
        // Only the username and the QOBUZ_TRACK source travel in the extras; the device and the
        // three token arguments are not put in the intent.
        Intent signInIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", username);
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.QOBUZ_TRACK);
        signInIntent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        signInIntent.putExtras(bundle);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(signInIntent);
    }

    @Override
    public boolean isSourceSupported(PlaybackSource source) {
        switch (source) {
            case QOBUZ_TRACK:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns null when the source is not QOBUZ_TRACK, when the fetch throws QobuzException, or
     * when the fetched track list is missing or empty.
     */
    @Override
    public HardwarePresetData buildPresetData(Preset preset, PlaybackSource source, String token, int presetIndex) {
        switch (source) {
            case QOBUZ_TRACK: {
                List<String> serviceNames = preset.getDeviceIds();
                List<Integer> serviceChannels = preset.getVolumes();
                // The index starts at -1 and is incremented before each comparison, so at the
                // break it equals the matching position; for names [A, B, C] and token B it stops
                // at 1.
                int index = -1;
                boolean favoriteServiceExists = false;
                for (String name : serviceNames) {
                    index++;
                    if (token.equals(name)) {
                        favoriteServiceExists = true;
                        break;
                    }
                }
                // With no match the loop leaves index at the last position (2 for three names), so
                // it is reset to -1 to mark that the token is absent.
                if (!favoriteServiceExists) {
                    index = -1;
                }

                // The volume is read from the channels list at the same position as the name, so
                // that list must be at least as long as the names list.
                int favoritesVolume = favoriteServiceExists ? serviceChannels.get(index) : 25; // Default to 25 if the token is not among the preset's names
                // All three derived lists come from the same index, including -1, and the Boolean
                // flags are derived from the channels list, not the names.
                List<String> serviceNamesNew = HardwarePresetUtils.removeIndex(serviceNames, index);
                List<Integer> serviceChannelsNew = HardwarePresetUtils.removeIndex2(serviceChannels, index);
                List<Boolean> serviceFavoritesNew = HardwarePresetUtils.toBooleanFlags(serviceChannels, index);

                final PlayFiController controller = PlayFiController.getInstance();
                final QobuzSession session = QobuzSession.getInstance();
                String serviceIconUri = ApplicationSingleton.getInstance().getHostedServiceIconUrl(ApplicationSingleton.ServiceType.QOBUZ);
                // A missing icon URL becomes an empty string so the result never carries null
                // here.
                if(serviceIconUri == null){
                    serviceIconUri = "";
                }
                final String sourceName = source.getName();
                try {
                    // The preset type is uppercased and matched by name, so "album" selects ALBUM;
                    // a type with no matching constant throws IllegalArgumentException, which the
                    // QobuzException handler below does not catch.
                    ContentType contentType = ContentType.valueOf(preset.getType().toUpperCase());
                    TrackDataSet trackDataSet = null;

                    // Only these four types fetch anything; any other ContentType leaves
                    // trackDataSet null and the method returns null. Each request passes the same
                    // 0 and 1000 arguments, though only the first item is used.
                    switch (contentType) {
                        case ALBUM: {
                            trackDataSet = session.getAlbum(preset.getContainerId(), 0, 1000).getTrackDataSet();
                            break;
                        }
                        case FAVORITE: {
                            trackDataSet = session.getFavorites(0, 1000);
                            break;
                        }
                        case PLAYLIST: {
                            trackDataSet = session.getPlaylist(preset.getContainerId(), FeaturedCategory.PlaylistFilter.EXTRA_TRACKS, 0, 1000).getTrackDataSet();
                            break;
                        }
                        case PURCHASED: {
                            trackDataSet = session.getUserPurchases("", "", false, FeaturedCategory.ItemType.TRACKS, 0, 1000).getTrackDataSet();
                            break;
                        }
                    }

                    // Artist, album and title come from the first item only, and each null value
                    // is replaced by an empty string.
                    if (trackDataSet != null && trackDataSet.getItems() != null && trackDataSet.getItems().length > 0) {
                        // The zones are the session's primary and secondary zone indexes, resolved
                        // through PlayFiController and passed through removeZoneService;
                        // isFavorite becomes 1 or 0.
                        return new HardwarePresetData(
                                token,
                                favoritesVolume,
                                presetIndex,
                                preset.getContainerId(),
                                trackDataSet.getItems()[0].getArtist().getName() != null ? trackDataSet.getItems()[0].getArtist().getName() : "",
                                trackDataSet.getItems()[0].getAlbum().getAlbumName() != null ? trackDataSet.getItems()[0].getAlbum().getAlbumName() : "",
                                trackDataSet.getItems()[0].getTitle() != null ? trackDataSet.getItems()[0].getTitle() : "",
                                preset.getDisplayName(),
                                sourceName,
                                String.valueOf(preset.getSourceId()),
                                serviceIconUri,
                                "",
                                preset.getType(),
                                0,
                                0,
                                ApplicationSingleton.removeZoneService(controller.getZoneFromIndex(session.getPrimaryZoneIndex())),
                                ApplicationSingleton.removeZoneService(controller.getZoneFromIndex(session.getSecondaryZoneIndex())),
                                preset.getTitle(),
                                preset.isEnabled() ? 1 : 0,
                                serviceNamesNew,
                                serviceChannelsNew,
                                serviceFavoritesNew
                        );
                    }
                } catch (QobuzException qe) {
                    // A failed fetch is only logged and falls through to the null return.
                    qe.printStackTrace();
                }
            }
        }
        return null;
    }
}
