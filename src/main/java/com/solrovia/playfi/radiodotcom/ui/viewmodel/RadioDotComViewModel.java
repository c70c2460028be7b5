package com.solrovia.playfi.radiodotcom.ui.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.radiodotcom.models.CategoryDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.GenreDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

import java.util.ArrayList;

/**
 * Holds the Radio.com screens' loaded data across configuration changes: each list its data set
 * (null until loaded), the activity the broadcasts that arrived while it was paused.
 */
public class RadioDotComViewModel extends ViewModel {

    public ArrayList<Intent> pendingIntents = new ArrayList<>();

    public CategoryDataSet categories;

    public EpisodeDataSet episodes;

    public GenreDataSet genreDataSet;

    public MarketDataSet marketDataSet;

    public StationDataSet stations;

    public PodcastDataSet podcast;
}
