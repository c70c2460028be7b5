/*
 * Shows single Juke fragments in a plain FragmentActivity instead of through JukeActivity.
 * MusicServiceServer is started once for the whole class and JukeManager is initialised again
 * before each test. show() registers a receiver for the given actions before adding the fragment,
 * so broadcasts sent while the fragment starts are caught. await() polls the main looper while
 * background requests finish. The sign-in test watches the login broadcasts, and the search test
 * signs in through the SDK and reads the fragment's items.
 */
package com.solrovia.playfi.juke.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.login.LoginFragment;
import com.solrovia.playfi.juke.ui.search.TrackSearchFragment;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.widget.ListItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The Juke screens against the music-service stand-in: signing in through the login screen, and
 * the search's track list showing what the service found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JukeScreensTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    @Before
    public void initialize() throws Exception {
        JukeManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "");
    }

    /**
     * With no actions, as in the search test, the filter matches no intent and the receiver gets
     * nothing.
     */
    private FragmentActivity show(Fragment fragment, Bundle args, String... actions) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_Juke);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its views exist when show returns and
        // the login fields can be found.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Runs the main looper until the condition holds, for up to 5 s of background work. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 200 tries at 25 ms make up the five seconds; after that it returns without failing and
        // leaves the reporting to the assertions.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theLoginScreenSignsIn() throws Exception {
        LoginFragment login = new LoginFragment();
        FragmentActivity activity = show(login, null, "com.solrovia.playfi.juke.login_success", "com.solrovia.playfi.juke.login_fail");
        ((EditText) activity.findViewById(R.id.username_edittext)).setText("listener@example.com");
        ((EditText) activity.findViewById(R.id.password_edittext)).setText("juke-secret");
        activity.findViewById(R.id.button1).performClick();
        // Waits for either the success or the failure broadcast, then requires exactly one, and
        // that one a success.
        await(() -> !broadcasts.isEmpty());

        assertEquals(1, broadcasts.size());
        assertEquals("com.solrovia.playfi.juke.login_success", broadcasts.get(0).getAction());
    }

    @Test
    public void theSearchListsTheFoundTracks() throws Exception {
        // Signs in through the SDK first, so the fragment runs its search as a signed-in user.
        JukeManager.getInstance().login("listener@example.com", "juke-secret");
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.juke.extra.search_query", "blue hour");
        TrackSearchFragment tracks = new TrackSearchFragment();
        show(tracks, args);
        await(() -> tracks.getItemCount() > 0);

        List<String> artists = new ArrayList<>();
        for (int i = 0; i < tracks.getItemCount(); i++) {
            ListItem item = tracks.getItemAt(i);
            // Only items whose data is a Track are counted, and items with other data are skipped,
            // so one matching track gives one artist.
            if (item.getData() instanceof Track) {
                artists.add(((Track) item.getData()).getArtistName());
            }
        }
        assertEquals(1, artists.size());
        assertEquals("The Blue Harbour", artists.get(0));
        // Also checks the ListView's own row count, not only the fragment's items.
        assertTrue(((ListView) tracks.getView().findViewById(android.R.id.list)).getCount() > 0);
    }
}
