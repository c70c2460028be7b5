/*
 * Builds the transfer of Amazon Music playback (a track list or a station) to another speaker: the
 * container or station that AmazonSession reports as playing and the current song; a preset names its
 * container itself.
 */
package com.solrovia.playfi.amazon.ui;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.transfer.TransferFactory;

import java.util.List;

/**
 * The Amazon Music part of moving playback between speakers.
 */
public class AmazonSlingProvider implements TransferFactory {

    /**
     * Only Amazon track lists and Amazon stations can be moved; any other source gives no
     * transfer.
     */
    @Override
    public boolean isSupported(PlaybackSource playbackSource) {
        return playbackSource == PlaybackSource.AMAZON_TRACK || playbackSource == PlaybackSource.AMAZON_RADIO;
    }

    @Override
    public SlingData createTransfer(Zone zone, PlaybackSource source, String clientId, List<String> deviceIds) {
        AmazonSession session = AmazonSession.getInstance();
        // The current station is taken for AMAZON_RADIO and the current container for any other
        // source; the song comes from the player for this zone.
        ContainerInfo2 container = source == PlaybackSource.AMAZON_RADIO ? session.getCurrentStation() : session.getCurrentContainer();
        Song song = PlayerManager.getInstance().getCurrentSong(zone);
        // Checked after the lookups: an unsupported source, no container or no current song gives
        // null, meaning no transfer.
        if (!isSupported(source) || container == null || song == null) {
            return null;
        }
        // Nullable strings go through nonNull so the transfer holds empty strings instead of
        // nulls; the source name fills two positions.
        return new SlingData(clientId, deviceIds, source.getName(), nonNull(session.getUsername()), source.getName(),
                nonNull(container.getContainerId()), nonNull(container.getLabel()), nonNull(song.getAlbumArtURI()),
                nonNull(song.getArtistName()), nonNull(song.getAlbumName()), nonNull(song.getSongName()), "", "", 0, 0);
    }

    @Override
    public SlingData createTransfer(Preset preset, PlaybackSource playbackSource, String clientId, List<String> deviceIds) {
        // A preset without a container id gives no transfer; since the id is checked here it is
        // passed without nonNull.
        if (!isSupported(playbackSource) || preset.getContainerId() == null) {
            return null;
        }
        // Artist and album are empty here, and the preset's name takes the position the current
        // song's name has in the zone version.
        return new SlingData(clientId, deviceIds, playbackSource.getName(), nonNull(preset.getUsername()), playbackSource.getName(),
                preset.getContainerId(), nonNull(preset.getContainerName()), nonNull(preset.getImageUrl()), "", "",
                nonNull(preset.getName()), "", "", 0, 0);
    }

    /**
     * Maps null to an empty string and returns any other value unchanged.
     */
    private static String nonNull(String s) {
        return s != null ? s : "";
    }
}
