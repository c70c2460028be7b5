/*
 * Checks MyStationsFragment against two stations the test adds for the signed-in user. Setup signs
 * in and calls addForYou twice; each test hosts the fragment in a plain AppCompatActivity and
 * reads the list as text through rows. The first test polls until the rows equal the expected
 * section rows and stations, both stations appearing under both sections; the second opens a row's
 * context menu, triggers delete and waits for the toast and for the station to leave the list.
 * Teardown signs out and stops the server.
 */
package com.solrovia.playfi.iheartradio.ui.mystations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;
import androidx.appcompat.widget.PopupMenu;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;
import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * My Stations lists the stations that the user keeps on the music-service stand-in, favourites
 * first and then all of them, and fills in the artists like an artist station's seed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyStationsFragmentTest {

    private final IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();

    @Before
    public void signInWithStations() throws Exception {
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        MusicServiceServer.start();
        manager.init(RuntimeEnvironment.getApplication(), "device-1", "Play-Fi", "client-key");
        manager.login("listener@example.com", "iheartradio-secret");
        manager.addForYou("602", "LR");
        manager.addForYou("201", "CR");
    }

    @After
    public void signOut() {
        manager.logout();
        MusicServiceServer.stop();
    }

    /**
     * Starts past the header views and joins title and subtitle with " / " only when a subtitle is
     * non-empty, so a title X with subtitle Y becomes "X / Y" and a section row such as FAVORITES
     * stays bare.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            ListItem item = (ListItem) list.getAdapter().getItem(i);
            rows.add(item.getTitle() + (item.getSubtitle() != null && item.getSubtitle().length() > 0 ? " / " + item.getSubtitle() : ""));
        }
        return rows;
    }

    @Test
    public void listsTheUsersStationsWithTheArtistsLikeTheSeed() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_IHeartRadio);
        MyStationsFragment myStations = new MyStationsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, myStations).commitNow();
        ListView list = myStations.getListView();
        List<String> expected = List.of("FAVORITES", "Kaito Mori FM", "Kaito Mori Radio / Featuring Rosa Feld Quartet",
                "RECENTLY LISTENED", "Kaito Mori FM", "Kaito Mori Radio / Featuring Rosa Feld Quartet");
        // Up to 500 rounds of 10 ms; the null check lets the loop wait for the adapter to be set,
        // and comparing whole rows waits for subtitles as well as titles.
        for (int i = 0; i < 500 && (list.getAdapter() == null || !rows(list).equals(expected)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, rows(list));
    }

    @Test
    public void aStationDeletedFromItsMenuLeavesMyStations() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_IHeartRadio);
        MyStationsFragment myStations = new MyStationsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, myStations).commitNow();
        ListView list = myStations.getListView();
        // Waiting for the second section makes lastIndexOf below find the station's row under
        // RECENTLY LISTENED, not its copy under FAVORITES.
        Wait.until(() -> list.getAdapter() != null && rows(list).contains("RECENTLY LISTENED"));
        // rows skips the headers, so the header count is added back to get an adapter position.
        int row = list.getHeaderViewsCount() + rows(list).lastIndexOf("Kaito Mori FM");
        list.getAdapter().getView(row, null, list).findViewById(R.id.context_menu).performClick();
        // The popup opened by the click is held in a private field of GenericListAdapter, read by
        // reflection so its delete item can be triggered directly.
        Field popup = GenericListAdapter.class.getDeclaredField("popupMenu");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(list.getAdapter())).getMenu().performIdentifierAction(R.id.delete, 0);

        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The expected toast is the station-deleted string formatted with the station's title.
        assertEquals(String.format(activity.getString(R.string.IHeartRadio_Station_Deleted), "Kaito Mori FM"), ShadowToast.getTextOfLatestToast());
        // The wait ends only when no row still reads exactly that title, in either section.
        Wait.until(() -> !rows(list).contains("Kaito Mori FM"));
        activity.finish();
    }
}
