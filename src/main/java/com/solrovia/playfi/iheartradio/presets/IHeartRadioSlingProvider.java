/*
 * Builds the SlingData payload that carries iHeartRadio playback to other zones, either from what
 * a zone is playing now or from a saved preset. The zone-based createTransfer reads the current
 * Song from PlayerManager and the signed-in username from IHeartRadioManager2, then fills fields
 * that depend on the source. The preset-based createTransfer decodes the preset's item through
 * FragmentStackManager and, for playlists, first fetches streaming URL info from the manager. Both
 * methods return null when they cannot build a payload.
 */
package com.solrovia.playfi.iheartradio.presets;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.PlaylistInfo;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.PlayedFrom;
import com.solrovia.playfi.sdk.iheartradio.StationType;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sling.transfer.TransferFactory;
import com.solrovia.playfi.sling.data.SlingData;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * {@link TransferFactory} implementation that supports iHeartRadio.
 */
public class IHeartRadioSlingProvider implements TransferFactory {

    /**
     * Accepts the same four iHeartRadio sources that both createTransfer methods switch on; a null
     * source makes the switch throw NullPointerException.
     */
    @Override
    public boolean isSupported(PlaybackSource playbackSource) {
        switch (playbackSource) {
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
                return true;
            default:
                return false;
        }
    }

    @Override
    public SlingData createTransfer(Zone activeZone, PlaybackSource playbackSource, String controllerId, List<String> controllerZones) {
        // The defaults are empty strings, zero indexes, and -1 for songDuration and
        // playbackTimeMs; any field a source does not overwrite is sent with these values.
        String username = "";
        String collageUrl = "";
        String trackId = "";
        String trackName = "";
        String albumName = "";
        String artistName = "";
        String liveStationName = "";
        String streamUrlTypeId = "";
        int albumIndex = 0;
        int songIndex = 0;
        int songDuration = -1;
        int playbackTimeMs = -1;

        PlayerManager mPlayerManager = PlayerManager.getInstance();
        Song nowPlayingSong = mPlayerManager.getCurrentSong(activeZone);
        // With no current song in the zone, no payload is built and the method returns null.
        if (nowPlayingSong != null) {
            IHeartRadioManager2 mIHeartRadioManager2 = IHeartRadioManager2.getInstance();
            username = mIHeartRadioManager2.getUsername();
            // The username is required here: an empty one is logged as an error and the transfer
            // returns null.
            if (TextUtils.isEmpty(username)) {
                AppLog.error("IHeartRadioSlingUtil", "Username was EMPTY!");
                return null;
            }

            ApplicationSingleton s = ApplicationSingleton.getInstance();
            collageUrl = s.getHostedServiceIconUrl(ApplicationSingleton.ServiceType.IHEARTRADIO);
            String playbackSourceString = playbackSource.getName();
            // The playing song's container id and container name become the track id and track
            // name, and its album art URI is passed in the albumName position.
            trackId = nowPlayingSong.getContainerId();
            trackName = nowPlayingSong.getContainerName();
            albumName = nowPlayingSong.getAlbumArtURI();
            // A blank but non-null art URI is reduced to an empty string; a null URI stays null.
            if (albumName != null && StringUtils.isBlank(albumName)) {
                albumName = "";
            }
            // IHEARTRADIO_CUSTOM_RADIO has no case here, so it sends only the common fields and
            // the defaults.
            switch (playbackSource) {
                // Live radio copies the song's artist and reuses the container name as the live
                // station name.
                case IHEARTRADIO_LIVE_RADIO:
                    artistName = nowPlayingSong.getArtistName();
                    liveStationName = trackName;
                    break;
                case IHEARTRADIO_CUSTOM_TALK:
                    // Talk sends the manager's talk index as albumIndex and the zone's queue
                    // position as songIndex.
                    albumIndex = mIHeartRadioManager2.getTalkIndex();
                    songIndex = PlayerManager.getInstance().getQueueIndex(activeZone);
                    break;
                case IHEARTRADIO_PLAYLIST:
                    // The song's extra string is parsed as JSON to read ownerId; a null or empty
                    // extra makes Gson return null, and the owner id stays empty.
                    JsonObject extrasJson = new Gson().fromJson(nowPlayingSong.getExtra(), JsonObject.class);
                    streamUrlTypeId = extrasJson != null ? extrasJson.get("ownerId").getAsString() : "";
                    // The manager's playlist index and the zone's queue index locate the song
                    // being played.
                    albumIndex = mIHeartRadioManager2.getPlaylistIndex();
                    songIndex = mPlayerManager.getQueueIndex(activeZone);

                    PlayFiController controller = PlayFiController.getInstance();
                    // The repeat and shuffle modes, converted through toPlayerMode and modeToInt,
                    // are sent in the songDuration and playbackTimeMs positions.
                    songDuration = ApplicationSingleton.modeToInt(controller.toPlayerMode(mIHeartRadioManager2.getRepeatMode()));

                    playbackTimeMs = ApplicationSingleton.modeToInt(controller.toPlayerMode(mIHeartRadioManager2.getShuffleMode()));
                    break;
            }


            return new SlingData(
                    controllerId,
                    controllerZones,
                    playbackSourceString,
                    username,
                    collageUrl != null ? collageUrl : "",
                    trackId,
                    trackName,
                    albumName,
                    artistName,
                    "",
                    liveStationName,
                    "",
                    streamUrlTypeId,
                    albumIndex,
                    songIndex,
                    songDuration,
                    playbackTimeMs);
        }

        return null;
    }

