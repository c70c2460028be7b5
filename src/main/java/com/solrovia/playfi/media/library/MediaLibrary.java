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
    private volatile IncrementalLoadCallback incrementalLoadCallback;
    private volatile boolean queueGrown;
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

    /** Returns the songs of the device's music folders of that name (the folder's last path part). */
    public ArrayList<Song> getSongsOfFolder(String folderName) {
        ArrayList<Song> songs = new ArrayList<>();
        for (Song song : querySongs(MediaStore.Audio.Media.IS_MUSIC + "!=0", null, 0, -1, null)) {
            if (song.getFolderURI() != null && folderName(song.getFolderURI()).equals(folderName)) {
                songs.add(song);
            }
        }
        return songs;
    }

    /** Returns the songs of the genre of that id (by its id; the name is the genre's title); each carries the genre id. */
    public ArrayList<Song> getSongsOfGenre(String genreId, String genreName) {
        if (genreId == null) {
            return new ArrayList<>();
        }
        ArrayList<Song> songs = querySongs(MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId)),
                null, null, 0, -1, null);
        for (Song song : songs) {
            song.setGenreId(genreId);
        }
        return songs;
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

    /**
     * Returns the device's artists (of its music, podcasts left out), sorted by name; each entry
     * carries the artist's name and id and the number of its songs.
     * @param reload whether the list is asked for again after a change of the library (it is read anew either way)
     */
    public ArrayList<Song> getArtists(boolean reload) {
        return group(MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST, null, null);
    }

    /** Returns the device's albums, sorted by name, with their artist, id, art and number of songs. */
    public ArrayList<Song> getAlbums(boolean reload) {
        return group(MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, null, null);
    }

    /** Returns the albums that hold songs of the artist. */
    public ArrayList<Song> getAlbumsOfArtist(String artistId) {
        return group(MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[]{artistId});
    }

    public int getAlbumCountOfArtist(String artistId) {
        return getAlbumsOfArtist(artistId).size();
    }

    public int getSongCountOfArtist(String artistId) {
        return getSongsByArtist(artistId).size();
    }

    public int getSongCountOfAlbum(String albumId) {
        return getSongsOfAlbum(albumId).size();
    }

    /**
     * The device's music grouped by a column (artist or album), one entry per group sorted by the
     * group's name, counting the group's songs.
     */
    private ArrayList<Song> group(String idColumn, String nameColumn, String selection, String[] args) {
        java.util.LinkedHashMap<String, Song> groups = new java.util.LinkedHashMap<>();
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            return new ArrayList<>();
        }
        String where = MediaStore.Audio.Media.IS_MUSIC + "!=0" + (selection != null ? " AND " + selection : "");
        String[] columns = {idColumn, nameColumn, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, args,
                nameColumn + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                Song entry = groups.get(id);
                if (entry == null) {
                    boolean album = MediaStore.Audio.Media.ALBUM_ID.equals(idColumn);
                    entry = new Song(null, cursor.getString(4), cursor.getString(2),
                            album ? getAlbumArtPath(cursor.getString(5)) : null, "", album ? id : null, null, 0, null, null);
                    entry.setArtistId(cursor.getString(3));
                    groups.put(id, entry);
                }
                entry.setNumberOfTracks(entry.getNumberOfTracks() + 1);
            }
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "media store query failed: " + e);
        }
        ArrayList<Song> result = new ArrayList<>(groups.values());
        boolean byAlbum = MediaStore.Audio.Media.ALBUM_ID.equals(idColumn);
        java.util.Collections.sort(result, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(
                String.valueOf(byAlbum ? a.getAlbumName() : a.getArtistName()),
                String.valueOf(byAlbum ? b.getAlbumName() : b.getArtistName())));
        return result;
    }

    /** Returns the genres of the device's music, sorted by name; each entry carries the genre's name and id. */
    public ArrayList<Song> getGenres(boolean reload) {
        ArrayList<Song> genres = new ArrayList<>();
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            return genres;
        }
        try (Cursor cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null,
                MediaStore.Audio.Genres.NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                Song genre = new Song(null, null, null, null, cursor.getString(1), null, null, 0, null, null);
                genre.setGenreId(cursor.getString(0));
                genres.add(genre);
            }
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "genre query failed: " + e);
        }
        return genres;
    }

    public int getGenreSongCount(String genreId) {
        ContentResolver resolver = getResolver();
        if (resolver == null || genreId == null) {
            return 0;
        }
        try (Cursor cursor = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId)),
                new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null)) {
            return cursor != null ? cursor.getCount() : 0;
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "genre members query failed: " + e);
            return 0;
        }
    }

    /**
     * Returns the folders that hold the device's music, sorted by name: each entry carries the
     * folder's name (as its genre name), its path (as folder URI and genre id) and the art of its
     * first song's album.
     */
    public ArrayList<Song> getFolders(boolean reload) {
        java.util.TreeMap<String, Song> folders = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Song song : querySongs(MediaStore.Audio.Media.IS_MUSIC + "!=0", null, 0, -1, null)) {
            String path = song.getFolderURI();
            if (path == null || folders.containsKey(path)) {
                continue;
            }
            Song folder = new Song(null, null, null, getAlbumArtPath(song.getAlbumId()), folderName(path), null, path, 0, null, null);
            folder.setGenreId(path);
            folders.put(path, folder);
        }
        ArrayList<Song> result = new ArrayList<>(folders.values());
        java.util.Collections.sort(result, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getGenreName(), b.getGenreName()));
        return result;
    }

    /** @return the number of the device's songs in the folders of that name */
    public int getFolderSongCount(String folderName) {
        int count = 0;
        for (Song song : querySongs(MediaStore.Audio.Media.IS_MUSIC + "!=0", null, 0, -1, null)) {
            if (song.getFolderURI() != null && folderName(song.getFolderURI()).equals(folderName)) {
                count++;
            }
        }
        return count;
    }

    private static String folderName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The category that the user browses, under the name that the group tabs use. */
    public MediaCategory getCurrentBrowsingCategory() {
        return getCurrentCategory();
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

    /** @return the album's name, or null when the device has no album of that id */
    public String getAlbumName(String albumId) {
        ContentResolver resolver = getResolver();
        if (resolver == null || albumId == null) {
            return null;
        }
        try (Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM}, MediaStore.Audio.Albums._ID + "=?",
                new String[]{albumId}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * @return the genre name that the songs of the lists carry: the lists read by album, artist,
     * folder or title carry none (an empty name)
     */
    public String getCurrentGenreName() {
        return "";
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

    /** The list whose pages are loading, or null when none loads. */
    public void setIncrementalLoadCallback(IncrementalLoadCallback callback) {
        incrementalLoadCallback = callback;
    }

    public IncrementalLoadCallback getIncrementalLoadCallback() {
        return incrementalLoadCallback;
    }

    /**
     * A song of a page that arrived after the local queue was started from the list: it joins the
     * queue's end when the queue plays the list's category and doesn't hold it yet.
     * @param playNow whether the song should play at once (when nothing is queued)
     */
    public void addTrack(Song song, com.solrovia.playfi.sdk.controller.Zone zone, boolean playNow) {
        com.solrovia.playfi.media.MediaController controller = com.solrovia.playfi.media.MediaController.getInstance();
        ArrayList<Song> queue = controller.getQueue();
        if (queue == null) {
            if (playNow) {
                controller.queueLast(null, song, zone);
            }
            return;
        }
        if (playingCategory != currentCategory) {
            return;
        }
        for (Song queued : queue) {
            if (queued.getSongURI() != null && queued.getSongURI().equals(song.getSongURI())) {
                return;
            }
        }
        controller.queueLast(null, song, zone);
        queueGrown = true;
    }

    /** @return whether songs joined the local queue since the last {@link #refresh} */
    public boolean needsRefresh() {
        return queueGrown;
    }

    /**
     * The queue's new songs were taken into account: with notify the lists are told that the
     * content changed, so that they show the queue again.
     */
    public void refresh(boolean notify, boolean reload) {
        queueGrown = false;
        Context context = ApplicationSingleton.getInstance().getContext();
        if (notify && context != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new android.content.Intent(reload ? "com.solrovia.playfi.mediabrowser.action.media_browser_content_changed"
                            : "com.solrovia.playfi.mediabrowser.action.queue_changed"));
        }
    }

    /** @return the device's playlists, sorted by name, with their songs */
    public ArrayList<Playlist2> getPlaylists() {
        ArrayList<Playlist2> playlists = new ArrayList<>();
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            return playlists;
        }
        try (Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                playlists.add(new Playlist2(id, cursor.getString(1), getPlaylistSongs(resolver, id)));
            }
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "playlist query failed: " + e);
        }
        return playlists;
    }

    private ArrayList<Song> getPlaylistSongs(ContentResolver resolver, long playlistId) {
        ArrayList<Song> songs = new ArrayList<>();
        try (Cursor cursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                SONG_COLUMNS, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(5);
                String folder = path != null && path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/')) : null;
                Song song = new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), null, "",
                        cursor.getString(3), folder, cursor.getLong(4), null, path);
                // A song played from a playlist carries the playlist's id as its genre id.
                song.setGenreId(Long.toString(playlistId));
                song.setPlayOrder(songs.size() + 1);
                songs.add(song);
            }
        }
        return songs;
    }

    /** Reads the playlist's songs from the device again into it. */
    public void loadSongs(Playlist2 playlist) {
        ContentResolver resolver = getResolver();
        if (resolver == null || playlist == null) {
            return;
        }
        ArrayList<Song> songs = getPlaylistSongs(resolver, playlist.getId());
        playlist.getTracks().clear();
        playlist.getTracks().addAll(songs);
    }

    /** Moves the playlist's song from one place to another, on the device and in the playlist. @return whether it moved */
    public boolean reorderPlaylist(Playlist2 playlist, int from, int to) {
        ContentResolver resolver = getResolver();
        if (resolver == null || playlist == null) {
            return false;
        }
        try {
            if (!MediaStore.Audio.Playlists.Members.moveItem(resolver, playlist.getId(), from, to)) {
                return false;
            }
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "playlist not reordered: " + e);
            return false;
        }
        playlist.getTracks().add(to, playlist.getTracks().remove(from));
        for (int i = 0; i < playlist.getTracks().size(); i++) {
            playlist.getTracks().get(i).setPlayOrder(i + 1);
        }
        return true;
    }

    /** Takes the song out of the playlist on the device and out of the playlist's songs. */
    public void removeSong(Playlist2 playlist, Song song) {
        ContentResolver resolver = getResolver();
        if (resolver == null || playlist == null || song == null) {
            return;
        }
        try {
            long audioId = getAudioId(resolver, song.getSongURI());
            resolver.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getId()),
                    MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{Long.toString(audioId)});
            playlist.getTracks().remove(song);
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "song not removed from the playlist: " + e);
        }
    }

    public int getTrackCount(Playlist2 playlist) {
        return playlist != null ? playlist.getTrackCount() : 0;
    }

    /** Deletes the playlist from the device. @return whether it was deleted */
    public boolean removePlaylist(Playlist2 playlist) {
        ContentResolver resolver = getResolver();
        if (resolver == null || playlist == null) {
            return false;
        }
        try {
            return resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists._ID + "=?",
                    new String[]{Long.toString(playlist.getId())}) > 0;
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "playlist not deleted: " + e);
            return false;
        }
    }

    /**
     * Gives the playlist a new name.
     * @return the playlist's id, -1 when the name can't be given (or the change failed), -2 when
     * another playlist has that name
     */
    public int renamePlaylist(Playlist2 playlist, String name) {
        ContentResolver resolver = getResolver();
        if (resolver == null || playlist == null || name == null || name.trim().isEmpty()) {
            return -1;
        }
        for (Playlist2 other : getPlaylists()) {
            if (other.getId() != playlist.getId() && name.equalsIgnoreCase(other.getName())) {
                return -2;
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        try {
            int changed = resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Playlists._ID + "=?", new String[]{Long.toString(playlist.getId())});
            return changed > 0 ? (int) playlist.getId() : -1;
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "playlist not renamed: " + e);
            return -1;
        }
    }

    /** The local queue's songs that play from the playlist of the old id now carry the new one. */
    public void replaceGenreId(String oldId, String newId) {
        ArrayList<Song> queue = com.solrovia.playfi.media.MediaController.getInstance().getQueue();
        if (queue == null) {
            return;
        }
        com.solrovia.playfi.media.MediaController.getInstance().replaceGenreId(oldId, newId);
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
        return querySongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, args, offset, limit, totalCount);
    }

    private ArrayList<Song> querySongs(Uri uri, String selection, String[] args, int offset, int limit, AtomicInteger totalCount) {
        ArrayList<Song> songs = new ArrayList<>();
        ContentResolver resolver = getResolver();
        if (resolver == null) {
            return songs;
        }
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
