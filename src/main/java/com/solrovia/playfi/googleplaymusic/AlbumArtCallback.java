package com.solrovia.playfi.googleplaymusic;

import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtLoader;

/**
 * Redraws a list once the art of one of its rows is loaded; the row then takes it from the cache.
 */
class AlbumArtCallback implements AlbumArtLoader.Callback {
    private final BaseAdapter adapter;

    AlbumArtCallback(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onArtLoaded(Drawable art, String request) {
        adapter.notifyDataSetChanged();
    }
}
