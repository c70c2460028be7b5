/*
 * Builds an artist page from one combined artist result: up to five numbered top tracks, up to
 * five albums with a link to the full discography when more were fetched, and a link to similar
 * artists. Loading runs through a task class obtained from DeezerSingleton and created by
 * reflection. Its result broadcast arrives in onResultReceived, which stores the set in the
 * DataAdapter view model, and getItems2 turns that set into rows. Clicks are handled by the type
 * of each row's data and become broadcasts through getBroadcastManager, except for playable
 * tracks, which start playback of the top five tracks through the playback launcher. onAttach must
 * run before selection checks or playback, since it fetches the singletons they use.
 */
package com.solrovia.playfi.deezer.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.data.adapter.DataAdapter;
import com.solrovia.playfi.deezer.ui.DeezerContainerType;
import com.solrovia.playfi.deezer.ui.DeezerDialogTask;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.Album;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class contains the underlying logic to display the top tracks and discography of a Deezer artist.
 *
 */
public abstract class ArtistContentFragment extends DeezerContextMenu {

    /**
     * Filled by the first applied result or by saved state, and written back in saveState under
     * the artist_radio key.
     */
    protected Artist artist;

    protected String artistImageUrl;
    /**
     * Zero means no result has been applied yet. onResultReceived copies the album total and
     * artist from a result only while this is zero, so a nonzero count from the arguments or saved
     * state leaves artist as it was.
     */
    protected int albumCount;
    /**
     * Sent as the container id in load and playback options and as an extra when opening the
     * discography or similar artists; 0 when the arguments lack it.
     */
    public long artistId;
    public String artistName;

    protected DeezerManager deezerManager;
    /**
     * Supplies the current zone for every player state check in this class.
     */
    private ApplicationSingleton playerHolder;

