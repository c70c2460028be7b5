/*
 * Shows the tracks of one playlist taken from the arguments bundle, under a header row that holds
 * the playlist name, art and song count. TracksLoadTask fetches the playlist tracks and the full
 * artist and album lists in the background, then hands the tracks to TrackAdapter. Tapping a row
 * either opens the now-playing screen, when that track is already active in the current zone, or
 * starts PlayTrackTask. IconUpdateThread posts to RefreshHandler every five seconds so rows redraw
 * their playback indicators, and the lifecycle overrides start and terminate that thread.
 * Progress, error and refresh work goes through Handler subclasses that hold weak references, so
 * queued messages don't keep the fragment reachable.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtLoader;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorView;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayPlaylistTracksListFragment extends ListFragment {

    /**
     * Package-visible, and nothing in this class assigns them; cancelTasks cancels whichever ones
     * are set.
     */
    RemoveTrackTask removeTask;
    EnqueuePlaylistTask enqueueTask;

    /**
     * Rows shown by the list. This field stays null until a load returns a non-empty list, and
     * showItemMenu treats null the same as empty.
     */
    List<GooglePlayTrack> tracks;
    /**
     * Filled on TracksLoadTask's worker thread and searched by name in findArtistForTrack and
     * findAlbumForTrack.
     */
    private List<GooglePlayArtist> artists;
    private List<GooglePlayAlbum> albums;

    ImageView albumArt;

    /**
     * Both option menus are dismissed in cancelTasks when set.
     */
    protected GooglePlayTrackOptions itemMenu;
    public GooglePlayTrackOptions pendingMenu;

    PlayTrackTask playTask;
    private TracksLoadTask tracksTask;
    /**
     * Popup that is currently open. While it is set, hasPopupMenu returns true and the periodic
     * redraw in refreshNowPlayingIcon is skipped.
     */
    PopupMenu popupMenu;

    private IconUpdateThread iconUpdateThread;
    private RefreshHandler refreshHandler;

    private RefreshPlaylistTask refreshTask;

    private PlayerManager player;

    private PlayFiController controller;
    private TrackAdapter adapter;
    private TextView titleView;
    private TextView subtitleView;
    private TextView countView;
    private TextView emptyText;
    private ImageView menuButton;
    private LinearLayout loadingContainer;

    private ProgressDialog progressDialog;
    private DialogHandler dialogHandler;
    private ErrorHandler errorHandler;

    private AppSession deviceState;
    /**
     * Set to true just before the first load in c, and cleared in Ga and Da; Ea starts a reload
     * only while it is false.
     */
    private boolean isLoading;
    /**
     * Used only as the log tag for AppLog calls.
     */
    private final String packageName = "com.example.playfi";
    private final String logPrefix = "GooglePlayPlaylistTracksListFragment - ";
    
    GooglePlayMusicManager musicService;
    AlbumArtLoader playlistLoader;

    GooglePlayPlaylist playlist;

    /**
     * The handlers are built here so they exist before any task or thread posts to them. Each
     * holds only a weak reference back to this fragment.
     */
    public GooglePlayPlaylistTracksListFragment() {
        dialogHandler = new DialogHandler(this);
        errorHandler = new ErrorHandler(this);
    }

    /**
     * cancel(true) asks each running task to stop and lets its worker thread be interrupted. The
     * popup reference is dropped after a() so hasPopupMenu reports false from then on.
     */
    private void cancelTasks() {
        if(tracksTask != null) {
            tracksTask.cancel(true);
        }
            
        if (pendingMenu != null) {
            pendingMenu.dismiss();
        }

        if (itemMenu != null) {
            itemMenu.dismiss();
        }
            
        if (enqueueTask != null) {
            enqueueTask.cancel(true);
        }
        if (removeTask != null) {
            removeTask.cancel(true);
        }
        if(refreshTask != null){
        	refreshTask.cancel(true);
        }
            
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Builds the dialog lazily. dismissProgressDialog nulls it, so each show after a dismiss gets
     * a fresh dialog.
     */
    final void showProgress() {
        if(progressDialog == null)
            createProgressDialog();
        progressDialog.show();
    }

    /**
     * Posts message 0 to dialogHandler instead of dismissing directly, so the dismissal runs on
     * the looper thread that built the handler, whichever callback calls this.
     */
    final void hideProgress() {
        dialogHandler.sendEmptyMessage(0);
    }

    /**
     * Runs hide, cancel and dismiss in turn and swallows IllegalArgumentException. The reference
     * is then nulled whether or not the calls succeeded, so showProgress never reuses a broken
     * dialog.
     */
    private void dismissProgressDialog(Message m) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                //Do nothing - but need to release handle on progress dialog and make it null
            }
            progressDialog = null;
        }
    }

    /**
     * Non-cancelable, so touches and back presses don't close it through the default behaviour;
     * key events go to DialogKeyListener.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new ProgressDialogKeyListener());
    }

    /**
     * Row click handler. The position indexes tracks directly, which holds because the adapter is
     * built from that same list.
     */
    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        GooglePlayTrack selectedTrack = tracks.get(position);
        boolean trackPlaying = false;

        //Single Selection - launch Player and play the selected track within the context of the playlist

        if ((player.isPlaying(deviceState.getCurrentZone()) || player.isPaused(deviceState.getCurrentZone())) &&
                (player.getPlaybackSource(deviceState.getCurrentZone()) == PlaybackSource.GOOGLE_PLAY_MEDIA)
                && (musicService.getCurrentTrack() != null)
                && (musicService.getCurrentTrack().getTrackID() != null)
                && (musicService.getCurrentTrack().getTrackID().equalsIgnoreCase(selectedTrack.getTrackID()))) {
            trackPlaying = true;
        }

        if (trackPlaying) {
            openNowPlaying();
            return;
        }

        // A new task is built on every click because an AsyncTask instance can run only once.
        playTask = new PlayTrackTask();
        playTask.execute(selectedTrack);
    }

    /**
     * Builds and shows a popup for either the whole playlist or one track. For a playlist with no
     * tracks loaded, the shuffle, add-to-queue and add-to-playlist items are removed; any other
     * data type gets no menu resource inflated.
     */
    protected void showItemMenu(View target, Object data) {
        PopupMenu menu = new PopupMenu(getActivity(), target);

        if (data instanceof GooglePlayPlaylist) {
            menu.getMenuInflater().inflate(R.menu.google_play_music_playlist_menu, menu.getMenu());
            if (tracks == null || tracks.size() == 0) {
                menu.getMenu().removeItem(R.id.shuffle);
                menu.getMenu().removeItem(R.id.addToQueue);
                menu.getMenu().removeItem(R.id.addToPlaylist);
            }
        } else if (data instanceof GooglePlayTrack) {
            menu.getMenuInflater().inflate(R.menu.google_play_music_playlist_track_menu, menu.getMenu());
        }

        menu.setOnMenuItemClickListener(new ItemMenuClickListener(this,data));

        menu.setOnDismissListener(new MenuDismissListener(this));

        // Stored before d() is called, so the five-second redraws pause while this popup is open.
        popupMenu = menu;

        popupMenu.show();

    }

    protected void createItemMenu(Object selectedTarget) {
        // Passes the current playlist and a PlaylistTaskListener bound to this fragment, so
        // actions from the options menu can report back here.
        itemMenu = new GooglePlayTrackOptions(getActivity(), selectedTarget, playlist, new PlaylistTaskListener(this), null);
    }

    /**
     * One OK button only; the negative label is null.
     */
    public void showConnectionError() {
        AlertDialogHelper helper = new AlertDialogHelper();
        PlaylistDialogClickListener listener = new PlaylistDialogClickListener(this);
        helper.show(getActivity(), getString(R.string.Network_Connection_Failure), getString(R.string.Please_Try_Again_Later), 
                getString(R.string.OK), null, listener, false);
    }
    
    /**
     * Keeps the task reference so cancelTasks can cancel it.
     */
    public void refreshPlaylist(){
    	refreshTask = new RefreshPlaylistTask();
    	refreshTask.execute();
    }
    
    /**
     * Logs onCreateView. It fetches the singletons only when they are missing, builds the art
     * loader with getActivity()'s application context, and returns the inflated list layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(packageName, logPrefix + "onCreateView()");

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }
        
        if(musicService == null){
        	musicService = GooglePlayMusicManager.getInstance();
        }

        deviceState = AppSession.getInstance();

        playlistLoader = new AlbumArtLoader(getActivity().getApplicationContext());

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.generic_fragment_list_with_container_progressbar_and_empty_text, container, false);

        // Must exist before the icon thread starts, because run() posts to refreshHandler straight
        // away.
        refreshHandler = new RefreshHandler(this);

        // Like the same check in Ea, this null check keeps at most one referenced icon thread
        // running.
        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        return v;
    }

    /**
     * setupViews runs before the load because TracksLoadTask's callbacks write to countView,
     * emptyText and loadingContainer, and the load reads the playlist that setupViews sets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        setupViews();

        isLoading = true;
        tracksTask = new TracksLoadTask();
        tracksTask.execute();
    }

    private void setupViews() {
        // With attachToRoot true, inflate returns the container itself, so the header lookups
        // below search the whole container.
        View lv = getView();
        View parent = getActivity().getLayoutInflater().inflate(R.layout.generic_list_item_art_text_subtext_subtext_playicon_menu,
                (ViewGroup) lv.findViewById(R.id.fragmentContainerLayout), true);

        albumArt = (ImageView) parent.findViewById(R.id.album_art);
        menuButton = (ImageView) parent.findViewById(R.id.context_menu);

        titleView = (TextView) parent.findViewById(R.id.text1);
        subtitleView = (TextView) parent.findViewById(butterknife.R.id.text2);
        countView = (TextView) parent.findViewById(R.id.text3);

        // The header row reuses the track row layout, so its playback indicator is hidden here.
        PlaybackIndicatorView playing = new PlaybackIndicatorView(parent);
        playing.setVisibility(View.GONE);

        emptyText = (TextView) lv.findViewById(android.R.id.empty);
        loadingContainer = (LinearLayout) lv.findViewById(R.id.progressContainer);

        menuButton.setOnClickListener(new ContextMenuClickListener(this));

        // The playlist comes from the serializable entry "GoogleplayPlaylistObj". Every later
        // load, refresh and delete uses this field.
        if (getArguments() != null) {
            playlist = (GooglePlayPlaylist) getArguments().getSerializable("GoogleplayPlaylistObj");
            titleView.setText(playlist.getPlaylistName());
            subtitleView.setText(getActivity().getResources().getString(R.string.My_Playlist));
        } else {
            getActivity().finish();
        }

        playlistLoader.loadPlaylistArt(playlist, new PlaylistLoadCallback(this));
    }

    /**
     * Logs onStop. It terminates the icon thread and clears isLoading so a later Ea may start a
     * reload.
     */
    @Override
    public void onStop() {
        AppLog.debug(packageName, logPrefix + "onStop()");

        super.onStop();

        isLoading = false;

        if (iconUpdateThread != null) {
            AppLog.info(packageName, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }
    }

    /**
     * Same cleanup as Ga, done before the superclass call.
     */
    @Override
    public void onPause() {
        if (iconUpdateThread != null) {
            AppLog.info(packageName, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

        isLoading = false;

        super.onPause();
    }

    /**
     * Redraws the rows at once so the indicators reflect playback changes made while the fragment
     * was hidden, then restarts the icon thread.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        // Reload the tracks when the session flag asks for it and no load is running
        if(SessionFlags.getInstance().isRefreshNeeded() && !isLoading){
            if(tracksTask != null){
                tracksTask.cancel(true);
            }
            tracksTask = new TracksLoadTask();
            tracksTask.execute();
        }
    }

    /**
     * Cancels tasks and dismisses menus before stopping the icon thread and calling the
     * superclass.
     */
    @Override
    public void onDestroy() {
        cancelTasks();

        if (iconUpdateThread != null) {
            AppLog.info(packageName, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

        super.onDestroy();
    }

    /**
     * Opens the artist screen with the artist under the "artistobject" key, using request code 0.
     */
    void openArtist(GooglePlayArtist selectedArtist) {
        Intent intent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("artistobject", selectedArtist);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the album screen with the album under the "albumobject" key, using request code 0.
     */
    void openAlbum(GooglePlayAlbum selectedAlbum) {
        Intent intent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("albumobject", selectedAlbum);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Dismisses the spinner that PlayTrackTask showed before it leaves for the player screen.
     */
    private void openNowPlaying() {
        dialogHandler.sendEmptyMessage(0);

        Intent intent = new Intent(getActivity(), GooglePlayMusicNowPlayingActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * The first call creates the adapter and attaches it through setListAdapter. Later calls only swap
     * the adapter's list reference, which keeps the scroll state.
     */
    private void updateTrackList() {
        if (adapter == null) {
            adapter = new TrackAdapter(getActivity(), tracks);
            setListAdapter(adapter);
        } else {
            adapter.setTracks(tracks);
        }
    }

    /**
     * state is 1 while running and 0 once terminate is called.
     */
    private class IconUpdateThread extends Thread {
        int state;

        /**
         * Only clears the flag. The loop notices it after the current sleep, so the thread may
         * live up to five more seconds but posts no further message.
         */
        public void terminate() {
            AppLog.debug(packageName, logPrefix + "NowPlayingIconUpdateThread - terminate()");
            state = 0;
        }

        // Asks the list every 5 seconds to redraw its now-playing icons
        @Override
        public void run() {
            AppLog.debug(packageName, logPrefix + "NowPlayingIconUpdateThread - RUN()");
            state = 1;
            while (state == 1) {
                Message msg = refreshHandler.obtainMessage();
                refreshHandler.sendMessage(msg);
                try {
                    // An interrupt is only logged; the loop then checks state again and keeps
                    // running if it is still 1.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    AppLog.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }
    }

    /**
     * Skipped while a popup is open, because hasPopupMenu is true while popupMenu is set.
     */
    private void refreshNowPlayingIcon(Message m) {
        if (adapter != null && !adapter.hasPopupMenu()) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Maps m.obj, which must be a PlayerError, to a toast message. FILE_SIZE_TOO_SMALL and
     * AUDIO_DURATION_TOO_SHORT share the too-short text, INVALID_METADATA maps to
     * No_Device_Id_Message, and any unlisted error, NO_ERROR included, shows
     * Server_Temporarily_Unavailable.
     */
    public void showPlaybackError(Message m) {
        PlayerError error = (PlayerError) m.obj;

        int messageString;

        switch (error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                messageString = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                messageString = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                messageString = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                messageString = R.string.File_Format_Error_Channels;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                messageString = R.string.File_Format_Error_Unsupported;
                break;
            case UNKNOWN_FILE_FORMAT:
                messageString = R.string.File_Format_Error_Unknown;
                break;
            case INVALID_METADATA:
                messageString = R.string.No_Device_Id_Message;
                break;
            default:
                messageString = R.string.Server_Temporarily_Unavailable;
                break;
        }

        // Dismisses the spinner started by PlayTrackTask before the toast appears.
        dialogHandler.sendEmptyMessage(0);

        Toast.makeText(getActivity(), messageString, Toast.LENGTH_LONG).show();
    }

    /**
     * Tracks get the delete-track title and text. Anything else is worded as a playlist removal,
     * and DeleteConfirmListener receives the item itself.
     */
    void confirmDelete(Object itemToDelete) {
        AlertDialogHelper helper = new AlertDialogHelper();
        DeleteConfirmListener listener = new DeleteConfirmListener(this,itemToDelete);

        if (itemToDelete instanceof GooglePlayTrack) {
            helper.show(getActivity(), getString(R.string.Google_Play_Music_Delete_Track),
                    getString(R.string.Google_Play_Music_Delete_Track_Message),
                    getString(R.string.OK), getString(R.string.Cancel), listener,true);
        } else {
            helper.show(getActivity(), getString(R.string.Google_Play_Music_Delete_Playlist),
                    getString(R.string.Select_OK_To_Remove_This_Playlist),
                    getString(R.string.OK), getString(R.string.Cancel), listener,true);
        }
    }

    /**
     * Linear scan that returns the first artist whose name equals the track's artist name exactly,
     * case included. It returns null when the list is null or empty, when selectedTrack is null,
     * or when no name matches.
     */
    GooglePlayArtist findArtistForTrack(GooglePlayTrack selectedTrack){
        if(artists != null && artists.size() > 0){
            for(int i=0;i<artists.size();i++){
                GooglePlayArtist tmp_artist = artists.get(i);
                if((tmp_artist != null) && (selectedTrack != null)){
                    AppLog.debug(packageName, logPrefix + "======= getArtistNameForCurrentTrack() =======:" + selectedTrack.getArtistNameForCurrentTrack());
                    AppLog.debug(packageName, logPrefix + "======= artist.getArtistName() ===============:" + tmp_artist.getArtistName());
                    if(selectedTrack.getArtistNameForCurrentTrack() != null
                            && tmp_artist.getArtistName()!= null && selectedTrack.getArtistNameForCurrentTrack().equals(tmp_artist.getArtistName())){
                        AppLog.debug(packageName, logPrefix + "======= Got Artist for selected Track ======:");
                        return tmp_artist;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Same scan as findArtistForTrack, but it matches the track's album name against each album
     * title exactly.
     */
    GooglePlayAlbum findAlbumForTrack(GooglePlayTrack selectedTrack){
        if(albums != null && albums.size() > 0){
            for(int i=0;i<albums.size();i++){
                GooglePlayAlbum tmp_album = albums.get(i);
                if((tmp_album != null) && (selectedTrack != null)){
                    AppLog.debug(packageName, logPrefix + "======= getAlbumNameForCurrentTrack() =======:" + selectedTrack.getAlbumNameForCurrentTrack());
                    AppLog.debug(packageName, logPrefix + "======= album.getAlbumTitle() ==============:" + tmp_album.getAlbumTitle());
                    if(selectedTrack.getAlbumNameForCurrentTrack() != null
                            && tmp_album.getAlbumTitle()!= null && selectedTrack.getAlbumNameForCurrentTrack().equals(tmp_album.getAlbumTitle())){
                        AppLog.debug(packageName, logPrefix + "======= Got Album for selected Track ======:");
                        return tmp_album;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Keeps its own list reference, and getCount, getItem and getView read that reference instead
     * of the superclass's storage, so setTracks can swap the data without changing ArrayAdapter's
     * list. The constructor also sets the outer player field.
     */
    class TrackAdapter extends ArrayAdapter<GooglePlayTrack> {
        private List<GooglePlayTrack> tracks;
        private Context context;
        private LayoutInflater inflater;
        @SuppressWarnings("unused")
        private boolean initialized;

        TrackAdapter(Context c, List<GooglePlayTrack> t) {
            super(c, R.layout.generic_list_item_text_subtext_playicon_menu, t);
            context = c;
            tracks = t;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            initialized = false;
            player = PlayerManager.getInstance();
        }

        /**
         * Replaces the list and redraws. The list must be non-null, since getCount calls size() on
         * it.
         */
        public void setTracks(List<GooglePlayTrack> newTracks) {
            tracks = newTracks;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tracks.size();
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the ID, so IDs are not stable across list swaps.
            return position;
        }

        /**
         * Caches the row's child views in the row tag so recycled rows skip findViewById.
         */
        protected class ViewHolder {
            public TextView titleView;
            public TextView subtitleView;
            public ImageView menuButton;
            PlaybackIndicatorView playIcon;

        }

        @Override
        public GooglePlayTrack getItem(int position) {
            return tracks.get(position);
        }

        /**
         * Reuses convertView when given. Otherwise it inflates the row layout and stores a
         * ViewHolder in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View v = convertView;

            if (v == null) {
                viewHolder = new ViewHolder();
                v = inflater.inflate(R.layout.generic_list_item_text_subtext_playicon_menu, parent, false);
                viewHolder.titleView = (TextView) v.findViewById(R.id.text1);
                viewHolder.subtitleView = (TextView) v.findViewById(butterknife.R.id.text2);
                viewHolder.playIcon = new PlaybackIndicatorView(v);
                viewHolder.menuButton = (ImageView) v.findViewById(R.id.context_menu);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            GooglePlayTrack track = tracks.get(position);

            viewHolder.titleView.setText(track.getTrackName());
            
            if(!org.apache.commons.lang3.StringUtils.isBlank(track.getArtistNameForCurrentTrack())){
            	viewHolder.subtitleView.setText(track.getArtistNameForCurrentTrack());
            }

            // Same test as the row click in a: the ID matches ignoring case, the source is
            // GOOGLE_PLAY_MEDIA, and the current zone is playing or paused. Matching rows start
            // their indicator animation and all others reset it.
            if ((musicService.getCurrentTrack() != null)
                    && (musicService.getCurrentTrack().getTrackID() != null)
                    && (musicService.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID()))
                    && (PlayerManager.getInstance().getPlaybackSource(AppSession.getInstance().getCurrentZone()) ==
                    PlaybackSource.GOOGLE_PLAY_MEDIA) && (PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone())
                    || PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone()))) {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.playIcon.startIndicators();
            } else{
                viewHolder.playIcon.setVisibility(View.GONE);
                viewHolder.playIcon.resetIndicators();
            }

            // A new listener is bound on every getView so a recycled row always refers to the
            // track it now shows.
            viewHolder.menuButton.setOnClickListener(new TrackMenuClickListener(GooglePlayPlaylistTracksListFragment.this, track));
            return v;
        }
        
        /**
         * Reads the outer fragment's popupMenu, so it reports true for any open popup, not only
         * one from this adapter.
         */
        public boolean hasPopupMenu(){
        	if(popupMenu != null){
        		return true;
        	}
        	else{
        		return false;
        	}
        }

    }
    
    
    /**
     * tracks stays in this task until onPostExecute, which runs on the UI thread, while artists
     * and albums are written straight to the outer fields from the worker thread.
     */
    private class TracksLoadTask extends AsyncTask<Void, Void, Void> {
        List<GooglePlayTrack> tracks;

        @Override
        protected Void doInBackground(Void... v) {
            tracks = musicService.getPlaylistTracks(playlist);
            
            artists = musicService.getArtists();
            
            albums = musicService.getAlbums();
            
            return null;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected void onPostExecute(Void v) {
            hideLoading();
            
            // A null or empty result leaves the outer list unchanged and only shows
            // No_Results_Found.
            if (tracks != null && !tracks.isEmpty()) {

                GooglePlayPlaylistTracksListFragment.this.tracks = tracks;

                int count = GooglePlayPlaylistTracksListFragment.this.tracks.size();

                // The plural text is chosen by count. For example, 1 formats SONG with 1 and 5
                // formats SONGS with 5; 0 never reaches here.
                countView.setText(String.format(getString( count > 1 ? R.string.SONGS : R.string.SONG),count));


                updateTrackList();
            } else {
                emptyText.setText(R.string.No_Results_Found);
            }
        }
    }

    
    
    /**
     * Refreshes the library, then reloads the tracks if the refresh succeeded.
     */
    private class RefreshPlaylistTask extends AsyncTask<Void, Boolean, Boolean> {

        GooglePlayErrorCode errorCode;

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // Returns refreshLibrary's result. On GooglePlayMusicException the error code is
                // stored and false is returned.
                return musicService.refreshLibrary();
            } catch (GooglePlayMusicException e) {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
            }

            return false;
        }

        @Override
        protected void onCancelled() {
            hideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
            // Sets the reload flag that Ea checks, so the track list reloads when the fragment
            // resumes.
            SessionFlags.getInstance().setRefreshNeeded(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideProgress();
            super.onPostExecute(result);

            // The branches are checked in order. A timeout shows the connection dialog first;
            // otherwise, if not logged in, the result is set to 673 and the screen finishes;
            // otherwise a true result replaces any running load with a new one.
            if(errorCode == GooglePlayErrorCode.CONNECTION_TIMEOUT){
                showConnectionError();
            }
            else if(!musicService.isLoggedIn()){
                getActivity().setResult(673);
                getActivity().finish();
            }
            else if(result){
                if(tracksTask != null){
					tracksTask.cancel(true);
				}
				tracksTask = new TracksLoadTask();
				tracksTask.execute();
            }
        }
    }

    /**
     * Deletes either one track from the playlist or the whole playlist, depending on the type of
     * its single argument.
     */
    class RemoveTrackTask extends AsyncTask<Object, Void, Boolean>{

        GooglePlayErrorCode errorCode;
        List<GooglePlayTrack> remainingTracks;
        Object removedItem;

        @Override
        protected void onPostExecute(Boolean result) {
            hideProgress();

            // A timeout returns early with the connection dialog and shows neither toast.
            if(errorCode == GooglePlayErrorCode.CONNECTION_TIMEOUT){
                showConnectionError();
                return;
            }

            if(result){
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Removed), Toast.LENGTH_SHORT).show();
                if(removedItem instanceof GooglePlayTrack){  //Removed Track - update track list, else this was a Playlist, so leave fragment
                    // For example, if a 3-track playlist loses one track and the refetch returns
                    // 2, the list is replaced and the count reads 2 with SONGS. An empty or null
                    // refetch instead removes the track locally and blanks the count.
                    if(remainingTracks != null && !remainingTracks.isEmpty()){
                        tracks = remainingTracks;
                        int count = tracks.size();
                        countView.setText(String.format(getString( count > 1 ? R.string.SONGS : R.string.SONG),count));
                        updateTrackList();
                    }
                    else{
                        tracks.remove((GooglePlayTrack)removedItem);
                        
                        countView.setText("");
                        emptyText.setText(R.string.No_Results_Found);
                    }
                }
                else{
                    // The whole playlist was removed, so this screen has nothing left to show and
                    // closes.
                    getActivity().finish();
                }
            }
            else{
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Unable_To_Remove), Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            hideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... arg0) {
            boolean isRemoved = true;
            if(arg0 != null){
                // Exactly one argument is expected. A GooglePlayTrack is deleted from the
                // playlist; any other object is cast to GooglePlayPlaylist.
                if(1 == arg0.length){
                    if(arg0[0] instanceof GooglePlayTrack){
                        try {
                    		removedItem = (GooglePlayTrack)arg0[0];
                            isRemoved = musicService.deletePlaylistTrack((GooglePlayTrack)arg0[0]);
                            if(isRemoved){
                                // The list is refetched only after a successful delete, so
                                // remainingTracks stays null on failure.
                                remainingTracks = musicService.getPlaylistTracks(playlist);
                            }
                        } catch (GooglePlayMusicException e) {
                            e.printStackTrace();
                            errorCode = e.getErrorEnum();
                            isRemoved = false;
                        }
                    }
                    else{
                        try {
                        	removedItem = (GooglePlayPlaylist)arg0[0];
                            isRemoved = musicService.deletePlaylist((GooglePlayPlaylist)arg0[0]);
                        } catch (GooglePlayMusicException e) {
                            e.printStackTrace();
                            errorCode = e.getErrorEnum();
                            isRemoved = false;
                        }
                    }
                }
            }

            return isRemoved;
        }

    }
    
    /**
     * Spinner wrapped around fetching the given playlist's tracks and enqueuing them. Nothing is
     * enqueued if the fetch returns null or empty, or if the argument count isn't one.
     */
    class EnqueuePlaylistTask extends AsyncTask<GooglePlayPlaylist, Void, Void>{

        @Override
        protected void onCancelled() {
            hideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(GooglePlayPlaylist... data) {
            if(data != null && 1 == data.length){
                List<GooglePlayTrack> tracks = musicService.getPlaylistTracks(data[0]);
                if(tracks != null && !tracks.isEmpty()){
                    musicService.enqueueTracks(tracks);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            hideProgress();
            super.onPostExecute(result);
        }

    }
    
    class PlayTrackTask extends AsyncTask<GooglePlayTrack, Void, PlayerError> {
    	
        Exception e;
        
        @Override
        protected PlayerError doInBackground(GooglePlayTrack... tracks) {
            try {
                if (tracks != null && tracks.length != 0) {
                    // With a track, playback starts from that track within the full playlist list;
                    // with no argument, the whole list is played through playTracks with true. Any
                    // exception is stored for onPostExecute and null is returned.
                    return musicService.playTrack(tracks[0], GooglePlayPlaylistTracksListFragment.this.tracks, deviceState.getCurrentZone());
                } else {
                    return musicService.playTracks(GooglePlayPlaylistTracksListFragment.this.tracks, true, deviceState.getCurrentZone());
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.e = e;
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(PlayerError error) {
            super.onPostExecute(error);

            // An exception wins over the returned value. "" + getMessage() shows the text "null"
            // when there is no message. NO_ERROR opens the now-playing screen, which also
            // dismisses the spinner, and any other error goes through errorHandler to
            // showPlaybackError.
            if (e != null) {
                Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                hideProgress();
            } else if (error == PlayerError.NO_ERROR) {
                openNowPlaying();
            } else {
                Message message = errorHandler.obtainMessage();
                message.obj = error;
                errorHandler.sendMessage(message);
            }

        }

    }
    
    /**
     * Every message, whatever its content, dismisses the dialog. Once the fragment has been
     * collected, messages are dropped.
     */
    static class DialogHandler extends Handler {
        private final WeakReference<GooglePlayPlaylistTracksListFragment> owner;

        DialogHandler(GooglePlayPlaylistTracksListFragment f) {
            owner = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayPlaylistTracksListFragment f = owner.get();
            if (f != null) {
                f.dismissProgressDialog(msg);
            }
        }
    }

    /**
     * Expects msg.obj to hold a PlayerError for showPlaybackError.
     */
    static class ErrorHandler extends Handler {
        private final WeakReference<GooglePlayPlaylistTracksListFragment> owner;

        ErrorHandler(GooglePlayPlaylistTracksListFragment f) {
            owner = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayPlaylistTracksListFragment f = owner.get();
            if (f != null) {
                f.showPlaybackError(msg);
            }
        }
    }
    
    /**
     * The constructor is private but still reachable from the enclosing fragment, which is the
     * only place that creates one.
     */
    static class RefreshHandler extends Handler {
        private final WeakReference<GooglePlayPlaylistTracksListFragment> owner;

        @Override
        public void handleMessage(Message msg) {
            GooglePlayPlaylistTracksListFragment f = owner.get();
            if (f != null) {
                f.refreshNowPlayingIcon(msg);
            }
        }

        private RefreshHandler(GooglePlayPlaylistTracksListFragment f) {
            owner = new WeakReference<>(f);
        }
    }
}
