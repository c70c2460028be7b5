/*
 * Keeps the data set that a SoundMachine browse screen loaded (CommonBrowseFragment) across
 * configuration changes, as the screen's view model.
 */
package com.solrovia.playfi.v.b;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.soundmachine.models.CommonDataSet;

/**
 * The cached {@link CommonDataSet} of one browse screen.
 */
public class CommonBrowseLoader extends ViewModel {

    public CommonDataSet dataSet;
}
