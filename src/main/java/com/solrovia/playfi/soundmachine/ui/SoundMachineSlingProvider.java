/*
 * Builds the transfer of SOUNDMACHINE_MEDIA to another speaker: the mix or station that plays (its
 * id and name from SoundMachineFacade) and the stream of the current song; a preset names the
 * station by its media id.
 */
package com.solrovia.playfi.soundmachine.ui;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.transfer.TransferFactory;

import java.util.List;

/**
 * The SoundMachine part of moving playback between speakers.
 */
public class SoundMachineSlingProvider implements TransferFactory {

    @Override
    public boolean isSupported(PlaybackSource playbackSource) {
        return playbackSource == PlaybackSource.SOUNDMACHINE_MEDIA;
    }

    @Override
    public SlingData createTransfer(Zone zone, PlaybackSource source, String clientId, List<String> deviceIds) {
        Song song = PlayerManager.getInstance().getCurrentSong(zone);
        if (!isSupported(source) || song == null || song.getSongURI() == null) {
            return null;
        }
        SoundMachineFacade facade = SoundMachineFacade.getInstance();
        return new SlingData(clientId, deviceIds, source.getName(), nonNull(facade.getUsername()), source.getName(),
                nonNull(facade.getStationId()), "", nonNull(song.getAlbumArtURI()), nonNull(song.getArtistName()),
                nonNull(song.getAlbumName()), nonNull(facade.getStationName()), "", song.getSongURI(), 0, 0);
    }

    @Override
    public SlingData createTransfer(Preset preset, PlaybackSource playbackSource, String clientId, List<String> deviceIds) {
        if (!isSupported(playbackSource)) {
            return null;
        }
        return new SlingData(clientId, deviceIds, playbackSource.getName(), nonNull(preset.getUserId()), playbackSource.getName(),
                preset.getMediaId(), "", nonNull(preset.getImageUrl()), "", "", nonNull(preset.getName()), "",
                nonNull(preset.getMediaUrl()), 0, 0);
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }
}
