/*
 * Lists stations in pages. On a tap it starts the station, unless that station is already playing
 * or paused in the current zone; then it only broadcasts a request for the now-playing screen. A
 * static AsyncStationLoaderTask fetches one page using the limit and offset set on it. It
 * broadcasts the StationDataSet, or an error and enum, under action strings given to it
 * beforehand. Each page that arrives is appended to the station data set in the shared
 * RadioDotComViewModel, and getItems2 turns the whole set into rows. onItemClicked and
 * isItemPlaying share one now-playing test, which reads the current zone from zoneProvider, set in
 * onAttach.
 */
package com.solrovia.playfi.radiodotcom.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.playback.PlaybackLauncher;
import com.solrovia.playfi.playback.model.Playable;
import com.solrovia.playfi.radiodotcom.ui.providers.StationProvider;
import com.solrovia.playfi.radiodotcom.ui.viewmodel.RadioDotComViewModel;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComResult;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ServiceBoundListFragment;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list fragment that loads Radio.com stations page by page.
 */

public abstract class AbsStationsFragment extends ServiceBoundListFragment implements AsyncTaskExecutorService.IncrementalLoadListener, StationProvider {

    protected RadioDotComManager radioDotComManager;
    protected PlayerManager playerManager;
    protected ApplicationSingleton settings;
    /**
     * Created in onAttach with this fragment as listener and returned by getTaskArgument; the task
     * asks an object of this type for its station loader, position and shuffle flag.
     */
    private PlaybackControls loaderHelper;
    /** The next page to load (from 1) and whether the last page was a full one. */
    private int currentPage;
    private boolean hasMoreData;
    /**
     * Supplies the current zone whose player state onItemClicked and isItemPlaying check.
     */
    private ApplicationSingleton zoneProvider;

