/*
 * Drives ChromecastActivity under Robolectric with discovered test speakers, checking which first
 * screen it shows for a given zone and launch intent. The per-test setup discovers speakers before
 * any activity exists. Each test then builds the activity into the shared controller field and
 * reads the fragment container through shown(). The teardown destroys the activity first and
 * releases the speakers after it.
 */
package com.solrovia.playfi.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.chromecast.ui.ChromecastInformationFragment;
import com.solrovia.playfi.chromecast.ui.ChromecastSpeakerListFragment;
import com.solrovia.playfi.chromecast.ui.ChromecastSpeakerSelectFragment;
import com.solrovia.playfi.sdk.controller.SSLSocketJNI;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The Chromecast screens as Settings opens them: the cast-capable speakers of the zone (a name
 * with "_GC") are listed and a tapped one opens its screen; without one the screen says so and closes;
 * opened from the setup, it shows its information screen, whose Next leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChromecastActivityTest {

    /**
     * Null at the start of each test and set only once a test builds the activity, which is why
     * the teardown checks it.
     */
    private ActivityController<ChromecastActivity> controller;

    @Before
    public void speakers() throws Exception {
        Speakers.discover();
    }

    @After
    public void stopEverything() {
        // Stays null when a test fails before building the activity; the speakers are still
        // released below.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Speakers.release();
    }

    private Fragment shown() {
        // Without flushing pending transactions, a fragment replaced by a commit still in the
        // queue would be returned instead of the new one.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void theCastSpeakersAreListedAndATappedOneOpensItsScreen() throws Exception {
        // the Kitchen speaker is a cast speaker: its name says so
        new SSLSocketJNI().setDeviceNameNegotiation("127.0.0.2", "Kitchen_GC", 0, true);
        // The speaker under that name shows up only after a while, so the test waits for it before
        // it can join the zone.
        Wait.until(() -> Speakers.speaker("Kitchen_GC") != null);
        Speakers.joinZone("Kitchen_GC", "Living Room");
        controller = Robolectric.buildActivity(ChromecastActivity.class).setup();

        Wait.until(() -> shown() instanceof ChromecastSpeakerListFragment);
        ChromecastSpeakerListFragment list = (ChromecastSpeakerListFragment) shown();
        // Only the speaker with the cast suffix is expected to be listed, so a zone holding that
        // one speaker gives a one-element list.
        assertEquals("[Kitchen_GC]", Screens.texts(list).toString());
        ListView rows = list.getListView();
        // The adapter may hold rows that are not ListItem ahead of the speakers; the loop skips to
        // the first ListItem row.
        int row = 0;
        while (!(rows.getAdapter().getItem(row) instanceof ListItem)) {
            row++;
        }
        Screens.tap(rows, row);
        Wait.until(() -> shown() instanceof ChromecastSpeakerSelectFragment);
    }

    @Test
    public void withoutACastSpeakerTheScreenSaysSoAndCloses() throws Exception {
        // "Kitchen" lacks the cast suffix, so this zone has no cast-capable speaker.
        Speakers.joinZone("Kitchen", "Living Room");
        controller = Robolectric.buildActivity(ChromecastActivity.class).setup();

        // Both the toast and the finishing state are read straight after setup, so the activity
        // decides this while it is being created.
        assertEquals(controller.get().getString(R.string.Chromecast_Devices_Not_Found), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void fromTheSetupTheInformationScreenIsShownAndNextLeavesIt() throws Exception {
        // This extra is the only difference from the other tests' launch, so it alone leads to the
        // information screen instead of the speaker list.
        Intent fromSetup = new Intent().putExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", true);
        controller = Robolectric.buildActivity(ChromecastActivity.class, fromSetup).setup();
        Wait.until(() -> shown() instanceof ChromecastInformationFragment);

        // Next is expected to finish the activity rather than open another screen.
        controller.get().findViewById(R.id.button_next).performClick();
        Wait.until(() -> controller.get().isFinishing());
    }
}
