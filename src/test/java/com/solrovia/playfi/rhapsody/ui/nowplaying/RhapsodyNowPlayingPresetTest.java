/*
 * Plays a track from an artist's top tracks on a connected zone, then saves it as a preset from
 * the now-playing screen's menu. The test broadcasts the top-tracks action, waits for the list,
 * taps one track by its title, and waits for TrackNowPlayingFragment. It then selects the
 * save-to-preset item and confirms the dialog. Finally it waits both for the saved-presets dialog
 * fragment and for a preset with the artist's name in the repository. Teardown clears the preset
 * tables, stops playback, signs out and releases the speakers, in that order.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CompletableFuture;

/**
 * The menu of Rhapsody's now-playing screen saves what plays on the stand-in speaker of the current
 * zone as a preset, and the Rhapsody screen shows the saved-preset dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyNowPlayingPresetTest {

    private ActivityController<RhapsodyActivity> controller;

    @Before
    public void signInWithASpeaker() throws Exception {
        // The zone is connected before sign-in and before the screen opens.
        Speakers.connectZone("Kitchen");
        RhapsodyScreens.signIn();
        controller = RhapsodyScreens.open();
    }

    @After
    public void signOut() throws Exception {
        // the saved preset goes, so that later tests start without it
        CompletableFuture.runAsync(() -> PresetRoomDatabase.getDatabase(controller.get().getApplication()).clearAllTables()).get();
        Speakers.stopPlayback();
        RhapsodyScreens.signOut(controller);
        Speakers.release();
    }

    @Test
    public void theMenuSavesWhatPlaysAsAPreset() throws Exception {
        RhapsodyActivity activity = controller.get();
        Intent topTracks = new Intent("com.solrovia.playfi.rhapsody.artists_top_tracks_fragment")
                .putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", "201")
                .putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", "Oskar Lind Trio");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(topTracks);
        // Idling delivers the broadcast, so the top-tracks fragment is in the container before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AbstractListFragment tracks = RhapsodyScreens.shown(activity);
        Wait.until(() -> tracks.getItemCount() > 0);
        // The row is found by its title, so the test does not depend on where that track sits in
        // the list.
        Screens.tap(tracks.getListView(), tracks.getListView().getHeaderViewsCount() + Screens.titles(tracks.getListView()).indexOf("Cold Coffee"));
        Wait.until(() -> RhapsodyScreens.shown(activity) instanceof TrackNowPlayingFragment);
        TrackNowPlayingFragment nowPlaying = RhapsodyScreens.shown(activity);

        // A RoboMenuItem carries only the item id, which is enough for the fragment's handler;
        // true means the fragment handled the item.
        assertTrue(nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_to_preset)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the positive button posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("Rhapsody.SavedPresetsAlertDialogFragmentTag") != null);
        // the preset is named after the list that plays, the artist's top tracks
        PresetRepository presets = new PresetRepository(activity.getApplication());
        // getAllPresets also runs off the main thread; the wait repeats the query until a preset
        // with the artist's name appears.
        Wait.until(() -> CompletableFuture.supplyAsync(presets::getAllPresets).get().stream().anyMatch(preset -> "Oskar Lind Trio".equals(preset.getName())));
    }
}
