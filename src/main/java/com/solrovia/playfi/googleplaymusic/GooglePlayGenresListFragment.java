/*
 * Shows the library's genres as a list, taken from the hosting library activity and cut down to
 * those with at least one album. Tapping a row opens a genre album screen, and each row's menu
 * button can open a popup whose queue action runs GenreTracksLoadTask, which fetches the genre's
 * tracks off the main thread and queues them while a progress view replaces the list. A background
 * thread wakes every five seconds and posts to a weakly held handler, which redraws the rows on
 * the main thread unless popupMenu is set. The thread is started in onCreateView and onResume and
 * stopped in onPause, onStop and onDestroy.
 */
package com.solrovia.playfi.googleplaymusic;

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

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GooglePlayGenresListFragment extends ListFragment {
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicGenresListFragment - ";

    /**
     * Genres with at least one album; null until setupGenreList fills it, and the same list object
     * the adapter reads.
     */
    private List<GooglePlayGenre> genres;
    private PlayerManager player;
    private PlayFiController controller;
    private GooglePlayMusicManager googlePlayManager;
    GenresAdapter adapter;
    private LinearLayout progressContainer;
    private TextView emptyText;
    /**
     * Null whenever no refresh thread is live; the lifecycle methods test this to avoid starting a
     * second thread.
     */
    private NowPlayingIconUpdateThread iconUpdateThread;
    private UpdateHandler updateHandler;
    /**
     * Non-null from showGenreMenu until onDestroy or setupGenreList clears it; the periodic
     * refresh is skipped while it is set.
     */
    PopupMenu popupMenu;

    /**
     * Latest queue task, kept so onDestroy can cancel it.
     */
    GenreTracksLoadTask loadTask;

    private void showList() {
        progressContainer.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }

    /**
     * Needs the view to exist and the hosting activity to be a
     * GooglePlayMyLibraryFragmentActivity; any exception while reading or filtering is swallowed,
     * leaving genres null, or unfiltered if the failure came after the assignment, and the empty
     * check below then decides what is shown.
     */
    private void setupGenreList() {
        emptyText = (TextView) getView().findViewById(android.R.id.empty);
        progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);

        /**
         * Initialize popupMenu. This is helpful to keep track of which menuItem has the popupMenu open (if any)
         */
        popupMenu = null;

        /** Populate genre list */
        try {
            genres = ((GooglePlayMyLibraryFragmentActivity)this.getActivity()).genres;

            //remove all empty genres from the list
            ArrayList<GooglePlayGenre> temp = new ArrayList<GooglePlayGenre>();
            // Example: album counts 3, 0 and 5 keep the first and third genres, so the list shows
            // two rows.
            for (GooglePlayGenre genre : genres){
                if(genre.getNoOfAlbums()>0){
                    temp.add(genre);
                }
            }
            // The filtered copy replaces the list in this fragment only; the activity's own genres
            // field is not changed.
            genres = (List<GooglePlayGenre>) temp.clone();
        } catch (Exception e) {
            //do nothing
        }

        // With no genres no adapter or scroll listener is attached; only the empty text is set.
        if (genres == null|| genres.size() == 0) {
           emptyText.setText(R.string.No_Matching_Genres);
        } else {
            // Create and set adapter
            createAdapter();
            getListView().setOnScrollListener(new GenresScrollListener(this));
        }
    }

    private void createAdapter() {

        // Create and set adapter
        adapter = new GenresAdapter(getActivity(), genres);
        setListAdapter(adapter);
    }

    /**
     * Swaps the list for the progress container; showList reverses it.
     */
    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

    /**
     * Binds each genre to a row with a title and a menu button; the play indicator is created
     * hidden and nothing in this adapter shows it.
     */
    class GenresAdapter extends ArrayAdapter<GooglePlayGenre> {
        private Context context;
        private List<GooglePlayGenre> genres;
        private LayoutInflater inflater;
        /**
         * Only read by setLoading; clearing it triggers a redraw.
         */
        private boolean loading;
        protected class ViewHolder {
            public TextView titleText;
            PlaybackIndicatorView playIcon;
            public ImageView menuButton;
        }

        GenresAdapter(Context context, List<GooglePlayGenre> genres) {
            super(context, R.layout.generic_list_item_text_playicon_menu, genres);
            this.context = context;
            this.genres = genres;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.loading = false;
            player = PlayerManager.getInstance();
        }

        /**
         * Redraws only when loading ends, so a change to false refreshes the rows while setting
         * true changes nothing visible.
         */
        public void setLoading(boolean loading) {
            this.loading = Boolean.valueOf(loading);
            if (!this.loading) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Counts the adapter's own list reference, the same list handed to the ArrayAdapter
            // superclass.
            return genres.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;
            // Recycles convertView through the ViewHolder stored as its tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.generic_list_item_text_playicon_menu, parent, false);
                viewHolder.titleText = (TextView) view.findViewById(R.id.text1);
                viewHolder.playIcon = new PlaybackIndicatorView(view);
                viewHolder.playIcon.setVisibility(View.GONE);
                viewHolder.menuButton = (ImageView)view.findViewById(R.id.context_menu);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder)view.getTag();
            }

            GooglePlayGenre genre = genres.get(position);

            viewHolder.titleText.setText(genre.getGenreName());

            // The listener is replaced on every bind because a recycled row may now show a
            // different genre.
            viewHolder.menuButton.setOnClickListener(new GenreMenuButtonListener(GooglePlayGenresListFragment.this, genre));
            return view;
        }

        @Override
        public GooglePlayGenre getItem(int position) {
            return genres.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; onListItemClick looks the genre up by position, not
            // by id.
            return position;
        }

        public boolean isMenuShowing() {
            return popupMenu != null;
        }
    }

    /**
     * Posts one empty message per loop to updateHandler, then sleeps five seconds; the flag is
     * checked only between sleeps, so the thread exits up to five seconds after terminate2.
     */
    private class NowPlayingIconUpdateThread extends Thread {
        /**
         * 1 while the loop should continue, 0 once terminate2 was called; run sets it to 1 on
         * start.
         */
        int running;

        public void terminate2() {
            AppLog.debug(packageName, logPrefix+"NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }

        public void run() {
            AppLog.debug(packageName, logPrefix+"NowPlayingIconUpdateThread - RUN()");
            running = 1;
            while (running == 1) {
                Message msg = updateHandler.obtainMessage();
                updateHandler.sendMessage(msg);

                /** Sleep for 5 seconds before next update */
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt only logs and the loop goes on; only the running flag stops it.
                    AppLog.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment reachable;
     * messages arriving after it is collected are dropped.
     */
    static class UpdateHandler extends Handler {
        private final WeakReference<GooglePlayGenresListFragment> fragmentRef;
        private UpdateHandler(GooglePlayGenresListFragment fragment){
            fragmentRef = new WeakReference<GooglePlayGenresListFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            GooglePlayGenresListFragment fragment = fragmentRef.get();
            if(fragment != null) fragment.refreshNowPlaying(msg);
        }
    }

    private void refreshNowPlaying(Message msg) {
        // Skipped while a popup menu is set or before an adapter exists; the message content is
        // ignored.
        if (adapter != null && !adapter.isMenuShowing()) adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Stopping here and restarting in onResume keeps the timer off while the fragment is not
        // in the foreground.
        if (iconUpdateThread != null) {
            AppLog.info(packageName, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.terminate2();
            iconUpdateThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws at once instead of waiting up to five seconds for the first timer tick.
        if (adapter!=null) adapter.notifyDataSetChanged();
        // A new thread is made because a finished Thread object cannot be started again; on first
        // display onCreateView has already started one, so this is skipped.
        if (iconUpdateThread == null) {
            iconUpdateThread = new NowPlayingIconUpdateThread();
            iconUpdateThread.start();
        }
    }

    @Override
    public void onStop() {
        AppLog.debug(packageName, logPrefix+"onStop()");
        super.onStop();
        if (iconUpdateThread != null) {
            AppLog.info(packageName, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.terminate2();
            iconUpdateThread = null;
        }
    }

    @Override
    public void onDestroy() {
        if (iconUpdateThread != null) {
            AppLog.info(packageName, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.terminate2();
            iconUpdateThread = null;
        }
        // Dismissed so the popup does not outlive the fragment.
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        // cancel(true) asks the running load to stop and allows interrupting it; onCancelled then
        // restores the list.
        if (loadTask!=null) loadTask.cancel(true);

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug(packageName, logPrefix+"onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        getListView().setFastScrollEnabled(false);

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }
        if (player == null) {
            player = PlayerManager.getInstance();
        }

        // Runs here rather than in onCreateView because it needs getView() and getListView(),
        // which exist only after the view is created.
        setupGenreList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        AppLog.debug(packageName, logPrefix+"onCreateView()");

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }
        if (player == null) {
            player = PlayerManager.getInstance();
        }
        if (googlePlayManager == null) googlePlayManager = GooglePlayMusicManager.getInstance();

        View rootView = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        // The no-argument Handler binds to the looper of the thread creating it, here the main
        // thread, so refreshes touch views on that thread.
        updateHandler = new UpdateHandler(this);

        if (iconUpdateThread == null) {
            iconUpdateThread = new NowPlayingIconUpdateThread();
            iconUpdateThread.start();
        }

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Positions index the filtered genres list that the adapter shares, so the tapped row and
        // the genre match.
        GooglePlayGenre genre = genres.get(position);
        if (genre == null) return;

        Intent intent = new Intent(getActivity(), GooglePlayMusicGenreAlbumFragmentActivity.class);
        Bundle extras = new Bundle();
        // The genre travels as a Serializable extra under "genreobject", launched with request
        // code 0.
        extras.putSerializable("genreobject", genre);
        intent.putExtras(extras);

        startActivityForResult(intent, 0);
    }

    class GenreTracksLoadTask extends AsyncTask<GooglePlayGenre, Void, Void> {

        @Override
        protected Void doInBackground(GooglePlayGenre... params) {
            // Works only with exactly one genre; any other argument count queues nothing.
            if (null != params && 1 == params.length) {
                GooglePlayGenre genreObj = params[0];

                // Load Genre tracks
                List<GooglePlayTrack> GPAitemTracksList = googlePlayManager.getGenreTracks(genreObj);
                // A null or empty result queues nothing but still reaches onPostExecute.
                if (null != GPAitemTracksList && !GPAitemTracksList.isEmpty()) {
                    googlePlayManager.queueTracks(GPAitemTracksList);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel, so the progress view is cleared either
            // way.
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
     * Static forwarder to showGenreMenu with the same arguments.
     */
    static void access$1700(GooglePlayGenresListFragment fragment, View view, GooglePlayGenre genre) {
        fragment.showGenreMenu(view, genre);
    }

    /**
     * Each call replaces popupMenu with a new popup anchored at v; its click listener gets this
     * fragment and the genre, its dismiss listener this fragment.
     */
    void showGenreMenu(final View v,final GooglePlayGenre genre) {
        popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.google_play_music_genre_and_artist_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new GenreMenuClickListener(this, genre));
        popupMenu.setOnDismissListener(new GenreMenuDismissListener(this));

        /** Show the popup menu */
        popupMenu.show();
    }

}
