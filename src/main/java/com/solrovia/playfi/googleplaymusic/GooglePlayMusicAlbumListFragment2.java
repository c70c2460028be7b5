/*
 * Shows the albums of one Google Play Music artist as a list, with a header row that opens all of
 * the artist's tracks and a popup menu for each album. c(Bundle) reads the artist from getArguments() and
 * starts LoadAlbumsTask, which fetches albums on a worker thread and then installs the header and
 * a new AlbumAdapter. IconUpdateThread posts to RefreshHandler every five seconds to redraw the
 * rows, unless a popup is open. Da, Ga and za stop that thread. Progress is opened by showProgress
 * and is always closed through ProgressDismissHandler. LoadAuthTask rechecks the session, then
 * reloads the albums or finishes.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Displays the albums of a Google Play Music artist.
 *
 */
public class GooglePlayMusicAlbumListFragment2 extends ListFragment {

    private final String LOG_TAG = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicAlbumListFragment - ";

    private AppSession appSettings;

    private ProgressDialog progressDialog;

    /**
     * Filled by LoadAlbumsTask. List positions run one ahead of these indices because of the
     * header row.
     */
    private List<GooglePlayAlbum> albums;
    /**
     * All artists from musicService, taken in readArguments; findArtistForAlbum searches it by
     * name.
     */
    private List<GooglePlayArtist> artists;

    /**
     * Non-null only while a refresh thread is meant to run; every start site checks it first, and
     * every stop site nulls it after terminate.
     */
    private IconUpdateThread iconUpdateThread;
    private RefreshHandler refreshHandler;
    /**
     * Set true in c(Bundle) and false in Da and Ga. Ea reloads only when a refresh is flagged and
     * this is false, so the first Ea after c(Bundle) does not repeat the initial load.
     */
    private boolean isVisible;

    /**
     * Non-null while an album popup is held; AlbumAdapter.isMenuOpen reads it to hold back the
     * periodic redraws.
     */
    PopupMenu popupMenu;
    private GooglePlayArtist artist;

    private GooglePlayMusicManager musicService;
    private PlayerManager player;
    private PlayFiController controller;

    private GooglePlayTrackOptions albumTask;

    protected PlaceholderTask placeholderTask;

    /**
     * Receives messages whose obj is a PlayerError and runs handleError for them on the handler's
     * looper thread.
     */
    private ErrorMessageHandler errorHandler;
    AlbumAdapter adapter;
    private ProgressDismissHandler progressDismissHandler;
    private LoadAlbumsTask loadAlbumsTask;

    AddAlbumTracksTask addTracksTask;

    private LoadAuthTask authTask;

    public GooglePlayMusicAlbumListFragment2() {
        super();
        // Both handlers are built in the constructor, so dismissProgress and error reporting
        // already work before the view exists.
        progressDismissHandler = new ProgressDismissHandler(this);
        errorHandler = new ErrorMessageHandler(this);
    }

    //<editor-fold desc="Task Management">
    /**
     * Cancel any tasks running in the fragment.
     */
    private void cancelTasks() {
        // Each task is cancelled only if it has been created; progress is closed last in every
        // case.
        if (placeholderTask != null) {
            placeholderTask.cancel(true);
        }
        if (albumTask != null) {
            albumTask.cancel();
        }
        if (addTracksTask != null) {
            addTracksTask.cancel(true);
        }
        if(authTask != null) {
            authTask.cancel(true);
        }
        // Goes through the handler, so the dialog is closed on the handler's thread after the
        // current message, not immediately.
        dismissProgress();
    }

    /**
     * Open the tracks for the current artist.
     */
    private void openArtistTracks() {
        Intent i = new Intent(getActivity(), GooglePlayMusicArtistTracksFragmentActivity.class);
        Bundle b = new Bundle();
        // The artist is sent as a Serializable extra under "artistobject", the same key
        // readArguments reads.
        b.putSerializable("artistobject", artist);
        i.putExtras(b);
        startActivityForResult(i, 0);
    }

    /**
     * Show the list view,
     */
    private void showList() {
        // Does nothing when getView() returns null.
        if (getView() != null) {
            getListView().setVisibility(ListView.VISIBLE);
        }
    }

    final void dismissProgress() {
        // Posts instead of dismissing directly. ProgressDismissHandler then calls
        // dismissProgressDialog if the fragment is still reachable.
        progressDismissHandler.sendEmptyMessage(0);
    }

