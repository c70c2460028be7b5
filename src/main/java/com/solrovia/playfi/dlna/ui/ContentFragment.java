/*
 * Browses one container of a DLNA media server as a paged list and starts playback or queue
 * changes from it. Each page a load task fetches arrives in handleLoadResult, which merges it into
 * the browse data held in the shared BrowseViewModel; getItems2 then turns that data into folder,
 * album and track rows. Navigation, server switching and now-playing requests leave as local
 * broadcasts, and a reload broadcast from a polling thread comes back in through the receiver that
 * onCreateView registers. onCreate, onResume, onPause and onDestroy start and stop that thread,
 * while onSaveState and onRestoreState keep the clear-queue dialog alive across recreation.
 */
package com.solrovia.playfi.dlna.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.common.viewmodel.BrowseViewModel;
import com.solrovia.playfi.sdk.dlna.BrowseContentId;
import com.solrovia.playfi.sdk.dlna.BrowseContentSuperSet;
import com.solrovia.playfi.sdk.dlna.BrowseResponse;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.DlnaState;
import com.solrovia.playfi.sdk.dlna.ItemClassType;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ConfigurableTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class handles browsing content from a DLNA server
 */
public class ContentFragment extends AbstractListFragment {
    /**
     * Prepended to the log messages written by the checker thread and by getItems2.
     */
    private static String logPrefix = " ContentFragment - ";

    /**
     * Each ordinal is used as a list view type; MAX_COUNT is only a count marker, so the list
     * reports three view types.
     */
    protected enum ContentType {
        TYPE_NORMAL,
        TYPE_TRACK,
        TYPE_ALBUM,
        MAX_COUNT
    }

    private ApplicationSingleton applicationSingleton;
    private PlayerManager player;
    private DlnaServerManager dlnaController;
    private LocalBroadcastManager broadcaster;
    /**
     * Holds at most one running poller; it is set to null whenever polling is stopped so that
     * onResume knows to start a fresh one.
     */
    private ConnectionCheckerThread checkerThread;

    private boolean isAlbum = false;
    /**
     * contentId "0" marks the server's root container; contentName and contentThumbnail may be
     * empty or null and the getters below fall back for them.
     */
    private String contentId, contentName, contentThumbnail;

    private BroadcastReceiver reloadReceiver;
    private AlertDialog queueDialog;
    /**
     * Kept so the confirm dialog can be rebuilt with the same position after onSaveState and
     * onRestoreState.
     */
    private int selectedTrackPosition;

    /**
     * Polls the DLNA manager every five seconds and broadcasts a reload request whenever it
     * reports modified content or the check throws.
     */
    private static class ConnectionCheckerThread extends Thread {
        private String logTag = "ConnectionToMediaServerCheckerThread : ";
        /**
         * Loop flag: 1 while polling, 0 once stopChecking has been called.
         */
        private int running;
        private final LocalBroadcastManager broadcaster;

        ConnectionCheckerThread(LocalBroadcastManager broadcaster) {
            this.broadcaster = broadcaster;
        }

        /**
         * Only clears the flag, so the loop ends after its current sleep; that final pass may
         * still run one check and send one more broadcast.
         */
        public void stopChecking() {
            running = 0;
        }

        @Override
        public void run() {
            // Set here rather than in the constructor, so a thread whose stopChecking was called
            // before it started still runs until the next call.
            running = 1;
            while (running == 1) {
            try {
                // An interrupt during this sleep is caught below and the loop simply continues
                // while running is still 1.
                Thread.sleep(5000);
                boolean shouldRefresh = false;
                try {
                    if (DlnaServerManager.getInstance().isContentModified() == true ) {
                        AppLog.i(logTag, logPrefix + "DLNA isContentModified = FALSE " );
                        shouldRefresh = true;

                    } else {
                        shouldRefresh = false;
                        AppLog.i(logTag, logPrefix + "DLNA isContentModified = TRUE , Refresh the screen");
                    }
                }catch (Exception e)
                {
                    // A failing check is treated as modified content, so the list is reloaded
                    // rather than left stale.
                    shouldRefresh = true;
                }

                // The action must match the filter registered in onCreateView, or the reload
                // receiver never hears it.
                if (shouldRefresh && broadcaster != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.dlna.content_fragment.reload_list_view");
                    broadcaster.sendBroadcast(intent);

                }
            } catch (InterruptedException e) {

            }


            }
        }
    }


