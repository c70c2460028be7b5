/*
 * Builds SlingData transfer objects for TIDAL_MEDIA so a TIDAL session can be moved to other
 * players. One createTransfer overload reads what TidalManager and PlayerManager report as
 * currently playing in a zone. The other rebuilds the session from a stored Preset, after a track
 * fetch confirms the preset's content still returns tracks. Both resolve the node id, the custom
 * service name and the OAuth product and client profile ids the same way, and both return null
 * whenever the needed state is missing.
 */
package com.solrovia.playfi.tidal;

import android.text.TextUtils;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalSortField;
import com.solrovia.playfi.sdk.tidal.TidalSortOrder;
import com.solrovia.playfi.sdk.tidal.TidalFilter;
import com.solrovia.playfi.sling.transfer.TransferFactory;
import com.solrovia.playfi.sling.data.SlingData;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * SlingProvider implementation for Tidal Service.
 */
public class TidalSlingProvider implements TransferFactory {
    /**
     * A null source makes the switch throw NullPointerException; every source other than
     * TIDAL_MEDIA is unsupported.
     */
    @Override
    public boolean isSupported(PlaybackSource source) {
        switch (source) {
            case TIDAL_MEDIA:
                return true;
        }

        return false;
    }

    /**
     * Captures what is playing right now: the container, content type and user come from
     * TidalManager, and volume comes from TidalManager while mute and the current song come from
     * PlayerManager for targetZone.
     */
    @Override
    public SlingData createTransfer(Zone targetZone,
                                             PlaybackSource playbackSource,
                                             String sessionId,
                                             List<String> playerIds) {
        switch (playbackSource) {
            case TIDAL_MEDIA:
                TidalManager tidalManager = TidalManager.getInstance();
                // These values describe the manager's current playback, so they are only
                // meaningful while TIDAL content is playing.
                String streamInfoString = tidalManager.getContainerName();
                String streamInfoId = tidalManager.getContainerId();
                ContentType playingContentType = ContentType.fromValue(tidalManager.getContentType());
                String username = tidalManager.getUsername();

                // All four pieces of state must be present, with a non-empty username and a
                // content type other than NO_CONTENT; otherwise the method logs them and returns
                // null.
                if (streamInfoString != null && streamInfoId != null && !TextUtils.isEmpty(username)
                        && playingContentType != null && playingContentType != ContentType.NO_CONTENT) {
                    String nodeId = playbackSource.getName();
                    PlayFiController playFiController = PlayFiController.getInstance();
                    PlayerManager pmm = PlayerManager.getInstance();
                    // Volume is read from TidalManager, while mute is read per zone from
                    // PlayerManager.
                    int volume = tidalManager.getVolume();
                    int mute = pmm.getMute(targetZone);
                    // Both ids are looked up through PlayFiController and converted with
                    // AppSession.toInt, the same way the preset path and TidalPresetHandler do it.
                    int tidalOAuthProdId = AppSession.toInt(playFiController.lookupId(tidalManager.getOAuthProductId()));
                    int tidalClientProfileId = AppSession.toInt(playFiController.lookupId(tidalManager.getClientProfileId()));
                    String contentType = playingContentType.getValue();
                    String customTidalName = AppSession.getInstance().getCustomServiceName(AppSession.ServiceType.TIDAL);
                    Song song = pmm.getCurrentSong(targetZone);
                    // The art URI is kept only when it is non-null and f_2.d accepts the song's
                    // name; otherwise an empty string is sent.
                    String songArtUri = song.getAlbumArtURI() != null && StringUtils.isNotEmpty(song.getSongName())
                            ? song.getAlbumArtURI() : "";

                    // When the song name is null or rejected by f_2.d, the container name stands
                    // in as the title.
                    String songTitle = song.getSongName() != null && StringUtils.isNotEmpty(song.getSongName())
                            ? song.getSongName() : song.getContainerName();

                    return new SlingData(
                            sessionId,
                            playerIds,
                            nodeId,
                            username,
                            customTidalName != null ? customTidalName : "",
                            streamInfoId,
                            streamInfoString,
                            songArtUri,
                            "",
                            "",
                            songTitle,
                            contentType,
                            "",
                            volume,
                            mute,
                            tidalOAuthProdId,
                            tidalClientProfileId);
                }

                // Logs every checked value so that the one that blocked the transfer shows up in
                // the log.
                AppLog.log("TidalSlingUtil", String.format("Info was NULL! containerName[%s], containerId[%s], username[%s], contentTypeEnum[%s]",
                                streamInfoString, streamInfoId, username, playingContentType));
                return null;
        }

        return null;
    }