    /**
     * Read arguments from the containing Activity.
     */
    private void readArguments() {
        // Drops any previous popup reference without dismissing it.
        popupMenu = null;

        artists = musicService.getArtists();

        // Leaves artist unchanged when getArguments() returns null. c(Bundle) then finishes getActivity() if artist is
        // still null.
        if (getArguments() != null) {
            artist = (GooglePlayArtist) getArguments().getSerializable("artistobject");
        }
    }

    /**
     * Generate the ProgressDialog when it is needed.
     */
    private void createProgressDialog() {
        // Built lazily by showProgress. Because it is not cancelable, the back key does not close
        // it, and key events go to ProgressDialogKeyListener.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new ProgressDialogKeyListener());
    }

    private void setupAdapter() {
        // A new adapter, with its own AlbumArtLoader, replaces the old one on every load that
        // returns albums.
        adapter = new AlbumAdapter(getActivity(), albums);
        setListAdapter(adapter);
    }

    /**
     * Hide the list view.
     */
    private void hideList(){
        if (getView() != null) {
            getListView().setVisibility(ListView.GONE);
        }
    }

    final void showProgress() {
        // Reuses a live dialog. dismissProgressDialog nulls the field, so the next call builds a
        // fresh one.
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.show();
    }
    //</editor-fold>

    //<editor-fold desc="Other Overrides">

