/*
 * Shows pages of tracks as list rows and hands them to JukeSingleton for playback. Each page is
 * loaded by a loader class taken from JukeSingleton, which is instantiated reflectively and
 * configured with the offset, page size, JukeManager, broadcaster, success and failure actions,
 * and the TracksRequest built in onAttach from the subclass's provider type. onDataReceived
 * appends each received page to trackDataSet, and buildListItems turns it into rows, optionally
 * led by a shuffle row. Clicks map a row back to a track index, skipping that row. onAttach must
 * run before loading, clicks or highlighting, since it fills the managers these use.
 */
package com.solrovia.playfi.juke.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.juke.ui.ContextMenuFragment;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.WidgetCallback;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TrackListFragment extends AbstractListFragment {

    /**
     * All tracks received so far, merged per page and kept in the Bundle; the whole array is what
     * playback starts from.
     */
    public TrackDataSet trackDataSet;

    /**
     * Set in onAttach; it is given to each loader as the data source and asked for the current
     * track.
     */
    public JukeManager jukeManager;

    private PlayerManager playerManager;

    /**
     * Supplies the selected zone whose playback state decides highlighting and re-selection.
     */
    private ApplicationSingleton deviceController;

    private JukeSingleton jukeSingleton;

    /**
     * True once buildListItems has put a shuffle row first, and reset when a new adapter is
     * created; while it is true, each row position is one ahead of its track index.
     */
    private boolean shuffleAdded;

    /**
     * Built in onAttach with the subclass's provider type; the same object goes to every page
     * loader and to playback.
     */
    private TracksRequest tracksRequest;

    /** The page size handed to the player's incremental loading of the rest of the list. */
    protected int pageSize;

    /** Whether a started track plays without the rest of the list being loaded into the queue. */
    protected boolean playFromStart;

    /** The header above the rows, for screens that show an image (see {@link #getImageUrl()}). */
    private View header;

    /** The broadcaster through which the list asks the Juke activity for screens and playback. */
    protected androidx.localbroadcastmanager.content.LocalBroadcastManager getIntentHandler() {
        return getBroadcastManager();
    }

    private void showNowPlayingTracks() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.juke.now_playing_tracks_fragment");
        // The now playing screen is opened without the option to cancel.
        intent.putExtra("com.solrovia.playfi.juke.extra.cancellable", false);
        getIntentHandler().sendBroadcast(intent);
    }

    @Override
    protected void onAdapterCreated() {
        shuffleAdded = false;
    }

    protected Object getTracksRequest() {
        return tracksRequest;
    }

    protected TrackListType getListType() {
        return TrackListType.TYPE_NORMAL;
    }

    @Override
    protected Object getDataSet() {
        return trackDataSet;
    }

    protected Object getJukeManager() {
        return jukeManager;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout's root must be a TextView for this cast.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(getEmptyViewTextResId());
        return view;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int count) {
        // The loader class needs a no-argument constructor and must be both a WidgetCallback and a
        // BackgroundTask2, or a cast fails. Reflection errors are rethrown as RuntimeException.
        Class loaderClass = jukeSingleton.getLoaderClass();
        WidgetCallback loaderInstance;
        try {
            loaderInstance = (WidgetCallback) loaderClass.newInstance();
            loaderInstance.setPageSize(count);
            loaderInstance.setOffset(offset);
            loaderInstance.setDataSource(getJukeManager());
            loaderInstance.setIntentHandler(getIntentHandler());
            loaderInstance.setSuccessAction(getSuccessAction());
            loaderInstance.setFailureAction(getFailureAction());
            loaderInstance.setRequest(getTracksRequest());

        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("InstantiationException while creating instance of [" + loaderClass + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of [" + loaderClass + "]", e);
        }

        return (BackgroundTask2<Void, Void, ?>) loaderInstance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        playerManager = PlayerManager.getInstance();
        jukeManager = JukeManager.getInstance();
        deviceController = ApplicationSingleton.getInstance();
        jukeSingleton = JukeSingleton.getInstance();
        tracksRequest = new TracksRequest();
        tracksRequest.setTracksProvider(getTracksProvider());
        // The page size comes from getPageSize, which is 20 unless a subclass overrides it.
        pageSize = getPageSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(shouldShowOptionsMenu());
    }

    @Override
    protected boolean isItemPlaying(ListItem item, int position) {
        Track selectedTrack;
        boolean isTrackPlayingOrPaused;

        // A row is highlighted only while the selected zone is playing or paused on a Juke track,
        // JukeManager has a current track, and that track's id equals the row's. The shuffle row
        // has null data, so it is never highlighted.
        boolean isInSameTrack = (playerManager.isPlaying(deviceController.getSelectedZone()) ||
                playerManager.isPaused(deviceController.getSelectedZone())) &&
                playerManager.getPlaybackSource(deviceController.getSelectedZone()) == PlaybackSource.JUKE_TRACK &&
                jukeManager.getCurrentTrack() != null;
        if (isInSameTrack && !isHighlightSuppressed()) {
            selectedTrack = (Track) item.getData();
            isTrackPlayingOrPaused = selectedTrack != null && selectedTrack.getId().equals(jukeManager.getCurrentTrack().getId());
            return isTrackPlayingOrPaused;
        }
        return false;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        trackDataSet = (TrackDataSet) savedInstanceState.getSerializable(key);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (item != null) {
            startTrack(position, item);
        }
    }

    public void startTrack(int trackPosition, ListItem item) {
        // While the shuffle row is shown, position 0 with null data is that row: it plays the
        // whole loaded list from index 0 in shuffle mode.
        if (shuffleAdded && trackPosition == 0 && item.getData() == null) {
            ArrayList<Track> selectedTracks = new ArrayList<>(Arrays.asList(trackDataSet.getTracks()));
            playTracks(selectedTracks, trackPosition, true);
        } else if (item.getData() != null) {
            Track itemTrack = (Track) item.getData();
            if (itemTrack != null) {
                boolean isInSameTrack = (playerManager.isPaused(deviceController.getSelectedZone()) ||
                        playerManager.isPlaying(deviceController
                                .getSelectedZone())) &&
                        playerManager.getPlaybackSource(deviceController.getSelectedZone()) == PlaybackSource.JUKE_TRACK &&
                        jukeManager.getCurrentTrack() != null;
                //If the selected track is already what's playing, only go to the now playing tracks.
                boolean selectingAlreadyPlayingTrack = isInSameTrack && jukeManager.getCurrentTrack().getId()
                        .equals(itemTrack.getId());
                AppLog.debug(TAG, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);
                if (!selectingAlreadyPlayingTrack) {
                    // Removes the shuffle row's offset, so with shuffle shown row 3 plays track
                    // index 2.
                    int playlistTrackPosition = shuffleAdded ? trackPosition - 1 : trackPosition;
                    ArrayList<Track> selectedTracks = new ArrayList<>(Arrays.asList(trackDataSet.getTracks()));
                    // The whole loaded list is handed over, not just the clicked track, starting
                    // at that track.
                    playTracks(selectedTracks, playlistTrackPosition, false);
                } else {
                    showNowPlayingTracks();
                }
            }
        }
    }

    @Override
    protected int handleResult(Intent intent) {
        // Routed through onDataReceived so Juke screens can override the result handling under
        // that name.
        return onDataReceived(intent);
    }

    /** The result hook under the name that the Juke screens override. */
    protected int onDataReceived(Intent intent) {
        TrackDataSet dataSetResult = (TrackDataSet) intent.getSerializableExtra("ResultSet");
        int numItemsReturned = 0;
        if (dataSetResult == null) {
            return 0;
        }

        // Appends the page: the new data set holds the old tracks followed by the new ones and
        // takes the page's offset, count and size. Example: 20 held plus a page of 20 at offset 20
        // with size 55 gives 40 tracks with offset 20, count 20 and size 55.
        if (trackDataSet != null) {
            TrackDataSet newDataSet = new TrackDataSet();
            Track[] currentTracks = trackDataSet.getTracks();
            newDataSet.setTracks((Track[]) org.apache.commons.lang3.ArrayUtils
                    .addAll(currentTracks, dataSetResult.getTracks()));
            newDataSet.setOffset(dataSetResult.getOffset());
            newDataSet.setCount(dataSetResult.getCount());
            newDataSet.setSize(dataSetResult.getSize());
            trackDataSet = newDataSet;
        } else {
            trackDataSet = dataSetResult;
        }

        // The page's own track count is returned, not the merged total.
        Track[] tracks = dataSetResult.getTracks();
        if (tracks != null) {
            numItemsReturned = tracks.length;
        }
        return numItemsReturned;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The failure intent is re-sent with its extras under the Juke load-failure action.
        intent.setAction("com.solrovia.playfi.juke.load_failure_intent_action");
        getIntentHandler().sendBroadcast(intent);
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        outState.putSerializable(key, trackDataSet);
    }

    private void playTracks(ArrayList<Track> tracksToPlay, int trackPosition, boolean fromShuffle) {
        // The player also receives the page size, loader class and request so it can load the rest
        // of the list. A false return, meaning the load was not started, shows a short "please
        // wait" toast.
        if (!JukeSingleton.getInstance().startTrackLoad(getIntentHandler(), tracksToPlay, null, fromShuffle,
                trackPosition, pageSize, jukeSingleton.getLoaderClass(), (TracksRequest) getTracksRequest(),
                JukeConstants.PlayMode.PLAYABLE_TRACK, isQueueEnabled(), playFromStart)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.Please_Wait), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDataChanged(Object object) {
        //Rebuild the list items while the shuffle item is shown
        if (shuffleAdded) {
            // The passed object is not used; rows are rebuilt from trackDataSet.
            onEventReceived(buildListItems(trackDataSet));
        }
    }

    @Override
    protected void onItemContextMenu(View view, ListItem item, int position) {
        // Non-track rows, such as the shuffle row, are ignored.
        if (item.getData() instanceof Track) {
            Track track = (Track) item.getData();
            Intent intent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", track.getTitle());
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuFragment.ContextMenuType.TRACK);
            intent.putExtra("com.solrovia.playfi.juke.extra.item_info", track);
            getIntentHandler().sendBroadcast(intent);
        }
    }

    @Override
    public List<ListItem> buildListItems(Object dataSet) {
        // Null or empty data gives no rows and no shuffle row, and leaves shuffleAdded unchanged.
        List<ListItem> items = new ArrayList<ListItem>();
        TrackDataSet resultDataSet = (TrackDataSet) dataSet;
        if (resultDataSet != null) {
            Track[] tracks = resultDataSet.getTracks();
            int size = tracks != null ? tracks.length : 0;
            if (size > 0) {
                if (isShuffleEnabled()) {
                    shuffleAdded = true;
                    ListItem shuffleItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_ICON);
                    // The count is the data set's total size, not the loaded count: for example,
                    // 55 even when only 20 tracks are loaded.
                    shuffleItem.setText((CharSequence) getResources()
                            .getQuantityString(R.plurals.Tracks, resultDataSet.getSize(), resultDataSet.getSize()));
                    shuffleItem.setIconResId(R.drawable.juke_list_item_shuffle);
                    items.add(shuffleItem);
                }
                for (Track track : tracks) {
                    String trackName = track.getTitle();
                    String artist = track.getArtistName();

                    ListItem item = null;

                    // Album rows have no art; normal and queue rows use the same layout with
                    // 128-pixel art.
                    switch (getListType()) {
                        case TYPE_NORMAL:
                            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            item.setImageUrl(track.getImageUrl(JukeConstants.ImageSize.MEDIUM_IMAGE_128X128));
                            break;
                        case TYPE_ALBUM:
                            item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            break;
                        case TYPE_QUEUE:
                            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            item.setImageUrl(track.getImageUrl(JukeConstants.ImageSize.MEDIUM_IMAGE_128X128));
                            break;
                    }

                    if (item != null) {
                        item.setText((CharSequence) trackName);
                        item.setSubtext(artist);
                        // -1 means the rows get no action icon.
                        item.setActionIconResId(getNoDrawableId());
                        item.setData(track);
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        final int menuResId = getMenuResId();
        // A negative menu id means no menu is inflated. The favourites item is then found only if
        // another menu provides it.
        if (menuResId >= 0) {
            menuInflater.inflate(menuResId, menu);
        }
        MenuItem favorite = menu.findItem(R.id.addToFavorite);
        if (favorite != null) {
            favorite.setVisible(supportsFavorites());
        }
    }

    /** A list that refreshes itself (the play queue) is loaded anew each time, not shown from the saved data. */
    @Override
    protected boolean isCacheEnabled() {
        return !isAutoRefresh() && super.isCacheEnabled();
    }

    protected boolean isAutoRefresh() {
        return false;
    }

    /** @return whether a page is being loaded */
    protected boolean isLoading() {
        return isTaskRunning();
    }

    @Override
    protected void onDataLoaded(Object data) {
        // Routed through onLoadFinished, so an override of onLoadFinished must call super or the
        // base class's onDataLoaded never runs.
        onLoadFinished(data);
    }

    /** Called once a loaded page is shown. */
    protected void onLoadFinished(Object data) {
        super.onDataLoaded(data);
    }

    /** The loaded tracks as rows, as the list shows them. */
    public List<ListItem> getItemsFor(Object dataSet) {
        return getItems2(dataSet);
    }

    /** Shows these rows instead of the current ones. */
    protected void onEventReceived(List<ListItem> items) {
        setItems(items);
    }

    /** Loads the tracks again from the first page. */
    public void loadTracks() {
        reload();
    }

    @Override
    protected int getHeaderResId() {
        // The header layout is used only when the list has an image; -1 means no header.
        return getImageUrl() != null ? R.layout.modular_header_art_text : -1;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // The header view is kept so updateHeader can bind it again later.
        header = super.createView(inflater);
        updateHeader();
        return header;
    }

    /** Shows the title, subtitle, track count and image of the list in its header. */
    protected void updateHeader() {
        // The call does nothing before createView has run.
        if (header == null) {
            return;
        }
        com.solrovia.playfi.widget.ArtTextHeader.bind(header, getThumbnailUrl(), R.drawable.juke_list_item_shuffle, getTitle(), getSubtitle(), getTrackCountText());
    }

    /** The image of the list (an album's or playlist's), or null for a list without a header. */
    protected String getImageUrl() {
        return null;
    }

    /** The small image shown in the header. */
    protected String getThumbnailUrl() {
        return getImageUrl();
    }

    /** The track count shown in the header, or null. */
    protected String getTrackCountText() {
        return null;
    }

    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    /** Whether the menu offers adding the list to the favourites. */
    protected boolean supportsFavorites() {
        return false;
    }

    protected boolean shouldShowShuffle() {
        return false;
    }

    /**
     * Used as the "no icon" value for track rows.
     */
    private int getNoDrawableId() {
        return -1;
    }

    protected int getEmptyViewTextResId() {
        return R.string.No_Favorite_Data_Available;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    /**
     * A negative value means no menu is inflated.
     */
    protected abstract int getMenuResId();

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke;
    }

    /**
     * Read once, in onAttach, into the TracksRequest.
     */
    protected abstract TracksProviderType getTracksProvider();

    protected boolean isShuffleEnabled() {
        return shouldShowShuffle();
    }

    /**
     * Passed to startTrackLoad along with each playback request.
     */
    protected boolean isQueueEnabled() {
        return false;
    }

    /**
     * Returning true turns off the playing-row highlight.
     */
    protected boolean isHighlightSuppressed() {
        return false;
    }

    @Override
    protected int getDefaultPosition() {
        return -1;
    }

    /**
     * Selects the row layout in buildListItems.
     */
    public enum TrackListType {
        TYPE_NORMAL,
        TYPE_ALBUM,
        TYPE_QUEUE
    }

}
