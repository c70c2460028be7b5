package com.solrovia.playfi.siriusxm.ui.state;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;

/**
 * Holds the SiriusXM lists' loaded data across configuration changes; each screen reads and
 * writes its own field, null until its first load.
 */
public class SiriusXmChannelsState extends ViewModel {

    public AODShowDataSet aodShowDataSet;

    public CategoryDataSet categories;

    public ContentDataSet categoryContents;

    public CategoryDataSet categoryDataSet;

    public ChannelDataSet channelDataSet;

    public ContentDataSet channels;

    public ContentDataSet contentDataSet;

    public RecommendedDataSet recommendedDataSet;
}
