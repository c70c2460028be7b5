package com.solrovia.playfi.rhapsody.ui.featured;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.ListItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The Featured item of the Rhapsody main menu, against the music-service stand-in: it lists the
 * featured posts, each with its text under its title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyFeaturedTest {

    @Rule
    public final RhapsodyScreens.SignedIn screen = new RhapsodyScreens.SignedIn();

    @Test
    public void theFeaturedPostsAreListedWithTheirText() throws Exception {
        RhapsodyActivity activity = screen.open();
        // The main menu's second row is Featured.
        FeaturedFragment featured = RhapsodyScreens.tapRow(activity, 1);
        Wait.until(() -> featured.getItemCount() > 0);

        assertEquals(Arrays.asList("New in Folk", "Pop Picks"), Screens.titles(featured.getListView()));
        ListItem first = (ListItem) featured.getListView().getAdapter().getItem(featured.getListView().getHeaderViewsCount());
        assertEquals("Three new folk albums this week, starting with Field Notes.", String.valueOf(first.getLabel()).trim());
    }
}
