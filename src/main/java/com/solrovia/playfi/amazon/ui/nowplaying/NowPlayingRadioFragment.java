/*
 * Drives the now-playing screen for an Amazon radio station, reading the station and current track
 * from the shared AmazonSession singleton and filling the base class's text and album-art views
 * from them. Thumb ratings run through RatingTask, which sets the new rating on the local track
 * before the network call, sends it in the background, and afterwards shows the server message or
 * recomputes the rating and broadcasts a failure. The ratingInProgress flag is shared by the task,
 * the click handlers and isThumbsAvailable, so only one rating request runs at a time. Seek-bar
 * touches are reported as playback events through SeekReportTask. Other screens are driven by
 * local broadcasts: control refreshes, the preset dialog, rating failures and popping this
 * fragment at the end of a playlist.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlaybackUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.amazon.AmazonErrorCode;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.GroupSettings;
import com.solrovia.playfi.sdk.amazon.PlaybackEventType;
import com.solrovia.playfi.sdk.amazon.ThumbRating;
import com.solrovia.playfi.sdk.amazon.TrackDefinition;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.amazon.TrackRatingResponse;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment is displayed upon play back of an Amazon radio.
 */
public class NowPlayingRadioFragment extends AbstractNowPlayingFragment {

    /**
     * Used as the log tag for the AppLog calls in this class.
     */
    private final String packageName = "com.solrovia.playfi";
    private final String logTag7 = "NowPlayingRadioFragment - ";

    private AmazonSession amazonManager;
    private BroadcastReceiver updateReceiver;
    /**
     * Refreshed from the session on every updateNowPlayingViews call; the rating task and the
     * thumb click handlers read this copy, not the session's live track.
     */
    private TrackInstance currentTrack;
    /**
     * Set to true in RatingTask.onPreExecute and cleared when the task finishes or fails, so it
     * blocks new rating tasks and disables the thumbs for the whole request.
     */
    private boolean ratingInProgress;

