/*
 * Plays and recognises DLNA presets through a single shared instance that the preset framework
 * calls. Playback finds the media server whose UDN matches the preset, browses the preset's
 * container in pages of 1000 items, and hands the item ids to DlnaServerManager for the zone.
 * Matching compares the fields that identify a saved DLNA preset. getPresetSource turns the
 * manager's current item and server into a NowPlayingInfo. All state lives in the
 * DlnaServerManager singleton, not in this class.
 */
package com.solrovia.playfi.dlna.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaResponseError;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class DlnaPresetSource implements PresetPlayback, PresetMatcher {

    /**
     * Created eagerly when the class loads; the private constructor keeps getInstance as the only
     * way to obtain it.
     */
    private static final DlnaPresetSource INSTANCE = new DlnaPresetSource();

    private DlnaPresetSource() {

    }

    /**
     * Gets the instance of the DlnaPresetSource.
     *
     * @return The instance of the DlnaPresetSource.
     */
    public static DlnaPresetSource getInstance() {
        return INSTANCE;
    }


    /**
     * DLNA servers on the local network need no account, so this always reports that no sign-in is
     * required.
     */
    @Override
    public PresetPlayback.SignInState signIn(PlayFiDevice2 controlDevice, String sourceId) {
        return PresetPlayback.SignInState.NO_SIGN_IN_REQUIRED;
    }

    /**
     * Intentionally empty: this source raises no message dialogs.
     */
    @Override
    public void showMessage(Context context, PlayFiDevice2 controlDevice, String sourceId, String title, String message, String positiveButtonString) {

    }

    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 controlDevice, Preset preset) {
        DlnaServerManager dlnaServerManager = DlnaServerManager.getInstance();
        // By Java precedence this reads (!buffering && wifi) ? isReady() : true. With Wi-Fi up and
        // no buffering, the manager's readiness decides. If the manager is buffering or Wi-Fi is
        // down, the result is true regardless of readiness.
        boolean readyForPlayback = !dlnaServerManager.isBuffering() && AppSession.getInstance().isWifiConnected() ? dlnaServerManager.isReady() : true;
        // Runs after readiness is sampled and whatever the result, so the returned value reflects
        // the state before this initialization.
        dlnaServerManager.initialize(context);
        return readyForPlayback;
    }

    @Override
    public void stopZone(Zone zone) {
        // Stopping a preset zone resets the manager's player for that zone; nothing else is
        // cleared here.
        DlnaServerManager.getInstance().resetPlayer(zone);
    }

    @Override
    @SuppressLint("MissingPermission")
    public PlayerError startPreset(Preset preset, Zone zone) {
        AppLog.info("DLNAPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));
        DlnaServerManager dlnaServerManager = DlnaServerManager.getInstance();
        ArrayList<MediaServer> servers = dlnaServerManager.getServers(true);
        if (servers != null) {
            for (int i = 0; i < servers.size(); i++) {
                MediaServer currentServer = servers.get(i);
                // UDNs are compared case-insensitively. The first server that matches is used and
                // the method returns from inside the loop, so later servers are never tried.
                if (currentServer.getDeviceUdn().equalsIgnoreCase(preset.getServerUdn())) {
                    dlnaServerManager.setServer(currentServer);
                    // Stays INVALID_URL if no browse response ever arrives or a DlnaException is
                    // thrown before playItems sets it.
                    PlayerError playerError = PlayerError.INVALID_URL;
                    try {
                        // Browse the root container before the preset's container
                        dlnaServerManager.browseContent("0", 0, 1);
                        BrowseContentSuperSet resultSet;
                        int mOffset = 0;
                        int mRetryCounter = 0;
                        boolean mRetry;
                        // On a failed browse, move on to the next offset, at most three times
                        do {
                            mRetry = false;
                            AppLog.debug("DLNAPresetSingleton", "DLNA calling mCurrentContentId = " + preset.getContentId() + " mOffset = " + mOffset);
                            // Fetches up to 1000 children of the preset's container, starting at
                            // the current offset.
                            resultSet = dlnaServerManager.browseContent(preset.getContentId(), mOffset, 1000);
                            if (resultSet != null && resultSet.getBrowseResponse() != null) {
                                AppLog.debug("DLNAPresetSingleton", "DLNA resultSet SIZE MaxContentIds = " + resultSet.getBrowseResponse().getMaxContentIds() + " MaxItemIds =  " + resultSet.getBrowseResponse().getMaxItemIds() + " MaxNumberIds = " + resultSet.getBrowseResponse().getMaxNumberIds() + " NumberReturn = " + resultSet.getBrowseResponse().getNumberReturn() + " TotalMatch = " + resultSet.getBrowseResponse().getTotalMatch());
                            }
                            // A non-SUCCESS error skips ahead one page and counts a retry. The
                            // counter reaches 1 and then 2 with retries, and stops at 3, so at
                            // most three browses run, at offsets 0, 1000 and 2000.
                            if (resultSet != null && resultSet.getResponseError() != null && resultSet.getResponseError() != DlnaResponseError.SUCCESS) {
                                mOffset = mOffset + 1000;
                                mRetryCounter++;
                                // Records a connection failure, but playItems below overwrites it
                                // whenever the last browse still carries a response.
                                if (resultSet.getResponseError() == DlnaResponseError.UPNP_SOCKET_CONNECT) {
                                    playerError = PlayerError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                                }
                                AppLog.debug("DLNAContentFragment", " NO_AUDIO_FOUND_FOR_THIS_CALL..... Retry for mOffset = " + mOffset + " mRetryCounter = " + mRetryCounter);
                                if (mRetryCounter < 3) {
                                    mRetry = true;
                                }
                            }
                        } while (mRetry);

                        // Only the last result set is used; its response is played even if that
                        // browse reported an error.
                        if (resultSet != null && resultSet.getBrowseResponse() != null) {
                            // Stamps the preset's container id, name and art onto the response so
                            // later now-playing data describes the preset's container.
                            resultSet.getBrowseResponse().setContainerDataForPreset(preset.getContentId(), preset.getContainerName(), preset.getContainerArtUrl());
                            // Starts playback of the whole returned item list from index 0 in the
                            // given zone.
                            playerError = dlnaServerManager.playItems(resultSet.getBrowseResponse().getItemIds(), 0, zone);
                            if (playerError == PlayerError.NO_ERROR) {
                                // Repeat and shuffle from the preset are applied only after
                                // playback started without error.
                                dlnaServerManager.setRepeatMode(preset.getRepeatMode());
                                dlnaServerManager.setShuffleEnabled(preset.isShuffle());
                            }
                        }

                    } catch (DlnaException e) {
                        // The exception is only printed; the method then returns whatever
                        // playerError held at that point.
                        e.printStackTrace();
                    }
                    return playerError;

                }
            }
        }

        // Reached when the server list is null or no server's UDN matches the preset.
        return PlayerError.INVALID_URL;
    }

    @Override
    public boolean matchesPreset(Preset preset1, Preset preset2) {
        // All fields are compared with equals on preset1's values, so those must be non-null. Zone
        // UDNs are compared as sets, ignoring order and duplicates: [A, B, A] matches [B, A].
        // Server UDN is not compared; server name is.
        return preset1.getContainerName().equals(preset2.getContainerName())
                && preset1.getContainerArtUrl().equals(preset2.getContainerArtUrl())
                && preset1.getServerName().equals(preset2.getServerName())
                && preset1.getContentId().equals(preset2.getContentId())
                && new HashSet<>(preset1.getZoneUdns()).equals(new HashSet<>(preset2.getZoneUdns()));
    }

    @Override
    public NowPlayingInfo getPresetSource() {

        DlnaServerManager dlnaServerManager = DlnaServerManager.getInstance();
        int audioContentSourceUrl = PlaybackSource.DLNA_MEDIA.getId();
        String title = "";
        String thumbnailUrl = "";
        String container = "";
        String serverName = "";
        String serverUdn = "";
        String contentType = "";
        String deviceType = "";
        // failedExpired and playing are fixed at true, and contentType and deviceType stay empty
        // for every DLNA result.
        boolean failedExpired = true;
        boolean shuffle;
        boolean playing = true;

        ItemId currentItem = dlnaServerManager.getCurrentItemId();

        if (currentItem != null) {
            title = currentItem.getContainerName();
            // A missing art URL becomes an empty string, so the thumbnail is never null.
            thumbnailUrl = currentItem.getContainerArtUrl() != null ? currentItem.getContainerArtUrl() : "";
            container = currentItem.getContainerPath();
        }

        MediaServer mediaServer = dlnaServerManager.getCurrentServer();

        if (mediaServer != null) {
            serverName = mediaServer.getDeviceName();
            serverUdn = mediaServer.getDeviceUdn();
        }

        // A result is built only when container name, server name, container path and server UDN
        // are all non-empty; otherwise null means no DLNA preset can be made from current
        // playback.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(serverName) && !TextUtils.isEmpty(container)
                && !TextUtils.isEmpty(serverUdn)) {
            shuffle = dlnaServerManager.isShuffleOn();
            // A null repeat mode from the manager falls back to REPEAT_OFF.
            RepeatMode repeatMode = dlnaServerManager.getRepeatMode() != null ? dlnaServerManager.getRepeatMode() : RepeatMode.REPEAT_OFF;

            return new NowPlayingInfo(audioContentSourceUrl, title, thumbnailUrl, serverName, container, serverUdn, contentType, deviceType, failedExpired, shuffle, playing, repeatMode, false);
        } else {
            return null;
        }
    }

    @Override
    public boolean isPresetSupported() {
        // DLNA presets are always offered.
        return true;
    }

    /**
     * Gets the array of permissions that this preset source requires to save and play a DLNA preset.
     *
     * @return The array of permissions that this preset source requires, or null if no permissions are required.
     */
    @Override
    public String[] getRequiredPermissions() {
        return null;
    }

    @Override
    public int getVersion() {
        return -1;
    }
}
