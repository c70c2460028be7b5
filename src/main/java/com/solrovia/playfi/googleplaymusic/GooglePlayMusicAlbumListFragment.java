/*
 * Shows the tracks of one album under a header row with the album's art, title and artist, and
 * starts playback when a track is tapped. onActivityCreated calls setupHeaderView, which reads the
 * album from the "albumobject" argument, and only then starts LoadTracksTask, so mAlbum is set
 * before tracks are fetched. While the fragment is visible, IconUpdateThread posts a message every
 * five seconds to NowPlayingHandler, which rebinds the rows so each row's playback indicator
 * follows what the current zone is playing. The progress dialog is opened directly but always
 * closed through HideProgressHandler, and playback errors reach the user through ErrorHandler.
 * Album and track popup menus either jump to the matching artist or open GooglePlayTrackOptions.
 */
package com.solrovia.playfi.googleplaymusic;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorView;

import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayMusicAlbumListFragment extends ListFragment {

    /**
     * Passed as the tag to every AppLog call; logPrefix is put in front of the message text so
     * lines from this fragment can be told apart.
     */
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicAlbumListFragment - ";
    /**
     * Set only in setupHeaderView from the fragment arguments; if it is still null after that,
     * onActivityCreated finishes getActivity() and no tracks are loaded.
     */
    GooglePlayAlbum mAlbum;
    AlbumArtLoader mArtLoader;
    ImageView mAlbumArt;
    TrackAdapter mTrackAdapter;
    private LoadTracksTask mLoadTracksTask;

    LoadAlbumTask mLoadAlbumTask;
    PlayTrackTask mPlayTrackTask;
    AddAlbumToQueueTask addToQueueTask;
    private NowPlayingHandler mNowPlayingHandler;
    private PlayerManager mPlayer;
    private AppSession mSettings;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mTrackCountView;
    private PlayFiController mController;
    GooglePlayMusicManager mMusicManager;
    private ImageView mContextMenuButton;
    /**
     * Filled from the music manager in setupHeaderView and searched by exact artist name when a
     * go-to-artist menu item is chosen; stays null until then.
     */
    private List<GooglePlayArtist> mArtists = null;
    /**
     * Replaced by LoadTracksTask on its background thread; the adapter shows this list, and
     * PlayTrackTask passes it as the play queue.
     */
    private List<GooglePlayTrack> mTracks;

    private ProgressDialog mProgressDialog;
    private TextView mEmptyView;
    private IconUpdateThread mIconUpdateThread;

    /**
     * Non-null exactly while a popup menu is open; refreshTrackList checks it, so rows are not
     * rebound under an open menu.
     */
    PopupMenu mPopupMenu;

    private ConnectTask mConnectTask;
    /**
     * True from onActivityCreated until onPause or onStop; Ea reloads the tracks only when this is
     * false, so a first resume right after creation does not load twice.
     */
    private boolean mActive;
    protected GooglePlayTrackOptions mMenuHelper;

    /**
     * Created with the fragment, so both handlers exist before any task can post to them.
     */
    private HideProgressHandler mHideProgressHandler = new HideProgressHandler(this);
    private ErrorHandler mErrorHandler = new ErrorHandler(this);

    @Override
    public void onPause() {
        super.onPause();

        if (mIconUpdateThread != null) {
            AppLog.info(packageName, "onPause() - terminating mIconUpdateThread");
            mIconUpdateThread.terminate();
            mIconUpdateThread = null;
        }

        mActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIconUpdateThread == null) {
            mIconUpdateThread = new IconUpdateThread();
            mIconUpdateThread.start();
        }

        if (mTrackAdapter != null)
            mTrackAdapter.notifyDataSetChanged();

        // ConnectTask sets the refresh flag; the reload runs only after the fragment has been
        // paused or stopped, and only when an album is known.
        if (SessionFlags.getInstance().isRefreshNeeded() && !mActive) {

            if (mAlbum == null)
                return;

            mLoadTracksTask = new LoadTracksTask();
            mLoadTracksTask.execute();

        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mIconUpdateThread != null) {
            AppLog.info(packageName, "onStop() - terminating mIconUpdateThread");
            mIconUpdateThread.terminate();
            mIconUpdateThread = null;
        }
        mActive = false;
    }

    /**
     * Shows a dialog labelled OK with no second label; the positive callback does nothing, while
     * the negative callback finishes getActivity() when it is not null.
     */
    public void showConnectionError() {
        AlertDialogHelper anAlertDialog = new AlertDialogHelper();
        AlertDialogHelper.AlertDialogListener myDialogListener = new AlertDialogHelper.AlertDialogListener() {

            @Override
            public void onPositiveButtonClicked() {
            }

            @Override
            public void onNegativeButtonClicked() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

        };

        anAlertDialog.show(this.getActivity(),
                this.getString(R.string.Network_Connection_Failure), this.getString(R.string
                                .Please_Try_Again_Later),
                this.getString(R.string.OK),
                null, myDialogListener, false);
    }

    /**
     * Reconnects in the background; ConnectTask reloads the tracks itself once the connection
     * succeeds and an album is set.
     */
    public void loadArtists() {
        mConnectTask = new ConnectTask();
        mConnectTask.execute();
    }

    @Override
    public void onDestroy() {

        if (mIconUpdateThread != null) {
            AppLog.info(packageName, "onDestroy() - terminating mIconUpdateThread");
            mIconUpdateThread.terminate();
            mIconUpdateThread = null;
        }

        if (mMenuHelper != null)
            mMenuHelper.dismiss();

        if (null != mLoadAlbumTask)
            mLoadAlbumTask.cancel(true);

        cancelTasks();

        super.onDestroy();
    }

    /**
     * cancel(true) interrupts work still running in the background; hideProgress posts the dialog
     * close rather than closing it here.
     */
    private void cancelTasks() {
        if (mPlayTrackTask != null)
            mPlayTrackTask.cancel(true);

        if (mLoadTracksTask != null)
            mLoadTracksTask.cancel(true);

        if (mMenuHelper != null)
            mMenuHelper.dismiss();

        if (null != mLoadAlbumTask)
            mLoadAlbumTask.cancel(true);

        if (null != mConnectTask)
            mConnectTask.cancel(true);

        if( null != mPopupMenu){
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }

        hideProgress();
    }

    /**
     * Called every five seconds through NowPlayingHandler; skipping the rebind while a popup is
     * open keeps the menu's anchor row from being redrawn under it.
     */
    private void refreshTrackList(Message m) {
        if (mTrackAdapter != null) {
            if (mTrackAdapter.isMenuShowing() == false)
                mTrackAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug(packageName, logPrefix + "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        getListView().setFastScrollEnabled(false);

        if (mController == null) {
            mController = PlayFiController.getInstance();
        }

        if (mPlayer == null) {
            mPlayer = PlayerManager.getInstance();
        }

        if (mMusicManager == null) {
            mMusicManager = GooglePlayMusicManager.getInstance();
        }
        mArtLoader = new AlbumArtLoader(this.getActivity().getApplicationContext());

        mSettings = AppSession.getInstance();

        mActive = true;

        setupHeaderView();

        if (mAlbum != null) {
            mLoadTracksTask = new LoadTracksTask();
            mLoadTracksTask.execute();
        } else {
            this.getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(packageName, logPrefix + "onCreateView()");

        if (mController == null) {
            mController = PlayFiController.getInstance();
        }

        if (mPlayer == null) {
            mPlayer = PlayerManager.getInstance();
        }

        if (mMusicManager == null) {
            mMusicManager = GooglePlayMusicManager.getInstance();
        }

        mSettings = AppSession.getInstance();

        View v = inflater.inflate(R.layout.generic_fragment_list_with_container_progressbar_and_empty_text, container, false);
        // Must be created before IconUpdateThread starts, since the thread's first step calls
        // obtainMessage on this handler.
        mNowPlayingHandler = new NowPlayingHandler(this);

        if (mIconUpdateThread == null) {
            mIconUpdateThread = new IconUpdateThread();
            mIconUpdateThread.start();
        }

        return v;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        GooglePlayTrack track = mTracks.get(position);

        // The tapped track is already the one playing: just show the now playing screen
        if ((mPlayer.isPlaying(mSettings.getCurrentZone()) || mPlayer.isPaused(mSettings.getCurrentZone()))
                && mPlayer.getPlaybackSource(mSettings.getCurrentZone()) == PlaybackSource.GOOGLE_PLAY_MEDIA
                && mMusicManager.getCurrentTrack() != null && mMusicManager.getCurrentTrack().getTrackID() != null
                && mMusicManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID())) {
            openNowPlaying();
        } else {
            mPlayTrackTask = new PlayTrackTask();
            mPlayTrackTask.execute(track);
        }
    }

    /**
     * With attachToRoot set to true, inflate returns the container itself, so the findViewById
     * calls below search the whole container and not only the header row.
     */
    private void setupHeaderView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View headerView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_subtext_playicon_menu, ((ViewGroup) getView().findViewById(R.id.fragmentContainerLayout)), true);

        mAlbumArt = (ImageView) headerView.findViewById(R.id.album_art);
        mContextMenuButton = (ImageView) headerView.findViewById(R.id.context_menu);
        mTitleView = (TextView) headerView.findViewById(R.id.text1);
        mSubtitleView = (TextView) headerView.findViewById(butterknife.R.id.text2);
        mTrackCountView = (TextView) headerView.findViewById(R.id.text3);
        PlaybackIndicatorView playIcon = new PlaybackIndicatorView(headerView);
        playIcon.setVisibility(View.GONE);

        // A placeholder shows until the art loader callback delivers a bitmap.
        mAlbumArt.setImageResource(R.drawable.google_music_album_small);

        mEmptyView = (TextView) getView().findViewById(android.R.id.empty);

        mPopupMenu = null;

        mArtists = mMusicManager.getArtists();

        // Without arguments mAlbum stays null, and onActivityCreated then finishes getActivity().
        if (getArguments() != null) {
            mAlbum = (GooglePlayAlbum) getArguments().getSerializable("albumobject");
            String title = mAlbum.getAlbumTitle();
            String artist = mAlbum.getArtistName();
            mTitleView.setText("" + title);
            // The subtitle is blanked when f_2.a(artist) is true, so a recycled header never keeps
            // old text.
            if (!StringUtils.isBlank(artist)) {
                mSubtitleView.setText("" + artist);
            } else {
                mSubtitleView.setText("");
            }
        }

        // The callback checks mAlbumArt again, because the load can finish after the view has been
        // torn down.
        mArtLoader.loadArt(mAlbum, new AlbumArtLoader.Callback() {
            public void onArtLoaded(android.graphics.drawable.Drawable art, String request) {
                if (null != mAlbumArt)
                    mAlbumArt.setImageDrawable(art);
            }
        });

        mContextMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu(v, mAlbum);
            }
        });
    }

    /**
     * Not cancelable, and the back key is consumed, so the user cannot close the spinner; only
     * dismissProgress closes it.
     */
    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.Please_Wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }


        });
    }

    private void setupTrackAdapter() {
        mTrackAdapter = new TrackAdapter(getActivity(), mTracks);
        setListAdapter(mTrackAdapter);
    }

    private void showList() {
        getListView().setVisibility(View.VISIBLE);
    }

    private void hideList() {
        getListView().setVisibility(View.GONE);
    }

    /**
     * Creates the dialog only when none exists; dismissProgress sets the field to null, so each
     * show after a hide builds a new dialog.
     */
    final void showProgress() {
        if (null == mProgressDialog)
            createProgressDialog();
        mProgressDialog.show();
    }

    /**
     * Posts the close to the handler instead of closing here, so it can be called from task
     * callbacks and from cancelTasks in the same way.
     */
    final void hideProgress() {
        mHideProgressHandler.sendEmptyMessage(0);
    }

    /**
     * Closes any spinner left by PlayTrackTask before leaving for the now playing screen.
     */
    private void openNowPlaying() {
        mHideProgressHandler.sendEmptyMessage(0);
        Intent intent = new Intent(getActivity(), GooglePlayMusicNowPlayingActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * The menu resource depends on whether the album header or a track row was tapped; the dismiss
     * listener clears mPopupMenu so the periodic refresh starts again.
     */
    private void showPopupMenu(View v, Object clickedItem) {

        boolean isAlbum = (clickedItem instanceof GooglePlayAlbum);

        PopupMenu popupMenu = new PopupMenu(
                getActivity(),
                v);

        if (isAlbum)
            popupMenu.getMenuInflater().inflate(
                    R.menu.google_play_music_album_menu,
                    popupMenu.getMenu());
        else
            popupMenu.getMenuInflater().inflate(
                    R.menu.google_play_music_album_track_menu,
                    popupMenu.getMenu());

        final Object selectedItem = clickedItem;

        popupMenu
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The go-to-artist item looks the artist up locally and does nothing when
                        // no name matches; every other item is handed to GooglePlayTrackOptions.
                        if (item.getItemId() == R.id.google_play_music_album_go_to_artist_menu_id) {
                            GooglePlayArtist artist = (selectedItem instanceof GooglePlayAlbum)
                                    ? findArtistForAlbum((GooglePlayAlbum) selectedItem)
                                    : findArtistForTrack((GooglePlayTrack) selectedItem);
                            if (artist != null)
                                openArtist(artist);
                        } else {
                            showMenuFor(selectedItem);
                        }
                        return true;
                    }
                });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mPopupMenu = null;
            }

        });

        mPopupMenu = popupMenu;

        mPopupMenu.show();
    }

    /**
     * Linear scan that returns the first artist whose name equals the album's artist name exactly,
     * with case counted. An album by "Foo" matches "Foo" but not "foo". Null entries and null
     * names are skipped, and the method returns null when the list is null, empty or has no match.
     */
    GooglePlayArtist findArtistForAlbum(GooglePlayAlbum album) {

        if (null != mArtists && mArtists.size() > 0) {
            int len = mArtists.size();
            for (int i = 0; i < len; i++) {
                GooglePlayArtist artist = mArtists.get(i);

                if (artist == null || album == null)
                    continue;
                AppLog.debug(packageName, logPrefix + "======= album.getArtistName() =======:" + album.getArtistName());
                AppLog.debug(packageName, logPrefix + "======= artist.getArtistName() ======:" + artist.getArtistName());
                if (album.getArtistName() == null || artist.getArtistName() == null)
                    continue;

                if (album.getArtistName().equals(artist.getArtistName())) {
                    AppLog.debug(packageName, logPrefix + "======= Got Artist for selected Album ======:");
                    return artist;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match exact-name scan as findArtistForAlbum, but it compares against
     * getArtistNameForCurrentTrack of the track.
     */
    GooglePlayArtist findArtistForTrack(GooglePlayTrack track) {

        if (null != mArtists && mArtists.size() > 0) {
            int len = mArtists.size();
            for (int i = 0; i < len; i++) {
                GooglePlayArtist artist = mArtists.get(i);

                if (artist == null || track == null)
                    continue;
                AppLog.debug(packageName, logPrefix + "======= getArtistNameForCurrentTrack() =======:" + track.getArtistNameForCurrentTrack());
                AppLog.debug(packageName, logPrefix + "======= artist.getArtistName() ===============:" + artist.getArtistName());

                if (track.getArtistNameForCurrentTrack() == null ||
                        artist.getArtistName() == null)
                    continue;

                if (track.getArtistNameForCurrentTrack().equals(artist.getArtistName())) {
                    AppLog.debug(packageName, logPrefix + "======= Got Artist for selected Track ======:");
                    return artist;
                }
            }
        }
        return null;
    }

    /**
     * The artist is passed as a serializable extra under "artistobject", with request code 0.
     */
    void openArtist(GooglePlayArtist artist) {
        Intent intent = new Intent(this.getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("artistobject", artist);
        intent.putExtras(extras);
        startActivityForResult(intent, 0);
    }

    /**
     * Keeps the helper until its onDismiss callback clears mMenuHelper, so onDestroy and
     * cancelTasks can close a menu that is still open.
     */
    void showMenuFor(Object item) {
        mMenuHelper = new GooglePlayTrackOptions(getActivity(), item, new GooglePlayTrackOptions.GooglePlayTrackOptionsCallback() {

            public void onGoToArtist(GooglePlayArtist result) {
                openArtist(result);
            }

            public void onDismiss() {
                mMenuHelper = null;
            }
        }, null);
    }

    @SuppressLint("HandlerLeak")
    static class NowPlayingHandler extends Handler {
        private final WeakReference<GooglePlayMusicAlbumListFragment> fragmentRef;

        private NowPlayingHandler(GooglePlayMusicAlbumListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            final GooglePlayMusicAlbumListFragment fragment = fragmentRef.get();

            if (fragment != null) {
                fragment.refreshTrackList(msg);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    static class ErrorHandler extends Handler {
        private final WeakReference<GooglePlayMusicAlbumListFragment> fragmentRef;

        ErrorHandler(GooglePlayMusicAlbumListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            final GooglePlayMusicAlbumListFragment fragment = fragmentRef.get();

            if (fragment != null) {
                fragment.showPlayError(msg);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    static class HideProgressHandler extends Handler {
        private final WeakReference<GooglePlayMusicAlbumListFragment> fragmentRef;

        HideProgressHandler(GooglePlayMusicAlbumListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            final GooglePlayMusicAlbumListFragment fragment = fragmentRef.get();

            if (fragment != null) {
                fragment.dismissProgress(msg);
            }
        }
    }

    /**
     * Loops while counter is 1, posting one refresh message and then sleeping five seconds.
     * terminate sets counter to 0, so the loop ends only after the sleep in progress, which can
     * take up to five seconds. An interrupt is only logged and the loop goes on.
     */
    private class IconUpdateThread extends Thread {
        int counter;

        public void terminate() {
            AppLog.debug(packageName, logPrefix + "NowPlayingIconUpdateThread - terminate()");
            counter = 0;
        }

        @Override
        public void run() {

            AppLog.debug(packageName, logPrefix + "NowPlayingIconUpdateThread - RUN()");

            counter = 1;
            while (counter == 1) {
                Message msg = mNowPlayingHandler.obtainMessage();
                mNowPlayingHandler.sendMessage(msg);

                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    AppLog.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }

        }
    }

    /**
     * Connects in the background; a GooglePlayMusicException leaves the result false and records
     * its error code for onPostExecute.
     */
    private class ConnectTask extends AsyncTask<Void, Boolean, Boolean> {
        GooglePlayErrorCode errorEnum;

        @Override
        protected Boolean doInBackground(Void... args) {
            boolean ret = false;
            try {
                ret = mMusicManager.connect();
            } catch (GooglePlayMusicException e) {
                e.printStackTrace();
                errorEnum = e.getErrorEnum();
            }
            return ret;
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
            // Marks the session for refresh, so Ea reloads this list when the fragment comes back.
            SessionFlags.getInstance().setRefreshNeeded(true);
        }

        /**
         * A timeout shows the connection dialog. Otherwise, a missing login sets result 673 on getActivity()
         * and finishes it. A successful connect with an album set reloads the tracks. Any other
         * failure leaves the screen as it is.
         */
        @Override
        protected void onPostExecute(Boolean ret) {
            hideProgress();
            super.onPostExecute(ret);
            if (this.errorEnum == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                showConnectionError();
            } else {
                if (!mMusicManager.isLoggedIn()) {
                    getActivity().setResult(673);
                    getActivity().finish();
                } else {
                    if (ret && mAlbum != null) {
                        mLoadTracksTask = new LoadTracksTask();
                        mLoadTracksTask.execute();
                    }
                }
            }
        }
    }

    /**
     * Hides the list while mTracks is fetched in the background, then shows it again; every load
     * that returns tracks builds a new adapter.
     */
    class LoadTracksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            hideList();
        }

        @Override
        protected Void doInBackground(Void... args) {
            mTracks = mMusicManager.getAlbumTracks(mAlbum);
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            super.onPostExecute(ret);
            showList();
            // A null or empty result only sets the empty-view text, and the track count is not
            // updated.
            if (mTracks == null || mTracks.size() == 0) {
                mEmptyView.setText(R.string.No_Matching_Tracks);
            } else {
                mTrackCountView.setText("" + mTracks.size());
                setupTrackAdapter();
                getListView().setOnScrollListener(new ListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Touch scrolling and flinging pause the adapter, and returning to idle
                        // unpauses it, which triggers one rebind.
                        if (mTrackAdapter != null && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING))
                            mTrackAdapter.setPaused(true);
                        else if (mTrackAdapter != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                            mTrackAdapter.setPaused(false);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
            }
        }
    }

    /**
     * Binds each track to a row with title, artist, playback indicator and a menu button; count
     * and items come from the list passed in.
     */
    class TrackAdapter extends ArrayAdapter<GooglePlayTrack> {
        private Context context;
        private LayoutInflater inflater;
        private List<GooglePlayTrack> tracks;
        private boolean paused;

        TrackAdapter(Context context, List<GooglePlayTrack> tracks) {
            super(context, R.layout.generic_list_item_text_subtext_playicon_menu, tracks);
            this.context = context;
            this.tracks = tracks;
            this.inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.paused = false;
            mPlayer = PlayerManager.getInstance();
        }

        /**
         * Only setting paused to false causes a rebind; setting it to true only stores the flag.
         */
        public void setPaused(boolean paused) {
            this.paused = paused;
            if (this.paused == false)
                notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tracks.size();
        }

        @Override
        public GooglePlayTrack getItem(int position) {
            return tracks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reads the fragment's mPopupMenu, so it reports any popup opened from the header or from
         * a row.
         */
        public boolean isMenuShowing() {
            return mPopupMenu != null ? true : false;
        }

        protected class ViewHolder {
            public TextView titleView;
            public TextView subtitleView;

            PlaybackIndicatorView playIcon;
            public ImageView menuButton;
        }

        /**
         * Reuses the ViewHolder stored in the row's tag when a row is recycled, so the lookups
         * happen once per inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                row = inflater.inflate(
                        (R.layout.generic_list_item_text_subtext_playicon_menu), parent, false);
                holder.titleView = (TextView) row.findViewById(R.id.text1);

                holder.subtitleView = (TextView) row.findViewById(butterknife.R.id.text2);

                holder.playIcon = new PlaybackIndicatorView(row);

                holder.menuButton = (ImageView) row.findViewById(R.id.context_menu);

                row.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final GooglePlayTrack aTrack = getItem(position);

            // Set view data
            holder.titleView.setText(aTrack.getTrackName());
            if (!StringUtils.isBlank(aTrack.getArtistNameForCurrentTrack()))
                holder.subtitleView.setText(aTrack.getArtistNameForCurrentTrack());
            else
                holder.subtitleView.setText("");

            // The indicator animates only for the row whose track ID matches the manager's current
            // track, ignoring case, while the current zone plays or pauses from this source; every
            // other row hides and resets it, which clears state left on a recycled row.
            if (null != mMusicManager.getCurrentTrack() && null != mMusicManager.getCurrentTrack().getTrackID()
                    && mMusicManager.getCurrentTrack().getTrackID().equalsIgnoreCase(aTrack.getTrackID())
                    && PlayerManager.getInstance().getPlaybackSource(AppSession.getInstance().getCurrentZone()) == PlaybackSource.GOOGLE_PLAY_MEDIA
                    && (PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone()))) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.startIndicators();
            } else {
                holder.playIcon.setVisibility(View.GONE);
                holder.playIcon.resetIndicators();
            }

            // The listener is set again on every bind, so a recycled row opens the menu for the
            // track it shows now.
            holder.menuButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            showPopupMenu(v, aTrack);

                        }
                    });

            return row;
        }
    }

    /**
     * Expects exactly one album and returns early otherwise; it fetches that album's tracks and
     * hands them to the manager through setTracks, hiding the list while it runs.
     */
    class LoadAlbumTask extends AsyncTask<GooglePlayAlbum, Void, Void> {

        @Override
        protected Void doInBackground(GooglePlayAlbum... params) {

            if (null == params || (1 != params.length))
                return null;

            List<GooglePlayTrack> tracks = mMusicManager.getAlbumTracks(params[0]);

            mMusicManager.setTracks(tracks);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            showList();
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
     * Adds the album's tracks at the end of the play queue, hiding the list while it runs.
     */
    class AddAlbumToQueueTask extends AsyncTask<GooglePlayAlbum, Void, Void> {

        @Override
        protected Void doInBackground(GooglePlayAlbum... params) {
            mMusicManager.addTracksToQueue(mMusicManager.getAlbumTracks(params[0]));
            return null;
        }

        @Override
        protected void onPreExecute() {
            hideList();
        }

        @Override
        protected void onPostExecute(Void result) {
            showList();
        }
    }

    /**
     * With no argument it plays all of mTracks, passing true; with a track it plays that track
     * with mTracks as the queue, both in the current zone. Exceptions are stored in e and reported
     * in onPostExecute.
     */
    class PlayTrackTask extends AsyncTask<GooglePlayTrack, Void, PlayerError> {

        Exception e;

        @Override
        protected PlayerError doInBackground(GooglePlayTrack... params) {

            try {
                if (params == null || params.length == 0)
                    return mMusicManager.playTracks(mTracks, true, mSettings.getCurrentZone());
                else
                    return mMusicManager.playTrack(params[0], mTracks, mSettings.getCurrentZone());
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

            // A stored exception is shown as a short toast. NO_ERROR opens the now playing screen,
            // which also closes the spinner. Any other error goes through ErrorHandler.
            if (e != null) {
                Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                hideProgress();
            } else {
                if (error == PlayerError.NO_ERROR) {
                    openNowPlaying();
                } else {
                    Message newMsg = mErrorHandler.obtainMessage();
                    newMsg.obj = error;
                    mErrorHandler.sendMessage(newMsg);
                }
            }
        }
    }

    /**
     * Maps the error to a message, with Server_Temporarily_Unavailable as the default. For
     * example, FILE_SIZE_TOO_SMALL and AUDIO_DURATION_TOO_SHORT both show the too-short text, and
     * codes not listed keep the default.
     */
    private void showPlayError(Message m) {
        PlayerError error = (PlayerError) m.obj;
        int msgRes = R.string.Server_Temporarily_Unavailable;
        switch (error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                msgRes = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                msgRes = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                msgRes = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                msgRes = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                msgRes = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                msgRes = R.string.File_Format_Error_Unsupported;
                break;
            case INVALID_METADATA:
                msgRes = R.string.No_Device_Id_Message;
                break;
        }
        hideProgress();
        Toast.makeText(getActivity(), msgRes, Toast.LENGTH_LONG).show();
    }

    /**
     * Acts only when a dialog exists and is showing; an IllegalArgumentException while closing is
     * ignored. The field becomes null so the next showProgress builds a new dialog.
     */
    private void dismissProgress(Message m) {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.hide();
                mProgressDialog.cancel();
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {

            }

            mProgressDialog = null;
        }
    }


}
