/*
 * Adds a filter menu action that opens a popup with now-playing and on-demand checkboxes;
 * reloadData is left to subclasses. The choice is kept in a SiriusXmShowFilter created in
 * c(Context). The menu item toggles the popup, its icon reflects the current filter, and
 * FilterClickListener writes the new choice back. The refresh layout is disabled while the popup
 * is shown. When state is saved with the popup showing, the checkbox states go into the bundle and
 * the popup is dismissed; c(Bundle) then reopens it and reapplies them.
 */
package com.solrovia.playfi.siriusxm.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.siriusxm.SiriusXmShowFilter;
import com.solrovia.playfi.siriusxm.ui.PlayerActions;
import com.solrovia.playfi.widget.AbstractListFragment;

public abstract class ShowFilterFragment extends AbstractListFragment {
    // The filter menu popup layout
    PopupWindow filterPopup;
    // check box to display now playing episodes
    CheckBox nowPlayingCheckBox;
    // check box to display on demand episodes
    CheckBox onDemandCheckBox;
    // Filter type saved when entering Activity.
    protected int savedFilter;
    // The showFilter object to save and and track filter settings
    protected SiriusXmShowFilter filterSettings;

    /**
     * Called by FilterClickListener after filterSettings has been updated and before the popup is
     * dismissed.
     */
    public abstract void reloadData();

    /**
     * Helper method to show a dialog notifying the user that at least one filter must remain.
     */
    void showInvalidFiltersDialog() {
        // reset checkbox
        nowPlayingCheckBox.setChecked(true);
        // Both boxes are rechecked so the popup, which stays open, again holds a valid selection.
        onDemandCheckBox.setChecked(true);

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        // set the type of dialog to show
        intent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", PlayerActions.ChannelDialogType.INVALID_FILTERS.ordinal());

        getBroadcaster().sendBroadcast(intent);
    }

    /**
     * Helper method for creating the filter popup.
     */
    private void showFilterPopup() {
        // inflate the layout
        LayoutInflater layoutInflater = (LayoutInflater) getThemedContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh layout is inflated on every call, so nowPlayingCheckBox and onDemandCheckBox are
        // replaced and the previous popup is no longer referenced.
        View v = layoutInflater.inflate(R.layout.siriusxm_list_filter_popup_layout, null);

        Button okButton = (Button) v.findViewById(R.id.btnOK);

        // set references to the checkboxes
        nowPlayingCheckBox = (CheckBox) v.findViewById(R.id.chkDisplayNowPlaying);
        onDemandCheckBox = (CheckBox) v.findViewById(R.id.chkDisplayOnDemand);

        // set the checkboxes according to previous state
        if (filterSettings.getFilter() == SiriusXmShowFilter.ShowFilterOption.BOTH_SELECTED.getValue()) {
            onDemandCheckBox.setChecked(true);
            nowPlayingCheckBox.setChecked(true);
        } else if (filterSettings.getFilter() == SiriusXmShowFilter.ShowFilterOption.ON_DEMAND_SELECTED.getValue()) {
            onDemandCheckBox.setChecked(true);
        } else if (filterSettings.getFilter() == SiriusXmShowFilter.ShowFilterOption.NOW_PLAYING_SELECTED.getValue()) {
            nowPlayingCheckBox.setChecked(true);
        }

        okButton.setOnClickListener(new FilterClickListener(this));

        // Create the popup and set window parameters
        filterPopup = new PopupWindow(getThemedContext());

        filterPopup.setContentView(v);
        filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // don't dismiss the popup when touched elsewhere
        filterPopup.setOutsideTouchable(false);

        filterPopup.setBackgroundDrawable(new BitmapDrawable());

        // get the action bar
        ActionBar actionbar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        // If getView() or the action bar is null, filterPopup is still assigned but never shown, and
        // the refresh layout stays enabled.
        if (getView() != null  && actionbar != null) {
            // show the popup window at 45dp below the action bar
            getView().post(new FilterPopupRunnable(this, v, actionbar));
        }
    }

    public boolean dismissFilterPopup() {
        if (filterPopup != null) {
            filterPopup.dismiss();
            // Nulling the field lets onCreateView enable the refresh layout again and makes any
            // further call return false.
            filterPopup = null;
            if (getRefreshLayout() != null) {
                getRefreshLayout().setEnabled(true);
            }
            return true;
        }
        return false;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The refresh layout is enabled only when no popup is held, so an open popup keeps it
        // disabled when the view is rebuilt.
        if (getRefreshLayout() != null) {
            if (filterPopup == null) {
                getRefreshLayout().setEnabled(true);
            }
        }
        return super.onCreateView(context, container, savedInstanceState);
    }

    @Override
    protected void onSaveState(Bundle outState, String prefix) {
        // Saves the checkbox states as they stand in the open popup, which can differ from
        // filterSettings until OK is pressed, then dismisses the popup.
        if (filterPopup != null && filterPopup.isShowing()) {
            outState.putBoolean("is_now_playing_checked", nowPlayingCheckBox.isChecked());
            outState.putBoolean("is_on_demand_checked", onDemandCheckBox.isChecked());
            outState.putBoolean("filter_menu_displayed", true);

            dismissFilterPopup();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        filterSettings = new SiriusXmShowFilter(context.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set the savedFilter
        super.onCreate(savedInstanceState);
        // This reads filterSettings, so c(Context) must have created it before this call.
        savedFilter = filterSettings.getFilter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // showFilterPopup must run first: it creates the checkboxes and sets them from
        // filterSettings, and the saved values then override that.
        if (savedInstanceState != null && savedInstanceState.getBoolean("filter_menu_displayed")) {
            showFilterPopup();
            nowPlayingCheckBox.setChecked(savedInstanceState.getBoolean("is_now_playing_checked"));
            onDemandCheckBox.setChecked(savedInstanceState.getBoolean("is_on_demand_checked"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.siriusxm_shows_and_ondemand_menu, menu);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        // The icon is sirius_filter_off only when both options are selected; either single option
        // shows sirius_filter_on, and any other value leaves the icon the menu resource gives.
        if (filterSettings.getFilter() == SiriusXmShowFilter.ShowFilterOption.BOTH_SELECTED.getValue()) {
            filterItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.sirius_filter_off));
        } else if (filterSettings.getFilter() == SiriusXmShowFilter.ShowFilterOption.ON_DEMAND_SELECTED.getValue()) {
            filterItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.sirius_filter_on));
        } else if (filterSettings.getFilter() == SiriusXmShowFilter.ShowFilterOption.NOW_PLAYING_SELECTED.getValue()) {
            filterItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.sirius_filter_on));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            int id = item.getItemId();

            if (id == R.id.action_filter) {
                // The action toggles: a showing popup is dismissed; otherwise a new one is built,
                // even when a popup object exists but is not showing.
                if (filterPopup != null && filterPopup.isShowing()) {
                    dismissFilterPopup();
                } else {
                    showFilterPopup();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
