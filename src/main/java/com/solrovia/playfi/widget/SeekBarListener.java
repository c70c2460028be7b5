package com.solrovia.playfi.widget;

import android.widget.SeekBar;

import com.solrovia.playfi.sdk.player.AudioSource;
import com.solrovia.playfi.sdk.player.SuccessfulAction;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final AbstractNowPlayingFragment owner;

    SeekBarListener(final AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        owner.onSeekBarProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Lock the time display while the seek bar is being dragged
        owner.timeDisplayLocked = true;
        // The lock is set before onSeekBarStart runs.
        owner.onSeekBarStart(seekBar);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // When disableSeekBar returns true, nothing is sought, but the lock is still released
        // below.
        if (!owner.disableSeekBar(seekBar)) {
            // Calculate a skip to time from the seek bar percentage and the track duration
            final int percent = seekBar.getProgress();
            final int duration = owner.player.getDuration(owner.getZone());
            // Progress is treated as a percentage of duration. Example: 50 of a 240 duration gives
            // 120. A zero duration gives 0, which takes the next-track path.
            final int skipTime = (int) (percent * .01 * duration);

            // Near the end of the track, possibly move on to the next track instead of seeking
            if (skipTime > (duration - 10)) {
                final AudioSource targetAudioSource = owner.player.findAudioSource(owner.getAudioSource());

                // lms is true only when the player answers that the zone may skip forward.
                final boolean lms = owner.player.dispatch(391802, new Object[]{ "fe23ht2207d99r74oif169a5fwz035h634g65q64", owner.appState.getCurrentZone(), true }) instanceof SuccessfulAction;

                // All three must hold. Otherwise nothing happens: no next track and no seek.
                if (targetAudioSource != null && targetAudioSource.supportsNext(null) && lms) {
                    owner.startNextTrackTask();
                }
            } else {
                // Seek to the chosen position
                owner.player.seekTo(skipTime, owner.getZone());
            }
        }

        // Release lock on time display
        owner.timeDisplayLocked = false;
    }
}
