/*
 * Base screen for a list of tracks: it creates a load task from a class held on the singleton,
 * fills it with list parameters from overridable hooks, and turns each broadcast result page into
 * list rows. Pages are appended into one track result set kept on the ArtistListState view model,
 * so later pages and a recreated view see the tracks already loaded. A click stamps the loaded
 * tracks with source and container details and hands them, with a start index, to the singleton's
 * playTrackList, or asks for the now-playing screen when the clicked track is already current.
 * onAttach must run before anything else, since it sets up the controllers, menu actions and list
 * params that the other methods use.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.rhapsody.viewmodel.ArtistListState;
import com.solrovia.playfi.rhapsody.ui.ContentType;
import com.solrovia.playfi.rhapsody.ui.TracksContextMenuManager;
import com.solrovia.playfi.rhapsody.ui.ImageUrlHelper;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.TrackListParams;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyEnums;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.WidgetCallback;
import com.solrovia.playfi.widget.BackgroundTask2;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shows a list of tracks using a {@link android.widget.ListView}
 */
public abstract class AbstractTrackListFragment extends AbstractListFragment implements PlayerListener {

    /**
     * Supplies the current zone that every player call in this class is made against.
     */
    protected ApplicationSingleton playerSession;
    protected PlayerManager player;
    protected RhapsodyApi rhapsodyController;
    /**
     * When false, onResume and onPause neither add nor remove this fragment as a player listener,
     * so rows are not refreshed on play events.
     */
    protected boolean listenToPlayer = true;
    private RhapsodySingleton rhapsody;
    private TrackListParams listParams;
    /**
     * Keeps the top-tracks header to one row across pages; it is cleared when a new adapter is
     * created.
     */
    private boolean topTracksHeaderShown;
    private TracksContextMenuManager trackActions;
    /**
     * Taken in onAttach; several menu actions check it for null before using it.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Hook with an empty default; buildListParams copies it into the load parameters.
     */
    protected String getFilterKey() {

        return "";
    }

    protected String getExtraKey() {

        return "";
    }

    /**
     * Chooses the row layout in buildListItems: TYPE_ALBUM rows get the count layout with no art
     * or subtitle, and the other three types get artwork and a subtitle.
     */
    protected ListType getListType() {

        return ListType.TYPE_NORMAL;
    }

    /**
     * By default this resolves through getContentId to getSearchContentId, which gives an empty
     * string unless a subclass overrides one of them.
     */
    protected String getExtraValue() {

        return getContentId();
    }

    /** The id of what the list shows the tracks of (a genre, an artist); the name some lists give {@link #getExtraValue()}. */
    protected String getContentId() {
        return getSearchContentId();
    }

    protected String getSearchContentId() {
        return "";
    }

    /** @return the kind of list the tracks play from, which a track keeps as its provider */
    protected String getSourceName() {

        // With no overrides this is the provider of USER_LIBRARY, reached through getContentType,
        // getSourceType and getSource.
        return getContentType().getProvider();
    }

    /** The name of what the list shows the tracks of, which its tracks keep as their container. */
    protected String getContentName() {
        return null;
    }

    /** The image of what the list shows the tracks of, which its tracks show as they play; null keeps theirs. */
    protected String getContentImageUrl() {
        return null;
    }

    /**
     * Used only when the remove-from-playlist dialog is opened from a row's menu, together with
     * getPlaylistItemId.
     */
    protected String getPlaylistId() {

        return null;
    }

    protected String getPlaylistItemId() {

        return null;
    }

    /**
     * When true, buildListItems puts one non-selectable header row before the first non-empty
     * page.
     */
    protected boolean shouldShowTopTracksHeader() {

        return isTopTracksList();
    }

    /** The name that the artist's top tracks give {@link #shouldShowTopTracksHeader()}. */
    protected boolean isTopTracksList() {
        return false;
    }

    /**
     * Changes click handling, the already-playing and highlight checks, and the flag passed to
     * playTrackList and to the album and artist navigation actions.
     */
    protected boolean isNowPlayingQueue() {

        return false;
    }

    /**
     * Decides which of remove-from-playlist and add-to-playlist a row menu shows, and makes the
     * playing checks also compare the track index.
     */
    protected boolean isInPlaylist() {

        return false;
    }

