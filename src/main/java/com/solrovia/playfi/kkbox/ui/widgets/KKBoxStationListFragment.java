/*
 * Shows a paged list of KKBox radio stations, leaving subclasses to decide which stations are
 * fetched and what type they are. StationFetchTask loads each page in the background and
 * broadcasts the result. processResult then merges it into a StationDataSet held in the
 * KKBoxTrackState view model, and buildListItems turns that data set into rows with a favorite
 * icon. Tapping a station starts it, or opens the now-playing screen if it is already the current
 * KKBox radio station; long-pressing adds a favorite directly or asks for removal through a
 * broadcast dialog request. The managers are fetched in onAttach, and a favorite-removal receiver
 * lives from onCreateView to onDestroyView.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.ui.KKBoxDialogs;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxTrackState;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.Error;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseBackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply getStationType, which picks the row layout, and fetchStations, which loads one
 * page; everything else about loading, merging and playing is handled here.
 */
public abstract class KKBoxStationListFragment extends AbstractListFragment {

    /**
     * Set in onAttach along with the other two managers, so none of the methods using them may run
     * before the fragment is attached.
     */
    protected KKBoxManager stationManager;
    private ApplicationSingleton sessionManager;
    private PlayerManager playerManager;

    /** Receiver to update favorite status of stations in this list if it takes place */
    private BroadcastReceiver favoriteReceiver;

    /**
     * Undoes the registration made in onCreateView, so each created view registers exactly one
     * receiver and releases it here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getBroadcastManager().unregisterReceiver(favoriteReceiver);
    }


    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    /**
     * No extra state is written or read; loaded stations are kept in the KKBoxTrackState view
     * model rather than in the bundle.
     */
    @Override
    protected void onRestoreExtras(Bundle inState, String prefix) {

    }

    @Override
    protected void onSaveExtras(Bundle outState, String prefix) {

    }

    @Override
    protected Object getListData() {
        return this.getStationDataSet();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxTrackState.class;
    }

    @Override
    protected boolean isSelectable(ListItem selectedItem, int selectedIndex) {
        return true;
    }

