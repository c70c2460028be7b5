package com.solrovia.playfi.pandora.ui;

import android.content.Context;

import com.solrovia.playfi.pandora.ui.bookmark.TrackBookmarker;

/**
 * Hands the Pandora Now Playing screen its helpers, made for the screen's themed context.
 */
public final class ImageSizes {

    private static final ImageSizes INSTANCE = new ImageSizes();

    private ImageSizes() {
    }

    public static ImageSizes getInstance() {
        return INSTANCE;
    }

    /**
     * The bookmarker that adds the playing track to the user's bookmarks and tells the outcome in
     * a toast of the context.
     */
    public TrackBookmarker getTrackBookmarker(Context context) {
        return new TrackBookmarker(context);
    }
}
