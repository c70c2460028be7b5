/*
 * Builds the transfer of Deezer playback (a track list, an artist or a radio) to another speaker: what it
 * is played from (the container that DeezerManager reports) and the current song; a preset names its
 * container itself.
 */
package com.solrovia.playfi.deezer;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.transfer.TransferFactory;

import java.util.List;

/**
 * The Deezer part of moving playback between speakers.
 */
public class DeezerSlingProvider implements TransferFactory {

    /**
     * Only the track, artist and radio sources are accepted, and both createTransfer overloads
     * check this first.
     */
    @Override
    public boolean isSupported(PlaybackSource playbackSource) {
        return playbackSource == PlaybackSource.DEEZER_TRACK || playbackSource == PlaybackSource.DEEZER_ARTIST
                || playbackSource == PlaybackSource.DEEZER_RADIO;
    }

    /**
     * Transfers what the zone is playing, taking the container from the manager singleton and the
     * song from the player's current song for that zone. The result is null when the source is
     * unsupported, the manager has no container id or the zone has no current song.
     */
    @Override
    public SlingData createTransfer(Zone zone, PlaybackSource source, String clientId, List<String> deviceIds) {
        DeezerManager manager = DeezerManager.getInstance();
        Song song = PlayerManager.getInstance().getCurrentSong(zone);
        if (!isSupported(source) || manager.getContainerId() == null || song == null) {
            return null;
        }
        // The source name fills two argument slots. Every string that may be null goes through
        // nonNull, except the container id, which was checked above.
        return new SlingData(clientId, deviceIds, source.getName(), nonNull(manager.getUserName()), source.getName(),
                manager.getContainerId(), nonNull(manager.getContainerName()), nonNull(song.getAlbumArtURI()),
                nonNull(song.getArtistName()), nonNull(song.getAlbumName()), nonNull(song.getSongName()),
                nonNull(manager.getContentType()), "", 0, 0);
    }

    /**
     * A preset carries its own account and container, so no current song is needed; only the
     * source and the preset's container id are checked.
     */
    @Override
    public SlingData createTransfer(Preset preset, PlaybackSource playbackSource, String clientId, List<String> deviceIds) {
        if (!isSupported(playbackSource) || preset.getContainerId() == null) {
            return null;
        }
        // The preset's image URL takes the album art's slot and artist and album are empty. The
        // preset name sits where the zone overload puts the song name.
        return new SlingData(clientId, deviceIds, playbackSource.getName(), nonNull(preset.getUsername()), playbackSource.getName(),
                preset.getContainerId(), nonNull(preset.getContainerName()), nonNull(preset.getImageUrl()), "", "",
                nonNull(preset.getName()), nonNull(preset.getContentType()), "", 0, 0);
    }

    /**
     * Turns null into the empty string and returns any other value unchanged.
     */
    private static String nonNull(String s) {
        return s != null ? s : "";
    }
}
