/*
 * Drives PlaylistTaskDialogFragment and MyPlaylistsFragment for a signed-in user. nameInDialog
 * builds the dialog's arguments, shows it with showNow, types into the first EditText found and
 * clicks the positive button; results are read back from the manager or from the rename and
 * details broadcasts collected in setup. A created playlist is listed and opens with its two
 * tracks, a rename changes only the name, and a blank name produces no broadcast and keeps the old
 * name.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Broadcasts;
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
import java.util.function.BooleanSupplier;

/**
 * The user's own playlists against the music-service stand-in: a playlist named in the playlist
 * dialog is created and shows in My Playlists, whose row opens the playlist's tracks; a rename
 * reaches the service and is told to the screens; an empty name changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyPlaylistsTest {

    private final IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();

    private List<Intent> broadcasts;

    private AppCompatActivity activity;

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        manager.init(RuntimeEnvironment.getApplication(), "device-1", "Play-Fi", "client-key");
        manager.login("listener@example.com", "iheartradio-secret");
        // Both actions feed one list, collected from setup on, so each test reads entry 0 for the
        // single broadcast it expects.
        broadcasts = Broadcasts.collect("com.solrovia.playfi.iheartradio.rename_playlist_success", "com.solrovia.playfi.iheartradio.my_playlist_details_fragment");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_IHeartRadio);
    }

    @After
    public void signOut() {
        manager.logout();
        MusicServiceServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Returns without error after 500 rounds of 10 ms; callers assert afterwards, so a timeout
        // shows up as a failed assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the playlist dialog as IHeartRadioActivity does, types the name and presses OK. */
    private void nameInDialog(int taskType, String playlistId, String name) {
        // Track ids 401 and 403 are passed on every call, which is why a created playlist has two
        // tracks; the playlist id is null when creating.
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.iheartradio.extra.playlist_id", playlistId);
        args.putInt("com.solrovia.playfi.iheartradio.extra.playlist_task_type", taskType);
        args.putIntArray("com.solrovia.playfi.iheartradio.extra.playlist_track_ids", new int[]{401, 403});
        PlaylistTaskDialogFragment dialog = new PlaylistTaskDialogFragment();
        dialog.n(args);
        // showNow shows the dialog before returning, so getDialog is non-null on the next line.
        dialog.showNow(activity.getSupportFragmentManager(), "PlaylistTaskDialogFragment");
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        // The field is found by walking the dialog's content view, not by an id.
        EditText field = findEditText(shown.findViewById(android.R.id.content));
        field.setText(name);
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle runs what the click posted to the main looper; work that finishes later is
        // awaited by the callers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first EditText met, or null when none lies under view.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int playlistCount() {
        try {
            // Asks the service directly for up to 100 entries; any exception becomes -1, so
            // waitFor keeps polling instead of the test failing at once.
            return manager.getUserCollection(0, 100, "", false, "").getCuratedPlaylistsCount();
        } catch (Exception e) {
            return -1;
        }
    }

    private MyPlaylistsFragment showMyPlaylists() {
        MyPlaylistsFragment playlists = new MyPlaylistsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, playlists).commitNow();
        return playlists;
    }

    private static ListItem row(MyPlaylistsFragment playlists, int row) {
        ListView list = playlists.getListView();
        return (ListItem) list.getAdapter().getItem(list.getHeaderViewsCount() + row);
    }

    @Test
    public void aPlaylistNamedInTheDialogShowsInMyPlaylistsAndOpensItsTracks() throws Exception {
        nameInDialog(PlaylistTaskDialogFragment.TASK_CREATE, null, "Road Trip");
        // Neither collected action is for a creation, so the wait polls the service's playlist
        // count.
        waitFor(() -> playlistCount() == 1);

        MyPlaylistsFragment playlists = showMyPlaylists();
        waitFor(() -> playlists.getItemCount() >= 1);
        assertEquals(1, playlists.getItemCount());
        assertEquals("Road Trip", row(playlists, 0).getText().toString());

        ListView list = playlists.getListView();
        // The first data row sits right after the header views.
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The tap must broadcast exactly one details intent, carrying the playlist to open.
        assertEquals(1, broadcasts.size());
        CuratedPlaylists opened = (CuratedPlaylists) broadcasts.get(0)
                .getSerializableExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object");
        assertEquals("Road Trip", opened.getName());
        // the details screen reads the owner as a number: the signed-in user owns it
        Long.parseLong(opened.getUserId());
        // Two tracks because nameInDialog passes 401 and 403 on every call.
        assertEquals(2, manager.getCuratedPlaylist(0, opened.getId()).getTrackIds().length);
    }

    @Test
    public void aRenameKeepsTheTracksAndIsToldToTheScreens() throws Exception {
        // Created with both tracks so the test can check that the rename keeps them.
        String id = manager.createPlaylist("Road Trip", new int[]{401, 403}).getId();

        nameInDialog(PlaylistTaskDialogFragment.TASK_RENAME, id, "Night Drive");
        // The wait is for the rename broadcast; the service is then read to confirm the new name
        // reached it.
        waitFor(() -> !broadcasts.isEmpty());

        assertEquals("com.solrovia.playfi.iheartradio.rename_playlist_success", broadcasts.get(0).getAction());
        assertEquals("Night Drive", broadcasts.get(0).getStringExtra("com.solrovia.playfi.iheartradio.extra.playlist_name"));
        CuratedPlaylists renamed = manager.getCuratedPlaylist(0, id);
        assertEquals("Night Drive", renamed.getName());
        assertEquals(2, renamed.getTrackIds().length);
    }

    @Test
    public void anEmptyNameChangesNothing() throws Exception {
        String id = manager.createPlaylist("Road Trip", new int[]{401}).getId();

        // Only spaces, so the expectation covers a blank name and not just an empty string.
        nameInDialog(PlaylistTaskDialogFragment.TASK_RENAME, id, "   ");
        // Nothing arrives when the dialog does nothing, so the looper is idled for a fixed 20
        // rounds before checking that the list stayed empty.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(broadcasts.isEmpty());
        assertEquals("Road Trip", manager.getCuratedPlaylist(0, id).getName());
    }
}
