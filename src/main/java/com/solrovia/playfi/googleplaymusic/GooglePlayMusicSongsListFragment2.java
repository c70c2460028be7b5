/*
 * Lists the Google Play tracks of the hosting library activity, with a header row at list position
 * 0 above them. Tapping the header starts playback of the whole list, and tapping a track plays it
 * against the list, or opens now playing if it is already the current track. Playback requests run
 * in LoadTracksTask behind a progress dialog, and the results come back through the main-thread
 * handlers: DismissHandler closes the dialog and ErrorHandler shows a toast for the error. A
 * PollingThread runs while the fragment is resumed and messages IconUpdateHandler, which refreshes
 * the rows so each row's play indicator follows the player. Each row also has a popup menu that
 * opens the track's artist, its album or the track options.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtLoader;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorView;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayMusicSongsListFragment2 extends ListFragment {

    private final String logTag = "com.solrovia.playfi";
    /**
     * Prepended to debug messages and also handed to every PollingThread this fragment creates.
     */
    private final String logPrefix = "GooglePlayMusicSongsListFragment - ";

    /**
     * Non-null only while a track's popup menu is open. showTrackMenu sets it, and the dismiss
     * listener, onDestroy and setupListView clear it. isMenuShowing reads it to hold back polling
     * refreshes.
     */
    PopupMenu popupMenu;

    private TextView emptyView;
    /**
     * Built lazily by showProgress and set back to null by dismissProgress, so each show after a
     * dismissal builds a new dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Taken from the hosting activity in setupListView and shared with the adapter. The header row
     * shifts list positions by one relative to this list.
     */
    private List<GooglePlayTrack> tracks;
    private List<GooglePlayArtist> artists;
    private List<GooglePlayAlbum> albums;
    /**
     * Holds only the latest task. A new tap overwrites it, so onDestroy can cancel only the most
     * recent one.
     */
    private LoadTracksTask loadTask;

    private ApplicationSingleton settings;
    private PlayFiController controller;
    private PlayerManager player;
    /**
     * Supplies the current track for the is-current checks and performs the play requests.
     */
    GooglePlayMusicManager googlePlayManager;

    /**
     * Stays null when setupListView finds no tracks, which is why the refresh paths null-check it.
     */
    TrackAdapter trackAdapter;

    /**
     * The latest track-options object, kept so onDestroy can dismiss it.
     */
    protected GooglePlayTrackOptions trackPlayer;

    /**
     * Null whenever no thread is running. Every stop path terminates it and then nulls it, so the
     * start paths can test for null and never run two threads.
     */
    private com.solrovia.playfi.PollingThread PollingThread;
    /**
     * Created once in onCreateView and reused by onResume when it restarts the polling thread.
     */
    private IconUpdateHandler iconHandler;

    /*
		Begin Lifecycle Methods
	*/
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        this.getListView().setFastScrollEnabled(false);

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        // Runs here rather than in onCreateView because setupListView needs getView() and the
        // activity's lists.
        setupListView(savedInstanceState);
    }

    @Override
    public void onStop() {
        AppLog.debug(logTag, logPrefix + "onStop()");

        super.onStop();
        // Stop the polling thread
        if (PollingThread != null) {
            AppLog.info(logTag, "onStop() - terminating mIconUpdateThread");
            // onPause normally has already terminated and nulled the thread, so this branch
            // usually finds null and does not terminate it a second time.
            PollingThread.terminate();
            PollingThread = null;
        }

    }

    @Override
    public void onDestroy() {
        // Stop the polling thread
        if (PollingThread != null) {
            AppLog.info(logTag, "onDestroy() - terminating mIconUpdateThread");
            PollingThread.terminate();
            PollingThread = null;
        }

        // Dismiss the track options if active
        if (trackPlayer != null) {
            trackPlayer.dismiss();
        }

        // Stop the loading async task if active
        if (loadTask != null) {
            // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, and
            // onCancelled posts the progress dismissal.
            loadTask.cancel(true);
        }

        // Dismiss the popup menu
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onCreateView()");

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        settings = ApplicationSingleton.getInstance();
        googlePlayManager = GooglePlayMusicManager.getInstance();

        // The layout must contain a TextView with android.R.id.empty, because setupListView looks
        // it up.
        View root = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        // Handler that the polling thread notifies to refresh the play icons
        iconHandler = new IconUpdateHandler(this);

        // onResume follows onCreateView, finds this thread non-null and does not start a second
        // one.
        if (PollingThread == null) {
            PollingThread = new com.solrovia.playfi.PollingThread(iconHandler, 500, logPrefix);
            PollingThread.start();
        }

        return root;
    }

    @Override
    public void onPause() {
        // Stop the polling thread
        if (PollingThread != null) {
            AppLog.info(logTag, "onPause() - terminating mIconUpdateThread");
            PollingThread.terminate();
            PollingThread = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.trackAdapter != null) {
            // Redraws the rows so their play indicators reflect playback changes made while the
            // fragment was paused.
            this.trackAdapter.notifyDataSetChanged();
        }

        if (PollingThread == null) {
            PollingThread = new com.solrovia.playfi.PollingThread(iconHandler, 500, logPrefix);
            PollingThread.start();
        }
    }

    /*
        End Lifecycle Methods
    */


    /*
        Begin Fragment Methods
    */
    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Position 0 is the header row added in setupListView. An execute() with no track makes
        // doInBackground call playTracks on the whole list.
        if (position == 0) {
            loadTask = new LoadTracksTask();
            loadTask.execute();
        } else {
            // Positions are offset by the header, so position 3 maps to tracks.get(2).
            GooglePlayTrack selected = this.tracks.get(position - 1);

            // The selected track is already the current one, so just open now playing
            boolean isCurrentTrack = (player.isPlaying(settings.getCurrentZone())
                            || player.isPaused(settings.getCurrentZone()))
                            && player.getPlaybackSource(settings.getCurrentZone()) == PlaybackSource.GOOGLE_PLAY_MEDIA
                            && googlePlayManager.getCurrentTrack() != null
                            && googlePlayManager.getCurrentTrack().getTrackID() != null
                            && googlePlayManager.getCurrentTrack().getTrackID().equalsIgnoreCase(selected.getTrackID());

            // The check needs the current zone to be playing or paused from the Google Play
            // source, and the track IDs to match ignoring case.
            if (isCurrentTrack) {
                startNowPlaying();
            } else {
                // Any other track is handed to playTrack together with the full list.
                loadTask = new LoadTracksTask();
                loadTask.execute(selected);
            }
        }
    }

    /*
        End Fragment Methods
    */

    void postDismissProgress() {
        // The dismissal is queued through DismissHandler, which reaches the fragment only through
        // a weak reference and drops the message if the fragment is gone.
        dismissHandler.sendEmptyMessage(0);
    }

    void showProgress() {
        // Recreates the dialog after dismissProgress has nulled it.
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.show();
    }

    private void startNowPlaying() {
        // The dismissal is queued before the activity starts, so the spinner closes once the now
        // playing screen opens.
        dismissHandler.sendEmptyMessage(0);

        Intent intent = new Intent(this.getActivity(), GooglePlayMusicNowPlayingActivity.class);
        startActivityForResult(intent, 0);

    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(this.getString(R.string.Please_Wait));
        // Back does not close the dialog. The key listener instead calls finish() on getActivity(), and
        // returning true consumes every key, so none reach the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface arg0, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    GooglePlayMusicSongsListFragment2.this.getActivity().finish();
                }
                return true;
            }
        });
    }

    void showTrackOptions(GooglePlayTrack track) {
        // Replaces the stored reference, so onDestroy dismisses only the last options object.
        trackPlayer = new GooglePlayTrackOptions(getActivity(), track, new TrackOptionsListener(this), null);
    }

    /**
     * The parameter is the optional track to start, and the result is the player's error code.
     */
    private class LoadTracksTask extends AsyncTask<GooglePlayTrack, Void, PlayerError> {
        /**
         * Set only when doInBackground throws. onPostExecute checks it first because the result is
         * null in that case.
         */
        Exception error;

        @Override
        protected PlayerError doInBackground(GooglePlayTrack... params) {
            try {
                // No argument means the header was tapped, so the whole list goes to playTracks
                // with true.
                if (params == null || params.length == 0) {
                    return googlePlayManager.playTracks(tracks, true, settings.getCurrentZone());
                } else {
                    return googlePlayManager.playTrack(params[0], tracks, settings.getCurrentZone());
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.error = e;
                // A null result together with error marks the exception path for onPostExecute.
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Stands in for onPostExecute after a cancel, so the dialog still closes.
            postDismissProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the spinner is up while the
            // request runs.
            showProgress();
        }

        @Override
        protected void onPostExecute(PlayerError result) {
            super.onPostExecute(result);

            if (this.error != null) {
                // String concatenation turns a missing exception message into the text "null"
                // instead of passing null to Toast.
                Toast.makeText(getActivity(), "" + this.error.getMessage(), Toast.LENGTH_SHORT).show();
                postDismissProgress();
            } else {
                // On an error code the dialog stays up until ErrorHandler runs showErrorToast,
                // which dismisses it. NO_ERROR goes to startNowPlaying, which dismisses it too.
                if (result != PlayerError.NO_ERROR) {
                    Message message = errorHandler.obtainMessage();
                    message.obj = result;
                    errorHandler.sendMessage(message);
                } else {
                    startNowPlaying();
                }
            }
        }
    }

    /**
     * Built in the field initializers, so both handlers exist before any lifecycle callback or
     * task can post to them.
     */
    private DismissHandler dismissHandler = new DismissHandler(this);
    private ErrorHandler errorHandler = new ErrorHandler(this);

    void dismissProgress(final Message m) {
        // Dismiss the Progress Dialog Box
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // If the Activity context that the dialog was created with
                // has been destroyed the dialog manager will throw an exception when trying
                // to dismiss the dialog.
            }
            // Nulled even when dismissal threw, so the next showProgress builds a new dialog
            // against the current activity.
            progressDialog = null;
        }
    }

    /*
		Begin Handlers
	*/

    static class DismissHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a destroyed fragment alive.
         */
        private final WeakReference<GooglePlayMusicSongsListFragment2> fragmentRef;

        DismissHandler(GooglePlayMusicSongsListFragment2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            GooglePlayMusicSongsListFragment2 fragment = fragmentRef.get();

            if (fragment != null) {
                fragment.dismissProgress(msg);
            }
        }
    }

    void refreshAdapter(final Message m) {
        // Polling refreshes are skipped while a popup menu is open. They resume once its dismiss
        // listener clears popupMenu.
        if (trackAdapter != null && !trackAdapter.isMenuShowing()) {
            trackAdapter.notifyDataSetChanged();
        }
    }

    /*
		Receives the polling thread's updates and refreshes the list. It holds only a weak
		reference to the fragment since it is a static inner class.
	*/
    static class IconUpdateHandler extends Handler {
        private final WeakReference<GooglePlayMusicSongsListFragment2> fragmentRef;

        private IconUpdateHandler(GooglePlayMusicSongsListFragment2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void handleMessage(final Message msg) {
            GooglePlayMusicSongsListFragment2 fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.refreshAdapter(msg);
            }
        }
    }

    static class ErrorHandler extends Handler {
        /**
         * Expects msg.obj to hold a PlayerError, because showErrorToast casts it.
         */
        private final WeakReference<GooglePlayMusicSongsListFragment2> fragmentRef;

        ErrorHandler(GooglePlayMusicSongsListFragment2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            GooglePlayMusicSongsListFragment2 fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showErrorToast(msg);
            }
        }
    }

    /*
		Error Handling
	 */

    private void showErrorToast(Message m) {
        int messageResId;
        PlayerError e = (PlayerError) m.obj;

        // AUDIO_DURATION_TOO_SHORT and FILE_SIZE_TOO_SMALL share one message. Every error not
        // listed here, including unexpected ones, falls through to the server-unavailable message.
        switch (e) {
            case UNSUPPORTED_FILE_FORMAT:
                messageResId = R.string.File_Format_Error_Unsupported;
                break;
            case UNKNOWN_FILE_FORMAT:
                messageResId = R.string.File_Format_Error_Unknown;
                break;
            case AUDIO_DURATION_TOO_SHORT:
            case FILE_SIZE_TOO_SMALL:
                messageResId = R.string.File_Format_Error_Too_Short;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                messageResId = R.string.File_Format_Error_Bit_Depth;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                messageResId = R.string.File_Format_Error_Sample_Rate;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                messageResId = R.string.File_Format_Error_Channels;
                break;
            case INVALID_METADATA:
                messageResId = R.string.No_Device_Id_Message;
                break;
            default:
                messageResId = R.string.Server_Temporarily_Unavailable;
                break;
        }
        // Queues the dialog dismissal before showing the long toast.
        dismissHandler.sendEmptyMessage(0);
        Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG).show();
    }

    private void showTrackMenu(View v, final GooglePlayTrack selectedItem) {
        // Replaces the stored menu, and isMenuShowing turns true from here until dismissal.
        popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.google_play_music_track_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(selected -> {

            // Name lookup for the artist. When no artist matches, nothing opens, but the click
            // still counts as handled.
            if (selected.getItemId() == R.id.goToArtist) {

                GooglePlayArtist thisArtist = findArtistForTrack(selectedItem);

                if (thisArtist != null) {
                    openArtist(thisArtist);
                }

            } else if (selected.getItemId() == R.id.goToAlbum) {

                GooglePlayAlbum thisAlbum = findAlbumForTrack(selectedItem);

                if (thisAlbum != null) {
                    openAlbum(thisAlbum);
                }
            } else {
                // Any item other than the artist and album entries opens the track options.
                showTrackOptions(selectedItem);
            }

            return true;
        });
        // Clearing the field here is what lets refreshAdapter redraw the rows again.
        popupMenu.setOnDismissListener(menu -> {
            popupMenu = null;
        });

        popupMenu.show();
    }

    /**
     * Scans the albums in order and returns the first one whose title equals the track's album
     * name exactly, case included. Two albums with the same title resolve to the earlier one. It
     * returns null for a null track, a null or empty list, or no match.
     */
    GooglePlayAlbum findAlbumForTrack(GooglePlayTrack selectedItem) {
        if (this.albums != null && this.albums.size() > 0) {
            for (int i = 0; i < this.albums.size(); i++) {
                GooglePlayAlbum eachAlbum = this.albums.get(i);

                if (eachAlbum != null && selectedItem != null) {
                    AppLog.debug(logTag,
                            logPrefix + "======= getAlbumNameForCurrentTrack() =======:"
                                    + selectedItem.getAlbumNameForCurrentTrack());
                    AppLog.debug(logTag,
                            logPrefix + "======= album.getAlbumTitle() ==============:" + eachAlbum.getAlbumTitle());

                    if (selectedItem.getAlbumNameForCurrentTrack() != null && eachAlbum.getAlbumTitle() != null) {
                        if (selectedItem.getAlbumNameForCurrentTrack().equals(eachAlbum.getAlbumTitle())) {
                            AppLog.debug(logTag,
                                    logPrefix + "======= Got Album for selected Track ======:");
                            return eachAlbum;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same first-match scan as findAlbumForTrack, over artist names. It is case-sensitive, unlike
     * the track-ID comparison, which ignores case.
     */
    GooglePlayArtist findArtistForTrack(GooglePlayTrack selectedItem) {
        if (this.artists != null && this.artists.size() > 0) {
            for (int i = 0; i < this.artists.size(); i++) {
                GooglePlayArtist eachArtist = this.artists.get(i);

                if (eachArtist != null && selectedItem != null) {
                    AppLog.debug(logTag, logPrefix
                                    + "======= getArtistNameForCurrentTrack() =======:"
                                    + selectedItem.getArtistNameForCurrentTrack());

                    AppLog.debug(logTag,
                            logPrefix + "======= artist.getArtistName() ===============:" + eachArtist.getArtistName());

                    if (selectedItem.getArtistNameForCurrentTrack() != null && eachArtist.getArtistName() != null) {
                        if (selectedItem.getArtistNameForCurrentTrack().equals(eachArtist.getArtistName())) {
                            AppLog.debug(logTag,
                                    logPrefix + "======= Got Artist for selected Track ======:");
                            return eachArtist;
                        }
                    }
                }
            }
        }
        return null;
    }

    void openArtist(GooglePlayArtist selectedArtist) {
        Intent i = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);

        Bundle bundle = new Bundle();
        // Passes the whole artist as a Serializable under "artistobject". The receiving activity
        // must read that same key.
        bundle.putSerializable("artistobject", selectedArtist);
        i.putExtras(bundle);

        startActivityForResult(i, 0);
    }

    void openAlbum(GooglePlayAlbum selectedAlbum) {
        Intent i = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);

        Bundle bundle = new Bundle();
        // Passes the album as a Serializable under "albumobject". The receiving activity must read
        // that same key.
        bundle.putSerializable("albumobject", selectedAlbum);
        i.putExtras(bundle);

        startActivityForResult(i, 0);
    }

    /*
		Track Adapter
	*/

    class TrackAdapter extends ArrayAdapter<GooglePlayTrack> {
        private Context context;
        private List<GooglePlayTrack> items;
        private LayoutInflater inflater;
        AlbumArtLoader artLoader;
        /**
         * True while the list scrolls. New art loads are then held back, but art already cached is
         * still shown.
         */
        private boolean updatesPaused;

        TrackAdapter(Context context, List<GooglePlayTrack> items) {
            super(context, R.layout.generic_list_item_art_text_subtext_playicon_menu, items);
            this.context = context;
            this.items = items;
            this.inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            updatesPaused = false;
            // Assigns the fragment's player field, not an adapter field.
            player = PlayerManager.getInstance();

            artLoader = new AlbumArtLoader(getActivity().getApplicationContext());
        }

        public void setUpdatesPaused(boolean isPaused) {
            // Turning updates back on redraws the list, so rows bound during the scroll start
            // their art loads.
            updatesPaused = isPaused;

            // Notify dataset has changed once updates are no longer paused
            if (!updatesPaused) {
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Excludes the header, which ListView accounts for separately.
            return items.size();
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public GooglePlayTrack getItem(final int position) {
            return items.get(position);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            ViewHolder viewHolder;
            View view;
            // Reuses a recycled row and its ViewHolder tag instead of inflating and looking up the
            // views again.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon_menu, parent,
                        false);
                viewHolder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                viewHolder.titleView = (TextView) view.findViewById(R.id.text1);
                viewHolder.subtitleView = (TextView) view.findViewById(R.id.text2);
                viewHolder.playIcon = new PlaybackIndicatorView(view);
                viewHolder.menuButton = (ImageView) view.findViewById(R.id.context_menu);

                view.setTag(viewHolder);
            }
            else {
                view = convertView;
                viewHolder = ((ViewHolder) convertView.getTag());
            }

            final GooglePlayTrack track = items.get(position);

            viewHolder.titleView.setText(track.getTrackName());

            // A null, empty or whitespace-only artist name leaves the subtitle text as it is.
            if (!org.apache.commons.lang3.StringUtils.isBlank(track.getArtistNameForCurrentTrack())) {
                viewHolder.subtitleView.setText(track.getArtistNameForCurrentTrack());
            }

            Drawable art = artLoader.getCachedArt(track);

            if (art == null) {
                // The placeholder shows until the loader's callback triggers a redraw, at which
                // point getCachedArt returns the loaded art.
                viewHolder.albumArt.setImageResource(R.drawable.google_music_album_small);

                if (!updatesPaused) {
                    artLoader.loadArt(track, new AlbumArtLoader.Callback() {
                        @Override
                        public void onArtLoaded(Drawable drawable, String trackKey) {
                            if (GooglePlayMusicSongsListFragment2.this.trackAdapter != null) {
                                // Redraws the whole list rather than the single row.
                                trackAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else {
                viewHolder.albumArt.setImageDrawable(art);
            }

            // Set whether individual track views should show the play icon
            boolean shouldDisplayPlayIcon =
                    googlePlayManager.getCurrentTrack() != null
                            && googlePlayManager.getCurrentTrack().getTrackID() != null
                            && googlePlayManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID())
                            && (PlayerManager.getInstance().getPlaybackSource(ApplicationSingleton.getInstance().getCurrentZone()) == PlaybackSource.GOOGLE_PLAY_MEDIA
                                && (PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())
                                    || PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone())));

            if (shouldDisplayPlayIcon) {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.playIcon.startIndicators();
            } else {
                viewHolder.playIcon.setVisibility(View.GONE);
                viewHolder.playIcon.resetIndicators();
            }

            // The listener is set again on every bind, so a recycled row opens the menu for the
            // track it now shows.
            viewHolder.menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTrackMenu(v, track);
                }
            });

            return view;
        }

        public boolean isMenuShowing() {
            return (popupMenu != null);
        }

        protected class ViewHolder {
            public ImageView albumArt;
            public TextView titleView;
            public TextView subtitleView;
            PlaybackIndicatorView playIcon;
            public ImageView menuButton;
        }
    }

    private void setupListView(final Bundle savedInstanceState) {
        emptyView = (TextView) getView().findViewById(android.R.id.empty);
        // Starts with no menu open, so isMenuShowing does not block refreshes.
        popupMenu = null;

        try {
            // If getActivity() is not GooglePlayMyLibraryFragmentActivity, the cast throws and the lists
            // keep their previous values. On a first run that leaves tracks null, and the empty
            // text is shown.
            this.tracks = ((GooglePlayMyLibraryFragmentActivity) this.getActivity()).tracks;
            this.artists = ((GooglePlayMyLibraryFragmentActivity) this.getActivity()).artists;
            this.albums = ((GooglePlayMyLibraryFragmentActivity) this.getActivity()).albums;
        } catch (Exception e) {

        }

        // With no tracks there is no header and no adapter, so trackAdapter stays null.
        if (this.tracks == null || this.tracks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.No_Results_Found);
        } else {
            LayoutInflater inflater = onGetLayoutInflater(savedInstanceState);

            // The parent is used only for layout parameters, and false keeps the header from being
            // attached to it.
            View v = inflater.inflate(R.layout.googleplaymusic_shuffle_header_row,
                    (ViewGroup) getActivity().findViewById(R.id.shuffle_rel_layout), false);

            // The header is added before the adapter is set, which ListView required before API
            // 19.
            this.getListView().addHeaderView(v);

            this.initAdapter();

            this.getListView().setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                    // Any non-idle state, whether a touch scroll or a fling, pauses art loading,
                    // and returning to idle resumes it.
                    trackAdapter.setUpdatesPaused(scrollState != OnScrollListener.SCROLL_STATE_IDLE);
                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem,
                        final int visibleItemCount,
                        final int totalItemCount) { }
            });
        }
    }

    private void initAdapter() {
        // Hands over the fragment's own list rather than a copy, so list positions stay aligned
        // with tracks.
        trackAdapter = new TrackAdapter(getActivity(), tracks);
        setListAdapter(trackAdapter);
    }
}
