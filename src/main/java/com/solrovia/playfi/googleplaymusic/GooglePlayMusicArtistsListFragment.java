/*
 * Shows the artist list that the hosting library activity already holds, with lazily loaded art
 * and a popup menu on each row. setupViews reads the list from the activity and builds the adapter
 * only when the list is non-empty; otherwise it sets the empty text. A background IconUpdateThread
 * posts to IconUpdateHandler every five seconds, and the handler calls refreshIcons on the UI
 * thread so rows whose art has since been cached get redrawn; no redraw happens while a popup menu
 * is open. The thread starts in onCreateView or onResume and is stopped in onPause, onStop and
 * onDestroy. Picking a row opens the artist activity, and the menu's add-to-queue item runs
 * ArtistTracksTask, which fetches and queues the artist's tracks off the UI thread while a
 * progress view replaces the list.
 */
package com.solrovia.playfi.googleplaymusic;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtLoader;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Displays the artists of the user's library. Picking an artist opens
 * that artist's page.
 */
public class GooglePlayMusicArtistsListFragment extends ListFragment {

    /**
     * Filled in onCreateView if still null; ArtistTracksTask calls it from its background thread
     * to fetch and queue tracks.
     */
    public GooglePlayMusicManager musicService;

    private PlayerManager player;
    private PlayFiController controller;
    /**
     * Read from the hosting GooglePlayMyLibraryFragmentActivity in setupViews; it stays null if
     * the host is another type, because the failed cast is swallowed there.
     */
    private List<GooglePlayArtist> artists;
    ArtistsAdapter adapter;

    /**
     * Created in onCreateView before the thread is first started, because the thread posts to it
     * on every loop.
     */
    private IconUpdateHandler iconHandler;
    /**
     * Non-null only while a thread runs; every stop path calls requestStop and then clears this
     * field so that onResume can start a new thread.
     */
    private IconUpdateThread iconUpdateThread;

    private LinearLayout progressContainer;
    private TextView emptyText;

    /**
     * The menu currently shown, or null; hasOpenMenu reads it to hold off periodic refreshes, and
     * onDestroy dismisses it.
     */
    PopupMenu popupMenu;

    /**
     * Replaced on each add-to-queue click, so only the latest task is cancelled in onDestroy.
     */
    protected ArtistTracksTask loadTask;

    private final String appPackage = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicArtistsListFragment - ";

    /**
     * The Artist list
     */
    class ArtistsAdapter extends ArrayAdapter<GooglePlayArtist> {
        /**
         * The same list handed to the superclass; getCount, getItem and getView index it directly.
         */
        private List<GooglePlayArtist> artists;
        private Context context;
        private LayoutInflater inflater;
        /**
         * While true, getView shows placeholder art for uncached artists without starting loads.
         */
        private boolean scrolling;
        private AlbumArtLoader imageLoader;

        /**
         * Stored as the row's tag so that recycled rows reuse their child views without a new
         * findViewById lookup.
         */
        protected class ArtistViewHolder {
            public ImageView albumArt;
            public TextView title;
            public TextView subtitle;
            public ImageView menuButton;
        }

        ArtistsAdapter(Context context, List<GooglePlayArtist> artists) {
            super(context, R.layout.generic_list_item_art_text_subtext_menu, artists);
            this.context = context;
            this.artists = artists;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            scrolling = false;

            // Sets the outer fragment's player field; the adapter has no field of its own.
            player = PlayerManager.getInstance();
            imageLoader = new AlbumArtLoader(getActivity().getApplicationContext());
        }

        /**
         * Turning scrolling off redraws the visible rows, so rows that got placeholders during the
         * scroll start their art loads now.
         */
        public void setScrolling(boolean scrolling) {
            this.scrolling = scrolling;
            if (this.scrolling == false) this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return artists.size();
        }

        @Override
        public GooglePlayArtist getItem(int i) {
            return artists.get(i);
        }

        /**
         * Reads the fragment's popupMenu, which showArtistMenu sets. It stays true until that
         * field is set back to null, as setupViews and onDestroy do.
         */
        public boolean hasOpenMenu() {
            return popupMenu != null;
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id.
            return i;
        }

