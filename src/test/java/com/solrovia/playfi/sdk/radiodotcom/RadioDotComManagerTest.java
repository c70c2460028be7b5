/*
 * Checks RadioDotComManager's browse calls against a MusicServiceServer started once for the class
 * and shared by both tests, neither of which signs in. Each step feeds ids from the previous
 * result into the next call. Markets lead to the stations of the first market, and then to the
 * first of those stations fetched again by id. Podcasts of all markets lead to the episodes of the
 * first podcast. An unknown station id must throw, not return.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Radio.com against the stand-in server: local stations by market, podcasts and their episodes,
 * and an unknown station.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadioDotComManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MusicServiceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        MusicServiceServer.stop();
    }

    @Test
    public void browsesTheStationsAndPodcastsOfTheLocalMarkets() throws Exception {
        RadioDotComManager manager = RadioDotComManager.getInstance();
        MarketDataSet markets = manager.getMarkets();
        assertTrue(markets.getMarketIDs().length > 0);

        // The market filter is a one-element array holding the first market id; fetching the first
        // station again by id must give the same name, which ties the list lookup to the
        // single-station lookup.
        StationDataSet stations = manager.getStations(0, 20, new int[]{markets.getMarketIDs()[0]}, null);
        assertTrue(stations.getStations().length > 0);
        Station station = manager.getStation(stations.getStations()[0].getID());
        assertEquals(stations.getStations()[0].getName(), station.getName());

        // The podcast query gets the whole market id array as its fourth argument and null as its
        // third, the reverse of where the station call puts them.
        PodcastDataSet podcasts = manager.getPodcasts(0, 20, null, markets.getMarketIDs());
        // The episodes query takes the first podcast's id as a one-element array, and the first
        // episode must carry a media URL.
        EpisodeDataSet episodes = manager.getEpisodes(0, 20, new int[]{podcasts.getPodcasts()[0].getID()});
        assertTrue(episodes.getEpisodes().length > 0);
        assertNotNull(episodes.getEpisodes()[0].getMediaUrl());
    }

    @Test
    public void anUnknownStationIsNotFound() {
        try {
            // 999999 is an id the server does not know. The exception must carry the NOT_FOUND
            // enum and a non-null first error.
            RadioDotComManager.getInstance().getStation(999999);
            fail();
        } catch (RadioDotComException e) {
            assertEquals(RadioDotComResult.PLAYFI_RADIO_DOT_COM_NOT_FOUND, e.getErrorEnum());
            assertNotNull(e.getFirstError());
        }
    }
}
