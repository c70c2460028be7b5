/*
 * Checks that confirming the Qobuz preset dialog with a typed name saves what zone 0 is playing as
 * a preset, and broadcasts a request to show that saved preset. Setup clears the preset database,
 * starts the music-service server, connects the Kitchen zone, signs in, favourites a track and
 * starts a favourites preset so that something is playing. Teardown stops playback, signs out,
 * releases the speakers and stops the server. The test shows the dialog on a plain activity, types
 * a name and presses OK. It then polls both the preset repository and a local-broadcast receiver,
 * because saving and broadcasting finish after the click.
 */
package com.solrovia.playfi.qobuz.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.QobuzPresetSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The preset name dialog of Qobuz: what Qobuz plays on the Kitchen stand-in speaker is saved as a
 * preset under the typed name, and the Qobuz screens are told to show the saved preset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresetDialogTest {

    private final QobuzSession qobuz = QobuzSession.getInstance();

    @Before
    public void playFavouritesInTheKitchen() throws Exception {
        // the database outlives the test: earlier tests' presets are cleared
        Executors.newSingleThreadExecutor().submit(
                () -> PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables()).get();
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");
        qobuz.initialize(RuntimeEnvironment.getApplication());
        qobuz.login("listener@example.com", "qobuz-secret", QobuzFactory.getExternalId());
        Track favourite = qobuz.searchTracks("standard", 10, 0).getItems()[0];
        // The favourite gives the favourites preset a track to play.
        qobuz.addFavorite(favourite.getID(), FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS);
        // The preset has the same shape the preset player's own test uses: a Qobuz-track preset
        // named Favourites for the Kitchen device, with content type favorite.
        Preset favourites = new Preset(0L, PlaybackSource.QOBUZ_TRACK, "Favourites", "", "Qobuz", "favorites", "favorite",
                "Qobuz", "", Collections.singletonList("Kitchen"), Collections.singletonList(0),
                Collections.singletonList(false), true, "", null, null, null, 0, 0, "listener@example.com");
        // Asserting NO_ERROR here makes a playback failure show up in setup rather than later as
        // an empty or wrong saved preset.
        assertEquals(PlayerError.NO_ERROR, QobuzPresetSingleton.getInstance().startPreset(favourites, Zone.ZONE_0));
    }

    @After
    public void stopEverything() {
        Speakers.stopPlayback();
        qobuz.logout();
        Speakers.release();
        MusicServiceServer.stop();
    }

    /** The database refuses the main thread, so the presets are read on another one. */
    private static List<Preset> savedPresets(PresetRepository presets) throws Exception {
        // A fresh single-thread executor serves each read and is shut down in finally; get()
        // blocks until the query finishes and rethrows any failure wrapped in an
        // ExecutionException.
        ExecutorService reader = Executors.newSingleThreadExecutor();
        try {
            return reader.submit(presets::getAllPresets).get();
        } finally {
            reader.shutdown();
        }
    }

    @Test
    public void whatPlaysIsSavedUnderTheTypedName() throws Exception {
        List<Intent> shown = new ArrayList<>();
        // The receiver is registered before the dialog opens so the broadcast sent on save is not
        // missed; it records every intent with the show-saved-preset action.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent);
            }
        }, new IntentFilter("com.solrovia.playfi.qobuz.show_saved_preset_dialog"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_Qobuz);

        PresetDialog dialog = new PresetDialog();
        // showNow commits the fragment at once, so getDialog() already returns the AlertDialog on
        // the next line.
        dialog.showNow(activity.getSupportFragmentManager(), "PresetDialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // Idling the main looper lets the dialog set up its views before the EditText is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The name goes into the first EditText found under the dialog's window.
        Screens.find(alert.getWindow().getDecorView(), EditText.class).setText("Morning");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        PresetRepository presets = new PresetRepository(RuntimeEnvironment.getApplication());
        // Polls at most 500 times with 10 ms sleeps, about five seconds plus the idle time, until
        // a broadcast has arrived and a preset is stored; each turn idles the main looper so
        // posted callbacks run.
        for (int i = 0; i < 500 && (shown.isEmpty() || savedPresets(presets).isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<Preset> saved = savedPresets(presets);
        // Exactly one preset, since setup cleared the tables; it carries the typed name, the
        // Qobuz-track source and the Kitchen device.
        assertEquals(1, saved.size());
        assertEquals("Morning", saved.get(0).getName());
        assertEquals(PlaybackSource.QOBUZ_TRACK, saved.get(0).getSource());
        assertEquals(Collections.singletonList("Kitchen"), saved.get(0).getDeviceNames());
        // One broadcast, with the typed name as its title extra and the device name as its
        // subtitle extra.
        assertEquals(1, shown.size());
        assertEquals("Morning", shown.get(0).getStringExtra("title_text_string"));
        assertEquals("Kitchen", shown.get(0).getStringExtra("sub_text_string"));
    }
}