        // ViewHolder pattern for better listview performance
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ArtistViewHolder holder;
            if (view == null) {
                holder = new ArtistViewHolder();
                view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);

                holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                holder.title = (TextView) view.findViewById(R.id.text1);
                holder.subtitle = (TextView) view.findViewById(butterknife.R.id.text2);
                // Artist rows show only the name, so the subtitle view is hidden once when the row
                // is inflated.
                holder.subtitle.setVisibility(View.GONE);
                holder.menuButton = (ImageView) view.findViewById(R.id.context_menu);

                view.setTag(holder);
            } else {
                holder = (ArtistViewHolder) view.getTag();
            }

            final GooglePlayArtist artist = artists.get(position);
            holder.title.setText(artist.getArtistName());
            // Cached art is shown at once. On a miss the placeholder is set and, unless scrolling,
            // a load starts whose callback is given this adapter.
            Drawable artistArt = imageLoader.getCachedArt(artist);
            if(artistArt == null){
                holder.albumArt.setImageResource(R.drawable.google_music_album_small);
                if(!scrolling){
                    imageLoader.loadArt(artist, new AlbumArtCallback(this));
                }
            } else {
                holder.albumArt.setImageDrawable(artistArt);
            }
            // A new listener is set on each bind, so a recycled row's button opens the menu for
            // the artist now at this position rather than the one it showed before.
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showArtistMenu(view, artist);
                }
            });

            return (view);
        }
    }

    /**
     * Hides the progress container and shows the list; ArtistTracksTask calls this when it
     * finishes or is cancelled.
     */
    private void showList() {
        progressContainer.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }

    /**
     * Shows the progress container and hides the list; ArtistTracksTask calls this before its
     * background work.
     */
    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

    /**
     * Called from onActivityCreated, once the fragment's view exists, because every lookup here
     * goes through getView().
     */
    private void setupViews() {
        emptyText = (TextView) getView().findViewById(android.R.id.empty);
        progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);

        popupMenu = null;
        try {
            artists = ((GooglePlayMyLibraryFragmentActivity) getActivity()).artists;
        } catch ( Exception e ) {}
        
        // With no artists the adapter and scroll listener are never set, so adapter stays null and
        // both onResume and refreshIcons skip it.
        if (artists == null || artists.size() == 0) {
            emptyText.setText(R.string.No_Matching_Artists);
        } else {
            createAdapter();
            getListView().setOnScrollListener(new ArtistsScrollListener(this));
        }
    }

    private void createAdapter() {
        adapter = new ArtistsAdapter(getActivity(), artists);
        setListAdapter(adapter);
    }

    @Override
    public void onPause() {
        // Stopping here and restarting in onResume limits the periodic refreshes to the time the
        // fragment is in the foreground.
        if (iconUpdateThread != null) {
            AppLog.debug(appPackage, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.requestStop();
            iconUpdateThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        if(adapter != null){
            // Redraws the rows so that art cached while the fragment was paused is shown.
            adapter.notifyDataSetChanged();
        }
        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }
    }

    @Override
    public void onStop() {
        AppLog.verbose(appPackage, logPrefix + "onStop()");
        super.onStop();
        // onPause runs before onStop, so the field is normally already null here; the check makes
        // the second stop a no-op.
        if (iconUpdateThread != null) {
            AppLog.debug(appPackage, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.requestStop();
            iconUpdateThread = null;
        }
    }

    @Override
    public void onDestroy() {
        if (iconUpdateThread != null) {
            AppLog.debug(appPackage, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.requestStop();
            iconUpdateThread = null;
        }

        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        // Cancels with interruption; after doInBackground returns, onCancelled puts the list back
        // in view.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.verbose(appPackage, logPrefix + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        getListView().setFastScrollEnabled(false);

        // Repeats the lookups from onCreateView for any of these fields that are still null.
        if (controller == null) {
            controller = PlayFiController.getInstance();
        }
        if (player == null) {
            player = PlayerManager.getInstance();
        }
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verbose(appPackage, logPrefix + "onCreateView()");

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

        // The no-argument Handler binds to the looper of the current thread, which here is the UI
        // thread, so refreshIcons runs on the UI thread.
        iconHandler = new IconUpdateHandler(this);
        // The null guard keeps a running thread from being duplicated; onResume has the same
        // guard.
        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Indexes the fragment's list directly; the positions match because the adapter wraps the
        // same list.
        GooglePlayArtist artist = artists.get(position);
        if (artist != null) {
            Intent intent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);

            Bundle bundle = new Bundle();
            // The artist travels as a Serializable under the key artistobject, so the receiving
            // activity must read that same key.
            bundle.putSerializable("artistobject", artist);
            intent.putExtras(bundle);

            startActivityForResult(intent, 0);
        }
    }

    /**
     * Builds a new menu on each click and records it in popupMenu before showing it, so periodic
     * refreshes are skipped while it is open.
     */
    void showArtistMenu(View view, GooglePlayArtist artist) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.google_play_music_genre_and_artist_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new ArtistMenuItemListener(this, artist));
        popupMenu.setOnDismissListener(new ArtistMenuDismissListener(this));

        this.popupMenu = popupMenu;
        this.popupMenu.show();
    }

    /**
     * The message content is not read; every message simply triggers one redraw.
     */
    private void refreshIcons(Message message) {
        if(adapter != null){
            // Refreshing while a menu is open would reset the view.
            if(!adapter.hasOpenMenu()){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Needs exactly one artist argument; any other count does nothing. Tracks are queued only when
     * the lookup returns a non-empty list.
     */
    class ArtistTracksTask extends AsyncTask<GooglePlayArtist, Void, Void> {
        @Override
        protected Void doInBackground(GooglePlayArtist... params) {

            if (params != null && 1 == params.length) {
                GooglePlayArtist artist = params[0];
                List<GooglePlayTrack> tracks = musicService.getTracksForArtist(artist);
                if (tracks != null && !tracks.isEmpty()) {
                    musicService.addTracksToQueue(tracks);
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // Restores the list when the task is cancelled, as it is in onDestroy.
            showList();

            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            showList();
            super.onPostExecute(result);
        }
    }
    
    /**
     * Handler the icon update thread posts to; refreshes the list on the UI thread.
     */
    static class IconUpdateHandler extends Handler {
        /**
         * The reference is weak so queued messages do not keep a destroyed fragment alive; a
         * message that arrives after the fragment is collected is dropped.
         */
        private final WeakReference<GooglePlayMusicArtistsListFragment> fragmentRef;
        private IconUpdateHandler(GooglePlayMusicArtistsListFragment f) {
            fragmentRef = new WeakReference<GooglePlayMusicArtistsListFragment>(f);
        }
        @Override
        public void handleMessage(Message msg) { // Updates the UI
            GooglePlayMusicArtistsListFragment f = fragmentRef.get();
            if (f != null) {
                f.refreshIcons(msg);
            }
        }
    }

    // Periodically asks the handler to refresh the list until stopped
    private class IconUpdateThread extends Thread {
        /**
         * Set to 1 while the thread loops; requestStop sets it to 0, and the loop ends at its next
         * check, up to five seconds later, without posting another message.
         */
        int running;

        public void requestStop() {
            AppLog.verbose("com.solrovia.playfi", "GooglePlayMusicArtistsListFragment - NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }

        @Override
        public void run() {
            AppLog.verbose("com.solrovia.playfi", "GooglePlayMusicArtistsListFragment - NowPlayingIconUpdateThread - RUN()");
            running = 1;
            // The message is sent before the sleep, so the list refreshes as soon as the thread
            // starts and then every five seconds.
            while (running == 1) {
                Message m = iconHandler.obtainMessage();
                iconHandler.sendMessage(m);
                try {
                    // Refresh interval: 5000 milliseconds = 5 seconds.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop carries on; only requestStop ends
                    // it.
                    AppLog.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }
    }

}
