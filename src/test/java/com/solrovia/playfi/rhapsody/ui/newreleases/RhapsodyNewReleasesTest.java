package com.solrovia.playfi.rhapsody.ui.newreleases;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The New Releases item of the Rhapsody main menu, against the music-service stand-in: it lists
 * the service's new albums.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyNewReleasesTest {

    @Rule
    public final RhapsodyScreens.SignedIn screen = new RhapsodyScreens.SignedIn();

    @Test
    public void theNewAlbumsAreListed() throws Exception {
        RhapsodyActivity activity = screen.open();
        // The main menu's third row is New Releases.
        NewReleasesFragment newReleases = RhapsodyScreens.tapRow(activity, 2);
        Wait.until(() -> newReleases.getItemCount() > 0);

        assertEquals(Arrays.asList("Winter Standards", "Neon Bloom", "Field Notes"), Screens.titles(newReleases.getListView()));
    }
}
