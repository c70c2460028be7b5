/*
 * Loads the albums of the genre passed under "genreobject", shows them with lazily loaded art, and
 * opens album or artist screens or queues an album from each row's popup menu. Background work
 * runs in AsyncTasks that swap the progress container and the list, while the login task drives a
 * modal progress dialog that a weakly held handler hides. A separate thread posts a message every
 * five seconds to another weak handler, which redraws the list unless a popup menu is open. The
 * thread is started on view creation and in Ea, and stopped in Ga, Da and za; za also cancels
 * every task.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtLoader;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This fragment displays a list of albums for a given Google Play Music genre. It is shown as a part of the {@link GooglePlayMusicGenreAlbumFragmentActivity}.
 */

public class GooglePlayMusicGenreAlbumListFragment extends ListFragment {

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicGenreAlbumListFragment - ";

    //Data
    private GooglePlayMusicManager musicService;
    private GooglePlayGenre genre;
    /**
     * Read once from the music manager in initViews and searched by exact name in
     * findArtistForAlbum.
     */
    private List<GooglePlayArtist> artists;
    /**
     * Written by LoadAlbumsTask and handed to AlbumAdapter as its backing list; onListItemClick
     * indexes it directly, so row positions and this list must stay aligned.
     */
    private List<GooglePlayAlbum> albums;
    AlbumAdapter albumAdapter;

    //Views and widgets
    private TextView emptyText;
    private LinearLayout progressContainer;
    private ProgressDialog progressDialog;
    /**
     * Receives the periodic messages of iconUpdateThread; the thread calls obtainMessage on it, so
     * it has to be assigned before any thread starts.
     */
    private AdapterRefreshHandler refreshHandler;
    private IconUpdateThread iconUpdateThread;
    /**
     * Built with the field, so postLoadingDone works from any task callback; it holds the fragment
     * only weakly, so a pending message does not keep it reachable.
     */
    private LoadingHandler loadingHandler = new LoadingHandler(this);

    //Other classes
    private PlayerManager player;
    private PlayFiController controller;
    /**
     * Set while a popup from showAlbumMenu is open and cleared by its dismiss listener;
     * refreshAdapter reads it through isMenuShowing to hold off periodic redraws.
     */
    PopupMenu popupMenu;
    /**
     * Cleared in Ga and Da; Ea reloads albums only while it is false.
     */
    private boolean albumsLoaded;

    //Tasks
    private LoadArtistsTask loadArtistsTask;
    private LoadAlbumsTask albumsTask;
    AddAlbumToQueueTask addToQueueTask;
    /**
     * Kept so cancelTasks can cancel the track-options work that startAlbumTask begins.
     */
    private GooglePlayTrackOptions albumLoader;

    public GooglePlayMusicGenreAlbumListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onCreateView()");

        // The same singletons are looked up here and again in c, each behind a null check, so
        // whichever runs first fills them and the other leaves them as they are.
        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        if (musicService == null) {
            musicService = GooglePlayMusicManager.getInstance();
        }

        View view = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        // Recreated with each view, and assigned before the thread below can send to it.
        refreshHandler = new AdapterRefreshHandler(this);
        // A thread is started only when none is held; Ga, Da and za null the field after
        // terminating it, which lets Ea or the next view creation start a fresh one.
        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Positions map straight into albums because the adapter is built on this same list; a
        // null entry opens nothing.
        GooglePlayAlbum album = albums.get(position);

