/*
 * Shows the play queue of the current zone as a list whose rows can be dragged and removed, and
 * starts playback from a tapped song. loadQueue copies the queue from the MediaController
 * singleton, stores the songs, then wraps them as ListItems through buildQueueItems. The header
 * art, artist, album and title come from the player manager's current song for the current zone.
 * onResume reloads the queue and adds this fragment as a PlayerListener for the current zone, and
 * onPause removes it, so a PLAY_STARTED event refreshes the queue only while the fragment is
 * resumed. Removals can be undone from a Snackbar whose action is a TrackClickListener.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dish.playfi.R;
import com.google.android.material.snackbar.Snackbar;
import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class NowPlayingQueueFragment extends MediaBrowserFragment implements PlayerListener {

    protected CoordinatorLayout coordinatorLayout;

    private int artAttrResId;

    /**
     * Both listeners are built with this fragment at construction and are attached to the
     * DragSortListView in onCreateView.
     */
    private DragSortListView.DropListener dropListener = new DropListener(this);

    private DragSortListView.RemoveListener removeListener = new RemoveListener(this);

    @Override
    protected String getQueueLoaderName() {
        return "com.solrovia.playfi.mediabrowser.NowPlayingQueueFragment";
    }

    /**
     * The null is passed straight to MediaController.play as the category when a queued song is
     * started.
     */
    protected MediaCategory getQueueParams() {
        return null;
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.now_playing_queue_load_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.now_playing_queue_load_success";
    }

    @Override
    protected String getLogTag() {
        return "MediaNowPlayingQueueFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.generic_loading_dragsort_remove_list;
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
     * Returns null when the player has no art path or the path is empty. Otherwise it returns the
     * path as a URL.
     */
    private String getCurrentArtUrl() {

        String artUrl = PlayerManager.getInstance().getArtPath(appSettings.getCurrentZone());

        if(artUrl != null && !artUrl.contentEquals("")) {

            // From Android Q onwards do not need to add the file prefix
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                return artUrl;
            }

            return "file://" + artUrl;
        }

        return null;
    }

    /**
     * Build a {@link List<ListItem>} representing the play queue.
     *
     * @return List of ListItem that represents the list of songs in the queue.
     */
    private List<ListItem> buildQueueItems() {

        List<ListItem> queueItems = new ArrayList<>();

        // Wrap the queued songs into a list of ListItems so the adapter
        // can create the views from it.
        for (Song song : getItems()) {

            // Null entries in the queue are skipped and get no row.
            if (song != null) {

                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_DRAG_TEXT_SUBTEXT_PLAYICON);
                item.setText((CharSequence) song.getSongName());

                String subtext = song.getArtistName();
                String album = song.getAlbumName();

                // The subtext joins artist and album when both are present, so "A" and "B" give "A
                // / B". An empty artist falls back to the album alone. An empty album leaves the
                // artist alone.
                if (subtext == null || subtext.contentEquals("")) {
                    subtext = album;
                } else {
                    if (album != null && !album.contentEquals("")) {
                        subtext = subtext + " / " + album;
                    }
                }

                item.setSubtext(subtext);
                // The song URI is stored as the row data because isCurrentItem and onItemClick
                // compare it against the current song.
                item.setData((Object) song.getSongURI());

                queueItems.add(item);
            }
        }

        return queueItems;
    }

    /**
     * Loads the queue and builds the list items to be displayed.
     */
    final void loadQueue() {

        // The queue is copied into a new ArrayList at this moment. The songs must be stored before
        // buildQueueItems runs, since that method reads them back through getItems().
        List queueSuccessResult = MediaController.getInstance().getQueue();

        setItems(new ArrayList<Song>(queueSuccessResult));

        List<ListItem> items = buildQueueItems();

        if(items != null) {
            setItems(items);
        }
    }

    @Override
    protected ArrayList<Song> fetchQueueSongs() {
        // When a refresh is due, MediaController is told that the loader named by
        // getQueueLoaderName has loaded, and then the queue is returned.
        if (shouldRefreshData()) {
            MediaController.getInstance().notifyLoaded(getQueueLoaderName());
        }
        return (ArrayList) MediaController.getInstance().getQueue();
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Queue);
    }

    /**
     * Navigate back through the activity's back handling.
     */
    private void goBack() {
        getActivity().onBackPressed();
    }

    @Override
    protected int getIconRes() {
        // The value is the resource resolved from the now_playing_art theme attribute in onAttach.
        // It stays 0 before attach or when the theme gives no resource.
        return artAttrResId;
    }

    @Override
    protected boolean hasContent() {
        // There is content only while the player reports a current song for the current zone.
        return (playerManager.getCurrentSong(appSettings.getCurrentZone()) != null);
    }


    @Override
    protected String getArtUrl() {
        return getCurrentArtUrl();
    }

    @Override
    protected String getThumbnailUrl() {
        return getCurrentArtUrl();
    }

    @Override
    protected String getArtist() {

        // getArtist, getAlbum and getSongName each return an empty string when no song is current.
        Song currentSong = playerManager.getCurrentSong(appSettings.getCurrentZone());

        if(currentSong != null) {
            return currentSong.getArtistName();
        } else {
            return "";
        }
    }

    @Override
    protected String getAlbum() {

        Song currentSong = playerManager.getCurrentSong(appSettings.getCurrentZone());

        if(currentSong != null) {
            return currentSong.getAlbumName();
        } else {
            return "";
        }
    }

    @Override
    protected String getSongName() {

        Song currentSong = playerManager.getCurrentSong(appSettings.getCurrentZone());

        if(currentSong != null) {
            return currentSong.getSongName();
        } else {
            return "";
        }
    }

    /**
     * Pass the play request for the given song in the given list to the MediaController for starting.
     *
     * @param position Position of the song in the list we want to start from.
     */
    private void playItem(int position) {

        ArrayList<Song> songList = getItems();

        // The whole stored song list and the index are handed over, so playback continues from
        // that position through the rest of the queue. An out-of-range position is only logged.
        if(position >= 0 && position < songList.size()) {

            MediaController.getInstance().play(songList, position,
                    false, getQueueParams(), true,
                    getNavigationHandler(), appSettings.getCurrentZone(),
                    false, "", "", "", "");

        } else {
            AppLog.debug(LOG_TAG, " Invalid item position " + position);
        }
    }

    @Override
    protected boolean isRemovable(ListItem item, int position) {
        String songUri=getItems().get(position).getSongURI();
        PlayerError errorCode= playerManager.getPlayError(songUri, ApplicationSingleton.getInstance().getCurrentZone());
        // A row is removable only when the player reports an error other than NO_ERROR for its
        // song in the current zone. A song that plays without error stays in place.
        if(errorCode== PlayerError.NO_ERROR){
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        AppLog.debug(LOG_TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
        // Get resource id of display art from style
        TypedValue outValue = new TypedValue();
        // The attribute is resolved through references to a resource id, which getIconRes later
        // returns.
        context.getTheme().resolveAttribute(R.attr.now_playing_art, outValue, true);
        artAttrResId = outValue.resourceId;
    }


    @Override
    protected boolean isCurrentItem(ListItem item, int position) {
        return isNowPlayingItem((String) item.getData(), position);
    }

    @Override
    public void onPause() {
        AppLog.debug(LOG_TAG, "onPause this [" + this + "]");
        super.onPause();
        // This call undoes the addListener call made in onResume, for the zone that is current at
        // this point.
        playerManager.removeListener(this, appSettings.getCurrentZone());
    }

    @Override
    public void onResume() {

        AppLog.debug(LOG_TAG, "onResume this [" + this + "]");

        super.onResume();

        // The base data is reloaded only when a refresh is due and an adapter already exists. The
        // queue is rebuilt on every resume, and only after that does the fragment start listening
        // for playback changes.
        if (shouldRefreshData() && hasAdapter()) {
            reloadData();
        }

        loadQueue();

        playerManager.addListener(this, appSettings.getCurrentZone());
    }

    @Override
    protected void handleBack() {
        goBack();
    }

    void showItemRemoved(Song song, int position){

        // This needs coordinatorLayout from onCreateView. The song name is filled into the removal
        // message, and Undo hands the song and its former position to TrackClickListener.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, String.format(getString(R.string.Item_Removed), song.getSongName()), Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.Undo, new TrackClickListener(this,song,position));
        snackbar.show();

    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(context, container, savedInstanceState);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);

        // The cast relies on the list from getLayoutId being a DragSortListView.
        DragSortListView list = (DragSortListView) getListView();

        list.setMaxScrollSpeed(2.0f);
        list.setDropListener(dropListener);
        list.setRemoveListener(removeListener);

        return view;
    }

    @Override
    protected List<ListItem> getListItems(Object loaderData) {
        // The loader data is ignored, and the rows are rebuilt from the stored songs.
        return buildQueueItems();
    }

    /**
     * Tell the MediaController to start playing the clicked item in the queue
     */
    @Override
    protected void onItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {
        // If wifi is off, tell the user that a song can not be played and do nothing.
        if (!controller.isWifiEnabled()) {
            // When Wi-Fi is off nothing is played. Only the toast appears.
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
        }
        else if(isNowPlayingItem((String) item.getData(), position)){
            // Tapping the song that is already current leaves this screen instead of restarting
            // playback.
            goBack();
        }
        else {
            playItem(position);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view =  inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView)view).setText(R.string.Queue_is_empty);

        return view;
    }

    boolean isNowPlayingItem(String uri, int index) {

        Zone zone = appSettings.getCurrentZone();

        // See if we're playing the currently selected item
        if((playerManager.isPlaying(zone) || playerManager.isPaused(zone))
                &&
                playerManager.getPlaybackSource(zone) == PlaybackSource.LOCAL_MEDIA) {

            // A row counts as now playing only while the zone is playing or paused from local
            // media.
            int queueIndex = MediaController.getInstance().getQueueIndex();
            Song currentSong = playerManager.getCurrentSong(zone);

            // Both the URI and the queue position must match. If the same song sits at positions 2
            // and 5 and the queue index is 5, only row 5 matches.
            if(currentSong != null && currentSong.getSongURI().equalsIgnoreCase(uri) && index == queueIndex) {
                return true;
            }
        }
        return false;

    }

    @Override
    public void onPlaybackStateChanged(Zone zone, PlaybackSource playbackSource, PlayerEvent playerEvent) {
        // Only a play start from local media in the zone shown here reloads the queue. The zone is
        // compared by reference.
        if(zone == appSettings.getCurrentZone() && playbackSource == PlaybackSource.LOCAL_MEDIA && playerEvent == PlayerEvent.PLAY_STARTED)
        {
            loadQueue();
        }
    }
}
