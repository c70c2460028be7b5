/*
 * Tests TuneInManager against a MusicServiceServer started and stopped around each test, because
 * one test stops it early to make the host unreachable. Browse results come as nested Item and
 * Child objects, and a child's default behaviour carries the URL that opens it. An unknown guide
 * id throws TuneInException. An unreachable server instead returns a page without data and posts
 * OPERATION_TIMED_OUT to TuneInEventDispatcher. Teardown clears the URL override and the
 * dispatcher's last event.
 */
package com.solrovia.playfi.sdk.tunein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * TuneIn through its native library's stand-in and the stand-in server: the guide's sections and
 * an entry's content, search, an unknown guide id, and a server that can't be reached (reported as
 * a timeout event, not thrown).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TuneInManagerTest {

    @Before
    public void startServer() throws Exception {
        MusicServiceServer.start();
    }

    @After
    public void stopServer() {
        MusicServiceServer.stop();
        System.clearProperty("playfi.tunein.url");
        TuneInEventDispatcher.getInstance().clearLastEvent();
    }

    @Test
    public void browsesTheGuideAndSearchesIt() throws Exception {
        TuneInManager manager = TuneInManager.getInstance();
        // Browsing with null asks for the root of the guide. The first child of the first section
        // must have Browse as its default action.
        Item[] sections = manager.browse(null, TuneInContent.ContentType.BROWSE).getBrowseDataSet().getItems();
        Child genre = sections[0].getChilds()[0];
        assertEquals("Browse", genre.getBehaviors().getDefaultBehaviourActionString());

        // The child's default-behaviour URL is passed back to browse to open that child.
        BrowseDataSet content = manager.browse(genre.getBehaviors().getDefaultBehavior().getUrl(),
                TuneInContent.ContentType.BROWSE).getBrowseDataSet();
        assertTrue(content.getItems()[0].getChildCount() > 0);

        // A title taken from the guide must give at least one hit, and zzzz must give none; the
        // second argument is true in both calls.
        assertTrue(manager.search(genre.getTitle(), true).getItems().length > 0);
        assertEquals(0, manager.search("zzzz", true).getItems().length);
    }

    @Test
    public void anUnknownGuideIdIsThrown() {
        try {
            TuneInManager.getInstance().browse("999999", TuneInContent.ContentType.BROWSE);
            fail();
        } catch (TuneInException e) {
            assertEquals(TuneInEvent.PLAYFI_TUNEIN_NOT_FOUND, e.getTuneInErrorEnum());
        }
    }

    @Test
    public void anUnreachableServerIsReportedAsATimeout() throws Exception {
        // The URL is read before stop. The override then points TuneIn at a path on the server
        // that is now closed.
        String url = MusicServiceServer.url();
        MusicServiceServer.stop();
        System.setProperty("playfi.tunein.url", url + "/tunein");

        CommonDataSet page = TuneInManager.getInstance().browse(null, TuneInContent.ContentType.BROWSE);
        // The main looper is idled so that anything posted to the main thread runs before the
        // dispatcher is read.
        ShadowLooper.idleMainLooper();

        // browse returned normally, so the missing browse data set and the event are the only
        // signs of the failure.
        assertNull(page.getBrowseDataSet());
        assertEquals(TuneInEvent.OPERATION_TIMED_OUT, TuneInEventDispatcher.getInstance().getLastEvent());
    }
}
