/*
 * Checks which screen each iHeartRadio menu row asks for by collecting the broadcasts it sends
 * instead of following them. Setup initializes AppSession and starts collecting the four actions
 * the tests expect. Teardown stops the server, which only the talk radio test starts. tap clears
 * what was collected, builds and clicks the row's view at a position shifted past the list's
 * header views, and drains the main looper. It then requires exactly one broadcast and returns it.
 * Each fragment is shown on its own through Screens.show, with no activity flow around it.
 */
package com.solrovia.playfi.iheartradio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.ui.browse.TalkRadioFragment;
import com.solrovia.playfi.iheartradio.ui.livebrowse.LiveRadioFragment;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Broadcasts;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Browsing iHeartRadio: the main menu and the live radio menu ask for the next screen by
 * broadcast, and the talk radio list shows the genres of the music-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IHeartRadioBrowseTest {

    private List<Intent> broadcasts;

    @Before
    public void listen() {
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        broadcasts = Broadcasts.collect("com.solrovia.playfi.iheartradio.live_radio_fragment", "com.solrovia.playfi.iheartradio.alert_dialog_fragment",
                "com.solrovia.playfi.iheartradio.stations_near_you_fragment", "com.solrovia.playfi.iheartradio.genre_contents_fragment");
    }

    @After
    public void stopServer() {
        MusicServiceServer.stop();
    }

    private Intent tap(ListView list, int row) {
        broadcasts.clear();
        // Adapter positions count header views, so row is shifted by getHeaderViewsCount for both
        // getView and performItemClick; with one header, row 3 is position 4.
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        list.performItemClick(view, list.getHeaderViewsCount() + row, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast is required, so a tap that sends none, or more than one of the
        // collected actions, fails here.
        assertEquals(1, broadcasts.size());
        return broadcasts.get(0);
    }

    @Test
    public void mainMenuRowOpensItsSection() {
        MainMenuFragment menu = Screens.show(new MainMenuFragment(), R.style.Theme_IHeartRadio);
        assertEquals(8, menu.getItemCount());
        assertEquals("com.solrovia.playfi.iheartradio.live_radio_fragment", tap(menu.getListView(), 3).getAction());
    }

    @Test
    public void stationsNearYouNeedAStoredMarket() {
        LiveRadioFragment liveRadio = Screens.show(new LiveRadioFragment(), R.style.Theme_IHeartRadio);

        Intent noMarket = tap(liveRadio.getListView(), 0);
        assertEquals("com.solrovia.playfi.iheartradio.alert_dialog_fragment", noMarket.getAction());
        assertEquals(DialogType.DialogTypeId.RESET_LOCATION_DIALOG.getId(),
                noMarket.getIntExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", -1));

        // Storing a market id under this preference key changes what the same first row asks for,
        // from the reset-location dialog to the nearby-stations screen.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("com.solrovia.playfi.iheartradio.extra.marketId", "1101");
        assertEquals("com.solrovia.playfi.iheartradio.stations_near_you_fragment", tap(liveRadio.getListView(), 0).getAction());
    }

    @Test
    public void talkRadioListsTheServersGenres() throws Exception {
        MusicServiceServer.start();
        IHeartRadioManager2.getInstance().init(RuntimeEnvironment.getApplication(), "device-1", "Play-Fi", "client-key");
        TalkRadioFragment talk = Screens.show(new TalkRadioFragment(), R.style.Theme_IHeartRadio);
        ListView list = talk.getListView();
        // Polls with real sleeps, up to 500 tries of 10 ms each, about 5 s in all, idling the main
        // looper each time so work posted from the server's reply gets run; the loop stops once
        // two rows exist.
        for (int i = 0; i < 500 && talk.getItemCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, talk.getItemCount());
        // The first data row sits at getHeaderViewsCount, just past the header views.
        assertEquals("Soul", ((ListItem) list.getAdapter().getItem(list.getHeaderViewsCount())).getText().toString());

        Intent genre = tap(list, 1);
        assertEquals("com.solrovia.playfi.iheartradio.genre_contents_fragment", genre.getAction());
        // Row 1 is the second genre, and the tap carries that genre's id and name from the server
        // as extras.
        assertEquals(102, genre.getIntExtra("com.solrovia.playfi.iheartradio.extra.genre_id", -1));
        assertTrue("Jazz".equals(genre.getStringExtra("com.solrovia.playfi.iheartradio.extra.genre_name")));
    }
}