    @Override
    protected int getStatusBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        return R.color.amazon_material_colorPrimaryDark;
    }

    @Override
    protected int getToolbarTintAttr() {
        return R.drawable.amazon_ab_icon;
    }

    @Override
    protected int getBackArrowColorRes() {
        return android.R.color.white;
    }

    @Override
    protected int getActionBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getDefaultActionBarColorRes() {
        return R.color.amazon_material_colorPrimary;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Amazon_NowPlaying;
    }


    @Override
    protected void onControlsInflated(Context context, View nowPlayingControls, Bundle savedInstanceState) {
        // The views exist from here on, not yet in onCreate.
        setAlbumArtVisible(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the receiver is built, so any code running from a received broadcast
        // already finds the session set.
        amazonManager = AmazonSession.getInstance();
        int invisible = 0;
        AlphaAnimation enable = new AlphaAnimation(1, 1);
        enable.setDuration(invisible);
        enable.setFillAfter(true);
        AlphaAnimation disable = new AlphaAnimation(0.5f, 0.5f);
        disable.setDuration(invisible);
        disable.setFillAfter(true);

        IntentFilter intentFilter = new IntentFilter();
        // Also the action broadcastPlayControlsUpdate sends, so this fragment's own refresh
        // requests reach its receiver.
        intentFilter.addAction("com.solrovia.playfi.amazon.update_play_controls");

        intentFilter.addAction("com.solrovia.playfi.amazon.hide_progress_dialog");

        // The receiver created here is handed back to the broadcast manager in onStop.
        updateReceiver = new PlayControlsReceiver(this);
        getLocalBroadcastManager().registerReceiver(updateReceiver, intentFilter);

    }

    /**
     * Toggles a thumb rating on the current track: if the track already has the requested thumb,
     * the request is sent as NEUTRAL instead, so a second press on the same thumb clears it.
     */
    private class RatingTask extends BackgroundTask<Void, Void, AmazonErrorCode> {

        private final ThumbRating rating;
        private TrackRatingResponse response;
        /**
         * True when the press clears an existing thumb; decided in onPreExecute on the UI thread
         * and read by doInBackground to choose the rating sent.
         */
        private boolean undoRating;

        public RatingTask(ThumbRating rating) {
            this.rating = rating;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The local track definition is changed before the request so updateControls shows the
            // new thumb at once. Example: a track not yet thumbed up gets THUMBS_UP and undoRating
            // false; pressing again later gets NEUTRAL and undoRating true.
            switch (rating) {
                case THUMBS_UP:
                    ratingInProgress = true;
                    if (!amazonManager.isThumbedUp(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition().setThumbRating(ThumbRating.THUMBS_UP.name());
                        undoRating = false;
                    } else {
                        currentTrack.getTrackDefinition().setThumbRating(ThumbRating.NEUTRAL.name());
                        undoRating = true;
                    }
                    updateControls();
                    break;
                case THUMBS_DOWN:
                    ratingInProgress = true;
                    if (!amazonManager.isThumbedDown(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition().setThumbRating(ThumbRating.THUMBS_DOWN.name());
                        undoRating = false;
                        // Only a new thumbs-down opens the progress dialog; thumbs-up and undo
                        // requests run without it.
                        showProgressDialog();
                    } else {
                        currentTrack.getTrackDefinition().setThumbRating(ThumbRating.NEUTRAL.name());
                        undoRating = true;
                    }
                    updateControls();
                    break;
                case NEUTRAL:
                    // NEUTRAL is never passed in by this class, so it leaves ratingInProgress
                    // unchanged and sends nothing.
                    break;
            }
        }

        @Override
        protected AmazonErrorCode doInBackground(Void... params) {
            AmazonErrorCode result = AmazonErrorCode.SUCCESS;
            // With no current track no request is made, response stays null and SUCCESS is
            // returned, which sends onPostExecute down its failure-broadcast branch.
            if (currentTrack != null) {
                try {
                    switch (rating) {
                        case THUMBS_UP:
                            if (!undoRating) {
                                response = amazonManager.rateTrack(ThumbRating.THUMBS_UP, currentTrack);
                            } else {
                                response = amazonManager.rateTrack(ThumbRating.NEUTRAL,
                                        currentTrack);
                            }
                            break;
                        case THUMBS_DOWN:
                            if (!undoRating) {
                                response = amazonManager.rateTrack(ThumbRating.THUMBS_DOWN, currentTrack);
                            } else {
                                response = amazonManager.rateTrack(ThumbRating.NEUTRAL,
                                        currentTrack);
                            }
                            break;
                        case NEUTRAL:
                            break;
                    }
                } catch (AmazonException e) {
                    e.printStackTrace();
                    result = e.getErrorEnum();
                    // Cleared here as well as in onPostExecute, so the flag is already false if
                    // the error path runs.
                    ratingInProgress = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(AmazonErrorCode errorEnum) {
            super.onPostExecute(errorEnum);
            if (errorEnum == AmazonErrorCode.SUCCESS) {
                // A non-null response means the request returned; its message, if any, is shown
                // for either thumb.
                if (response != null) {
                    if (response.getMessage() != null) {
                        switch (rating) {
                            case THUMBS_UP:
                            case THUMBS_DOWN:
                                Toast.makeText(getThemedContext(), "" + response.getMessage(),
                                        Toast.LENGTH_SHORT)
                                        .show();
                                break;
                            case NEUTRAL:
                                break;
                        }
                    }
                } else {
                    // Without a response the local rating is recomputed from the session's
                    // isThumbedUp or isThumbedDown state with the same toggle as onPreExecute,
                    // then the failure is broadcast with the station and track titles.
                    if (rating == ThumbRating.THUMBS_UP) {
                        if (!amazonManager.isThumbedUp(currentTrack.getTrackDefinition().getTrackTag())) {
                            currentTrack.getTrackDefinition()
                                    .setThumbRating(ThumbRating.THUMBS_UP.name());
                        } else {
                            currentTrack.getTrackDefinition()
                                    .setThumbRating(ThumbRating.NEUTRAL.name());
                        }
                    } else if (rating == ThumbRating.THUMBS_DOWN) {
                        if (!amazonManager.isThumbedDown(currentTrack.getTrackDefinition().getTrackTag())) {
                            currentTrack.getTrackDefinition()
                                    .setThumbRating(ThumbRating.THUMBS_DOWN.name());
                        } else {
                            currentTrack.getTrackDefinition()
                                    .setThumbRating(ThumbRating.NEUTRAL.name());
                        }
                    }
                    dismissProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction(
                            "com.solrovia.playfi.amazon.now_playing_radio_track_rating_failed");
                    intent.putExtra("com.solrovia.playfi.amazon.extra.station_name",
                            amazonManager.getCurrentStation().getTitle());
                    intent.putExtra("com.solrovia.playfi.amazon.extra.track_name",
                            currentTrack.getTrackDefinition().getTitle());
                    getLocalBroadcastManager().sendBroadcast(intent);
                }
                // Both success branches end by clearing the flag and asking for a control refresh
                // so the thumb buttons are re-enabled.
                ratingInProgress = false;
                broadcastPlayControlsUpdate();
            } else {
                // An error code from rateTrack takes the same recompute and failure broadcast as a
                // missing response, but sends the control refresh first and does not call
                // dismissProgressDialog.
                if (rating == ThumbRating.THUMBS_UP) {
                    if (!amazonManager.isThumbedUp(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition()
                                .setThumbRating(ThumbRating.THUMBS_UP.name());
                    } else {
                        currentTrack.getTrackDefinition()
                                .setThumbRating(ThumbRating.NEUTRAL.name());
                    }
                } else if (rating == ThumbRating.THUMBS_DOWN) {
                    if (!amazonManager.isThumbedDown(currentTrack.getTrackDefinition().getTrackTag())) {
                        currentTrack.getTrackDefinition()
                                .setThumbRating(ThumbRating.THUMBS_DOWN.name());
                    } else {
                        currentTrack.getTrackDefinition()
                                .setThumbRating(ThumbRating.NEUTRAL.name());
                    }
                }
                ratingInProgress = false;
                broadcastPlayControlsUpdate();
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.amazon.now_playing_radio_track_rating_failed");
                intent.putExtra("com.solrovia.playfi.amazon.extra.station_name",
                        amazonManager.getCurrentStation().getTitle());
                intent.putExtra("com.solrovia.playfi.amazon.extra.track_name",
                        currentTrack.getTrackDefinition().getTitle());
                getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Sends one playback event built from the seek bar's position, with a progress dialog shown
     * for the length of the call.
     */
    private class SeekReportTask extends BackgroundTask<Void, Void, AmazonErrorCode> {
        private final PlaybackEventType action;
        private final GroupSettings reason;
        private final String playbackEventCollector;
        private final long seekPosition;

        SeekReportTask(PlaybackEventType action, GroupSettings reason, String playbackEventCollector,
                long seekPosition) {
            this.action = action;
            this.reason = reason;
            this.playbackEventCollector = playbackEventCollector;
            this.seekPosition = seekPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected AmazonErrorCode doInBackground(Void... params) {
            amazonManager.reportPlaybackEvent(action, reason, playbackEventCollector, seekPosition);
            // Always reports SUCCESS; onPostExecute only dismisses the dialog and ignores the
            // code.
            return AmazonErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(AmazonErrorCode errorEnum) {
            super.onPostExecute(errorEnum);
            dismissProgressDialog();
        }
    }

    /**
     * Broadcasts that play controls should be updated.
     */
    private void broadcastPlayControlsUpdate() {
        // Received by the receiver registered in onCreate, which listens for this same action.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.update_play_controls");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Retrieves the current album art URL.
     *
     * @return String or empty String if unavailable
     */
    private String getAlbumArtUrl() {
        String albumArtUrl = "";

        // The station is looked up twice; a null station leaves the empty string in place.
        if (amazonManager.getCurrentStation() != null) {
            albumArtUrl = amazonManager.getCurrentStation().getArtUrl();
        }

        return albumArtUrl;
    }

    /**
     * Retrieves the current title String.
     *
     * @return String or empty String if unavailable
     */
    private String getTitleText() {
        String titleText = "";

        if (amazonManager.getCurrentStation() != null) {
            titleText = amazonManager.getCurrentStation().getTitle();
        }

        return titleText;
    }

    /**
     * Thumbs are disabled while a rating request is in progress.
     *
     * @return true if enabled, false otherwise.
     */
    @Override
    protected boolean isThumbsAvailable() {
        // Together with the ratingInProgress check in the click handlers, this keeps a second
        // press from starting another task while one is pending.
        return !ratingInProgress;
    }

    @Override
    protected boolean isThumbsDownEnabled() {
        return amazonManager.isThumbsDownSupported();
    }

    @Override
    protected boolean isThumbsUpEnabled() {
        return amazonManager.isThumbsUpSupported();
    }

    /**
     * Broadcasts a request to show the dialog for saving the current station as a preset.
     */
    @Override
    protected void onPresetSaved() {
        Intent alert = new Intent();
        alert.setAction("com.solrovia.playfi.amazon.show_saved_preset_dialog");
        // The preset dialog gets the source, station art URL, service icon, station title and a
        // line naming the zone's speakers.
        alert.putExtra("audio_content_source_enum", getAudioSource());
        alert.putExtra("album_art_url_string", getAlbumArtUrl());
        alert.putExtra("service_icon_drawable_res",
                R.drawable.amazon_list_icon);
        alert.putExtra("title_text_string", getTitleText());
        List<PlayFiDevice2> zoneMembers = controller.getDevices(getZone(),
                SortOrder.CONNECTED_TO_ZONE);
        StringBuilder subTextBuilder = new StringBuilder();
        // Sub text is the first device's name, plus a count of the others when there are more.
        // Example: three devices give the first name followed by " (+2)"; one device gives the
        // name alone; a null or empty list leaves an empty string.
        if (zoneMembers != null && zoneMembers.size() > 0) {
            subTextBuilder.append(zoneMembers.get(0).getName());
            if (zoneMembers.size() > 1) {
                subTextBuilder.append(" (+");
                subTextBuilder.append(zoneMembers.size() - 1);
                subTextBuilder.append(")");
            }
        }
        alert.putExtra("sub_text_string", subTextBuilder.toString());
        getLocalBroadcastManager().sendBroadcast(alert);
    }

    @Override
    protected CharSequence getTitle() {
        // Reads the same singleton as amazonManager; without a current station the title is empty.
        ContainerInfo2 container = AmazonSession.getInstance().getCurrentStation();
        return container != null ? container.getTitle() : "";
    }

    @Override
    protected boolean isPresetSaveEnabled() {
        return true;
    }


    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.AMAZON_RADIO;
    }

    @Override
    protected Zone getZone() {
        return ApplicationSingleton.getInstance().getCurrentZone();
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        // The base class receives the controls in this order, with the thumbs at both ends.
        ArrayList<ControlType> playbackControls = new ArrayList<>();
        playbackControls.add(ControlType.THUMBS_DOWN);
        playbackControls.add(ControlType.PREVIOUS_TRACK);
        playbackControls.add(ControlType.PLAY_PAUSE);
        playbackControls.add(ControlType.NEXT_TRACK);
        playbackControls.add(ControlType.THUMBS_UP);
        return playbackControls;
    }

    @Override
    protected boolean shouldUpdateAlbumArt() {
        // True only when the track stored by the last updateNowPlayingViews call is equal to the
        // session's current track, so it is false before the first update and right after a track
        // change.
        return currentTrack != null && currentTrack.equals(amazonManager.getCurrentTrack());
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtView, TextView topText,
            TextView middleText, TextView bottomText,
            boolean shouldUpdateAlbumArt) {
        // The field is overwritten here first, so the rating code always works on the track last
        // drawn.
        currentTrack = AmazonSession.getInstance().getCurrentTrack();
        if (currentTrack != null && currentTrack.getTrackDefinition() != null) {
            TrackDefinition track = currentTrack.getTrackDefinition();
            topText.setText(track.getTitle());

            // Without a third text view, artist and album share the middle line. Example: artist
            // "A" and album "B" give "A - B"; album only gives "B"; artist only gives "A". The
            // separator is added only when the artist part passes the same check used for each
            // name.
            if (bottomText == null) {
                String artistAndAlbum = "";
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(track.getArtistName())) {
                    artistAndAlbum = track.getArtistName();
                }

                if (org.apache.commons.lang3.StringUtils.isNotEmpty(track.getAlbumName())) {
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(artistAndAlbum)) {
                        artistAndAlbum = artistAndAlbum + " - ";
                    }
                    artistAndAlbum = artistAndAlbum + track.getAlbumName();
                }
                middleText.setText(artistAndAlbum);
                // Marks the view as selected, which a TextView needs before a marquee ellipsize
                // will scroll long text.
                middleText.setSelected(true);
            } else {
                middleText.setText(track.getArtistName());
                bottomText.setText(track.getAlbumName());
            }

            // Falls back to the base class's default art resource when no bitmap is available for
            // the current zone.
            Bitmap albumArt = PlaybackUtils.getAlbumArt(false, ApplicationSingleton.getInstance().getCurrentZone());
            if (albumArt != null) {
                albumArtView.setImageBitmap(albumArt);
            } else {
                albumArtView.setImageResource(getArtResId());
            }
        } else {
            // A missing track or track definition is treated as the end of the playlist: the
            // intent carries the message resource id as its error code and asks for this fragment
            // to be removed.
            AppLog.error(packageName, "onTrackStarted - metadata was null");
            AppLog.error("temp4", "End of Playlist (3)");
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.amazon.extra.error_code",
                    R.string.Reached_the_end_of_the_playlist);
            intent.setAction("com.solrovia.playfi.amazon.pop_now_playing_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected boolean isSeekBarSupported() {
        return true;
    }

    @Override
    protected boolean isControlUpdatable(ControlType controlType) {
        // Only the two thumb buttons are reported as changeable; the other controls are left as
        // built.
        boolean updatable = false;
        switch (controlType) {
            case THUMBS_UP:
            case THUMBS_DOWN:
                updatable = true;
                break;
            default:
                break;
        }

        return updatable;
    }

    @Override
    public void onStop() {
        getLocalBroadcastManager().unregisterReceiver(updateReceiver);
        super.onStop();
    }

    @Override
    protected void onThumbsUpButtonClicked(View v) {
        // Rating needs a track, its definition and a rating URI; if any is missing a toast is
        // shown and no task starts. The base handler runs afterwards in every case.
        if (currentTrack == null
                || currentTrack.getTrackDefinition() == null
                || currentTrack.getTrackDefinition().getRatingUri() == null) {
            //Thumbs are disabled
            String thumbsDisableMsg = "Track rating not be performed ";
            Toast.makeText(getThemedContext(), thumbsDisableMsg, Toast.LENGTH_SHORT).show();

        } else {

            if (!ratingInProgress) {
                // A press while a request is pending is ignored apart from the base handler call
                // below.
                new NowPlayingRadioFragment.RatingTask(ThumbRating.THUMBS_UP).execute();
            }
        }
        super.onThumbsUpButtonClicked(v);
    }

    @Override
    protected void onThumbsDownButtonClicked(View v) {
        // Same preconditions as the thumbs-up handler, with the same toast when they are not met.
        if (currentTrack == null
                || currentTrack.getTrackDefinition() == null
                || currentTrack.getTrackDefinition().getRatingUri() == null) {
            //Thumbs are disabled
            String thumbsDisableMsg = "Track rating not be performed ";
            Toast.makeText(getThemedContext(), thumbsDisableMsg, Toast.LENGTH_SHORT).show();

        } else {

            if (!ratingInProgress) {
                new NowPlayingRadioFragment.RatingTask(ThumbRating.THUMBS_DOWN).execute();
            }
        }
        super.onThumbsDownButtonClicked(v);
    }

    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
    }

    @Override
    protected boolean onSeekBarStart(SeekBar seekBar) {
        super.onSeekBarStart(seekBar);
        // The position is taken from the bar as it stands when the touch begins and is sent as a
        // STOP event with USER_SEEK_STOP.
        int progress = seekBar.getProgress();
        AppLog.debug(packageName, "NowPlayingRadioFragment - AMAZON reporting onStartTrackingTouch");
        int totalTime = PlaybackUtils.getDuration(getZone());
        // progress is a percentage of the track length; the position is reported in milliseconds
        double p = 0.01 * progress;
        // Example: progress 50 and a duration of 240 give p = 0.5, then 120, then 120000. The cast
        // truncates before multiplying, so the position is always a whole multiple of 1000.
        int seekPosition = (int) (p * totalTime) * 1000;

        // No event is reported while the session has no current track; the method returns false
        // either way.
        if (AmazonSession.getInstance().getCurrentTrack() != null) {
            new NowPlayingRadioFragment.SeekReportTask(PlaybackEventType.STOP,
                    GroupSettings.USER_SEEK_STOP, AmazonSession.getInstance().getCurrentTrack().getPlaybackEventCollector(),
                    seekPosition).execute();
        }

        return false;
    }

    @Override
    protected boolean disableSeekBar(SeekBar seekBar) {
        super.disableSeekBar(seekBar);
        // The release mirrors onSeekBarStart: the same conversion, but the event is START with
        // USER_SEEK at the bar's new position.
        int progress = seekBar.getProgress();
        AppLog.debug(packageName, "NowPlayingRadioFragment - AMAZON reporting  onStopTrackingTouch");
        int totalTime = PlaybackUtils.getDuration(getZone());
        double p = 0.01 * progress;
        // Truncated to whole units before the multiply, as in onSeekBarStart; progress 25 with a
        // duration of 200 gives 50000.
        int seekPosition = (int) (p * totalTime) * 1000;

        if (AmazonSession.getInstance().getCurrentTrack() != null) {
            new NowPlayingRadioFragment.SeekReportTask(PlaybackEventType.START, GroupSettings.USER_SEEK,
                    AmazonSession.getInstance().getCurrentTrack().getPlaybackEventCollector(), seekPosition).execute();
        }

        return false;
    }
}
