/*
 * Builds SlingData transfer objects for the two supported sources, either from what a zone is
 * playing now or from a saved preset. The zone path reads PlayerManager's current song and queue
 * index and needs a stored username, which becomes the loader's user field. The preset path
 * follows the same steps as RhapsodyPresetSource.createPresetItem: it resolves the source key to a
 * cached station or browse state and fetches up to 1000 tracks to fill artist and album. Null is
 * returned whenever the needed state, song or tracks are missing, and service errors are logged
 * and also end in null.
 */
package com.solrovia.playfi.rhapsody.bridge;

import android.text.TextUtils;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.rhapsody.ui.RhapsodyBrowseState;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.loader.ContainerTrackLoader;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.transfer.TransferFactory;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class RhapsodyItemSource implements TransferFactory {

    @Override
    public boolean isSupported(PlaybackSource playbackSource) {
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
    public SlingData createTransfer(Zone zone, PlaybackSource
            playbackSource, String key, List<String> zoneIdList) {
        RhapsodyApi rhapsodyApi = RhapsodyApi.getInstance();
        PlayerManager playerManager = PlayerManager.getInstance();
        String mEmailId = rhapsodyApi.getUsername();
        String sourceId = playbackSource.getName();
        String artworkTemplateUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession
                .ServiceType.RHAPSODY);

        // Without a stored username neither source builds a transfer, because that username fills
        // the loader's user field.
        if (TextUtils.isEmpty(mEmailId)) {
            return null;
        }

        switch (playbackSource) {
            case RHAPSODY_TRACK:
                Song trackItemSong = playerManager.getCurrentSong(zone);

                // A track transfer also needs a current song and a session id that f_2.c accepts;
                // the radio branch checks only the song.
                if (trackItemSong == null || !StringUtils.isNotBlank(rhapsodyApi.getSessionId())) {
                    return null;
                }
                // Null song fields become empty strings; stream quality, queue index and the
                // parsed session and device keys complete the track form of the constructor.
                return new SlingData(key, zoneIdList, sourceId, mEmailId,
                        artworkTemplateUrl != null ? artworkTemplateUrl : "",
                        trackItemSong.getContainerId() != null ? trackItemSong.getContainerId() : "",
                        trackItemSong.getContainerName() != null ? trackItemSong.getContainerName() : "",
                        trackItemSong.getAlbumArtURI() != null ? trackItemSong.getAlbumArtURI() : "",
                        trackItemSong.getArtistName() != null ? trackItemSong.getArtistName() : "",
                        trackItemSong.getAlbumName() != null ? trackItemSong.getAlbumName() : "",
                        trackItemSong.getSongName() != null ? trackItemSong.getSongName() : "",
                        trackItemSong.getContentType() != null ? trackItemSong.getContentType() : "",
                        "",
                        rhapsodyApi.getStreamQuality(),
                        playerManager.getQueueIndex(zone),
                        AppSession.parseIntOrDefault(PlayFiController.getInstance().normalizeName(rhapsodyApi.getSessionKey())),
                        AppSession.parseIntOrDefault(PlayFiController.getInstance().normalizeName(rhapsodyApi.getDeviceKey())));
            case RHAPSODY_RADIO:
                Song radioItemSong = playerManager.getCurrentSong(zone);
                if (radioItemSong == null) {
                    return null;
                }
                // Radio uses the shorter constructor: content type is empty, the song URI follows
                // it, 0 takes the stream-quality position, and no session or device keys are sent.
                return new SlingData(key, zoneIdList, sourceId, mEmailId,
                        artworkTemplateUrl != null ? artworkTemplateUrl : "",
                        radioItemSong.getContainerId() != null ? radioItemSong.getContainerId() : "",
                        radioItemSong.getContainerName() != null ? radioItemSong.getContainerName()
                                : "",
                        radioItemSong.getAlbumArtURI() != null ? radioItemSong.getAlbumArtURI() : "",
                        radioItemSong.getArtistName() != null ? radioItemSong.getArtistName() : "",
                        radioItemSong.getAlbumName() != null ? radioItemSong.getAlbumName() : "",
                        radioItemSong.getSongName() != null ? radioItemSong.getSongName() : "",
                        "", radioItemSong.getSongURI(),
                        0,
                        playerManager.getQueueIndex(zone));
        }
        // Sources other than the two handled above produce no transfer.
        return null;
    }

    /**
     * Unlike the zone variant this path checks no stored username; the preset's own user id fills
     * the user field.
     */
    @Override
    public SlingData createTransfer(Preset preset, PlaybackSource playbackSource, String
            key, List<String> zoneIdList) {
        PlayFiController controller;
        RhapsodyApi rhapsodyApi;

        controller = PlayFiController.getInstance();
        rhapsodyApi = RhapsodyApi.getInstance();
        String artworkTemplateUrl = AppSession.getInstance().getHostedServiceIconUrl(AppSession
                .ServiceType.RHAPSODY);
        String sourceId = playbackSource.getName();

        switch (playbackSource) {
            case RHAPSODY_RADIO: {
                RhapsodyStation rhapRadio = (RhapsodyStation) RhapsodySingleton.getInstance().getItem(preset.getSourceKey(), playbackSource);
                if (rhapRadio != null) {
                    String mId = rhapRadio.getId();
                    String mName = rhapRadio.getName();
                    // The station art URI is kept only when non-null and accepted by f_2.d;
                    // otherwise an empty string is sent.
                    String mArt = (rhapRadio.getAlbumArtURI() != null && StringUtils.isNotEmpty(rhapRadio.getAlbumArtURI())) ? rhapRadio.getAlbumArtURI() : "";
                    // A cached station yields a transfer with its id, name and art, and empty
                    // strings and zeros for track details.
                    return new SlingData(key, zoneIdList, sourceId, preset.getUserId(),
                            artworkTemplateUrl != null ? artworkTemplateUrl : "",
                            mId,
                            mName,
                            mArt,
                            "", "", "", "", "",
                            0, 0);
                }
                // No cached station: falls through to the track lookup
            }
            case RHAPSODY_TRACK:
                try {
                    // The source key is looked up again as a RhapsodyBrowseState; a missing state
                    // or provider yields null.
                    RhapsodyBrowseState stateTrack = (RhapsodyBrowseState) RhapsodySingleton.getInstance().getItem(preset.getSourceKey(), playbackSource);
                    if (stateTrack != null && stateTrack.getProvider() != null) {
                        RhapsodyTrackResultSet resultSet = null;
                        String typeString = "";

                        // POST content is fetched by container id as a playlist or an album
                        // depending on sort type, and both branches send ALBUM's value as the
                        // content type.
                        if (stateTrack.getProvider() == com.solrovia.playfi.rhapsody.ui.ContentType.POST) {
                            if (stateTrack.getSortType() == ContainerTrackLoader.ContainerType.PLAYLIST) {
                                resultSet = rhapsodyApi.getPlaylistTracks(preset.getContainerId(), 0, 1000);
                                typeString = ContentType.ALBUM.getValue();
                            } else {
                                resultSet = rhapsodyApi.getAlbumTracks(preset.getContainerId(), 0, 1000);
                                typeString = ContentType.ALBUM.getValue();
                            }
                            if (resultSet != null && resultSet.getTracks() != null && resultSet.getTracks().length > 0) {
                                // The post-dirty flag is cleared only when tracks actually
                                // arrived, so an empty or failed fetch leaves it as it was.
                                rhapsodyApi.setPostDirty(false);
                            }
                        } else {
                            // Other providers go through fetchTrackSet, and the provider's label
                            // becomes the content type.
                            resultSet = fetchTrackSet(preset, playbackSource);
                            typeString = com.solrovia.playfi.rhapsody.ui.ContentType.getLabel(stateTrack.getProvider());
                        }

                        // Only a non-empty track list builds a transfer; otherwise control reaches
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

                            return new SlingData(key, zoneIdList, sourceId, preset.getUserId(),
                                    artworkTemplateUrl != null ? artworkTemplateUrl : "",
                                    mId,
                                    mName,
                                    mArt,
                                    mArtist,
                                    mAlbum,
                                    mUrl,
                                    typeString,
                                    "",
                                    0, 0, sessionApi, deviceApi);
                        }
                    }
                } catch (RhapsodyException e) {
                    // A service error is only logged, so the caller sees null just as for a
                    // missing item.
                    e.printStackTrace();
                }
                break;
        }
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
