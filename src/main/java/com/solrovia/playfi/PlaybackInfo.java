package com.solrovia.playfi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.io.File;

/**
 * What a zone plays, as the app's bars and screens ask for it: static shortcuts to the
 * {@link PlayerManager}.
 */
public final class PlaybackInfo {

    private PlaybackInfo() {
    }

    /** @return the source that the zone plays, or NO_MUSIC_SOURCE. */
    public static PlaybackSource getPlaybackSource(Zone zone) {
        return PlayerManager.getInstance().getPlaybackSource(zone);
    }

    public static boolean isPlaying(Zone zone) {
        return PlayerManager.getInstance().isPlaying(zone);
    }

    public static boolean isPaused(Zone zone) {
        return PlayerManager.getInstance().isPaused(zone);
    }

    public static boolean isStopped(Zone zone) {
        return PlayerManager.getInstance().isStopped(zone);
    }

    /** @return whether the forward control can show: not while the zone buffers its next track. */
    public static boolean isForwardAvailable(Zone zone) {
        return !PlayerManager.getInstance().isBuffering(zone);
    }

    /** @return the track that the zone plays, or null. */
    public static Song getCurrentSong(Zone zone) {
        return PlayerManager.getInstance().getCurrentSong(zone);
    }

    /** @return the art of the zone's track, or null when it has none. */
    public static String getAlbumArtUri(Zone zone) {
        Song song = getCurrentSong(zone);
        return song != null ? song.getAlbumArtURI() : null;
    }

    /** @return whether the track of the current zone has no art of its own, so the default art shows. */
    public static boolean usesDefaultAlbumArt() {
        String uri = getAlbumArtUri(ApplicationSingleton.getInstance().getCurrentZone());
        return uri == null || uri.isEmpty();
    }

    /**
     * @param scaled whether the art is read at a quarter of its size (for small views)
     * @return the art of the zone's track when it is a file on this device, else null
     */
    public static Bitmap getAlbumArtBitmap(boolean scaled, Zone zone) {
        String uri = getAlbumArtUri(zone);
        if (uri == null) {
            return null;
        }
        String path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaled ? 4 : 1;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Hands a question about a zone (code, access key and arguments) to the player as it is. */
    public static Object dispatch(int code, Object[] args) {
        return PlayerManager.getInstance().query(code, args);
    }
}
