/*
 * Final search results list. It runs one Pandora station search for the query stored in its
 * arguments and shows the results with section headers and quick play. With no arguments or no
 * query it returns an empty StationResultSet instead of searching. In add-variety mode, tapping a
 * station starts AddVarietyTask for the target station rather than the default item action.
 */
package com.solrovia.playfi.pandora.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.pandora.ui.stations.StationListFragment;
import com.solrovia.playfi.pandora.ui.tasks.AddVarietyTask;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.StationResultSet;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.widget.ListItem;

/**
 * List of search results.
 * 
 */

public class SearchResultFragment extends StationListFragment {

    /**
     * True if this fragment will be selecting a station for add variety, otherwise false.
     */
    private boolean addVariety;

    /**
     * The station that Pandora is attempting to add variety to (if addVariety is true).
     */
    private String stationToken;

    @Override
    protected String getFragmentName() {
        return "SearchResultFragment";
    }

    protected CharSequence getEmptyMessage() {
        return "";
    }

    @Override
    protected StationResultSet fetchStations() throws PandoraException {
        // Both checks are needed because createFinalResultsFragment can store a null query. In
        // that case nothing is sent to UserSettings and the list is empty.
        if ((getArguments() != null) && (getArguments().getString("com.solrovia.playfi.pandora.extra.search_query") != null)) {
            // This call uses the two-argument searchStations overload, with the R.string.By
            // resource id as its second argument.
            return UserSettings.getInstance().searchStations(getArguments().getString(
                    "com.solrovia.playfi.pandora.extra.search_query"), R.string.By);
        } else {
            return new StationResultSet();
        }
    }

    @Override
    protected boolean hasSectionHeaders() {
        return true;
    }

    @Override
    protected boolean isQuickPlay() {
        return true;
    }

    @Override
    protected String getFailureKey() {
        return "com.solrovia.playfi.pandora.final_search_result_fail";
    }

    @Override
    protected String getSuccessKey() {
        return "com.solrovia.playfi.pandora.final_search_result_success";
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (addVariety) {
            if (item.getData() instanceof PandoraStation) {
                // The task gets the activity, the broadcaster, stationToken and the tapped
                // station's token. Taps on items without a PandoraStation do nothing in this
                // mode.
                new AddVarietyTask(getActivity(), getBroadcastManager(), stationToken, ((PandoraStation) item.getData
                        ()).getToken()).execute();
            }
        } else {
            super.onItemClick(parent, view, position, id, item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults, false and null, so clicks fall
        // through to the base behavior.
        if (getArguments() != null) {
            Bundle args = getArguments();
            addVariety = args.getBoolean("com.solrovia.playfi.pandora.extra.add_variety");
            stationToken = args.getString("com.solrovia.playfi.pandora.extra.station_token");
        }
    }
}