    /**
     * When true, onCreateView adds a shuffle header at list position 0, and a click on it starts
     * shuffled playback.
     */
    protected boolean hasShuffleHeader() {

        return false;
    }

    /**
     * Every track row gets this popup menu; by default it is the track list item menu.
     */
    protected int getItemMenuResource() {

        return getItemMenuResId();
    }

    /** The name that the track lists give {@link #getItemMenuResource()}. */
    protected int getItemMenuResId() {
        return R.menu.rhapsody_track_list_item_menu;
    }

    /**
     * getResultSet, setResultSet and getRetainedData cast the view model to ArtistListState, so a
     * subclass must keep returning that type.
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ArtistListState.class;
    }

    /** Whether the track rows react to a click. */
    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected boolean isListEnabled() {
        return isSelectable();
    }

    /**
     * Pages are requested 20 tracks at a time.
     */
    @Override
    protected int getPageSize(){
        return 20;
    }

    @Override
    protected int getMaxResults() {
        return -1;
    }

    /**
     * Nothing is written to the bundle; the loaded tracks survive in the view model instead.
     */
    @Override
    protected void saveInstanceState(Bundle savedInstanceState, String key) {
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState, String key) {
    }

    /**
     * By default the chain ends at getSource, which gives USER_LIBRARY.
     */
    protected ContentType getContentType() {
        return getSourceType();
    }

    /** The names that the track lists give {@link #getContentType()}. */
    protected ContentType getSourceType() {
        return getSource();
    }

    protected ContentType getSource() {
        return ContentType.USER_LIBRARY;
    }

    /**
     * Clearing the flag lets a new adapter show the top-tracks header again on its first page.
     */
    @Override
    protected void onAdapterCreated() {
        topTracksHeaderShown = false;
    }

    /**
     * Reuses the single TrackListParams made in onAttach and overwrites its four fields on each
     * call, so it needs onAttach to have run.
     */
    protected Object buildListParams() {
        listParams.setContentType(getContentType());
        listParams.setFilterKey(getFilterKey());
        listParams.setExtraValue(getExtraValue());
        listParams.setExtraKey(getExtraKey());
        return listParams;
    }

    @Override
    protected Object getRetainedData() {
        return ((ArtistListState) viewModel).trackResults;
    }

    /**
     * Passed to each load task through onItemSelected in createLoadTask.
     */
    protected Object getController() {
        return rhapsodyController;
    }


    /**
     * The shuffle header is added after the base view exists and takes list position 0, which
     * onItemClick and playTrackAt count on.
     */
    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(context, container, savedInstanceState);

        if (hasShuffleHeader()) {
            View header = View.inflate(context, R.layout.generic_list_item_shuffle, null);
            ApplicationSingleton.applyDefaultPadding(header);
            getListView().addHeaderView(header);
        }

