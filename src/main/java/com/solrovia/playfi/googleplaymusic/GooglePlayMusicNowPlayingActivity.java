/*
 * Shows the current Google Play Music track for the selected zone, along with its playback
 * controls, and keeps them in step with the player. onCreate binds the views, fills them once from
 * GooglePlayMusicManager and PlayerManager, and starts a PollingThread that is handed
 * ControlsUpdateHandler. Each message that handler gets runs onControlsUpdate. That method fades
 * out the album-art overlay once playback passes position 1, then calls refreshPlaybackState to
 * update track text, art, buttons and times. Polling is stopped in onPause and onDestroy and
 * rebuilt in onResume, while isActive decides whether a tick does anything. A spinner dialog is
 * shown while the queue is inactive or the zone is stopped, and is dismissed through
 * DismissDialogHandler once a song is playing; the screen finishes itself when no current track
 * remains, when the zone plays Deezer radio, or when a newer launch was counted while it was
 * inactive.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.PlayFiSeekBar;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Google Play Music's version of now playing. This is where the users would go to view what is currently playing and the music
 * controls.
 */
public class GooglePlayMusicNowPlayingActivity extends PlayFiAppCompatActivityWithMasterVolume {
    // ===========================================================================================================
    // Private Constants
    // ===========================================================================================================
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix2 = "GooglePlayMusicNowPlayingActivity - ";

    // ===========================================================================================================
    // Private/Protected Variables
    // ===========================================================================================================
    ApplicationSingleton playbackManager;
    /**
     * Play/pause shows playing through its selected state, while shuffle and repeat swap drawables
     * to show their modes.
     */
    private ImageButton playPauseButton2, repeatButton, previousButton, forwardButton2, shuffleButton;
    private TextView timeElapsedTextView, totalTimeTextView;
    /**
     * Replaced with a new builder on every updateTimeDisplay call; this initial 0:00 exists only
     * until the first update.
     */
    private StringBuilder elapsedTimeText = new StringBuilder("0:00");
    private StringBuilder totalTimeText = new StringBuilder("0:00");
    private TextView trackTitleTextView;
    private TextView trackArtistTextView;
    private TextView trackAlbumTextView;
    private ImageView albumArtImageView;
    /**
     * Receives the polling ticks and forwards them to onControlsUpdate through a weak reference.
     */
    private ControlsUpdateHandler controlsHandler;
    /**
     * Null whenever polling is stopped; onResume treats null as the sign to build and start a new
     * thread.
     */
    private PollingThread controlsUpdaterThread;
    /**
     * Track last shown on screen; refreshPlaybackState compares its ID with the manager's current
     * track to notice a song change.
     */
    private GooglePlayTrack currentTrack;
    /**
     * Library lists captured once in onCreate and searched by name for the go-to-artist and
     * go-to-album menu items, so later library changes are not seen here.
     */
    private List<GooglePlayArtist> artists;
    private List<GooglePlayAlbum> albums;
    RelativeLayout albumArtOverlayHolder;
    SeekBar progressSeekBar;

    //The activity is currently showing its overlay
    boolean overlayShown;

    //The overlay will be hid when the first second of the playback plays.
    boolean overlayPending;

    //Determines if the start-up result has been received.
    private boolean resultReceived;

    //Determines if the activity is in focus.
    private boolean isActive;

    //Google Play Music Library Manager
    GooglePlayMusicManager googlePlayMusicManager;

    /**
     * Every call on it in this class passes playbackManager.getCurrentZone(), so all state,
     * position, duration and art come from the selected zone.
     */
    PlayerManager playerManager;

    //The resource to be used for default album art.
    private int defaultAlbumArtResId;

    //Determines if the album art should be updated.
    private boolean albumArtNeedsUpdate;

    //The album art bitmap
    private Bitmap albumArt;
    /**
     * Snapshot of LaunchCounter taken right after its reset in onCreate; onResume compares it with
     * the live count to detect a newer launch.
     */
    private int launchCounter;
    /**
     * Created lazily by showProgressDialog and set back to null on dismissal, so a showing after a
     * dismissal builds a fresh dialog.
     */
    ProgressDialog progressDialog;

