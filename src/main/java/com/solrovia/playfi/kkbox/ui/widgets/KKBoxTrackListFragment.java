package com.solrovia.playfi.kkbox.ui.widgets;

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
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxTrackState;
import com.solrovia.playfi.kkbox.ui.KKBoxDialogs;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The base class for all KKBox lists that contain tracks. This class displays the results of tracks information.
 * <p>
 *     This base implementation will present most track information in its lists differently based on the type of list.
 *     Subclasses can override {@link #getListType()} to define the type of list to present. To represent any data other
 *     than track information, override {@link #getItems2(Object)}.
 * </p>
 */
public abstract class KKBoxTrackListFragment extends AbstractListFragment implements PlayerListener
{
    /**
     * Set in onAttach and null before it; every later callback relies on them being set.
     */
    protected KKBoxManager kkboxPlayer;
    protected ApplicationSingleton zoneManager;
    private KKBoxSingleton kkboxSingleton;
    protected PlayerManager playerManager;

    /**
     * All track lists must be of a defined enum type.  Subclasses will override {@link #getListType()} to customize
     * what is displayed.
     */
    public enum ListType
    {
        /**
         * List of tracks collected by user
         */
        TYPE_COLLECTED_SONG,
        /**
         * All the tracks on a particular album should be on this type of lists.
         */
        TYPE_ALBUM,
        /**
         * Playlists
         */
        TYPE_PLAYLIST,
        /**
         * All playlists owned by the currently logged in user
         */
        TYPE_MY_PLAYLIST,
        /**
         * All the artists on a particular myPlaylist
         */
        TYPE_PLAYLIST_ARTISTS
    }

    /**
     * Created once per fragment in onCreate; createTask and playTracks both hand this same
     * controller on.
     */
    private TrackListController trackListController;

    @Override
    protected boolean isHeaderVisible()
    {
        return true;
    }

    @Override
    protected int getPageSize()
    {
        // Each loader created by createTask is asked for pages of 20 tracks.
        return 20;
    }

    @Override
    protected int getMaxSelection()
    {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected void onSaveExtras(Bundle outState, String key)
    {

    }

    @Override
    protected void onLoadExtras(Bundle extras, String key)
    {
    }

    /**
     * Subclasses should return the localized string to present when no results are returned to the user
     * @return the string resource id of the text shown for an empty list.
     */
    public abstract int getEmptyTextResId();

    /** The header above the tracks, null while the screen shows none. */
    private View header;

    @Override
    protected int getHeaderRes() {
        return showHeader() ? R.layout.kkbox_list_header : -1;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        header = super.createView(inflater);
        updateHeader();
        return header;
    }

    /** Shows the list's title, subtitle, images and buttons (play, pause, shuffle) in its header. */
    protected void updateHeader() {
        List<Integer> buttons = new ArrayList<>();
        for (Integer icon : getHeaderButtons()) {
            if (icon == R.drawable.kkbox_list_header_button_shuffle ? isShuffleEnabled() : isPlayEnabled()) {
                buttons.add(icon);
            }
        }
        KKBoxListHeader.bind(header, getTitle(), getSubtitle(), getImageUrl(), getBannerUrl(), buttons, this::onHeaderButtonClick);
    }

    /** The name that the playlist screen gives {@link #updateHeader()}. */
    protected void refreshViews() {
        updateHeader();
    }

    /** A header shows when the list has header buttons. */
    protected boolean showHeader() {
        return !getHeaderButtons().isEmpty();
    }

    protected boolean showShuffle() {
        return false;
    }

    protected boolean isShuffleEnabled() {
        return showShuffle();
    }

    protected boolean isPlayEnabled() {
        return true;
    }

    protected String getHeaderImageUrl() {
        return null;
    }

    protected String getImageUrl() {
        return getHeaderImageUrl();
    }

    protected String getBackgroundImageUrl() {
        return null;
    }

    protected String getBannerUrl() {
        return getBackgroundImageUrl();
    }

    /** The header buttons' icons, which are also their ids. */
    protected List<Integer> getHeaderButtonIcons() {
        return new ArrayList<>();
    }

    protected List<Integer> getHeaderButtons() {
        return getHeaderButtonIcons();
    }

    /** A header button was tapped; buttonId is its icon. */
    protected void onHeaderButtonClick(View view, int buttonId) {
    }

    /**
     * Subclasses return the TrackListDataSource that supplies the track content of this list.
     * @return an instance of TrackListDataSource containing track content
     */
    protected abstract TrackListDataSource createTrackListDataSource();

    /**
     * Null and empty strings are treated alike. For example, ("A", "B") gives "A / B", ("A", null)
     * gives "A", ("", "B") gives "B", and (null, null) gives "".
     */
    private String joinArtistAndAlbum(String artist, String album)
    {
        String subtext;

        if(artist != null && !artist.contentEquals(""))
        {
            if(album != null && !album.contentEquals(""))
            {
                subtext = artist + " / " + album;
            }
            else
            {
                subtext = artist;
            }
        }
        else
        {
            if(album != null && !album.contentEquals(""))
            {
                subtext = album;
            }
            else
            {
                subtext = "";
            }
        }

        return subtext;
    }

    /**
     * Broadcasts a request to open the now playing tracks screen.
     */
    private void showNowPlayingTracks()
    {
        Intent intent = new Intent("com.solrovia.playfi.kkbox.now_playing_tracks_fragment");
        // The now playing screen is requested as not cancellable.
        intent.putExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        // Singletons are fetched on attach so resume, pause, clicks and player callbacks can use
        // them without further lookups.
        playerManager = PlayerManager.getInstance();
        kkboxPlayer = KKBoxManager.getInstance();
        zoneManager = ApplicationSingleton.getInstance();
        kkboxSingleton = KKBoxSingleton.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        trackListController = new TrackListController();
        //Set the TrackListDataSource to the trackListController
        trackListController.setDataSource(createTrackListDataSource());
    }

    @Override
    public void onResume()
    {
        AppLog.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
        // Player events are only received while the fragment is resumed. The zone is read at this
        // moment, and onPause removes the listener from the zone that is current then.
        playerManager.addListener(this, zoneManager.getCurrentZone());
    }

    @Override
    public void onPause()
    {
        AppLog.debug(logTag, "onPause this [" + this + "]");
        super.onPause();
        playerManager.removeListener(this, zoneManager.getCurrentZone());
    }

    @Override
    protected Class<? extends ViewModel> getAdapterClass() {
        return KKBoxTrackState.class;
    }

    /**
     * The loader class comes from KKBoxSingleton and is built by reflection. It needs an
     * accessible no-argument constructor, and it must be both a WidgetCallback and a
     * BackgroundTask2, or a ClassCastException follows. Reflection failures are rethrown
     * unchecked. The method is final, so subclasses cannot change how pages load.
     */
    @Override
    protected final BackgroundTask2<Void, Void, ?> createTask(int pageIndex, int pageSize)
    {
        WidgetCallback loader = null;
        Class callbackClass = kkboxSingleton.getLoaderClass();

        try
        {
            loader = (WidgetCallback) callbackClass.newInstance();
            loader.setPageSize(pageSize);
            loader.setPageIndex(pageIndex);
            loader.setPlayer(getKkboxPlayer());
            loader.setBroadcastManager(getBroadcastManager());
            loader.setSuccessAction(getSuccessAction());
            loader.setFailureAction(getFailAction());
            loader.setController(getTrackListController());
        }
        catch (java.lang.InstantiationException e)
        {
            throw new RuntimeException("InstantiationException while creating instance of [" + callbackClass + "]", e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException("IllegalAccessException while creating instance of [" + callbackClass + "]", e);
        }

        return (BackgroundTask2) loader;
    }

    protected Object getTrackListController()
    {
        return trackListController;
    }

    /**
     * Subclasses should override this and return {@link ListType} describing the type of list to show. By default this
     * returns {@link ListType#TYPE_COLLECTED_SONG}.
     * @return  a ListType of type {@link ListType#TYPE_COLLECTED_SONG}.
     */
    protected ListType getListType()
    {
        return ListType.TYPE_COLLECTED_SONG;
    }

    @Override
    protected Object getDataSet()
    {
        return getTrackDataSet();
    }

    protected Object getKkboxPlayer()
    {
        return kkboxPlayer;
    }

    protected TrackDataSet getTrackDataSet()
    {
        // Throws ClassCastException unless stateModel is a KKBoxTrackState. Returns null until the
        // first page has been merged.
        return ((KKBoxTrackState) viewModel).trackDataSet;
    }


    /**
     * A null data set or a null track array gives an empty list. Null entries in the array are
     * skipped.
     */
    @Override
    protected List<ListItem> getItems2(Object dataSet)
    {
        List<ListItem> items = new ArrayList<>();
        TrackDataSet mTrackDataSet;

        if(dataSet != null) {
            mTrackDataSet = (TrackDataSet) dataSet;
            Track[] tracks = mTrackDataSet.getTracks();

            int length = tracks != null ? tracks.length : 0;
            for (int i = 0; i < length; i++) {
                if (tracks[i] != null) {
                    Track track = tracks[i];
                    String trackName = track.getName();
                    // A missing album or artist falls back to an empty string, which
                    // joinArtistAndAlbum then leaves out.
                    String artistName = track.getAlbum() != null && track.getAlbum().getArtist() != null ? track.getAlbum().getArtist().getName() : "";
                    String albumName = track.getAlbum() != null ? track.getAlbum().getName() : "" ;
                    // Only the first album image is used for the row art.
                    String imageUrl = track.getAlbum() != null && track.getAlbum().getImages() != null ? track.getAlbum().getImages()[0] : "";

                    ListItem listItem = null;

                    // Only collected songs, and any list type not named here, show album art.
                    // Playlist artists get a subtitle row without art, and album and playlist
                    // lists show the title only.
                    switch (getListType()) {
                        case TYPE_COLLECTED_SONG:
                        default:
                            listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                            listItem.setImageUrl(imageUrl);
                            break;
                        case TYPE_PLAYLIST_ARTISTS:
                            listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                            break;
                        case TYPE_ALBUM:
                        case TYPE_PLAYLIST:
                        case TYPE_MY_PLAYLIST:
                            listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_PLAYICON);
                            break;
                    }
                    // Only playlist-artist rows (artist) and collected-song rows (artist / album)
                    // get a subtitle.
                    if(getListType() == ListType.TYPE_PLAYLIST_ARTISTS)
                    {
                        listItem.setSubtitle(artistName);
                    }
                    else if(getListType() == ListType.TYPE_COLLECTED_SONG)
                    {
                        listItem.setSubtitle(joinArtistAndAlbum(artistName, albumName));
                    }
                    // A track with no territory list is shown disabled. Clicking it opens the
                    // unavailable dialog instead of starting playback.
                    if(track.getAvailableTerritories() == null)
                    {
                        listItem.setDisabled(true);
                    }
                    else
                    {
                        listItem.setDisabled(false);
                    }

                    listItem.setTitle((CharSequence) trackName);
                    // The Track is stored on the item so startTrackAt and isNowPlaying can read it
                    // back.
                    listItem.setData(track);


                    items.add(listItem);
                }
            }
        }

        return items;
    }

    /**
     * Resets the state object to the TrackDataSet for this list.
     * @param dataSet  The TrackDataSet of all tracks to set to the state object.
     */
    protected void setTrackDataSet(TrackDataSet dataSet)
    {
        ((KKBoxTrackState) viewModel).trackDataSet = dataSet;
    }

    @Override
    protected void onLoadFailed(Intent failIntent)
    {
        // The failure intent is re-sent with only its action replaced, so its extras are kept.
        failIntent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(failIntent);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item)
    {
        if (item != null)
        {
            if(item.isDisabled())
            {
                // The clicked position is used directly as an index into the merged track array.
                showUnavailableDialog(getTrackDataSet().getTracks()[position]);
            }
            else
            {
                startTrackAt(position, item);
            }
        }
    }

    /**
     * Display unavailable track alert dialog.
     *
     * @param track The track that is no available for playback.
     */
    private void showUnavailableDialog(Track track) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", track.getId());
        broadcastIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_title", getResources().getString(R.string.KKBOX));
        broadcastIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_message", getResources().getString(R.string.Song_Unavailable));
        broadcastIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", getResources().getString(R.string.Confirm).toUpperCase());
        broadcastIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", KKBoxDialogs.AlertDialogTask.UNAVAILABLE_TRACKS);
        broadcastIntent.setAction("com.solrovia.playfi.kkbox.launch_alert_dialog");
        getBroadcastManager().sendBroadcast(broadcastIntent);
    }

    /**
     * Plays the tracks of the current TrackDataSet on the current zone, starting on the selected track. If the
     * selected track is already playing, the now playing tracks are shown instead.
     *
     * @param trackIndex  The index of the track within the selected TrackDataSet to start play on.
     * @param item The ListItem object of the selected track.
     */
    private void startTrackAt(int trackIndex, ListItem item)
    {
        Track track;
        if(item.getData() != null) {
            track = (Track) item.getData();

            if (track != null) {
                // A click counts as "already playing" only when this zone is playing or paused on
                // a KKBox track with the same id. The position is not compared, so any row
                // carrying that id matches.
                boolean clickedOnPlayingTrack = (playerManager.isPaused(zoneManager.getCurrentZone()) || playerManager.isPlaying(zoneManager.getCurrentZone())) &&
                        playerManager.getAudioSource(zoneManager.getCurrentZone()) == PlaybackSource.KKBOX_TRACK &&
                        kkboxPlayer.getCurrentTrack() != null && kkboxPlayer.getCurrentTrack().getId().equals(track.getId());

                AppLog.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + clickedOnPlayingTrack);

                if (!clickedOnPlayingTrack) {

                    // The whole loaded array, null entries included, is copied into a new list and
                    // played from the clicked position.
                    playTracks(new ArrayList<>(Arrays.asList(getTrackDataSet().getTracks())), trackIndex, false);
                }
                else {
                    showNowPlayingTracks();
                }
            }
        }

    }

    /**
     * Hands a track play request to the {@link KKBoxSingleton}.
     *
     * @param tracks The ArrayList of tracks to be play-queued.
     * @param selectedTrackIndex The track within the tracks array that the user selected to start play on.
     * @param showResume Passed on with the play request.
     */
    protected void playTracks(ArrayList<Track> tracks, int selectedTrackIndex, boolean showResume)
    {
        // Loading goes on from the end of the loaded tracks, unless the list has no more pages.
        int playOrigin = tracks.size();
        boolean playContext = noMoreData;
        kkboxSingleton.startPlayback(getBroadcastManager(), tracks, null,
                selectedTrackIndex, playOrigin, kkboxSingleton.getLoaderClass(), (TrackListController) getTrackListController(),
                KKBoxPlayRequest.PlayRequestType.TRACK, showResume, playContext);
    }

    /** The action that the loader broadcasts with a loaded page. */
    protected String getTaskTag()
    {
        return getSuccessAction();
    }

    /** The action that the loader broadcasts when loading fails. */
    protected String getTaskToken()
    {
        return getFailureAction();
    }

    /** Redraws the rows, so that the now-playing state of the items shows. */
    protected void refreshList()
    {
        notifyItemsChanged(false);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater)
    {
        // Inflated without a parent, so the layout's root attributes are not applied from a
        // container.
        TextView emptyTextView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyTextView.setText(getEmptyTextResId());

        return emptyTextView;
    }

    /**
     * Called when the player state changes.
     * @param zone the Zone associated with the event.
     * @param audioSourceEnum the audio source the event applies to
     * @param status the status that was fired.
     */
    @Override
    public void onEvent(Zone zone, PlaybackSource audioSourceEnum, PlayerEvent status)
    {
        AppLog.info(logTag, "onSystemStateChanged - status: " + status + ", zoneEnum: " + zone + ", audioSourceEnum: " + audioSourceEnum);

        // Only events for the current zone's KKBox track source trigger a refresh; the zone is
        // matched by reference. Any other status is ignored.
        if(zone == zoneManager.getCurrentZone())
        {
            if(audioSourceEnum == PlaybackSource.KKBOX_TRACK)
            {
                switch (status)
                {
                    case PAUSED:
                    case PLAY_STARTED:
                    case EXTERNAL_PAUSE:
                    case RESUMED:
                    case END_OF_TRACK:
                    {
                        // Refresh the list so the now playing state of the items is updated
                        refreshList(true);
                    }
                }
            }
        }
    }

    /**
     * This should add the results of the TrackDataSet to any existing results and return the number of tracks
     * that were loaded.
     *
     * @param data An Intent containing the loaded TrackDataSet as a serializable extra
     * @return the number of tracks in the loaded TrackDataSet.
     */
    @Override
    protected int loadResultCount(Intent data)
    {
        // Returns the size of this page only, not the merged total. A missing extra returns 0 and
        // leaves the stored set unchanged.
        int resultCount = 0;
        TrackDataSet trackDataSet = (TrackDataSet) data.getSerializableExtra("ResultSet");

        if(trackDataSet == null)
        {
            return resultCount;
        }
        else
        {
            mergeTrackDataSet(trackDataSet);
            resultCount = trackDataSet.getTracks() != null ? trackDataSet.getTracks().length : 0;
            return resultCount;
        }
    }

    /**
     * Adds tracks contained in newTracks to existing track list contents.
     *
     * @param newTracks  The TrackDataSet containing the newly loaded tracks.
     */
    private void mergeTrackDataSet(TrackDataSet newTracks)
    {

        // The first page is stored as received. For later pages, a new set is built: the track
        // array comes from the existing and new tracks via the helper call, and the total, offset
        // and limit come from the newest page.
        if(getTrackDataSet() != null)
        {
            TrackDataSet combinedTrackDataSet = new TrackDataSet();
            combinedTrackDataSet.setSummary(newTracks.getSummary());
            combinedTrackDataSet.setPaging(newTracks.getPaging());
            combinedTrackDataSet.setTracks((Track[]) org.apache.commons.lang3.ArrayUtils.addAll(getTrackDataSet().getTracks(), newTracks.getTracks()));
            combinedTrackDataSet.getSummary().setTotal(newTracks.getSummary().getTotal());
            combinedTrackDataSet.getPaging().setOffset(newTracks.getPaging().getOffset());
            combinedTrackDataSet.getPaging().setLimit(newTracks.getPaging().getLimit());
            setTrackDataSet(combinedTrackDataSet);
        }
        else
        {
            setTrackDataSet(newTracks);
        }

    }

    /**
     * True when the player's current track id matches any loaded track, whatever its position.
     */
    protected boolean isCurrentTrackListed()
    {
        if((playerManager.isPlaying(zoneManager.getCurrentZone()) || playerManager.isPaused(zoneManager.getCurrentZone())) &&
                playerManager.getAudioSource(zoneManager.getCurrentZone()) == PlaybackSource.KKBOX_TRACK &&
                getTrackDataSet() != null && getTrackDataSet().getTracks() != null)
        {
            if(kkboxPlayer.getCurrentTrack() != null)
            {
                for(Track t : getTrackDataSet().getTracks())
                {
                    if(t != null && t.getId().equals(kkboxPlayer.getCurrentTrack().getId()))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Used by the adapter to check if the current list item is the now playing item
     * @param item the list item to inspect
     * @param position the position in the list
     * @return true if the item is the current one being played, false otherwise
     */
    @Override
    protected boolean isNowPlaying(ListItem item, int position)
    {
        // A row is highlighted only when both the track id and the player's current index match
        // this position. If the same track appears twice, only the row at the playing index is
        // marked.
        if((playerManager.isPlaying(zoneManager.getCurrentZone()) || playerManager.isPaused(zoneManager.getCurrentZone())) &&
                playerManager.getAudioSource(zoneManager.getCurrentZone()) == PlaybackSource.KKBOX_TRACK &&
                kkboxPlayer.getCurrentTrack() != null)
        {
            Track track = (Track)item.getData();

            if(track != null && track.getId().equals(kkboxPlayer.getCurrentTrack().getId()) && kkboxPlayer.getCurrentTrackIndex() == position)
            {
                return true;
            }
        }
        return false;
    }
}
