package com.solrovia.playfi.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The device's media store in a test: the songs that the test puts in, with the columns asked for. */
public class DeviceMusic extends ContentProvider {
	private static final List<Map<String, Object>> songs = new ArrayList<>();
	/** The song rows of each genre's or playlist's members, by the members' URI. */
	private static final Map<Uri, List<Map<String, Object>>> members = new HashMap<>();

	/** Empties the media store, installs it and lets the app read it. */
	public static void install() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		songs.clear();
		members.clear();
		Robolectric.setupContentProvider(DeviceMusic.class, MediaStore.AUTHORITY);
	}

	/** Adds a song row without a file. */
	public static void song(String title, String artist, String artistId, String album, String albumId) {
		Map<String, Object> row = new HashMap<>();
		row.put(MediaStore.Audio.Media.TITLE, title);
		row.put(MediaStore.Audio.Media.ARTIST, artist);
		row.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
		row.put(MediaStore.Audio.Media.ALBUM, album);
		row.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
		songs.add(row);
	}

	/**
	 * Adds a song row whose file of that many bytes is made in the folder.
	 *
	 * @return the file's path
	 */
	public static String song(TemporaryFolder folder, String title, String artist, String album, String albumId, long duration, int bytes)
			throws Exception {
		return song(folder.getRoot(), title, artist, album, albumId, duration, bytes);
	}

	/**
	 * Adds a song row whose file of that many bytes is made in the directory (made if missing).
	 *
	 * @return the file's path
	 */
	public static String song(File directory, String title, String artist, String album, String albumId, long duration, int bytes)
			throws Exception {
		directory.mkdirs();
		File file = new File(directory, title.replace(' ', '_').replace("'", "") + ".mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
		Map<String, Object> row = new HashMap<>();
		row.put(MediaStore.Audio.Media.TITLE, title);
		row.put(MediaStore.Audio.Media.ALBUM, album);
		row.put(MediaStore.Audio.Media.ARTIST, artist);
		row.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
		row.put(MediaStore.Audio.Media.DURATION, duration);
		row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		songs.add(row);
		return file.getAbsolutePath();
	}

	/** Adds the song row of that file to the members of a genre or playlist (their URI). */
	public static void member(Uri list, String path) {
		for (Map<String, Object> song : songs) {
			if (path.equals(song.get(MediaStore.Audio.Media.DATA))) {
				members.computeIfAbsent(list, uri -> new ArrayList<>()).add(song);
			}
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		List<Map<String, Object>> rows = uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ? songs : members.get(uri);
		if (rows != null) {
			for (Map<String, Object> song : rows) {
				if (!matches(song, selection, args)) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = song.get(projection[i]);
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	/**
	 * The "column=?" parts of the selection must equal their arguments, of "column LIKE ?" parts
	 * joined by OR one must hold its argument (without its %, ignoring case); other parts pass.
	 */
	private static boolean matches(Map<String, Object> song, String selection, String[] args) {
		if (selection == null) {
			return true;
		}
		int arg = 0;
		for (String part : selection.split(" AND ")) {
			if (part.endsWith("=?")) {
				Object value = song.get(part.substring(0, part.length() - 2).trim());
				if (value == null || !value.toString().equals(args[arg++])) {
					return false;
				}
			} else if (part.endsWith(" LIKE ?")) {
				boolean any = false;
				for (String like : part.split(" OR ")) {
					Object value = song.get(like.substring(0, like.length() - " LIKE ?".length()).trim());
					String held = args[arg++].replace("%", "").toLowerCase(Locale.ROOT);
					any |= value != null && value.toString().toLowerCase(Locale.ROOT).contains(held);
				}
				if (!any) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
