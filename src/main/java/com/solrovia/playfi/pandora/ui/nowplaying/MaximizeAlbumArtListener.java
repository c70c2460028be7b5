/*
 * Each animation frame turns the animated fraction into a scale and an offset for the art view,
 * moving linearly from the thumbnail's size and position at fraction 0 to full size with no offset
 * at fraction 1. The info thumbnail's alpha follows the same fraction. The start and end sizes are
 * fixed at construction, and only the fragment's infoAlbumArt is read.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Grows the album art back from the info thumbnail's size and margins to the whole art holder,
 * step by step with the animation.
 */
class MaximizeAlbumArtListener implements ValueAnimator.AnimatorUpdateListener {

    private final NowPlayingFragment fragment;
    private final int oldWidth;
    private final int newWidth;
    private final int oldHeight;
    private final int newHeight;
    private final int oldBottomMargin;
    private final int oldTopMargin;
    private final int oldLeftMargin;
    private final int oldRightMargin;
    private final ImageView albumArtImageView;

    MaximizeAlbumArtListener(NowPlayingFragment fragment, int oldWidth, int newWidth, int oldHeight, int newHeight, int oldBottomMargin,
                             int oldTopMargin, int oldLeftMargin, int oldRightMargin, ImageView albumArtImageView) {
        this.fragment = fragment;
        this.oldWidth = oldWidth;
        this.newWidth = newWidth;
        this.oldHeight = oldHeight;
        this.newHeight = newHeight;
        this.oldBottomMargin = oldBottomMargin;
        this.oldTopMargin = oldTopMargin;
        this.oldLeftMargin = oldLeftMargin;
        this.oldRightMargin = oldRightMargin;
        this.albumArtImageView = albumArtImageView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float done = animation.getAnimatedFraction();
        // The scale is the interpolated width over the full width: old 100, new 400 and fraction
        // 0.5 give (100 + 150) / 400 = 0.625. A size of 0 keeps the scale at 1 rather than
        // dividing by zero.
        float scaleX = oldWidth > 0 && newWidth > 0 ? (oldWidth + (newWidth - oldWidth) * done) / newWidth : 1f;
        float scaleY = oldHeight > 0 && newHeight > 0 ? (oldHeight + (newHeight - oldHeight) * done) / newHeight : 1f;
        albumArtImageView.setScaleX(scaleX);
        albumArtImageView.setScaleY(scaleY);
        // Half the margin difference places the art where the thumbnail sat: left 40 and right 0
        // give 20 at fraction 0, shrinking to 0 at the end.
        albumArtImageView.setTranslationX((oldLeftMargin - oldRightMargin) * (1 - done) / 2f);
        albumArtImageView.setTranslationY((oldTopMargin - oldBottomMargin) * (1 - done) / 2f);
        // The thumbnail may not exist; its alpha rises from 0 to 1 with the fraction.
        if (fragment.infoAlbumArt != null) {
            fragment.infoAlbumArt.setAlpha(done);
        }
    }
}