    /** Handed with the tracks to playback (TrackListOptions); none is set for the artist screens. */
    protected Object playbackContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both singletons are read by isItemSelected and startTrack, so those must not run before
        // attach.
        playerHolder = ApplicationSingleton.getInstance();
        deezerManager = DeezerManager.getInstance();
    }

    @Override
    protected boolean allowsMultiSelect() {
        return true;
    }

    @Override
    protected int getHeaderResId() {
        //No Header
        return -1;
    }

    /** The header's image; the artist screens name it getEmptyText. */
    @Override
    protected String getImageUrl() {
        return getEmptyText();
    }

    /**
     * Returns null unless a subclass overrides it; getImageUrl passes the value on unchanged.
     */
    protected String getEmptyText() {
        return null;
    }

    /** The header's image where the first is missing; the artist screens name it getErrorText. */
    @Override
    protected String getFallbackImageUrl() {
        return getErrorText();
    }

    /**
     * Returns null unless a subclass overrides it; getFallbackImageUrl passes the value on
     * unchanged.
     */
    protected String getErrorText() {
        return null;
    }

    /** The line under the title; the artist screens name it getCountLabel. */
    @Override
    protected String getSubtitleText() {
        return getCountLabel();
    }

    /**
     * Returns null unless a subclass overrides it; getSubtitleText passes the value on unchanged.
     */
    protected String getCountLabel() {
        return null;
    }

    @Override
    protected Object getResultSet() {
        // The cast holds because getViewModelClass names DataAdapter as the view model type.
        return ((DataAdapter)viewModel).artistDataSet;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int startIndex, int pageSize) {
        // The task type is chosen at run time, so the configured class must have an accessible
        // no-argument constructor; reflection failures are rethrown unchecked.
        Class<?> task = DeezerSingleton.getTaskClass();
        com.solrovia.playfi.widget.WidgetCallback deezerTask;

        try {
            // The same object is used as a WidgetCallback here and returned as a BackgroundTask,
            // so the configured class must be both, or a ClassCastException follows.
            deezerTask = (com.solrovia.playfi.widget.WidgetCallback) task.newInstance();
            deezerTask.setPageSize(pageSize);
            deezerTask.setStartIndex(startIndex);
            deezerTask.setDataSource(getDeezerSource());
            deezerTask.setBroadcastManager(getBroadcastManager());
            deezerTask.setSuccessAction(getSuccessAction());
            deezerTask.setFailureAction(getFailAction());
            // The load parameters carry the ARTIST container type and artistId, which is all the
            // task is told about which artist to load.
            deezerTask.setLoadParams(createLoadParams());
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("InstantiationException while creating instance of [" + task + "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of [" + task + "]", e);
        }
        return (BackgroundTask) deezerTask;
    }

    /**
     * Builds the {@link TrackListOptions} object which will be passed to the Background Task for this fragment
     *
     * @return {@code TrackListOptions} The TrackListOptions object which will be passed to the Background Task for this fragment
     */
    protected Object createLoadParams() {
        // playTracks also starts from this object, so playback options carry the same container
        // type and id as loading does.
        TrackListOptions options = new TrackListOptions();
        options.setContainerType(getContainerType());
        options.setContainerId(Long.valueOf(artistId));
        return options;
    }

    protected Object getDeezerSource(){
        return DeezerManager.getInstance();
    }

    /**
     * Retrieves the Deezer container type of this fragment.
     *
     * @return {@link DeezerContainerType} The Deezer container type of this fragment.
     */
    protected DeezerContainerType getContainerType() {
        return DeezerContainerType.ARTIST;
    }

    /**
     * A row is highlighted only while the current zone's player is ready or playing a Deezer track
     * or artist source and the row's track has the same id as DeezerManager's current track.
     */
    @Override
    protected boolean isItemSelected(ListItem listItem, int position) {

        boolean selected = false;
        if (PlayerManager.getInstance().isReady(playerHolder.getCurrentZone()) || PlayerManager.getInstance().isPlaying(playerHolder.getCurrentZone())) {
            //Player is ready or playing
            if (PlayerManager.getInstance().getPlaybackSource(playerHolder.getCurrentZone()) == PlaybackSource.DEEZER_TRACK ||
                    PlayerManager.getInstance().getPlaybackSource(playerHolder.getCurrentZone()) == PlaybackSource.DEEZER_ARTIST) {
                if (deezerManager.getCurrentTrack() != null) {
                    Track track;
                    track = (Track) listItem.getData();
                    if (track != null && deezerManager.getCurrentTrack().getId() == track.getId()) {
                        // When isTrackGoToArtistHidden is false, the id match is not enough and
                        // the manager's current index must also equal this list position, so a
                        // repeated track is not highlighted at the wrong row.
                        if (isTrackGoToArtistHidden() || deezerManager.getCurrentIndex() == position) { //Check if this is the track that is still playing
                            selected = true;
                        }
                    }
                }
            }
        }
        return selected;
    }

    /**
     * Anything other than an ArtistDataSet yields an empty list. The tracks and albums sections
     * each appear only when their list is non-empty.
     */
    @Override
    protected List<ListItem> getItems2(Object resultSet) {
        ArrayList<ListItem> items = new ArrayList<>();
        if (resultSet instanceof ArtistDataSet) {
            ArtistDataSet combinedDataSet = (ArtistDataSet) resultSet;

            TrackDataSet trackSet = combinedDataSet.getTrackDataSet();
            if (trackSet != null && trackSet.getTracks() != null && trackSet.getTracks().size() > 0) {
                ListItem topTracksSection = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                topTracksSection.setTitle(getString(R.string.Top_Tracks));
                items.add(topTracksSection);
                items.addAll(buildTrackItems(trackSet));
            }

            AlbumDataSet albumSet = combinedDataSet.getAlbumDataSet();
            if (albumSet != null && albumSet.getAlbums() != null && albumSet.getAlbums().size() > 0) {
                ListItem discographySection = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                discographySection.setTitle(getString(R.string.Discography));
                items.add(discographySection);
                items.addAll(buildAlbumItems(albumSet));
            }

            // The similar artists header and link are added for every ArtistDataSet, even one with
            // no tracks or albums, so the page is never left without rows once a result arrives.
            ListItem similarArtistsSection = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
            similarArtistsSection.setTitle(getString(R.string.Rhapsody_Similar_Artists));
            items.add(similarArtistsSection);

            ListItem similarArtistsLink = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            similarArtistsLink.setTitle(getString(R.string.Similar_Artists));
            // The marker object lets onItemClick tell this row apart by instanceof.
            similarArtistsLink.setData(new SimilarArtistsLink());
            items.add(similarArtistsLink);

        }

        return items;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(getEmptyTextResId());
        return emptyView;
    }

    /**
     * Retrieves the text to display in the empty view if there are no results.
     *
     * @return {@code int} The text to display in the empty view if there are no results.
     */
    protected int getEmptyTextResId() {
        return R.string.No_Artists_Found;
    }

    /**
     * Takes the first five non-null tracks; null entries are skipped without using up a slot or a
     * number.
     */
    private ArrayList<ListItem> buildTrackItems(TrackDataSet trackSet) {
        final int MAX_TRACKS = 5;
        ArrayList<ListItem> trackItems = new ArrayList<>();

        int count = 0;
        List<Track> trackItemList = trackSet.getTracks();
        Iterator<Track> itr = trackItemList.iterator();
        while (itr.hasNext()) {
            Track track = itr.next();
            if (track != null) {
                if (count < MAX_TRACKS) {

                    ListItem trackItem = new ListItem(ListItemLayout.LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    trackItem.setTitle(track.getTitle());
                    trackItem.setSubtitle(artistName);
                    trackItem.setMenuResId(R.menu.deezer_track_menu);
                    trackItem.setData(track);
                    // Pre-increment gives a 1-based rank: for tracks [A, null, B] the rows read 1
                    // and 2.
                    trackItem.setCountText(String.valueOf(++count));
                    trackItems.add(trackItem);

                } else {
                    break;
                }
            }
        }
        return trackItems;
    }

    /**
     * Takes the first five non-null albums in the same way as buildTrackItems, and appends a
     * discography link when more albums were fetched.
     */
    private ArrayList<ListItem> buildAlbumItems(AlbumDataSet albumSet) {
        final int MAX_ALBUMS = 5;
        ArrayList<ListItem> albumItems = new ArrayList<>();

        int count = 0;
        List<Album> albumItemList = albumSet.getAlbums();
        Iterator<Album> itr = albumItemList.iterator();
        while (itr.hasNext()) {
            Album album = itr.next();
            if (album != null) {
                if (count < MAX_ALBUMS) {

                    ListItem albumItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    albumItem.setTitle(album.getAlbumTitle());
                    albumItem.setSubtitle(artistName);
                    albumItem.setImageUrl(album.getThumbnailUrl());
                    albumItem.setMenuResId(R.menu.deezer_album_menu);
                    albumItem.setData(album);
                    albumItems.add(albumItem);
                    ++count;

                } else {
                    break;
                }
            }
        }

        // The test uses the fetched list size, nulls included, but the label uses the reported
        // total: 12 albums fetched with a total of 30 gives five album rows and a link labelled
        // with the plural for 30.
        if (albumSet.getAlbums().size() > MAX_ALBUMS) {
            int albumTotal = albumSet.getTotal();
            ListItem discographyLink = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            discographyLink.setData(new ArtistAlbumsLink());
            discographyLink.setTitle(getResources().getQuantityString(R.plurals.Albums_Found, albumTotal, albumTotal));
            albumItems.add(discographyLink);
        }

        return albumItems;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The failing task's intent is reused, so its extras go out with the failure broadcast.
        intent.setAction("com.solrovia.playfi.deezer.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        //Do Nothing
    }

    @Override
    protected void saveState(Bundle savedState, String key) {
        // These keys are read back in onCreate rather than restoreState, which is left empty.
        savedState.putInt("ArtistAlbumNumber", albumCount);
        savedState.putSerializable("com.solrovia.playfi.deezer.extra.artist_radio", artist);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItemClicked) {
        // Each branch handles one row data type; the header rows carry no data and fall through
        // all of them.
        if (listItemClicked.getData() instanceof Album) {
            Album album = (Album) listItemClicked.getData();

            //Launch Album Fragment
            Bundle bundle = new Bundle();
            Intent intent;

            bundle.putBoolean("com.solrovia.playfi.extra.is_favorited_album", canDeleteAlbum());
            bundle.putLong("com.solrovia.playfi.deezer.extra.album_id", album.getAlbumId());
            bundle.putString("com.solrovia.playfi.deezer.extra.album_name", album.getAlbumTitle());
            bundle.putString("com.solrovia.playfi.deezer.extra.album_image_url", album.getAlbumCover());
            bundle.putString("com.solrovia.playfi.deezer.extra.album_background_image_url", album.getCoverBig());
            // The album's own artist name is preferred, falling back to this page's artistName
            // when the album has none.
            bundle.putString("com.solrovia.playfi.deezer.extra.artist_name", album.getAlbumsArtist() != null ? album.getAlbumsArtist().getArtistName() : artistName);

            intent = new Intent();
            intent.putExtras(bundle);
            intent.setAction("com.solrovia.playfi.deezer.album_contents_fragment");
            getBroadcastManager().sendBroadcast(intent);

        } else if (listItemClicked.getData() instanceof Track) {
            //The track is readable OR
            //We can play an alternative track for this entry
            Track track = (Track) listItemClicked.getData();
            // A track plays if it is readable itself or has an alternative; otherwise an
            // unavailable-track alert is requested by broadcast.
            if (track.isReadable() || track.getAlternative() != null) {
                // The Top Tracks header sits at position 0 and the tracks follow it, so position 3
                // becomes index 2 among the first five tracks that startTrack queues.
                startTrack(position - 1, track);
            } else {
                //Else Show Track Unavailable Dialog
                Intent intent = new Intent();
                intent.putExtra("alert_dialog_title", getResources().getString(R.string.Track_Unavailable));
                intent.putExtra("alert_dialog_message", getResources().getString(R.string.Track_Unavailable_Message));
                intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK));
                intent.putExtra("alert_dialog_task_enum", DeezerDialogTask.AlertTaskType.TRACK_UNAVAILABLE);
                intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                getBroadcastManager().sendBroadcast(intent);
            }
        } else if (listItemClicked.getData() instanceof ArtistAlbumsLink) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.deezer.launch_artist_albums");
            intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);
            intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artistId);
            getBroadcastManager().sendBroadcast(intent);

        } else if (listItemClicked.getData() instanceof SimilarArtistsLink) {
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artistId);
            intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);
            intent.setAction("com.solrovia.playfi.deezer.launch_similar_artists");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * The new set replaces the one in the view model rather than being appended, so the count
     * returned is always 0.
     */
    @Override
    protected int onResultReceived(Intent backgroundTaskIntent) {
        int numberReceived = 0;

        //Handle Replace Result Sets
        Serializable resultReceived = backgroundTaskIntent.getSerializableExtra("ResultSet");
        if (resultReceived instanceof ArtistDataSet) {
            ((DataAdapter)viewModel).artistDataSet = (ArtistDataSet) backgroundTaskIntent.getSerializableExtra("ResultSet");
            // Only the first result fills albumCount and artist and refreshes the views; later
            // results only replace the data set.
            if (albumCount == 0) {
                albumCount = ((DataAdapter)viewModel).artistDataSet.getAlbumDataSet().getTotal();
                artist = ((DataAdapter)viewModel).artistDataSet.getArtist();
                refreshViews();
            }
        }

        return numberReceived;
    }

    @Override
    protected int getPageSize(){
        return 20;
    }

    /**
     * Reads the artist's id, name and image from the arguments. Nothing is read when there are no
     * arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null){
            artistId = bundle.getLong("com.solrovia.playfi.deezer.extra.artist_id", 0);
            artistName = bundle.getString("com.solrovia.playfi.deezer.extra.artist_name");
            this.artistImageUrl = bundle.getString("com.solrovia.playfi.deezer.extra.artist_image_url");

            //Rotate Handling
            if(savedInstanceState == null){
                albumCount = bundle.getInt("com.solrovia.playfi.deezer.extra.artist_number_of_albums");
            } else {
                albumCount = savedInstanceState.getInt("ArtistAlbumNumber");
                artist = (Artist)savedInstanceState.getSerializable("com.solrovia.playfi.deezer.extra.artist_radio");
            }
        }
    }

    /**
     * When the tapped track already has the current track's id on a Deezer track or artist source
     * in the current zone, this opens now playing instead of restarting playback.
     */
    private void startTrack(int startingTrackIndex, Track selectedTrack){
        PlayerManager player = PlayerManager.getInstance();

        //Check if they are selecting the track that is currently playing
        boolean selectingAlreadyPlayingTrack = false;
        if(player.isPlaying(playerHolder.getCurrentZone()) || player.isReady(playerHolder.getCurrentZone())) {
            if (player.getPlaybackSource(playerHolder.getCurrentZone()) == PlaybackSource.DEEZER_TRACK ||
                    player.getPlaybackSource(playerHolder.getCurrentZone()) == PlaybackSource.DEEZER_ARTIST) {
                if (deezerManager.getCurrentTrack() != null && deezerManager.getCurrentTrack().getId() == selectedTrack.getId()) {
                    selectingAlreadyPlayingTrack = true;
                }
            }
        }

        AppLog.log(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

        if(selectingAlreadyPlayingTrack){ //selected track is already queued - go to now playing
            showNowPlayingTracks();
        } else {
            //Add the tracks to be played - max 5 tracks
            final int MAX_TRACKS = 5;
            List<Track> tracksToBePlayed = new ArrayList<>();

            int count = 0;
            List<Track> maxTrackSet = ((DataAdapter)viewModel).artistDataSet.getTrackDataSet().getTracks();
            Iterator<Track> itr = maxTrackSet.iterator();
            while (itr.hasNext()) {
                Track track = itr.next();
                if(track != null) {
                    if (count < MAX_TRACKS) {
                        tracksToBePlayed.add(track);
                        ++count;
                    } else {
                        break;
                    }
                }
            }
            playTracks(tracksToBePlayed, startingTrackIndex, false);
        }
    }

    /**
     * Describes the artist as the playback container and passes the options to the playback
     * launcher together with the same task class used for loading.
     */
    private void playTracks(List<Track> trackList, int startingTrackIndex, boolean isShuffle) {

        //Create Container Info object
        ContainerInfo containerInfo = new ContainerInfo(String.valueOf(artistId), artistName, artistImageUrl, ContentType.ARTIST.getValue());

        // Starts from the load parameters for the container type and id, then plays the list
        // directly, neither queued, nor played next, nor replacing the queue.
        TrackListOptions options = (TrackListOptions) createLoadParams();
        options.setPlaybackContext(playbackContext);
        options.setStartIndex(startingTrackIndex);
        options.setShuffle(isShuffle);
        options.setAddToQueue(false);
        options.setPlayNext(false);
        options.setReplaceQueue(false);

        //Trigger Background Task
        DeezerSingleton.getPlaybackLauncher().playTracks(trackList, containerInfo, getBroadcastManager(), DeezerSingleton.getTaskClass(), options);
    }

    private void showNowPlayingTracks(){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.now_playing_tracks_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        int menuResId = getMenuResId();
        // A negative id from the subclass means no options menu is inflated.
        if(menuResId >= 0){
            menuInflater.inflate(menuResId, menu);
        }
    }

    /**
     * Retrieves the menu resource id associated with this fragment.
     *
     * @return {@code int} The menu resource id associated with this fragment.
     */
    protected abstract int getMenuResId();

    @Override
    protected int getThemeResId() {
        return R.style.Deezer_ArtistContentStyle;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return DataAdapter.class;
    }

    /**
     * Empty marker types used only as row data so onItemClick can identify the discography and
     * similar artists links.
     */
    private class ArtistAlbumsLink {}

    private class SimilarArtistsLink {}
}
