/*
 * Adapts a streaming music service to the hardware-preset framework: it reports which playback
 * sources it handles, checks or restores the signed-in user, asks the app to show a login screen,
 * and builds the HardwarePresetData record stored in a speaker preset slot. buildPresetData first
 * finds the slot in the preset's parallel key and value lists. It then resolves the preset's
 * source key through RhapsodySingleton to either a cached station or a browse state. For browse
 * states it fetches up to 1000 tracks, directly for POST content or through fetchTrackSet
 * otherwise, and copies the first track's artist and album into the record. All service access
 * goes through the shared RhapsodyApi and PlayFiController singletons.
 */
package com.solrovia.playfi.rhapsody.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.m.presetinfo.HardwarePresetUtils;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.presets.hardware.service.HardwarePresetService;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.rhapsody.ui.RhapsodyBrowseState;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.loader.ContainerTrackLoader;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class RhapsodyPresetSource implements HardwarePresetService {

    @Override
    public String[] getRequiredPermissions() {
        // No permission list is supplied; callers receive null rather than an empty array.
        return null;
    }

    @Override
    public boolean requestSignIn(Context context, PlayFiDevice2 speaker, Preset preset) {
        RhapsodyApi api = RhapsodyApi.getInstance();
        // Sign-in is started only when no user is logged in, and true is returned either way
        // without waiting for that sign-in to finish.
        if (!api.isLoggedIn()) {
            api.signIn(context, AppBrand.RHAPSODY);
        }
        return true;
    }

    @Override
    public SignInCheckResult checkSignIn(PlayFiDevice2 speaker, String userIdentifier) {
        RhapsodyApi api = RhapsodyApi.getInstance();

        // Checks run in order: a username that f_2.a accepts fails at once, a matching user with a
        // live session is signed in, a matching user without one gets a token attempt, and any
        // other stored user gives USER_DIFFERENT.
        if (StringUtils.isBlank(api.getUsername())) {
            return SignInCheckResult.SIGN_IN_FAILED;
        }
        // The match is a case-sensitive String.equals, so a null or differently cased
        // userIdentifier ends in USER_DIFFERENT.
        if (api.getUsername().equals(userIdentifier)) {
            if (api.hasValidSession()) {
                return SignInCheckResult.SIGNED_IN;
            }
            // No valid session: try to get a new token for this user
            try {
                // A non-null token is stored for this user before SIGNED_IN is returned; a null
                // token or a RhapsodyException both end in SIGN_IN_FAILED.
                String accessToken = api.getAccessToken(userIdentifier);
                if (accessToken != null) {
                    api.storeCredentials(userIdentifier, accessToken);
                    return SignInCheckResult.SIGNED_IN;
                }
            } catch (RhapsodyException e) {
                e.printStackTrace();
            }
            return SignInCheckResult.SIGN_IN_FAILED;
        }
        return SignInCheckResult.USER_DIFFERENT;
    }

    @Override
    public void launchSignIn(Context context, PlayFiDevice2 speaker, String userIdentifier, String setupUniqueIdentifier, String presetSlotNumber, String
            sourceId) {
        Intent intent;
        Bundle extras;

        intent = new Intent();
        extras = new Bundle();

        // The username and RHAPSODY_TRACK travel as extras so the handler of the login action
        // knows which user and source to sign in; setupUniqueIdentifier, presetSlotNumber and
        // sourceId are not passed on.
        extras.putString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", userIdentifier);
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.RHAPSODY_TRACK);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(extras);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public boolean isSourceSupported(PlaybackSource playbackSource) {
        // Only the two listed sources return true; every other value leaves the switch and gets
        // false.
        switch (playbackSource) {
            case RHAPSODY_RADIO:
            case RHAPSODY_TRACK:
                return true;
        }
        return false;
    }

    @Override
    public HardwarePresetData buildPresetData(Preset preset, PlaybackSource
            playbackSource, String presetSlot, int position) {
        List<String> slotIdKeys;
        PlayFiController controller;
        RhapsodyApi rhapsodyApi;

        slotIdKeys = preset.getDeviceIds();
        int indexOfPreset;
        boolean foundPreset;
        // Linear search whose break leaves indexOfPreset on the match, e.g. keys [A, B, C] with
        // presetSlot B stop at index 1; with no match the loop runs to size and foundPreset stays
        // false.
        for (indexOfPreset = 0, foundPreset = false; indexOfPreset < slotIdKeys.size(); indexOfPreset++) {
            if (presetSlot.equals(slotIdKeys.get(indexOfPreset))) {
                foundPreset = true;
                break;
            }
        }

        // If found then get the volume, else use the default 25
        int mPresetAssociationId = foundPreset ? indexOfPreset : -1;
        // Slot values act as volumes: keys [A, B, C], values [30, 40, 50] and slot B give volume
        // 40; a slot not found gives index -1 and volume 25.
        int volumeLevel = foundPreset ? preset.getVolumes().get(mPresetAssociationId) : 25;

        // The association index, or -1 when absent, is handed to the HardwarePresetUtils helpers,
        // which derive the stripped keys, volumes and enabled flags from the same two parallel
        // lists.
        List<String> strippedSlotIdKeys = HardwarePresetUtils.removeIndex(preset.getDeviceIds(), mPresetAssociationId);
        List<Integer> strippedSlotVolumeValues = HardwarePresetUtils.removeIndex2(preset.getVolumes(), mPresetAssociationId);
        List<Boolean> strippedDeviceEnabledValues = HardwarePresetUtils.toBooleanFlags(preset.getVolumes(), mPresetAssociationId);

        controller = PlayFiController.getInstance();
        rhapsodyApi = RhapsodyApi.getInstance();
        // A null template is replaced by an empty string at each place a record is built.
        String artworkTemplateUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession
                .ServiceType.RHAPSODY);
        String sourceId = playbackSource.getName();

        switch (playbackSource) {
            case RHAPSODY_RADIO: {
                // For radio the cached item is cast to RhapsodyStation; when present, the record
                // carries only the station id and name, with empty strings and zeros in every
                // track-level field.
                RhapsodyStation rhapRadio = (RhapsodyStation) RhapsodySingleton.getInstance().getItem(preset.getSourceKey(), playbackSource);
                if (rhapRadio != null) {
                    String mId = rhapRadio.getId();
                    String mName = rhapRadio.getName();

                    return new HardwarePresetData(presetSlot, volumeLevel, position,
                            mId, "", "", "", "", sourceId, mName,
                            artworkTemplateUrl != null ? artworkTemplateUrl : "", "", "", 0, 0,
                            0, 0, preset.getUserId(),
                            preset.isEnabled() ? 1 : 0, strippedSlotIdKeys, strippedSlotVolumeValues, strippedDeviceEnabledValues);
                }
                // No cached station: falls through to the track lookup
            }
            case RHAPSODY_TRACK:
                try {
                    // The same source key is looked up again, this time as a RhapsodyBrowseState,
                    // and a missing state or provider yields no record.
                    RhapsodyBrowseState stateTrack = (RhapsodyBrowseState) RhapsodySingleton.getInstance().getItem(preset.getSourceKey(), playbackSource);
                    if (stateTrack != null && stateTrack.getProvider() != null) {
                        RhapsodyTrackResultSet resultSet = null;
                        String typeString = "";

                        // POST content is fetched by the preset's container id, as a playlist or
                        // an album depending on sort type, and both branches record ALBUM's value
                        // as the content type.
                        if (stateTrack.getProvider() == com.solrovia.playfi.rhapsody.ui.ContentType.POST) {
                            if (stateTrack.getSortType() == ContainerTrackLoader.ContainerType.PLAYLIST) {
                                resultSet = rhapsodyApi.getPlaylistTracks(preset.getContainerId(), 0, 1000);
                                typeString = ContentType.ALBUM.getValue();
                            } else {
                                resultSet = rhapsodyApi.getAlbumTracks(preset.getContainerId(), 0, 1000);
                                typeString = ContentType.ALBUM.getValue();
                            }
                            if (resultSet != null && resultSet.getTracks() != null && resultSet.getTracks().length > 0) {
                                // The post-dirty flag is cleared only after a non-empty track list
                                // arrives, so an empty or failed fetch leaves it as it was.
                                rhapsodyApi.setPostDirty(false);
                            }
                        } else {
                            // Other providers go through fetchTrackSet, and the provider's label
                            // becomes the content type.
                            resultSet = fetchTrackSet(preset, playbackSource);
                            typeString = com.solrovia.playfi.rhapsody.ui.ContentType.getLabel(stateTrack.getProvider());
                        }

                        // Only a non-empty track list builds a record; otherwise control reaches
                        // the break and null is returned.
                        if (resultSet != null && resultSet.getTracks() != null && resultSet.getTracks().length > 0) {
                            String mId = preset.getContainerId();
                            String mName = preset.getContainerName();
                            // The first track supplies artist and album, and null names become
                            // empty strings.
                            String mArtist = resultSet.getTracks()[0].getArtist().getName() != null ? resultSet.getTracks()[0].getArtist().getName() : "";
                            String mArt = preset.getArtUrl();
                            String mAlbum = resultSet.getTracks()[0].getAlbum().getName() != null ? resultSet.getTracks()[0].getAlbum().getName() : "";
                            String mUrl = resultSet.getTracks()[0].getAlbum().getName() != null ? resultSet.getTracks()[0].getAlbum().getName() : "";
                            // Session and device keys are normalized by the controller and parsed
                            // to ints, with parseIntOrDefault covering text that does not parse.
                            int sessionApi = AppSession.parseIntOrDefault(controller.normalizeName(rhapsodyApi.getSessionKey()));
                            int deviceApi = AppSession.parseIntOrDefault(controller.normalizeName(rhapsodyApi.getDeviceKey()));
                            return new HardwarePresetData(presetSlot, volumeLevel, position, mId, mArtist, mAlbum,
                                    mUrl, mArt, sourceId, mName, artworkTemplateUrl != null ? artworkTemplateUrl : "",
                                    "", typeString, 0, 0, sessionApi, deviceApi,
                                    preset.getUserId(), preset.isEnabled() ? 1 : 0,
                                    strippedSlotIdKeys, strippedSlotVolumeValues, strippedDeviceEnabledValues);
                        }
                    }
                } catch (RhapsodyException e) {
                    // A service error is only logged, so the caller sees null just as for a
                    // missing item.
                    e.printStackTrace();
                }
                break;
        }
        // Reached for unsupported sources and for any lookup that produced nothing.
        return null;
    }

    /**
     * Resolves the browse state again and picks one service call by provider, always with offset 0
     * and limit 1000; providers not listed, or a RhapsodyException, leave the result null.
     */
    private RhapsodyTrackResultSet fetchTrackSet(Preset preset, PlaybackSource playbackSource) {
        RhapsodyBrowseState state = (RhapsodyBrowseState) RhapsodySingleton.getInstance().getItem(preset.getSourceKey(), playbackSource);
        String containerId = preset.getContainerId();
        RhapsodyTrackResultSet trackResultSet = null;
        RhapsodyApi rhapsodyApi = RhapsodyApi.getInstance();

        try {
            switch (state.getProvider()) {
                case ALBUM:
                    // For ALBUM, isEnabled selects the sorted call, whose arguments run offset,
                    // limit, id rather than id, offset, limit.
                    trackResultSet = state.isEnabled() ? rhapsodyApi.getAlbumTracksSorted(0, 1000, containerId) :
                            rhapsodyApi.getAlbumTracks(containerId, 0, 1000);
                    break;
                case ARTIST:
                    trackResultSet = rhapsodyApi.getArtistTracks(containerId, 0, 1000);
                    break;
                case FAVORITE:
                    // Favorite, user-library and top lists ignore the container id and depend only
                    // on the signed-in account.
                    trackResultSet = rhapsodyApi.getFavoriteTracks(0, 1000);
                    break;
                case GENRE:
                    trackResultSet = rhapsodyApi.getGenreTracks(containerId, 0, 1000);
                    break;
                case PLAYLIST:
                    trackResultSet = rhapsodyApi.getPlaylistTracks(containerId, 0, 1000);
                    break;
                case USER_LIBRARY:
                    trackResultSet = rhapsodyApi.getUserLibraryTracks(0, 1000);
                    break;
                case TOP:
                    trackResultSet = rhapsodyApi.getTopTracks((0), 1000);
                    break;
            }
        } catch (RhapsodyException e) {
            e.printStackTrace();
        }
        return trackResultSet;
    }
}
