/*
 * Base for lists of on-demand shows. LoadShowsTask calls the subclass's fetchContent for one page
 * of 50 and broadcasts the resulting ContentDataSet on the success action, or the exception on the
 * failure action. setResultSet keeps a set in the SiriusXmChannelsState view model. getContent
 * clears liveShows and replayShows and re-sorts that set into them on every call, and
 * buildListItems chooses among those lists by the stored filter selection. On each resume,
 * reloadIfChanged compares the stored selection with SiriusXmShowFilter; if the selection changed,
 * it broadcasts the reload action, which ReloadReceiver turns into a rebuilt list.
 */
package com.solrovia.playfi.siriusxm.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMErrorCode;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmTimeUtils;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.siriusxm.SiriusXmShowFilter;
import com.solrovia.playfi.siriusxm.ui.state.SiriusXmChannelsState;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsShowFragment extends AbstractCategoryFragment {

    private BroadcastReceiver reloadReceiver;
    protected SiriusXmManager siriusXmManager;
    protected LocalBroadcastManager broadcastManager;
    private SiriusXmShowFilter showFilter;
    /**
     * The filter value last applied to the list. It starts at 0 until reloadIfChanged copies the
     * current setting, and buildListItems reads it to decide which lists to show.
     */
    private int filterSelection;
    /**
     * Filled only by sortShows and emptied by clearShows, so both lists are rebuilt from the view
     * model's set on each getContent call.
     */
    protected final List<AODShow> liveShows = new ArrayList<>();
    protected final List<AODShow> replayShows = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        reloadIfChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        broadcastManager.unregisterReceiver(reloadReceiver);
    }

    @Override
    protected void reloadIfChanged() {
        // When the user's filter setting has changed since the last check, this resets the loader
        // so paging starts over, stores the new value, and broadcasts the reload action to
        // ReloadReceiver.
        if(filterSelection != showFilter.getFilter()) {
            getLoader().reset();
            filterSelection = showFilter.getFilter();
            Intent intent = new Intent();
            intent.setAction(getReloadAction());
            broadcastManager.sendBroadcast(intent);
        }
    }

    /** The list shows the shows that getContent sorts, not the categories of the base class. */
    @Override
    protected Object createStateObject() {
        return getContent();
    }

    @Override
    protected Object getContent() {
        ContentDataSet dataSet = ((SiriusXmChannelsState) viewModel).contentDataSet;
        // Clearing first stops repeated calls from adding the same shows twice, because sortShows
        // only appends.
        clearShows();
        sortShows(dataSet);
        return dataSet;
    }

    /**
     * Keeps the loaded shows in the view model, where getContent reads them.
     */
    protected void setResultSet(ContentDataSet dataSet) {
        ((SiriusXmChannelsState) viewModel).contentDataSet = dataSet;
    }

    protected void clearShows() {
        liveShows.clear();
        replayShows.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        siriusXmManager = SiriusXmManager.getInstance();
        broadcastManager = getLocalBroadcaster();
        showFilter = new SiriusXmShowFilter(context.getApplicationContext());
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SiriusXmChannelsState.class;
    }

    protected abstract boolean hasMoreContent();

    protected abstract String getReloadAction();

    @Override
    protected void broadcastLoadFailure(Intent intent) {
        intent.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getLocalBroadcaster().sendBroadcast(intent);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Only an item that holds an AODShow with a Show opens that show's contents. The show's
        // guid and title go out by local broadcast.
        if(item != null && item.getData() instanceof AODShow) {
            AODShow aodShow = (AODShow) item.getData();
            if(aodShow.getShow() != null) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.siriusxm.show_contents_fragment");
                intent.putExtra("com.solrovia.playfi.siriusxm.show_id", aodShow.getShow().getGuid());
                intent.putExtra("com.solrovia.playfi.siriusxm.show_name", aodShow.getShow().getShowTitle());
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int startIndex, int count) {
        // The task sends its broadcast through broadcastManager, which is set in onAttach, so this
        // must run after the fragment is attached.
        return new LoadShowsTask(broadcastManager, startIndex, count);
    }

    @Override
    protected void onSaveArguments(Bundle outState, String categoryId) {
        super.onSaveArguments(outState, categoryId);
    }

    @Override
    protected void onRestoreArguments(Bundle arguments, String categoryId) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadReceiver = new ReloadReceiver(this);
        IntentFilter filter = new IntentFilter(getReloadAction());
        // Listens only for this fragment's reload action, the same action that reloadIfChanged
        // sends.
        broadcastManager.registerReceiver(reloadReceiver, filter);
    }

    @Override
    protected List<ListItem> buildListItems(Object content) {
        List<ListItem> listItems = new ArrayList<>();
        ListItem info;
        if (content instanceof ContentDataSet) {
            List<AODShow> shows = new ArrayList<>();
            // BOTH_SELECTED lists the live shows and then the replays. NOW_PLAYING_SELECTED lists
            // only the live shows. Any other value lists only the replays.
            if(filterSelection != SiriusXmShowFilter.ShowFilterOption.BOTH_SELECTED.getValue()) {
                if(filterSelection == SiriusXmShowFilter.ShowFilterOption.NOW_PLAYING_SELECTED.getValue()) {
                    shows.addAll(liveShows);
                } else {
                    shows.addAll(replayShows);
                }
            } else {
                shows.addAll(liveShows);
                shows.addAll(replayShows);
            }
            for (AODShow aodShow : shows) {
                // Shows whose episode count is zero or less are left out. The subtitle's plural
                // count comes from Show.getAodEpisodeCount, not from the count tested here.
                if (aodShow != null && aodShow.getShow() != null && aodShow.getEpisodeCount() > 0) {
                    Show show = aodShow.getShow();
                    info = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                    info.setTitle(show.getShowTitle());
                    info.setSubtitle(getResources().getQuantityString(R.plurals.SiriusXm_On_Demand_Episodes,
                            show.getAodEpisodeCount(), show.getAodEpisodeCount()));
                    info.setData(aodShow);
                    listItems.add(info);
                }
            }
        }
        return listItems;
    }

    @Override
    protected View createEmptyView(LayoutInflater mLayoutInflater) {
        // The root of this layout must be a TextView, because it is cast to one below.
        View emptyView = mLayoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getString(R.string.No_Content_Found));
        return emptyView;
    }

    @Override
    protected String getFragmentName() {
        return "SiriusXmAbsShowFragment";
    }

    @Override
    protected int getTitleRes() {
        return -1;
    }

    @Override
    protected int getPageSize() {
        return 50;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected boolean supportsPaging() {
        return true;
    }

    /**
     * Reads only the first contents entry and sorts each show by its first episode. If
     * SiriusXmTimeUtils.isLive reports that episode's air date and duration as live, the show goes
     * to liveShows; otherwise it goes to replayShows. A show with no episodes but with a Show goes
     * to replays, and a show with neither is dropped. Each list keeps the data set's order.
     */
    protected void sortShows(ContentDataSet dataSet) {
        if (dataSet != null
                && dataSet.getContentsData() != null
                && dataSet.getContentsData()[0] != null
                && dataSet.getContentsData()[0].getAodShows() != null) {
            for (AODShow show : dataSet.getContentsData()[0].getAodShows()) {
                if (show != null) {
                    if (show.getEpisodes() != null && show.getEpisodes()[0] != null) {
                        Episode episode = show.getEpisodes()[0];
                        if (SiriusXmTimeUtils.isLive(episode.getOriginalAirDate(), episode.getDuration())) {
                            liveShows.add(show);
                        } else {
                            replayShows.add(show);
                        }
                    } else if (show.getShow() != null) {
                        replayShows.add(show);
                    }
                }
            }
        }
    }

    /**
     * Implemented by subclasses and called from LoadShowsTask.doInBackground with the loader's
     * start index and page size. A thrown SiriusXMException becomes the failure broadcast.
     */
    protected abstract ContentDataSet fetchContent(int index, int count) throws SiriusXMException;

    /**
     * An inner class, so it can call the fragment's fetchContent and hasMoreContent and the
     * success and failure action getters.
     */
    private class LoadShowsTask extends BackgroundTask2<Void, Void, SiriusXMException> {

        private ContentDataSet contentData;
        private final LocalBroadcastManager broadcaster;
        private final int startIndex;
        private final int count;

        public LoadShowsTask(LocalBroadcastManager broadcaster, int startIndex, int count) {
            this.broadcaster = broadcaster;
            this.startIndex = startIndex;
            this.count = count;
        }

        @Override
        protected SiriusXMException doInBackground(Void... params) {
            try {
                contentData = fetchContent(startIndex, count);
            } catch (SiriusXMException e) {
                return e;
            }

            return new SiriusXMException(SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS);
        }

        @Override
        protected void onPostExecute(SiriusXMException exception) {
            Intent intent = new Intent();
            if (exception.getErrorEnum() == SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS) {
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", contentData);

                boolean receivedAll;
                // When hasMoreContent() returns true, the flag is set to true at once. Otherwise a
                // page counts as the last one unless its first contents entry holds exactly count
                // shows. With count 50, a page of 50 shows gives false, while a page of 37, or a
                // null set, gives true.
                if (hasMoreContent()) {
                    receivedAll = true;
                } else {
                    receivedAll = !(contentData != null && contentData.getContentsData() != null &&
                            contentData.getContentsData()[0] != null && contentData.getContentsData()[0].getAodShows()
                            != null && contentData.getContentsData()[0].getAodShows().length == count);
                }
                intent.putExtra("NoMoreData", receivedAll);
            } else {
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.siriusxm.extra.exception", exception);
            }
            broadcaster.sendBroadcast(intent);
        }

        @Override
        protected int getPriority() {
            return 3;
        }
    }
}
