/*
 * Fetches item art over HTTP and keeps each decoded image in a map keyed by URL and shared by
 * every loader. Callers can read only the map, fetch on their own thread, or queue a load on one
 * background thread whose result is posted back to the main thread through the callback. A cache
 * hit or a null URL answers the callback at once, on the calling thread. Failed loads are not
 * stored, so a later request tries the URL again.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the art of library items from their art URLs in the background and keeps what it loaded;
 * items without art get none.
 */
public class AlbumArtLoader {

    /**
     * Shared by all instances and guarded by locking on itself, since the loader thread writes
     * while other threads read.
     */
    private static final Map<String, Drawable> CACHE = new HashMap<>();
    /**
     * One thread for all instances, so queued loads run one at a time in the order they were
     * queued.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Told when an item's art is there (null when it has none); request names the item. */
    public interface Callback {

        void onArtLoaded(Drawable art, String request);
    }

    public AlbumArtLoader(Context context) {
        this.context = context;
    }

    public Drawable getCachedArt(GooglePlayAlbum album) {
        return cached(album.getArtUrl());
    }

    public Drawable getCachedArt(GooglePlayArtist artist) {
        return cached(artist.getArtUrl());
    }

    public Drawable getCachedArt(GooglePlayTrack track) {
        return cached(track.getArtUrl());
    }

    /**
     * The album's art, loaded now when it isn't kept yet (not on the main thread).
     */
    public Drawable getArt(GooglePlayAlbum album) {
        // The fetch runs on the caller's thread; on the main thread Android refuses network
        // access, and the caught error makes this return null.
        Drawable art = cached(album.getArtUrl());
        return art != null ? art : fetch(album.getArtUrl());
    }

    public void loadArt(GooglePlayAlbum album, Callback callback) {
        load(album.getArtUrl(), album.getAlbumTitle(), callback);
    }

    public void loadArt(GooglePlayArtist artist, Callback callback) {
        load(artist.getArtUrl(), artist.getArtistName(), callback);
    }

    public void loadArt(GooglePlayTrack track, Callback callback) {
        load(track.getArtUrl(), track.getAlbumNameForCurrentTrack(), callback);
    }

    /** Playlists have no art of their own. */
    public void loadPlaylistArt(GooglePlayPlaylist playlist, Callback callback) {
        callback.onArtLoaded(null, playlist.getPlaylistName());
    }

    private void load(String url, String request, Callback callback) {
        Drawable art = cached(url);
        // A hit needs no work, and with no URL there is nothing to fetch, so both answer
        // synchronously, the second with null.
        if (art != null || url == null) {
            callback.onArtLoaded(art, request);
            return;
        }
        LOADER.execute(() -> {
            Drawable loaded = fetch(url);
            // The result, null on any failure, reaches the callback on the main thread.
            mainHandler.post(() -> callback.onArtLoaded(loaded, request));
        });
    }

    private static Drawable cached(String url) {
        synchronized (CACHE) {
            return url == null ? null : CACHE.get(url);
        }
    }

    private Drawable fetch(String url) {
        if (url == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // A status of 400 or more gives null without reading the body.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // decodeStream gives null for bytes it can't decode as an image, and such results are
            // not cached.
            if (bitmap == null) {
                return null;
            }
            Drawable art = new BitmapDrawable(context.getResources(), bitmap);
            synchronized (CACHE) {
                CACHE.put(url, art);
            }
            return art;
        } catch (Exception e) {
            return null;
        }
    }
}