        if (album != null) {
            Intent googlePlayAlbumSongsIntent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
            Bundle googlePlayAlbumSongsBundle = new Bundle();
            googlePlayAlbumSongsBundle.putSerializable("albumobject", album);
            googlePlayAlbumSongsIntent.putExtras(googlePlayAlbumSongsBundle);
            startActivityForResult(googlePlayAlbumSongsIntent, 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Prepare the ListView
        getListView().setFastScrollEnabled(false);

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        if (musicService == null) {
            musicService = GooglePlayMusicManager.getInstance();
        }

        // initViews must run before the check below because it is what reads genre from the
        // arguments; with no genre, getActivity().finish() is called instead of loading.
        initViews();

        if (genre != null) {
            albumsTask = new LoadAlbumsTask();
            albumsTask.execute();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        AppLog.debug(logTag, logPrefix + "onStop()");
        super.onStop();
        albumsLoaded = false;
        if(iconUpdateThread != null) {
            // 5 SECOND THREAD CALL
            AppLog.info(logTag, "onStop() - terminating mIconUpdateThread");
            // terminate4 only clears the loop flag, so the thread exits after its current sleep,
            // up to five seconds later; nulling the field lets a new thread be started on the next
            // Ea.
            iconUpdateThread.terminate4();
            iconUpdateThread = null;
        }
    }

    @Override
    public void onPause() {
        if(iconUpdateThread != null) {
            // 5 SECOND THREAD CALL
            AppLog.info(logTag, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.terminate4();
            iconUpdateThread = null;
        }
        albumsLoaded = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (albumAdapter != null) {
            // Redraws the rows, which runs getView again and rechecks the art cache for every
            // visible album.
            albumAdapter.notifyDataSetChanged();
        }

        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        // Albums are reloaded here only after a login has been attempted (LoadArtistsTask sets the
        // flag), while albumsLoaded is false and a genre is known.
        if (SessionFlags.getInstance().isRefreshNeeded()) {
            if (!albumsLoaded && genre != null) {
                albumsTask = new LoadAlbumsTask();
                albumsTask.execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        if(iconUpdateThread != null) {
            // 5 SECOND THREAD CALL
            AppLog.info(logTag, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.terminate4();
            iconUpdateThread = null;
        }
        // The popup reference is released before the tasks are cancelled, so no menu is held past
        // this point.
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        cancelTasks();
        super.onDestroy();
    }

    /**
     * Each task is created on demand, so any may still be null; cancel(true) may interrupt a
     * running doInBackground, and the onCancelled overrides of AddAlbumToQueueTask and
     * LoadArtistsTask then restore the list or post the dialog hide.
     */
    private void cancelTasks() {
        if (albumLoader != null) {
            albumLoader.cancel();
        }

        if (addToQueueTask != null) {
            addToQueueTask.cancel(true);
        }

        if (loadArtistsTask != null) {
            loadArtistsTask.cancel(true);
        }

        if (albumsTask != null) {
            albumsTask.cancel(true);
        }
    }

    private void initViews() {
        emptyText = (TextView) getView().findViewById(android.R.id.empty);
        progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);
        popupMenu = null;
        artists = musicService.getArtists();
        // Without arguments genre stays null, and c then finishes via getActivity() instead of loading.
        if(getArguments() != null) {
            Serializable serializedObject = getArguments().getSerializable("genreobject");
            genre = (GooglePlayGenre) serializedObject;
        }
    }

    /**
     * Adapter over the fragment's albums that reuses row views through ViewHolder and fills art
     * from AlbumArtLoader; its paused flag, driven by the scroll listener, stops new art requests
     * while the list is moving.
     */
    class AlbumAdapter extends ArrayAdapter<GooglePlayAlbum> {
        private List<GooglePlayAlbum> albums;
        private Context context;
        private LayoutInflater inflater;
        private AlbumArtLoader artLoader;
        private boolean paused;

        AlbumAdapter(Context context, List<GooglePlayAlbum> albums) {
            super(context, R.layout.generic_list_item_art_text_subtext_menu, albums);
            this.context = context;
            this.albums = albums;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.paused = false;
            // Also fills the outer fragment's player field.
            player = PlayerManager.getInstance();
            artLoader = new AlbumArtLoader(getActivity().getApplicationContext());
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public GooglePlayAlbum getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they are not stable across a changed list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Child views are looked up only for freshly inflated rows; recycled rows get their
            // holder back from the tag, and the subtitle is hidden once at inflation.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);
                holder.albumArt = (ImageView) convertView.findViewById(R.id.album_art);
                holder.title = (TextView) convertView.findViewById(R.id.text1);
                holder.subtitle = (TextView) convertView.findViewById(butterknife.R.id.text2);
                holder.subtitle.setVisibility(View.GONE);
                holder.menuButton = (ImageView) convertView.findViewById(R.id.context_menu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GooglePlayAlbum item = albums.get(position);

            holder.title.setText(item.getAlbumTitle());

            final Drawable cachedArt = artLoader.getCachedArt(item);
            // With no cached art the placeholder shows, and a load is requested only when not
            // paused; its callback redraws the list so this method runs again and rechecks the
            // cache. Example: a row drawn mid-fling keeps the placeholder until setPaused(false)
            // redraws it and requests the art.
            if (cachedArt == null) {
                holder.albumArt.setImageResource(R.drawable.google_music_album_small);
                if (!paused) {
                    artLoader.loadArt(item, new AlbumArtLoader.Callback() {
                        @Override
                        public void onArtLoaded(Drawable art, String request) {
                            notifyDataSetChanged();
                        }
                    });
                }
            } else {
                holder.albumArt.setImageDrawable(cachedArt);
            }

            // Rebound on every call because a recycled row may now show a different position.
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showAlbumMenu(v, getItem(position));
                }
            });

            return convertView;
        }

        public boolean isMenuShowing() {
            return popupMenu != null;
        }

        /**
         * Unpausing redraws the rows so those drawn with a placeholder during the scroll now
         * request their art; pausing needs no redraw.
         */
        public void setPaused(boolean paused) {
            this.paused = paused;
            if (!this.paused) {
                notifyDataSetChanged();
            }
        }

        protected class ViewHolder {
            public ImageView albumArt;
            public TextView title;
            public TextView subtitle;
            public ImageView menuButton;
        }
    }

    /**
     * Loop that posts one message to refreshHandler and then sleeps 5000 ms until terminate4
     * clears the flag; an interrupt is only logged and the loop goes on. Example: terminate4
     * called just after a post leaves the thread alive about five more seconds, and it exits
     * without posting again.
     */
    private class IconUpdateThread extends Thread {

        /**
         * 1 while the loop should run and 0 once terminate4 is called; run sets it to 1 on entry.
         */
        int running;

        @Override
        public void run() {

            AppLog.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - RUN()");

            running = 1;

            while(running == 1) {
                Message msg = refreshHandler.obtainMessage();
                refreshHandler.sendMessage(msg);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    AppLog.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }

        public void terminate4() {
            AppLog.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }
    }

    /**
     * Holds the fragment weakly and drops messages once it has been collected, so queued ticks
     * from the thread never keep the fragment reachable.
     */
    static class AdapterRefreshHandler extends Handler {
        private final WeakReference<GooglePlayMusicGenreAlbumListFragment> fragment;

        private AdapterRefreshHandler(GooglePlayMusicGenreAlbumListFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final GooglePlayMusicGenreAlbumListFragment finalFragment = this.fragment.get();
            if (finalFragment != null) {
                finalFragment.refreshAdapter(msg);
            }
        }
    }

    private void refreshAdapter(Message msg) {
        // A tick arriving while a popup is open (popupMenu non-null) is skipped, so the list is
        // not redrawn under an open menu; the next tick after dismissal redraws it.
        if(albumAdapter != null && !albumAdapter.isMenuShowing()){
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a popup for one album: addToPlaylist hands the album to startAlbumTask, addToQueue
     * runs AddAlbumToQueueTask, and goToArtist looks the artist up by name with an
     * Artist_Not_Found toast on a miss. The local popup is stored in the field only after both
     * listeners are set, and the dismiss listener clears it again.
     */
    private void showAlbumMenu(View view, final GooglePlayAlbum album) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.google_play_music_album_list_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.addToPlaylist:
                        startAlbumTask(album);
                        return true;
                    case R.id.addToQueue:
                        addToQueueTask = new AddAlbumToQueueTask();
                        addToQueueTask.execute(album);
                        return true;
                    case R.id.goToArtist:
                        GooglePlayArtist artist = findArtistForAlbum(album);
                        if (artist != null) {
                            openArtist(artist);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.Artist_Not_Found) + "", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    // Unhandled ids return false.
                    default:
                        break;
                }
                return false;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                GooglePlayMusicGenreAlbumListFragment.this.popupMenu = null;
            }
        });

        this.popupMenu = popupMenu;
        this.popupMenu.show();
    }

    private void openArtist(GooglePlayArtist artist) {
        Intent googlePlayArtistIntent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle googlePlayArtistBundle = new Bundle();
        googlePlayArtistBundle.putSerializable("artistobject", artist);
        googlePlayArtistIntent.putExtras(googlePlayArtistBundle);
        startActivityForResult(googlePlayArtistIntent, 0);
    }

    protected void startAlbumTask(GooglePlayAlbum album) {
        // LoadingCallback routes this object's loading signals to showProgress and showList; the
        // object is kept in albumLoader so cancelTasks can cancel it.
        albumLoader = new GooglePlayTrackOptions(getActivity(), album, new LoadingCallback(this), null);
    }

    /**
     * Shown by LoadArtistsTask only on a connection timeout; RetryDialogListener handles the
     * button click.
     */
    public void showConnectionError() {
        AlertDialogHelper dialog = new AlertDialogHelper();
        RetryDialogListener listener = new RetryDialogListener(this);
        dialog.show(getActivity(), getString(R.string.Network_Connection_Failure), getString(R.string.Please_Try_Again_Later), getString(R.string.OK), null, listener, false);
    }

    public void loadArtists() {
        // LoadArtistsTask logs in and, on success with a known genre, starts LoadAlbumsTask
        // itself.
        loadArtistsTask = new LoadArtistsTask();
        loadArtistsTask.execute();
    }

    /**
     * Acts only on a dialog that is showing; the three calls are wrapped because closing an
     * already detached dialog can throw IllegalArgumentException. Nulling the field makes the next
     * showProgressDialog build a fresh dialog, while one that was not showing is kept for reuse.
     */
    private void hideProgressDialog(Message msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            }
            catch (IllegalArgumentException e) {
                //Dialog already dismissed
            }

            progressDialog = null;
        }
    }

    private void setupAdapter() {
        // A new adapter is built on each successful load, bound to the albums list that load just
        // produced.
        albumAdapter = new AlbumAdapter(getActivity(), this.albums);
        setListAdapter(albumAdapter);
    }

    /**
     * Linear scan for the first artist whose name equals the album's artist name by case-sensitive
     * String.equals; returns null for a null album, a null or empty artist list, or no match.
     * Example: album artist "A" against artist names ["a", "A"] skips index 0 and returns index 1.
     */
    private GooglePlayArtist findArtistForAlbum(GooglePlayAlbum selectedAlbum) {
        GooglePlayArtist artist;
        if (artists != null && artists.size() > 0) {
            for (int i = 0; i < artists.size(); i++) {
                artist = artists.get(i);
                if (artist != null && selectedAlbum!= null) {
                    AppLog.debug(logTag, logPrefix + "======= album.getArtistName() =======:" + selectedAlbum.getArtistName());
                    AppLog.debug(logTag, logPrefix + "======= artist.getArtistName() ======:" + artist.getArtistName());
                    if (selectedAlbum.getArtistName() != null && artist.getArtistName() != null && selectedAlbum.getArtistName().equals(artist.getArtistName())) {
                        AppLog.debug(logTag, logPrefix + "======= Got Artist for selected Album ======:");
                        return artist;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reverse of showProgress; both rely on initViews having set progressContainer, or they throw
     * NullPointerException.
     */
    final void showList() {
        progressContainer.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }

    private void postLoadingDone() {
        // The hide goes through loadingHandler's message queue, and the handler skips it if the
        // fragment has been collected.
        loadingHandler.sendEmptyMessage(0);
    }

    static class LoadingHandler extends Handler {
        private final WeakReference<GooglePlayMusicGenreAlbumListFragment> fragment;

        LoadingHandler(final GooglePlayMusicGenreAlbumListFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final GooglePlayMusicGenreAlbumListFragment finalFragment = this.fragment.get();
            if (finalFragment != null) {
                finalFragment.hideProgressDialog(msg);
            }
        }
    }

    /**
     * The dialog is not cancelable, and the key listener returns true for every key, so all keys
     * are consumed; only Back acts, cancelling every task and posting the hide.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    cancelTasks();
                    postLoadingDone();
                }
                return true;
            }
        });
    }

    /**
     * onPreExecute shows the progress container, doInBackground fetches the genre's albums into
     * the albums field, and onPostExecute, back on the main thread, shows the list and either the
     * empty text or a new adapter.
     */
    class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            albums = musicService.getGenreAlbums(genre);
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            showList();
            // A null or empty result sets No_Matching_Albums on emptyText and does not replace
            // albumAdapter.
            if (albums == null || albums.size() == 0) {
                emptyText.setText(R.string.No_Matching_Albums);
            } else {
                setupAdapter();
                // Any scroll state other than idle pauses art loading; returning to idle unpauses
                // and redraws.
                getListView().setOnScrollListener(new OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if(scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                            albumAdapter.setPaused(true);
                        } else {
                            albumAdapter.setPaused(false);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
            }
        }
    }

    /**
     * Logs in to the music service behind the modal progress dialog, recording the error code when
     * login throws, and then picks one outcome in onPostExecute.
     */
    private class LoadArtistsTask extends AsyncTask<Void, Boolean, Boolean> {

        GooglePlayErrorCode errorType;

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
            // Set before the login runs, so Ea's reload check sees an attempt even if this task is
            // later cancelled.
            SessionFlags.getInstance().setRefreshNeeded(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            try {
                success = musicService.login();
            } catch (GooglePlayMusicException e) {
                e.printStackTrace();
                success = false;
                // errorType stays null when login returns false without throwing.
                errorType = e.getErrorEnum();
            }

            return success;
        }


        @Override
        protected void onCancelled() {
            // On cancellation onPostExecute does not run, so the dialog hide has to be posted here
            // as well.
            postLoadingDone();
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(Boolean success) {
            postLoadingDone();
            super.onPostExecute(success);
            // Checked in order: a timeout shows the retry dialog; any other case that leaves the
            // service logged out sets result 673 and finishes getActivity(); only a successful login with a
            // genre starts LoadAlbumsTask. Example: login returns true but isLoggedIn() is false,
            // so the 673 branch runs.
            if (errorType == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                showConnectionError();
            } else if(!musicService.isLoggedIn()) {
                getActivity().setResult(673);
                getActivity().finish();
            } else {
                if (success && genre != null) {
                    albumsTask = new LoadAlbumsTask();
                    albumsTask.execute();
                }
            }
        }
    }

    /**
     * Queues all tracks of exactly one album, doing nothing for any other argument count; the
     * progress container replaces the list until onPostExecute or onCancelled restores it.
     */
    class AddAlbumToQueueTask extends AsyncTask<GooglePlayAlbum, Void, Void> {

        @Override
        protected Void doInBackground(GooglePlayAlbum... params) {
            if (params != null && 1 == params.length) {
                List<GooglePlayTrack> albumTracks = musicService.getAlbumTracks(params[0]);
                // A null or empty track list adds nothing to the queue.
                if (albumTracks != null && !albumTracks.isEmpty()) {
                    musicService.addTracksToQueue(albumTracks);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            showList();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void response) {
            showList();
            super.onPostExecute(response);
        }

    }

    final void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

    /**
     * Reuses the held dialog object; hideProgressDialog nulls it only after closing one that was
     * showing.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.show();
    }
}
