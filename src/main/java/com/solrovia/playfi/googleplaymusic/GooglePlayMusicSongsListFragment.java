/*
 * Shows the track results held by the hosting search activity as a list and starts playback of a
 * tapped track on the current zone in a background task. It opens the now-playing screen once
 * playback starts, or at once if the tapped track is already the active one. onCreateView and
 * onActivityCreated fetch the player, controller and Google Play Music manager singletons, then
 * setupTrackList loads artists, albums and tracks and binds the adapter. A background thread posts
 * to RefreshHandler every five seconds so the playing indicator follows the current track, except
 * while a track popup menu is open. Progress hiding and error toasts also go through handlers that
 * hold the fragment only weakly.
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
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtLoader;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorView;

import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayMusicSongsListFragment extends ListFragment {

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicSongsListFragment - ";

    private ApplicationSingleton appSettings;
    private PlayerManager player;
    private PlayFiController controller;

    GooglePlayMusicManager googlePlayService;
    /**
     * Stays null when the results are empty, because setupAdapter is then never called;
     * refreshAdapter and onResume check for that.
     */
    TrackAdapter trackAdapter;

    private ProgressDialog progressDialog;
    /**
     * Non-null while a popup built by showTrackMenu is showing; refreshAdapter skips redraws in
     * that state, and setupTrackList and onDestroy reset it.
     */
    PopupMenu trackMenu;
    private GooglePlayTrackOptions trackOptions;
    private PlayTrackTask playTrackTask;

    private List<GooglePlayArtist> artists;
    private List<GooglePlayAlbum> albums;
    private List<GooglePlayTrack> tracks;
    private TextView emptyText;
    private NowPlayingIconUpdateThread iconUpdateThread;
    private RefreshHandler refreshHandler;
    /**
     * Created with the fragment rather than in onCreateView, so scheduleHideProgress and
     * openNowPlaying can post before the view exists.
     */
    private DismissHandler dismissHandler = new DismissHandler(this);
    private ErrorHandler errorHandler = new ErrorHandler(this);

    /**
     * Queues the hide on dismissHandler instead of hiding directly, so it runs on the handler's
     * thread after the work already queued there.
     */
    final void scheduleHideProgress() {
        dismissHandler.sendEmptyMessage(0);
    }

    /**
     * Holds the fragment through a WeakReference, so a queued message does not keep a closed
     * fragment alive; if the fragment is gone, the message is dropped.
     */
    static class DismissHandler extends Handler {
        private final WeakReference<GooglePlayMusicSongsListFragment> owner;
        DismissHandler(GooglePlayMusicSongsListFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicSongsListFragment owner = this.owner.get();
            if(owner != null) {
                owner.hideProgressDialog(msg);
            }
        }
    }

    /**
     * Carries a PlayerError in msg.obj to showPlaybackError, with the same weak-reference rule as
     * DismissHandler.
     */
    static class ErrorHandler extends Handler {
        private final WeakReference<GooglePlayMusicSongsListFragment> owner;
        ErrorHandler(GooglePlayMusicSongsListFragment owner){
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicSongsListFragment owner = this.owner.get();
            if(owner != null) {
                owner.showPlaybackError(msg);
            }
        }
    }

    /**
     * Receives the periodic ticks from NowPlayingIconUpdateThread and turns them into adapter
     * redraws on the handler's thread.
     */
    static class RefreshHandler extends Handler {
        private final WeakReference<GooglePlayMusicSongsListFragment> owner;
        private RefreshHandler(GooglePlayMusicSongsListFragment owner) {
            this.owner = new WeakReference<>(owner);
        }
        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicSongsListFragment owner = this.owner.get();
            if(owner != null) {
                owner.refreshAdapter(msg);
            }
        }
    }

    /**
     * Needs getView(), so it is only called from onActivityCreated, after onCreateView has
     * inflated the layout.
     */
    private void setupTrackList() {

        emptyText = getView().findViewById(android.R.id.empty);
        // Clears any menu reference left from earlier, so a stale value cannot block the periodic
        // refreshes.
        trackMenu = null;

        //get artists
        artists = googlePlayService.getArtists();

        //get albums
        albums = googlePlayService.getAlbums();

        //get tracks
        try {
            // The cast throws if the host is not the search activity, and the exception is
            // swallowed; tracks then keeps its earlier value, which is null on first setup, and
            // the empty text is shown.
            tracks = ((GooglePlayMusicSearchFragmentActivity) getActivity()).trackResults;
        }catch (Exception ex){
            //ignore
        }

        // The list and the scroll listener are set up only for a non-empty result; null or empty
        // results just get the "No songs" text.
        if (tracks != null && tracks.size() != 0) {
            setupAdapter();
            getListView().setOnScrollListener(new SearchScrollListener(this));
        } else {
            emptyText.setText(R.string.No_Songs_Found);
        }
    }

    /**
     * Builds a spinner that the back button cannot cancel; it is shown by showProgressDialog and
     * torn down by hideProgressDialog.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new ProgressDialogKeyListener());
    }

    /**
     * Loops while running is 1 and posts one refresh message, then sleeps five seconds. terminate
     * sets running to 0, so the loop ends only after the current sleep, up to five seconds later.
     * An interrupt is logged and the loop continues.
     */
    private class NowPlayingIconUpdateThread extends Thread {
        int running = 0;
        public void terminate() {
            AppLog.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }
        @Override
        public void run() {
            AppLog.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - RUN()");
            running = 1;
            while (running == 1) {
                // The adapter is touched through refreshHandler rather than from this thread, so
                // refreshHandler must be assigned before the thread starts.
                Message msg = refreshHandler.obtainMessage();
                refreshHandler.sendMessage(msg);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    AppLog.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }
    }

    /**
     * Redraws all rows so the playback indicator moves to the current track, but skips the redraw
     * while a track popup menu is open.
     */
    private void refreshAdapter(Message msg) {
        if (trackAdapter!=null && !trackAdapter.isTrackMenuShowing()) {
            trackAdapter.notifyDataSetChanged();
        }
    }

    private void setupAdapter() {
        trackAdapter = new TrackAdapter(getActivity(), tracks);
        setListAdapter(trackAdapter);
    }

    /**
     * Builds the dialog on demand; hideProgressDialog nulls it, so each show after a hide uses a
     * new dialog.
     */
    final void showProgressDialog(){
        if(progressDialog == null){
            createProgressDialog();
        }

        progressDialog.show();
    }

    /**
     * Queues the progress hide before launching, so the spinner does not stay up over the list
     * after returning from the now-playing screen.
     */
    private void openNowPlaying(){

        dismissHandler.sendEmptyMessage(0);
        Intent intent = new Intent(getActivity(), GooglePlayMusicNowPlayingActivity.class);

        startActivityForResult(intent,0);

    }

    /**
     * Stops the refresh thread and nulls the field so onResume starts a new one, since a finished
     * Thread cannot be started again.
     */
    @Override
    public void onPause() {
        if(iconUpdateThread != null){
            AppLog.info(logTag, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws at once on return, so the indicator is right without waiting up to five seconds
        // for the next tick.
        if(trackAdapter != null){
            trackAdapter.notifyDataSetChanged();
        }

        // Also runs after onCreateView on first display; the null check keeps that from starting a
        // second thread.
        if(iconUpdateThread == null){
            iconUpdateThread = new NowPlayingIconUpdateThread();
            iconUpdateThread.start();
        }
    }
    /**
     * Stops the thread as well, in case onPause did not; nulling the field makes repeated stops
     * harmless.
     */
    @Override
    public void onStop() {
        AppLog.debug(logTag, "GooglePlayMusicSongsListFragment - onStop()");
        super.onStop();

        if (iconUpdateThread != null) {
            AppLog.info(logTag, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }
    }

    /**
     * Besides the thread, closes any open track options dialog and popup menu.
     */
    @Override
    public void onDestroy() {
        if (iconUpdateThread != null) {
            AppLog.info(logTag, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

        if (trackOptions != null) {
            trackOptions.dismiss();
        }

        if(trackMenu != null){
            trackMenu.dismiss();
            trackMenu = null;
        }

        super.onDestroy();
    }

    /**
     * Maps the PlayerError in msg.obj to a string resource. Short duration and too-small file
     * share one message, and any value not listed falls to the server-unavailable message. msg.obj
     * must be non-null, because a switch on a null enum throws.
     */
    private void showPlaybackError(Message msg){
        PlayerError playerError = (PlayerError) msg.obj;
        int errorMessage;
        switch (playerError){

            case AUDIO_DURATION_TOO_SHORT:
            case FILE_SIZE_TOO_SMALL:
                errorMessage = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                errorMessage = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                errorMessage = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                errorMessage = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                errorMessage = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                errorMessage = R.string.File_Format_Error_Unsupported;
                break;
            case INVALID_METADATA:
                errorMessage = R.string.No_Device_Id_Message;
                break;
            default:
                errorMessage = R.string.Server_Temporarily_Unavailable;
                break;
        }
        // Hides the progress spinner before the toast, so the error is not shown under the dialog.
        dismissHandler.sendEmptyMessage(0);

        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);
        // Fast scrolling is turned off for this list.
        getListView().setFastScrollEnabled(false);

        // The singletons were usually fetched in onCreateView already; these checks only fill in
        // any that are still missing.
        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        if (googlePlayService == null) {
            googlePlayService = GooglePlayMusicManager.getInstance();
        }

        appSettings = ApplicationSingleton.getInstance();

        // Runs here rather than in onCreateView because it reads views from getView().
        setupTrackList();
    }

    /**
     * Scans artists in order and returns the first one whose name equals the track's artist name
     * exactly, case-sensitively; e.g. "Adele" matches "Adele" but not "adele". It returns null for
     * an empty list, a null track, null names or no match.
     */
    GooglePlayArtist findArtistForTrack(GooglePlayTrack selectedTrack) {

        if (artists != null && artists.size() > 0) {

            for (int i = 0; i < artists.size(); i++) {

                GooglePlayArtist artist = artists.get(i);

                if(artist != null && selectedTrack != null){

                    AppLog.debug(logTag, logPrefix + "======= getArtistNameForCurrentTrack() =======:" + selectedTrack.getArtistNameForCurrentTrack());
                    AppLog.debug(logTag, logPrefix + "======= artist.getArtistName() ===============:" + artist.getArtistName());

                    if (selectedTrack.getArtistNameForCurrentTrack() != null && artist.getArtistName() != null &&
                            selectedTrack.getArtistNameForCurrentTrack().equals(artist.getArtistName())) {
                        AppLog.debug(logTag, logPrefix + "======= Got Artist for selected Track ======:");
                        return artist;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Inflates the list layout with its progress bar and empty text, then creates refreshHandler
     * and starts the refresh thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onCreateView()");

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        if (googlePlayService == null) {
            googlePlayService = GooglePlayMusicManager.getInstance();
        }

        appSettings = ApplicationSingleton.getInstance();

        View view = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        // Must come before the thread starts, because the thread's first loop posts to this
        // handler at once.
        refreshHandler = new RefreshHandler(this);

        if (iconUpdateThread == null) {
            iconUpdateThread = new NowPlayingIconUpdateThread();
            iconUpdateThread.start();
        }

        return view;
    }

    /**
     * Kept in trackOptions so onDestroy can dismiss it if it is still open.
     */
    private void showTrackOptions(GooglePlayTrack track){

        trackOptions = new GooglePlayTrackOptions(getActivity(),track,new ArtistsFragmentListener(this),null);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The position indexes tracks directly, which matches the rows because the adapter was
        // built over this same list.
        GooglePlayTrack track = tracks.get(position);

        // True only when the current zone is playing or paused from Google Play Music and the
        // manager's current track ID equals the tapped one, ignoring case. Such a tap opens the
        // now-playing screen instead of restarting the track.
        boolean samePlayingTrack = (player.isPlaying(appSettings.getCurrentZone()) || player.isPaused(appSettings.getCurrentZone())) && player.getPlaybackSource(appSettings.getCurrentZone()) == PlaybackSource.GOOGLE_PLAY_MEDIA && googlePlayService.getCurrentTrack() != null && googlePlayService.getCurrentTrack().getTrackID() != null
                && googlePlayService.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID());

        if(samePlayingTrack){
            openNowPlaying();
        }else{
            // A new task is made for every tap, because an AsyncTask instance can execute only
            // once.
            playTrackTask = new PlayTrackTask();
            playTrackTask.execute(track);
        }
    }

    /**
     * Binds tracks to rows that show art, title, artist, a playback indicator and a menu button.
     * It reuses rows through a view holder and takes art from AlbumArtLoader's cache, starting a
     * load only when the art is missing and the adapter is not suspended.
     */
    class TrackAdapter extends ArrayAdapter<GooglePlayTrack> {

        private Context context;
        private List<GooglePlayTrack> tracks;
        private LayoutInflater inflater;
        private AlbumArtLoader artLoader;
        private boolean suspended;

        TrackAdapter(Context context, List<GooglePlayTrack> tracks) {

            super(context,R.layout.generic_list_item_art_text_subtext_playicon_menu, tracks);

            this.context = context;
            this.tracks = tracks;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            suspended = false;

            // Also sets the fragment's player field, since this inner class shares the outer
            // instance.
            player = PlayerManager.getInstance();
            artLoader = new AlbumArtLoader(getActivity().getApplicationContext());
        }

        /**
         * Turning suspension off redraws the rows, so rows bound while suspended get their art
         * loads started.
         */
        public void setSuspended(boolean suspended) {
            this.suspended = suspended;
            if (!this.suspended) {
                this.notifyDataSetChanged();
            }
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
            // The row position is used as the ID, so IDs follow list order, not track identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            TrackViewHolder holder;

            // A new row gets its child views looked up once and stored in a holder in the view's
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new TrackViewHolder();

                view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon_menu, parent, false);

                holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                holder.title = (TextView) view.findViewById(R.id.text1);
                holder.subtitle = (TextView) view.findViewById(butterknife.R.id.text2);
                holder.playIcon = new PlaybackIndicatorView(view);
                holder.contextMenu = (ImageView) view.findViewById(R.id.context_menu);

                view.setTag(holder);

            } else {
                view = convertView;
                holder = (TrackViewHolder) view.getTag();
            }

            final GooglePlayTrack track = tracks.get(position);
            holder.title.setText(track.getTrackName());
            if (!StringUtils.isBlank(track.getArtistNameForCurrentTrack())) {
                holder.subtitle.setText(track.getArtistNameForCurrentTrack());
            }

            Drawable albumArt = artLoader.getCachedArt(track);

            // When there is no cached art, the row shows the default album image; a load is
            // started only when not suspended and is given an AlbumArtCallback for this adapter.
            if (albumArt == null) {
                holder.albumArt.setImageResource(R.drawable.google_music_album_small);
                if (!suspended) {
                    artLoader.loadArt(track, new AlbumArtCallback(this));
                }
            } else {
                holder.albumArt.setImageDrawable(albumArt);
            }

            // Uses the same test as onListItemClick: the row's track is the manager's current
            // track and the current zone is playing or paused from Google Play Music.
            if (googlePlayService.getCurrentTrack()!=null && googlePlayService.getCurrentTrack().getTrackID() != null && googlePlayService.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID())
                    && PlayerManager.getInstance().getPlaybackSource(ApplicationSingleton.getInstance().getCurrentZone()) == PlaybackSource.GOOGLE_PLAY_MEDIA
                    && (PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())
                        || PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone()))) {

                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.startIndicators();

            } else {
                holder.playIcon.setVisibility(View.GONE);
                holder.playIcon.resetIndicators();
            }
            // A new listener is set on each bind, so a recycled row's menu button acts on the
            // track now shown, not the one before.
            holder.contextMenu.setOnClickListener(new TrackContextMenuClickListener(GooglePlayMusicSongsListFragment.this, track));

            return view;
        }

        /**
         * Reads the outer trackMenu field, so it reports any open popup made by showTrackMenu, not
         * one tied to this adapter.
         */
        public boolean isTrackMenuShowing() {
            return trackMenu != null;
        }

        protected class TrackViewHolder {
            public ImageView albumArt;
            public TextView title;
            public TextView subtitle;
            PlaybackIndicatorView playIcon;
            public ImageView contextMenu;
        }
    }

    /**
     * Builds a popup anchored to the tapped view from the track menu resource. Storing it in
     * trackMenu pauses the periodic redraws while it is open.
     */
    void showTrackMenu(View view,GooglePlayTrack track) {
        PopupMenu trackPopup = new PopupMenu(getActivity(), view);
        trackPopup.getMenuInflater().inflate(R.menu.google_play_music_track_menu, trackPopup.getMenu());
        trackPopup.setOnMenuItemClickListener(new TrackMenuItemListener(this,track));
        trackPopup.setOnDismissListener(new TrackMenuDismissListener(this));
        trackMenu = trackPopup;
        trackMenu.show();
    }

    /**
     * Works like findArtistForTrack: an exact, case-sensitive match of the track's album name
     * against each album title, where the first match wins, else null.
     */
    GooglePlayAlbum findAlbumForTrack(GooglePlayTrack selectedTrack) {

        if (albums != null && albums.size() > 0) {

            for (int i = 0; i < albums.size(); i++) {
                GooglePlayAlbum album = albums.get(i);

                if(album != null && selectedTrack != null){
                    AppLog.debug(logTag, logPrefix + "======= getAlbumNameForCurrentTrack() =======:" + selectedTrack.getAlbumNameForCurrentTrack());
                    AppLog.debug(logTag, logPrefix + "======= album.getAlbumTitle() ==============:" + album.getAlbumTitle());

                    if (selectedTrack.getAlbumNameForCurrentTrack() != null && album.getAlbumTitle() != null &&
                            selectedTrack.getAlbumNameForCurrentTrack().equals(album.getAlbumTitle())) {
                        AppLog.debug(logTag, logPrefix + "======= Got Album for selected Track ======:");
                        return album;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Passes the artist as a Serializable extra under "artistobject" and starts the artist screen
     * with request code 0.
     */
    void openArtistPage(GooglePlayArtist artist){

        Intent intent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle artistBundle = new Bundle();
        artistBundle.putSerializable("artistobject", artist);
        intent.putExtras(artistBundle);
        startActivityForResult(intent,0);

    }

    /**
     * Passes the album as a Serializable extra under "albumobject", the same way openArtistPage
     * passes an artist.
     */
    void openAlbumPage(GooglePlayAlbum album){

        Intent intent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
        Bundle albumBundle = new Bundle();
        albumBundle.putSerializable("albumobject", album);
        intent.putExtras(albumBundle);
        startActivityForResult(intent,0);

    }

    /**
     * These static forwarders let callers pass the fragment in explicitly to reach the artist and
     * album lookups, showTrackOptions, the page openers and showTrackMenu.
     */
    static GooglePlayArtist access$500(GooglePlayMusicSongsListFragment fragment, GooglePlayTrack track) {
        return fragment.findArtistForTrack(track);
    }

    static GooglePlayAlbum access$600(GooglePlayMusicSongsListFragment fragment, GooglePlayTrack track) {
        return fragment.findAlbumForTrack(track);
    }

    static void access$1900(GooglePlayMusicSongsListFragment fragment, GooglePlayTrack track) {
        fragment.showTrackOptions(track);
    }

    static void access$2200(GooglePlayMusicSongsListFragment fragment, GooglePlayArtist artist) {
        fragment.openArtistPage(artist);
    }

    static void access$2500(GooglePlayMusicSongsListFragment fragment, GooglePlayAlbum album) {
        fragment.openAlbumPage(album);
    }

    static void access$2800(GooglePlayMusicSongsListFragment fragment, View view, GooglePlayTrack track) {
        fragment.showTrackMenu(view, track);
    }

    /**
     * Acts only on a dialog that is showing. IllegalArgumentException is swallowed when the dialog
     * has come off its activity. The field is nulled either way, so the next show builds a new
     * dialog.
     */
    private void hideProgressDialog(Message msg){
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            }catch(IllegalArgumentException e){
                //this exception is thrown when the progress dialog is detached from activity.  We just swallow this.
            }
            progressDialog = null;
        }
    }

    /**
     * onPreExecute shows the spinner, doInBackground starts playback off the main thread, and
     * onPostExecute either opens the now-playing screen or routes the error. An exception from
     * playTrack is kept in lastError and shown as a toast.
     */
    private class PlayTrackTask extends AsyncTask<GooglePlayTrack,Void,PlayerError>{

        Exception lastError;

        @Override
        protected PlayerError doInBackground(GooglePlayTrack... tracks) {
            try{
                // Hands the manager the tapped track together with the whole result list and the
                // current zone.
                PlayerError playerError = googlePlayService.playTrack(tracks[0],
                                GooglePlayMusicSongsListFragment.this.tracks,
                                appSettings.getCurrentZone());
                return playerError;
            }catch (Exception e){
                e.printStackTrace();
                lastError = e;
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            scheduleHideProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(PlayerError playbackResponse) {
            super.onPostExecute(playbackResponse);

            // String concatenation turns a null exception message into the text "null". The
            // spinner is hidden here because no other path handles this case.
            if (lastError != null) {
                Toast.makeText(getActivity(), "" + lastError.getMessage(), Toast.LENGTH_SHORT).show();
                scheduleHideProgress();
                return;
            }

            // Both branches end up hiding the spinner: openNowPlaying does it directly, and the
            // error path does it through showPlaybackError.
            if(playbackResponse == PlayerError.NO_ERROR){
                openNowPlaying();
            }else{
                Message msg = errorHandler.obtainMessage();
                msg.obj = playbackResponse;
                errorHandler.sendMessage(msg);
            }

        }
    }

}
