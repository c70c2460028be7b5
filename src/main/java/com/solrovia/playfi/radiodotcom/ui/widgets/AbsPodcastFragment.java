/*
 * Lists podcasts in pages and, when one is tapped, broadcasts a request to show its episodes. A
 * static AsyncPodcastsLoaderTask fetches one page using the limit and offset set on it. It then
 * broadcasts either the PodcastDataSet or an error code and enum, under action strings it was
 * given beforehand. The fragment's success callbacks append each page to the podcast data set held
 * in the shared RadioDotComViewModel, so the list grows page by page, and getItems2 turns that
 * whole set into rows. onAttach must run before any load, since it creates the PlaybackControls
 * object that getTaskArgument returns and resets the page counter.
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
import com.solrovia.playfi.radiodotcom.ui.providers.PodcastProvider;
import com.solrovia.playfi.radiodotcom.ui.viewmodel.RadioDotComViewModel;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComResult;
import com.solrovia.playfi.sdk.radiodotcom.models.Podcast;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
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
 * Base list fragment that loads Radio.com podcasts page by page.
 */

public abstract class AbsPodcastFragment extends ServiceBoundListFragment implements AsyncTaskExecutorService.IncrementalLoadListener, PodcastProvider {

    /**
     * These singletons are fetched in onAttach and stay null until then.
     */
    protected RadioDotComManager radioDotComManager;
    protected PlayerManager playerManager;
    protected ApplicationSingleton settings;
    /**
     * Created in onAttach with this fragment as its listener and returned by getTaskArgument; the
     * loader task asks an object of this type for its podcast loader, position and shuffle flag.
     */
    private PlaybackControls loaderHelper;
    /** The next page to load (from 1) and whether the last page was a full one. */
    private int currentPage;
    /**
     * Set in onIncrementalLoadSuccess from the page length: 20 or 40 items give true, 13 gives
     * false.
     */
    private boolean hasMoreData;
    /** The size of a page, as getPageSize gives it. */
    protected final int pageSize = 20;

    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        // Only the class is handed over; being static nested, the task holds no fragment reference
        // and gets every input through its WidgetCallback setters.
        return AsyncPodcastsLoaderTask.class;
    }

    @Override
    protected Object getLoadedData() {
        // Returns all merged pages held in the view model, not only the latest page.
        return ((RadioDotComViewModel) viewModel).podcast;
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
        // Only rows whose data is a Podcast react; any other row is ignored.
        if (item.getData() instanceof Podcast) {
            Podcast podcast = (Podcast) item.getData();

            // Nothing opens directly here: the id, the title and the Podcast object itself go out
            // under the episodes action, and showing them is left to whatever handles that action.
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.radiodotcom.extra.podcast_id", podcast.getID());
            intent.putExtra("com.solrovia.playfi.radiodotcom.extra.podcast_name", podcast.getTitle());
            intent.putExtra("com.solrovia.playfi.radiodotcom.extra.podcast_model", podcast);
            intent.setAction("com.solrovia.playfi.radio.episodes_Fragment");

            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected void onLoadFailed(Intent intent) {
        // The incoming intent is reused, so its extras go out unchanged; only its action is
        // replaced with the shared load-failure action.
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
        // Each attach restarts paging from page 1.
        currentPage = 1;
    }

    protected PodcastDataSet getPodcastDataSet() {
        return ((RadioDotComViewModel) viewModel).podcast;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return RadioDotComViewModel.class;
    }

    /**
     * Appends a page by building a new PodcastDataSet whose array is the stored array followed by
     * the new one, e.g. 20 stored plus 20 loaded gives 40 in load order. A null page leaves the
     * store untouched, and with nothing stored yet the page itself is stored as is.
     */
    private void mergePodcasts(PodcastDataSet podcastDataSet) {
        if (podcastDataSet != null) {
            if (getPodcastDataSet() != null) {
                PodcastDataSet tempPlayFiPodecastDataSet = new PodcastDataSet();
                // ArrayUtils.addAll returns a new array and accepts a null on either side, so the
                // stored data set is replaced rather than edited.
                tempPlayFiPodecastDataSet.setPodcasts((Podcast[]) org.apache.commons.lang3.ArrayUtils.addAll(getPodcastDataSet().getPodcasts(), podcastDataSet.getPodcasts()));
                setPodcastDataSet(tempPlayFiPodecastDataSet);
            } else {
                setPodcastDataSet(podcastDataSet);
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout's root is cast to TextView to set the message, so it must be one.
        View root = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) root).setText(getEmptyMessageId());
        return root;
    }

    /**
     * Subclasses may override this to show a different empty message.
     */
    protected int getEmptyMessageId() {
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

    /**
     * Must agree with the literal 20 in onIncrementalLoadSuccess and in the task's NoMoreData
     * test; changing only one makes them disagree about where the list ends.
     */
    @Override
    protected int getPageSize() {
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
        // A null data set or null array yields an empty list and null entries are skipped, e.g.
        // three podcasts with one null give two rows.
        if (object != null) {

            Podcast[] podcasts = ((PodcastDataSet) object).getPodcasts();
            int podcastListSize = podcasts != null ? podcasts.length : 0;

            for (int i = 0; i < podcastListSize; i++) {
                if (podcasts[i] != null) {
                    Podcast podcast = podcasts[i];
                    ListItem nextItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON);
                    nextItem.setTitle((CharSequence) podcast.getTitle());
                    nextItem.setPlaceholderResId(R.drawable.radio_dot_com_default_art_large);
                    nextItem.setImageUrl(podcast.getImage());
                    // Keeping the Podcast on the row lets onItemClicked read it back.
                    nextItem.setData(podcast);

                    items.add(nextItem);
                }
            }
        }
        return items;
    }

    protected void setPodcastDataSet(PodcastDataSet podcast) {
        ((RadioDotComViewModel) viewModel).podcast = podcast;
    }

    @Override
    protected void restoreZoneState(Bundle bundle, String activeZoneUdn) {

    }

    @Override
    protected void saveZoneState(Bundle bundle, String activeZoneUdn) {

    }

    @Override
    public boolean onIncrementalLoadFailure(String arg0, Intent intent) {
        AppLog.verbose(getLogTag(), "onIncrementalLoadFailure");
        // Stored pages are left as they were; the method only logs and returns true.
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String filter, Object object, Intent intent, boolean fromOutsideTask) {
        AppLog.verbose(getLogTag(), "onIncrementalLoadSuccess");

        // Only a PodcastDataSet with a non-null array is merged; anything else returns 0 and
        // changes no state.
        if (object instanceof PodcastDataSet) {
            PodcastDataSet podcastDataSet = (PodcastDataSet) object;
            if (podcastDataSet.getPodcasts() != null) {
                mergePodcasts(podcastDataSet);
                currentPage++;
                hasMoreData = podcastDataSet.getPodcasts().length % 20 == 0;
                // Returns this page's size, not the merged total: a third full page returns 20
                // while 60 are stored.
                return podcastDataSet.getPodcasts().length;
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
        // Reads the page the task broadcast under the ResultSet extra; a null extra is ignored by
        // mergePodcasts, and 1 is returned whatever the page held.
        PodcastDataSet podcastDataSet = (PodcastDataSet) intent.getSerializableExtra("ResultSet");
        mergePodcasts(podcastDataSet);
        return 1;
    }

    /**
     * Loads one page of podcasts in the background and reports it by local broadcast. The setters
     * must all be called before the task runs. runInBackground needs loaderHelper, limit, offset
     * and the manager, and onTaskCompleted needs callback and both action strings.
     */
    public static class AsyncPodcastsLoaderTask extends BackgroundTask<Void, Void, RadioDotComResult> implements WidgetCallback {
        private PodcastDataSet resultSet;
        /**
         * Starts as the singleton; onItemSelected may replace it with the object it is given.
         */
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
            RadioDotComResult radioDotComResult = RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS;
            // The starting value is success and is overwritten only if loadPodcasts throws.
            try {
                resultSet = loaderHelper.getPodcastLoader().loadPodcasts(radioDotComManager, limit, offset, null);
            } catch (RadioDotComException ex) {
                // The exception becomes a result enum plus its first error, kept in fields for
                // onTaskCompleted instead of being rethrown.
                radioDotComResult = ex.getErrorEnum();
                error = ex.getFirstError();
            }
            return radioDotComResult;
        }

        @Override
        public void onCountChanged(int count) {
            // onCountChanged supplies the offset and onItemIdChanged the limit passed to
            // loadPodcasts.
            offset = count;
        }

        @Override
        protected void onTaskCompleted(RadioDotComResult radioDotComResult) {
            Intent intent = new Intent();

            // Any result other than the success value sends the error and the enum under the
            // failure action, and no result set is sent.
            if (radioDotComResult == RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                intent.setAction(successAction);
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.position", loaderHelper.getPosition());
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.is_shuffle", loaderHelper.isShuffle());

                Podcast[] podcasts = resultSet.getPodcasts();

                int podcastListSize = podcasts != null ? podcasts.length : 0;

                // NoMoreData is true when the page has fewer than 20 podcasts or none: 20 gives
                // false, 7 gives true.
                intent.putExtra("NoMoreData",
                        (resultSet != null && resultSet.getPodcasts() != null &&
                                resultSet.getPodcasts().length < 20) ||
                                podcastListSize == 0);
            } else {
                intent.setAction(failureAction);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code", error);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", radioDotComResult);
            }

            // The task holds no link to the fragment, so this broadcast is its only way to report.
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
        public void onDataChanged(Object object) {
            loaderHelper = (PlaybackControls) object;
        }

        @Override
        public void onTitleChanged(String message) {
            failureAction = message;
        }
    }
}
