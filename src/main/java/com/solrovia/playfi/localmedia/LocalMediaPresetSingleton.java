package com.solrovia.playfi.localmedia;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.AbstractPresetSingleton;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.apache.commons.lang3.StringUtils;

/**
 * The part of "music on this device" in presets: a preset holds a song of this device (its URI,
 * name, artist, album and art), saved from the song that plays and played again from its URI.
 */
public class LocalMediaPresetSingleton extends AbstractPresetSingleton {

    private static final LocalMediaPresetSingleton INSTANCE = new LocalMediaPresetSingleton();

    private LocalMediaPresetSingleton() {
    }

    public static LocalMediaPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        if (StringUtils.isBlank(preset.getMediaUrl())) {
            return PlayerError.INVALID_URL;
        }
        Song song = new Song(preset.getMediaUrl(), preset.getExtras(), preset.getMediaId(), "", preset.getName(),
                preset.getSubtitle(), preset.getExtras(), preset.getImageUrl());
        return PlayerManager.getInstance().play(song, zone);
    }

    /** The songs are read from this device's storage. */
    @Override
    public String[] getRequiredPermissions() {
        return new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public boolean matchesPreset(Preset localPreset, Preset testPreset) {
        return localPreset.getSourceCode() == testPreset.getSourceCode()
                && StringUtils.equals(localPreset.getMediaUrl(), testPreset.getMediaUrl());
    }

    /** The song of this device that the current zone plays, or null. */
    @Override
    public NowPlayingInfo getPresetSource() {
        Zone zone = ApplicationSingleton.getInstance().getCurrentZone();
        PlayerManager player = PlayerManager.getInstance();
        Song song = player.getPlaybackSource(zone) == PlaybackSource.LOCAL_MEDIA ? player.getCurrentMetadata(zone) : null;
        if (song == null || song.getSongURI() == null) {
            return null;
        }
        return new NowPlayingInfo(PlaybackSource.LOCAL_MEDIA.getId(), song.getSongName(), song.getAlbumArtURI() != null ? song.getAlbumArtURI() : "",
                song.getArtistName() != null ? song.getArtistName() : "", song.getContainerId(), song.getSongURI(),
                song.getAlbumName() != null ? song.getAlbumName() : "", "", false, false, false, null, false);
    }
}
