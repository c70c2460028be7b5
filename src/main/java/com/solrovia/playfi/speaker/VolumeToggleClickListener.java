/*
 * Mute toggle for the header's volume control: it reads the current volume from the callbacks,
 * then either mutes and locks the seek bar or unmutes and restores it.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

class VolumeToggleClickListener implements View.OnClickListener {
    final ModuleHeaderView host;
    final ImageView icon;
    final SeekBar seekBar;

    VolumeToggleClickListener(ModuleHeaderView moduleHeaderView, ImageView imageView, SeekBar seekBar) {
        this.host = moduleHeaderView;
        this.icon = imageView;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View v) {
        // Negative values and 255 both count as muted, so such a click unmutes; e.g. 40 mutes,
        // while 255 or -1 unmutes.
        int rawVol = host.callbacks.getVolume();

        // 255 marks the muted state
        if (rawVol >= 0 && rawVol != 255) {
            // mute
            host.callbacks.setVolume(255);
            icon.setImageLevel(1);
            // Shows the callbacks' muted progress rather than 255, and dragging stays disabled
            // until unmuted.
            seekBar.setProgress(host.callbacks.getMutedProgress());
            seekBar.setEnabled(false);
        } else {
            // unmute
            host.callbacks.unmute();
            icon.setImageLevel(0);
            // Volume is read again after unmuting, so the bar shows the restored level.
            seekBar.setProgress(host.callbacks.getVolume());
            seekBar.setEnabled(true);
        }
    }
}