    /**
     * Driven by the is_album argument read in onCreate.
     */
    @Override
    protected boolean isAlbumView() {
        return isAlbum;
    }


    /**
     *  Method for pausing the Connection Checker Thread
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not visible; onResume starts a new thread.
        if (checkerThread != null){
            checkerThread.stopChecking();
            checkerThread = null;
        } }
    /**
     *  Method for resuming the Connection Checker Thread
     */

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already started a thread, so the null check keeps the first resume from
        // starting a second one.
        if (checkerThread == null) {
            checkerThread = new ConnectionCheckerThread(broadcaster);
            checkerThread.start();
        }
    }
    @Override
    protected int getViewTypeCount2(){
            // MAX_COUNT has ordinal 3, matching the three real row types.
            return ContentType.MAX_COUNT.ordinal();
        }

    /**
     * Passed to every load task and to playQueue; list_data_count tells the loader how many rows
     * are already shown, which serves as the next page's starting point.
     */
    protected Object buildArguments() {
        Bundle parameters = new Bundle();
        parameters.putString("com.solrovia.playfi.dlna.extras.content_id", contentId);
        parameters.putInt("list_data_count", getItemCount());

        return parameters;
    }

    @Override
    protected Object getResultSet() {
        // The merged browse data lives in the view model, so it outlives view recreation.
        return ((BrowseViewModel)viewModel).browseData;
    }

    protected Object getDlnaService() {
        return DlnaServerManager.getInstance();
    }

    @Override
    protected int handleLoadResult(Intent intent) {
        // A null result or a result without a browse response adds nothing and reports zero loaded
        // items.
        BrowseContentSuperSet dlnaResultSet = (BrowseContentSuperSet)intent.getSerializableExtra("ResultSet");
        if (dlnaResultSet == null || dlnaResultSet.getBrowseResponse() == null) {
            return 0;
        }

        // Later pages are appended: containers to containers and tracks to tracks. With 5 folders
        // and 95 tracks held and a new page of 0 folders and 100 tracks, the merged response holds
        // 5 and 195 and numberReturn becomes 100 + 100 = 200.
        if (getBrowseData() != null) {
            // Add the result to the existing list.

            BrowseContentSuperSet browseData = new BrowseContentSuperSet();

            BrowseContentId[] existingContentData = getBrowseData().getBrowseResponse().getContentIds();
            BrowseContentId[] newContentData = dlnaResultSet.getBrowseResponse().getContentIds();
            // ArrayUtils.addAll copies the other array when one side is null, so a page without
            // containers or without tracks still merges.
            BrowseContentId[] mergedContentData = ArrayUtils.addAll(existingContentData, newContentData);
            ItemId[] existingItemData = getBrowseData().getBrowseResponse().getItemIds();
            ItemId[] newItemData = dlnaResultSet.getBrowseResponse().getItemIds();
            ItemId[] mergedItemData = ArrayUtils.addAll(existingItemData, newItemData);

            BrowseResponse response = new BrowseResponse();
            response.setContentIds(mergedContentData);
            response.setItemIds(mergedItemData);
            response.setMaxContentIds(mergedContentData.length);
            // Taken from the newest page so the whichContentId filter in getItems2 keeps matching
            // this fragment's contentId.
            response.setWhichContentId(dlnaResultSet.getBrowseResponse().getWhichContentId());
            response.setMaxItemIds(mergedItemData.length);
            response.setNumberReturn(getBrowseData().getBrowseResponse().getNumberReturn() + dlnaResultSet.getBrowseResponse().getNumberReturn());
            browseData.setBrowseResponse(response);

            setBrowseData(browseData);
        } else {
            // no list exists currently, create it.
            setBrowseData(dlnaResultSet);

            // An album view starts from an empty row list when its first result arrives.
            if (isAlbum) {
                clearList();
            }
            // first result received, refresh the play queue options menu
            getActivity().invalidateOptionsMenu();
        }
        // With a page size of 100, a page at increment_offset 2 reports 100 + 100 * 2 = 300 items
        // loaded, counting every page up to and including it.
        if (intent.getIntExtra("increment_offset", 0) != 0) {
            // Paged data: report the loaded count from the page offset
            return (100 + (100 * intent.getIntExtra("increment_offset", 0)));
        } else {
            return dlnaResultSet.getBrowseResponse().getNumberReturn();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening a content list marks the DLNA manager as connected to a media server.
        DlnaServerManager.getInstance().setState(DlnaState.MEDIA_SERVER_CONNECTED);

        setHasOptionsMenu(true);

        applicationSingleton = ApplicationSingleton.getInstance();
        player = PlayerManager.getInstance();
        dlnaController = DlnaServerManager.getInstance();
        broadcaster = getBroadcastManager();

        // Polling starts at creation; onResume only starts a thread when this one has been stopped
        // and cleared.
        checkerThread = new ConnectionCheckerThread(broadcaster);
        checkerThread.start();

        Bundle extras = getArguments();
        // getArguments must be non-null here; a missing content id leaves contentId null, which
        // makes getItems2 show nothing and isRootContainer return false.
        contentId = extras.getString("com.solrovia.playfi.dlna.extras.content_id");
        contentName = extras.getString("com.solrovia.playfi.dlna.extras.content_name", "");
        contentThumbnail = extras.getString("com.solrovia.playfi.dlna.extras.content_thumbnail", null);

        isAlbum = extras.getBoolean("com.solrovia.playfi.dlna.extras.is_album", false);
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseViewModel.class;
    }


    /**
     * A row counts as playing only when the current zone is playing or paused from the DLNA source
     * and the manager's current item has the same item id as this row.
     */
    @Override
    protected boolean isItemPlaying(ListItem item, int position) {
        // First check if something from this service is playing first.
        if (((PlayerManager.getInstance().isZonePlaying(applicationSingleton.getCurrentZone())
                || PlayerManager.getInstance().isZonePaused(applicationSingleton.getCurrentZone())))
                && PlayerManager.getInstance().getPlaybackSource(applicationSingleton.getCurrentZone()) == PlaybackSource.DLNA_MEDIA
                && DlnaServerManager.getInstance().getCurrentItem() != null
                && item.getData() instanceof ItemId) {
            ItemId currentItemId = (ItemId)item.getData();

            // Next check if they are both the same.
            return currentItemId.getItemId().equals(DlnaServerManager.getInstance().getCurrentItem().getItemId());
        }

        return false;
    }

    @Override
    protected CharSequence getTitleText() {
        // Falls back to the base title when no content name was passed.
        if (!TextUtils.isEmpty(contentName)) {
            return contentName;
        }

        return super.getTitleText();
    }

    @Override
    protected String getArtUrl() {
        // Art and thumbnail both use the container's thumbnail; it is null unless an album row set
        // it when opening this fragment.
        return contentThumbnail;
    }

    @Override
    protected String getThumbUrl() {
        return contentThumbnail;
    }

    @Override
    protected CharSequence getSubtitle() {
        // For albums the subtitle is the artist of the first loaded track; otherwise, or before
        // any tracks load, the base subtitle is used.
        if (isAlbum && getBrowseData() != null) {
            ItemId itemIds[] = getBrowseData().getBrowseResponse().getItemIds();
            if (itemIds != null && itemIds.length > 0) {
                return itemIds[0].getArtist();
            }
        }

        return super.getSubtitle();
    }

    @Override
    protected String getHeaderText() {
        // We only want to display the header on the top of the list if we are displaying an album.
        if (isAlbum) {
            return contentName;
        }

        return super.getHeaderText();
    }

    @Override
    protected Drawable getHeaderIcon() {
        // Only the root container shows the server icon combined with the theme's back arrow.
        if (isRootContainer()) {
            // We want to use the DLNA server icon as the header on the root page.
            return ApplicationSingleton.getIconWithBackground(getResourceContext(), ApplicationSingleton.getThemeResourceId(getActivityContext(), R.attr.ic_arrow_back_small), R.drawable.dlna_server_icon);
        }

        return super.getHeaderIcon();
    }


    @Override
    public void onDestroy() {
        // Stops polling and dismisses any open dialog so neither outlives the fragment.
        super.onDestroy();
        if (checkerThread != null) {
            checkerThread.stopChecking();
            checkerThread = null;
        }
        if (queueDialog != null) {
            queueDialog.dismiss();
            queueDialog = null;
        }

    }


    /**
     * Builds the load task by reflection, so BrowseAsyncTask needs an accessible no-argument
     * constructor; failures are rethrown unchecked and abort the load.
     */
    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int page, int layout) {
        ConfigurableTask task;
        try {
            task = (ConfigurableTask) DLNASingleton.BrowseAsyncTask.class.newInstance();
            task.setLayout(layout);
            task.setPage(page);
            task.setService(getDlnaService());
            task.setBroadcaster(getBroadcastManager());
            task.setSuccessAction(getSuccessAction());
            task.setFailureAction(getFailureAction());
            // Arguments are built now, so list_data_count reflects the rows present when this page
            // is requested.
            task.setArguments(buildArguments());
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("InstantiationException while creating instance of ["
                    + String.valueOf(DLNASingleton.BrowseAsyncTask.class) + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of ["
                    + String.valueOf(DLNASingleton.BrowseAsyncTask.class) + "]", e);
        }
        return (BackgroundTask2) task;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context, container, savedInstanceState);

        // Registered here and unregistered in onDestroyView, so reloads are only handled while the
        // view exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.dlna.content_fragment.reload_list_view");
        reloadReceiver = new ReloadReceiver(this);
        getBroadcastManager().registerReceiver(reloadReceiver,filter);
        return view;
    }
    @Override
    public void onDestroyView() {
        // Unregisters before the base class tears the view down; this pairs with the registration
        // in onCreateView.
        getBroadcastManager().unregisterReceiver(reloadReceiver);

        super.onDestroyView();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The root shows the server menu; other containers show queue actions only once tracks are
        // loaded, which is why the first result calls invalidateOptionsMenu.
        if (isRootContainer()) {
            inflater.inflate(R.menu.dlna_content_menu, menu);
        } else if (getBrowseData() != null &&
                getBrowseData().getBrowseResponse() != null &&
                getBrowseData().getBrowseResponse().getItemIds() != null &&
                getBrowseData().getBrowseResponse().getItemIds().length > 0) {
            inflater.inflate(R.menu.generic_play_queue_next_last_clear_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Asks, by broadcast, for the server selection screen in switch-server mode.
            case R.id.action_storage:
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.dlna.server_selection_fragment");
                intent.putExtra("com.solrovia.playfi.dlna.extras.switch_server", true);
                broadcaster.sendBroadcast(intent);
                return true;
            // Queues every track loaded so far, across all pages, after recording this container's
            // name and art for presets; getBrowseData is non-null because this menu only appears
            // once tracks exist.
            case R.id.play_queue_add_last: {
                Activity activity = getActivity();
                updatePresetContainer();
                List<? extends ItemId> itemIds = Arrays.asList(getBrowseData().getBrowseResponse().getItemIds());
                DLNASingleton.getQueueManager().addLastItems(activity.getApplicationContext(), itemIds, applicationSingleton.getCurrentZone());
                return true;
            }
            case R.id.play_queue_add_next: {
                Activity activity = getActivity();
                updatePresetContainer();
                List<? extends ItemId> itemIds = Arrays.asList(getBrowseData().getBrowseResponse().getItemIds());
                DLNASingleton.getQueueManager().addNextItems(activity.getApplicationContext(), itemIds, applicationSingleton.getCurrentZone());
                return true;
            }
            // Clearing the queue needs confirmation; position 0 means start from the first track.
            case R.id.play_queue_clear_and_play:
                showCreateQueueDialog(0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated layout's root must be a TextView for this cast to hold.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(R.string.No_Audio_Content_Found);

        return view;
    }

    @Override
    protected void onRestoreState(Bundle savedState, String savedStateKey) {
        // Reopens the confirm dialog if it was showing when state was saved, with the saved track
        // position.
        if (savedState.getBoolean("create_new_play_queue_dialog_showing", false)) {
            showCreateQueueDialog(savedState.getInt("selected_track_position", 0));
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Root folders open a plain container; album details are only forwarded from deeper levels
        // below.
        if (item.getData() instanceof BrowseContentId && contentId != null && contentId.equalsIgnoreCase("0")) {
            // In this case, we are the root folder level
            BrowseContentId data = (BrowseContentId)item.getData();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.dlna.track.content_fragment");
            intent.putExtra("com.solrovia.playfi.dlna.extras.content_id", data.getContentId());
            intent.putExtra("com.solrovia.playfi.dlna.extras.content_name", data.getTitleName());
            broadcaster.sendBroadcast(intent);
        } else if (item.getData() instanceof BrowseContentId) {
            BrowseContentId data = (BrowseContentId)item.getData();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.dlna.track.content_fragment");
            intent.putExtra("com.solrovia.playfi.dlna.extras.content_id", data.getContentId());
            intent.putExtra("com.solrovia.playfi.dlna.extras.content_name", data.getTitleName());
            // A folder opens as an album when getItems2 gave it the album view type, which also
            // passes its thumbnail for the header art.
            boolean album = item.getViewType() == ContentType.TYPE_ALBUM.ordinal();
            if (album) {
                intent.putExtra("com.solrovia.playfi.dlna.extras.content_thumbnail", data.getThumbnailUrl());
                intent.putExtra("com.solrovia.playfi.dlna.extras.is_album", true);
            }
            broadcaster.sendBroadcast(intent);
        } else if (item.getData() instanceof ItemId && item.getData() != null && ((ItemId) item.getData()).getStreamUrl() != null) {
            // Rows list containers first, then tracks, so subtracting the container count gives
            // the track index: with 5 folders, row 7 plays track 2.
            startTrack(position - getBrowseData().getBrowseResponse().getMaxContentIds(), item);
        }
    }

    @Override
    protected List<ListItem> getItems2(Object o) {
        List<ListItem> listItems = new ArrayList<ListItem>();
        if (o != null) {
            BrowseContentSuperSet browseResults = (BrowseContentSuperSet) o;

            // Ignore any result sets that don't contain a browse response.
            if (browseResults.getBrowseResponse() != null &&
                    browseResults.getBrowseResponse().getWhichContentId() != null &&
                    contentId != null &&
                    browseResults.getBrowseResponse().getWhichContentId().equalsIgnoreCase(contentId)) {
                // Create folder items for the list.
                BrowseContentId[] contentIds = browseResults.getBrowseResponse().getContentIds();
                // The loop variable hides the contentId field, so inside this loop contentId is
                // the current folder.
                for(BrowseContentId contentId : contentIds) {

                    // Album-class containers get an art row and the album view type, which
                    // onItemClicked uses to open them as albums.
                    if (contentId.getClassType() == ItemClassType.ALBUM) {
                        AppLog.i(logTag, logPrefix + "DLNA getClassType : ALBUM  = " + contentId.getTitleName());
                        ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT, ContentType.TYPE_ALBUM.ordinal());
                        listItem.setTitle(contentId.getTitleName());
                        listItem.setThumbnailUrl(contentId.getThumbnailUrl());
                        listItem.setData(contentId);
                        listItems.add(listItem);


                    }else {
                        AppLog.i(logTag, logPrefix + "DLNA getClassType : NORMAL  = " + contentId.getTitleName());
                        ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT, ContentType.TYPE_NORMAL.ordinal());
                        listItem.setTitle(contentId.getTitleName());
                        listItem.setData(contentId);
                        listItems.add(listItem);
                    }
                }

                // Create track items for the list.
                ItemId[] itemIds = browseResults.getBrowseResponse().getItemIds();
                // Tracks always follow the folders, which the index arithmetic in onItemClicked
                // relies on.
                for(ItemId itemId : itemIds) {

                    AppLog.i(logTag, logPrefix + "DLNA getClassType : TRACK  = " + itemId.getTitleName());

                    ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU, ContentType.TYPE_TRACK.ordinal());
                    listItem.setTitle(itemId.getTitleName());
                    String album = itemId.getAlbum();
                    String artist = itemId.getArtist();
                    boolean albumMissing = TextUtils.isEmpty(album);
                    boolean artistMissing = TextUtils.isEmpty(artist);

                    // The subtitle is "album / artist" when both are present, else whichever one
                    // exists, else empty.
                    if (!albumMissing && !artistMissing) {
                        listItem.setSubtitle(album + " / " + artist);
                    } else if (!albumMissing) {
                        listItem.setSubtitle(album);
                    } else if (!artistMissing) {
                        listItem.setSubtitle(artist);
                    } else {
                        listItem.setSubtitle("");
                    }

                    // Gives each track a per-row menu handled by onMenuItemClick.
                    listItem.setContextMenuRes(R.menu.generic_play_queue_next_last_clear_menu);
                    listItem.setData(itemId);
                    listItems.add(listItem);
                }
            }
        }
        return listItems;
    }

    @Override
    protected void onLoadFailed(Intent intent) {
        // Any load failure only shows a short toast; the existing list stays.
        Toast.makeText(getActivityContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSaveState(Bundle state, String fragmentTag) {
        // Saves only when a dialog has been created; the keys are the ones onRestoreState reads.
        if (queueDialog != null) {
            state.putBoolean("create_new_play_queue_dialog_showing", queueDialog.isShowing());
            state.putInt("selected_track_position", selectedTrackPosition);
        }
    }

    @Override
    protected boolean hasPlaybackError(ListItem item, int position) {
        // Only track rows can carry an error; it is looked up by the track's stream URL in the
        // current zone.
        if (item.getData() instanceof ItemId) {
            String streamUrl = ((ItemId) item.getData()).getStreamUrl();

            // An error means the player reported other than NO_ERROR for this track's stream URL
            // in the current zone.
            return player.getPlayError(streamUrl, ApplicationSingleton.getInstance().getCurrentZone()) != PlayerError.NO_ERROR;
        }
        return false;
    }

    /**
     * position is an index into the loaded track array, not a list row.
     */
    protected void startTrack(int position, ListItem item) {
        PlayerManager playerManager = PlayerManager.getInstance();
        ItemId itemId = (ItemId)item.getData();

        boolean selectingAlreadyPlayingTrack = false;
        if ((playerManager.isZonePaused(applicationSingleton.getCurrentZone()) || playerManager.isZonePlaying(applicationSingleton.getCurrentZone()))
                && playerManager.getPlaybackSource(applicationSingleton.getCurrentZone()) == PlaybackSource.DLNA_MEDIA
                && dlnaController.getCurrentItem() != null
                && dlnaController.getCurrentItem().getItemId().equals(itemId.getItemId())) {
            selectingAlreadyPlayingTrack = true;
        }
        AppLog.i(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);
        // Tapping the track that is already playing or paused opens the now-playing screen instead
        // of restarting it.
        if (!selectingAlreadyPlayingTrack) {
            updatePresetContainer();
            playItems(getBrowseData().getBrowseResponse().getItemIds(), position, false);
        } else {
            showNowPlaying();
        }
    }

    /**
     * Queues the whole loaded track array starting at index; without a current server nothing is
     * played and false is returned.
     */
    private boolean playItems(ItemId itemIds[], int index, boolean immediate) {
        if (dlnaController.getCurrentServer() != null) {
            return DLNASingleton.getQueueManager().playQueue(getBroadcastManager(), itemIds, index, null, buildArguments(), false, immediate, true);
        }
        return false;
    }


    /**
     * The cast to ItemId holds because only track rows are given this context menu in getItems2.
     */
    @Override
    protected boolean onMenuItemClick(PopupMenu menu, MenuItem item, ListItem listItem, int position) {

        boolean handled = false;
        AppLog.d(logTag, "position clicked: " + position);
        Activity activity = getActivity();
        ItemId data = (ItemId)listItem.getData();
        switch (item.getItemId()) {
            case R.id.play_queue_add_next:
                updatePresetContainer();
                // Single-track variants of the options menu actions, again recording preset data
                // first.
                DLNASingleton.getQueueManager().addNextItem(activity.getApplicationContext(), data, applicationSingleton.getCurrentZone(), false);
                handled = true;
                break;
            case R.id.play_queue_add_last:
                updatePresetContainer();
                DLNASingleton.getQueueManager().addLastItem(activity.getApplicationContext(), data, applicationSingleton.getCurrentZone());
                handled = true;
                break;
            case R.id.play_queue_clear_and_play:
                showCreateQueueDialog(position);
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * Replaces the view model's data wholesale; handleLoadResult always passes a fresh or merged
     * set.
     */
    protected void setBrowseData(BrowseContentSuperSet browseContentSuperSet) {
        ((BrowseViewModel)viewModel).browseData = browseContentSuperSet;
    }

    private boolean isRootContainer() {
        // Root is only the exact id "0"; a null id is never root.
        return contentId != null && contentId.contentEquals("0");
    }

    protected BrowseContentSuperSet getBrowseData() {
        return ((BrowseViewModel)viewModel).browseData;
    }

    /** Empties the rows that the list shows; the next result fills it again. */
    void clearList() {
        // Empties the rows the list shows; the next result fills it again.
        setItems(new ArrayList<ListItem>());
    }

    /**
     * Records this container for presets, falling back to the first track: with no content name
     * and no thumbnail, that track's title and album art are used.
     */
    final void updatePresetContainer() {
        if(getBrowseData() != null && getBrowseData().getBrowseResponse() != null && getBrowseData().getBrowseResponse().getItemIds() != null && getBrowseData().getBrowseResponse().getItemIds().length > 0) {
            String containerName = contentName;
            String containerArtUrl = contentThumbnail;

            ItemId itemId = getBrowseData().getBrowseResponse().getItemIds()[0];
            if(itemId != null){
                if(StringUtils.isEmpty(containerName)){
                    containerName = itemId.getTitleName();
                }

                if(StringUtils.isEmpty(containerArtUrl)){
                    containerArtUrl = itemId.getAlbumArtUri();
                }
            }

            // Nothing is recorded when no tracks are loaded, since the check above skips that
            // case.
            getBrowseData().getBrowseResponse().setContainerDataForPreset(contentId, containerName, containerArtUrl);
        }
    }

    private void showNowPlaying() {
        // Handled by whoever listens for this action; the fragment only broadcasts it.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.dlna.now_playing_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Any earlier dialog is dismissed first so only one confirm dialog exists and queueDialog
     * always refers to it.
     */
    private void showCreateQueueDialog(int selectedTrackPosition) {
        if (queueDialog != null) {
            queueDialog.dismiss();
            queueDialog = null;
        }

        this.selectedTrackPosition = selectedTrackPosition;

        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Create_new_play_queue_question);
        builder.setMessage(R.string.Create_new_play_queue_message);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogDismissListener(this));

        builder.setNegativeButton(R.string.Cancel, null);
        // Cancel has no listener; only confirming acts, using the position captured now.
        builder.setPositiveButton(R.string.Yes, new QueueConfirmListener(this, selectedTrackPosition));

        queueDialog = builder.create();
        queueDialog.show();
    }

    @Override
    protected int getPageSize() {
        // Must stay in step with the 100 used when handleLoadResult computes paged counts.
        return 100;
    }

    @Override
    protected boolean supportsPaging() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Dlna;
    }

    @Override
    protected String getFailureAction() {
        // These actions are passed to each load task to tag its result broadcasts.
        return "com.solrovia.playfi.dlna.content_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.dlna.content_success";
    }

    @Override
    protected String getFragmentTag() {
        return "DLNAContentFragment";
    }

    @Override
    protected int getMessageResId() {
        // Message resource shown when paging finds no more data.
        return R.string.Rdio_No_More_Data;
    }
}
