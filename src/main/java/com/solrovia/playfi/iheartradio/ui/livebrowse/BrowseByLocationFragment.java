/*
 * Lists iHeartRadio states as disabled headers, each followed by its cities, and broadcasts a
 * tapped city's id and names so that city's contents open. createTask returns a LoadLocationsTask,
 * which loads states and cities in the background and broadcasts a BrowseResultSet under the
 * success action. handleResultSet stores that set in the ForYouViewModel, getResultSet hands it
 * back, and getItems2 flattens it into rows. controller is set in c(Context) and must exist before
 * the task or getItems2 run.
 */
package com.solrovia.playfi.iheartradio.ui.livebrowse;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.sdk.iheartradio.CitiesDataSet;
import com.solrovia.playfi.sdk.iheartradio.City;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.State;
import com.solrovia.playfi.sdk.iheartradio.StateDataSet;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment used to allow the user to browse using the location hierarchy provided by iHeartRadio.
 */

public class BrowseByLocationFragment extends AbstractListFragment {
    // iHeartRadio controller object
    protected IHeartRadioManager2 controller;

    /**
     * Returns whatever handleResultSet last stored in browseResult, which is null before the first
     * load.
     */
    @Override
    protected Object getResultSet() {
        return ((ForYouViewModel)viewModel).browseResult;
    }

