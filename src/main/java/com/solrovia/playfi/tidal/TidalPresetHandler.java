/*
 * Implements the hardware preset service for the TIDAL playback source only. requestSignIn and
 * checkSignIn prepare and inspect the shared TidalManager singleton's login state, and
 * launchSignIn hands a login request intent to LocalBroadcastManager when a preset's user must sign in
 * again. buildPresetData finds the requested media id's position in the preset's parallel id and
 * code lists, builds the ladder lists, and fetches the preset's tracks through fetchTracks. It
 * returns HardwarePresetData only when at least one track comes back, so a preset whose content
 * can't be fetched produces null.
 */
package com.solrovia.playfi.tidal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.m.presetinfo.HardwarePresetUtils;
import com.solrovia.playfi.presets.hardware.service.HardwarePresetService;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.TidalSortField;
import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.LoginData;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalFilter;
import com.solrovia.playfi.sdk.tidal.TidalSortOrder;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Service specific Preset Handling implementation.
 */
public class TidalPresetHandler implements HardwarePresetService {
    @Override
    public boolean requestSignIn(Context context, PlayFiDevice2 presetDevice, Preset createdPreset) {
        // The manager is a process-wide singleton, so initialization is done lazily and only once;
        // later calls skip it.
        TidalManager tidalManager = TidalManager.getInstance();
        if (!tidalManager.isInitialized()) {
            tidalManager.initialize(context, AppBrand.CURRENT);
        }

        // Always reports success, even though only initialization happened here. The actual login
        // check happens later in checkSignIn.
        return true;
    }

    @Override
    public HardwarePresetService.SignInCheckResult checkSignIn(PlayFiDevice2 zone, String username) {
        TidalManager tidalManager = TidalManager.getInstance();
        // When f_2.a accepts the stored username, sign-in fails regardless of the username
        // argument. The username is read from the manager again on the next branch, so both reads
        // see the manager's current value.
        if (StringUtils.isBlank(tidalManager.getUsername())) {
            return HardwarePresetService.SignInCheckResult.SIGN_IN_FAILED;
        } else if (tidalManager.getUsername().equals(username)) {
            // Check if sign-in was performed already
            if (tidalManager.isLoggedIn()) {
                // A live session for the same user counts as signed in without looking at stored
                // login data.
                return HardwarePresetService.SignInCheckResult.SIGNED_IN;
            } else {
                // Is the user already signed-in/refresh token is available?
                try {
                    // Without a live session, stored login data with a refresh token that f_2.c
                    // accepts is treated as signed in, since the session can be refreshed from it.
                    LoginData loginData = tidalManager.getLoginData();
                    if (loginData != null && StringUtils.isNotBlank(loginData.getRefreshToken())) {
                        return HardwarePresetService.SignInCheckResult.SIGNED_IN;
                    }
                } catch (TidalException e) {
                    // A TidalException is only logged and falls through to SIGN_IN_FAILED below.
                    e.printStackTrace();
                }

                // Reached when there is no login data, its refresh token is rejected, or reading
                // it threw.
                return HardwarePresetService.SignInCheckResult.SIGN_IN_FAILED;
            }
        } else {
            // A stored user that differs from the preset's user is reported separately from a
            // plain failure.
            return HardwarePresetService.SignInCheckResult.USER_DIFFERENT;
        }
    }

    @Override
    public void launchSignIn(Context context, PlayFiDevice2 sinDevice, String username, String action, String event, String label) {
        // Construct the intent
        Intent intent = new Intent();
        // The username travels in the extras so the receiver can match the login result to the
        // preset's user, and the serialized PlaybackSource tells it which service's login screen
        // to open.
        Bundle extras = new Bundle();
        extras.putString(
                "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username",
                username);
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.TIDAL_MEDIA);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(extras);

        // Broadcast the intent
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public String[] getRequiredPermissions() {
        // No permissions are declared by returning null rather than an empty array, so callers
        // must handle a null result.
        return null;
    }

    @Override
    public boolean isSourceSupported(PlaybackSource playbackSource) {
        // A null playbackSource makes this switch throw NullPointerException; every source other
        // than TIDAL_MEDIA falls through to false.
        switch (playbackSource) {
            case TIDAL_MEDIA:
                return true;
        }
        return false;
    }


