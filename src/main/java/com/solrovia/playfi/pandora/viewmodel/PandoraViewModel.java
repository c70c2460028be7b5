package com.solrovia.playfi.pandora.viewmodel;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.services.pandora.StationResultSet;

/**
 * Keeps a Pandora station list's loaded stations across configuration changes.
 */
public class PandoraViewModel extends ViewModel {

    /**
     * The stations last loaded, or null before the first load and after a refresh request.
     */
    public StationResultSet resultSet;
}
