package com.solrovia.playfi.vtuner.viewmodel;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.vtuner.VtunerResultSet;

/**
 * Holds a vTuner list's loaded items across configuration changes.
 */
public class VtunerViewModel extends ViewModel {

    /**
     * Null until the first load succeeds.
     */
    public VtunerResultSet resultSet;
}
