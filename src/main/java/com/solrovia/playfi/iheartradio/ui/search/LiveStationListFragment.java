/*
 * Provides the shared behaviour of fragments that list live stations. A subclass supplies
 * fetchStations, and StationsLoadTask calls it off the main thread, then broadcasts either the
 * data set with a NoMoreData flag or the error code. handleResult merges each received page into
 * ForYouViewModel.liveStations, and getItems2 turns a data set into list rows with an optional
 * header. A tap on the station already playing or paused in the selected zone broadcasts a request
 * to open now playing. Any other tap starts a LiveStationAddTask, and stationTask lets only one
 * such task run until clearTask resets it.
 */
package com.solrovia.playfi.iheartradio.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.ui.tasks.ForYouUpdateListener;
import com.solrovia.playfi.iheartradio.ui.tasks.LiveStationAddTask;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Generic fragment containing functionality for fragments with a list of items containing live station data.
 */
public abstract class LiveStationListFragment extends StationListFragment implements ForYouUpdateListener {

    /**
     * Holds the pending add task. onItemClick starts a new task only while this is null, and
     * clearTask sets it back to null so a later tap can start another.
     */
    private LiveStationAddTask stationTask;

    /**
     * Called from StationsLoadTask.doInBackground on a background thread with the page values
     * given to createLoadTask. A thrown IHeartRadioException becomes a fail broadcast carrying its
     * error code.
     */
    public abstract LiveStationDataSet fetchStations(int pageNum, int pageSize) throws IHeartRadioException;

    /**
     * When true and the data set has at least one station, getItems2 puts a non-selectable header
     * row first.
     */
    protected boolean hasHeader() {
        return false;
    }

    /**
     * When true, a successful result of exactly 100 stations reports NoMoreData false so another
     * page can be requested. When false, every successful non-null result reports NoMoreData true.
     */
    protected boolean hasPageLimit() {
        return false;
    }

    /**
     * Chooses the header text in getHeaderTitle: favorites when true, genres otherwise.
     */
    protected boolean isFavoritesView() {
        return false;
    }

    @Override
    protected String getLogTag() {
        return "IHeartRadioAbsStreamFragment";
    }

    @Override
    protected int getPageSize() {
        // The page-limit check in onPostExecute compares against the literal 100 rather than this
        // value, so both must change together.
        return 100;
    }

    @Override
    protected Object getData() {
        // Returns the stations gathered so far. The cast relies on the view model being the
        // ForYouViewModel named by getStateClass.
        return ((ForYouViewModel) viewModel).liveStations;
    }

    @Override
    protected Class<? extends ViewModel> getStateClass() {
        return ForYouViewModel.class;
    }

    /**
     * The header text is uppercased using the device's default locale.
     */
    protected String getHeaderTitle() {
        if (isFavoritesView()) {
            return getResources().getString(R.string.IHeartRadio_Favorites).toUpperCase(Locale.getDefault());
        } else {
            return getResources().getString(R.string.IHeartRadio_Genres).toUpperCase(Locale.getDefault());
        }
    }

    @Override
    protected boolean isItemPlaying(ListItem li, int position) {
        // True only when the row holds a LiveStationItem, the selected zone is playing or paused,
        // its source is live radio, a current live station exists and that station's id equals the
        // row's id.
        final boolean res = li.getData() instanceof LiveStationItem
                && (playerManager.isPlaying(zoneSelection.getSelectedZone())
                || playerManager.isPaused(zoneSelection.getSelectedZone()))
                && playerManager.getAudioSource(zoneSelection.getSelectedZone()) == PlaybackSource.IHEARTRADIO_LIVE_RADIO
                && iHeartRadio.getCurrentLiveStation() != null
                && (Integer.valueOf(((LiveStationItem) li.getData()).getId())
                == iHeartRadio.getCurrentLiveStation().getId());
        return res;
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        if (item.getData() instanceof LiveStationItem) {
            final LiveStationItem station = (LiveStationItem) item.getData();
            // This is the same test as isItemPlaying, so tapping the station that is already
            // playing opens the now-playing screen instead of adding it again.
            if ((playerManager.isPaused(zoneSelection.getSelectedZone())
                    || playerManager.isPlaying(zoneSelection.getSelectedZone()))
                    && playerManager.getAudioSource(zoneSelection.getSelectedZone()) == PlaybackSource.IHEARTRADIO_LIVE_RADIO
                    && (iHeartRadio.getCurrentLiveStation() != null
                    && (iHeartRadio.getCurrentLiveStation().getId() == Integer.valueOf(station.getId())))) {
                openNowPlaying();
            } else {
                // Taps are ignored while an earlier add task has not yet been cleared.
                if (stationTask == null) {
                    // The full LiveStation is looked up by its id as a string. The task is given
                    // this fragment as its ForYouUpdateListener and uses ADD mode.
                    LiveStation lstation = iHeartRadio.getLiveStation(String.valueOf(station.getId()));
                    stationTask = new LiveStationAddTask(lstation, getBroadcastManager(), this,
                            LiveStationAddTask.AddMode.ADD, getActivity().getApplicationContext());
                    stationTask.execute(new Integer[0]);
                }
            }
        }
    }

