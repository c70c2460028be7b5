/*
 * Opens a genre's posts by broadcasting the featured-posts action, with a genre id and name, to
 * the signed-in Rhapsody screen. It waits for the posts to load and checks that the list holds
 * only that genre's post.
 */
package com.solrovia.playfi.rhapsody.ui.genre;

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

import java.util.Collections;

/**
 * A genre's posts in Rhapsody, against the music-service stand-in: only the posts of that genre
 * are listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyGenrePostsTest {

    @Rule
    public final RhapsodyScreens.SignedIn screen = new RhapsodyScreens.SignedIn();

    @Test
    public void aGenresPostsAreListed() throws Exception {
        RhapsodyActivity activity = screen.open();
        // The generic helper's result is assigned as GenrePostsFragment, so a different fragment
        // in the container fails here with a ClassCastException.
        GenrePostsFragment posts = RhapsodyScreens.openByBroadcast(activity, "browse_featured_posts_fragment", "genre_id", "102", "genre_name", "Pop");
        Wait.until(() -> posts.getItemCount() > 0);

        // singletonList makes the check fail if a post from another genre is also listed.
        assertEquals(Collections.singletonList("Pop Picks"), Screens.titles(posts.getListView()));
    }
}
