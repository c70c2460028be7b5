package com.solrovia.playfi.media.library;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.sdk.controller.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The music stored on this device, read from the system's media store: songs (a page at a time),
 * podcasts, the songs of an album or an artist, and a title search. It also keeps the category that
 * the user browses and the one that the local queue was started from, so that the lists can mark
 * the song that plays.
 */
public class MediaLibrary {

    private static final String TAG = "MediaLibrary";
    private static final MediaLibrary INSTANCE = new MediaLibrary();

    private static final String[] SONG_COLUMNS = {
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA,
    };

    private static final String ALL_SONGS_KEY = "com.solrovia.playfi.mediabrowser.all_songs";

    private volatile MediaCategory currentCategory = MediaCategory.SONGS;
    private volatile MediaCategory playingCategory;

    public static MediaLibrary getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a page of the device's songs (podcasts left out), sorted by title.
     * @param totalCount receives the number of songs in the whole library
     */
    public ArrayList<Song> getSongs(int offset, int limit, AtomicInteger totalCount) {
        return querySongs(MediaStore.Audio.Media.IS_MUSIC + "!=0", null, offset, limit, totalCount);
    }

    /** Returns a page of the device's podcasts, sorted by title. */
    public ArrayList<Song> getPodcasts(int offset, int limit, AtomicInteger totalCount) {
        return querySongs(MediaStore.Audio.Media.IS_PODCAST + "!=0", null, offset, limit, totalCount);
    }

    public ArrayList<Song> getSongsOfAlbum(String albumId) {
        return querySongs(MediaStore.Audio.Media.ALBUM_ID + "=?", new String[]{albumId}, 0, -1, null);
    }

    public ArrayList<Song> getSongsByArtist(String artistId) {
        return querySongs(MediaStore.Audio.Media.ARTIST_ID + "=?", new String[]{artistId}, 0, -1, null);
    }

    /** Returns the songs whose title, artist or album holds the query (ignoring case). */
    public ArrayList<Song> searchTracks(String query) {
        String like = "%" + query + "%";
        return querySongs(MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST + " LIKE ? OR "
                + MediaStore.Audio.Media.ALBUM + " LIKE ?", new String[]{like, like, like}, 0, -1, null);
    }

    /** @return the file of the album's art, or null when the album has none */
    public String getAlbumArtPath(String albumId) {
        ContentResolver resolver = getResolver();
        if (resolver == null || albumId == null) {
            return null;
        }
        try (Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                new String[]{albumId}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** @return the genre name of the "all songs" row that the artist screens put above the albums */
    public String getAllSongsKey() {
        return ALL_SONGS_KEY;
    }

    public MediaCategory getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(MediaCategory category) {
        currentCategory = category;
    }

    /** @return the category that the local queue was started from, or null before any play */
    public MediaCategory getPlayingCategory() {
        return playingCategory;
    }

    public void setPlayingCategory(MediaCategory category) {
        playingCategory = category;
    }

    /** @return the names of the device's playlists, sorted */
    public ArrayList<String> getPlaylistNames() {
        ArrayList<String> names = new ArrayList<>();
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            return names;
        }
        try (Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists.NAME}, null, null, MediaStore.Audio.Playlists.NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "playlist query failed: " + e);
        }
        return names;
    }

    /** Makes a new playlist holding the songs. @return false when it could not be made */
    public boolean createPlaylist(String name, List<Song> songs) {
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        try {
            Uri playlist = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            return playlist != null && addMembers(resolver, ContentUris.parseId(playlist), songs) >= 0;
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "playlist not made: " + e);
            return false;
        }
    }

    /** Adds the songs that the named playlist doesn't hold yet. @return how many were added, -1 on a failure */
    public int addToPlaylist(String name, List<Song> songs) {
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            return -1;
        }
        try (Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?", new String[]{name}, null)) {
            return cursor != null && cursor.moveToFirst() ? addMembers(resolver, cursor.getLong(0), songs) : -1;
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "playlist not changed: " + e);
            return -1;
        }
    }

    private int addMembers(ContentResolver resolver, long playlistId, List<Song> songs) {
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        ArrayList<Long> present = new ArrayList<>();
        try (Cursor cursor = resolver.query(members, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                present.add(cursor.getLong(0));
            }
        }
        int added = 0;
        for (Song song : songs) {
            long audioId = getAudioId(resolver, song.getSongURI());
            if (audioId < 0 || present.contains(audioId)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, present.size() + 1);
            resolver.insert(members, values);
            present.add(audioId);
            added++;
        }
        return added;
    }

    private static long getAudioId(ContentResolver resolver, String path) {
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private ArrayList<Song> querySongs(String selection, String[] args, int offset, int limit, AtomicInteger totalCount) {
        ArrayList<Song> songs = new ArrayList<>();
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            return songs;
        }
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = resolver.query(uri, SONG_COLUMNS, selection, args, MediaStore.Audio.Media.TITLE + " ASC")) {
            if (cursor == null) {
                return songs;
            }
            if (totalCount != null) {
                totalCount.set(cursor.getCount());
            }
            if (offset > 0 && !cursor.moveToPosition(offset - 1)) {
                return songs;
            }
            while ((limit < 0 || songs.size() < limit) && cursor.moveToNext()) {
                String path = cursor.getString(5);
                String folder = path != null && path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/')) : null;
                String albumId = cursor.getString(3);
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), null, "",
                        albumId, folder, cursor.getLong(4), null, path));
            }
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "media store query failed: " + e);
        }
        return songs;
    }

    private static ContentResolver getResolver() {
        Context context = ApplicationSingleton.getInstance().getContext();
        return context != null ? context.getContentResolver() : null;
    }
}
