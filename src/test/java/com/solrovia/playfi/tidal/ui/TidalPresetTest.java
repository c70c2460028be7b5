/*
 * Checks that TidalPresetSingleton records what Tidal plays and can start it again from a Preset.
 * One test plays a genre track through the UI and reads the recorded NowPlayingInfo. It then
 * builds a Preset from that name, media id and media URL and starts it after stopping playback.
 * The other test starts hand-built presets without opening any screen. Results are read back from
 * PlayerManager and TidalManager, and the PlayerError that startPreset returns separates success
 * from a content type it cannot play.
 */
package com.solrovia.playfi.tidal.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.tidal.TidalScreens;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Tidal presets on the stand-in speaker of the current zone: what a genre's track plays is what
 * a preset saves, that preset plays it again, and a playlist's preset plays the playlist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TidalPresetTest {

    /**
     * Set only by a test that opens the activity. JUnit makes a new instance for each test, so it
     * stays null in tests that start presets without a screen.
     */
    private ActivityController<TidalActivity> controller;

    @Before
    public void signInWithASpeaker() throws Exception {
        TidalScreens.start("tidal-secret");
        Speakers.connectZone("Kitchen");
    }

    @After
    public void close() {
        Speakers.stopPlayback();
        if (controller != null) {
            TidalScreens.close(controller);
        } else {
            // With no activity to close, the sign-in set up by TidalScreens.start is undone
            // directly on TidalManager.
            TidalManager.getInstance().logout();
        }
        Speakers.release();
    }

    /**
     * Builds a Tidal-source preset for the Kitchen zone with id 0. Only the name, the container id
     * and the content type vary between calls.
     */
    private static Preset preset(String name, String containerId, String contentType) {
        return new Preset(0L, PlaybackSource.TIDAL_MEDIA, name, "", "Tidal", containerId, contentType, "Tidal", "",
                Collections.singletonList("Kitchen"), Collections.singletonList(0), Collections.singletonList(false), true, "",
                null, null, null, 0, 0, "listener@example.com");
    }

    @Test
    public void whatAGenresTrackPlaysIsSavedAndPlayedAgain() throws Exception {
        controller = TidalScreens.open();
        TidalActivity activity = controller.get();
        // Main-menu row 4 opens the genres, and row 1 of that list is Rock.
        TidalScreens.loaded(TidalScreens.tap(activity, 4));
        AbstractListFragment rock = TidalScreens.loaded(TidalScreens.tap(activity, 1));
        // headers + 5 is the track Paper Moon in Rock's list: MOODS, Late Night Rock, ALBUMS,
        // Paper Moons, TRACKS, Paper Moon, Glass Rivers.
        Screens.tap(rock.getListView(), rock.getListView().getHeaderViewsCount() + 5);
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));

        // The source records the genre, not the tapped track: Rock with id 102, and the content
        // type genre kept in the media URL field.
        NowPlayingInfo saved = TidalPresetSingleton.getInstance().getPresetSource();
        assertEquals("Rock", saved.getName());
        assertEquals("102", saved.getMediaId());
        assertEquals("genre", saved.getMediaUrl());

        // Stopping first means the song read afterwards comes from the preset and not from the
        // earlier tap.
        Speakers.stopPlayback();
        // The media id goes into the preset's container id and the media URL into its content
        // type, in the order the helper takes them.
        assertEquals(PlayerError.NO_ERROR, TidalPresetSingleton.getInstance()
                .startPreset(preset(saved.getName(), saved.getMediaId(), saved.getMediaUrl()), Zone.ZONE_0));
        assertEquals(PlaybackSource.TIDAL_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Paper Moon", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
    }

    @Test
    public void aPlaylistsPresetPlaysThePlaylist() throws Exception {
        // A playlist preset with id 501 needs no open screen. startPreset alone queues the three
        // tracks of Jazz Essentials, starting from Blue Hour.
        assertEquals(PlayerError.NO_ERROR, TidalPresetSingleton.getInstance().startPreset(preset("Jazz Essentials", "501", "playlist"), Zone.ZONE_0));

        assertEquals("Blue Hour", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        assertEquals("Jazz Essentials", TidalManager.getInstance().getContainerName());
        assertEquals(3, TidalManager.getInstance().getTrackResultSet().getTracks().length);
        // A content type that no Tidal list holds plays nothing.
        assertEquals(PlayerError.INVALID_URL, TidalPresetSingleton.getInstance().startPreset(preset("Tracks", "401", "track"), Zone.ZONE_0));
    }
}