    /**
     * Branches on the isFavorite flag that buildListItems stored on the Station, so the flag
     * reflects the manager's favorites as of the last rebuild.
     */
    @Override
    protected boolean onItemLongClick(ListItem item, int position) {
        Station station = (Station) item.getData();
        if (station != null) {
            // Removal is not done here: a dialog request is broadcast with the station id and a
            // REMOVE_FAVORITE task, and the event is consumed by returning true.
            if (station.isFavorite()) {
                Intent i = new Intent();
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", station.getId());
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_title", station.getName());
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_message", String.format(getString(R.string.KKBOX_Remove_Favorite_Message), station.getName()));
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", getHostResources().getString(R.string.Yes).toUpperCase());
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_negative_button_text", getHostResources().getString(R.string.No).toUpperCase());
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", KKBoxDialogs.AlertDialogTask.REMOVE_FAVORITE);
                i.setAction("com.solrovia.playfi.kkbox.launch_alert_dialog");
                getBroadcastManager().sendBroadcast(i);
                return true;
            } else {
                // On success the cached data set is cleared before reloading, so the next result
                // takes the first-load branch of processResult instead of being appended to the
                // old stations, and every row's icon is recomputed.
                if (stationManager.addFavoriteStation(station.getId(), station.getName(), station.getCategory())) {
                    Toast.makeText(getHostContext(), String.format(getString(R.string.KKBox_Saved_Favorite), station.getName()), Toast.LENGTH_SHORT).show();
                    setDataSet(null);
                    reloadItems();
                } else {
                    Toast.makeText(getHostContext(), getString(R.string.Adding_Favorite_Failed), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Reached after an add attempt (success or failure) or a null station; the base class
        // decides the return value then.
        return super.onItemLongClick(item, position);
    }

    @Override
    protected boolean isItemPlaying(ListItem item, int position) {
        if (item.getData() instanceof Station) {
            Station station = (Station) item.getData();
            // A station counts as playing only when this zone's player state passes this check and
            // its id matches the manager's current station, which must be non-null.
            if (playerManager.isPlaying(sessionManager.getCurrentZone()) || playerManager.isPaused(sessionManager.getCurrentZone()) && playerManager.getPlaybackSource(sessionManager.getCurrentZone()) == PlaybackSource.KKBOX_RADIO) {
                if (stationManager.getCurrentStation() != null && station.getId().equals(stationManager.getCurrentStation().getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reuses the incoming intent and only replaces its action, so any extras it carried are
     * forwarded with the load-failed broadcast.
     */
    @Override
    protected void onLoadFailed(Intent intent) {
        intent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected BaseBackgroundTask<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new StationFetchTask(offset, limit);
    }

    @Override
    protected List<ListItem> buildListItems(Object listData) {
        List<ListItem> items = new ArrayList<>();

        // Null data, a null stations array or an empty one all yield an empty list, which also
        // suppresses the header.
        if (listData != null) {
            StationDataSet dataSet = (StationDataSet) listData;

            Station stations[] = dataSet.getStations();
            int length = stations != null ? stations.length : 0;

            if (length > 0) {
                if (hasHeader()) {
                    ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                    header.setTitle((CharSequence) getHeaderText());
                    header.setEnabled(false);
                    items.add(header);
                }

                // Null entries in the array are skipped, so the row count can be lower than the
                // array length.
                for (Station station : stations) {
                    if (station != null) {
                        String name = station.getName();
                        String id = station.getId();

                        ListItem item;

                        // Genre and favorite station rows are text-only; every other type gets a
                        // small image resolved from the station's images.
                        if (getStationType() == KKBoxPlayRequest.StationType.TYPE_GENRE_STATION || getStationType() == KKBoxPlayRequest.StationType.TYPE_FAVORITE_STATION) {
                            item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_PLAYICON_ICON);
                        } else {
                            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON_ICON);
                            String imageUrl = ImageUtility.getImageUrl(station.getImages(), ImageSize.SMALL);
                            item.setImageUrl(imageUrl);
                        }

                        item.setTitle((CharSequence) name);

                        boolean isFavorite = false;
                        if (stationManager.isFavoriteStation(id)) {
                            item.setIconResId(R.drawable.kk_list_icon_favorite_on);
                            isFavorite = true;
                        } else {
                            item.setIconResId(R.drawable.kk_list_icon_favorite_off);
                        }

                        // Writes the favorite status back onto the model so onItemLongClick can
                        // branch on it without asking the manager again.
                        station.setFavorite(isFavorite);

                        item.setData(station);
                        items.add(item);
                    }
                }
            }
        }

        return items;
    }

    @Override
    protected View onCreateEmptyView(LayoutInflater inflater) {
        // The layout root is cast straight to TextView, so generic_emptyview_text must have a
        // TextView as its root.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView messageLabel = (TextView) emptyView;
        messageLabel.setText(getEmptyMessageResId());
        return emptyView;
    }

    protected boolean hasHeader() {
        return false;
    }

    protected String getHeaderText() {
        return "";
    }


    @Override
    public void onAttach(Context context) {
        AppLog.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        playerManager = PlayerManager.getInstance();
        sessionManager = ApplicationSingleton.getInstance();

        stationManager = KKBoxManager.getInstance();
    }

    @Override
    protected View onCreateView(Context inflater, ViewGroup container, Bundle savedInstanceState) {
        // The favorite receiver is registered after the base view is built and is paired with the
        // unregister in onDestroyView.
        View fragView = super.onCreateView(inflater, container, savedInstanceState);

        // Register for favorite updates
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.kkbox.remove_favorite");
        favoriteReceiver = new RemoveFavoriteReceiver(this);

        getBroadcastManager().registerReceiver(favoriteReceiver, intentFilter);


        return fragView;
    }

    @Override
    protected int processResult(Intent incomingIntent) {
        /**
         * Simply retrieve the dataset and add it to our current data
         */
        StationDataSet dataSet = (StationDataSet) incomingIntent.getSerializableExtra("ResultSet");

        // A result without a data set adds nothing and reports zero new items.
        if(dataSet == null){
            return 0;
        }

        Station stations[];
        // Later pages are appended to the stored array; for example, 100 stored stations plus a
        // 40-station page leave 140 stored while this method returns 40, the size of the new page
        // only.
        if (getStationDataSet() != null) {

            // Merge the data
            stations = (Station[]) org.apache.commons.lang3.ArrayUtils.addAll(getStationDataSet().getStations(), dataSet.getStations());
            getStationDataSet().setStations(stations);

        } else {
            // First load
            setDataSet(dataSet);
        }

        stations = dataSet.getStations();
        return stations != null ? stations.length : 0;
    }

    /**
     * The cast relies on getViewModelClass returning KKBoxTrackState.
     */
    private StationDataSet getStationDataSet() {
        return ((KKBoxTrackState) viewModel).stationDataSet;
    }

    void setDataSet(StationDataSet set) {
        ((KKBoxTrackState) viewModel).stationDataSet = set;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (item != null && item.getData() instanceof Station) {
            handleStationClick(item);
        }
    }

    protected void handleStationClick(ListItem item) {
        if (item.getData() != null) {
            Station selectedStationItem = (Station) item.getData();

            boolean selectingAlreadyPlayingStation = false;

            // The already-playing case needs three things: the zone is playing or paused, the
            // source is KKBox radio, and the current station id equals the tapped one; otherwise
            // the tapped station is started fresh.
            if (playerManager.isPlaying(sessionManager.getCurrentZone()) || playerManager.isPaused(sessionManager.getCurrentZone())) {
                if (playerManager.getPlaybackSource(sessionManager.getCurrentZone()) == PlaybackSource.KKBOX_RADIO) {
                    if (stationManager.getCurrentStation() != null && selectedStationItem.getId().equals(stationManager.getCurrentStation().getId())) {
                        selectingAlreadyPlayingStation = true;
                    }
                }
            }

            AppLog.debug(logTag, "startTrack - selectingAlreadyPlayingStation: " + selectingAlreadyPlayingStation);

            if (!selectingAlreadyPlayingStation) {
                playStation(selectedStationItem);
            } else {
                launchNowPlayingStation();
            }
        }
    }

    private void playStation(Station stationItem) {
        // Plays the station as a RADIO request through the shared KKBox singleton, which is given
        // this fragment's broadcast manager.
        KKBoxSingleton.getInstance().play(getBroadcastManager(), null, stationItem, 0, 0, null, null, KKBoxPlayRequest.PlayRequestType.RADIO, false);
    }

    private void launchNowPlayingStation() {
        Intent i = new Intent("com.solrovia.playfi.kkbox.launch_now_playing_station_fragment");
        // The now-playing screen is opened with the cancellable extra set to false.
        i.putExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
        getBroadcastManager().sendBroadcast(i);
    }

    protected int getEmptyMessageResId() {
        return R.string.Rhapsody_No_Stations_Found;
    }

    /**
     * Returns the type of the stations in this list.
     * Genre and favorite stations are listed with LIST_ITEM_TEXT_PLAYICON_ICON,
     * all others with LIST_ITEM_ART_TEXT_PLAYICON_ICON.
     */
    protected abstract KKBoxPlayRequest.StationType getStationType();

    @Override
    protected int getPageSize() {
        // Passed to the base class as the page size; it governs how many stations a single fetch
        // asks for.
        return 100;
    }

    public abstract StationDataSet fetchStations(KKBoxPlayRequest.Territory territory, int offset, int limit) throws KKBoxException;

    private class StationFetchTask extends BackgroundTask<Void, Void, KKBoxErrorCode> {

        /**
         * Filled in doInBackground and read in onPostExecute; error is only set when fetchStations
         * throws.
         */
        private StationDataSet resultSet;
        private Error error;

        private int limit;
        private int offset;

        public StationFetchTask(int limit, int offset) {
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        protected KKBoxErrorCode doInBackground(Void... params) {
            KKBoxErrorCode errorCode = KKBoxErrorCode.SUCCESS;
            try {
                // The territory is always TW; the subclass fetches the page for the given offset
                // and limit.
                resultSet = fetchStations(KKBoxPlayRequest.Territory.TW, offset, limit);
            } catch (KKBoxException e) {
                e.printStackTrace();
                // A thrown KKBoxException is turned into its error enum plus its Error object, so
                // failures reach the UI as a broadcast rather than an exception.
                errorCode = e.getErrorEnum();
                error = e.getError();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(KKBoxErrorCode KKBoxErrorCode) {
            if (KKBoxErrorCode == com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode.SUCCESS) {

                Intent i = new Intent();
                i.setAction(getDataAvailableAction());
                i.putExtra("ResultSet", resultSet);
                // A null result set gives a count of zero, and the || chain below then stops
                // before any method is called on it.
                int receievedItemCount = resultSet != null && resultSet.getStations() != null ? resultSet.getStations().length : 0;
                // No more data when nothing came back, the total is reached or there is no next page
                i.putExtra("NoMoreData",
                        receievedItemCount == 0 ||
                                resultSet.getSummary() == null ||
                                resultSet.getSummary() != null && resultSet.getPaging() != null && receievedItemCount + resultSet.getPaging().getOffset() == resultSet.getSummary().getTotal() ||
                                resultSet.getPaging() == null ||
                                resultSet.getPaging() != null && resultSet.getPaging().getNext() == null);
                // Worked example: a page at offset 100 that returns 40 stations with a summary
                // total of 140 gives 40 + 100 == 140, so NoMoreData is true; a missing summary,
                // missing paging or null next link also ends paging.
                getBroadcastManager().sendBroadcast(i);

            } else {
                // Failures go out on the error action with both the enum code and the Error
                // details, leaving the handling to whoever receives the broadcast.
                Intent i = new Intent();
                i.setAction(getErrorAction());
                i.putExtra("com.solrovia.playfi.kkbox.extra.error_code", KKBoxErrorCode);
                i.putExtra("com.solrovia.playfi.kkbox.error", error);
                getBroadcastManager().sendBroadcast(i);
            }
        }
    }
}
