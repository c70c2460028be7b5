/*
 * Keeps the iHeartRadio screens' loaded results in a view model so they outlive the recreation of
 * an activity. There are no methods, so callers assign and read the public fields themselves. A
 * null field means that result has not been stored yet.
 */
package com.solrovia.playfi.iheartradio.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.iheartradio.ui.livebrowse.BrowseResultSet;
import com.solrovia.playfi.sdk.iheartradio.CategoryDataSet;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.EpisodeDataSet;
import com.solrovia.playfi.sdk.iheartradio.ForYouDataSet;
import com.solrovia.playfi.sdk.iheartradio.GenreDataSet;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;
import com.solrovia.playfi.sdk.iheartradio.PodcastDataSet;
import com.solrovia.playfi.sdk.iheartradio.RecentPlayListInfo;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;

import java.util.ArrayList;

/**
 * Holds the iHeartRadio screens' loaded data across configuration changes: each list its data
 * set (null until loaded), the activity the broadcasts that arrived while it was paused.
 */
public class ForYouViewModel extends ViewModel {

    /**
     * Only this field has a starting value, so callers can add to it without a null check.
     * ArrayList is not synchronized, so the list should be used from one thread.
     */
    public ArrayList<Intent> pendingIntents = new ArrayList<>();

    public ForYouDataSet dataSet;

    public SearchSuperSet listData;

    public GenreDataSet resultSet;

    public LiveStationDataSet liveStations;

    public BrowseResultSet browseResult;

    public CuratedPlaylists curatedPlaylist;

    public StreamingUrlInfo streamingUrlInfo;

    public CategoryDataSet categoryDataSet;

    public PodcastDataSet podcastDataSet;

    public EpisodeDataSet episodeDataSet;

    public RecentPlayListInfo recentPlayList;
}