    @Override
    public SlingData createTransfer(Preset frontEndPreset, PlaybackSource playbackSource, String controllerId, List<String> controllerZones) {
        // Unlike the zone-based version, the username comes from the preset and is not checked for
        // emptiness.
        IHeartRadioManager2 mIHeartRadioManager2 = IHeartRadioManager2.getInstance();
        String collageUrl = ApplicationSingleton.getInstance().getHostedServiceIconUrl(ApplicationSingleton.ServiceType.IHEARTRADIO);

        String username = frontEndPreset.getUsername();
        String playbackSourceString = playbackSource.getName();
        switch (playbackSource) {
            case IHEARTRADIO_CUSTOM_RADIO:
                // Custom radio sends the seed's id as the track id and its name in the track-name
                // position, with zero indexes and -1 for the last two values.
                CustomRadioInfo seedRadio = ((CustomRadioInfo) FragmentStackManager.getInstance().getItem(frontEndPreset.getItemData(), playbackSource));
                if (seedRadio != null) {
                    String trackId = seedRadio.getId();
                    String artistName = seedRadio.getName();

                    return new SlingData(
                            controllerId,
                            controllerZones,
                            playbackSourceString,
                            username,
                            collageUrl != null ? collageUrl : "",
                            trackId,
                            artistName,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            0,
                            0,
                            -1,
                            -1);
                }
            case IHEARTRADIO_LIVE_RADIO:
                LiveStation station = ((LiveStation) FragmentStackManager.getInstance().getItem(frontEndPreset.getItemData(), playbackSource));
                if (station != null) {
                    // The local names do not match the argument positions: the station name goes
                    // in the track-name and live-station positions, and the description goes in
                    // the artist position.
                    String trackId = "" + station.getId();
                    String artistName = station.getName();
                    String trackName = station.getDescription();
                    String albumName = artistName;
                    return new SlingData(
                            controllerId,
                            controllerZones,
                            playbackSourceString,
                            username,
                            collageUrl != null ? collageUrl : "",
                            trackId,
                            albumName,
                            "",
                            trackName,
                            "",
                            artistName,
                            "",
                            "",
                            0,
                            0,
                            -1,
                            -1);
                }
            case IHEARTRADIO_CUSTOM_TALK:
                TalkStation seeedTalk = ((TalkStation) FragmentStackManager.getInstance().getItem(frontEndPreset.getItemData(), playbackSource));
                if (seeedTalk != null) {
                    String trackId = String.valueOf(seeedTalk.getSeedShow());
                    String artistName = seeedTalk.getName();
                    // The preset item id must parse as an int, or NumberFormatException is thrown;
                    // it is sent in the albumIndex position, where the zone-based version sends
                    // the talk index.
                    int index = Integer.valueOf(frontEndPreset.getItemId());

                    return new SlingData(
                            controllerId,
                            controllerZones,
                            playbackSourceString,
                            username,
                            collageUrl != null ? collageUrl : "",
                            trackId,
                            artistName,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            index,
                            0,
                            -1,
                            -1);
                }
            case IHEARTRADIO_PLAYLIST:
                try {
                    PlaylistInfo presetPlaylist = ((PlaylistInfo) FragmentStackManager.getInstance().getItem(frontEndPreset.getItemData(), playbackSource));
                    String playlistId = frontEndPreset.getItemId();
                    // fetch the streaming urls for the playlist items
                    StreamingUrlInfo mStreamUrlInfo = null;
                    // As in the hardware preset service, streaming info is requested only when
                    // there is a playlist id and at least one item id; otherwise this case returns
                    // null.
                    if (StringUtils.isNotEmpty(playlistId) && presetPlaylist.getItemIds() != null && presetPlaylist.getItemIds().length > 0) {
                        mStreamUrlInfo = mIHeartRadioManager2.getStreamingUrlInfo(playlistId,
                                StationType.STATION_COLLECTION.ordinal(),
                                PlayedFrom.PLAYED_FROM_TYPE_PLAYLIST_COLLECTION.ordinal(),
                                1000,
                                presetPlaylist.getItemIds(),
                                presetPlaylist.getItemIds().length,
                                -1);
                    }

                    // A missing response, or one that reports errors, ends this case and returns
                    // null.
                    if (mStreamUrlInfo != null && mStreamUrlInfo.getErrors() == null) {
                        if (mStreamUrlInfo.getStreamItems() != null &&
                                mStreamUrlInfo.getStreamItems().length == presetPlaylist.getItemIds().length) {
                            // Unique ids are attached only when the item counts match, and then
                            // only at positions where the returned id equals the requested one.
                            for (int i = 0; i < mStreamUrlInfo.getStreamItems().length; i++) {
                                // attach the unique id to the matching stream item
                                if (mStreamUrlInfo.getStreamItems()[i].getItemContent().getId() == presetPlaylist.getItemIds()[i]) {
                                    mStreamUrlInfo.getStreamItems()[i].getItemContent().setUniqueId(presetPlaylist.getUniqueIds()[i]);
                                }
                            }
                        }

                        // The preset's id, name and owner override the response's values; the
                        // preset's image fills in only when the response has none.
                        mStreamUrlInfo.setPlaylistId(playlistId);
                        mStreamUrlInfo.setPlaylistName(frontEndPreset.getName());
                        mStreamUrlInfo.setOwnerId(presetPlaylist.getOwnerId());
                        if (StringUtils.isEmpty(mStreamUrlInfo.getImageUrl()))
                            mStreamUrlInfo.setImageUrl(frontEndPreset.getImageUrl());

                        PlayFiController controller = PlayFiController.getInstance();
                        // The resolved owner id goes in the streamUrlTypeId position, which the
                        // zone-based version fills from the song's ownerId.
                        String id = mIHeartRadioManager2.resolveOwner(mStreamUrlInfo.getOwnerId());
                        String trackName = mStreamUrlInfo.getPlaylistName();
                        // The repeat and shuffle modes are converted the same way as in the
                        // zone-based version and sent in the songDuration and playbackTimeMs
                        // positions.
                        int songDuration = ApplicationSingleton.modeToInt(controller.toPlayerMode(mIHeartRadioManager2.getRepeatMode()));
                        int playbackTimeMs = ApplicationSingleton.modeToInt(controller.toPlayerMode(mIHeartRadioManager2.getShuffleMode()));

                        return new SlingData(
                                controllerId,
                                controllerZones,
                                playbackSourceString,
                                username,
                                collageUrl == null ? "" : collageUrl,
                                playlistId,
                                trackName,
                                "",
                                "",
                                "",
                                "",
                                "",
                                id,
                                0,
                                0,
                                songDuration,
                                playbackTimeMs);
                    }
                } catch (IHeartRadioException e) {
                    // The exception is only printed; the case then breaks and the method returns
                    // null.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return null;
    }
}
