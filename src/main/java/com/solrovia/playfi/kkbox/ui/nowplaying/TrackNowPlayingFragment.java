/*
 * Shows playback for KKBOX tracks with repeat, previous, play/pause, next and shuffle controls and
 * a progress display. Repeat mode and shuffle are read from and changed through the session.
 * Instance state is neither saved nor restored, so these values come from the session rather than
 * from a Bundle.
 */
package com.solrovia.playfi.kkbox.ui.nowplaying;

import android.os.Bundle;
import android.view.View;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.KkboxNowPlayingFragment;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;

public class TrackNowPlayingFragment extends KkboxNowPlayingFragment {

    @Override
    protected RepeatMode getPlaybackController() {
        // Reports the repeat mode held by the session.
        return kkboxSession.getRepeatMode();
    }

    @Override
    protected boolean isPlaybackActive() {
        // Reports whether the session has shuffle enabled.
        return kkboxSession.isShuffleEnabled();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected PlaybackSource getSourceType() {
        return PlaybackSource.KKBOX_TRACK;
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        // Intentionally does nothing.
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Intentionally does nothing.
    }

    @Override
    protected boolean showsProgress() {
        return true;
    }

    @Override
    protected void onRepeatButtonClicked(View view) {
        // The session's repeat mode advances before the superclass handler runs.
        kkboxSession.cycleRepeatMode();
        super.onRepeatButtonClicked(view);
    }

    @Override
    protected void onShuffleButtonClicked(View view) {
        // Flips shuffle in the session, so enabled becomes disabled and disabled becomes enabled,
        // before calling the superclass handler.
        kkboxSession.setShuffleEnabled(!kkboxSession.isShuffleEnabled());
        super.onShuffleButtonClicked(view);
    }

    @Override
    protected ArrayList<AbstractNowPlayingFragment.ControlType> getVisibleControls() {
        ArrayList<AbstractNowPlayingFragment.ControlType> controlArray = new ArrayList<>();
        controlArray.add(AbstractNowPlayingFragment.ControlType.REPEAT);
        controlArray.add(AbstractNowPlayingFragment.ControlType.PREVIOUS_TRACK);
        controlArray.add(AbstractNowPlayingFragment.ControlType.PLAY_PAUSE);
        controlArray.add(AbstractNowPlayingFragment.ControlType.NEXT_TRACK);
        controlArray.add(AbstractNowPlayingFragment.ControlType.SHUFFLE);
        return controlArray;
    }
}
