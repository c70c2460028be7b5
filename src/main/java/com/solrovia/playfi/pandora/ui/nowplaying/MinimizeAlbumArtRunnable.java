package com.solrovia.playfi.pandora.ui.nowplaying;

import android.view.View;
import android.widget.ImageView;

/**
 * Shrinks the album art into the corner of the info panel (the place of the info thumbnail), so
 * that the station's explanation shows beside it.
 */
class MinimizeAlbumArtRunnable implements Runnable {

    private final NowPlayingFragment fragment;
    private final ImageView albumArtImageView;

    MinimizeAlbumArtRunnable(NowPlayingFragment fragment, ImageView albumArtImageView) {
        this.fragment = fragment;
        this.albumArtImageView = albumArtImageView;
    }

    @Override
    public void run() {
        View target = fragment.infoAlbumArt;
        if (target == null || albumArtImageView.getWidth() == 0 || albumArtImageView.getHeight() == 0) {
            return;
        }
        albumArtImageView.setPivotX(albumArtImageView.getWidth());
        albumArtImageView.setPivotY(0);
        albumArtImageView.animate()
                .scaleX(target.getWidth() / (float) albumArtImageView.getWidth())
                .scaleY(target.getHeight() / (float) albumArtImageView.getHeight())
                .setDuration(fragment.mediumAnimTime)
                .start();
    }
}