    /**
     * Rebuilds a transfer from stored preset fields instead of live playback. There is no current
     * song, so art and title stay empty, and volume and mute are sent as 0.
     */
    @Override
    public SlingData createTransfer(Preset preset,
                                             PlaybackSource playbackSource,
                                             String sessionId,
                                             List<String> playerIds) {
        switch (playbackSource) {
            case TIDAL_MEDIA:
                String customTidalChannelName = AppSession.getInstance().getCustomServiceName(AppSession.ServiceType.TIDAL);
                // The fetch only checks that the preset's content can still be listed; the tracks
                // themselves are not used.
                TrackResultSet trackResultSet = fetchTracks(preset);

                // A null result, a null track array or an empty track array all lead to null
                // below.
                if (trackResultSet != null && trackResultSet.getTracks() != null
                        && trackResultSet.getTracks().length > 0) {
                    TidalManager tidalManager = TidalManager.getInstance();
                    PlayFiController playFiController = PlayFiController.getInstance();
                    String nodeId = playbackSource.getName();
                    // Container id, name, content type and username all come from the preset
                    // rather than from TidalManager, while the two ids are still resolved through
                    // the current TidalManager.
                    return new SlingData(
                            sessionId,
                            playerIds,
                            nodeId,
                            preset.getUsername(),
                            customTidalChannelName == null ? "" : customTidalChannelName,
                            preset.getContainerId(),
                            preset.getContainerName(),
                            "",
                            "",
                            "",
                            "",
                            preset.getContentType(),
                            "",
                            0,
                            0,
                            AppSession.toInt(playFiController.lookupId(tidalManager.getOAuthProductId())),
                            AppSession.toInt(playFiController.lookupId(tidalManager.getClientProfileId())));
                }

                return null;
        }

        return null;
    }

    private TrackResultSet fetchTracks(Preset preset) {
        TidalManager tidalManager = TidalManager.getInstance();
        // Same logic as TidalPresetHandler.fetchTracks: a content type that fromValue can't map
        // leaves the result null without calling TidalManager.
        ContentType contentTypeEnum = ContentType.fromValue(preset.getContentType());
        TrackResultSet trackResultSet = null;

        // Use a Tidal specific check, since this can be a few different things depending on type
        if (contentTypeEnum != null) {
            try {
                switch (contentTypeEnum) {
                    case ARTIST:
                        // A non-numeric container id throws NumberFormatException here, and the
                        // catch below doesn't handle it.
                        trackResultSet = tidalManager.getArtistTracks(Long.valueOf(preset.getContainerId()), 0, 50);
                        break;
                    case ALBUM:
                        trackResultSet = tidalManager.getAlbumTracks(Long.valueOf(preset.getContainerId()), 0, 50);
                        break;
                    case PLAYLIST:
                        trackResultSet = tidalManager.getPlaylistTracks(preset.getContainerId(), TidalSortOrder.ASC, TidalSortField.INDEX, 0, 50);
                        break;
                    case FAVORITE:
                        trackResultSet = tidalManager.getFavoriteTracks(TidalSortOrder.ASC, TidalSortField.NAME, TidalFilter.ALL, 0, 50);
                        break;
                    case FEATURED:
                    case GENRE:
                    case DISCOVERY:
                    case RISING:
                        // The content type value doubles as the ContentSort key for featured,
                        // genre, discovery and rising listings, each limited to the first 50
                        // tracks.
                        trackResultSet = tidalManager.getContentTracks(preset.getContainerId(), ContentSort.fromValue(contentTypeEnum.getValue()), 0, 50);
                        break;
                }
            } catch (TidalException e) {
                // A TidalException is logged and turns into a null result.
                e.printStackTrace();
            }
        }

        // A null result or one with no tracks makes createTransfer return null.
        return trackResultSet;
    }
}
