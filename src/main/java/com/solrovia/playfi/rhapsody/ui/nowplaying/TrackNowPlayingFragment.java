/*
 * Provides the now-playing screen for on-demand Rhapsody tracks, with repeat, previous,
 * play/pause, next and shuffle, a seek bar and an empty title. Repeat and shuffle state live in
 * the API singleton. The button handlers change that state there before handing on to the base
 * class, and getRepeatMode and isShuffleOn read it back from the same place.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import android.view.View;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;

public class TrackNowPlayingFragment extends AbsNowPlayingFragment {

    @Override
    protected RepeatMode getRepeatMode() {
        return rhapsodyManager.getRepeatMode();
    }

    @Override
    protected boolean isShuffleOn() {
        return rhapsodyManager.isShuffleOn();
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.RHAPSODY_TRACK;
    }

    @Override
    protected boolean isControlUpdatable(AbstractNowPlayingFragment.ControlType control) {
        // No control is reported as updatable on the track screen.
        return false;
    }

    @Override
    protected void onRepeatButtonClicked(View view) {
        // The mode is cycled first, so the new value is already in place when the base handler
        // runs.
        rhapsodyManager.cycleRepeatMode();
        super.onRepeatButtonClicked(view);
    }

    @Override
    protected void onShuffleButtonClicked(View view) {

        // Flips shuffle in the API, then defers to the base handler.
        rhapsodyManager.setShuffleOn(!rhapsodyManager.isShuffleOn());
        super.onShuffleButtonClicked(view);
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        ArrayList<ControlType> result = new ArrayList<ControlType>();
        result.add(ControlType.REPEAT);
        result.add(ControlType.PREVIOUS_TRACK);
        result.add(ControlType.PLAY_PAUSE);
        result.add(ControlType.NEXT_TRACK);
        result.add(ControlType.SHUFFLE);
        return result;
    }

    @Override
    protected CharSequence getTitle() {
        return "";
    }

    @Override
    protected boolean isSeekBarSupported() {
        return true;
    }

    @Override
    protected int getOptionsMenuResId() {
        return R.menu.rhapsody_now_playing_track_menu;
    }

    @Override
    protected int getToolbarTintAttr() {
        return R.drawable.rhapsody_ab_main_icon_full;
    }

}