        return view;
    }

    /**
     * Sets the failure action on the intent it is given and sends it through the local broadcast
     * manager.
     */
    @Override
    protected void broadcastLoadFailure(Intent intent) {
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Fetches the shared API, player, session and singleton instances, the track menu actions
     * bound to this context, and a new list params object for this attachment.
     */
    @Override
    public void onAttach(Context context) {
        AppLog.log(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        rhapsodyController = RhapsodyApi.getInstance();
        player = PlayerManager.getInstance();
        playerSession = ApplicationSingleton.getInstance();
        rhapsody = RhapsodySingleton.getInstance();
        trackActions = rhapsody.getTrackActions(context);
        localBroadcastManager = getBroadcastManager();

        listParams = new TrackListParams();

    }

    /**
     * This is paired with onResume, so player events reach this fragment only between resume and
     * pause.
     */
    @Override
    public void onPause() {
        AppLog.log(logTag, "onPause this [" + this + "]");
        super.onPause();
        if (listenToPlayer) {
            player.removeListener(this, this.playerSession.getCurrentZone());
        }
    }

    @Override
    public void onResume() {
        AppLog.log(logTag, "onResume this [" + this + "]");
        super.onResume();
        if (listenToPlayer) {
            player.addListener(this, this.playerSession.getCurrentZone());
        }
    }

    /**
     * Shown when the list has no tracks.
     */
    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        TextView emptyTextView = (TextView) layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyTextView.setText(R.string.No_Songs_Found);
        return emptyTextView;
    }

    /**
     * A row counts as current when the zone is playing or paused a track source and the row's
     * track id matches the current track. Outside a playlist the id match is enough, so a track
     * listed twice highlights twice. In a playlist the row must also be in the now-playing queue
     * with the current track index equal to its position, so a playlist that is not the queue
     * highlights nothing.
     */
    @Override
    protected boolean isCurrentlyPlaying(ListItem listItem, int position) {
        // We need to check whether the given track is currently playing or paused
        return (this.player.isPlaying(this.playerSession.getCurrentZone()) || this.player.isPaused(this.playerSession.getCurrentZone()))
                && (this.player.getPlaybackSource(this.playerSession.getCurrentZone()) == PlaybackSource.RHAPSODY_TRACK
                && rhapsodyController.getCurrentTrack() != null && rhapsodyController.getPlayQueue() != null
                && ((RhapsodyTrack) listItem.getData()).getId().equals(rhapsodyController.getCurrentTrack().getId())
                && (!isInPlaylist() || (isNowPlayingQueue() && rhapsodyController.getCurrentTrackIndex() == position)));
    }

    /**
     * The task class is built with its no-argument constructor. The display id, item id,
     * controller, broadcast manager, success and fail actions and list params are then passed in
     * through the WidgetCallback methods. A class that cannot be built stops the load with a
     * RuntimeException.
     */
    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int itemId, int displayId) {
        Class<?> clazz = rhapsody.getLoadTaskClass();
        try {
            // The load task class is configured on the singleton and set up here
            WidgetCallback task = (WidgetCallback) clazz.newInstance();
            task.onItemIdChanged(displayId);
            task.onCountChanged(itemId);
            task.onItemSelected(getController());
            task.onEventReceived(getBroadcastManager());
            task.onMessageChanged(getSuccessAction());
            task.onTitleChanged(getFailAction());
            task.onDataChanged(buildListParams());
            // The same object must also extend BackgroundTask2, or this cast throws a
            // ClassCastException.
            return (BackgroundTask2<Void, Void, ?>) task;
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("InstantiationException while creating instance of [" + clazz + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of [" + clazz + "]", e);
        }
    }

    /**
     * Only a play start of a track source in the current zone refreshes the rows, which moves the
     * highlight; every other event is ignored.
     */
    @Override
    public void onPlayerEvent(Zone zone, PlaybackSource source, PlayerEvent playerEvent) {
        if (zone == this.playerSession.getCurrentZone() && source == PlaybackSource.RHAPSODY_TRACK) {
            if (playerEvent == PlayerEvent.PLAY_STARTED) {
                notifyItemsChanged(false);
            }
        }
    }

    /**
     * Returns true for the actions it handles. The album, artist, add-to-playlist and
     * remove-from-playlist actions fall through to false when the broadcast manager is null, and
     * so do ids not listed here and rows without track data.
     */
    @Override
    protected boolean onMenuItemSelected(final PopupMenu popupMenu, MenuItem item, ListItem listItem, final int itemPosition) {
        Object obj = listItem.getData();
        if (obj instanceof RhapsodyTrack) {
            RhapsodyTrack rhapsodyTrack = (RhapsodyTrack) obj;
            String trackDescription = rhapsodyTrack.getName();
            final MenuItem favoriteItem = popupMenu.getMenu().findItem(R.id.addToFavoriteTracks);
            final MenuItem addToLibraryItem = popupMenu.getMenu().findItem(R.id.addToLibrary);
            final String trackId = rhapsodyTrack.getId();
            switch (item.getItemId()) {
                case R.id.addToFavoriteTracks:
                    trackActions.handleFavoriteMenuItem(trackId, trackDescription, favoriteItem, localBroadcastManager);
                    return true;
                case R.id.addToLibrary:
                    trackActions.handleLibraryMenuItem(trackId, trackDescription, addToLibraryItem, rhapsodyTrack.getAlbumId(), rhapsodyTrack.getArtistId(), localBroadcastManager);
                    return true;
                case R.id.addToQueue:
                    // findTrackById hands the loaded track, with its source set, to the queue
                    // action; it gives null when the id is not in the loaded results.
                    trackActions.addTrackToQueue(findTrackById(trackId), trackDescription);
                    return true;
                case R.id.moreFromThisAlbum:
                    if (localBroadcastManager != null) {
                        trackActions.showAlbumContents(rhapsodyTrack.getAlbumId(), rhapsodyTrack.getAlbumName(), rhapsodyTrack.getArtistName(), localBroadcastManager, isNowPlayingQueue());
                        return true;
                    }
                    break;
                case R.id.moreFromThisArtist:
                    if (localBroadcastManager != null) {
                        trackActions.showArtistContents(rhapsodyTrack.getArtistId(), rhapsodyTrack.getArtistName(), localBroadcastManager, isNowPlayingQueue());
                        return true;
                    }
                    break;
                case R.id.addToPlaylist:
                    if (localBroadcastManager != null) {
                        trackActions.showAddToPlaylistDialog(trackId, trackDescription, localBroadcastManager);
                        return true;
                    }
                    break;
                case R.id.removeFromQueue:
                    trackActions.removeFromQueue(trackId, trackDescription, itemPosition, localBroadcastManager);
                    return true;
                case R.id.removeFromPlaylist:
                    if (localBroadcastManager != null) {
                        // The item count is read when the menu item is picked, so a count of 1
                        // tells the dialog that this is the only row left.
                        final boolean isLastTrack = (getItemCount() == 1);
                        trackActions.showPlaylistTaskDialog(getPlaylistId(), getPlaylistItemId(), trackId, trackDescription, itemPosition, localBroadcastManager, isLastTrack);
                        return true;
                    }
                    break;
                case R.id.playTrackRadio:
                    // The radio station takes the artist's id and name. With either of them blank
                    // nothing plays, yet the action still reports as handled.
                    if(StringUtils.isNotBlank(rhapsodyTrack.getArtistId()) && StringUtils.isNotBlank(rhapsodyTrack.getArtistName())){
                        RhapsodyStation station = new RhapsodyStation();
                        station.setId(rhapsodyTrack.getArtistId());
                        station.setName(rhapsodyTrack.getArtistName());
                        rhapsody.playStation(getBroadcastManager(), station, rhapsody.getTargetZone(), RhapsodyEnums.PlaybackType.RADIO);
                    }
                    return true;
            }
        }
        return false;
    }

    /**
     * Before each track menu is shown, pending track actions for that track id are cancelled.
     */
    @Override
    protected void onMenuPrepared(PopupMenu popupMenu, final ListItem listItem, int itemPosition) {
        Object obj = listItem.getData();
        if (obj instanceof RhapsodyTrack) {
            RhapsodyTrack rhapsodyTrack = (RhapsodyTrack) obj;
            trackActions.cancelTasks(rhapsodyTrack.getId());
        }
    }

    /**
     * Appends a broadcast page to the stored results. For example, with 20 tracks stored and a
     * 20-track page arriving, a new result set holds all 40 tracks and takes the new page's
     * offset, and the method returns 20, which is the count of the new page and not the total. An
     * extra that is not a track result set leaves the store untouched and returns 0.
     */
    @Override
    protected int processResultSet(Intent intent) {
        int trackCount = 0;
        if (intent.getSerializableExtra("ResultSet") instanceof RhapsodyTrackResultSet) {
            RhapsodyTrackResultSet track = (RhapsodyTrackResultSet) intent.getSerializableExtra("ResultSet");
            if (track == null) {
                if (isNowPlayingQueue()) {
                    Intent localIntent = new Intent()
                            .setAction("com.solrovia.playfi.rhapsody.pop_now_playing_queue_fragment");
                    getBroadcastManager().sendBroadcast(localIntent);
                }
                return 0;
            }
            if (getResultSet() != null) {
                RhapsodyTrackResultSet resultSet = new RhapsodyTrackResultSet();
                resultSet.setOffset(track.getOffset());
                // ArrayUtils.addAll copies both arrays into a new one, keeping the stored tracks
                // first and the new page after them.
                RhapsodyTrack[] result = (RhapsodyTrack[]) ArrayUtils.addAll(getResultSet().getTracks(), track.getTracks());
                resultSet.setTracks(result);
                setResultSet(resultSet);
            } else {
                setResultSet(track);
            }
            if (track.getTracks() != null) {
                trackCount = track.getTracks().length;
            }
        }
        return trackCount;

    }
    /**
     * Builds rows for the whole result set it is given. The header flag keeps the top-tracks
     * header from being added again when the rows are rebuilt for a later page. A null set or an
     * empty track array gives an empty list.
     */
    @Override
    public List<ListItem> buildListItems(Object oResultSet) {
        List<ListItem> listItems = new ArrayList<>();
        if (oResultSet != null) {
            RhapsodyTrackResultSet resultSet = (RhapsodyTrackResultSet) oResultSet;
            RhapsodyTrack[] resultTracks = resultSet.getTracks();
            int trackCount = (resultTracks != null) ? resultTracks.length : 0;
            if (!topTracksHeaderShown && trackCount > 0 && shouldShowTopTracksHeader()) {
                ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                listItem.setTitle((CharSequence) getResources().getString(R.string.Top_Tracks).toUpperCase(Locale.getDefault()));
                listItem.setSelectable(false);
                listItems.add(listItem);
                topTracksHeaderShown = true;
            }
            if (trackCount > 0) {
                for (RhapsodyTrack track : resultTracks) {
                    if (track != null) {
                        String trackName = track.getName();
                        String trackId = track.getId();

                        ListItem item;
                        String artistName = track.getArtistName();
                        String albumName = track.getAlbumName();
                        String subText = artistName;
                        // In playlist and queue lists the subtitle joins artist and album, for
                        // example "A / B". It falls back to whichever one is not blank, or to an
                        // empty string. Normal lists show the artist name alone.
                        if(getListType() == ListType.TYPE_NORMAL || getListType() == ListType.TYPE_PLAYLIST || getListType() == ListType.TYPE_QUEUE) {
                            item = new ListItem(
                                    ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            if (getListType() == ListType.TYPE_PLAYLIST || getListType() == ListType.TYPE_QUEUE) {
                                if (StringUtils.isNotBlank(artistName)) {
                                    if (StringUtils.isNotBlank(albumName)) {
                                        subText = artistName + " / " + albumName;
                                    } else {
                                        subText = artistName;
                                    }
                                } else if (StringUtils.isNotBlank(albumName)){
                                    subText = albumName;
                                } else {
                                    subText = "";
                                }
                            }
                            item.setSubtitle(subText);
                            // The artwork URL is derived from the track id at medium size.
                            item.setImageUrl(ImageUrlHelper.getImageUrl(trackId, ImageUrlHelper.ImageType.TYPE_TRACK, ImageUrlHelper.ImageSize.SIZE_MEDIUM));
                        } else {
                            item = new ListItem(
                                    ListItemLayout.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
                        }
                        item.setTitle((CharSequence) trackName);
                        item.setMenuResource(getItemMenuResource());
                        item.setHighlighted(false);
                        // The track is stored on the row so that clicks, menus and the playing
                        // check can read it back.
                        item.setData(track);
                        listItems.add(item);
                    }
                }
            }
        }
        return listItems;
    }
    /**
     * Exactly one of remove-from-playlist and add-to-playlist is visible, depending on
     * isInPlaylist; a menu without either item is left as it is.
     */
    @Override
    protected void updateMenuVisibility(PopupMenu popupMenu, final ListItem listItem, int itemPosition) {
        Object obj = listItem.getData();
        MenuItem item;
        if (obj instanceof RhapsodyTrack) {
            item = popupMenu.getMenu().findItem(R.id.removeFromPlaylist);
            if (item != null) {
                item.setVisible(isInPlaylist());
            }
            item = popupMenu.getMenu().findItem(R.id.addToPlaylist);
            if (item != null) {
                item.setVisible(!isInPlaylist());
            }
        }
    }

    /**
     * In the now-playing queue every click plays that position without shuffle, and the shuffle
     * header is not treated specially there. Elsewhere, position 0 with a shuffle header turns
     * shuffle on and plays, and other rows play only when they hold a track.
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        if (isNowPlayingQueue()) {
            playTrackAt(position, false, listItem);
        } else {
            if (position == 0 && hasShuffleHeader()) {
                rhapsodyController.setShuffle(true);
                playTrackAt(position, true, listItem);
            } else if (listItem.getData() instanceof RhapsodyTrack) {
                playTrackAt(position, false, listItem);
            }
        }
    }

    /**
     * Trace for the track index: with a shuffle header and one header row in the adapter, a click
     * at position 3 gives 3 - 1 - 1 = 1. A click on the shuffle header keeps index 0 and always
     * starts playback.
     */
    private void playTrackAt(int itemPosition, boolean shuffleOn, ListItem listItem) {
        if (getResultSet() != null) {
            RhapsodyTrack[] allTracks = getResultSet().getTracks();
            String contentImageUrl = getContentImageUrl();
            // Every loaded track gets the source name. The container id and name are set only when
            // getContentName is non-null, and the container image only when one is given.
            for (RhapsodyTrack t : allTracks) {
                t.setSource(getSourceName());
                if (getContentName() != null) {
                    t.setContainerId(getContentId());
                    t.setContainerName(getContentName());
                }
                if (contentImageUrl != null) {
                    t.setContainerImageUrl(contentImageUrl);
                }
            }
            int trackNum = itemPosition;
            boolean alreadyPlaying = false;
            // A click on the shuffle header starts at the first track without the already-playing check
            if (!hasShuffleHeader() || itemPosition != 0) {
                trackNum = (hasShuffleHeader()) ? itemPosition - 1 : itemPosition;
                //check if out list includes headers and update track number
                for (int i = 0; i < getItemCount(); i++) {
                    ListItem item = getItemAt(i);
                    if (item != null && item.getLayout() == ListItemLayout.LIST_ITEM_HEADER)
                        trackNum--;
                }
                RhapsodyTrack selectedTrack = (RhapsodyTrack) listItem.getData();
                // In normal lists a matching id in a playing or paused track source is enough. In
                // the queue or a playlist the controller's current index must also equal the
                // computed track index. A match opens the now-playing screen instead of restarting
                // playback.
                alreadyPlaying = (this.player.isPaused(this.playerSession.getCurrentZone()) ||
                        this.player.isPlaying(this.playerSession.getCurrentZone()))
                        && this.player.getPlaybackSource(this.playerSession.getCurrentZone()) == PlaybackSource.RHAPSODY_TRACK
                        && rhapsodyController.getCurrentTrack() != null
                        && selectedTrack.getId() != null
                        && selectedTrack.getId().equals(rhapsodyController.getCurrentTrack().getId())
                        && ((!isNowPlayingQueue() && !isInPlaylist()) || rhapsodyController.getCurrentTrackIndex() == trackNum);
            }
            if (!alreadyPlaying) {
                ArrayList<RhapsodyTrack> trackList =
                        new ArrayList<>(Arrays.asList(getResultSet().getTracks()));
                playTracks(trackList, trackNum, shuffleOn);
            } else {
                broadcastShowNowPlaying();
            }
        }
    }

    /**
     * Gives the first loaded track whose id matches, ignoring case, after setting its source name;
     * it gives null when the id is null or nothing is loaded or found.
     */
    private RhapsodyTrack findTrackById(String id) {
        if (id != null && getResultSet() != null && getResultSet().getTracks() != null) {
            for (RhapsodyTrack t : getResultSet().getTracks()) {
                if (t.getId().equalsIgnoreCase(id)) {
                    t.setSource(getSourceName());
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * These accessors share the view model's result set with getRetainedData and processResultSet.
     */
    public RhapsodyTrackResultSet getResultSet() {
        return ((ArtistListState) viewModel).trackResults;
    }

    public void setResultSet(RhapsodyTrackResultSet resultSet) {
        ((ArtistListState) viewModel).trackResults = resultSet;
    }

    private void playTracks(List<RhapsodyTrack> tracks, int startIndex, boolean shuffleOn) {
        rhapsody.playTrackList(
                getBroadcastManager(),
                tracks,
                shuffleOn,
                startIndex,
                isNowPlayingQueue());
    }

    /**
     * The extras tell the receiver whether the request came from the now-playing queue and that
     * the same track is already playing.
     */
    private void broadcastShowNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.now_playing_fragment");
        intent.putExtra("pop_now_playing_queue_now_playing_fragment",
                isNowPlayingQueue());
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.same_track", true);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Picks the row layout and subtitle format in buildListItems.
     */
    public enum ListType {
        TYPE_NORMAL, TYPE_ALBUM, TYPE_PLAYLIST, TYPE_QUEUE
    }
}
