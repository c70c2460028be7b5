/*
 * Now-playing screen for Deezer track and artist playback, with repeat, previous, play/pause, next
 * and shuffle controls and a seek bar. Repeat and shuffle state live in DeezerManager: the click
 * handlers change the manager first and then call the base handlers, which read the new state back
 * through getRepeatMode and isShuffleOn. artistPlayback is read in onStateRestored and decides the
 * playback source used for presets. The description text can act as a link that detaches this
 * fragment's listeners, broadcasts a log-out and opens the manager's logout URL in a browser.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.player.ErrorListener;
import com.solrovia.playfi.sdk.player.MetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerListener;

import java.util.ArrayList;

/**
 * Track-specific query and management for Now Playing, extending the general Deezer Now Playing functionality.
 */
public class NowPlayingFragment extends AbsNowPlayingFragment {
    /**
     * Set in onStateRestored; when true, getAudioSource reports DEEZER_ARTIST instead of
     * DEEZER_TRACK.
     */
    private boolean artistPlayback;

    @Override
    protected CharSequence getTitle() {
        return getString(com.dish.playfi.R.string.Now_Playing);
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return artistPlayback ? PlaybackSource.DEEZER_ARTIST : PlaybackSource.DEEZER_TRACK;
    }

    @Override
    protected void onRepeatButtonClicked(View view) {
        // The manager's mode changes before super, so the base handler sees the new mode through
        // getRepeatMode.
        deezerController.cycleRepeatMode();
        super.onRepeatButtonClicked(view);
    }

    @Override
    protected void onShuffleButtonClicked(View view) {
        // Flips the stored flag; super then reads it back through isShuffleOn.
        deezerController.setShuffleEnabled(!deezerController.isShuffleEnabled());
        super.onShuffleButtonClicked(view);
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        final ArrayList<ControlType> controls = new ArrayList<>();
        controls.add(ControlType.REPEAT);
        controls.add(ControlType.PREVIOUS_TRACK);
        controls.add(ControlType.PLAY_PAUSE);
        controls.add(ControlType.NEXT_TRACK);
        controls.add(ControlType.SHUFFLE);
        return controls;
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return deezerController.getRepeatMode();
    }

    @Override
    protected boolean isShuffleOn() {
        return deezerController.isShuffleEnabled();
    }

    @Override
    protected boolean isControlUpdatable(ControlType controlType) {
        // Returns false for every control type on this screen.
        return false;
    }

    @Override
    protected void onStateRestored(Bundle savedInstanceState) {
        super.onStateRestored(savedInstanceState);
        artistPlayback = deezerController.isArtistPlayback();
    }

    @Override
    protected boolean isSeekBarSupported() {
        return true;
    }

    @Override
    protected boolean isDescriptionClickable() {
        // For any status other than 2, the base class shows premiumPromptText as the description
        // and the click handler below applies.
        return DeezerManager.getInstance().getStatus() != 2;
    }

    @Override
    protected void onDescriptionTextClicked(View view) {
        // Removes this fragment from the pairing controller and from all three of the player's
        // listener kinds for the zone before logging out, so it gets no further callbacks.
        controller.removePairingEventListener(this);
        player.removeListener((PlayerListener) this, getZone());
        player.removeListener((ErrorListener) this, getZone());
        player.removeListener((MetadataListener) this, getZone());
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.log_out");
        getLocalBroadcastManager().sendBroadcast(intent);
        // The browser opens the logout URL only after the log-out broadcast has been sent.
        ApplicationSingleton.openBrowser(getActivity(), Uri.parse(deezerController.getLogoutUrl()));
    }
}
