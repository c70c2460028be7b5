/*
 * Shows radio genres in a paged list and turns a tapped genre into a local broadcast that asks for
 * that genre's stations. The base list fragment is given the loader task class, the manager
 * singleton as the task parameter and a PlaybackControls object as the task argument. The task
 * fetches one page of genres and reports success or failure as a local broadcast, using page size,
 * offset, action names and broadcaster it received through its WidgetCallback setters. Results
 * come back through handleResult or onIncrementalLoadSuccess, which append new genres to those
 * held in the shared RadioDotComViewModel, and getItems2 turns that data set into text rows. A
 * page holds 20 genres, and a short or empty page marks the end of the data.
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
import com.solrovia.playfi.sdk.radiodotcom.models.Genre;
import com.solrovia.playfi.sdk.radiodotcom.models.GenreDataSet;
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
 * Base Fragment that lists radio genres page by page.
 */
public abstract class AbsGenreFragment extends ServiceBoundListFragment 
                                             implements AsyncTaskExecutorService.IncrementalLoadListener {

    /**
     * These three are filled in onAttach from their getInstance singletons, so they are null until
     * the fragment is attached.
     */
    protected ApplicationSingleton appState;
    protected RadioDotComManager radioDotComService;
    protected PlayerManager playerManager;
    /**
     * Created anew on each attach and handed to the loader task as its argument; the task copies
     * its position and shuffle flag into the success broadcast.
     */
    private PlaybackControls adapter;
    /** The next page to load (from 1) and whether the last page was a full one. */
    private int pageNumber;
    /**
     * Set from the length of each merged page: 20 or 40 gives true, 13 gives false, and 0 also
     * gives true because 0 % 20 is 0.
     */
    private boolean hasMoreData;


    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        // The task has no constructor arguments; its inputs arrive through the WidgetCallback
        // setters.
        return AsyncGenreLoaderTask.class;
    }

    @Override
    protected Object getDataSet() {
        // Reads the same view model slot as getCurrentDataSet and setDataSet, so every read and
        // write of the genre list goes through the shared RadioDotComViewModel.
        return ( (RadioDotComViewModel) viewModel ).genreDataSet;
    }

    @Override
    protected Object getTaskArgument() {
        // The PlaybackControls from onAttach; the task casts it back in onDataChanged.
        return adapter;
    }

    @Override
    protected Object getTaskParam() {
        // The task casts this back to RadioDotComManager in onItemSelected and uses it for
        // getGenres.
        return RadioDotComManager.getInstance();
    }

    /**
     * Only rows whose data is a Genre react; the genre's ID and name travel as extras on a local
     * broadcast whose action names the genre-station screen, and the receiver decides what to
     * open.
     */
    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position,
                                long id, ListItem liContent) {
        // determine the type of content in the clicked list item
        if (liContent.getData() instanceof Genre) {
            // get the Genre that needs to be launched
            Genre launchGenre = (Genre) liContent.getData();

            Intent taskExecutorBroadcast = new Intent();
            taskExecutorBroadcast.putExtra("com.solrovia.playfi.radiodotcom.extra.genre_id", launchGenre.getID());
            taskExecutorBroadcast.putExtra("com.solrovia.playfi.radiodotcom.extra.genre_name", launchGenre.getName());
            taskExecutorBroadcast.setAction("com.solrovia.playfi.radio.genre_station_Fragment");

            // broadcast this action for processing
            getBroadcaster().sendBroadcast(taskExecutorBroadcast);
        }
    }

    @Override
    protected void onLoadFailure(Intent taskExecutorBroadcast) {
        // Keeps whatever extras the incoming intent carries and only replaces its action with the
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
        // A fresh PlaybackControls and a page counter of 1 on each attach, so a reattached
        // fragment starts counting pages again from 1.
        adapter = new PlaybackControls();
        pageNumber = 1;
    }

    protected GenreDataSet getCurrentDataSet() {
        return ( (RadioDotComViewModel) viewModel ).genreDataSet;
    }

    @Override
    protected Class<? extends ViewModel> getDataSetClass() {
        return RadioDotComViewModel.class;
    }

    /**
     * Null input is ignored. With no held data set the new one is stored as is; otherwise a new
     * GenreDataSet holds the old genres followed by the new ones, so 20 held plus 7 loaded gives
     * 27 in load order.
     */
    private void mergeDataSet(GenreDataSet newDataSet) {
        if (newDataSet != null) {
            if (getCurrentDataSet() != null) {
                // merge new genres with existing genres
                GenreDataSet ds = new GenreDataSet();
                // ArrayUtils.addAll builds a new array, or a copy of one side when the other is
                // null, so the held array is not changed in place.
                ds.setGenres( (Genre[]) org.apache.commons.lang3.ArrayUtils.addAll( getCurrentDataSet().getGenres(), newDataSet.getGenres() ) );
                setDataSet( ds );
            } else {
                setDataSet( newDataSet );
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater li) {
        // Inflated with no parent; the cast below needs the layout's root view to be a TextView.
        View emptyView = li.inflate(R.layout.generic_emptyview_text, null, false);
        ( (TextView) emptyView ).setText(getEmptyMessageId());
        return emptyView;
    }

    @Override
    protected List<ListItem> getItems2(Object o) {
        List<ListItem> items = new ArrayList<ListItem>();
        if (o != null) {
            GenreDataSet genreResults = (GenreDataSet) o;

            // generate a page from this data set
            Genre[] genres = genreResults.getGenres();

            final int genreCount = (genres != null) ? genres.length : 0;

            // populate list items
            for (int i = 0; i < genreCount; i++) {
                if (genres[i] != null) {
                    Genre currentGenre = genres[i];
                    ListItem li = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    li.setText((CharSequence) currentGenre.getName());
                    li.setData(currentGenre);
                    items.add(li);
                }
            }
        }
        return items;
    }

    /**
     * Replaces the view model's genre set outright; mergeDataSet passes either the incoming set or
     * the combined copy.
     */
    protected void setDataSet(GenreDataSet dataSet) {
        ( (RadioDotComViewModel) viewModel ).genreDataSet = dataSet;
    }

    /*
    AsyncTaskExecutorService
    */

    @Override
    public boolean onIncrementalLoadFailure(String taskName, Intent resultData) {
        // Only logs, and returns true for every failure.
        AppLog.v(getLogTag(), "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String taskName, Object o, Intent intent, boolean updateAdapter) {
        AppLog.v(getLogTag(), "onIncrementalLoadSuccess");

        // Anything that is not a GenreDataSet with a genre array returns 0 and changes nothing.
        // Otherwise the page is appended, pageNumber advances, hasMoreData is recomputed and the
        // page's genre count is returned.
        if (o instanceof GenreDataSet) {
            GenreDataSet mergedResults = (GenreDataSet) o;

            if (mergedResults.getGenres() != null) {
                // merge the newly retrieved result to the existing data set and adjust the
                // offset accordingly
                mergeDataSet(mergedResults);
                pageNumber++;
                hasMoreData = (mergedResults.getGenres().length % 20 == 0);
                return mergedResults.getGenres().length;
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
        // Reads the page the task stored under "ResultSet" and appends it; a missing extra yields
        // null, which mergeDataSet ignores. It returns 1 whatever was loaded.
        GenreDataSet results = (GenreDataSet) intent.getSerializableExtra("ResultSet");
        mergeDataSet(results);
        return 1;
    }

    /*
    Static Inner Class
    */

    public static class AsyncGenreLoaderTask extends BackgroundTask<Void, Void, RadioDotComResult>
                                                                         implements WidgetCallback {

        /**
         * Page size and offset come from onItemIdChanged and onCountChanged and go straight to
         * getGenres.
         */
        private int pageSize;
        private int offset;
        /**
         * successAction is set by onMessageChanged and failureAction by onTitleChanged; one of
         * them becomes the action of the result broadcast.
         */
        private String successAction;
        private String failureAction;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager callback;

        /**
         * Starts as the singleton; onItemSelected replaces it with the instance it is handed.
         */
        private RadioDotComManager radioDotComService = RadioDotComManager.getInstance();
        private PlaybackControls adapter;
        private GenreDataSet dataSet;
        /**
         * Assigned only when the fetch throws, and sent with the failure broadcast.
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
         * Starts from the success code; on RadioDotComException the result becomes the exception's
         * error enum and its first error is kept, and dataSet is not assigned.
         */
        @Override
        protected RadioDotComResult doInBackground(Void... params) {
            RadioDotComResult result = RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                dataSet = radioDotComService.getGenres(pageSize, offset);
            } catch (RadioDotComException exception) {
                result = exception.getErrorEnum();
                error = exception.getFirstError();
            }
            return result;
        }

        /**
         * Sends one local broadcast per run through the manager from onEventReceived, so that
         * callback and both action names must be set before this runs.
         */
        @Override
        protected void onPostExecute(RadioDotComResult errorCode) {
            Intent taskExecutorBroadcast = new Intent();
            if (errorCode == RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                taskExecutorBroadcast.setAction(successAction);
                // give handler the results
                taskExecutorBroadcast.putExtra("ResultSet", dataSet);
                // onDataChanged must have set adapter, since its position and shuffle flag are
                // read here.
                taskExecutorBroadcast.putExtra("com.solrovia.playfi.radiodotcom.extra.position", adapter.getPosition());
                taskExecutorBroadcast.putExtra("com.solrovia.playfi.radiodotcom.extra.is_shuffle", adapter.isShuffle());
                final int genreCount = (dataSet.getGenres() != null) ? dataSet.getGenres().length : 0;

                // determine if the result set used the full capacity of offset content
                boolean partialResult = (dataSet != null) && (dataSet.getGenres() != null)
                        && (dataSet.getGenres().length < 20);

                // if an empty result set was returned, we have to assume no more data exists.
                boolean noMoreData = partialResult || (genreCount == 0);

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
        // Matches the 20 the task and onIncrementalLoadSuccess use to judge whether a page was
        // full.
        return 20;
    }
    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener() {
        // The fragment itself receives the incremental-load callbacks defined above.
        return this;
    }

    /**
     * Nothing is read or written here; the genre list is held in the view model.
     */
    @Override
    protected void readState(Bundle icicle, String title) { }

    @Override
    protected void writeState(Bundle icicle, String title) { }

    /**
     * createEmptyView shows this string; subclasses may override it to change the empty-list text.
     */
    protected int getEmptyMessageId() {
        return R.string.No_Content_Message;
    }
}
