package com.solrovia.playfi.viewmodels.tunein;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.tunein.CommonDataSet;

/**
 * Holds the guide data of a TuneIn browse screen across configuration changes.
 */
public class BrowseViewModel extends ViewModel {

    /**
     * The loaded sections and paged children; null until the first load succeeds.
     */
    public CommonDataSet commonDataSet;
}
