/*
 * Shows album search results as a list and lets the user open an album from it. The albums come
 * from albumResults of getActivity() cast to GooglePlayMusicSearchFragmentActivity and are wrapped in
 * AlbumAdapter. A background IconUpdateThread posts a message every five seconds to
 * RefreshHandler, which redraws the list so newly loaded art appears, unless popupMenu is set.
 * LoadTracksTask fetches an album's tracks off the main thread, showing the progress dialog first
 * and dismissing it afterwards through ProgressHandler. Both handlers reach the fragment only
 * through weak references, and the icon thread is stopped in Ga, Da and za and started again,
 * behind a null check, in Ea and in the inflating a method.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtLoader;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayMusicSearchAlbumsListFragment extends ListFragment {

    private final String packageName = "com.solrovia.playfi";
    private final String logTag = "GooglePlayMusicSearchAlbumsListFragment - ";

    //variables for the screen components
    private TextView emptyText;
    private ProgressDialog progressDialog;
    /**
     * Cancelled with interruption allowed in za when non-null; cancelling makes onCancelled
     * dismiss the progress dialog.
     */
    LoadTracksTask loadTracksTask;


    // play music calls
    private GooglePlayMusicManager musicManager;
    private PlayerManager player;
    private PlayFiController controller;

    /**
     * The same list object that AlbumAdapter shows, so a row position from the list maps directly
     * to an index here.
     */
    private List<GooglePlayAlbum> albums;
    private List<GooglePlayArtist> artists;
    AlbumAdapter adapter;
    private GooglePlayTrackOptions albumTask;
    private IconUpdateThread iconUpdateThread;
    private RefreshHandler refreshHandler;

    /**
     * Non-null means a popup menu counts as open, and periodic redraws are skipped. It is set in
     * showAlbumMenu and cleared in populateAlbums.
     */
    PopupMenu popupMenu;
    /**
     * Created together with the fragment, so it is bound to the Looper of the thread that
     * constructs the fragment.
     */
    private ProgressHandler progressHandler = new ProgressHandler(this);
    /**
     * The dialog is not touched here; message 0 is queued, and ProgressHandler dismisses the
     * dialog on its own thread. This is why the task callbacks can call it.
     */
    final void sendDismissProgressMessage() {
        this.progressHandler.sendEmptyMessage(0);
    }
    /**
     * populates the albums found upon search
     */
    private void populateAlbums() {
        //get the empty text view
        this.emptyText = (TextView) getView().findViewById(android.R.id.empty);
        this.popupMenu = null;
        // Kept for findArtistForAlbum; this needs musicManager, which c sets before it calls this
        // method.
        artists = this.musicManager.getArtists();
        // Any exception from getActivity() or the cast is swallowed, leaving albums unchanged (null on the
        // first call), so the empty text is shown instead.
        try {
            this.albums = ((GooglePlayMusicSearchFragmentActivity)getActivity()).albumResults;
        } catch (Exception e) {}
        if (this.albums == null || this.albums.size() == 0) {
            this.emptyText.setText(R.string.No_Albums_Found);
        } else {
            // The adapter and scroll listener are set only when at least one album exists; an
            // empty result leaves the list without an adapter.
            createAdapter();
            // register the scroll listener
            getListView().setOnScrollListener(new SearchFragmentScrollListener(this));
        }
    }

    /**
     * helper to create the progress dialog
     */
    private void createProgressDialog() {
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //style must be set for indeterminate progress dialog
        this.progressDialog.setMessage(getString(R.string.Please_Wait));
        this.progressDialog.setCancelable(false);
        // Because setCancelable(false) stops the back key from cancelling the dialog, key handling
        // is left to AsyncTaskHandle.
        this.progressDialog.setOnKeyListener(new ProgressDialogKeyListener());
    }

    /**
     * helper method to create the adapter
     */
    private void createAdapter() {
        // Passes this.albums itself, which is why click indexes and adapter positions agree.
        this.adapter = new AlbumAdapter(getActivity(), this.albums);
        setListAdapter(this.adapter);
    }

    final void showProgressDialog() {
        // Created lazily; dismissProgressDialog nulls the field, so each show after a dismiss
        // builds a new dialog.
        if (this.progressDialog == null) {
            createProgressDialog();
        }
        this.progressDialog.show();
    }


    @Override
    public void onStop() {
        AppLog.debug(this.packageName, this.logTag + "onStop()");
        super.onStop();
        // Stops the icon thread after super. The thread sees the flag only when its current five
        // second sleep ends, so one more refresh message can still arrive, and the handler handles
        // it through its weak reference.
        if (this.iconUpdateThread != null) {
            AppLog.info(this.packageName, "onStop() - terminating mIconUpdateThread");
            this.iconUpdateThread.terminate();
            this.iconUpdateThread = null;
        }
    }

    @Override
    public void onPause() {
        // Same shutdown as in Ga, but done before super.
        if (this.iconUpdateThread != null) {
            AppLog.info(this.packageName, "onPause() - terminating mIconUpdateThread");
            this.iconUpdateThread.terminate();
            this.iconUpdateThread = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (this.iconUpdateThread != null) {
            AppLog.info(this.packageName, "onDestroy() - terminating mIconUpdateThread");
            this.iconUpdateThread.terminate();
            this.iconUpdateThread = null;
        }
        // Besides stopping the icon thread, pending album options and track loading are cancelled
        // so they do not report back afterwards.
        if (this.albumTask != null) {
            this.albumTask.cancel();
        }
        if (this.loadTracksTask != null) {
            this.loadTracksTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();


        //redraw the list
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        //restart the icon updating thread
        if (this.iconUpdateThread == null) {
            this.iconUpdateThread = new IconUpdateThread();
            this.iconUpdateThread.start();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug(this.packageName, this.logTag + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        getListView().setFastScrollEnabled(false);

        // The same lazy guards appear in the inflating a method, so whichever runs first fetches
        // the singletons.
        if (this.controller == null) {
            this.controller = PlayFiController.getInstance();
        }

        if (this.player == null) {
            this.player = PlayerManager.getInstance();
        }

        if (this.musicManager == null) {
            this.musicManager = GooglePlayMusicManager.getInstance();
        }

        //populate the albums
        populateAlbums();
    }

    void startAlbumTask(GooglePlayAlbum album) {
        // Kept in albumTask only so that za can cancel it.
        this.albumTask = new GooglePlayTrackOptions(getActivity(), album, new SearchPlaylistDialogCallback(this), null);
    }

    // only refresh the adapter if we dont have a menu showing so that redraws dont close the current menu
    private void refreshAdapter(Message msg) {
        GooglePlayMusicSearchAlbumsListFragment.AlbumAdapter adapter = this.adapter;
        if (adapter != null) {
            if (!adapter.isMenuShowing()) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(this.packageName, this.logTag + "onCreateView()");
        //get the player
        if (this.controller == null) {
            this.controller = PlayFiController.getInstance();
        }

        if (this.player == null) {
            this.player = PlayerManager.getInstance();
        }

        if (this.musicManager == null) {
            this.musicManager = GooglePlayMusicManager.getInstance();
        }

        View v = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        // Must exist before the icon thread starts, because the thread posts to refreshHandler on
        // its first pass through the loop.
        this.refreshHandler = new RefreshHandler(this);
        if (this.iconUpdateThread == null) {
            this.iconUpdateThread = new IconUpdateThread();
            this.iconUpdateThread.start();
        }

        return v;

    }

    @Override
    public void onListItemClick(ListView l, View v, int index, long id) {

        //get the album selected
        GooglePlayAlbum album = this.albums.get(index);
        if (album != null) {
            //start the album activity passing in the album object
            Intent albumFragmentIntent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
            Bundle bundle = new Bundle();
            // The album is stored under the key "albumobject" for
            // GooglePlayMusicAlbumFragmentActivity.
            bundle.putSerializable("albumobject", album);
            albumFragmentIntent.putExtras(bundle);
            startActivityForResult((Intent) albumFragmentIntent, 0);
        }
    }

    private void dismissProgressDialog(Message msg) {
        // Nothing happens if there is no dialog or it is not showing; a created but hidden dialog
        // stays in the field and is shown again by showProgressDialog.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                // An IllegalArgumentException from these calls is ignored, and the field is still
                // cleared below.
                this.progressDialog.hide();
                this.progressDialog.cancel();
                this.progressDialog.dismiss();
            } catch (IllegalArgumentException e) {

            }
            this.progressDialog = null;
        }
    }

    void showAlbumMenu(View v, GooglePlayAlbum a) {
        //show the album menu popup
        PopupMenu menu = new PopupMenu(this.getActivity(), v);
        menu.getMenuInflater().inflate(R.menu.google_play_music_album_list_menu, menu.getMenu());
        // SearchAlbumMenuListener receives the album, so the menu actions apply to the row that
        // was tapped.
        menu.setOnMenuItemClickListener(new SearchAlbumMenuListener(this, a));
        menu.setOnDismissListener(new PopupDismissListener(this));
        // Assigned before d() so refreshes are already suppressed when the menu appears.
        this.popupMenu = menu;
        this.popupMenu.show();
    }

    /*
     * Get the Artist for the selected Album and return it
     *
     */
    GooglePlayArtist findArtistForAlbum(GooglePlayAlbum album) {
        GooglePlayArtist matchingArtist = null;
        // get the artist details for the selected album
        if (this.artists != null && this.artists.size() > 0) {
            for (int index = 0; index < this.artists.size(); index++) {
                GooglePlayArtist tempArtist = this.artists.get(index);
                if (tempArtist != null && album != null) {
                    AppLog.debug(this.packageName, this.logTag + "======= album.getArtistName() =======:" + album.getArtistName());
                    AppLog.debug(this.packageName, this.logTag + "======= artist.getArtistName() ======:" + tempArtist.getArtistName());

                    if (album.getArtistName() != null && tempArtist.getArtistName() != null) {
                        if (album.getArtistName().equals(tempArtist.getArtistName())) {
                            //we have a match
                            AppLog.debug(this.packageName, this.logTag + "======= Got Artist for selected Album ======:");
                            matchingArtist = tempArtist;
                            break;
                        }
                    }
                }
            }
        }
        return matchingArtist;
    }

    void openArtistScreen(GooglePlayArtist artist) {
        //start the artist activity passing in the artist
        Intent artistFragmentIntent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle bundle = new Bundle();
        // The artist is stored under the key "artistobject" for
        // GooglePlayMusicArtistFragmentActivity.
        bundle.putSerializable("artistobject", artist);
        artistFragmentIntent.putExtras(bundle);
        startActivityForResult((Intent) artistFragmentIntent, 0);
    }

    /**
     * Binds album rows with title and art. The scrolling flag postpones art loading until
     * scrolling stops.
     */
    class AlbumAdapter extends ArrayAdapter<GooglePlayAlbum> {
        private Context context;
        private List<GooglePlayAlbum> albums;
        private LayoutInflater inflater;
        private AlbumArtLoader artLoader;
        private boolean scrolling;

        AlbumAdapter(Context context, List<GooglePlayAlbum> albums) {
            super(context, R.layout.generic_list_item_art_text_subtext_menu, albums);
            this.context = context;
            this.albums = albums;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.scrolling = false;
            // Also refreshes the outer fragment's player field from the singleton.
            GooglePlayMusicSearchAlbumsListFragment.this.player = PlayerManager.getInstance();
            this.artLoader = new AlbumArtLoader(GooglePlayMusicSearchAlbumsListFragment.this.getActivity().getApplicationContext());
        }

        /**
         * Setting the flag to false triggers notifyDataSetChanged, which rebinds the visible rows
         * through getView and so starts the art loads skipped while scrolling.
         */
        public void setScrolling(boolean scrolling) {
            this.scrolling = scrolling;
            if (!this.scrolling) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // albums is non-null here because createAdapter runs only after populateAlbums found
            // at least one album.
            return albums.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            //if this is the first time through, inflate the view
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);

                holder.albumArt = (ImageView) convertView.findViewById(R.id.album_art);
                holder.title = (TextView) convertView.findViewById(R.id.text1);
                holder.subtitle = (TextView) convertView.findViewById(butterknife.R.id.text2);
                // Only the title line is used; the subtitle is hidden on every new row.
                holder.subtitle.setVisibility(View.GONE);
                holder.menuButton = (ImageView) convertView.findViewById(R.id.context_menu);

                convertView.setTag(holder);
            }
            //if we have a view, get the existing object
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            GooglePlayAlbum album = albums.get(position);

            holder.title.setText(album.getAlbumTitle());

            //try and get the icon for the album
            Drawable cachedArt = this.artLoader.getCachedArt(album);
            // Cache misses show the placeholder at once, so a recycled row never keeps the
            // previous album's art.
            if (cachedArt == null) {
                holder.albumArt.setImageResource(R.drawable.google_music_album_small);
            } else {
                holder.albumArt.setImageDrawable(cachedArt);
            }

            //load the art for this item
            if ((cachedArt == null) && !this.scrolling) {
                this.artLoader.loadArt(album, new AlbumArtCallback(this));
            }

            //set the listener for the menu
            holder.menuButton.setOnClickListener(new ServiceCallback(GooglePlayMusicSearchAlbumsListFragment.this, album));
            return convertView;
        }


        @Override
        public GooglePlayAlbum getItem(int position) {
            return albums.get(position);
        }


        @Override
        public long getItemId(int position) {
            // The id is just the position; ids are not stable if the list changes.
            return position;
        }

        public boolean isMenuShowing() {
            return (GooglePlayMusicSearchAlbumsListFragment.this.popupMenu != null);
        }

        protected class ViewHolder {
            public ImageView albumArt;
            public TextView title;
            public TextView subtitle;
            public ImageView menuButton;
        }


    }


    /**
     * Fetches the tracks of an album in the background while the progress dialog is shown.
     */
    class LoadTracksTask extends AsyncTask<GooglePlayAlbum, Void, Void> {

        @Override
        protected Void doInBackground(GooglePlayAlbum... albums) {

            // Exactly one album is expected; with zero or several, nothing is loaded, but
            // onPostExecute still dismisses the dialog.
            if (albums != null && 1 == albums.length) {

                //load music for the given album
                List<GooglePlayTrack> tracks = GooglePlayMusicSearchAlbumsListFragment.this.musicManager.getAlbumTracks(albums[0]);

                // A null or empty track list leaves the manager unchanged.
                if (tracks != null && !tracks.isEmpty()) {
                    //got a good list of tracks, hand them to the manager

                    GooglePlayMusicSearchAlbumsListFragment.this.musicManager.addTracks(tracks);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Dismissing on cancel too keeps the dialog from staying up after za cancels the task.
            sendDismissProgressMessage();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void v) {
            sendDismissProgressMessage();
            super.onPostExecute(v);
        }
    }


    /**
     * Posts a refresh message every five seconds until terminated.
     */
    private class IconUpdateThread extends Thread {
        /**
         * 1 keeps the loop running and 0 ends it; run sets it to 1 when it starts.
         */
        int running;

        public void terminate() {
            AppLog.debug("com.solrovia.playfi", "GooglePlayMusicSearchAlbumsListFragment - NowPlayingIconUpdateThread - terminate()");
            this.running = 0;
        }

        @Override
        public void run() {
            AppLog.debug("com.solrovia.playfi", "GooglePlayMusicSearchAlbumsListFragment - NowPlayingIconUpdateThread - RUN()");
            this.running = 1;
            Message msg;
            // Each pass posts one refresh message and then sleeps 5000 ms. An interrupt only ends
            // the sleep early and is logged; the loop goes on while running is 1.
            while (this.running == 1) {
                msg = GooglePlayMusicSearchAlbumsListFragment.this.refreshHandler.obtainMessage();
                GooglePlayMusicSearchAlbumsListFragment.this.refreshHandler.sendMessage(msg);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    AppLog.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }

    }


    static class ProgressHandler extends Handler {
        private final WeakReference<GooglePlayMusicSearchAlbumsListFragment> fragmentRef;

        ProgressHandler(GooglePlayMusicSearchAlbumsListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been garbage collected, the message is dropped.
            GooglePlayMusicSearchAlbumsListFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.dismissProgressDialog(msg);
            }
        }
    }

    /**
     * Refreshes the list on each message from the icon update thread.
     */
    static class RefreshHandler extends Handler {
        private final WeakReference<GooglePlayMusicSearchAlbumsListFragment> fragmentRef;

        private RefreshHandler(GooglePlayMusicSearchAlbumsListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected fragment makes this a no-op; otherwise refreshAdapter decides whether to
            // redraw.
            GooglePlayMusicSearchAlbumsListFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.refreshAdapter(msg);
            }
        }
    }
}
