package com.solrovia.playfi.sdk.player;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Loads an image for the player off the main thread.
 */
class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
    private final PlayFiPlayer player;

    BitmapLoadTask(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return urls.length == 0 ? null : player.loadBitmap(urls[0]);
    }
}
