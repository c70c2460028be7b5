/*
 * Dialog button handler that, on any click, has the owning now-playing screen save to a preset,
 * whichever button index is reported.
 */
package com.solrovia.playfi.widget;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

    final AbstractNowPlayingFragment owner;

    OkClickListener(final AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        owner.saveToPreset();
    }
}
