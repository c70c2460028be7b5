/*
 * Lists podcast episodes with their title, published date and a play icon, and either opens the
 * now playing screen or starts playback when a row is tapped. In onAttach the fragment registers
 * itself as the EpisodeProvider of a new PlaybackControls. AsyncEpisodesLoaderTask receives those
 * controls and calls loadEpisodes through them in runInBackground, so the fetching of a page is
 * decided by the subclass that implements loadEpisodes. Each page the task broadcasts from
 * onFinished comes back through handleLoadResult or onIncrementalLoadSuccess, and mergeEpisodes
 * appends it to the EpisodeDataSet in RadioDotComViewModel. A row counts as current when the zone
 * is playing or paused on a Radio.com podcast whose current episode id matches the row's, and
 * isItemPlaying and onItemClick share that test.
 */
package com.solrovia.playfi.radiodotcom.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.playback.PlaybackLauncher;
import com.solrovia.playfi.playback.model.Playable;
import com.solrovia.playfi.radiodotcom.ui.providers.EpisodeProvider;
import com.solrovia.playfi.radiodotcom.ui.viewmodel.RadioDotComViewModel;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComResult;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.WidgetCallback;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ServiceBoundListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment that lists episodes, loaded page by page through an {@link EpisodeProvider}.
 */
