package com.solrovia.playfi.vtuner;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.transfer.TransferFactory;

import java.util.List;

/**
 * Builds the transfer of VTUNER_RADIO: the station that the zone plays (its id, name, art and stream),
 * so that the target speaker tunes in to the same station; live radio has no position.
 */
public class VTunerSlingProvider implements TransferFactory {

    @Override
    public boolean isSupported(PlaybackSource playbackSource) {
        return playbackSource == PlaybackSource.VTUNER_RADIO || playbackSource == PlaybackSource.VTUNER_AUTOMATED_TEST;
    }

    @Override
    public SlingData createTransfer(Zone zone, PlaybackSource source, String clientId, List<String> deviceIds) {
        Song song = PlayerManager.getInstance().getCurrentSong(zone);
        if (!isSupported(source) || song == null || song.getSongURI() == null) {
            return null;
        }
        return new SlingData(clientId, deviceIds, source.getName(), nonNull(song.getUserName()), source.getName(),
                song.getContainerId(), "", nonNull(song.getAlbumArtURI()), nonNull(song.getArtistName()), nonNull(song.getAlbumName()),
                nonNull(song.getContainerName()), "", song.getSongURI(), 0, 0);
    }

    /**
     * A preset names the station; the speaker tunes in to its stream.
     */
    @Override
    public SlingData createTransfer(Preset preset, PlaybackSource playbackSource, String clientId, List<String> deviceIds) {
        if (!isSupported(playbackSource)) {
            return null;
        }
        return new SlingData(clientId, deviceIds, playbackSource.getName(), nonNull(preset.getUserId()), playbackSource.getName(),
                preset.getMediaId(), "", nonNull(preset.getImageUrl()), "", "", nonNull(preset.getName()), "", nonNull(preset.getMediaUrl()), 0, 0);
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }
}
