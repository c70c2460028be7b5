/*
 * Shows ChineseFragment, a new-music list, on its own, taps its second song and checks that zone 0
 * plays that song from QQ Music. Setup starts the music-service server, binds the loader service
 * and connects the Kitchen zone. Teardown stops playback, releases the speakers and stops the
 * server, with no sign-out step.
 */
package com.solrovia.playfi.qqmusic.ui.newmusic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A song of QQ Music's new music, tapped in its list, plays on a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewMusicPlayTest {

    @Before
    public void startWithASpeaker() throws Exception {
        MusicServiceServer.start();
        Screens.bindLoaderService();
        Speakers.connectZone("Kitchen");
    }

    @After
    public void stopEverything() {
        Speakers.stopPlayback();
        Speakers.release();
        MusicServiceServer.stop();
    }

    @Test
    public void aTappedSongPlaysOnTheSpeaker() throws Exception {
        ChineseFragment newMusic = Screens.show(new ChineseFragment(), R.style.Theme_QQMusic);
        // The list must load all six songs before anything is tapped.
        Wait.until(() -> newMusic.getItemCount() == 6);
        ListView list = newMusic.getListView();
        assertEquals("Lantern Dance", Screens.titles(list).get(1));

        // Adding the header count turns data row 1, Lantern Dance, into its ListView position.
        Screens.tap(list, list.getHeaderViewsCount() + 1);
        // the play task keeps the song once the player has taken it
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0) && QQMusicManager.getInstance().getCurrentTrack() != null);

        // Zone 0 reports QQ Music media as its source and the tapped song as its current song.
        assertEquals(PlaybackSource.QQMUSIC_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Lantern Dance", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        // The manager's current track carries the tapped song's id, 402.
        assertEquals("402", QQMusicManager.getInstance().getCurrentTrack().getTrackId());
    }
}
