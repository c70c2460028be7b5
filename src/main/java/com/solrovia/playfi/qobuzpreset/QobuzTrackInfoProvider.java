/*
 * Builds SlingData objects that carry Qobuz playback details, taken either from what a zone is
 * currently playing or from a stored preset. The zone overload reads the current Song and play
 * position from PlayerManager and needs a stored username. The preset overload fetches the
 * preset's tracks through the QobuzSession singleton and uses the first one, the same lookup the
 * preset handler performs. Both overloads take the primary and secondary zones from the session,
 * resolved through PlayFiController. Other sources, missing data and failed fetches all give null.
 */
package com.solrovia.playfi.qobuzpreset;

import android.text.TextUtils;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.sling.transfer.TransferFactory;
import com.solrovia.playfi.sling.data.SlingData;

import java.util.List;

/**
 * Implementation of {@link TransferFactory} for Qobuz.
 */

public class QobuzTrackInfoProvider implements TransferFactory {

    /**
     * Checks if the given {@link PlaybackSource} is supported by the {@code TrackInfoProvider}.
     *
     * @param source The {@code PlaybackSource} to check.
     * @return {@code true} if this source is supported, {@code false} otherwise.
     */
    @Override
    public boolean isSupported(PlaybackSource source) {
        switch (source) {
            case QOBUZ_TRACK:
                return true;
            default:
                return false;
        }
    }

