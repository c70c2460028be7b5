package com.solrovia.playfi.pandora.viewmodels;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.services.pandora.CategoryResultSet;

/**
 * Keeps the loaded genre categories of the Browse Genres screen.
 */
public class BrowseGenresViewModel extends ViewModel {

    public CategoryResultSet categoryResultSet;
}
