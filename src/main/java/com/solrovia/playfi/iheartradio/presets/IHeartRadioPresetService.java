/*
 * Turns a front-end preset for an iHeartRadio source into the HardwarePresetData record that a
 * hardware preset slot stores, and handles the sign-in steps around it. buildPresetData first
 * finds the preset's position among its device ids, uses it to pick a value from the volume list,
 * and derives the per-device lists from it. It then casts the item that FragmentStackManager
 * decodes from the preset into the type for that source and fills the record from it; playlists
 * first fetch streaming URL info from IHeartRadioManager2. checkSignIn compares the manager's
 * stored username with the given one and can retry login once, requestSignIn initialises the
 * manager, and launchSignIn asks the UI for a login screen through a local broadcast.
 */
package com.solrovia.playfi.iheartradio.presets;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.PlaylistInfo;
import com.solrovia.playfi.m.presetinfo.HardwarePresetUtils;
import com.solrovia.playfi.presets.hardware.service.HardwarePresetService;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.PlayedFrom;
import com.solrovia.playfi.sdk.iheartradio.StationType;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.commons.lang3.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * {@link HardwarePresetService} implementation for iHeartRadio service.
 */
public class IHeartRadioPresetService implements HardwarePresetService {

    /**
     * The four iHeartRadio sources accepted here match the cases buildPresetData handles. Any
     * other source gets false, and buildPresetData returns null for it.
     */
    @Override
    public boolean isSourceSupported(PlaybackSource playbackSource) {
        // A null source makes this switch throw NullPointerException rather than return false.
        switch (playbackSource) {
            case IHEARTRADIO_PLAYLIST:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns null when the source matches no case, when the playlist request yields no usable
     * streaming info, or after a caught IHeartRadioException, so callers must handle a null
     * result.
     */
    @Override
    public HardwarePresetData buildPresetData(Preset frontEndPreset, PlaybackSource playbackSource, String contentId, int slot) {
        // get the preset slot from the content_id
        int presetValue;
        // responseIndex counts positions in getDeviceIds until contentId matches; for example, ids
        // ["a", "b", "c"] and contentId "b" stop the loop at 1.
        int responseIndex = 0;
        boolean foundPreset = false;
        for (String idInList : frontEndPreset.getDeviceIds()) {
            if (contentId.equals(idInList)) {
                foundPreset = true;
                break;
            }

            responseIndex++;
        }

        // Without a match the loop leaves responseIndex at the list size, so it is reset to -1 to
        // mark the id as absent for the list helpers below.
        if (!foundPreset) {
            responseIndex = -1;
        }

        // The volume list is read at the index found in the device id list, so the two lists must
        // stay parallel; with the example above presetValue is getVolumes().get(1). An absent id
        // falls back to 25.
        if (foundPreset) {
            presetValue = frontEndPreset.getVolumes().get(responseIndex);
        } else {
            presetValue = 25;
        }


        // All three lists passed to the record are derived from the preset's lists together with
        // responseIndex, which is -1 when contentId was not found.
        List<String> mContentIds = HardwarePresetUtils.removeIndex(frontEndPreset.getDeviceIds(), responseIndex);
        List<Integer> mPresetNs = HardwarePresetUtils.removeIndex2(frontEndPreset.getVolumes(), responseIndex);
        List<Boolean> mAutoFillPresets = HardwarePresetUtils.toBooleanFlags(frontEndPreset.getVolumes(), responseIndex);

        // These singletons and values are read once and shared by every case below; collageUrl may
        // be null, and each record replaces null with an empty string.
        IHeartRadioManager2 mIHeartRadioManager2 = IHeartRadioManager2.getInstance();
        ApplicationSingleton mApplicationSingleton = ApplicationSingleton.getInstance();
        String collageUrl = mApplicationSingleton.getHostedServiceIconUrl(ApplicationSingleton.ServiceType.IHEARTRADIO);
        String playbackSourceString = playbackSource.getName();

        // Each case casts the object decoded from getItemData to the type for that source, so item
        // data belonging to another type would throw ClassCastException at the cast.
        switch (playbackSource) {
            case IHEARTRADIO_CUSTOM_RADIO:
                CustomRadioInfo seedRadio = ((CustomRadioInfo) FragmentStackManager.getInstance().getItem(frontEndPreset.getItemData(), playbackSource));

                if (seedRadio != null) {
                    String stationId = seedRadio.getId();
                    String containerName = seedRadio.getName();

                    // Custom radio passes the seed radio's id as the station id and its name as
                    // the container name; getItemId is parsed with Integer.valueOf, so a
                    // non-numeric item id throws NumberFormatException.
                    return new HardwarePresetData(
                            contentId,
                            presetValue,
                            slot,
                            stationId,
                            "",
                            "",
                            "",
                            "",
                            playbackSourceString,
                            containerName,
                            collageUrl != null ? collageUrl : "",
                            "",
                            "",
                            Integer.valueOf(frontEndPreset.getItemId()),
                            0,
                            0,
                            0,
                            frontEndPreset.getUsername(),
                            frontEndPreset.isEnabled() ? 1 : 0,
                            mContentIds,
                            mPresetNs,
                            mAutoFillPresets);
                }
            case IHEARTRADIO_LIVE_RADIO:
                LiveStation station = ((LiveStation) FragmentStackManager.getInstance().getItem(frontEndPreset.getItemData(), playbackSource));
                if (station != null) {
                    // The numeric id becomes a string by concatenation; the station name fills
                    // both the artist and container-name positions, and the description goes in
                    // the fifth argument.
                    String songID = "" + station.getId();
                    String artistID = station.getName();
                    String caId = station.getDescription();
                    String containerName = artistID;

                    return new HardwarePresetData(
                            contentId,
                            presetValue,
                            slot,
                            songID,
                            caId,
                            "",
                            artistID,
                            "",
                            playbackSourceString,
                            containerName,
                            collageUrl != null ? collageUrl : "",
                            "",
                            "",
                            0,
                            0,
                            0,
                            0,
                            frontEndPreset.getUsername(),
                            frontEndPreset.isEnabled() ? 1 : 0,
                            mContentIds,
                            mPresetNs,
                            mAutoFillPresets);
                }
            case IHEARTRADIO_CUSTOM_TALK:
                TalkStation seeedTalk = ((TalkStation) FragmentStackManager.getInstance().getItem(frontEndPreset.getItemData(), playbackSource));

                if (seeedTalk != null) {
                    // The seed show value becomes the id string, and getItemId must parse as an
                    // int here too, or NumberFormatException is thrown.
                    String usrId = String.valueOf(seeedTalk.getSeedShow());
                    String artist = seeedTalk.getName();
                    int songNum = Integer.valueOf(frontEndPreset.getItemId());

                    return new HardwarePresetData(
                            contentId,
                            presetValue,
                            slot,
                            (usrId),
                            "",
                            "",
                            "",
                            "",
                            playbackSourceString,
                            (artist),
                            collageUrl != null ? collageUrl : "",
                            "",
                            "",
                            songNum,
                            0,
                            0,
                            0,
                            frontEndPreset.getUsername(),
                            frontEndPreset.isEnabled() ? 1 : 0,
                            mContentIds,
                            mPresetNs,
                            mAutoFillPresets);
                }
            case IHEARTRADIO_PLAYLIST:
                try {
                    PlaylistInfo presetPlaylist = ((PlaylistInfo) FragmentStackManager.getInstance().getItem(frontEndPreset.getItemData(), playbackSource));

                    // The preset's item id serves as the playlist id, both for the streaming
                    // request and in the record.
                    String playlistId = frontEndPreset.getItemId();
                    // fetch the streaming urls for the playlist items
                    StreamingUrlInfo mStreamUrlInfo = null;
                    // Streaming info is requested only when there is a playlist id and at least
                    // one item id; otherwise mStreamUrlInfo stays null and this case ends by
                    // returning null. The request sends the item ids, their count, and the
                    // ordinals of the station type and played-from enums.
                    if (StringUtils.isNotEmpty(playlistId) && presetPlaylist.getItemIds() != null && presetPlaylist.getItemIds().length > 0) {
                        mStreamUrlInfo = mIHeartRadioManager2.getStreamingUrlInfo(playlistId,
                                StationType.STATION_COLLECTION.ordinal(),
                                PlayedFrom.PLAYED_FROM_TYPE_PLAYLIST_COLLECTION.ordinal(),
                                1000,
                                presetPlaylist.getItemIds(),
                                presetPlaylist.getItemIds().length,
                                -1);
                    }
                    // A response that reports errors skips record building, and the method returns
                    // null.
                    if (mStreamUrlInfo != null && mStreamUrlInfo.getErrors() == null) {
                        // Unique ids are copied only when the response has as many items as were
                        // requested, and then only where the ids at the same position match; for
                        // example, requesting [7, 9] and receiving [7, 8] sets a unique id on the
                        // first item only.
                        if (mStreamUrlInfo.getStreamItems() != null &&
                                mStreamUrlInfo.getStreamItems().length == presetPlaylist.getItemIds().length) {
                            for (int i = 0; i < mStreamUrlInfo.getStreamItems().length; i++) {
                                // attach the unique id to the matching stream item
                                if (mStreamUrlInfo.getStreamItems()[i].getItemContent().getId() == presetPlaylist.getItemIds()[i]) {
                                    mStreamUrlInfo.getStreamItems()[i].getItemContent().setUniqueId(presetPlaylist.getUniqueIds()[i]);
                                }
                            }
                        }

                        // The preset's id, name and owner replace whatever the response carried;
                        // the preset's image is used only when the response has none.
                        mStreamUrlInfo.setPlaylistId(playlistId);
                        mStreamUrlInfo.setPlaylistName(frontEndPreset.getName());
                        mStreamUrlInfo.setOwnerId(presetPlaylist.getOwnerId());
                        if (StringUtils.isEmpty(mStreamUrlInfo.getImageUrl()))
                            mStreamUrlInfo.setImageUrl(frontEndPreset.getImageUrl());

                        PlayFiController controller = PlayFiController.getInstance();
                        // The owner id, resolved through the manager, is passed in the twelfth
                        // argument, next to the collage URL.
                        String id = mIHeartRadioManager2.resolveOwner(mStreamUrlInfo.getOwnerId());
                        String containerName = mStreamUrlInfo.getPlaylistName();
                        // The repeat and shuffle modes are converted through the controller's
                        // player mode and modeToInt, then passed in the containerIndex and
                        // containerLength positions.
                        int containerIndex = ApplicationSingleton.modeToInt(controller.toPlayerMode(mIHeartRadioManager2.getRepeatMode()));
                        int containerLength = ApplicationSingleton.modeToInt(controller.toPlayerMode(mIHeartRadioManager2.getShuffleMode()));

                        return new HardwarePresetData(
                                contentId,
                                presetValue,
                                slot,
                                playlistId,
                                "",
                                "",
                                "",
                                "",
                                playbackSourceString,
                                containerName,
                                collageUrl != null ? collageUrl : "",
                                id,
                                "",
                                0,
                                0,
                                containerIndex,
                                containerLength,
                                frontEndPreset.getUsername(),
                                frontEndPreset.isEnabled() ? 1 : 0,
                                mContentIds,
                                mPresetNs,
                                mAutoFillPresets);
                    }
                } catch (IHeartRadioException e) {
                    // The exception is only printed; control then reaches the break and the method
                    // returns null.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return null;
    }

    @Override
    public String[] getRequiredPermissions() {
        // Builds a new array on each call that lists the phone-state permission and both the
        // coarse and fine location permissions.
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        return permissions;
    }

    @Override
    public boolean requestSignIn(Context context, PlayFiDevice2 currentPlayer, Preset responseZonePreset) {
        // Only initialises the shared manager with the device id and fixed client values; no login
        // happens here, and every call returns true.
        IHeartRadioManager2.getInstance().init(context, FragmentStackManager.getDeviceId(), "Play-Fi", "YW5kcm9pZHwzfGpzb258NC4w");
        return true;
    }

    @Override
    public SignInCheckResult checkSignIn(PlayFiDevice2 currentPlayer, String usernameLower) {
        // There are three outcomes: no stored username gives SIGN_IN_FAILED, a different username
        // (compared ignoring case) gives USER_DIFFERENT, and a matching one gives SIGNED_IN if
        // already logged in or if one retry of login succeeds.
        IHeartRadioManager2 mIHeartRadioManager2 = IHeartRadioManager2.getInstance();
        // If the user from the front end and the user from the iHeartRadio manager are equal,
        // then the user is signed in
        if (StringUtils.isEmpty(mIHeartRadioManager2.getUsername())) {
            return SignInCheckResult.SIGN_IN_FAILED;
        } else if (mIHeartRadioManager2.getUsername().equalsIgnoreCase(usernameLower)) {
            if (mIHeartRadioManager2.isLoggedIn()) {
                return SignInCheckResult.SIGNED_IN;
            } else {
                // user is not logged in, try once more to log in and then return result.
                try {
                    if (mIHeartRadioManager2.usesDeviceLogin()) {
                        // Device login takes the current time in milliseconds as a timestamp and
                        // hashes a fixed value, the device id and that same timestamp, so both
                        // arguments must use the same ts.
                        String ts = String.valueOf(System.currentTimeMillis());
                        mIHeartRadioManager2.loginWithDevice(FragmentStackManager.getDeviceId(), ts,
                                FragmentStackManager.hash("YOUR_PARTNER_SECRET" + FragmentStackManager.getDeviceId() + ts), false);
                    } else {
                        // Without device login, the credential stored for this username is used
                        // for a regular login.
                        mIHeartRadioManager2.login(usernameLower, mIHeartRadioManager2.getStoredCredential(usernameLower));
                    }
                    // Reaching this line means the login call returned without throwing; any of
                    // the three caught exceptions gives SIGN_IN_FAILED instead.
                    return SignInCheckResult.SIGNED_IN;
                } catch (IHeartRadioException | UnsupportedEncodingException | NoSuchAlgorithmException e) {
                    // At this point, iHeartRadio has returned an error while trying to sign in.
                    return SignInCheckResult.SIGN_IN_FAILED;
                }
            }

        } else {
            return SignInCheckResult.USER_DIFFERENT;
        }
    }

    @Override
    public void launchSignIn(Context context, PlayFiDevice2 currentPlayer, String usernameLower, String queryStringPresetValue, String queryStringContentId, String queryStringAutoFill) {
        // Sends a local broadcast carrying the username and IHEARTRADIO_LIVE_RADIO as the source,
        // seen only by receivers registered with LocalBroadcastManager in this process; the preset
        // value, content id and auto-fill arguments are not put in the intent.
        Intent intentUi = new Intent();
        Bundle mExtrasBundle = new Bundle();
        mExtrasBundle.putString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", usernameLower);
        mExtrasBundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.IHEARTRADIO_LIVE_RADIO);
        intentUi.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intentUi.putExtras(mExtrasBundle);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intentUi);
    }
}
