/*
 * Walks the SoundMachine main menu and browse screens, each shown as a fragment in its own
 * AppCompatActivity. Broadcasts.collect captures the broadcast that a tap sends, and that
 * broadcast's extras become the next screen's arguments. Setup starts MusicServiceServer, connects
 * the Kitchen zone and signs SoundMachineFacade in. Teardown stops playback, logs out, releases
 * the speakers and stops the server.
 */
package com.solrovia.playfi.soundmachine.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.soundmachine.BrowseRequestType;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Browsing SoundMachine as its screens join: the main menu asks for a browse screen by broadcast,
 * the browse screen lists what the music-service stand-in serves, and a chosen mix plays on a
 * simulated speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundMachineBrowseTest {

    /**
     * Shared prefix of the screen actions and the extra keys.
     */
    private static final String PREFIX = "com.solrovia.playfi.soundmachine.";
    /**
     * Intents collected for the two screen actions. tap clears the list before each click, so
     * index 0 is that click's broadcast.
     */
    private List<Intent> broadcasts;

    @Before
    public void signInWithASpeaker() throws Exception {
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");
        SoundMachineFacade.getInstance().init(RuntimeEnvironment.getApplication());
        SoundMachineFacade.getInstance().login("listener@example.com", "soundmachine-secret");

        broadcasts = Broadcasts.collect(PREFIX + "common_browse_fragment", PREFIX + "now_playing_fragment");
    }

    @After
    public void stopEverything() {
        Speakers.stopPlayback();
        SoundMachineFacade.getInstance().logout();
        Speakers.release();
        MusicServiceServer.stop();
    }

    /**
     * The theme is set before the fragment is added, so inflation uses it. commitNow and idling
     * the main looper leave the view built and posted work done before the caller uses the
     * fragment.
     */
    private static <T extends Fragment> T show(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_SoundMachine);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The browse screen that a broadcast asked for, with the broadcast's extras as its arguments. */
    private static CommonBrowseFragment browse(Intent request, int rows) throws Exception {
        // The request's extras are copied into a new Bundle as arguments. The wait then needs
        // exactly rows items, so any other count keeps it waiting.
        CommonBrowseFragment fragment = new CommonBrowseFragment();
        fragment.setArguments(new Bundle(request.getExtras()));
        show(fragment);
        Wait.until(() -> fragment.getItemCount() == rows);
        return fragment;
    }

    private Intent tap(ListView list, int row) throws Exception {
        broadcasts.clear();
        // Positions count the header views, so row 0 is the first data row. The click passes 0 as
        // the row id.
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        list.performItemClick(view, list.getHeaderViewsCount() + row, 0);
        Wait.until(() -> !broadcasts.isEmpty());
        return broadcasts.get(0);
    }

    private static String title(ListView list, int row) {
        // The adapter item at that position must be a ListItem. Its title is returned as a plain
        // string.
        return ((ListItem) list.getAdapter().getItem(list.getHeaderViewsCount() + row)).getTitle().toString();
    }

    @Test
    public void aMixChosenFromTheMenuPlaysOnTheSpeaker() throws Exception {
        SoundMachineMainMenuFragment menu = show(new SoundMachineMainMenuFragment());
        assertEquals(4, menu.getItemCount());
        // The third menu entry, row 2, is the one expected to ask for mixes.
        Intent request = tap(menu.getListView(), 2);
        assertEquals(PREFIX + "common_browse_fragment", request.getAction());
        assertEquals(BrowseRequestType.MIXES, request.getSerializableExtra(PREFIX + "extra.request_type"));

        // The menu's request becomes the browse screen's arguments, and two mixes are expected.
        CommonBrowseFragment mixes = browse(request, 2);
        assertEquals("Folk Mix", title(mixes.getListView(), 0));
        assertEquals(PREFIX + "now_playing_fragment", tap(mixes.getListView(), 0).getAction());
        // Playing the mix sets zone 0's source to SOUNDMACHINE_MEDIA and the facade's station id.
        assertEquals(PlaybackSource.SOUNDMACHINE_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("1201", SoundMachineFacade.getInstance().getStationId());
    }

    @Test
    public void aGenreOpensOnlyItsOwnPlaylists() throws Exception {
        // Builds by hand a request for the genres list, with its request type and action-bar
        // title.
        Intent genres = new Intent().putExtra(PREFIX + "extra.request_type", BrowseRequestType.GENRES)
                .putExtra(PREFIX + "extra.action_bar_title", "Genres");
        CommonBrowseFragment genreList = browse(genres, 2);
        // Row 1, the second genre, sends GENRE_PLAYLIST with that genre's id.
        Intent pop = tap(genreList.getListView(), 1);
        assertEquals(BrowseRequestType.GENRE_PLAYLIST, pop.getSerializableExtra(PREFIX + "extra.request_type"));
        assertEquals("102", pop.getStringExtra(PREFIX + "extra.genre_id"));

        // Exactly one playlist is expected: the genre's own.
        CommonBrowseFragment playlists = browse(pop, 1);
        assertEquals("Late Night Pop", title(playlists.getListView(), 0));
    }
}
