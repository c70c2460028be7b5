/*
 * Lists the radio channels of one category, taken from the RadioCategory passed in the fragment
 * arguments rather than fetched from the service. onCreate copies the category's title and radio
 * list into fields. getTitle shows that title, and fetchRadios wraps the stored list in a data set
 * for the parent's radio list to display.
 */
package com.solrovia.playfi.deezer.ui.favorites;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.browse.RadioContentFragment;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.RadioCategory;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;

import java.util.ArrayList;

/**
 * Displays the list of radio channels belonging to a particular category.
 */
public class RadioCategoryContentsFragment extends RadioContentFragment {

    private String categoryTitle;
    private ArrayList<Radio> radios;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the arguments are missing or hold something other than a RadioCategory, both fields
        // stay null, so the title is null and fetchRadios returns a data set with null radios.
        if (getArguments() != null && getArguments().getSerializable("com.solrovia.playfi.deezer.extra.radio_object") instanceof RadioCategory) {
            RadioCategory category = (RadioCategory) getArguments().getSerializable("com.solrovia.playfi.deezer.extra.radio_object");
            categoryTitle = category.getRadioCategoryTitle();
            radios = (ArrayList<Radio>) category.getListOfRadios();
        }
    }

    @Override
    protected CharSequence getTitle() {
        return categoryTitle;
    }

    @Override
    protected RadioDataSet fetchRadios(int pageOffset) {
        //Radios come with the fragment arguments, so they are simply stored and returned
        RadioDataSet dataSet = new RadioDataSet();
        dataSet.setRadios(radios);
        // The same full list is returned for every offset; only the offset recorded in the data
        // set changes.
        dataSet.setOffset(pageOffset);
        return dataSet;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getLoadFailedAction() {
        // These action names lack the ui segment used by RadioCategoriesFragment, so the load
        // broadcasts of the two screens stay distinct.
        return "com.solrovia.playfi.deezer.radio_channels_load_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.radio_channels_load_success";
    }

    @Override
    protected int getRadioTypeId() {
        return R.menu.deezer_artist_menu;
    }

    @Override
    protected String getFragmentName() {
        return "DeezerRadioContentsFragment";
    }

    @Override
    protected boolean isCachingEnabled() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }
}
