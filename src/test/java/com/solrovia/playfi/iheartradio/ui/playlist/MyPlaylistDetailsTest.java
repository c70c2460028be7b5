/*
 * Checks that MyPlaylistDetailsFragment shows each track once after a track is added to the
 * playlist it displays. Setup starts the server, signs in and builds an activity; the test creates
 * a one-track playlist, hands it to the fragment as the serialised playlist object, then runs
 * AddToPlaylistTask with a second track. waitFor idles the main looper on every round and gives up
 * after about five seconds, leaving the assertions to report a timeout.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.ui.tasks.AddToPlaylistTask;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/**
 * The tracks of one of the user's playlists against the music-service stand-in: a track added to
 * the shown playlist is told to the screen, which loads the playlist again and shows each track
 * once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyPlaylistDetailsTest {

    private final IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();

    private AppCompatActivity activity;

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        manager.init(RuntimeEnvironment.getApplication(), "device-1", "Play-Fi", "client-key");
        manager.login("listener@example.com", "iheartradio-secret");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_IHeartRadio);
    }

    @After
    public void signOut() {
        manager.logout();
        MusicServiceServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aTrackAddedToTheShownPlaylistShowsOnceAfterTheReload() throws Exception {
        // Created with track 401 only, so the first load must show exactly one row.
        String id = manager.createPlaylist("Road Trip", new int[]{401}).getId();
        Bundle args = new Bundle();
        // the playlist as My Playlists lists it, with its owner
        args.putSerializable("com.solrovia.playfi.iheartradio.extra.curated_playlist_object",
                manager.getUserCollection(0, 100, "", false, "").getCuratedPlaylists()[0]);
        MyPlaylistDetailsFragment details = new MyPlaylistDetailsFragment();
        details.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commitNow();
        waitFor(() -> details.getItemCount() >= 1);
        assertEquals(1, details.getItemCount());

        // Adds track 403 and gives the task the activity's LocalBroadcastManager, through which
        // the screen is expected to hear of the change and reload.
        new AddToPlaylistTask(activity, null, id, new int[]{403}, false,
                LocalBroadcastManager.getInstance(activity)).execute();
        waitFor(() -> details.getItemCount() >= 2);
        // Further idling after two rows appear gives any second reload time to add a duplicate,
        // which the counts of 2 below would catch.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Both the fragment's trackIds and its item count must be 2, one entry each for 401 and
        // 403.
        assertEquals(2, details.trackIds.length);
        assertEquals(2, details.getItemCount());
    }
}
