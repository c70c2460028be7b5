/*
 * Tests VtunerManager against a MusicServiceServer shared by the class. browse returns untyped
 * Object lists: the root holds categories, and a station category holds stations, so the test
 * casts to what it expects at each level. The station's name then drives a search. A category
 * built from JSON with an unknown id must throw VtunerException with NOT_FOUND.
 */
package com.solrovia.playfi.sdk.vtuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * vTuner against the stand-in server: the directory down to its stations, station and podcast
 * search, and a directory entry that doesn't exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VtunerManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    @Test
    public void browsesToTheStationsAndSearchesThem() throws Exception {
        VtunerManager manager = VtunerManager.getInstance();
        VtunerCategory stations = null;
        // Every root entry is cast to VtunerCategory, and the last one whose id starts with
        // station is kept. If none matches, stations stays null and the next browse asks for the
        // root again.
        for (Object entry : manager.browse(null)) {
            if (((VtunerCategory) entry).getId().startsWith("station")) {
                stations = (VtunerCategory) entry;
            }
        }
        List<Object> list = manager.browse(stations);
        assertTrue(list.get(0) instanceof VtunerStation);

        String name = ((VtunerStation) list.get(0)).getName();
        // A search with false must return the station with that exact name first, and searchFull
        // with true must return an empty list for zzzz.
        List<Object> found = manager.search(name, false);
        assertEquals(name, ((VtunerStation) found.get(0)).getName());
        assertTrue(manager.searchFull("zzzz", true).isEmpty());
    }

    @Test
    public void anUnknownCategoryIsNotFound() throws Exception {
        try {
            // The category is built straight from JSON with only an id and a kind, so no browse is
            // needed to reach the lookup.
            VtunerManager.getInstance().browse(new VtunerCategory(new org.json.JSONObject("{\"id\":\"999999\",\"kind\":\"category\"}")));
            fail();
        } catch (VtunerException e) {
            assertEquals(VtunerResultCode.NOT_FOUND, e.getResultCode());
        }
    }
}