    //Handler for the end of the playlist.
    EndOfPlaylistHandler endOfPlaylistHandler;
    //The playback session whose end of the playlist was reported.
    final EndOfPlaylistTracker endOfPlaylistTracker = new EndOfPlaylistTracker();
    /**
     * Created in a field initializer, so the handler binds to the looper of the thread
     * constructing the activity, which for an activity is the main thread; dismissal therefore
     * always runs there.
     */
    private DismissDialogHandler dismissDialogHandler = new DismissDialogHandler(this);

    //Allows you to add a track to a playlist.
    private GooglePlayTrackOptions addToPlaylistHelper;

    /**
     * While true, refreshPlaybackState skips updateTimeDisplay so polling does not overwrite the
     * seek bar position during a drag.
     */
    boolean isSeeking = false;

    int seekProgress = 0;

    //Request to dismiss the progress dialog.
    final void requestDismissDialog() {
        // Goes through the handler instead of touching the dialog, so callers on any thread can
        // request it; the message content is not read by onDismissDialog.
        dismissDialogHandler.sendEmptyMessage(0);
    }

    //Bind all of the music playback control buttons.
    private void bindPlayControls() {
        // Bound here rather than with the track views because setAlbumArtClickListener, run later
        // from bindProgressViews, needs this view to exist.
        albumArtImageView = (ImageView) findViewById(R.id.albumArtImageView);
        playPauseButton2 = (ImageButton) findViewById(R.id.playPauseImageButton);

        // A zone that is neither playing nor paused leaves the selected state as it was; the next
        // poll sets it to unselected.
        if (playerManager.isPlaying(playbackManager.getCurrentZone())) {
            playPauseButton2.setSelected(true);
        }
        else if (playerManager.isPaused(playbackManager.getCurrentZone())) {
            playPauseButton2.setSelected(false);
        }

        playPauseButton2.setOnClickListener(new NowPlayingPlayPauseListener(this));

        forwardButton2 = (ImageButton) findViewById(R.id.forwardImageButton);
        forwardButton2.setOnClickListener(new NowPlayingNextClickListener(this));

        previousButton = (ImageButton) findViewById(R.id.previousImageButton);
        previousButton.setOnClickListener(new NowPlayingStopClickListener(this));

        shuffleButton = (ImageButton) findViewById(R.id.shuffleImageButton);
        shuffleButton.setOnClickListener(new NowPlayingShuffleClickListener(this));
        // Same icon choice as updateShuffleButton, which the poll repeats on every tick.
        if (googlePlayMusicManager.isShuffleEnabled()) {
            shuffleButton.setImageResource(R.drawable.googleplaymusic_now_playing_shuffle_down);
        } else {
            shuffleButton.setImageResource(R.drawable.googleplaymusic_now_playing_shuffle_up);
        }

        repeatButton = (ImageButton) findViewById(R.id.repeatImageButton);
        repeatButton.setOnClickListener(new NowPlayingButtonClickListener(this));
        updateRepeatButton();
    }

