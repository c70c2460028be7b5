/*
 * Drives the now-playing screen's options menu while the first track of the album Tidewater plays
 * on the Kitchen zone. Setup reaches that state through the UI: What's New, then its album row,
 * then the first track row. It then waits until the zone plays and the now-playing fragment is on
 * screen. The tests call the fragment's menu callbacks directly and wait for the effect on
 * TidalManager, the preset database or the view. close clears the presets, stops playback, closes
 * the activity and releases the speaker, in that order.
 */
package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.tidal.TidalScreens;
import com.solrovia.playfi.tidal.ui.nowplaying.NowPlayingFragment;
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
 * The menu of Tidal's now-playing screen, with a track of an album playing on the stand-in speaker
 * of the current zone: it adds the track to the favourites and saves what plays as a preset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TidalNowPlayingTest {

    private ActivityController<TidalActivity> controller;
    private TidalActivity activity;
    /**
     * Assigned only after setup has seen playback start and the screen change, so every test can
     * use it at once.
     */
    private NowPlayingFragment nowPlaying;

    @Before
    public void playTheFirstTrackOfTidewater() throws Exception {
        TidalScreens.start("tidal-secret");
        Speakers.connectZone("Kitchen");
        controller = TidalScreens.open();
        activity = controller.get();
        // Row 0 of the main menu opens What's New. The load is awaited because the next tap acts
        // on whatever list is shown.
        TidalScreens.loaded(TidalScreens.tap(activity, 0));
        // Index 3 of What's New is Tidewater, which follows the MOODS, Jazz Essentials and ALBUMS
        // rows.
        AbstractListFragment album = TidalScreens.loaded(TidalScreens.tap(activity, 3));
        // Position getHeaderViewsCount() is the first row after the list's header views, which is
        // the album's first track, Blue Hour.
        Screens.tap(album.getListView(), album.getListView().getHeaderViewsCount());
        // Waits for both playback and the screen change, so that shown below returns the
        // now-playing fragment and not the album list.
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0) && TidalScreens.shown(activity) instanceof NowPlayingFragment);
        nowPlaying = TidalScreens.shown(activity);
    }

    @After
    public void close() throws Exception {
        // the saved presets go, so that later tests start without them
        CompletableFuture.runAsync(() -> PresetRoomDatabase.getDatabase(activity.getApplication()).clearAllTables()).get();
        Speakers.stopPlayback();
        TidalScreens.close(controller);
        Speakers.release();
    }

    @Test
    public void theMenuAddsThePlayingTrackToTheFavourites() throws Exception {
        // The PopupMenu only supplies an empty Menu and a MenuInflater, so that the fragment's own
        // callbacks can fill and prepare the items.
        PopupMenu menu = new PopupMenu(activity, nowPlaying.getView());
        nowPlaying.onCreateOptionsMenu(menu.getMenu(), menu.getMenuInflater());
        nowPlaying.onPrepareOptionsMenu(menu.getMenu());
        MenuItem favourite = menu.getMenu().findItem(R.id.addToFavorites);
        // The item must be both enabled and titled with the add-to-favourite string before it is
        // selected, so the selection is made in its add state.
        Wait.until(() -> favourite.isEnabled() && activity.getString(R.string.Tidal_Add_To_Favorite).equals(favourite.getTitle().toString()));

        assertTrue(nowPlaying.onOptionsItemSelected(favourite));

        // Track 401 is the playing track. The favourite is waited for rather than asserted at
        // once.
        Wait.until(() -> TidalManager.getInstance().isFavoriteTrack(401));
    }

    @Test
    public void theMenuSavesWhatPlaysAsAPreset() throws Exception {
        assertTrue(nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_to_preset)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks that the click posted, so the follow-up dialog fragment can
        // be added before the wait.
        shadowOf(Looper.getMainLooper()).idle();

        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("Tidal.SavedPresetsAlertDialogFragmentTag") != null);
        PresetRepository presets = new PresetRepository(activity.getApplication());
        // The preset takes the name of the album that plays, Tidewater. The read runs off the test
        // thread, like the clearing in close, and repeats until the saved row appears.
        Wait.until(() -> CompletableFuture.supplyAsync(presets::getAllPresets).get().stream().anyMatch(preset -> "Tidewater".equals(preset.getName())));
    }

    /** A Tidal track can be sought in: the screen shows its seek bar (the player answers that the zone can seek). */
    @Test
    public void theScreenShowsTheSeekBarOfTheTrack() throws Exception {
        Wait.until(() -> nowPlaying.getView().findViewById(R.id.progressSeekBar).getVisibility() == android.view.View.VISIBLE);
    }
}
