/*
 * Handles the OK button of the filter popup. When neither checkbox is checked, it calls
 * showInvalidFiltersDialog, which turns both boxes back on, and returns with the popup still open.
 * Otherwise it stores the matching ShowFilterOption value in filterSettings, calls reloadData and
 * then dismisses the popup. It reads the checkbox fields of ShowFilterFragment directly, so
 * showFilterPopup must have set them before a click arrives.
 */
package com.solrovia.playfi.siriusxm.browse;

import android.view.View;

import com.solrovia.playfi.siriusxm.SiriusXmShowFilter;

class FilterClickListener implements View.OnClickListener {
    final ShowFilterFragment filterFragment;

    FilterClickListener(ShowFilterFragment filterFragment) {
        this.filterFragment = filterFragment;
    }

    @Override
    public void onClick(View v) {
        if (!filterFragment.nowPlayingCheckBox.isChecked() && !filterFragment.onDemandCheckBox.isChecked()) {
            filterFragment.showInvalidFiltersDialog();
            return;
        }
        // check and return what is desired to be viewed in the list
        if (filterFragment.nowPlayingCheckBox.isChecked() && filterFragment.onDemandCheckBox.isChecked()) {
            filterFragment.filterSettings.setFilter(SiriusXmShowFilter.ShowFilterOption.BOTH_SELECTED.getValue());
        } else if (filterFragment.nowPlayingCheckBox.isChecked()) {
            filterFragment.filterSettings.setFilter(SiriusXmShowFilter.ShowFilterOption.NOW_PLAYING_SELECTED.getValue());
        } else if (filterFragment.onDemandCheckBox.isChecked()) {
            filterFragment.filterSettings.setFilter(SiriusXmShowFilter.ShowFilterOption.ON_DEMAND_SELECTED.getValue());
        }

        // reload the channel list based on the filter selection,
        // and then dismiss the popup
        filterFragment.reloadData();
        filterFragment.dismissFilterPopup();
    }
}