    /**
     * Creates a load task.
     */
    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int pageNum, int pageSize) {
        // The pageNum and pageSize values are passed through unchanged to fetchStations.
        return new StationsLoadTask(pageNum, pageSize);
    }

    @Override
    protected List<ListItem> getItems2(Object data) {
        // Builds one row per non-null station. A null or empty station array yields an empty list
        // with no header. Each row stores a LiveStationItem that isItemPlaying and onItemClick
        // read back.
        List<ListItem> items = new ArrayList<>();
        if (data instanceof LiveStationDataSet) {
            LiveStation[] stationsArray = ((LiveStationDataSet) data).getLivestations();
            int listSize = stationsArray != null ? stationsArray.length : 0;

            if ((listSize > 0) && hasHeader()) {
                ListItem li1 = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                li1.setText((CharSequence) getHeaderTitle());
                li1.setSelectable(false);
                items.add(li1);
            }

            if (stationsArray != null) {
                for (LiveStation station : stationsArray) {
                    if (station != null) {
                        final String name = station.getName();
                        final int id = station.getId();
                        final String desc = station.getDescription();
                        // The artwork URL is derived from the station id alone and uses the small
                        // size.
                        final String imgUrl = ImageUtils.getScaledImageUrl(String.valueOf(id),
                                ImageUtils.ImageType.TYPE_LIVE_STATION,
                                ImageUtils.ImageSize.SIZE_SMALL);

                        ListItem li = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                        li.setText((CharSequence) name);
                        li.setSubtext(desc);
                        li.setImageUrl(imgUrl);
                        li.setContextMenuResId(getMenuResId());
                        li.setData(new LiveStationItem(id, name, imgUrl, 0L));
                        items.add(li);
                    }
                }
            }
        }
        return items;
    }

    @Override
    public void clearTask() {
        // Only drops the reference; the task object itself is not stopped here.
        if (stationTask != null) {
            stationTask = null;
        }
    }

    @Override
    protected int handleResult(Intent intent) {
        // Appends this page's stations after those already held in the view model, or adopts the
        // result set when nothing is held yet. For example, 100 stored stations plus a page of 40
        // leaves 140 stored, and the method returns 40. The return value is the count of this page
        // only, and 0 when the extra is not a LiveStationDataSet.
        int listSize = 0;
        if (intent.getSerializableExtra("ResultSet") instanceof LiveStationDataSet) {
            LiveStationDataSet resultSet = (LiveStationDataSet) intent.getSerializableExtra("ResultSet");
            if (((ForYouViewModel) viewModel).liveStations != null) {
                final LiveStation[] addedStations =
                        (LiveStation[]) org.apache.commons.lang3.ArrayUtils.addAll(((ForYouViewModel) viewModel).liveStations.getLivestations(),
                                resultSet.getLivestations());
                ((ForYouViewModel) viewModel).liveStations.setLiveStation(addedStations);
            } else {
                ((ForYouViewModel) viewModel).liveStations = resultSet;
            }
            listSize = resultSet.getLivestations() != null ? resultSet.getLivestations().length : 0;
        }
        return listSize;
    }

    /**
     * Nothing is read from the bundle; the station list lives only in the ForYouViewModel.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState, String tag) {

    }

    /**
     * Nothing is written to the bundle, for the same reason as restoreState.
     */
    @Override
    protected void saveState(Bundle outState, String tag) {

    }


    /**
     * Runs fetchStations for one page and reports the outcome through the broadcast manager.
     */
    private class StationsLoadTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {

        /**
         * Written in doInBackground and read in onPostExecute. It stays null when the fetch
         * throws.
         */
        private LiveStationDataSet result;
        private int pageNum = 0;
        private int pageSize = 0;

        /**
         * Constructor for class.
         *
         * @param pageNum  The page number of the {@link LiveStationDataSet} to load.
         * @param pageSize The amount of {@link LiveStation}s to return in one page.
         */
        public StationsLoadTask(int pageNum, int pageSize) {
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... params) {
            // The code starts as SUCCESS and is replaced by the exception's error enum when the
            // fetch fails.
            IHeartRadioErrorCode resultCode = IHeartRadioErrorCode.SUCCESS;
            try {
                result = fetchStations(pageNum, pageSize);
            } catch (IHeartRadioException e) {
                e.printStackTrace();
                resultCode = e.getIHeartRadioErrorEnum();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode resultCode) {
            if (resultCode == IHeartRadioErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                // With hasPageLimit true, a page of 100 stations gives false and a page of 99
                // gives true. A null result also gives false.
                boolean noMoreData = true;   // assume there is no more data to load
                LiveStation[] stationsArray = null;
                int listSize = 0;
                if (result != null) {
                    stationsArray = result.getLivestations();
                    listSize = (stationsArray != null) ? stationsArray.length : 0;
                    if (hasPageLimit() && listSize == 100) {
                        noMoreData = false;  // there is possibly more data to load
                    }
                } else {
                    noMoreData = false;
                }
                intent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // On failure only the error code is sent; no ResultSet extra is added.
                Intent intent = new Intent();
                intent.setAction(LiveStationListFragment.this.getFailAction());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", resultCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Broadcasts a fixed action with no extras so that a receiver can show the live-radio
     * now-playing screen.
     */
    private void openNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }
}