abstract public class AbsEpisodesFragment extends ServiceBoundListFragment implements AsyncTaskExecutorService.IncrementalLoadListener,
        EpisodeProvider {
    /**
     * This field and mApplicationSingleton2 are both set to ApplicationSingleton.getInstance() in
     * onAttach, and the playing checks read this one.
     */
    private ApplicationSingleton mApplicationSingleton;
    /**
     * Its episode provider is this fragment once onAttach has run, and getTaskArgument returns
     * null before that.
     */
    private PlaybackControls mPlaybackControls;
    /** The next page to load (from 1) and whether the last page was a full one. */
    private int mPageNumber;
    private boolean mHasMoreData;
    /**
     * Captured once in onAttach from getBroadcaster and used by onEpisodeDetails.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager mLocalBroadcaster;

    protected PlayerManager mPlayerManager;
    protected ApplicationSingleton mApplicationSingleton2;
    protected RadioDotComManager mRadioDotComManager;

    @Override
    protected Object getTaskParam() {
        // The object returned here has the type that the task's onItemSelected casts its argument
        // to.
        return RadioDotComManager.getInstance();
    }

    @Override
    protected Object getTaskArgument() {
        return mPlaybackControls;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Rows without Episode data are ignored.
        if (listItem.getData() instanceof Episode) {
            Episode episode = (Episode) listItem.getData();
            // The episode counts as current only if the current zone is playing or paused, the
            // source is a Radio.com podcast, and the manager's current episode exists with the
            // same id. For example, with the zone paused on episode 42, tapping row 42 opens the
            // now playing screen, while tapping row 43 launches playback of 43 through
            // PlaybackLauncher.
            boolean isPlaying = (mPlayerManager.isPlaying(mApplicationSingleton.getCurrentZone()) ||
                    mPlayerManager.isPaused(mApplicationSingleton.getCurrentZone())) &&
                    mPlayerManager.getPlaybackSource(mApplicationSingleton.getCurrentZone()) == PlaybackSource.RADIODOTCOM_PODCAST &&
                    RadioDotComManager.getInstance().getCurrentEpisode() != null && RadioDotComManager.getInstance().getCurrentEpisode().getID() == episode.getID();

            if (isPlaying) {
                launchNowPlaying();
            } else {
                PlaybackLauncher.getInstance().launch(episode, Playable.PlayableType.EPISODE, getBroadcaster());
            }
        }
    }

    @Override
    protected void prepareFailureIntent(Intent failureIntent) {
        // Sets the shared load-failure action and broadcasts immediately, with whatever extras the
        // intent already holds.
        failureIntent.setAction("com.solrovia.playfi.radiodotcom_load_failure");
        getBroadcaster().sendBroadcast(failureIntent);
    }

    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        return AsyncEpisodesLoaderTask.class;
    }

    @Override
    protected boolean isItemPlaying(ListItem listItem, int position) {
        if (listItem.getData() instanceof Episode) {
            Episode episode = (Episode) listItem.getData();
            // Uses the same condition as onItemClick, so a row shown as playing is one whose tap
            // opens now playing. Rows without Episode data are never playing.
            boolean isPlaying = ((mPlayerManager.isPlaying(mApplicationSingleton.getCurrentZone()) ||
                    mPlayerManager.isPaused(mApplicationSingleton.getCurrentZone())) &&
                    mPlayerManager.getPlaybackSource(mApplicationSingleton.getCurrentZone()) == PlaybackSource.RADIODOTCOM_PODCAST &&
                    RadioDotComManager.getInstance().getCurrentEpisode() != null && RadioDotComManager.getInstance().getCurrentEpisode().getID() == episode.getID());
            return isPlaying;
        }

        return false;
    }

    @Override
    protected Object getLoadedData() {
        // Reads the same view-model field as getEpisodes2, which is null before the first page
        // arrives.
        return ((RadioDotComViewModel) viewModel).episodes;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return RadioDotComViewModel.class;
    }

    @Override
    protected List<ListItem> getItems2(Object param) {
        // Builds one row per non-null Episode, with the title and published date as subtitle. The
        // Episode is kept as data so that clicks, the playing check and the details request can
        // read it back. A null param or a null array gives an empty list, and [A, null, B] gives
        // two rows.
        ArrayList<ListItem> listItemList = new ArrayList<>();
        if(param != null) {
            Episode[] episodes = ((EpisodeDataSet) param).getEpisodes();
            int length = episodes != null ? episodes.length : 0;
            for (int i = 0; i < length; i++) {
                if (episodes[i] != null) {
                    Episode episode = episodes[i];
                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    item.setTitle((CharSequence) episode.getTitle());
                    item.setSubtitle(episode.getPublishedDate());
                    item.setData(episode);
                    listItemList.add(item);
                }
            }
        }
        return listItemList;
    }

    protected EpisodeDataSet getEpisodes2() {
        // The cast matches the class returned by getViewModelClass.
        return ((RadioDotComViewModel) viewModel).episodes;
    }

    protected void setEpisodes(EpisodeDataSet episodes) {
        ((RadioDotComViewModel) viewModel).episodes = episodes;
    }

    /**
     * Appends a page by wrapping the joined array in a new EpisodeDataSet, so older episodes come
     * first. A null page is ignored. With 20 stored and 20 new, the stored set holds 40. When one
     * side is null, ArrayUtils.addAll copies the other.
     */
    private void mergeEpisodes(EpisodeDataSet dataSet) {
        if(dataSet != null) {
            if(getEpisodes2() != null) {
                EpisodeDataSet combinedEpisodes = new EpisodeDataSet();
                Episode[] combinedEpisodes2 = (Episode[]) org.apache.commons.lang3.ArrayUtils.addAll(getEpisodes2().getEpisodes(), dataSet.getEpisodes());
                combinedEpisodes.setEpisodes(combinedEpisodes2);
                setEpisodes(combinedEpisodes);
            } else {
                setEpisodes(dataSet);
            }
        }
    }

    protected int getEmptyMessageId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RadioDotCom;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent. The root has to be a TextView because it is cast directly and
        // given the empty-message string.
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView textView = (TextView) v;
        textView.setText(getEmptyMessageId());
        return v;
    }

    @Override
    public void onAttach(Context activity) {
        AppLog.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(activity);
        mPlayerManager = PlayerManager.getInstance();
        mApplicationSingleton2 = ApplicationSingleton.getInstance();
        mRadioDotComManager = RadioDotComManager.getInstance();
        // Each attach makes new PlaybackControls linked back to this fragment as provider, so the
        // task's loadEpisodes call reaches this instance. The page number resets to 1, while the
        // episodes already stored in the view model stay.
        mPlaybackControls = new PlaybackControls();
        mPlaybackControls.setEpisodeProvider(this);
        mPageNumber = 1;
        mApplicationSingleton = ApplicationSingleton.getInstance();
        mLocalBroadcaster = getBroadcaster();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreExtras(Bundle savedInstanceState, String appId) {
        // Intentionally left blank
    }

    @Override
    protected void onSaveExtras(Bundle outState, String appId) {
        // Intentionally left blank
    }

    @Override
    protected int getHeaderResId() {
        // Returns -1 in place of a layout resource id.
        return -1;
    }

    @Override
    public boolean onIncrementalLoadFailure(String s, Intent intent) {
        AppLog.info(getLogTag(), "onIncrementalLoadFailure");
        // Only logs, and returns true for every failure.
        return true;
    }

    @Override
    public int onIncrementalLoadSuccess(String s, Object o, Intent intent, boolean b) {
        AppLog.info(getLogTag(), "onIncrementalLoadSuccess");
        // Returns the page's episode count, or 0 when the object is not an EpisodeDataSet or has
        // no array, in which case nothing is merged and the counter stays. A page of 20 sets
        // mHasMoreData to true and a page of 9 sets it to false.
        int result = 0;

        if (o instanceof EpisodeDataSet) {
            EpisodeDataSet response = (EpisodeDataSet) o;
            if (response.getEpisodes() != null) {
                result = response.getEpisodes().length;
                mergeEpisodes(response);
                mPageNumber++;
                // A full page means more may follow
                mHasMoreData = response.getEpisodes().length % 20 == 0;
            }
        }

        return result;
    }

    @Override
    protected int handleLoadResult(Intent intent) {
        // Reads the "ResultSet" extra that the task's onFinished writes. A missing extra gives
        // null, which mergeEpisodes ignores, and 1 is returned in either case.
        EpisodeDataSet episodes = (EpisodeDataSet) intent.getSerializableExtra("ResultSet");

        mergeEpisodes(episodes);

        return 1;
    }

    @Override
    public void onIncrementalLoadCanceled(String s) {
        AppLog.info(getLogTag(), "onIncrementalLoadCanceled");
    }

    @Override
    public void onContextMenuCreated(PopupMenu menu, ListItem listItem, int position) {
        // Intentionally left blank
    }

    @Override
    public boolean onContextMenuItemSelected(PopupMenu menu, MenuItem menuItem, ListItem listItem, int position) {
        // Returns true for every menu item and takes no action.
        return true;
    }

    @Override
    public void onContextMenuClosed(PopupMenu menu, ListItem listItem, int position) {
        // Intentionally left blank
    }

    @Override
    protected void onContextMenuClick(View view, ListItem listItem, int position) {
        // The context-menu control forwards straight to onEpisodeDetails, so it sends the details
        // broadcast.
        onEpisodeDetails(view, listItem, position);
    }

    public void onEpisodeDetails(View view, ListItem listItem, int position) {

        // Broadcasts the episode details action with the Episode as an extra, and rows without
        // Episode data send nothing. It uses the broadcaster captured in onAttach, so it needs the
        // fragment to be attached.
        if (listItem.getData() instanceof Episode) {
            Episode episode = (Episode) listItem.getData();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.radiodotcom.episode_details_intent_action");
            if(episode != null) {
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.episode_model", episode);
            }
            mLocalBroadcaster.sendBroadcast(intent);
        }
    }

    @Override
    protected String getTaskName() {
        return null;
    }

    @Override
    protected int getPageSize() {
        // This 20 matches the literal 20 in the full-page tests of onIncrementalLoadSuccess and
        // onFinished, so changing only one of them makes them disagree.
        return 20;
    }

    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener() {
        return this;
    }

    /**
     * Broadcasts the request to open the now playing screen for the current episode.
     */
    private void launchNowPlaying() {
        Intent intent = new Intent();
        // The intent carries no extras.
        intent.setAction("com.solrovia.playfi.radiodotcom.ui.launch_episode_now_playing_intent_action");
        getBroadcaster().sendBroadcast(intent);
    }

    /**
     * Worker task that loads one page of episodes and broadcasts the result or the error.
     */
    public static class AsyncEpisodesLoaderTask extends BackgroundTask<Void, Void, RadioDotComResult> implements WidgetCallback {
        /**
         * Given a starting value in the constructor and replaced by whatever onItemSelected
         * receives.
         */
        private RadioDotComManager mRadioDotComManager;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager mLocalBroadcaster;
        private EpisodeDataSet mResult;
        private String mSuccessAction;
        private String mFailureAction;
        /**
         * Start offset and item count for the request, set through onCountChanged and
         * onItemIdChanged. Both stay 0 until they are set.
         */
        private int mStartIndex;
        private int mNumberOfItems;
        private com.solrovia.playfi.sdk.radiodotcom.models.Error mError;
        private PlaybackControls mPlaybackControls;


        public AsyncEpisodesLoaderTask() {
            mRadioDotComManager = RadioDotComManager.getInstance();
        }

        @Override
        public void onItemIdChanged(int itemId) {
            // Stores the number of items to request.
            mNumberOfItems = itemId;
        }

        @Override
        public void onCountChanged(int count) {
            // Stores the start index of the request.
            mStartIndex = count;
        }

        @Override
        public void onItemSelected(Object o) {
            mRadioDotComManager = (RadioDotComManager) o;
        }

        @Override
        protected RadioDotComResult runInBackground(Void... params) {
            RadioDotComResult result = RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                // The call goes to whatever provider PlaybackControls holds, and onAttach sets
                // that to this fragment. So the subclass's loadEpisodes runs from runInBackground.
                // The count goes first and the start index second, as the provider takes them.
                mResult = mPlaybackControls.getEpisodeProvider().loadEpisodes(mRadioDotComManager, mNumberOfItems, mStartIndex, null);
            } catch (RadioDotComException ex) {
                // On this exception the enum becomes the result and the first error is kept, while
                // mResult keeps its earlier value. Exceptions of other types are not caught here.
                result = ex.getErrorEnum();
                mError = ex.getFirstError();
            }
            return result;
        }

        @Override
        public void onEventReceived(androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcaster) {
            mLocalBroadcaster = localBroadcaster;
        }

        @Override
        public void onTitleChanged(String s) {
            // The failure action is stored here and the success action in onMessageChanged, and
            // onFinished picks between them by result.
            mFailureAction = s;
        }

        @Override
        public void onMessageChanged(String s) {
            mSuccessAction = s;
        }

        @Override
        public void onDataChanged(Object o) {
            // The controls need their episode provider set, because runInBackground calls through
            // it. The fragment's onAttach sets it.
            mPlaybackControls = (PlaybackControls) o;
        }

        @Override
        protected void onFinished(RadioDotComResult result) {
            Intent intent = new Intent();
            if (result == RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                intent.setAction(mSuccessAction);
                intent.putExtra("ResultSet", mResult);
                // Position and shuffle are read from the same PlaybackControls that supplied the
                // provider.
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.position", mPlaybackControls.getPosition());
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.is_shuffle", mPlaybackControls.isShuffle());
                int epiLength = (mResult.getEpisodes() != null) ? mResult.getEpisodes().length : 0;
                // NoMoreData is true for a short or empty page: 20 episodes give false, 11 give
                // true and 0 give true.
                boolean hasError = (mResult != null && mResult.getEpisodes() != null &&
                        mResult.getEpisodes().length < 20) || epiLength == 0;
                intent.putExtra("NoMoreData", hasError);
            } else {
                // The failure intent carries the first error object and the result enum together.
                intent.setAction(mFailureAction);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code", mError);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", result);
            }
            // Both branches broadcast through the manager set by onEventReceived.
            mLocalBroadcaster.sendBroadcast(intent);
        }
    }
}
