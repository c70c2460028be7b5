/*
 * Plays a looping 30-frame animation on host.setupImage: each run looks up a drawable named from
 * host.getTitleText() plus a two-digit frame number, tints it with host.pulseColor, places it as
 * layer 1 of host.iconDrawables and reposts itself.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Used to handle the animation of the frames that contain the setup images.
 */
class FrameAnimator implements Runnable {

    final SurroundSetupProgressFragment host;
    /**
     * Next frame index, 0 to 29; it lives on this instance, so the sequence continues across
     * reposts.
     */
    private int frame;

    FrameAnimator(final SurroundSetupProgressFragment host) {
        this.host = host;
        this.frame = 0;
    }

    @Override
    public void run() {

        // Wrap the frames back to the start when reaching the end.
        if (frame == 30)
            frame = 0;

        // Build a new resource id for the bitmap.
        String baseTitle = host.getTitleText();
        String frameToUse;

        // Pads to two digits: frame 7 gives title + "07", frame 12 gives title + "12".
        if (frame < 10) {
            frameToUse = baseTitle + "0" + frame;
        } else {
            frameToUse = baseTitle + frame;
        }

        int id = host.themedContext
                .getResources()
                .getIdentifier(frameToUse, "drawable", host.themedContext.getPackageName());
        // getIdentifier returns 0 when no resource has that name, so a missing frame stops the
        // animation with an exception.
        if (id == 0) throw new IllegalStateException("Resource [" + frameToUse + "] not found");

        Drawable icon = host.decodeBitmapDrawable(id);
        icon = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(icon, host.pulseColor);
        host.iconDrawables[1] = icon;

        // Replace the displayed image.
        host.setupImage.setImageDrawable((new LayerDrawable(host.iconDrawables)));

        // Update the frame index.
        frame++;

        // 1000 / 30 is integer division, giving 33 ms between frames; the reposting is
        // unconditional, so the loop runs until the callback is removed.
        host.setupImage.postDelayed(this, (1000 / 30));
    };
}