    @Override
    protected Class<? extends ViewModel> getLoaderClass() {
        return ForYouViewModel.class;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.IHeartRadio_Browse_By_Location);
    }

    @Override
    protected Drawable getIcon() {
        return AppSession.getDrawable(getResources(), AppSession.getThemeResourceId(getFragmentContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Only rows tagged with a CityItem lead anywhere. State header rows carry no tag and are
        // also disabled.
        if (item != null && item.getTag() instanceof CityItem) {
            // don't navigate while a download is in progress
            if (FragmentStackManager.getInstance().isDownloading()) {
                Toast.makeText(getFragmentContext(), R.string.IHeartRadio_Please_Wait_Downloading_Alert, Toast.LENGTH_SHORT).show();
            } else {
                CityItem cityItem = (CityItem)item.getTag();
                // The three extra keys are the same ones CityContentsFragment reads from getArguments() in
                // d(Bundle).
                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.city_id", cityItem.getCityId());
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.city_name", cityItem.getCityName());
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.state_name", cityItem.getStateName());
                intent.setAction(getResultAction());
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Ignores offset and page size and fetches every state and city in a single pass.
     */
    private class LoadLocationsTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {
        // Result set loaded in the background
        private BrowseResultSet resultSet;

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... params) {
            // Stays SUCCESS unless either controller call throws. In that case resultSet is not
            // built in this run and only the failure broadcast is sent.
            IHeartRadioErrorCode errorCode = IHeartRadioErrorCode.SUCCESS;

            try {
                // States are fetched before cities. The cities are loaded in bulk here, and
                // getItems2 later groups them by state through getCitiesForState.
                StateDataSet stateData = controller.getStates(getFragmentContext());
                CitiesDataSet cityData = controller.getCities(getFragmentContext());

                resultSet = new BrowseResultSet();
                resultSet.setCityData(cityData);
                resultSet.setStateData(stateData);
            } catch (IHeartRadioException e) {
                errorCode = e.getIHeartRadioErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode errorCode) {
            // NoMoreData is always true, because this single task returns every state at once.
            if (errorCode == IHeartRadioErrorCode.SUCCESS) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getSuccessAction());
                broadcastIntent.putExtra("ResultSet", resultSet);
                broadcastIntent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(broadcastIntent);
            } else {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getFailureAction());
                // The failure broadcast carries the error code from the caught exception.
                broadcastIntent.putExtra("com.solrovia.playfi.iheartradio.error_code", errorCode);
                getBroadcastManager().sendBroadcast(broadcastIntent);
            }
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createTask(int offset, int pageSize) {
        // offset and pageSize are not passed on, so the page size of 20 from getPageSize does not
        // limit what this task loads.
        return new LoadLocationsTask();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken here so that controller exists before createTask or getItems2 can use it.
        controller = IHeartRadioManager2.getInstance();
    }

    @Override
    protected void sendLoadFailure(Intent intent) {
        // The incoming intent keeps its extras; only its action is replaced with load_failure.
        intent.setAction("com.solrovia.playfi.iheartradio.load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected List<ListItem> getItems2(Object data) {
        // Builds a flat list. Each non-null state gives a disabled header with its name
        // upper-cased in the default locale, followed by one text row per non-null city. For
        // example, two states with three and zero cities give five items, and the second header
        // has no rows under it. Any data other than a BrowseResultSet yields an empty list.
        List<ListItem> items = new ArrayList<>();
        if (data instanceof BrowseResultSet) {
            StateDataSet stateData = ((BrowseResultSet)data).getStateData();
            if (stateData.getStateInfo() != null && stateData.getStateInfo().length > 0) {
                for (State state: stateData.getStateInfo()) {
                    if (state != null) {
                        ListItem stateItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                        stateItem.setTitle(state.getStateName().toUpperCase(Locale.getDefault()));
                        stateItem.setEnabled(false);
                        items.add(stateItem);

                        // Cities come from controller by state id, not from the result set's own
                        // city data.
                        CitiesDataSet cityData = controller.getCitiesForState(state.getStateId());
                        if (cityData != null && cityData.getCities() != null && cityData.getCities().length > 0) {
                            for (City city: cityData.getCities()) {
                                if (city != null) {
                                    ListItem cityItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                                    cityItem.setTitle(city.getName());
                                    // The tag keeps the city name, city id, state id and state
                                    // name, so onItemClick can build its broadcast from the tapped
                                    // row alone.
                                    cityItem.setTag(new CityItem(city.getName(), String.valueOf(city.getCityId()), String.valueOf(state.getStateId()), state.getStateName()));
                                    items.add(cityItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Internal data class used to hold city related information to pass on as the result action between one fragment
     * and the next
     */
    public class CityItem {
        // city name
        private final String cityName;
        // unique id
        private final String cityId;
        // state id
        private final String stateId;
        // state name
        private final String stateName;

        /**
         * Public constructor
         * @param cityName The name of the city
         * @param cityId The unique id of the city
         * @param stateId The unique id of the state
         * @param stateName The name of the state
         */
        public CityItem(final String cityName, final String cityId, final String stateId, final String stateName) {
            this.cityName = cityName;
            this.cityId = cityId;
            this.stateId = stateId;
            this.stateName = stateName;
        }

        /**
         * Get the id of the city
         * @return The id of the city
         */
        public String getCityId() {
            return cityId;
        }

        /**
         * Get the name of the city
         * @return The name of the city
         */
        public String getCityName() {
            return cityName;
        }

        /**
         * Get the name of the state
         * @return The name of the state
         */
        public String getStateName() {
            return stateName;
        }
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        // Inflated with no parent, and the root is cast to TextView, so the layout's root must be
        // a TextView.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.Rhapsody_No_Stations_Found);
        return emptyView;
    }

    @Override
    protected int handleResultSet(Intent intent) {
        // Stores the set in the view model even when it is null, and returns the number of states,
        // not the number of rows. For example, 3 states holding 40 cities return 3. A null set or
        // missing state info returns 0.
        BrowseResultSet resultSet = (BrowseResultSet)intent.getSerializableExtra("ResultSet");
        ((ForYouViewModel)viewModel).browseResult = resultSet;
        if (resultSet != null && resultSet.getStateData() != null && resultSet.getStateData().getStateInfo() != null) {
            return resultSet.getStateData().getStateInfo().length;
        }
        return 0;
    }

    private String getResultAction() {
        // Action broadcast when a city row is tapped.
        return "com.solrovia.playfi.iheartradio.city_contents_fragment";
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.Rdio_No_More_Data;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.browse_by_location_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.browse_by_location_success";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    /**
     * Nothing is written to the bundle; the loaded data is kept in the ForYouViewModel instead.
     */
    @Override
    protected void onSaveState(Bundle outState, String key) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String key) {

    }

    @Override
    protected String getScreenName() {
        return "IHeartRadioBrowseByLocation";
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }
}
