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
import java.util.Map;

/** The device's media store in a test: the songs that the test puts in, with the columns asked for. */
public class DeviceMusic extends ContentProvider {
	private static final List<Map<String, Object>> songs = new ArrayList<>();

	/** Empties the media store, installs it and lets the app read it. */
	public static void install() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		songs.clear();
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
		File file = folder.newFile(title.replace(' ', '_').replace("'", "") + ".mp3");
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

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
			for (Map<String, Object> song : songs) {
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

	/** The "column=?" parts of the selection must equal their arguments; other parts pass. */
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
