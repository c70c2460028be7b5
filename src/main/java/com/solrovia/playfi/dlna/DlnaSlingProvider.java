package com.solrovia.playfi.dlna;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.transfer.TransferFactory;

import java.util.List;

/**
 * Builds the transfer of DLNA_MEDIA: the media server's name and UDN, the container and the item
 * that plays, with its stream URL, so that the target speaker streams the same file from the same
 * server.
 */
public class DlnaSlingProvider implements TransferFactory {

    @Override
    public boolean isSupported(PlaybackSource playbackSource) {
        return playbackSource == PlaybackSource.DLNA_MEDIA;
    }

    @Override
    public SlingData createTransfer(Zone zone, PlaybackSource source, String clientId, List<String> deviceIds) {
        DlnaServerManager manager = DlnaServerManager.getInstance();
        MediaServer server = manager.getCurrentServer();
        ItemId item = manager.getCurrentItemId();
        if (source != PlaybackSource.DLNA_MEDIA || server == null || item == null || item.getStreamUrl() == null) {
            return null;
        }
        PlayerManager player = PlayerManager.getInstance();
        Song song = player.getCurrentSong(zone);
        int position = song != null ? player.getElapsedTime(zone) : 0;
        return new SlingData(clientId, deviceIds, source.getName(), server.getDeviceUdn(), server.getDeviceName(),
                item.getContainerPath(), item.getContainerName(), nonNull(item.getAlbumArtUri()), nonNull(item.getArtist()),
                nonNull(item.getAlbum()), nonNull(item.getTitleName()), item.getItemId(), item.getStreamUrl(),
                song != null ? player.getDuration(zone) : 0, position);
    }

    /**
     * A DLNA preset names a container on a server; the speaker gets the container and starts at
     * its beginning.
     */
    @Override
    public SlingData createTransfer(Preset preset, PlaybackSource playbackSource, String clientId, List<String> deviceIds) {
        if (playbackSource != PlaybackSource.DLNA_MEDIA) {
            return null;
        }
        return new SlingData(clientId, deviceIds, playbackSource.getName(), preset.getUserId(), preset.getDisplayName(),
                preset.getContainerId(), preset.getContainerName(), "", "", "", preset.getTitle(), preset.getItemId(), "", 0, 0);
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }
}
