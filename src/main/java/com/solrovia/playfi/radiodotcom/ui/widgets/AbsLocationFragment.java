/*
 * Shows radio markets in a paged list and turns a tapped market into a local broadcast that asks
 * for that market's stations. The base list fragment receives the loader task class, the manager
 * singleton as task parameter and a PlaybackControls object as task argument. The task fetches one
 * page of markets and reports the outcome as a local broadcast, using page size, offset, action
 * names and broadcaster set through its WidgetCallback methods. Results arrive through
 * handleResult or onIncrementalLoadSuccess, which append new markets to those held in the shared
 * RadioDotComViewModel, and getItems2 turns that set into rows labelled with display names. A page
 * holds 20 markets, and a short or empty page marks the end of the data.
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
import com.solrovia.playfi.radiodotcom.ui.viewmodel.RadioDotComViewModel;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComResult;
import com.solrovia.playfi.sdk.radiodotcom.models.Market;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ServiceBoundListFragment;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Fragment that lists radio markets page by page.
 */
public abstract class AbsLocationFragment extends ServiceBoundListFragment
                                             implements AsyncTaskExecutorService.IncrementalLoadListener  {

    /**
     * These three are assigned in onAttach from their getInstance singletons and stay null before
     * the fragment is attached.
     */
    protected ApplicationSingleton appState;
    protected RadioDotComManager radioDotComService;
    protected PlayerManager playerManager;
    /**
     * A new instance per attach, passed to the loader task as its argument; its position and
     * shuffle flag end up in the success broadcast.
     */
    private PlaybackControls adapter;
    /** The next page to load (from 1) and whether the last page was a full one. */
    private int pageNumber;
    /**
     * Recomputed from each merged page's length: 40 gives true, 9 gives false, and an empty page
     * gives true because 0 % 20 is 0.
     */
    private boolean hasMoreData;


    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        // The task takes no constructor arguments; everything it needs is set through the
        // WidgetCallback methods.
        return AsyncMarketsLoaderTask.class;
    }

    @Override
    protected Object getDataSet() {
        // Same view model slot that getCurrentDataSet and setDataSet use, so the market list lives
        // in RadioDotComViewModel rather than in the fragment.
        return ( (RadioDotComViewModel) viewModel ).marketDataSet;

    }

    @Override
    protected Object getTaskArgument() {
        // Returns the PlaybackControls from onAttach; the task casts it back in onDataChanged.
        return adapter;
    }

    @Override
    protected Object getTaskParam() {
        // Cast back to RadioDotComManager by the task's onItemSelected and used for getMarketsFor.
        return RadioDotComManager.getInstance();
    }

    /**
     * Only rows carrying a Market react; its ID and display name go as extras on a local broadcast
     * whose action names the market-station screen, leaving the receiver to decide what to open.
     */
    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position,
                     long id, ListItem liContent) {
        // determine the type of content in the clicked list item
        if (liContent.getData() instanceof Market) {
            // get the Market that needs to be launched
            Market launchMarket = (Market) liContent.getData();

            Intent taskExecutorBroadcast = new Intent();
            taskExecutorBroadcast.putExtra("com.solrovia.playfi.radiodotcom.extra.market_id", launchMarket.getID());
            taskExecutorBroadcast.putExtra("com.solrovia.playfi.radiodotcom.extra.market_name", launchMarket.getDisplayName());
            taskExecutorBroadcast.setAction("com.solrovia.playfi.radio.market_station_Fragment");

            // broadcast this action for processing
            getBroadcaster().sendBroadcast(taskExecutorBroadcast);
        }
    }

    @Override
    protected void onLoadFailure(Intent taskExecutorBroadcast) {
        // Whatever extras the incoming intent carries are kept; only the action is swapped for the
        // shared load-failure action before rebroadcasting.
        taskExecutorBroadcast.setAction("com.solrovia.playfi.radiodotcom_load_failure");
        getBroadcaster().sendBroadcast(taskExecutorBroadcast);
    }

    @Override
    public void onAttach(Context context) {
        AppLog.d(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        playerManager = PlayerManager.getInstance();
        appState = ApplicationSingleton.getInstance();
        radioDotComService = RadioDotComManager.getInstance();
        // Each attach makes a new PlaybackControls and resets the page counter to 1.
        adapter = new PlaybackControls();
        pageNumber = 1;
    }

    protected MarketDataSet getCurrentDataSet() {
        return ( (RadioDotComViewModel) viewModel ).marketDataSet;
    }

    @Override
    protected Class<? extends ViewModel> getDataSetClass() {
        return RadioDotComViewModel.class;
    }

    /**
     * Null input is ignored. With no held set the new one is stored directly; otherwise a new
     * MarketDataSet holds the old markets followed by the new ones, so 40 held plus 3 loaded gives
     * 43 in load order.
     */
    private void mergeDataSet(MarketDataSet newDataSet) {
        if (newDataSet != null) {
            if (getCurrentDataSet() != null) {
                // merge new markets with existing markets
                MarketDataSet ds = new MarketDataSet();
                // ArrayUtils.addAll returns a new array, or a copy of one side if the other is
                // null, so the held array is left unchanged.
                ds.setMarkets( (Market[]) org.apache.commons.lang3.ArrayUtils.addAll( getCurrentDataSet().getMarkets(), newDataSet.getMarkets() ) );
                setDataSet( ds );
            } else {
                setDataSet( newDataSet );
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater li) {
        // Inflated with no parent; the next line's cast requires the layout root to be a TextView.
        View emptyView = li.inflate(R.layout.generic_emptyview_text, null, false);
        ( (TextView) emptyView ).setText(getEmptyMessageId());
        return emptyView;
    }

    @Override
    protected List<ListItem> getItems2(Object o) {
        List<ListItem> items = new ArrayList<ListItem>();
        if (o != null) {
            MarketDataSet marketResults = (MarketDataSet) o;

            // generate a page from this data set
            Market[] markets = marketResults.getMarkets();

            final int marketCount = (markets != null) ? markets.length : 0;

            // populate list items
            for (int i = 0; i < marketCount; i++) {
                if (markets[i] != null) {
                    Market currentMarket = markets[i];
                    ListItem li = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    li.setText((CharSequence) currentMarket.getDisplayName());
                    li.setData(currentMarket);
                    items.add(li);
                }
            }
        }
        return items;
    }

    /**
     * Overwrites the view model's market set; mergeDataSet supplies either the incoming set or the
     * combined copy.
     */
    protected void setDataSet(MarketDataSet dataSet) {
        ( (RadioDotComViewModel) viewModel).marketDataSet = dataSet;
    }

    /*
    AsyncTaskExecutorService
    */

    @Override
    public boolean onIncrementalLoadFailure(String taskName, Intent resultData) {
        // Logs only, and returns true for every failure.
        AppLog.v(getLogTag(), "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String taskName, Object o, Intent intent, boolean updateAdapter) {
        AppLog.v(getLogTag(), "onIncrementalLoadSuccess");

        if (o instanceof MarketDataSet) {
            MarketDataSet mergedResults = (MarketDataSet) o;

            if (mergedResults.getMarkets() != null) {
                // merge the newly retrieved result to the existing data set and adjust the
                // offset accordingly
                mergeDataSet(mergedResults);
                pageNumber++;
                hasMoreData = (mergedResults.getMarkets().length % 20 == 0);
                return mergedResults.getMarkets().length;
            }
        }
        return 0;
    }

    @Override
    public void onIncrementalLoadCanceled(String taskName) {
        AppLog.v(getLogTag(), "onIncrementalLoadCanceled");
    }

    @Override
    protected int handleResult(Intent intent) {
        // Takes the page stored under "ResultSet" and appends it; if the extra is missing the null
        // is ignored by mergeDataSet. Always returns 1.
        MarketDataSet results = (MarketDataSet) intent.getSerializableExtra("ResultSet");
        mergeDataSet(results);
        return 1;
    }

    /*
    Static Inner Class
    */

    public static class AsyncMarketsLoaderTask extends BackgroundTask<Void, Void, RadioDotComResult> implements WidgetCallback {

        /**
         * Filled by onItemIdChanged and onCountChanged and passed unchanged to getMarketsFor.
         */
        private int pageSize;
        private int offset;
        /**
         * onMessageChanged sets successAction and onTitleChanged sets failureAction; the result
         * broadcast carries one of them as its action.
         */
        private String successAction;
        private String failureAction;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager callback;

        /**
         * Begins as the singleton; onItemSelected swaps in the instance it receives.
         */
        private RadioDotComManager radioDotComService = RadioDotComManager.getInstance();
        private PlaybackControls adapter;
        private MarketDataSet dataSet;
        /**
         * Only assigned when the fetch throws, then sent with the failure broadcast.
         */
        private com.solrovia.playfi.sdk.radiodotcom.models.Error error;


        @Override
        public void onItemSelected(Object service) {
            this.radioDotComService = (RadioDotComManager) service;
        }

        @Override
        public void onItemIdChanged(int itemId) {
            this.pageSize = itemId;
        }

        @Override
        public void onDataChanged(Object data) {
            adapter = (PlaybackControls) data;
        }

        @Override
        public void onCountChanged(int count) {
            offset = count;
        }

        @Override
        public void onTitleChanged(String title) {
            failureAction = title;
        }

        @Override
        public void onMessageChanged(String message) {
            successAction = message;
        }

        @Override
        public void onEventReceived(androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {
            this.callback = callback;
        }

        /**
         * Starts from the success code; a RadioDotComException replaces it with the exception's
         * error enum and keeps the first error, leaving dataSet unassigned.
         */
        @Override
        protected RadioDotComResult doInBackground(Void... params) {
            RadioDotComResult result = RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                // A new one-element array holding "name" is built on each call and passed as
                // getMarketsFor's third argument.
                String[] excludedFields = {"name"};
                dataSet = radioDotComService.getMarketsFor(pageSize, offset, excludedFields);
            } catch (RadioDotComException exception) {
                result = exception.getErrorEnum();
                error = exception.getFirstError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(RadioDotComResult errorCode) {
            Intent taskExecutorBroadcast = new Intent();
            if (errorCode == RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                taskExecutorBroadcast.setAction(successAction);
                // give handler the results
                taskExecutorBroadcast.putExtra("ResultSet", dataSet);
                // Reads position and shuffle flag from the PlaybackControls that onDataChanged
                // stored.
                taskExecutorBroadcast.putExtra("com.solrovia.playfi.radiodotcom.extra.position", adapter.getPosition());
                taskExecutorBroadcast.putExtra("com.solrovia.playfi.radiodotcom.extra.is_shuffle", adapter.isShuffle());
                final int marketCount = (dataSet.getMarkets() != null) ? dataSet.getMarkets().length : 0;

                // determine if the result set used the full capacity of offset content
                boolean partialResult = (dataSet != null) && (dataSet.getMarkets() != null)
                        && (dataSet.getMarkets().length < 20);

                // if an empty result set was returned, we have to assume no more data exists.
                boolean noMoreData = partialResult || (marketCount == 0);

                taskExecutorBroadcast.putExtra("NoMoreData", noMoreData);
            } else {
                // pass down failure action so handler can display an appropriate failure
                // message; also, pass down the error and the error code
                taskExecutorBroadcast.setAction(failureAction);
                taskExecutorBroadcast.putExtra("com.solrovia.playfi.radiodotcom.error_code", error);
                taskExecutorBroadcast.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", errorCode);
            }

            callback.sendBroadcast(taskExecutorBroadcast);
        }
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected int getThemeId() {
        return R.style.Theme_RadioDotCom;
    }

    @Override
    protected int getMenuId() {
        return -1;
    }
    @Override
    protected int getPageSize() {
        // The same 20 that the task and onIncrementalLoadSuccess compare against to decide whether
        // a page was full.
        return 20;
    }
    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener() {
        // Incremental-load callbacks are delivered to this fragment's own handlers above.
        return this;
    }

    /**
     * No state is read or written here; the market list sits in the view model.
     */
    @Override
    protected void readState(Bundle icicle, String title) { }

    @Override
    protected void writeState(Bundle icicle, String title) { }

    /**
     * Text for the view built by createEmptyView; subclasses can override it to show a different
     * message.
     */
    protected int getEmptyMessageId() {
        return R.string.No_Content_Message;
    }
}