    @Override
    public HardwarePresetData buildPresetData(Preset d, PlaybackSource playbackSource, String mediaId, int defaultArtworkResourceId) {
        switch (playbackSource) {
            case TIDAL_MEDIA:
                // A linear search for mediaId in the preset's id list. A null mediaId throws
                // NullPointerException on the equals call.
                boolean mediaIdFound = false;
                int mediaIdIndex = 0;

                for (String id : d.getDeviceIds()) {
                    if (mediaId.equals(id)) {
                        mediaIdFound = true;
                        break;
                    }
                    // The index only advances past non-matching ids, so on a match it points at
                    // that id. Example: ids [a, b, c] and mediaId b stop the loop at index 1.
                    mediaIdIndex++;
                }

                if (!mediaIdFound) {
                    // After a miss the loop leaves the index equal to the list size (3 in the
                    // example above), so it is reset to -1 to mark "not found" for the utility
                    // calls below.
                    mediaIdIndex = -1;
                }

                int upsellStringCode = 25;
                if (mediaIdFound) {
                    // Assumes the code list runs parallel to the id list and is at least as long.
                    // With index 1 this reads the second code; on a miss the default of 25 stays.
                    upsellStringCode = d.getVolumes().get(mediaIdIndex);
                }

                // All three ladder lists are derived from the same index, so they stay aligned
                // with each other even when the index is -1.
                List<String> ladderMediaIds = HardwarePresetUtils.removeIndex(d.getDeviceIds(), mediaIdIndex);
                List<Integer> ladderUpgradeCosts = HardwarePresetUtils.removeIndex2(d.getVolumes(), mediaIdIndex);
                List<Boolean> ladderUpgradeLegacyFlags = HardwarePresetUtils.toBooleanFlags(d.getVolumes(), mediaIdIndex);

                // A null custom name is replaced by an empty string in the data below.
                String customTidalChannelName = AppSession.getInstance().getCustomServiceName(AppSession.ServiceType.TIDAL);
                // Use a Tidal specific check, since this can be a few different things depending on type
                TrackResultSet trackResultSet = fetchTracks(d);

                // The fetched tracks only act as a gate: at least one track must exist, but none
                // of them is copied into the result.
                if (trackResultSet != null && trackResultSet.getTracks() != null
                        && trackResultSet.getTracks().length > 0) {
                    TidalManager tidalManager = TidalManager.getInstance();
                    PlayFiController playFiController = PlayFiController.getInstance();

                    // Artwork, volume-like and several text fields are left empty or zero. The
                    // OAuth product id and client profile id are resolved through PlayFiController
                    // and converted to int, and the enabled flag is stored as 1 or 0.
                    return new HardwarePresetData(mediaId, upsellStringCode, defaultArtworkResourceId,
                            d.getContainerId(),
                            "",
                            "",
                            "",
                            "",
                            playbackSource.getName(),
                            d.getContainerName(),
                            customTidalChannelName == null ? "" : customTidalChannelName,
                            "",
                            d.getContentType(),
                            0,
                            0,
                            AppSession.toInt(playFiController.lookupId(tidalManager.getOAuthProductId())),
                            AppSession.toInt(playFiController.lookupId(tidalManager.getClientProfileId())),
                            d.getUsername(),
                            d.isEnabled() ? 1 : 0,
                            ladderMediaIds,
                            ladderUpgradeCosts,
                            ladderUpgradeLegacyFlags);
                }

                // An empty, null or failed track fetch yields no preset data.
                return null;
        }
        return null;
    }

    /**
     * Asks TidalManager for at most the first 50 tracks, starting at offset 0, of whatever the
     * preset points to, choosing the query by the preset's content type. Returns null when the
     * type is unknown, not listed in the switch, or the fetch throws TidalException.
     */
    private TrackResultSet fetchTracks(Preset preset) {
        TidalManager tidalManager = TidalManager.getInstance();
        // fromValue can return null for an unrecognized type string, and the null check below
        // skips the fetch in that case.
        ContentType contentTypeEnum = ContentType.fromValue(preset.getContentType());
        TrackResultSet trackResultSet = null;

        // Use a Tidal specific check, since this can be a few different things depending on type
        if (contentTypeEnum != null) {
            // Only TidalException is caught. A NumberFormatException from Long.valueOf, when an
            // artist or album container id is not numeric, leaves this method uncaught.
            try {
                switch (contentTypeEnum) {
                    case ARTIST:
                        // Artist and album ids are parsed as long values, while playlist and
                        // content ids are passed through as strings.
                        trackResultSet = tidalManager.getArtistTracks(Long.valueOf(preset.getContainerId()), 0, 50);
                        break;
                    case ALBUM:
                        trackResultSet = tidalManager.getAlbumTracks(Long.valueOf(preset.getContainerId()), 0, 50);
                        break;
                    case PLAYLIST:
                        // Playlist tracks are requested in ascending index order, which keeps the
                        // playlist's own ordering.
                        trackResultSet = tidalManager.getPlaylistTracks(preset.getContainerId(), TidalSortOrder.ASC, TidalSortField.INDEX, 0, 50);
                        break;
                    case FAVORITE:
                        // Favorites ignore the container id and use the signed-in user's whole
                        // favorite track list, sorted by name.
                        trackResultSet = tidalManager.getFavoriteTracks(TidalSortOrder.ASC, TidalSortField.NAME, TidalFilter.ALL, 0, 50);
                        break;
                    case FEATURED:
                    case GENRE:
                    case DISCOVERY:
                    case RISING:
                        // These four types share one call; the content type's value is converted
                        // to a ContentSort to select which listing the container id is looked up
                        // in.
                        trackResultSet = tidalManager.getContentTracks(preset.getContainerId(), ContentSort.fromValue(contentTypeEnum.getValue()), 0, 50);
                        break;
                }
            } catch (TidalException e) {
                // The failure is only logged, and trackResultSet stays null.
                e.printStackTrace();
            }
        }

        // Either null or the manager's result set, which may still contain no tracks; callers
        // check both cases.
        return trackResultSet;
    }
}
