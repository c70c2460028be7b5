package com.solrovia.playfi.rhapsody.ui.genre;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * A genre's posts in Rhapsody, against the music-service stand-in: only the posts of that genre
 * are listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyGenrePostsTest {

    private ActivityController<RhapsodyActivity> controller;

    @Before
    public void signIn() throws Exception {
        RhapsodyScreens.signIn();
    }

    @After
    public void signOut() {
        RhapsodyScreens.signOut(controller);
    }

    @Test
    public void aGenresPostsAreListed() throws Exception {
        controller = RhapsodyScreens.open();
        RhapsodyActivity activity = controller.get();
        Intent open = new Intent("com.solrovia.playfi.rhapsody.browse_featured_posts_fragment");
        open.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", "102");
        open.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", "Pop");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(open);
        shadowOf(Looper.getMainLooper()).idle();
        GenrePostsFragment posts = RhapsodyScreens.shown(activity);
        Wait.until(() -> posts.getItemCount() > 0);

        assertEquals(Collections.singletonList("Pop Picks"), Screens.titles(posts.getListView()));
    }
}
