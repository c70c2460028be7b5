/*
 * Drives DlnaMainActivity against two media servers started by MediaServers and a connected
 * Kitchen speaker. The tap helper polls until the fragment container holds the wanted list class
 * with a row of the given label, then taps it, so each step also waits for the screen before it.
 * Assertions read the DlnaServerManager and PlayerManager singletons for zone 0. The transfer test
 * builds a SlingActivity from the intent the now-playing screen starts. Teardown destroys the
 * activity before stopping playback, releasing speakers and closing the servers.
 */
package com.solrovia.playfi.dlna.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.nowplaying.DlnaNowPlayingFragment;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.TrackServer;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.slinging.ui.SlingActivity;
import com.solrovia.playfi.testing.MediaServers;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The media servers screen, opened as the service list opens it: the search finds two servers,
 * the chosen one is browsed, and a tapped track of it plays on the current zone; switching servers
 * while a track plays asks first and stops it; the now playing screen's transfer dialog hands the
 * track to the zone's speakers, which play it from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DlnaMainActivityTest {

    /**
     * Both servers are reached through this one handle, which teardown closes.
     */
    private TrackServer servers;
    private ActivityController<DlnaMainActivity> controller;

    @Before
    public void serversAndSpeaker() throws Exception {
        Speakers.connectZone("Kitchen");
        servers = MediaServers.start("Attic", "Cellar");
    }

    @After
    public void stopEverything() {
        controller.pause().stop().destroy();
        Speakers.stopPlayback();
        Speakers.release();
        servers.close();
    }

    private Fragment shown() {
        controller.get().getSupportFragmentManager().executePendingTransactions();
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * A row shows its title when it has one and its text otherwise; String.valueOf turns a null
     * text into "null" rather than throwing.
     */
    private static String label(Object row) {
        ListItem item = (ListItem) row;
        return String.valueOf(item.getTitle() != null ? item.getTitle() : item.getText());
    }

    /** Waits for the list screen of that class to show a row of that label and taps it. */
    private void tap(Class<? extends AbstractListFragment> screen, String label) throws Exception {
        Wait.until(() -> {
            // Returning false keeps the wait polling while another screen, or no list view yet, is
            // shown.
            if (!screen.isInstance(shown()) || ((AbstractListFragment) shown()).getListView() == null) {
                return false;
            }
            ListView list = ((AbstractListFragment) shown()).getListView();
            // The adapter can still be unset while the list loads; then the loop ends and the next
            // poll tries again.
            for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
                if (list.getAdapter().getItem(row) instanceof ListItem && label.equals(label(list.getAdapter().getItem(row)))) {
                    // Tapping inside the wait ends it at once, so each row is tapped exactly once.
                    Screens.tap(list, row);
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aChosenServerIsBrowsedAndATappedTrackPlaysOnTheZone() throws Exception {
        controller = Robolectric.buildActivity(DlnaMainActivity.class).setup();

        tap(ServerSelectionFragment.class, "Cellar");
        Wait.until(() -> shown() instanceof ContentFragment);
        // The chosen server is identified by its UDN, which its row label does not show.
        assertEquals("uuid:cellar", DlnaServerManager.getInstance().getCurrentServer().getDeviceUdn());

        tap(ContentFragment.class, "Second");
        // Both checks are needed: the source shows DLNA is playing on the zone, the item id that
        // the tapped track is the one playing.
        Wait.until(() -> PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) == PlaybackSource.DLNA_MEDIA
                && "12".equals(DlnaServerManager.getInstance().getCurrentItemId().getItemId()));
        assertEquals("Second", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
    }

    @Test
    public void switchingToAnotherServerWhileATrackPlaysAsksFirstAndStopsIt() throws Exception {
        controller = Robolectric.buildActivity(DlnaMainActivity.class).setup();
        tap(ServerSelectionFragment.class, "Cellar");
        tap(ContentFragment.class, "First");
        // Tapping a track opens the now-playing screen; both playback and that screen must be
        // reached before going back.
        Wait.until(() -> DlnaServerManager.getInstance().isPlaying(Zone.ZONE_0) && shown() instanceof DlnaNowPlayingFragment);

        // back from what plays to the server's content, whose menu switches servers
        controller.get().onBackPressed();
        Wait.until(() -> shown() instanceof ContentFragment);
        assertTrue(DlnaServerManager.getInstance().isPlaying(Zone.ZONE_0));
        // The storage menu item opens the server list again.
        shadowOf(controller.get()).clickMenuItem(R.id.action_storage);
        tap(ServerSelectionFragment.class, "Attic");
        // Choosing another server while a track plays shows this confirmation before anything
        // switches.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.Switch_Media_Servers_Message),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Wait.until(() -> shown() instanceof ContentFragment && "uuid:attic".equals(DlnaServerManager.getInstance().getCurrentServer().getDeviceUdn()));
        // Confirming both switches to the new server and stops what played.
        assertFalse(DlnaServerManager.getInstance().isPlaying(Zone.ZONE_0));
    }

    @Test
    public void theTransferDialogHandsAPlayingTrackToTheZonesSpeakers() throws Exception {
        // Living Room joins the zone; its member ids are what the transfer data must carry.
        Speakers.joinZone("Living Room");
        controller = Robolectric.buildActivity(DlnaMainActivity.class).setup();
        tap(ServerSelectionFragment.class, "Cellar");
        tap(ContentFragment.class, "First");
        // The sling icon holder is visible only once playback runs, so it gets its own wait
        // condition.
        Wait.until(() -> DlnaServerManager.getInstance().isPlaying(Zone.ZONE_0) && shown() instanceof DlnaNowPlayingFragment
                && shown().getView().findViewById(R.id.album_art_sling_icon_holder).isShown());

        shown().getView().findViewById(R.id.album_art_sling_icon_holder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the intent the positive button starts instead of launching it, so
        // the test reads it here.
        Intent transfer = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SlingActivity.class.getName(), transfer.getComponent().getClassName());
        SlingData data = (SlingData) transfer.getSerializableExtra("extra_sling_data");
        assertEquals("First", data.getTitle());
        assertEquals(Speakers.speaker("Living Room").getMemberIds(), data.getDeviceIds());

        // Playback is stopped before the transfer runs, so the later wait shows that SlingActivity
        // started it again.
        Speakers.stopPlayback();
        Wait.until(() -> !PlayFiController.getInstance().isPlaying(Speakers.speaker("Kitchen")));
        // Built from the recorded intent, the way the system would launch it.
        ActivityController<SlingActivity> sling = Robolectric.buildActivity(SlingActivity.class, transfer).setup();
        // SlingActivity finishes itself when the transfer is done; the test then tears it down by
        // hand.
        Wait.until(sling.get()::isFinishing);
        sling.pause().stop().destroy();
        Wait.until(() -> PlayFiController.getInstance().isPlaying(Speakers.speaker("Kitchen")));
        // The transfer targets the Kitchen speaker's primary member.
        assertEquals(Speakers.speaker("Kitchen").getPrimaryMember(), data.getTargetDeviceId());
    }
}
