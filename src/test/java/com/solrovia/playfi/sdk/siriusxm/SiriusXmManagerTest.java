/*
 * Checks SiriusXmManager against a MusicServiceServer started once for both tests. The browse test
 * signs in and fetches the first category by its key to find channels. It then fetches the first
 * listed show by its guid and compares the show's episode count with its episode array. The error
 * test makes two calls, each in its own try block, so an outcome of the first cannot hide the
 * second.
 */
package com.solrovia.playfi.sdk.siriusxm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SiriusXM against the stand-in server: sign-in, the channels of a category, a show's episodes,
 * a wrong password and a show that doesn't exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiriusXmManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    @Test
    public void signsInAndBrowsesCategoriesAndShows() throws Exception {
        SiriusXmManager manager = SiriusXmManager.getInstance();
        manager.login("listener@example.com", "siriusxm-secret");
        assertTrue(manager.isLoggedIn());

        // getCategory returns a data set again, and its first entry carries the channel info for
        // the key it was given.
        Category category = manager.getCategories().getCategories()[0];
        assertTrue(manager.getCategory(category.getKey()).getCategories()[0].getChannelInfoDataSet().getChannels().length > 0);

        AODShowDataSet shows = manager.getShows();
        // getAodShow also returns a data set, whose first entry is the show for the guid taken
        // from the listing.
        AODShowDataSet show = manager.getAodShow(shows.getAodShows()[0].getShow().getGuid());
        assertTrue(show.getAodShows()[0].getEpisodeCount() > 0);
        // The reported count must equal the number of episodes actually returned.
        assertEquals(show.getAodShows()[0].getEpisodes().length, show.getAodShows()[0].getEpisodeCount());
    }

    @Test
    public void aWrongPasswordAndAnUnknownShowAreErrors() {
        try {
            SiriusXmManager.getInstance().login("listener@example.com", "wrong");
            fail();
        } catch (SiriusXMException e) {
            assertEquals(SiriusXMErrorCode.INVALID_CREDENTIALS, e.getErrorEnum());
        }
        try {
            // The show guid is a string, and 999999 is one the server does not know.
            SiriusXmManager.getInstance().getAodShow("999999");
            fail();
        } catch (SiriusXMException e) {
            assertEquals(SiriusXMErrorCode.NOT_FOUND, e.getErrorEnum());
        }
    }
}