    @Override
    public void onPause() {
        // terminate only clears a flag, so the thread exits after its current sleep of up to five
        // seconds.
        if (iconUpdateThread != null) {
            AppLog.info(LOG_TAG, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }
        isVisible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the existing rows and restarts the refresh thread if Da or Ga cleared it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        // The flag is set by LoadAuthTask.onPreExecute and nothing in this class resets it, so
        // every later Ea with isVisible false reloads while an artist is set.
        if(SessionFlags.getInstance().isRefreshNeeded() && !isVisible) {
            if(artist != null) {
                loadAlbumsTask = new LoadAlbumsTask();
                loadAlbumsTask.execute();
            }
        }

    }

    @Override
    public void onStop() {
        AppLog.debug(LOG_TAG, logPrefix + "onStop()");

        super.onStop();
        isVisible = false;
        if (iconUpdateThread != null) {
            AppLog.info(LOG_TAG, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }
    }

    public void showConnectionError() {
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
        // A positive click reaches
        // GooglePlayMusicArtistFragmentActivity.onConnectionErrorConfirmed through
        // ArtistDialogClickListener.
        DialogInterface.OnClickListener alertListener = new ArtistDialogClickListener(this);
        alertDialogHelper.show(getActivity(), getString(R.string.Network_Connection_Failure), getString(R.string.Please_Try_Again_Later), getString(R.string.OK), null, alertListener, false);
    }
    public void checkAuthorization() {
        // Each call replaces authTask, so cancelTasks cancels only the most recent check.
        authTask = new LoadAuthTask();
        authTask.execute();
    }

    @Override
    public void onDestroy() {
        // Tears down in order: the refresh thread, any open popup, then all tasks and progress,
        // and only then super.onDestroy().
        if (iconUpdateThread != null) {
            AppLog.info(LOG_TAG, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        cancelTasks();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle inst) {
        AppLog.debug(LOG_TAG, logPrefix + "onActivityCreated()");

        super.onActivityCreated(inst);

        getListView().setFastScrollEnabled(false);

        // The services are fetched only if a(...) has not already set them.
        if (controller == null) {
            controller = PlayFiController.getInstance();
        }
        if (player == null) {
            player = PlayerManager.getInstance();
        }
        if (musicService == null) {
            musicService = GooglePlayMusicManager.getInstance();
        }

        readArguments();

        // Setting this before the load keeps the first Ea from starting a second load.
        isVisible = true;
        if(artist != null) {
            loadAlbumsTask = new LoadAlbumsTask();
            loadAlbumsTask.execute();
        } else {
            // Without an artist there is nothing to list, so getActivity() is finished.
            getActivity().finish();
        }



    }

    /**
     * Creates a GooglePlayTrackOptions for the given GooglePlayAlbum.
     */
    void startAlbumTask(GooglePlayAlbum album) {
        // AlbumTaskListener routes this object's progress to showProgress and dismissProgress;
        // cancelTasks cancels it.
        albumTask = new GooglePlayTrackOptions(getActivity(), album, new AlbumTaskListener(this), null);
    }

    private void handleError(Message msg) {
        // msg.obj must be a non-null PlayerError, because switching on a null enum throws
        // NullPointerException.
        PlayerError error = (PlayerError) msg.obj;
        int message;

        // Too-small files and too-short audio share one message, and any unlisted error falls back
        // to Server_Temporarily_Unavailable. For example, BIT_DEPTH_NOT_SUPPORTED shows
        // File_Format_Error_Bit_Depth, and INVALID_METADATA shows No_Device_Id_Message.
        switch (error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                message = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                message = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                message = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                message = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                message = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                message = R.string.File_Format_Error_Unsupported;
                break;
            case INVALID_METADATA:
                message = R.string.No_Device_Id_Message;
                break;
            default:
                message = R.string.Server_Temporarily_Unavailable;
        }

        // Dismiss the progress dialog then show Toast.
        progressDismissHandler.sendEmptyMessage(0);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
    //</editor-fold>

    //<editor-fold desc="Inner Classes">

    static class ErrorMessageHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the fragment alive; once the fragment is
         * collected, messages are dropped.
         */
        private final WeakReference<GooglePlayMusicAlbumListFragment2> activityRef;

        ErrorMessageHandler(GooglePlayMusicAlbumListFragment2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicAlbumListFragment2 activity = activityRef.get();

            if (activity != null) {
                activity.handleError(msg);
            }
        }
    }

    /**
     * Adapter for the album list.
     */
    class AlbumAdapter extends ArrayAdapter<GooglePlayAlbum> {

        private Context context;
        private List<GooglePlayAlbum> albums;
        private LayoutInflater inflater;
        /**
         * While true, rows get the placeholder art and no loads are started.
         * setLoadingState(false) redraws so the loads then begin.
         */
        private boolean loading;
        private AlbumArtLoader artUtil;

        /**
         * Constructor for the AlbumAdapter.
         */
        AlbumAdapter(Context context, List<GooglePlayAlbum> albums) {
            super(context, R.layout.generic_list_item_art_text_subtext_menu, albums);
            this.context = context;
            this.albums = albums;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loading = false;
            // This also sets the enclosing fragment's player field.
            player = PlayerManager.getInstance();
            artUtil = new AlbumArtLoader(getActivity().getApplicationContext());
        }

        /**
         * Sets the loading state. Notifies Android if necessary.
         */
        public void setLoadingState(boolean state) {
            loading = state;
            // Only a change to false redraws, because that is when rows need another pass to
            // request art.
            if (!loading) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View v = convertView;

            // Child views are looked up only for newly inflated rows; recycled rows reuse the
            // ViewHolder kept in the tag.
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);
                holder.albumArt = (ImageView) v.findViewById(R.id.album_art);
                holder.title = (TextView) v.findViewById(R.id.text1);
                // The subtitle id comes from butterknife.R, and the view is always hidden in this
                // list.
                holder.subtitle = (TextView) v.findViewById(butterknife.R.id.text2);
                holder.subtitle.setVisibility(View.GONE);
                holder.menuButton = (ImageView) v.findViewById(R.id.context_menu);
                v.setTag(holder);
            } else {
                holder = (ViewHolder)v.getTag();
            }

            // position is the adapter index here. The header offset applies only in the list click
            // handler.
            GooglePlayAlbum album = albums.get(position);
            holder.title.setText(album.getAlbumTitle());
            Drawable d = artUtil.getCachedArt(album);

            // Cached art is used directly. On a miss the placeholder is shown, and, unless
            // loading, a load is requested with an AlbumArtCallback bound to this adapter.
            if (d == null) {
                holder.albumArt.setImageResource(R.drawable.google_music_album_small);

                if (!loading) {
                    // Only load the art while the list is not loading.
                    artUtil.loadArt(album, new AlbumArtCallback(this));
                }
            } else {
                holder.albumArt.setImageDrawable(d);
            }

            // A new listener on every bind keeps a recycled row's button tied to the album now
            // shown in it.
            holder.menuButton.setOnClickListener(new AlbumMenuButtonClickListener(GooglePlayMusicAlbumListFragment2.this, album));

            return v;
        }

        @Override
        public GooglePlayAlbum getItem(int position) {
            return albums.get(position);
        }

         protected class ViewHolder {
            public ImageView albumArt;
            public TextView title;
            public TextView subtitle;
            public ImageView menuButton;
        }



        public boolean isMenuOpen() {
            return popupMenu != null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, so they change whenever the list changes.
            return position;
        }
    }

    /**
     * Task without an implemented background step.
     */
    private class PlaceholderTask extends AsyncTask<Void, Void, PlayerError> {
        /**
         * Not implemented.
         */
        protected PlayerError doInBackground(Void... params) {
            throw new AbstractMethodError();
        }
    }

    /**
     * AsyncTask to load the albums of the current artist.
     */
    class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {

        private LoadAlbumsTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Replaces albums on the worker thread; onPostExecute then rebuilds the adapter from
            // the new list.
            albums = musicService.getAlbums(artist);
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The list stays hidden while loading and is shown again in onPostExecute.
            hideList();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showList();

            if (getListView() != null) {
                // A null or empty result leaves the list shown with no header and no new adapter.
                if(albums != null && albums.size() != 0) {
                    // The header is added only once, so reloads from Ea or LoadAuthTask do not
                    // stack headers. It takes position 0, which the click handler treats as the
                    // artist row.
                    if (getListView().getHeaderViewsCount() == 0) {
                        View headerView = getActivity().getLayoutInflater().inflate(
                                R.layout.generic_list_item_simple, (ViewGroup) getActivity().findViewById(android.R.id.text1), false);
                        TextView headerText = (TextView) headerView.findViewById(android.R.id.text1);
                        headerText.setText(R.string.All_My_Songs);
                        getListView().addHeaderView(headerView);
                    }
                    setupAdapter();

                    // A new scroll listener is installed on every load that returns albums.
                    getListView().setOnScrollListener(new AlbumListScrollListener(GooglePlayMusicAlbumListFragment2.this));
                 }
            } else {
                AppLog.debug(LOG_TAG, logPrefix + " getListView() is null :- Content view not yet created ");
            }
        }
    }



    /**
     * Async task to check the Google Play session and reload the albums when it is valid.
     */
    private class LoadAuthTask extends AsyncTask<Void, Boolean, Boolean> {
        /**
         * Set only when refreshSession throws; onPostExecute checks it for CONNECTION_TIMEOUT.
         */
        GooglePlayErrorCode errorEnum;

        @Override
        protected Boolean doInBackground(Void... voids)  {
            try {
                return musicService.refreshSession();
            } catch (GooglePlayMusicException e) {
                e.printStackTrace();
                errorEnum = e.getErrorEnum();
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
            // Flags a refresh before the check runs, so a later Ea with isVisible false reloads
            // the albums.
            SessionFlags.getInstance().setRefreshNeeded(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissProgress();
            super.onPostExecute(result);
            // A timeout shows the connection error dialog. Otherwise, if the user is logged out,
            // getActivity() gets result 673 and is finished; if the result is true and an artist is set, the
            // albums reload. A false result with any other code does nothing more.
            if(errorEnum == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                showConnectionError();
            } else {
                if(musicService.isLoggedIn() == false) {
                    //They are no longer logged in, return to previous screen
                    getActivity().setResult(673);
                    getActivity().finish();
                } else {
                    if(result && artist != null) {
                        loadAlbumsTask = new LoadAlbumsTask();
                        loadAlbumsTask.execute();
                    }
                }
            }
        }
    }

    /**
     * Class for adding all Tracks from a Google album to the tracklist.
     */
    class AddAlbumTracksTask extends AsyncTask<GooglePlayAlbum, Void, Void> {

        @Override
        protected Void doInBackground(GooglePlayAlbum... albumArray) {
            if(albumArray != null) {
                // Only a call with exactly one album does anything. Null, zero or several albums
                // are ignored, as is an album with no tracks.
                if(1 == albumArray.length) {
                    List<GooglePlayTrack> trackList = musicService.getAlbumTracks(albumArray[0]);

                    if(trackList != null && !trackList.isEmpty()) {
                        musicService.addToTrackList(trackList);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // A cancelled task shows the list again, so it is not left hidden.
            showList();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            hideList();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            showList();
            super.onPostExecute(result);
        }
    }

    /**
     * Thread that asks the refresh handler to update the list every five seconds.
     */
    private class IconUpdateThread extends Thread {
        /**
         * Loop flag: run sets it to 1, terminate sets it to 0, and the loop tests it once per
         * five-second cycle.
         */
        int running;

        /**
         * Method to allow an external thread to gracefully terminate.
         */
        public void terminate() {
            AppLog.debug(LOG_TAG, logPrefix + "NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }

        /**
         * Sends a refresh message until terminated.
         */
        @Override
        public void run() {
            AppLog.debug(LOG_TAG, logPrefix + "NowPlayingIconUpdateThread - RUN()");

            running = 1;

            while (running == 1) {
                // The message carries nothing; RefreshHandler uses it only as a tick.
                Message m = refreshHandler.obtainMessage();
                refreshHandler.sendMessage(m);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    AppLog.warn("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }
    }

    /**
     * Handler that refreshes the album list on the UI thread.
     */
    static class RefreshHandler extends Handler {
        private final WeakReference<GooglePlayMusicAlbumListFragment2> fragmentRef;

        @Override
        public void handleMessage(Message m) {
            // Drops the tick once the fragment has been collected.
            GooglePlayMusicAlbumListFragment2 fragment = fragmentRef.get();
            if(fragment != null)
            fragment.refreshAdapter(m);
        }

        private RefreshHandler(GooglePlayMusicAlbumListFragment2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

    }
    /**
     * Handler for dismissing the progress dialog.
     * Uses a WeakReference to allow for GC
     */
    static class ProgressDismissHandler extends Handler {
        private final WeakReference<GooglePlayMusicAlbumListFragment2> fragmentRef;

        ProgressDismissHandler(GooglePlayMusicAlbumListFragment2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicAlbumListFragment2 fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.dismissProgressDialog(msg);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(LOG_TAG, logPrefix + "onCreateView()");

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }
        if (player == null) {
            player = PlayerManager.getInstance();
        }
        if (musicService == null) {
            musicService = GooglePlayMusicManager.getInstance();
        }
        // Uses the same lazy service setup as c(Bundle), so whichever of the two runs first fills
        // the fields.
        appSettings = AppSession.getInstance();

        View view = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);
        // Built before the thread starts, because the thread posts to it on its first cycle.
        refreshHandler = new RefreshHandler(this);

        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }
        return view;
    }

    private void refreshAdapter(Message msg) {
        // Skips the redraw while isMenuOpen reports a popup, and does nothing before an adapter
        // exists.
        if (adapter != null && !adapter.isMenuOpen()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, final View v, int position, long id) {

        // Position 0 is the header row, and album rows are shifted by one: position 3 opens
        // albums.get(2).
        if(position == 0) {
            //Artist
            openArtistTracks();
        } else {
            //Album
            GooglePlayAlbum theAlbum = albums.get(position -1);
            if(theAlbum!= null) {
                Intent theIntent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
                Bundle theBundle = new Bundle();
                theBundle.putSerializable("albumobject", theAlbum);
                theIntent.putExtras(theBundle);
                startActivityForResult(theIntent, 0);
            }
        }
    }

    void showAlbumMenu(View view, GooglePlayAlbum album) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.google_play_music_album_list_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new AlbumMenuClickListener(this, album));
        popup.setOnDismissListener(new PopupMenuDismissListener(this));

        // Kept in popupMenu, which pauses the periodic redraws through isMenuOpen and lets za
        // dismiss the menu.
        popupMenu = popup;
        popupMenu.show();
    }

    GooglePlayArtist findArtistForAlbum(GooglePlayAlbum album) {
        // Linear search for the first artist whose name exactly equals the album's artist name.
        // Null entries and null names are skipped. Returns null when the list is null or empty,
        // the album is null, or nothing matches.
        if(artists != null) {
            if (artists.size() > 0) {
                for (int i = 0; i < artists.size(); i++) {
                    GooglePlayArtist tempArtist = artists.get(i);
                    if (tempArtist != null && album != null) {
                        AppLog.debug(LOG_TAG, logPrefix + "======= album.getArtistName() =======:" + album.getArtistName());
                        AppLog.debug(LOG_TAG, logPrefix + "======= artist.getArtistName() ======:" + tempArtist.getArtistName());

                        if (album.getArtistName() != null && tempArtist.getArtistName() != null) {
                            if (album.getArtistName().equals(tempArtist.getArtistName())) {
                                AppLog.debug(LOG_TAG, logPrefix + "======= Got Artist for selected Album ======:");
                                return tempArtist;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    void openArtist(GooglePlayArtist theArtist) {
        Intent theIntent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle theBundle = new Bundle();
        // Uses the same "artistobject" extra as openArtistTracks, but opens
        // GooglePlayMusicArtistFragmentActivity.
        theBundle.putSerializable("artistobject", theArtist);
        theIntent.putExtras(theBundle);
        startActivityForResult(theIntent, 0);
    }

    private void dismissProgressDialog(Message msg) {
        // Acts only on a dialog that is showing. hide, cancel and dismiss run in turn, and an
        // IllegalArgumentException from them is ignored.
        if (progressDialog != null && progressDialog.isShowing()) {

            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Ignored.
            }

            progressDialog = null;
        }
    }
    //</editor-fold>
}