    private void setupActionBar() {

        // Sets a title string but then hides the title, leaving the bar with the up button
        // enabled.
        getSupportActionBar().show();

        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.Now_Playing));

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Connect all of the graphics related to the track progress such as the progress bar and time display.
     */
    private void bindProgressViews() {
        albumArtOverlayHolder = (RelativeLayout) findViewById(R.id.albumArtOverlayHolder);
        timeElapsedTextView = (TextView) findViewById(R.id.timeElapsedTextView);
        totalTimeTextView = (TextView) findViewById(R.id.totalTimeTextView);

        if (albumArtOverlayHolder != null) {
            // Runs only when the overlay holder exists, and relies on albumArtImageView having
            // been bound in bindPlayControls first.
            setAlbumArtClickListener();
        }

        // The layout's progressSeekBar must be a PlayFiSeekBar for the cast below to succeed.
        progressSeekBar = (SeekBar) findViewById(R.id.progressSeekBar);
        if (progressSeekBar != null) {
            ((PlayFiSeekBar) progressSeekBar).initialize();
        }
        progressSeekBar.setOnSeekBarChangeListener(new NowPlayingSeekBarListener(this));
    }

    // ===========================================================================================================
    // On Config Change
    // ===========================================================================================================
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The content view is not reset here, so the same views are rebound: listeners are
        // replaced and the play, shuffle and repeat icons refreshed.
        bindPlayControls();
    }

    // ===========================================================================================================
    // Constructor
    // ===========================================================================================================
    public GooglePlayMusicNowPlayingActivity() {
        super();
        // Built in the constructor so the handler exists before any lifecycle callback runs.
        endOfPlaylistHandler = new EndOfPlaylistHandler(this);
    }

    // ===========================================================================================================
    // Lifecycle
    // ===========================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info(logTag, logPrefix2 + "onCreate()");

        // The count is reset and snapshotted; onResume later finishes this screen if the live
        // count has grown past this snapshot while the screen was inactive.
        LaunchCounter.getInstance().reset();
        launchCounter = LaunchCounter.getInstance().getCount();

        super.onCreate(savedInstanceState);
        
        playbackManager = ApplicationSingleton.getInstance();
        googlePlayMusicManager = GooglePlayMusicManager.getInstance();
        playerManager = PlayerManager.getInstance();
        controlsHandler = new ControlsUpdateHandler(this);
        resultReceived = false;
        overlayShown = false;
        // Must precede every findViewById call made by the binding and update methods below.
        setContentView(R.layout.googleplaymusic_activity_now_playing);
        // If this is null, updateTrackInfo below shows the end-of-playlist toast and finishes the
        // screen.
        currentTrack = googlePlayMusicManager.getCurrentTrack();

        setupActionBar();
        // Must run before updateAlbumArt, which falls back to defaultAlbumArtResId when there is
        // no bitmap.
        resolveDefaultAlbumArt();
        bindPlayControls();
        bindTrackTextViews();
        updateTrackInfo();
        updateAlbumArt();
        // Must come before updateTimeDisplay, which writes to the time views and seek bar bound
        // here.
        bindProgressViews();
        updateTimeDisplay();
        isActive = true;
        // Spinner while there is no active queue or the zone is stopped; refreshPlaybackState
        // dismisses it once a song is actually playing.
        if (!googlePlayMusicManager.isQueueActive() || PlayerManager.getInstance().isStopped(playbackManager.getCurrentZone()))

        {
            showProgressDialog();
        }

        // The overlay starts visible; onControlsUpdate fades it out once, the first time the
        // position exceeds 1.
        overlayShown = true;
        overlayPending = true;

        albums = googlePlayMusicManager.getAlbums();
        artists = googlePlayMusicManager.getArtists();

        // Given the handler, an interval of 1000L and a thread name; onPause stops it and onResume
        // creates a replacement.
        controlsUpdaterThread = new PollingThread(controlsHandler, 1000L,
                "GooglePlayControlsUpdaterThread");
        controlsUpdaterThread.start();
    }

    // ===========================================================================================================
    // Options
    // ===========================================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.google_play_music_nowplaying_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Polling is stopped here as well in case the thread was still set, and the helper from
        // the latest add-to-playlist action is released.
        AppLog.info(logTag, logPrefix2 + "onDestroy()");

        //Set the application to inactive.
        isActive = false;

        if (controlsUpdaterThread != null) {
            controlsUpdaterThread.stopPolling();
            controlsUpdaterThread = null;
        }

        if (addToPlaylistHelper != null) {
            addToPlaylistHelper.release();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle all the possible menu options
        switch (item.getItemId()) {
            case R.id.action_add_to_playlist:
                 // Uses the field track, the one last shown by the poll, rather than reading the
                 // manager again.
                 addToPlaylist(currentTrack);
                return true;
            case R.id.action_queue:
                Intent intent = new Intent(this, GooglePlayMusicNowPlayingQueueFragmentActivity.class);
                // Request code 0 is shared with the artist and album pages; their results all
                // reach onActivityResult.
                this.startActivityForResult(intent, 0);
                return true;
            case R.id.action_save_queue:
               saveQueue();
                return true;
            case R.id.action_clear_queue:
                // The view is not updated here; the next polling tick reflects whatever state the
                // manager is left in.
                googlePlayMusicManager.clearQueue();
                return true;
            case R.id.action_go_to_artist:
                if (currentTrack != null) {
                    // Matched by name against the artist list captured in onCreate; when nothing
                    // matches, a toast is shown instead.
                    GooglePlayArtist artist = findArtistForTrack(currentTrack);

                    if (artist != null) {
                        openArtistPage(artist);
                    } else {
                        Toast.makeText(this, "" + getString(R.string.Artist_Not_Found), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            case R.id.action_go_to_album:
                if (currentTrack != null) {
                    // Matched by album title against the album list captured in onCreate, with the
                    // same toast fallback.
                    GooglePlayAlbum album = findAlbumForTrack(currentTrack);

                    if (album != null) {
                        openAlbumPage(album);
                    } else {
                        Toast.makeText(this, "" + getString(R.string.Album_Not_Found), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            default:

                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }


    @Override
    protected void onPause() {
        AppLog.info(logTag, logPrefix2 + "onPause()");
        super.onPause();

        // Polling stops so no ticks run while paused, and isActive false lets onResume check for a
        // newer launch.
        isActive = false;

        if (controlsUpdaterThread != null) {
            controlsUpdaterThread.stopPolling();
            controlsUpdaterThread = null;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        AppLog.info(logTag, logPrefix2 + "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    //----------------------------------------------------------------------------------------------------------------
    // resultReceived Handler
    //----------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLog.debug("temp3", "thisActivityIsTheLauncherActivity(): " + thisActivityIsTheLauncherActivity() + " resultCode: " + resultCode);
        // Either of these two result codes sets resultReceived; from then on onResume returns
        // without running any of its steps.
        if (675 == resultCode || 674 == resultCode) {
            resultReceived = true;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    //----------------------------------------------------------------------------------------------------------------
    // On Resume
    //----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        // Every step below, including super.onResume(), is skipped once resultReceived has been
        // set.
        if (!resultReceived) {
            super.onResume();
            AppLog.info(logTag, logPrefix2 + "onResume()");

            //Leave if a Deezer radio is playing.
            if (playerManager.getPlaybackSource(playbackManager.getCurrentZone())
                    != PlaybackSource.DEEZER_TRACK
                    &&
                    playerManager.getPlaybackSource(playbackManager.getCurrentZone()) ==
                            PlaybackSource.DEEZER_RADIO) {
                // Leaves the screen when the zone's playback source is Deezer radio.
                finish();
            } else if (!isActive && launchCounter < LaunchCounter.getInstance().getCount()) {
                //Finish if the activity was inactive and now playing has been launched since.
                finish();
            } else //Return to normal when resuming.
            {
                // isActive true lets ticks update the screen again; polling restarts only when
                // onPause had stopped it.
                isActive = true;

                if (controlsUpdaterThread == null) {
                    controlsUpdaterThread = new PollingThread(
                            controlsHandler, 1000L, "GooglePlayControlsUpdaterThread");
                    controlsUpdaterThread.start();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.info(logTag, logPrefix2 + "onSaveInstanceState()");
        // The flag is written on every save; nothing in this class reads it back.
        outState.putBoolean("IsNowPlayingCounterIncremented", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        AppLog.info(logTag, logPrefix2 + "onStop()");

        //Set the application to inactive.
        isActive = false;

        // isActive false turns any tick that still arrives into a no-op until the next resume.
        super.onStop();
    }

    //Bind the views for the current track
    private void bindTrackTextViews() {
        trackTitleTextView = (TextView) findViewById(R.id.trackTitleText);
        trackArtistTextView = (TextView) findViewById(R.id.trackArtistText);
        trackAlbumTextView = (TextView) findViewById(R.id.trackAlbumText);
    }

    // ===========================================================================================================
    // Methods
    // ===========================================================================================================

    /**
     * Update the time elapsed display.
     */
    private void updateTimeDisplay() {
        // Update seekbar
        int position = playerManager.getPosition(playbackManager.getCurrentZone());
        // The formatting below treats both position and duration as whole seconds.
        int duration = playerManager.getDuration(playbackManager.getCurrentZone());

        //If greater than one hour. Print hour.
        if (position > 3600) {
            // Above 3600 the hour form is used: position 3725 gives 3725/3600 = 1, (3725 %
            // 3600)/60 = 2 and 3725 % 60 = 5, shown as 1:02:05.
            elapsedTimeText = new StringBuilder().append(position / 3600).append(":").append(formatTimeUnit(
                    (position % 3600) / 60)).append(":").append(formatTimeUnit(position % 60));
        }
        else {
            // Minute form, with minutes unpadded and seconds padded: position 125 gives 125/60 = 2
            // and 125 % 60 = 5, shown as 2:05.
            elapsedTimeText = new StringBuilder().append(position / 60).append(":").append(formatTimeUnit(position % 60));
        }

        //If greater than one hour. Print hour.
        if (duration > 3600) {
            totalTimeText = new StringBuilder().append(duration / 3600).append(":").append(formatTimeUnit((duration % 3600) / 60)).append(":").append(formatTimeUnit(duration % 60));
        }
        else {
            totalTimeText = new StringBuilder().append(duration / 60).append(":").append(formatTimeUnit(duration % 60));
        }

        timeElapsedTextView.setText(elapsedTimeText);
        totalTimeTextView.setText(totalTimeText);
        // The seek bar runs from 0 to 100: position 30 of duration 120 gives 30/120 = 0.25, times
        // 100 = 25.
        progressSeekBar.setProgress((int) (((float) position / duration) * 100.0));
    }

    /**
     * Determine the resource used for default album art based on theme.
     */
    private void resolveDefaultAlbumArt() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.now_playing_art, typedValue, true);
        // Resource ID that the theme's now_playing_art attribute resolves to, used whenever there
        // is no bitmap to show.
        defaultAlbumArtResId = typedValue.resourceId;
    }

    /**
     * Save the current queue.
     */
    private void saveQueue() {
        // The whole queue goes through the same helper that handles a single track.
        addToPlaylist(googlePlayMusicManager.getQueue());
    }

    //Set the album art click listener.
    private void setAlbumArtClickListener() {
        if (albumArtImageView != null) {
            // Clicks on the album art go to AlbumArtClickListener, which is given the activity.
            albumArtImageView.setOnClickListener(new AlbumArtClickListener(this));
        }
    }

    //Show progress dialog.
    final void showProgressDialog() {
        // Built once and reused until onDismissDialog clears it; the back key cannot cancel it,
        // and keys go to ProgressDialogKeyListener.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage(getString(R.string.Please_Wait));

            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ProgressDialogKeyListener());
        }
        // The remaining work is posted to the UI thread as NowPlayingDialogRunnable, so this
        // method can be called from a non-UI thread.
        this.runOnUiThread(new NowPlayingDialogRunnable(this));
    }

    //Update the icon for the shuffle button.
    final void updateShuffleButton() {
        if (googlePlayMusicManager.isShuffleEnabled()) {
            shuffleButton.setImageResource(R.drawable.googleplaymusic_now_playing_shuffle_down);
        } else {
            shuffleButton.setImageResource(R.drawable.googleplaymusic_now_playing_shuffle_up);
        }

        // Refreshing repeat here means each poll tick updates both mode buttons.
        updateRepeatButton();
    }

    private void updateAlbumArt() {
        // Nothing changes while the manager has no current track.
        if (GooglePlayMusicManager.getInstance().getCurrentTrack() != null) {
            Bitmap newAlbumArt = playerManager.getAlbumArt(false, playbackManager.getCurrentZone());

            // Bitmap references are compared, not pixels, so a new object holding the same image
            // still counts as a change.
            if (newAlbumArt != albumArt) {
                albumArtNeedsUpdate = true;
                albumArt = newAlbumArt;
            } else if (newAlbumArt == null) {
                albumArtNeedsUpdate = true;
            }

            // Only change the album art image if it must be changed
            if (albumArtNeedsUpdate) {
                if (albumArt != null) {
                    try {
                        // Set artwork
                        albumArtImageView.setImageBitmap(albumArt);
                    } catch (NullPointerException n) {
                        // Log corrupt album art and set Default Album Art
                        AppLog.error(logTag, logPrefix2 + "NullPointerException when dealing with Album Art " +
                                              "(Possible Corruption!) - Using " + "Default Album Art!", n );
                        // The default art replaces the bitmap when setting it throws
                        // NullPointerException.
                        albumArtImageView.setImageResource(defaultAlbumArtResId);
                    }
                } else {
                    albumArtImageView.setImageResource(defaultAlbumArtResId);
                }
            }
        }
    }

    //Set the repeat button to display the current repeat mode.
    private void updateRepeatButton() {
        // Any mode other than off and one falls to the default branch and shows the repeat-all
        // icon.
        switch (googlePlayMusicManager.getRepeatMode()) {
            case REPEAT_OFF:
                repeatButton.setImageResource(R.drawable.googleplaymusic_now_playing_repeat_none);
                return;
            case REPEAT_ONE:
                repeatButton.setImageResource(R.drawable.googleplaymusic_now_playing_repeat_one);
                return;
            default:
                repeatButton.setImageResource(R.drawable.googleplaymusic_now_playing_repeat_all);
        }
    }

    private void updateTrackInfo() {
        // Update Artist, Track Title, Album Title
        trackTitleTextView = (TextView) findViewById(R.id.trackTitleText);
        trackArtistTextView = (TextView) findViewById(R.id.trackArtistText);
        trackAlbumTextView = (TextView) findViewById(R.id.trackAlbumText);

        // This local shadows the currentTrack field, which this method does not update.
        GooglePlayTrack currentTrack = GooglePlayMusicManager.getInstance().getCurrentTrack();
        if (currentTrack != null) {
            trackTitleTextView.setText(currentTrack.getTrackName());
            // A layout without a separate album view gets artist and album joined in the artist
            // view: artist A with album B gives A - B, album B alone gives B, and blank names are
            // left out.
            if (trackAlbumTextView == null) {
                String artistString = "";
                if (currentTrack != null) {
                    if (currentTrack.getArtistNameForCurrentTrack() != null && !org.apache.commons.lang3.StringUtils.isBlank(
                            currentTrack.getArtistNameForCurrentTrack())) {
                        artistString = currentTrack.getArtistNameForCurrentTrack();
                    }
                    if (currentTrack.getAlbumNameForCurrentTrack() != null && !org.apache.commons.lang3.StringUtils.isBlank(currentTrack.getAlbumNameForCurrentTrack())) {
                        if (!org.apache.commons.lang3.StringUtils.isEmpty(artistString)) {
                            artistString += " - ";
                        }
                        artistString += currentTrack.getAlbumNameForCurrentTrack();
                    }
                }
                trackArtistTextView.setText(artistString);
                trackArtistTextView.setSelected(true);
            } else {
                // With a separate album view, the names are set directly, including null or blank
                // ones.
                trackArtistTextView.setText(currentTrack.getArtistNameForCurrentTrack());
                trackAlbumTextView.setText(currentTrack.getAlbumNameForCurrentTrack());
            }
        } else if (!isFinishing()) {
            //Playlist has ended.
            AppLog.error(logTag, logPrefix2 + "End of Playlist (3)");
            // Reached only when there is no current track and the screen is not already finishing.
            Toast.makeText(getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
            exitNowPlaying();
        }
    }

    //This will update the information on the now playing screen.
    private void refreshPlaybackState() {
        // The checks run in order and each one ends the tick: no player, then no track shown yet,
        // then no current track in the manager; in the last case the screen closes only if the
        // zone is paired.
        if (playerManager == null && !isFinishing()) {
            exitNowPlaying();
            return;
        } else if (currentTrack == null && !isFinishing()) {
            AppLog.error("temp4", "End of Playlist (1)");
            Toast.makeText(getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
            exitNowPlaying();
            return;
        } else if (GooglePlayMusicManager.getInstance().getCurrentTrack() == null && !isFinishing()) {
            AppLog.error("temp4", "End of Playlist (2). Are we paired? " + PlayFiController.getInstance().isPaired(ApplicationSingleton.getInstance().getCurrentZone()));
            if (PlayFiController.getInstance().isPaired(ApplicationSingleton.getInstance().getCurrentZone())) {
                Toast.makeText(getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
                exitNowPlaying();
            }
            return;
        }
        if (!this.googlePlayMusicManager.isQueueActive() || playerManager.isStopped(playbackManager.getCurrentZone())) {
            if (progressDialog != null) {
                progressDialog.isShowing();
            }
        }
        // An active queue, a current song and a zone that is not stopped mean playback has begun,
        // so the spinner is dismissed and art reloads only when the bitmap changes.
        if (this.googlePlayMusicManager != null && this.googlePlayMusicManager.isQueueActive() && playerManager.getCurrentSong(playbackManager.getCurrentZone()) != null && !playerManager.isStopped(playbackManager.getCurrentZone())) {
            albumArtNeedsUpdate = false;
            //Dismiss progress dialog.
            dismissDialogHandler.sendEmptyMessage(0);
        }
        // When isFinishing lets a null track past the checks above, the NullPointerException is
        // caught and logged instead of ending the tick with a crash.
        try {
            // Update current track if changed
            if (!currentTrack.getTrackID().equalsIgnoreCase(
                    GooglePlayMusicManager.getInstance().getCurrentTrack().getTrackID())) {
                // The field now follows the manager's track, so the next tick compares against
                // this one.
                currentTrack = GooglePlayMusicManager.getInstance().getCurrentTrack();
                // Update artist, track and album views
                updateTrackInfo();
            }
            updateAlbumArt();
        } catch (NullPointerException e) {
            AppLog.error(logTag, logPrefix2 + "caught a NullPointerException when " +
                                  "checking current metadata"
            );
        }

        // Selected means playing; paused and every other state show unselected.
        if (playerManager.isPlaying(playbackManager.getCurrentZone())) {
            playPauseButton2.setSelected(true);
        } else
            if (playerManager.isPaused(playbackManager.getCurrentZone())) {
                playPauseButton2.setSelected(false);
            } else {
                playPauseButton2.setSelected(false);
            }

        updateShuffleButton();

        //Don't update while seeking.
        if (!isSeeking) {
            // Time and seek bar are updated only when no seek is in progress.
            updateTimeDisplay();
        }
    }

    //Prepare to fade in all controls. Once the animation for the album art controls has finished it will fade in the
    // other.
    final void fadeInControls() {
        //Fade in album art controls.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // Full-opacity fade for the overlay holder, reported to FadeInListener.
        fadeInAnimation.setAnimationListener(new FadeInListener(this));

        //Fade in dimmed controls.
        Animation dimmedFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_dimmed);
        // Dimmed fade for the seek bar, reported to FadeInDimmedListener.
        dimmedFadeInAnimation.setAnimationListener(new FadeInDimmedListener(this));

        //Enable the seek bar again.
        progressSeekBar.setEnabled(true);

        //Start the animations.
        progressSeekBar.startAnimation(dimmedFadeInAnimation);
        // Both animations start together, the dimmed one on the seek bar and the full one on the
        // overlay holder.
        albumArtOverlayHolder.startAnimation(fadeInAnimation);
    }

    //Prepare to fade out all controls. Once the animation for the album art controls has finished it will fade out the
    // other.
    final void fadeOutControls() {
        //Fade out album art controls.
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Full fade-out for the overlay holder, reported to HideAnimationListener.
        fadeOutAnimation.setAnimationListener(new HideAnimationListener(this));

        //Fade out dimmed controls.
        Animation dimmedFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_dimmed);
        dimmedFadeOutAnimation.setAnimationListener(new DisableAnimationListener(this));

        //Start the animations.
        progressSeekBar.startAnimation(dimmedFadeOutAnimation);
        // Unlike fadeInControls, this method does not change the seek bar's enabled state itself.
        albumArtOverlayHolder.startAnimation(fadeOutAnimation);
    }

    //Pad a time unit to two digits.
    private static String formatTimeUnit(int number) {
        // Pads single digits: 5 gives 05, while 12 stays 12.
        if (number >= 10) {
            return String.valueOf(number);
        } else {
            return "0" + String.valueOf(number);
        }
    }

    // ===========================================================================================================
    // Handler
    // ===========================================================================================================
    static class EndOfPlaylistHandler extends Handler {
        /**
         * A weak reference lets a pending message leave a finished activity collectable; messages
         * that arrive after collection are dropped.
         */
        private final WeakReference<GooglePlayMusicNowPlayingActivity> activityRef;

        private EndOfPlaylistHandler(GooglePlayMusicNowPlayingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicNowPlayingActivity activity = activityRef.get();
            if (activity != null) {
                // Runs on the looper that created the handler, which is the main thread since the
                // constructor creates it.
                activity.onEndOfPlaylist(msg);
            }
        }
    }

    // ===========================================================================================================
    // End of Playlist Handler
    // ===========================================================================================================
    /**
     * Leaves now playing for the screen it was opened from.
     */
    final void exitNowPlaying() {
        // finish() returns to whichever screen started this one.
        finish();
    }

    private void onEndOfPlaylist(Message msg) {
        AppLog.error("temp4", "End of Playlist (4)");
        // Same toast and exit as the other end-of-playlist paths, triggered here by a message to
        // EndOfPlaylistHandler.
        Toast.makeText(getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
        exitNowPlaying();
    }

    private static class ControlsUpdateHandler extends Handler {
        /**
         * Same weak-reference pattern as the other handlers, so ticks for a collected activity are
         * ignored.
         */
        private final WeakReference<GooglePlayMusicNowPlayingActivity> activityRef;

        private ControlsUpdateHandler(GooglePlayMusicNowPlayingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicNowPlayingActivity activity = activityRef.get();
            if (activity != null) {
                activity.onControlsUpdate(msg);
            }
        }
    }

    private void onControlsUpdate(Message msg) {
        if (isActive) {
            // The overlay fades at most once, because overlayPending is cleared before the
            // animation, and only when the overlay holder exists.
            if (overlayPending && playerManager.getPosition(playbackManager.getCurrentZone()) > 1) {
                //Fade out the overlay.

                overlayPending = false;
                overlayShown = false;
                if (albumArtOverlayHolder != null) {
                    fadeOutControls();
                }
            }
            // Runs on every active tick, whether or not the overlay faded.
            refreshPlaybackState();
        }
    }

    //Use this handler to dismiss progress dialog.
    static class DismissDialogHandler extends Handler {
        private final WeakReference<GooglePlayMusicNowPlayingActivity> activityRef;

        DismissDialogHandler(GooglePlayMusicNowPlayingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicNowPlayingActivity activity = activityRef.get();
            if (activity != null) {
                activity.onDismissDialog(msg);
            }
        }
    }

    //Dismiss "Please Wait" Dialog
    private void onDismissDialog(Message msg) {
        // Hide, cancel and dismiss run in turn, and the field is nulled even if one of them
        // throws, so showProgressDialog builds a new dialog next time.
        if (progressDialog != null) {

            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException i) {

                // The dialog may no longer be attached to the window.

            }

            progressDialog = null;
        }
    }

    private GooglePlayArtist findArtistForTrack(GooglePlayTrack currentTrack) {
        // Linear, case-insensitive search by name where the first match wins; a track with no
        // artist name returns null without searching.
        if(currentTrack != null && currentTrack.getArtistNameForCurrentTrack() != null) {
            for (GooglePlayArtist artist: artists) {
                if(currentTrack.getArtistNameForCurrentTrack().equalsIgnoreCase(artist.getArtistName())) {
                    AppLog.info(logTag, logPrefix2 + "======= Got Artist for selected Track ======:");
                    return artist;
                }
            }
        }
        return null;
    }

    private GooglePlayAlbum findAlbumForTrack(GooglePlayTrack currentTrack) {
        if(currentTrack != null && currentTrack.getAlbumNameForCurrentTrack() != null) {
            // The album name is matched case-insensitively against each getAlbumTitle, first match
            // wins.
            for (GooglePlayAlbum album: albums) {
                if(currentTrack.getAlbumNameForCurrentTrack().equalsIgnoreCase(album.getAlbumTitle())) {
                    AppLog.info(logTag, logPrefix2 + "======= Got Album for selected Track ======:");
                    return album;
                }
            }
        }
        return null;
    }

    private void openArtistPage(GooglePlayArtist googlePlayArtist) {
        Intent intent = new Intent(this, GooglePlayMusicArtistFragmentActivity.class);
        Bundle b = new Bundle();
        // The artist page must read the extra under this same key.
        b.putSerializable("artistobject", googlePlayArtist);
        intent.putExtras(b);
        startActivityForResult(intent, 0);
    }

    private void openAlbumPage(GooglePlayAlbum googlePlayAlbum) {
        Intent intent = new Intent(this, GooglePlayMusicAlbumFragmentActivity.class);
        Bundle b = new Bundle();
        // The album page must read the extra under this same key.
        b.putSerializable("albumobject", googlePlayAlbum);
        intent.putExtras(b);
        startActivityForResult(intent, 0);
    }

    /**
     * Add a track to a playlist.
     *
     * @param mediaData The object to add to a playlist.
     */
    private void addToPlaylist(Object mediaData) {
        // Accepts a single track or the queue list; each call builds a new helper with the
        // activity and a NowPlayingPlaybackListener and keeps only that latest one for onDestroy.
        addToPlaylistHelper = new GooglePlayTrackOptions(this, mediaData, new NowPlayingPlaybackListener(this), null);
    }
}
