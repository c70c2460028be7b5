/*
 * Walks DropboxActivity from sign-in to playback against the music-service server. Setup writes
 * that server's Dropbox URL to the SDK preferences before the manager is initialised. It then
 * clears any saved session and the default preferences, so the activity starts at its login screen
 * and asks for a music folder. listOf waits until the wanted browse screen is on top with exactly
 * the expected row count. Teardown clears the session again and stops playback before releasing
 * the speaker and the server.
 */
package com.solrovia.playfi.dropbox.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Dropbox from its screen against the music-service stand-in: sign in, choose the music folder,
 * and a tapped file of it plays on a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DropboxActivityTest {

    private DropboxActivity activity;

    @Before
    public void serverAndSpeaker() throws Exception {
        MusicServiceServer.start();
        Speakers.connectZone("Kitchen");
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so initialize below reads this URL.
        context.getSharedPreferences("com.solrovia.playfi.sdk.preferences", Context.MODE_PRIVATE).edit()
                .putString("dropbox_api_url", MusicServiceServer.url() + "/dropbox").commit();
        DropboxManager.getInstance().initialize(context);
        // Clearing the session is what makes the login screen the first one shown.
        DropboxManager.getInstance().clearSession();
        // The default preferences hold the chosen music folder; clearing them makes the set-up
        // step ask for it again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    @After
    public void stopEverything() {
        DropboxManager.getInstance().clearSession();
        Speakers.stopPlayback();
        Speakers.release();
        MusicServiceServer.stop();
    }

    private Fragment shown() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The parameter type makes the folder list a BrowseFragment too, so one helper serves both the
     * folder and the file screens.
     */
    private ListView listOf(Class<? extends BrowseFragment> screen, int rows) throws Exception {
        // Each check guards the next: screen class, then list view, then adapter; the count must
        // match exactly, so a list with more rows never satisfies the wait.
        Wait.until(() -> screen.isInstance(shown()) && ((BrowseFragment) shown()).getListView() != null
                && ((BrowseFragment) shown()).getListView().getAdapter() != null
                && ((BrowseFragment) shown()).getListView().getAdapter().getCount() == rows);
        return ((BrowseFragment) shown()).getListView();
    }

    @Test
    public void signInChooseTheMusicFolderAndPlayAFile() throws Exception {
        activity = Robolectric.buildActivity(DropboxActivity.class).setup().get();
        Wait.until(() -> shown() instanceof LoginFragment);

        ((EditText) activity.findViewById(R.id.dropbox_username)).setText("listener@example.com");
        ((EditText) activity.findViewById(R.id.dropbox_password)).setText("dropbox-secret");
        activity.findViewById(R.id.dropbox_sign_in).performClick();

        // signed in, the set-up asks where the music is
        Wait.until(() -> shown() instanceof SetUpFragment);
        // Choosing the music folder opens a list of two folders.
        activity.findViewById(R.id.dropbox_choose_music_folder).performClick();
        ListView folders = listOf(SelectMusicFolderFragment.class, 2);
        // Rows are read through toString, which gives the folder names.
        assertEquals(Arrays.asList("Music", "Shared"), Arrays.asList(
                folders.getAdapter().getItem(0).toString(), folders.getAdapter().getItem(1).toString()));

        Screens.tap(folders, 0);
        ListView files = listOf(BrowseFragment.class, 4);
        // Row 1 is the second of the four rows in the chosen folder.
        assertEquals("Cold Coffee.wav", files.getAdapter().getItem(1).toString());
        // Tapping a folder stores its path under this key in the default preferences.
        assertEquals("/Music", PreferenceManager.getDefaultSharedPreferences(activity).getString("dropbox_music_directory_name", null));

        Screens.tap(files, 1);
        // Playback begins on the Kitchen speaker only after a while, so the wait is on zone 0.
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.DROPBOX_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        // The song name is the file name without its .wav extension.
        assertEquals("Cold Coffee", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
    }
}