    /**
     * Restarts nothing; it only sends the broadcast, and the screen change is left to whatever
     * handles this action.
     */
    private void launchNowPlaying() {
        Intent launchApp = new Intent();
        launchApp.setAction("com.solrovia.playfi.radiodotcom.ui.launch_station_now_playing_intent_action");
        getBroadcastManager().sendBroadcast(launchApp);
    }


    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        // The task is static and takes all its inputs through WidgetCallback setters, not from the
        // fragment.
        return AsyncStationLoaderTask.class;
    }

    @Override
    protected Object getLoadedData() {
        // Returns every merged page held in the view model, not just the latest.
        return ((RadioDotComViewModel) viewModel).stations;
    }

    @Override
    protected Object getTaskArgument() {
        return loaderHelper;
    }

    @Override
    protected Object getTaskParam() {
        return RadioDotComManager.getInstance();
    }

    @Override
    protected void onItemClicked(AdapterView<?> av, View view, int position, long id, ListItem item) {
        if (item.getData() instanceof Station) {
            Station station = (Station) item.getData();
            // True only if all of these hold: the current zone is playing or paused, its source is
            // a Radio.com station, a current station exists, and its ID equals the tapped one.
            // Paused counts too, so tapping a paused station opens now playing rather than
            // starting it again.
            boolean alreadyPlaying = ((playerManager.isPlaying(zoneProvider.getCurrentZone()) || playerManager.isPaused(zoneProvider.getCurrentZone())) &&
                    playerManager.getPlaybackSource(zoneProvider.getCurrentZone()) == PlaybackSource.RADIODOTCOM_STATION &&
                    RadioDotComManager.getInstance().getCurrentStation() != null &&
                    RadioDotComManager.getInstance().getCurrentStation().getID() == station.getID());
            if (alreadyPlaying) {
                launchNowPlaying();
                return;
            }
            // Any other case, such as a different station or another source playing, starts this
            // station through PlaybackLauncher as a station playable.
            PlaybackLauncher.getInstance().launch(station, Playable.PlayableType.STATION, getBroadcastManager());
        }
    }

    @Override
    protected void onLoadFailed(Intent intent) {
        // The incoming intent keeps its extras; only its action is swapped for the shared
        // load-failure action.
        intent.setAction("com.solrovia.playfi.radiodotcom_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context activity) {
        AppLog.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);

        playerManager = PlayerManager.getInstance();
        settings = ApplicationSingleton.getInstance();
        radioDotComManager = RadioDotComManager.getInstance();
        loaderHelper = new PlaybackControls();
        loaderHelper.setListener(this);
        // Paging restarts from page 1 on every attach.
        currentPage = 1;

        // Must be set before any click or play-state check, since both read the current zone from
        // it.
        zoneProvider = ApplicationSingleton.getInstance();
    }

    protected StationDataSet getStationDataSet() {
        return ((RadioDotComViewModel) viewModel).stations;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return RadioDotComViewModel.class;
    }

    @Override
    protected boolean isItemPlaying(ListItem playerStatusListener, int itemState) {

        // Uses the same test as onItemClicked, so a row shows as playing exactly when tapping it
        // would open now playing instead of starting playback; rows without a Station never do.
        if (playerStatusListener.getData() instanceof Station) {
            Station station = (Station) playerStatusListener.getData();
            boolean alreadyPlaying = ((playerManager.isPlaying(zoneProvider.getCurrentZone()) || playerManager.isPaused(zoneProvider.getCurrentZone())) &&
                    playerManager.getPlaybackSource(zoneProvider.getCurrentZone()) == PlaybackSource.RADIODOTCOM_STATION &&
                    RadioDotComManager.getInstance().getCurrentStation() != null &&
                    RadioDotComManager.getInstance().getCurrentStation().getID() == station.getID());
            if (alreadyPlaying) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new StationDataSet holding the stored stations followed by the new page, e.g. 40
     * stored plus 20 loaded gives 60 in load order, and puts it in the view model. A null page
     * changes nothing, and with nothing stored yet the page is stored directly.
     */
    private void mergeStations(StationDataSet stationDataSet) {
        if (stationDataSet != null) {
            if (getStationDataSet() != null) {
                StationDataSet tempStationDataSet = new StationDataSet();
                // addAll creates a fresh array, so the stored data set is swapped rather than
                // changed in place.
                tempStationDataSet.setStations((Station[]) org.apache.commons.lang3.ArrayUtils.addAll(getStationDataSet().getStations(), stationDataSet.getStations()));
                setStationDataSet(tempStationDataSet);
            } else {
                setStationDataSet(stationDataSet);
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated root is cast to TextView, so the empty-view layout's root must be a
        // TextView.
        View root = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) root).setText(getEmptyMessageId());
        return root;
    }

    protected int getEmptyMessageId() {
        // Subclasses can override this to show their own empty message.
        return R.string.No_Content_Message;
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected int getPageSize() {
        // Must match the literal 20 in onIncrementalLoadSuccess and in the task's NoMoreData test;
        // changing one alone makes them disagree about when the list ends.
        return 20;
    }

    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener() {
        return this;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RadioDotCom;
    }

    @Override
    protected List<ListItem> getItems2(Object object) {
        ArrayList<ListItem> items = new ArrayList<>();
        // A null set or null station array gives an empty list and null entries are skipped. Each
        // row shows the station name, the small square logo and a placeholder resource, and keeps
        // its Station for the click and play-state checks.
        if (object != null) {

            Station[] stations = ((StationDataSet) object).getStations();
            int stationListSize = stations != null ? stations.length : 0;

            for (int i = 0; i < stationListSize; i++) {
                if (stations[i] != null) {
                    Station station = stations[i];
                    ListItem nextItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON);
                    nextItem.setTitle((CharSequence) station.getName());
                    nextItem.setPlaceholderResId(R.drawable.radio_dot_com_default_art_large);
                    nextItem.setImageUrl(station.getSquareLogoSmall());
                    nextItem.setData(station);

                    items.add(nextItem);
                }
            }
        }
        return items;
    }

    protected void setStationDataSet(StationDataSet stations) {
        ((RadioDotComViewModel) viewModel).stations = stations;
    }

    @Override
    protected void restoreZoneState(Bundle bundle, String activeZoneUdn) {

    }

    @Override
    protected void saveZoneState(Bundle bundle, String activeZoneUdn) {

    }

    @Override
    public boolean onIncrementalLoadFailure(String message, Intent intent) {
        AppLog.verbose(getLogTag(), "onIncrementalLoadFailure");
        // Stored stations are kept; the method only logs and returns true.
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String filter, Object object, Intent intent, boolean fromOutsideTask) {
        AppLog.verbose(getLogTag(), "onIncrementalLoadSuccess");

        // Anything other than a StationDataSet with a non-null array is ignored and returns 0.
        if (object instanceof StationDataSet) {
            StationDataSet stationDataSet = (StationDataSet) object;
            if (stationDataSet.getStations() != null) {
                mergeStations(stationDataSet);
                currentPage++;
                // True when the page size is a multiple of 20: 20 gives true, 13 gives false.
                hasMoreData = stationDataSet.getStations().length % 20 == 0;
                // The count covers this page alone: after three full pages 60 are stored, but 20
                // is returned.
                return stationDataSet.getStations().length;
            }
        }
        return 0;
    }

    @Override
    public void onIncrementalLoadCanceled(String message) {
        AppLog.verbose(getLogTag(), "onIncrementalLoadCanceled");
    }

    @Override
    protected int handleLoadResult(Intent intent) {
        // Reads the page the task broadcast under ResultSet and appends it; 1 is returned whatever
        // its size.
        StationDataSet stationDataSet = (StationDataSet) intent.getSerializableExtra("ResultSet");
        mergeStations(stationDataSet);
        return 1;
    }

    /**
     * Fetches one page of stations in the background and reports it by local broadcast.
     * onDataChanged gives the PlaybackControls, onItemIdChanged the limit, onCountChanged the
     * offset, onItemSelected the manager, and onEventReceived the broadcast manager.
     * onMessageChanged and onTitleChanged give the success and failure actions. All must be set
     * before the task runs.
     */
    public static class AsyncStationLoaderTask extends BackgroundTask<Void, Void, RadioDotComResult> implements WidgetCallback {
        private StationDataSet resultSet;
        private RadioDotComManager radioDotComManager = RadioDotComManager.getInstance();
        private androidx.localbroadcastmanager.content.LocalBroadcastManager callback;
        private com.solrovia.playfi.sdk.radiodotcom.models.Error error;
        private String successAction;
        private String failureAction;
        private PlaybackControls loaderHelper;
        private int offset;
        private int limit;

        @Override
        public void onMessageChanged(String message) {
            successAction = message;
        }

        @Override
        protected RadioDotComResult runInBackground(Void... params) {
            // The result stays success unless loadStations throws.
            RadioDotComResult radioDotComResult = RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                resultSet = loaderHelper.getStationLoader().loadStations(radioDotComManager, limit, offset, null);
            } catch (RadioDotComException ex) {
                // The exception is kept as a result enum plus its first error for onTaskCompleted,
                // rather than rethrown.
                radioDotComResult = ex.getErrorEnum();
                error = ex.getFirstError();
            }
            return radioDotComResult;
        }

        @Override
        public void onCountChanged(int count) {
            offset = count;
        }

        @Override
        protected void onTaskCompleted(RadioDotComResult radioDotComResult) {
            Intent intent = new Intent();

            // On success the page, the position and the shuffle flag go out under the success
            // action; otherwise the error and the enum go out under the failure action.
            if (radioDotComResult == RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                intent.setAction(successAction);
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.position", loaderHelper.getPosition());
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.is_shuffle", loaderHelper.isShuffle());

                Station[] stations = resultSet.getStations();

                int stationListSize = stations != null ? stations.length : 0;

                // NoMoreData is set when the page is short or empty: 20 stations give false, 12
                // give true, and a null array counts as 0, giving true.
                intent.putExtra("NoMoreData",
                        (resultSet != null && resultSet.getStations() != null &&
                                resultSet.getStations().length < 20) ||
                                stationListSize == 0);
            } else {
                intent.setAction(failureAction);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code", error);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", radioDotComResult);
            }

            // With no reference to the fragment, this broadcast through the manager from
            // onEventReceived is the task's only way to report.
            callback.sendBroadcast(intent);
        }

        @Override
        public void onItemIdChanged(int itemId) {
            limit = itemId;
        }

        @Override
        public void onItemSelected(Object status) {
            radioDotComManager = (RadioDotComManager) status;
        }

        @Override
        public void onEventReceived(androidx.localbroadcastmanager.content.LocalBroadcastManager br) {
            callback = br;
        }

        @Override
        public void onTitleChanged(String message) {
            failureAction = message;
        }

        @Override
        public void onDataChanged(Object object) {
            loaderHelper = (PlaybackControls) object;
        }
    }
}
