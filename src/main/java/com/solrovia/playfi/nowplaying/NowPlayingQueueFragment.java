/*
 * Shows the DLNA play queue as a drag-and-remove list and keeps it in step with the
 * DlnaServerManager queue. LoadQueueTask reads every queue item id off the main thread and
 * broadcasts them under the success action, or under a pop action on failure. applyLoadedItems
 * stores those ids in queueItems, and getItems2 turns the array into list rows. Later changes
 * arrive through NowPlayingQueueReceiver, which calls refreshQueue to re-read the queue directly.
 * The controller, session and player singletons are set in onAttach and must exist before any
 * other method runs; the player listener is added in Ea and removed in Da, each time for whichever
 * zone is current then.
 */
package com.solrovia.playfi.nowplaying;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.google.android.material.snackbar.Snackbar;
import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.dlna.ui.DLNASingleton;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaErrorEnum;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.AsyncTaskHandle;
import com.solrovia.playfi.widget.BaseAsyncTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NowPlayingQueueFragment extends AbstractListFragment implements PlayerListener {
    protected CoordinatorLayout coordinatorLayout;
    AlertDialog clearQueueDialog;
    DlnaServerManager controller;
    /**
     * Both drag listeners are built with this fragment at construction; onCreateView attaches them
     * to the list and Ba detaches them.
     */
    private DragSortListView.DropListener dropListener = new QueueDropListener(this);
    private boolean headerShown;
    PlayerManager player;
    AppSession playerManager;
    /**
     * Shared by loading, refreshing, saving and playback: stays null until a load or restore, is
     * replaced whole by refreshQueue and extended by applyLoadedItems, and is passed to
     * startPlayback so that list positions index into it.
     */
    ItemId[] queueItems;
    private BroadcastReceiver queueReceiver;
    private DragSortListView.RemoveListener removeListener = new QueueRemoveListener(this);

    /**
     * Static and holding only the action string and the broadcast manager, so a running task keeps
     * no reference to the fragment.
     */
    private static class LoadQueueTask extends AsyncTaskHandle<Void, Void, DlnaErrorEnum> {
        private final String action;
        private final LocalBroadcastManager broadcastManager;
        private ItemId[] items;

        LoadQueueTask(String str, LocalBroadcastManager broadcastManager2) {
            this.action = str;
            this.broadcastManager = broadcastManager2;
        }

        @Override
        protected DlnaErrorEnum doInBackground(Void... voidArr) {
            DlnaErrorEnum dlnaErrorEnum = DlnaErrorEnum.SUCCESS;
            // Reads the entire queue at once; the offset and limit given to createLoadTask never
            // reach this task.
            List<ItemId> loadedQueueItems = DlnaServerManager.getInstance().getQueueItemIds();
            this.items = (ItemId[]) loadedQueueItems.toArray(new ItemId[loadedQueueItems.size()]);
            return dlnaErrorEnum;
        }

        @Override
        protected void onPostExecute(DlnaErrorEnum dlnaErrorEnum) {
            Intent broadcast = new Intent();
            // Any failure broadcasts the pop action with no payload; success carries the whole
            // array plus NoMoreData=true, so the queue always arrives as a single page.
            if (dlnaErrorEnum != DlnaErrorEnum.SUCCESS || this.items == null) {
                broadcast.setAction("com.solrovia.playfi.dlna.pop_now_playing_queue_fragment");
            } else {
                broadcast.setAction(this.action);
                broadcast.putExtra("ResultSet", this.items);
                broadcast.putExtra("NoMoreData", true);
            }
            this.broadcastManager.sendBroadcast(broadcast);
        }
    }

    /**
     * Looks up the track at a queue position for the current zone and reports it to
     * NowPlayingQueueReceiver, which uses it for the undo snackbar and the end-of-playlist
     * handling.
     */
    static class RemoveTrackTask extends BaseAsyncTask<Void, Void, androidx.core.util.Pair<Song, Boolean>> {
        private final LocalBroadcastManager broadcastManager;
        private final int position;

        RemoveTrackTask(int i, LocalBroadcastManager localBroadcaster) {
            this.position = i;
            this.broadcastManager = localBroadcaster;
        }

        @Override
        protected androidx.core.util.Pair<Song, Boolean> doInBackground(Void... voidArr) {
            return DlnaServerManager.getInstance().getTrackAt(this.position, AppSession.getInstance().getCurrentZone());
        }

        /**
         * result must be non-null, since result.a and result.b_4 are read without a check.
         */
        @Override
        protected void onPostExecute(androidx.core.util.Pair<Song, Boolean> result) {
            super.onPostExecute(result);
            Intent broadcast = new Intent();
            broadcast.putExtra("com.solrovia.playfi.dlna.extras.metadata", result.first);
            broadcast.putExtra("com.solrovia.playfi.dlna.extras.is_success", result.second);
            // The position is echoed back so the undo action can reinsert the track at its old
            // slot.
            broadcast.putExtra("com.solrovia.playfi.dlna.extras.position", this.position);
            broadcast.setAction("com.solrovia.playfi.sdk.dlna.now_playing_queue_tracks_removed");
            this.broadcastManager.sendBroadcast(broadcast);
        }
    }

    private int getShuffleLabelRes() {
        return R.string.Shuffle;
    }

    /**
     * A row counts as current only if the zone is playing or paused from DLNA_MEDIA, the
     * controller has a current item, the player metadata URI equals the row's stream URL ignoring
     * case, and the controller position equals i. For example, if one URL sits at rows 2 and 5 and
     * the controller position is 5, only row 5 matches.
     */
    boolean isCurrentTrack(ItemId itemId, int i) {
        Song currMetBeingSent;
        if ((!this.player.isPlaying(this.playerManager.getCurrentZone()) && !this.player.isPaused(this.playerManager.getCurrentZone())) || this.player.getPlaybackSource(this.playerManager.getCurrentZone()) != PlaybackSource.DLNA_MEDIA || this.controller.getCurrentItemId() == null || (currMetBeingSent = this.player.getCurrentMetadata(this.playerManager.getCurrentZone())) == null || itemId.getStreamUrl() == null || currMetBeingSent.getSongURI() == null || !currMetBeingSent.getSongURI().equalsIgnoreCase(itemId.getStreamUrl()) || this.controller.getPosition() != i) {
            return false;
        }
        return true;
    }

    private boolean shouldShowShuffle() {
        return false;
    }

    /**
     * Any existing dialog is dismissed first, so clearQueueDialog always names the single dialog
     * that onSaveState and za inspect.
     */
    private void showClearQueueDialog() {
        Dialog dialog = this.clearQueueDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.clearQueueDialog = null;
        }
        FragmentActivity myActivity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setTitle(R.string.Clear_Play_Queue);
        builder.setMessage(R.string.Clear_Play_Queue_Message);
        builder.setCancelable(true);
        builder.setOnDismissListener(new ClearQueueDismissListener(this));
        builder.setNegativeButton(R.string.Cancel, null);
        // The Yes label is paired with ClearQueueClickListener, given getActivity() as its activity; Cancel
        // has no listener.
        builder.setPositiveButton(R.string.Yes, new ClearQueueClickListener(this, myActivity));
        this.clearQueueDialog = builder.create();
        this.clearQueueDialog.show();
    }

    /**
     * Does nothing unless isAdded() is true. The undo action receives the removed item together with
     * its old position so that slot can be restored.
     */
    void showRemovedSnackbar(ItemId itemId, int position) {
        if (isAdded()) {
            Snackbar removedSnackbar = Snackbar.make(this.coordinatorLayout, String.format(getString(R.string.Item_Removed), itemId.getTitleName()), 0);
            removedSnackbar.setActionTextColor(-1);
            removedSnackbar.setAction(R.string.Undo, new QueueItemClickListener(this, itemId, position));
            removedSnackbar.show();
        }
    }

    private void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Unlike applyLoadedItems, this replaces the whole array with a fresh synchronous read and
     * then rebuilds every row.
     */
    final void refreshQueue() {
        List<ItemId> loadedQueueItems = this.controller.getQueueItemIds();
        this.queueItems = (ItemId[]) loadedQueueItems.toArray(new ItemId[loadedQueueItems.size()]);
        setItems(getItems2((Object) this.queueItems));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.controller = DlnaServerManager.getInstance();
        this.playerManager = AppSession.getInstance();
        this.player = PlayerManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.generic_play_queue_clear_menu, menu);
    }

    /**
     * The receiver is registered here for the loaded and removed actions, and Ba unregisters it;
     * these two calls must stay paired.
     */
    @Override
    protected View onCreateView(Context context, ViewGroup viewGroup, Bundle bundle) {
        View resultView = super.onCreateView(context, viewGroup, bundle);
        this.coordinatorLayout = (CoordinatorLayout) resultView.findViewById(R.id.coordinator_layout);
        DragSortListView dragSortListView = (DragSortListView) getListView();
        dragSortListView.setMaxScrollSpeed(2.0f);
        dragSortListView.setDropListener(this.dropListener);
        dragSortListView.setRemoveListener(this.removeListener);
        this.queueReceiver = new NowPlayingQueueReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.sdk.dlna.now_playing_queue_tracks_loaded");
        intentFilter.addAction("com.solrovia.playfi.sdk.dlna.now_playing_queue_tracks_removed");
        getBroadcastManager().registerReceiver(this.queueReceiver, intentFilter);
        return resultView;
    }

    /**
     * Drops the dialog so that no dialog stays open or referenced once the fragment reaches za.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Dialog dialog = this.clearQueueDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.clearQueueDialog = null;
        }
    }

    /**
     * Unregisters the receiver before super.Ba and detaches both drag listeners, so no callback
     * reaches the fragment after its views are gone.
     */
    @Override
    public void onDestroyView() {
        getBroadcastManager().unregisterReceiver(this.queueReceiver);
        if (getListView() != null) {
            DragSortListView dragSortListView = (DragSortListView) getListView();
            dragSortListView.setDropListener(null);
            dragSortListView.setRemoveListener(null);
        }
        super.onDestroyView();
    }

    /**
     * This method and the other now-playing getters below dereference getCurrentItemId directly,
     * so they rely on hasNowPlaying being true; a null item throws.
     */
    @Override
    protected String getAlbumName() {
        return this.controller.getCurrentItemId().getAlbum();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Queue);
    }

    @Override
    protected Object getItems() {
        return this.queueItems;
    }

    @Override
    protected boolean isPlayingItem(ListItem listItem, int position) {
        return isCurrentTrack((ItemId) listItem.getData(), position);
    }

    /**
     * Title falls back to "" when null. The subtitle joins album and artist, for example album
     * "Blue" and artist "Ann" give "Blue / Ann", artist alone gives "Ann", and neither gives "".
     * Each row keeps its ItemId as data, which isPlayingItem and onItemClick cast back.
     */
    @Override
    protected List<ListItem> getItems2(Object items) {
        ArrayList<ListItem> results = new ArrayList<>();
        if (items != null) {
            ItemId[] queueItems2 = (ItemId[]) items;
            int itemSize = queueItems2 != null ? queueItems2.length : 0;
            // The header needs a non-empty list, shouldShowShuffle true and no earlier header;
            // headerShown then stops later rebuilds from adding it again.
            if (!this.headerShown && itemSize > 0 && shouldShowShuffle()) {
                ListItem headerItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                headerItem.setTitle((CharSequence) getResources().getString(getShuffleLabelRes()).toUpperCase(Locale.getDefault()));
                headerItem.setClickable(false);
                results.add(headerItem);
                this.headerShown = true;
            }
            for (int i = 0; i < itemSize; i++) {
                ItemId item = queueItems2[i];
                String name = item.getTitleName() != null ? item.getTitleName() : "";
                ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_DRAG);
                listItem.setImageUrl(item.getAlbumArtUri());
                listItem.setTitle((CharSequence) name);
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean albumIsEmpty = TextUtils.isEmpty(album);
                boolean artistIsEmpty = TextUtils.isEmpty(artist);
                if (!albumIsEmpty && !artistIsEmpty) {
                    listItem.setSubtitle(album + " / " + artist);
                } else if (!albumIsEmpty) {
                    listItem.setSubtitle(album);
                } else if (!artistIsEmpty) {
                    listItem.setSubtitle(artist);
                } else {
                    listItem.setSubtitle("");
                }
                listItem.setData(item);
                results.add(listItem);
            }
        }
        return results;
    }

    @Override
    protected boolean hasNowPlaying() {
        return this.controller.getCurrentItemId() != null;
    }

    @Override
    protected boolean isDragEnabled() {
        return true;
    }

    @Override
    protected boolean isRemoveEnabled() {
        return true;
    }

    /**
     * AdapterReadyRunnable runs 300 ms later on the list view's message queue rather than at once.
     */
    @Override
    protected void onAdapterCreated() {
        ListView listView = getListView();
        listView.postDelayed(new AdapterReadyRunnable(this, listView), 300);
    }

    @Override
    protected void onBackAction() {
        goBack();
    }

    /**
     * Rows whose item has no stream URL are ignored, so they cannot start playback.
     */
    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id, ListItem listItem) {
        if (listItem.getData() instanceof ItemId) {
            ItemId item = (ItemId) listItem.getData();
            if (item.getStreamUrl() != null) {
                startTrack(position, listItem);
            }
        }
    }

    @Override
    protected void onLoadFailure(Intent result) {
        Toast.makeText(getAppContext(), "Load failure...", 0).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.action_clear_queue) {
            return super.onOptionsItemSelected(menuItem);
        }
        showClearQueueDialog();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.player.removeListener(this, this.playerManager.getCurrentZone());
    }

    /**
     * The zone is compared by reference. A list refresh needs all three conditions, while
     * END_OF_TRACK hides the progress indicator for any zone or source. Exceptions are caught and
     * printed, so none leave this listener callback.
     */
    @Override
    public void onPlayerStateChanged(Zone zone, PlaybackSource source, PlayerEvent event) {
        try {
            if (zone == this.playerManager.getCurrentZone() && source == PlaybackSource.DLNA_MEDIA && event == PlayerEvent.PLAY_STARTED) {
                setProgressVisible(false);
                refreshQueue();
            } else if (event == PlayerEvent.END_OF_TRACK) {
                setProgressVisible(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.player.addListener(this, this.playerManager.getCurrentZone());
    }

    /**
     * Reopens the clear dialog when the saved flag says it was showing; a bundle without the flag
     * reads false.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        this.queueItems = (ItemId[]) savedInstanceState.getSerializable(key);
        if (savedInstanceState.getBoolean("clear_queue_dialog_showing", false)) {
            showClearQueueDialog();
        }
    }

    /**
     * The dialog flag is written only when a dialog exists, which restoreState reads as not
     * showing.
     */
    @Override
    protected void onSaveState(Bundle outState, String key) {
        outState.putSerializable(key, this.queueItems);
        Dialog dialog = this.clearQueueDialog;
        if (dialog != null) {
            outState.putBoolean("clear_queue_dialog_showing", dialog.isShowing());
        }
    }

    /**
     * offset and limit are ignored; LoadQueueTask always fetches the full queue, so getLoadLimit's
     * 100 does not cap it.
     */
    @Override
    protected AsyncTaskHandle<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new LoadQueueTask(getSuccessAction(), getBroadcastManager());
    }

    @Override
    protected String getArtistName() {
        return this.controller.getCurrentItemId().getArtist();
    }

    @Override
    protected String getPlaybackControls2() {
        return this.controller.getCurrentItemId().getAlbumArtUri();
    }

    @Override
    protected String getDefaultStatusBarColorRes() {
        return this.controller.getCurrentItemId().getAlbumArtUri();
    }

    @Override
    protected int getLoadLimit() {
        return 100;
    }

    @Override
    protected String getTrackTitle() {
        return this.controller.getCurrentItemId().getTitleName();
    }

    /**
     * Unlike isCurrentTrack, this matches the clicked row by item id rather than stream URL or
     * position. Choosing the track that is already playing or paused from DLNA navigates back
     * instead of restarting it; any other choice starts playback of the whole queueItems array at
     * the clicked position.
     */
    protected void startTrack(int position, ListItem listItem) {
        PlayerManager playerManager2 = PlayerManager.getInstance();
        ItemId item = (ItemId) listItem.getData();
        boolean selectingAlreadyPlayingTrack = (playerManager2.isPaused(this.playerManager.getCurrentZone()) || playerManager2.isPlaying(this.playerManager.getCurrentZone())) && playerManager2.getPlaybackSource(this.playerManager.getCurrentZone()) == PlaybackSource.DLNA_MEDIA && this.controller.getCurrentItemId() != null && this.controller.getCurrentItemId().getItemId().equals(item.getItemId());
        AppLog.log(TAG, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);
        if (!selectingAlreadyPlayingTrack) {
            DLNASingleton.getInstance().startPlayback(getBroadcastManager(), this.queueItems, position, -1, null, true, false, false);
        } else {
            goBack();
        }
    }

    @Override
    protected int getHeaderRes() {
        return 0;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.generic_loading_dragsort_remove_list;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.dlna.now_playing_queue_tracks_success";
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Dlna;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.dlna.now_playing_queue_tracks_fail";
    }

    @Override
    protected String getLogTag() {
        return "DlnaNowPlayingQueueFragment";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View empty = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) empty).setText(R.string.No_Songs_Found);
        return empty;
    }

    /**
     * Returns how many items this intent added, 0 when the result set is missing, while queueItems
     * keeps the running total.
     */
    @Override
    protected int applyLoadedItems(Intent intent) {
        ItemId[] newResultSet = (ItemId[]) intent.getSerializableExtra("ResultSet");
        if (this.queueItems != null) {
            // Append the newly loaded page to the items already held
            this.queueItems = (ItemId[]) org.apache.commons.lang3.ArrayUtils.addAll(this.queueItems, newResultSet);
        } else {
            // With no earlier items, the new array is taken as the whole queue.
            this.queueItems = newResultSet;
        }
        return newResultSet != null ? newResultSet.length : 0;
    }
}