    /**
     * Creates the appropriate {@link SlingData} for the given {@link Zone}, {@link PlaybackSource}, presetId, and service icon uris.
     *
     * @param zone The Zone whose player this information is being grabbed from.
     * @param source The PlaybackSource of the current information to be grabbed from.
     * @param presetId The unique {@link Preset} id.
     * @param serviceIconUris The list of service icon uris associated with this {@code SlingData}.
     * @return The created SlingData.
     */
    @Override
    public SlingData createTransfer(com.solrovia.playfi.sdk.controller.Zone zone, PlaybackSource source, String presetId, List<String> serviceIconUris) {
        // This stays null, and is returned as null, unless every check below passes.
        SlingData artworkLoader = null;
        final QobuzSession session = QobuzSession.getInstance();
        final PlayerManager playerManager = PlayerManager.getInstance();
        final String username = session.getUsername();
        final String sourceName = source.getName();
        // The icon URL is fetched before any check; a null value is swapped for an empty string
        // only when it is passed to the constructor.
        String serviceIconUri = ApplicationSingleton.getInstance().getHostedServiceIconUrl(ApplicationSingleton.ServiceType.QOBUZ);

        // With no stored username, whether null or empty, nothing is built, even for QOBUZ_TRACK.
        if (!TextUtils.isEmpty(username)) {
            switch (source) {
                case QOBUZ_TRACK: {
                    final Song song = playerManager.getCurrentSong(zone);
                    // A loader is built only when the zone has a current song and the check on the
                    // session token passes.
                    if (song != null && org.apache.commons.lang3.StringUtils.isNotBlank(session.getSessionToken())) {
                        // Each Song field falls back to an empty string, so the loader never gets
                        // null text. The container name fills the service label, the container id
                        // fills the service token, and containerName is always empty.
                        final String serviceLabel = song.getContainerName() != null ? song.getContainerName() : "";
                        final String serviceToken = song.getContainerId() != null ? song.getContainerId() : "";
                        final String audioUri = song.getAlbumArtURI() != null ? song.getAlbumArtURI() : "";
                        final String artistName = song.getArtistName() != null ? song.getArtistName() : "";
                        final String albumName = song.getAlbumName() != null ? song.getAlbumName() : "";
                        final String trackName = song.getSongName() != null ? song.getSongName() : "";
                        final String contentType = song.getContentType() != null ? song.getContentType() : "";
                        final String containerName = "";
                        // The format id comes from the session, while the play position is read
                        // for this zone at the time of the call.
                        final int formatID = session.getFormatId();
                        final int playPosition = playerManager.getPosition(zone);
                        PlayFiController controller = PlayFiController.getInstance();
                        // The zone values come from the session's stored indexes, not from the
                        // zone argument.
                        final int primaryZone = ApplicationSingleton.removeZoneService(controller.getZoneFromIndex(session.getPrimaryZoneIndex()));
                        final int secondaryZone = ApplicationSingleton.removeZoneService(controller.getZoneFromIndex(session.getSecondaryZoneIndex()));
                        // The constructor is positional, so this argument order must match it
                        // exactly; the presetId and icon list passed in lead the list unchanged.
                        artworkLoader = new SlingData(
                                presetId,
                                serviceIconUris,
                                sourceName,
                                username,
                                serviceIconUri != null ? serviceIconUri : "",
                                serviceToken,
                                serviceLabel,
                                audioUri,
                                artistName,
                                albumName,
                                trackName,
                                contentType,
                                containerName,
                                formatID,
                                playPosition,
                                primaryZone,
                                secondaryZone
                        );
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return artworkLoader;
    }

    /**
     * Unlike the zone overload, this path checks no username and needs no current song; it depends
     * only on the preset's stored type and id.
     */
    @Override
    public SlingData createTransfer(Preset preset, PlaybackSource source, String presetName, List<String> serviceIconUris) {
        SlingData artworkLoader = null;
        final PlayFiController controller = PlayFiController.getInstance();
        final QobuzSession session = QobuzSession.getInstance();
        String serviceIconUri = ApplicationSingleton.getInstance().getHostedServiceIconUrl(ApplicationSingleton.ServiceType.QOBUZ);
        final String sourceName = source.getName();

        switch (source) {
            case QOBUZ_TRACK: {
                try {
                    // Uppercasing maps the stored type to a ContentType name; an unknown name
                    // throws IllegalArgumentException, which is not caught here.
                    ContentType contentType = ContentType.valueOf(preset.getType().toUpperCase());
                    TrackDataSet trackDataSet = null;

                    // As in QobuzPresetHandler.buildTrackItem, only these four types fetch tracks,
                    // with the same 0 and 1000 arguments.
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

                    // A loader is built only from a non-empty list, and only the first track's
                    // artist, album and title are read.
                    if (trackDataSet != null && trackDataSet.getItems() != null && trackDataSet.getItems().length > 0) {
                        // The preset fields go into the slots the zone overload fills from the
                        // song. The title takes the username slot, the id the service token, the
                        // source id the label and the display name the art URI slot. Format id and
                        // play position are fixed at 0.
                        artworkLoader = new SlingData(
                                presetName,
                                serviceIconUris,
                                sourceName,
                                preset.getTitle(),
                                serviceIconUri != null ? serviceIconUri : "",
                                preset.getContainerId(),
                                String.valueOf(preset.getSourceId()),
                                preset.getDisplayName(),
                                trackDataSet.getItems()[0].getArtist().getName() != null ? trackDataSet.getItems()[0].getArtist().getName() : "",
                                trackDataSet.getItems()[0].getAlbum().getAlbumName() != null ? trackDataSet.getItems()[0].getAlbum().getAlbumName() : "",
                                trackDataSet.getItems()[0].getTitle() != null ? trackDataSet.getItems()[0].getTitle() : "",
                                preset.getType(),
                                "",
                                0,
                                0,
                                ApplicationSingleton.removeZoneService(controller.getZoneFromIndex(session.getPrimaryZoneIndex())),
                                ApplicationSingleton.removeZoneService(controller.getZoneFromIndex(session.getSecondaryZoneIndex()))
                        );
                    }
                } catch (QobuzException qe) {
                    // A failed fetch is logged and leaves artworkLoader null.
                    qe.printStackTrace();
                }
                break;
            }
        }
        // The caller receives null for any source other than QOBUZ_TRACK.
        return artworkLoader;
    }
}
