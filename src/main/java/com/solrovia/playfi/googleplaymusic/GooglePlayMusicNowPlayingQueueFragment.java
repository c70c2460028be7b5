/*
 * Shows the current play queue as a drag-and-drop list, where the user can play, reorder, remove
 * or enqueue tracks and jump to artist or album pages. The queue comes from the music manager
 * singleton and is held in tracks. The drop handler, menu actions and background tasks all replace
 * tracks and then push it into the adapter through updateAdapter. Playback, removal and loading
 * run in AsyncTasks whose callbacks show either the progress dialog or the progress container, and
 * the dialog is always torn down through ProgressHandler. A background thread posts a message
 * every five seconds so rows redraw and the now-playing indicator follows the player, and three
 * static handlers route messages back to the fragment through weak references.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtLoader;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorView;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayMusicNowPlayingQueueFragment extends ListFragment {

    private static String LOG_TAG = "com.solrovia.playfi.googleplaymusic";
    private static String LOG_PREFIX = " GooglePlayMusicNowPlayingQueueListFragment - ";

    /**
     * Receives a PlayerError in msg.obj from PlayTrackTask and turns it into a toast through
     * showPlayerError.
     */
    private ErrorHandler errorHandler = new ErrorHandler(this);
    /**
     * Created when the view is inflated, before the icon thread starts, because the thread's loop
     * sends every message to this handler.
     */
    private UiHandler uiHandler;
    /**
     * At most one refresh thread is kept here; null means none is running, and every method that
     * terminates it also nulls it so the next resume starts a fresh one.
     */
    private IconUpdateThread iconThread;
    private GooglePlayTrackOptions trackDialog;
    private PlayTrackTask playTask;
    private LoadQueueTask loadTask;
    /**
     * Kept in fields so cancelTasks can cancel whichever of these tasks was last started.
     */
    protected RemoveTrackTask removeTask;
    /**
     * Non-null only while a track menu is showing; showTrackMenu sets it, and the dismiss listener
     * or cancelTasks clears it. The adapter reads it to hold back periodic refreshes.
     */
    PopupMenu popupMenu;
    TrackQueueAdapter adapter;
    /**
     * The queue as last read from the manager. List positions index into it, so every reassignment
     * must be followed by updateAdapter or rows and taps will refer to different lists.
     */
    List<GooglePlayTrack> tracks;
    /**
     * Snapshot taken in setupList, used only for the name lookups in findArtistForTrack and
     * findAlbumForTrack.
     */
    private List<GooglePlayArtist> artists;
    private List<GooglePlayAlbum> albums;
    /**
     * Set true only after the first setup and false on pause or stop; a resume with the refresh
     * flag set re-runs setupList only while this is false.
     */
    private boolean isActive;

    /**
     * Any message sent here tears down the progress dialog, so hideProgress can be called from
     * task callbacks without touching the dialog directly.
     */
    private ProgressHandler progressHandler = new ProgressHandler(this);
    /**
     * Built lazily and set back to null after every hide, so each showProgressDialog call works
     * with a new dialog.
     */
    private ProgressDialog progressDialog;

    GooglePlayMusicManager musicManager;
    private AppSession appSession;
    private PlayerManager player;

    private TextView emptyView;
    /**
     * Swapped with the list while a drop or removal is being applied.
     */
    private LinearLayout progressContainer;

    private DragSortListView.DropListener dropListener = new TrackDropListener();
    private DragSortListView.RemoveListener removeListener = new TrackRemoveListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(LOG_TAG, LOG_PREFIX + "onCreateView()");

        // The singletons are fetched only when the field is still null, so an instance already
        // placed in a field is kept; appSession is always re-fetched.
        if (player == null) player = PlayerManager.getInstance();
        if (musicManager == null) musicManager = GooglePlayMusicManager.getInstance();
        appSession = AppSession.getInstance();

        final View view;

        // Inflates the drag-sort layout that carries the list, the progress container and the
        // empty text that setupList looks up.
        view = inflater.inflate(
                com.dish.playfi.R.layout.generic_fragment_activity_drag_sort_with_progressbar_and_empty_text, container, false);

        // Refreshes the list when the icon update thread asks for it.
        uiHandler = new UiHandler(this);

        // Thread for updating the icon on the Track Queue Screen
        if (iconThread == null) {
            // A thread is started only when none exists, so two threads never post refreshes at
            // once; the resume path repeats the same check.
            iconThread = new IconUpdateThread();
            iconThread.start();
        }

        return view;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        AppLog.debug(LOG_TAG, LOG_PREFIX + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Fast scrolling is turned off on the list before the drag-sort setup below.
        getListView().setFastScrollEnabled(false);

        if (player == null) player = PlayerManager.getInstance();
        if (musicManager == null) musicManager = GooglePlayMusicManager.getInstance();
        appSession = AppSession.getInstance();
        // Marked active before setupList so a resume that follows directly does not run the setup
        // a second time.
        isActive = true;
        setupList();

    }

    private void setupList() {

        // Looks up the empty text view and the progress container by id in the inflated layout;
        // both are used later by the show and hide helpers.
        emptyView = (TextView) getView().findViewById(android.R.id.empty);
        progressContainer = (LinearLayout) getView().findViewById(com.dish.playfi.R.id.progressContainer);

        // Setup drag and drop
        DragSortListView listView = (DragSortListView) (this.getView().findViewById(android.R.id.list));
        // Reorders go to TrackDropListener and removals go to TrackRemoveListener, which runs
        // RemoveTrackTask off the main thread.
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);

        DragSortController dslvController = new DragSortController(listView);

        // The controller is given the selected-item background colour and the id of the drag
        // handle in each row layout.
        dslvController.setBackgroundColor(getResources().getColor(com.dish.playfi.R.color.googleplaymusic_list_item_selected_background_color));
        dslvController.setDragHandleId(com.dish.playfi.R.id.drag_handle);
        dslvController.setRemoveEnabled(true);
        dslvController.setSortEnabled(true);

        // The same controller acts as both float view manager and touch listener, so one object
        // handles the drag from start to drop.
        listView.setFloatViewManager(dslvController);
        listView.setOnTouchListener(dslvController);
        listView.setDragEnabled(true);
        // Cleared so a menu reference left over from before a re-setup cannot keep holding back
        // list refreshes.
        popupMenu = null;

        // Load the artists, albums and tracks of the queue
        this.artists = musicManager.getArtists();
        this.albums = musicManager.getAlbums();
        // Any exception from getQueue is dropped and leaves tracks unchanged; on a first setup it
        // stays null and the empty-text branch below is taken.
        try {
            this.tracks = musicManager.getQueue();
        } catch (Exception e) { }

        // The adapter and scroll listener are attached only when there is at least one track;
        // ScrollListener calls into the adapter, so it must not exist without one.
        if (this.tracks != null && this.tracks.size() != 0) {
            updateAdapter();
            getListView().setOnScrollListener(new ScrollListener());
        } else {
            emptyView.setText(com.dish.playfi.R.string.No_Matching_Tracks);
        }
    }

    /**
     * Maps a playback error to a message string. Both too-short cases share one string, so
     * FILE_SIZE_TOO_SMALL shows the same toast as AUDIO_DURATION_TOO_SHORT. Any value not listed
     * falls through to the server-unavailable message.
     */
    private void showPlayerError(Message msg) {
        PlayerError playerError = (PlayerError) msg.obj;
        int stringId;
        switch (playerError) {
            case BIT_DEPTH_NOT_SUPPORTED:
                stringId = com.dish.playfi.R.string.File_Format_Error_Bit_Depth;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                stringId = com.dish.playfi.R.string.File_Format_Error_Sample_Rate;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                stringId = com.dish.playfi.R.string.File_Format_Error_Channels;
                break;
            case AUDIO_DURATION_TOO_SHORT:
            case FILE_SIZE_TOO_SMALL:
                stringId = com.dish.playfi.R.string.File_Format_Error_Too_Short;
                break;
            case INVALID_METADATA:
                stringId = com.dish.playfi.R.string.No_Device_Id_Message;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                stringId = com.dish.playfi.R.string.File_Format_Error_Unsupported;
                break;
            case UNKNOWN_FILE_FORMAT:
                stringId = com.dish.playfi.R.string.File_Format_Error_Unknown;
                break;
            default:
                stringId = com.dish.playfi.R.string.Server_Temporarily_Unavailable;
                break;
        }
        // PlayTrackTask leaves its progress dialog up on a playback error, so it is hidden here
        // before the toast appears.
        hideProgress();
        Toast.makeText(getActivity(), stringId, Toast.LENGTH_LONG).show();
    }

    /**
     * The message content is ignored. Redraws are skipped while a track menu is open, and
     * PopupDismissListener redraws once the menu closes.
     */
    private void refreshAdapter(Message msg) {
        if (adapter != null && !adapter.isPopupMenuShowing()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The spinner cannot be cancelled by the user; it goes away only through hideProgress, and its
     * key listener swallows the search key.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(com.dish.playfi.R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new ProgressKeyListener());
    }

    /**
     * Posts to progressHandler instead of dismissing directly, so the actual teardown always
     * happens in hideProgressDialog on the handler's thread.
     */
    final void hideProgress() {
        progressHandler.sendEmptyMessage(0);
    }

    final void showProgressDialog() {
        if (progressDialog == null) createProgressDialog();
        progressDialog.show();
    }

    /**
     * Does nothing unless a dialog exists and is showing. An IllegalArgumentException during
     * teardown is swallowed, and the field is still cleared so the next show builds a new dialog.
     */
    private void hideProgressDialog(Message msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) { }
            progressDialog = null;
        }
    }

    /**
     * Hides the list behind the spinner while the queue is being changed.
     */
    private void showProgressContainer() {
        progressContainer.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

    /**
     * Reverses showProgressContainer; every path that shows the container ends by calling this.
     */
    private void showList() {
        progressContainer.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            tracks = musicManager.getQueue();
            updateAdapter();
        }

        if (iconThread == null) {
            iconThread = new IconUpdateThread();
            iconThread.start();
        }
        if (SessionFlags.getInstance().isRefreshNeeded() && !isActive) setupList();
    }

    @Override
    public void onPause() {
        if (iconThread != null) {
            AppLog.info(LOG_TAG, "onPause() - terminating mIconUpdateThread");
            iconThread.terminate();
            iconThread = null;
        }

        isActive = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        AppLog.debug(LOG_TAG, LOG_PREFIX + "onStop()");
        super.onStop();
        isActive = false;
        if (iconThread != null) {
            AppLog.info(LOG_TAG, "onStop() - terminating mIconUpdateThread");
            iconThread.terminate();
            iconThread = null;
        }
    }

    @Override
    public void onDestroy() {
        cancelTasks();
        if (iconThread != null) {
            AppLog.info(LOG_TAG, "onDestroy() - terminating mIconUpdateThread");
            iconThread.terminate();
            iconThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        GooglePlayTrack track = tracks.get(position);

        // Selecting the track that is already playing only opens the "Now Playing" screen.
        boolean isCurrentTrack = false;
        if ((player.isPlaying(appSession.getCurrentZone())
                || player.isPaused(appSession.getCurrentZone()))
                && player.getPlaybackSource(appSession.getCurrentZone())
                == PlaybackSource.DEEZER_TRACK) {
            if (musicManager.getCurrentTrack() != null) {
                if (musicManager.getCurrentTrack().getTrackID() != null) {
                    if (musicManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID())) {
                        isCurrentTrack = true;
                    }
                }
            }
        }
        if (isCurrentTrack) {
            openNowPlaying();
        } else {
            playTask = new PlayTrackTask();
            playTask.execute(track);
        }

    }

    /**
     * Builds an intent for GooglePlayMusicNowPlayingActivity and passes it on with request code 0.
     * The same method serves both a tap on the current track and a successful PlayTrackTask.
     */
    private void openNowPlaying() {
        // Hide the progress dialog through the handler before opening Now Playing.
        progressHandler.sendEmptyMessage(0);
        Intent intent = new Intent(getActivity(), GooglePlayMusicNowPlayingActivity.class);
        startActivityForResult(intent, 0);
    }

    void showTrackDialog(GooglePlayTrack track) {
        trackDialog = new GooglePlayTrackOptions(
                getActivity(), track, new TrackDialogListener(), null);
    }

    /**
     * The first call creates the adapter and installs it; later calls only swap its list, so the
     * list view keeps a single adapter. Callers must assign tracks before calling.
     */
    final void updateAdapter() {
        if (adapter == null) {
            adapter = new TrackQueueAdapter(getActivity(), tracks);
            setListAdapter(adapter);
        } else {
            adapter.setTracks(tracks);
        }
    }

    /**
     * Polls by sending an empty message to uiHandler right away and then every 5000 ms. running is
     * 1 while looping, and terminate sets it to 0. An interrupt is only logged and the loop
     * carries on.
     */
    private class IconUpdateThread extends Thread {

        int running;

        public void terminate() {
            AppLog.debug(LOG_TAG, LOG_PREFIX + "NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }

        @Override
        public void run() {
            AppLog.debug(LOG_TAG, LOG_PREFIX + "NowPlayingIconUpdateThread - RUN()");
            running = 1;

            while (running == 1) {

                // Ask the UI thread to refresh the list.
                Message message = uiHandler.obtainMessage();
                uiHandler.sendMessage(message);
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    AppLog.error("com.playfi", "Activity - Thread Interrupted" + e);
                }

            }
        }
    }

    /**
     * Inflates the queue menu anchored on the tapped row's menu icon. The item listener receives
     * the track and position captured when the row was bound. The menu is stored in popupMenu
     * before it is shown so refreshes pause for as long as it is open.
     */
    private void showTrackMenu(View v, GooglePlayTrack track, int position) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(com.dish.playfi.R.menu.google_play_music_queue_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new QueueMenuItemListener(track, position));
        popup.setOnDismissListener(new PopupDismissListener());

        popupMenu = popup;
        popupMenu.show();
    }

    // Cancels pending tasks and dismisses open dialogs and menus.
    private void cancelTasks() {
        if (playTask != null) playTask.cancel(true);
        if (removeTask != null) removeTask.cancel(true);
        if (trackDialog != null) trackDialog.dismiss();
        if (loadTask != null) loadTask.cancel(true);
        if (popupMenu != null) {
            // The menu is closed first and the field is cleared afterwards, so no later refresh
            // sees a menu as still showing.
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    /**
     * Shows a network-failure alert that cannot be dismissed by cancelling; only
     * QueueConfirmDialogListener's neutral handler acts on it.
     */
    public void showConnectionError(){

        AlertDialogHelper alertHelper = new AlertDialogHelper();
        AlertDialogHelper.AlertDialogListener listener = new QueueConfirmDialogListener();

        alertHelper.show(getActivity(), getString(com.dish.playfi.R.string.Network_Connection_Failure),
                getString(com.dish.playfi.R.string.Please_Try_Again_Later),
                getString(com.dish.playfi.R.string.OK),
                null, listener, false);

    }

    /**
     * Runs LoadQueueTask; its pre-execute step sets the session refresh flag before loading
     * starts.
     */
    public void startLoading(){
        loadTask = new LoadQueueTask();
        loadTask.execute();
    }

    /**
     * Holds the fragment only through a WeakReference so a queued message does not keep it
     * reachable; if the fragment is already collected, the message is dropped.
     */
    static class UiHandler extends Handler {

        private final WeakReference<GooglePlayMusicNowPlayingQueueFragment> activityRef;

        private UiHandler(GooglePlayMusicNowPlayingQueueFragment frag) {
            activityRef = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicNowPlayingQueueFragment frag = activityRef.get();
            if (frag != null) frag.refreshAdapter(msg);
        }

    }

    /**
     * Same weak-reference pattern as UiHandler, forwarding PlayerError messages from
     * PlayTrackTask.
     */
    static class ErrorHandler extends Handler {

        private final WeakReference<GooglePlayMusicNowPlayingQueueFragment> activityRef;

        ErrorHandler(GooglePlayMusicNowPlayingQueueFragment frag) {
            activityRef = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicNowPlayingQueueFragment frag = activityRef.get();
            if (frag != null) frag.showPlayerError(msg);
        }

    }

    /**
     * Same weak-reference pattern; every message, whatever its content, leads to
     * hideProgressDialog.
     */
    static class ProgressHandler extends Handler {

        private final WeakReference<GooglePlayMusicNowPlayingQueueFragment> activityRef;

        ProgressHandler(GooglePlayMusicNowPlayingQueueFragment frag) {
            activityRef = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicNowPlayingQueueFragment frag = activityRef.get();
            if (frag != null) frag.hideProgressDialog(msg);
        }

    }

    /**
     * getCount and getItem read items, which setTracks replaces, rather than the list given to the
     * superclass constructor. After a swap only these overrides reflect the new queue.
     */
    class TrackQueueAdapter extends ArrayAdapter<GooglePlayTrack> {

        private Context context;
        private List<GooglePlayTrack> items;
        private LayoutInflater inflater;
        private boolean scrolling;
        private AlbumArtLoader artLoader;

        TrackQueueAdapter(Context context, List<GooglePlayTrack> objects) {
            super(context, com.dish.playfi.R.layout.generic_list_item_dragsort_art_text_subtext_playicon_menu, objects);
            this.context = context;
            items = objects;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            scrolling = false;

            // Also fills the outer fragment's player field as a side effect of building the
            // adapter.
            player = PlayerManager.getInstance();
            // The loader is built with the application context rather than the screen's context.
            artLoader = new AlbumArtLoader(getActivity().getApplicationContext());
        }

        protected void setTracks(List<GooglePlayTrack> tracks) {
            items = tracks;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public GooglePlayTrack getItem(int position) {
            return items.get(position);
        }

        /**
         * The id is just the position, so ids follow rows and not tracks when the queue is
         * reordered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * While scrolling, getView skips art loads. Returning to idle redraws the rows so the
         * skipped rows request their art.
         */
        public void setScrolling(boolean isScrolling) {
            scrolling = isScrolling;
            if (!scrolling) notifyDataSetChanged();
        }

        /**
         * Reads the outer popupMenu field, so it reports true from showTrackMenu until the menu is
         * dismissed or cancelTasks runs.
         */
        public boolean isPopupMenuShowing() {
            return popupMenu != null;
        }

        protected class ViewHolder {
            public ImageView albumArt;
            public TextView title;
            public TextView subtitle;
            PlaybackIndicatorView indicator;
            public ImageView contextMenu;
        }

        /**
         * Uses the view holder pattern: ids are looked up only when a row is first inflated, and a
         * recycled row takes its holder from the tag.
         */
        @Override
        public View getView(final int iPosition, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater layoutInflater = inflater;
                convertView =
                        layoutInflater.inflate(com.dish.playfi.R.layout.generic_list_item_dragsort_art_text_subtext_playicon_menu, parent, false);
                holder.albumArt = (ImageView) convertView.findViewById(com.dish.playfi.R.id.album_art);
                holder.title = (TextView) convertView.findViewById(com.dish.playfi.R.id.text1);
                holder.subtitle = (TextView) convertView.findViewById(butterknife.R.id.text2);
                holder.indicator = new PlaybackIndicatorView(convertView);
                holder.contextMenu = (ImageView) convertView.findViewById(com.dish.playfi.R.id.context_menu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GooglePlayTrack track = items.get(iPosition);
            holder.title.setText(track.getTrackName());
            //To avoid NULL artist name in Track Queue list
            if (!org.apache.commons.lang3.StringUtils.isBlank(track.getArtistNameForCurrentTrack())) {
                holder.subtitle.setText(track.getArtistNameForCurrentTrack());
            }

            //Album Art Display Code
            Drawable d = artLoader.getCachedArt(track);
            // Shows a placeholder when no art is cached and starts a load only when not scrolling;
            // AlbumArtCallback redraws the list when a load finishes.
            if (d == null) {
                holder.albumArt.setImageResource(com.dish.playfi.R.drawable.google_music_album_small);
                if (!scrolling) artLoader.loadArt(track, new AlbumArtCallback());
            } else {
                holder.albumArt.setImageDrawable(d);
            }

            // Show the now playing indicator on the track that is currently playing.
            if (musicManager.getCurrentTrack() != null
                    && musicManager.getCurrentTrack().getTrackID() != null
                    && musicManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID())
                    && PlayerManager.getInstance().getPlaybackSource(AppSession.getInstance().getCurrentZone())
                    == PlaybackSource.GOOGLE_PLAY_MEDIA
                    && (PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone())
                    || PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone()))) {
                holder.indicator.setVisibility(View.VISIBLE);
                holder.indicator.startIndicators();
            } else {
                holder.indicator.setVisibility(View.GONE);
                holder.indicator.resetIndicators();
            }

            // A new listener is bound on every call so the menu always receives this row's current
            // track and position.
            holder.contextMenu.setOnClickListener(new TrackMenuClickListener(track, iPosition));
            return convertView;
        }
    }

    /**
     * which is the list position of the removed row; the manager removes that index on a
     * background thread.
     */
    private class TrackRemoveListener implements DragSortListView.RemoveListener {
        public void remove(int which) {
            removeTask = new RemoveTrackTask();
            removeTask.execute(which);
        }
    }

    /**
     * Only the neutral button does anything; the other callbacks are left empty.
     */
    private class QueueConfirmDialogListener implements AlertDialogHelper.AlertDialogListener{

        @Override
        public void onPositiveButtonClick(DialogInterface dialogInterface) {

        }

        @Override
        public void onNegativeButtonClick(DialogInterface dialogInterface) {

        }

        @Override
        public void onNeutralButtonClick(DialogInterface dialogInterface) {
            // Finishes the host activity with result code 706.
            GooglePlayMusicNowPlayingQueueFragment.this.getActivity().setResult(706);
            GooglePlayMusicNowPlayingQueueFragment.this.getActivity().finish();
        }

        @Override
        public void onCancelClick(DialogInterface dialogInterface) {

        }

    }

    private class TrackDropListener implements DragSortListView.DropListener {
        /**
         * The current index is read before moveTrack. Example: current index 2, drag from 5 to 3;
         * the next slot is 3 and equals to, so the track now at 3 becomes the zone's next track.
         * With a five-track queue and current index 4, the next slot 5 is out of range and resets
         * to 0, and because only values above 0 are used, no next track is set.
         */
        public void drop(int from, int to) {
            int currentTrackIndex = musicManager.getCurrentTrackIndex();
            musicManager.moveTrack(from, to);
            showProgressContainer();

            // Position of the track after the current one
            currentTrackIndex++;

            // A track dropped onto the next position replaces the upcoming track.
            int replacementTrack = 0;
            if ((currentTrackIndex) == to) {
                replacementTrack = currentTrackIndex;
                if (replacementTrack >= tracks.size()) {
                    replacementTrack = 0;
                }
            }

            // Re-read after the move so the replacement lookup and the adapter both see the
            // reordered queue.
            tracks = musicManager.getQueue();

            // The zone takes its next track from musicManager's queue, which now holds the
            // new order, so the track at replacementTrack plays next without more calls.

            showList();
            updateAdapter();
        }
    }

    /**
     * Handles callbacks from the track options dialog. PLAY_NEXT inserts after the current track,
     * and any other queue type appends. The list refreshes afterwards, and a dialog failure is
     * ignored.
     */
    private class TrackDialogListener implements GooglePlayTrackOptions.TrackDialogListener {

        @Override
        public void addToQueue(GooglePlayTrack track, GooglePlayTrack.QueueType type) {
            if (type == GooglePlayTrack.QueueType.PLAY_NEXT) {
                musicManager.addNext(track);
            } else {
                musicManager.addToQueue(track);
            }
            tracks = musicManager.getQueue();
            updateAdapter();
        }

        @Override
        public void dialogFailed(Exception e) {
        }

        @Override
        public void searchForAlbum(GooglePlayTrack track) {
            GooglePlayAlbum album = findAlbumForTrack(track);
            if (album != null) {
                openAlbumPage(album);
            } else {
                Toast.makeText(getActivity(),
                        com.dish.playfi.R.string.No_Matching_Albums,
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void search(GooglePlayTrack track) {
            GooglePlayArtist artist = findArtistForTrack(track);
            if (artist != null) {
                openArtistPage(artist);
            } else {
                Toast.makeText(getActivity(),
                        com.dish.playfi.R.string.No_Matching_Artists,
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Consumes only the first search-key event, with repeat count 0, so it does not reach the
     * spinner dialog. Every other key is passed on.
     */
    private class ProgressKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_SEARCH
                    && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Captures the track and position when the row is bound, so the menu acts on that row even
     * after the view is recycled.
     */
    private class TrackMenuClickListener implements View.OnClickListener {

        private int position;
        private GooglePlayTrack track;

        private TrackMenuClickListener(GooglePlayTrack track, int position) {
            this.track = track;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            showTrackMenu(v, track, position);
        }
    }

    /**
     * Shows the progress dialog before starting. An exception is stored and null is returned, and
     * onPostExecute checks error first, so a null result is never compared. On NO_ERROR,
     * openNowPlaying hides the dialog; any other result goes through errorHandler to
     * showPlayerError, which also hides it.
     */
    private class PlayTrackTask extends AsyncTask<GooglePlayTrack, Void, PlayerError> {

        Exception error;

        @Override
        protected PlayerError doInBackground(GooglePlayTrack... params) {
            try {
                // The whole current tracks list is passed along with the chosen track, so playback
                // continues through the queue.
                return musicManager.playTrack(params[0], tracks, appSession.getCurrentZone());
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        /**
         * A cancelled play still has its dialog up from onPreExecute, so it is hidden here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPostExecute(PlayerError result) {
            super.onPostExecute(result);
            if (error != null) {
                // Prefixing an empty string means a null exception message shows as the text
                // "null" rather than failing.
                Toast.makeText(getActivity(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                hideProgress();
            } else {
                if (result == PlayerError.NO_ERROR) {
                    openNowPlaying();
                } else {
                    Message msg = errorHandler.obtainMessage();
                    msg.obj = result;
                    errorHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Swaps the list for the progress container while the manager removes the track at the given
     * index. On success the queue is re-read; an empty or null queue finishes the host activity,
     * and otherwise the adapter is refreshed. A false result only restores the list.
     */
    class RemoveTrackTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            return musicManager.removeTrack(params[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            showList();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressContainer();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showList();
            if (result == true) {
                tracks = musicManager.getQueue();
                if (tracks == null || tracks.isEmpty()) {
                    getActivity().finish();
                } else {
                    updateAdapter();
                }
            }
        }
    }

    private class AlbumArtCallback implements AlbumArtLoader.Callback {

        @Override
        public void onArtLoaded(Drawable d, String request) {
            // A null or empty queue makes the callback do nothing.
            if (tracks == null || tracks.isEmpty()) return;

            GooglePlayTrack track = tracks.get(0);
            if (track.getAlbumNameForCurrentTrack().equals(request)) {
                // The loader may call back from a worker thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * A GooglePlayMusicException is recorded as its error enum and reported as a false result.
     * After loading, a connection timeout shows the network alert. If the manager reports the
     * queue as not loaded, the host finishes with result code 673. Only a true result with a
     * loaded queue re-runs setupList.
     */
    private class LoadQueueTask extends AsyncTask<Void, Boolean, Boolean> {

        GooglePlayErrorCode errorCode;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return musicManager.loadQueue();
            } catch (GooglePlayMusicException e) {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            hideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
            // The refresh flag is set before loading, so a later resume while inactive re-runs
            // setupList with the loaded data.
            SessionFlags.getInstance().setRefreshNeeded(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideProgress();
            super.onPostExecute(result);
            if(errorCode == GooglePlayErrorCode.CONNECTION_TIMEOUT) {

                showConnectionError();

            } else {
                if (!musicManager.isQueueLoaded()) {
                    GooglePlayMusicNowPlayingQueueFragment.this.getActivity().setResult(673);
                    GooglePlayMusicNowPlayingQueueFragment.this.getActivity().finish();
                } else if (result)
                    setupList();

            }
        }
    }

    /**
     * Every non-idle state, touch scrolling or fling, counts as scrolling; only SCROLL_STATE_IDLE
     * ends it.
     */
    private class ScrollListener implements ListView.OnScrollListener {

        @Override
        public void onScroll(
                AbsListView view, int first, int visible, int total) { }

        @Override
        public void onScrollStateChanged(AbsListView view, int scroll) {
            if (scroll == SCROLL_STATE_IDLE) adapter.setScrolling(false);
            else adapter.setScrolling(true);
        }
    }

    /**
     * The identity check means dismissing an older menu does not clear a newer menu that replaced
     * it in popupMenu.
     */
    private class PopupDismissListener implements PopupMenu.OnDismissListener {

        @Override
        public void onDismiss(PopupMenu menu) {
            if (menu == popupMenu) {
                popupMenu = null;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Passes the artist as a Serializable extra under "artistobject" with request code 0.
     */
    void openArtistPage(GooglePlayArtist artist) {
        Intent artistIntent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("artistobject", artist);
        artistIntent.putExtras(extras);
        startActivityForResult(artistIntent, 0);
    }

    /**
     * Passes the album as a Serializable extra under "albumobject" with request code 0.
     */
    void openAlbumPage(GooglePlayAlbum album) {
        Intent albumIntent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("albumobject", album);
        albumIntent.putExtras(extras);
        startActivityForResult(albumIntent, 0);
    }

    /**
     * Linear scan returning the first artist whose name equals the track's artist name exactly,
     * with case mattering. A null or empty list, null entries, null names, a null track or no
     * match all end in null, and callers then show a toast.
     */
    GooglePlayArtist findArtistForTrack(GooglePlayTrack track) {
        if (artists == null || artists.size() <= 0) return null;
        for (int i = 0; i < artists.size(); i++) {
            GooglePlayArtist artist = artists.get(i);
            if (artist != null) {
                if (track != null) {
                    AppLog.debug(LOG_TAG, LOG_PREFIX
                            + "======= getArtistNameForCurrentTrack() =======:"
                            + track.getArtistNameForCurrentTrack());
                    AppLog.debug(LOG_TAG, LOG_PREFIX
                            + "======= artist.getArtistName() ===============:"
                            + artist.getArtistName());
                    if (track.getArtistNameForCurrentTrack() != null
                            && artist.getArtistName() != null
                            && track.getArtistNameForCurrentTrack()
                            .equals(artist.getArtistName())) {

                        AppLog.debug(LOG_TAG, LOG_PREFIX
                                + "======= Got Artist for selected Track ======:");
                        return artist;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Mirrors findArtistForTrack, comparing the track's album name with each album title exactly;
     * the first match wins and anything else returns null.
     */
    GooglePlayAlbum findAlbumForTrack(GooglePlayTrack track) {
        if (albums == null || albums.size() <= 0) return null;
        for (int i = 0; i < albums.size(); i++) {
            GooglePlayAlbum album = albums.get(i);
            if (album != null) {
                if (track != null) {
                    AppLog.debug(LOG_TAG, LOG_PREFIX
                            + "======= getAlbumNameForCurrentTrack() =======:"
                            + track.getAlbumNameForCurrentTrack());
                    AppLog.debug(LOG_TAG, LOG_PREFIX
                            + "======= album.getAlbumTitle() ==============:"
                            + album.getAlbumTitle());
                    if (track.getAlbumNameForCurrentTrack() != null
                            && album.getAlbumTitle() != null
                            && track.getAlbumNameForCurrentTrack()
                            .equals(album.getAlbumTitle())) {

                        AppLog.debug(LOG_TAG, LOG_PREFIX
                                + "======= Got Album for selected Track ======:");
                        return album;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Holds the track and position captured when the menu's row was bound; delete removes by that
     * position, while the other actions use the track.
     */
    private class TrackMenuItemListener {
        private GooglePlayTrack track;
        private int position;

        private TrackMenuItemListener(GooglePlayTrack track, int position) {
            this.track = track;
            this.position = position;
        }

        private void playNext() {
            musicManager.addNext(track);
            tracks = musicManager.getQueue();
            updateAdapter();
        }

        private void addToQueue() {
            musicManager.addToQueue(track);
            tracks = musicManager.getQueue();
            updateAdapter();
        }

        private void delete() {
            removeTask = new RemoveTrackTask();
            removeTask.execute(position);
        }

        private void search() {
            GooglePlayArtist artist = findArtistForTrack(track);
            if (artist != null) {
                openArtistPage(artist);
            } else {
                Toast.makeText(getActivity(),
                        com.dish.playfi.R.string.No_Matching_Artists,
                        Toast.LENGTH_LONG).show();
            }
        }

        private void searchForAlbum() {
            GooglePlayAlbum album = findAlbumForTrack(track);
            if (album != null) {
                openAlbumPage(album);
            } else {
                Toast.makeText(getActivity(),
                        com.dish.playfi.R.string.No_Matching_Albums,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps menu ids to TrackMenuItemListener actions. An unknown id returns false so the menu
     * system can pass it on.
     */
    private class QueueMenuItemListener implements PopupMenu.OnMenuItemClickListener {
        private TrackMenuItemListener trackMenuItemListener;

        private QueueMenuItemListener(GooglePlayTrack track, int position) {
            trackMenuItemListener = new TrackMenuItemListener(track, position);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean isConsumed = true;
            switch (item.getItemId()) {
                case com.dish.playfi.R.id.play_next:
                    trackMenuItemListener.playNext();
                    break;
                case com.dish.playfi.R.id.add_to_queue:
                    trackMenuItemListener.addToQueue();
                    break;
                case com.dish.playfi.R.id.search_for_artist:
                    trackMenuItemListener.search();
                    break;
                case com.dish.playfi.R.id.search_for_album:
                    trackMenuItemListener.searchForAlbum();
                    break;
                case com.dish.playfi.R.id.delete:
                    trackMenuItemListener.delete();
                    break;
                default:
                    isConsumed = false;
                    break;
            }
            return isConsumed;
        }
    }

}
