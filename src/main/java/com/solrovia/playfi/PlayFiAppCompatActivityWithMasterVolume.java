/*
 * Base activity that keeps a screen footer in step with the current zone: a now-playing bar (album
 * art, title, artist, play/pause and forward) above a speaker bar, and a master volume seek bar
 * with a mute button. updateControls reads the zone's playback state from PlaybackInfo and
 * SpeakerController and redraws those views. findViews binds the views, attaches their listeners
 * and then calls updateControls; onResume and the show and hide methods go through findViews, and
 * onConfigurationChanged calls updateControls directly. While the speaker search dialog shows, a
 * polling thread started with a 2000 ms interval drives pollSpeakers through a handler, which
 * either times out to a no-speakers dialog or moves on to primary selection once devices appear.
 * Dialog visibility and the footer flags are saved and restored across recreation, and the many
 * empty or chained protected methods are hooks that service screens override.
 */
package com.solrovia.playfi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ForwardAction;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.transfer.TransferFactory;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.sling.ui.SlingLongClickListener;
import com.solrovia.playfi.sling.ui.TransferUtils;
import com.solrovia.playfi.slinging.ui.SlingActivity;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.speaker.ThemeUtils;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.speaker.status.SpeakerStatusListener;
import com.solrovia.playfi.views.SingleClickListener;
import com.solrovia.playfi.widget.ImageLoader;
import com.solrovia.playfi.widget.ToggleListener;
import com.solrovia.playfi.widget.TooltipManager;
import com.solrovia.playfi.widget.ViewAlphaUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses choose features through the protected hooks further down. In the base versions now
 * playing is off (supportsNowPlaying is false and getCurrentMetadata is null), and no view model
 * is created because getViewModelClass returns null.
 */
@SuppressLint("Registered")
public class PlayFiAppCompatActivityWithMasterVolume extends PlayFiAppCompatActivityWithOptions
        implements SpeakerStatusListener, ToggleListener
{
    /**
     * Tag and prefix joined onto the debug and info messages this class logs.
     */
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "PlayFiAppCompatActivityWithMasterVolume - ";

    /**
     * Built on the first call to showWifiDisabledDialog and reused after that; onDestroy dismisses
     * it and sets it back to null.
     */
    protected AlertDialog wifiDialog;

    /**
     * Interval handed to every PollingThread. pollSpeakers gives up once searchDialogCounter
     * passes 13, which happens on the 14th tick of a showing dialog, about 28 seconds at this
     * rate.
     */
    private static final int SPEAKER_POLL_INTERVAL_MS = 2000;

    private View masterVolumeHolder;

    /**
     * Set in onCreate only when getViewModelClass returns a class; otherwise it stays null.
     */
    public ViewModel viewModel;

    /**
     * The ApplicationSingleton instance taken in onCreate. The current zone is read from it again
     * on each use rather than cached, so every method follows zone changes made elsewhere.
     */
    ApplicationSingleton zoneManager;

    /**
     * Holds the activity only weakly; each message it receives runs one pollSpeakers tick.
     */
    private WeakActivityHandler pollingHandler;
    /**
     * Created in onCreate without being started. startSpeakerPolling swaps in a fresh instance
     * each time, so this field always points at the newest thread.
     */
    private PollingThread speakerPollingThread;

    /**
     * Set by onToggled; while false, onSpeakersButtonClicked logs the click and returns without
     * doing anything.
     */
    private boolean playFiButtonEnabled;

    /**
     * Cleared whenever a playing or now-playing branch of updateControls is taken. While it is
     * true and neither of those branches applies, the bar shows the next-track spinner instead of
     * play/pause.
     */
    private boolean nextTrackProgressShown = false;

    // Fields for now playing button
    private RelativeLayout nowPlayingButtonHolder;
    private ImageView albumArtView;
    private TextView trackTitleView;
    private TextView trackArtistView;
    ImageButton playPauseButton;
    /**
     * Created once per activity, so each findViews call attaches the same listener instance again.
     */
    private final SingleClickListener playPauseListener = new PlayPauseListener(this);
    FrameLayout forwardButtonContainer;
    ImageButton forwardButton;
    ProgressBar nextTrackProgress;
    /**
     * Same as the play/pause listener: one instance that findViews reattaches to the forward
     * button.
     */
    private final SingleClickListener forwardListener = new ForwardListener(this);

    // Common elements to now playing and master volume
    private ImageView speakerBarIcon;
    private TextView speakerBarText;

    // Fields for master volume
    private View masterVolumeFooter, masterVolumeBlocker;
    ImageView masterVolumeSpeakerIcon;
    protected ImageButton masterVolumeButton;
    private SeekBar masterVolumeSeekBar;
    private View speakerBarHolder;
    /**
     * When true, updateControls leaves the volume icon, the seek bar and the blocker untouched.
     */
    boolean masterVolumeDisabled;

    /**
     * The song whose title and artist the bar is showing. findViews sets it to null so that the
     * next updateControls treats incoming metadata as new and redraws.
     */
    private Song currentMetadata;
    /**
     * Stores the last value of PlaybackInfo.usesDefaultAlbumArt() seen for local media. A change
     * in that value makes updateControls redraw the art.
     */
    private boolean localMediaArtLoaded = false;

    /**
     * Last album art URL applied. onStop clears it so the art is reloaded when the screen comes
     * back.
     */
    private String albumArtUrl;

    /**
     * Gates the whole now-playing section of updateControls. findViews forces it false when the
     * layout has no nowPlayingButtonHolder.
     */
    private boolean showNowPlayingButton;
    /**
     * Gates the footer visibility. findViews forces it true when the layout has no
     * master_volume_footer view.
     */
    private boolean showMasterVolumeFooter;

    /**
     * Guards against showing a second no-speakers dialog. pollSpeakers clears it once
     * searchAgainDialog is no longer showing.
     */
    boolean noSpeakersFoundShowing;
    private ProgressDialog searchDialog;
    /**
     * Counts consecutive poll ticks during which the search dialog was showing. It is saved and
     * restored, so the timeout carries on across recreation.
     */
    private int searchDialogCounter;
    private AlertDialog searchAgainDialog;

    private AlertDialog transferDialog;
    private AlertDialog localMediaTransferDialog;
    private AlertDialog primaryTransferDeniedDialog;
    private AlertDialog slingNotYetSupportedDialog;
    private AlertDialog slingDeniedDialog;

    private TooltipManager tooltipHelper;

    /**
     * Target zone of the transfer dialog. It is saved only while transferDialog exists and is
     * needed to reshow that dialog on restore.
     */
    private Zone currentTransferZone;
    /**
     * Saved and restored with the instance state under "sling_data".
     */
    private SlingData currentTransferTrack;

    /** The {@code SpeakerIconResolver} instance used for retrieving speaker icons. */
    private SpeakerIconResolver speakerManager;

    /**
     * Sets the now-playing bar's buttons for the zone's playback source. It is called from
     * updateControls only while the zone is playing or paused.
     */
    private void updatePlayControls() {
        PlaybackSource playbackSource = PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone());

        // The four station-style sources get the play/stop icon and all others get play/pause; in
        // both cases the button is made visible.
        switch (playbackSource) {
            case VTUNER_RADIO:
            case TUNEIN_STATION:
            case RADIODOTCOM_STATION:
                playPauseButton.setImageResource(R.drawable.modular_ic_now_playing_play_stop);
                playPauseButton.setVisibility(View.VISIBLE);
                break;
            case IHEARTRADIO_LIVE_RADIO:
                playPauseButton.setImageResource(R.drawable.modular_ic_now_playing_play_stop);
                playPauseButton.setVisibility(View.VISIBLE);
                break;
            default:
                playPauseButton.setImageResource(R.drawable.modular_ic_now_playing_play_pause);
                playPauseButton.setVisibility(View.VISIBLE);
        }

        // These five sources count as live: they get no forward control at all, and the whole
        // container is hidden.
        boolean isLiveRadio;
        switch (playbackSource) {
            case VTUNER_RADIO:
            case TUNEIN_STATION:
            case RADIODOTCOM_STATION:
            case SIRIUSXM_RADIO:
            case SIRIUSXM_EPISODE:
                isLiveRadio = true;
                break;
            default:
                isLiveRadio = false;
        }

        if (isLiveRadio) {
            forwardButton.setVisibility(View.GONE);
            nextTrackProgress.setVisibility(View.GONE);
            forwardButtonContainer.setVisibility(View.GONE);
        } else {
            forwardButtonContainer.setVisibility(View.VISIBLE);
            // When forward is unavailable, the spinner takes the forward button's place inside the
            // visible container.
            if (PlaybackInfo.isForwardAvailable(zoneManager.getCurrentZone())) {
                forwardButton.setVisibility(View.VISIBLE);
                nextTrackProgress.setVisibility(View.GONE);
                // A null dispatch result counts as disabled, because instanceof is false for null.
                boolean enabled = (PlaybackAction) PlaybackInfo.dispatch(391802,
                        new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zoneManager.getCurrentZone(), true}) instanceof ForwardAction;
                // A disabled forward button keeps its icon but is drawn at half alpha, 127 out of
                // 255.
                ViewAlphaUtils.setImageAlphaCompat(forwardButton, enabled ? 255 : 127);

                // Cases are PlaybackSource ordinals
                int resId;
                // Switches on the enum's ordinal positions, so reordering the PlaybackSource
                // constants changes which icon each source gets. Ordinal 19 has a separate
                // disabled icon; ordinals 30, 5, 20 and 42 get the skip-30 icon; every other
                // source gets the plain forward icon.
                switch (playbackSource.ordinal()) {
                    case 19:
                        resId = enabled ? R.drawable.modular_ic_now_playing_scan_up : R.drawable.iheartradio_now_playing_scan_disabled;
                        break;
                    case 30:
                    case 5:
                    case 20:
                    case 42:
                        resId = R.drawable.modular_ic_now_playing_skip_forward_30;
                        break;
                    default:
                        resId = R.drawable.modular_ic_now_playing_forward_up;
                        break;
                }

                forwardButton.setImageResource(resId);
            } else {
                forwardButton.setVisibility(View.GONE);
                nextTrackProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called on every poll tick while searching for speakers.
     */
    private void pollSpeakers() {
        // Counts the tick only while the search dialog is showing; any tick with the dialog hidden
        // starts the count again from zero.
        if (searchDialog != null) {
            if (searchDialog.isShowing()) {
                searchDialogCounter++;
            } else {
                searchDialogCounter = 0;
            }
        }

        // Timeout: on the 14th consecutive showing tick the search stops, the dialog is dismissed
        // and the no-speakers dialog appears. The counter is reset first so the next search starts
        // from zero.
        if (searchDialogCounter > 13) {
            searchDialogCounter = 0;

            if (searchDialog != null) {
                speakerPollingThread.stopPolling();
                searchDialog.dismiss();
            }

            showNoSpeakersFoundDialog();
        }

        // Clearing the flag once the no-speakers dialog has been closed lets
        // showNoSpeakersFoundDialog open it again later.
        if (searchAgainDialog != null) {
            if (!searchAgainDialog.isShowing()) {
                noSpeakersFoundShowing = false;
            }
        }

        // Runs after the timeout check. On a tick where the timeout just dismissed the dialog,
        // this check finds it no longer showing and does not also launch primary selection.
        if (searchDialog != null) {
            if (searchDialog.isShowing()) {
                List<PlayFiDevice2> devices = SpeakerController.getDiscoveredDevices();

                // The first tick that sees one or more discovered devices ends the search and
                // moves on to primary selection.
                if ((devices != null) && (devices.size() > 0)) {
                    speakerPollingThread.stopPolling();
                    searchDialog.dismiss();
                    transitionToPrimarySelection();
                }
            }
        }
    }

    /**
     * Now playing is driven by the screen's own metadata only when the zone is neither playing nor
     * paused and the subclass opts in. With the base supportsNowPlaying this is always false.
     */
    private boolean shouldShowNowPlaying() {
        return !PlaybackInfo.isPlaying(zoneManager.getCurrentZone()) &&!PlaybackInfo.isPaused(zoneManager.getCurrentZone()) && supportsNowPlaying();
    }

    /**
     * Displays the dialog telling that local media can't be transferred.
     */
    void showLocalMediaUnsupportedDialog() {
        // The dialog is kept in a field so onSaveInstanceState can record whether it is showing
        // and onDestroy can dismiss it.
        localMediaTransferDialog = SlingDialogHelper.createLocalStorageUnsupportedDialog(this);
        localMediaTransferDialog.show();
    }

    /**
     * Displays the dialog telling that the transfer is not yet supported.
     */
    void showNotYetSupportedDialog() {
        // Kept for the same save and restore handling as the other transfer dialogs.
        slingNotYetSupportedDialog = SlingDialogHelper.createNotYetSupportedDialog(this);
        slingNotYetSupportedDialog.show();
    }

    /**
     * Displays the dialog telling that the transfer is not supported by the primary device.
     */
    void showPrimaryUnsupportedDialog() {
        // Kept for the same save and restore handling as the other transfer dialogs.
        primaryTransferDeniedDialog = SlingDialogHelper.createPrimaryUnsupportedDialog(this);
        primaryTransferDeniedDialog.show();
    }

    /**
     * Displays the dialog telling that the transfer failed.
     */
    final void showTransferFailedDialog() {
        // Kept for the same save and restore handling as the other transfer dialogs.
        slingDeniedDialog = SlingDialogHelper.createTransferFailedDialog(this);
        slingDeniedDialog.show();
    }

    /**
     * Continue checking for the speakers.
     */
    final void startSpeakerPolling() {
        // Requires onCreate to have run and onDestroy not yet: both the polling thread and the
        // search dialog are assumed non-null here.
        if (speakerPollingThread.isRunning()) {
            speakerPollingThread.stopPolling();
        }

        // Each search gets a new thread object instead of restarting the old one, and every new
        // thread is built on the same handler.
        speakerPollingThread = new PollingThread(pollingHandler, SPEAKER_POLL_INTERVAL_MS, "SpeakerPollingThread");
        speakerPollingThread.start();

        // Showing the dialog is what makes pollSpeakers count ticks and check for discovered
        // devices.
        searchDialog.show();
    }

    /**
     * Transition from the {@code PlayFiAppCompatActivity} to one of the
     * primary selection activities.
     */
    private void transitionToPrimarySelection() {
        if (!SpeakerController.isWifiEnabled() || ApplicationSingleton.isDemoMode()) {
            AppLog.w("com.solrovia.playfi", "PlayFiAppCompatActivityWithMasterVolume - WIFI was disabled, not transitioning to primary selection. ");
        }

        // Primary selection is launched with the device default transition, whereas the speakers
        // button uses ZOOM_OUT.
        launchPrimarySelection(ActivityLauncher.TransitionType.DEVICE_DEFAULT);
    }

    @Override
    public void updateControls() {
        // Fetched even when the now-playing section is skipped, because the volume blocker below
        // also needs the zone's speakers.
        List<PlayFiDevice2> zoneSpeakers = SpeakerController.getDevices(zoneManager.getCurrentZone(), SortOrder.CONNECTED_TO_ZONE);
        SpeakerInfo speakerInfo = null;
        String currentZoneName = "";
        boolean isGroupZone = false;

        // The now-playing bar is refreshed only when both flags are set. Layouts without a footer
        // view still qualify, since findViews forces the footer flag true for them.
        if (showNowPlayingButton && showMasterVolumeFooter) {

            boolean isCurrentlyPlaying = SpeakerController.isStreaming(zoneManager.getCurrentZone());
            boolean shouldShowNowPlaying = shouldShowNowPlaying();
            boolean nowPlayingWasShown = nowPlayingButtonHolder.getVisibility() == View.VISIBLE;
            albumArtView.setLongClickable(false);
            // The branches are checked in order. Playing or paused: full controls. Streaming but
            // idle while the subclass shows now playing: the bar without forward controls. A
            // pending next-track spinner. Anything else: speaker bar only.
            if (isCurrentlyPlaying && (PlaybackInfo.isPlaying(zoneManager.getCurrentZone()) || PlaybackInfo.isPaused(zoneManager.getCurrentZone()))) {
                nextTrackProgressShown = false;
                speakerBarHolder.setVisibility(View.VISIBLE);
                nowPlayingButtonHolder.setVisibility(View.VISIBLE);

                if (PlaybackInfo.isPlaying(zoneManager.getCurrentZone())) {
                    playPauseButton.setSelected(true);
                    playPauseButton.setContentDescription(getString(R.string.Pause));
                } else if (PlaybackInfo.isPaused(zoneManager.getCurrentZone())) {
                    playPauseButton.setSelected(false);
                    playPauseButton.setContentDescription(getString(R.string.Play));
                }
                // Long-press on the art, which starts a transfer, is enabled only while the zone
                // is playing or paused. It was disabled above for every other branch.
                albumArtView.setLongClickable(true);
                updatePlayControls();
            } else if (isCurrentlyPlaying && shouldShowNowPlaying) {
                nextTrackProgressShown = false;
                speakerBarHolder.setVisibility(View.VISIBLE);
                nowPlayingButtonHolder.setVisibility(View.VISIBLE);

                playPauseButton.setSelected(false);
                forwardButton.setVisibility(View.GONE);
                nextTrackProgress.setVisibility(View.GONE);
                forwardButtonContainer.setVisibility(View.GONE);
            }else if (nextTrackProgressShown){
                speakerBarHolder.setVisibility(View.VISIBLE);
                nowPlayingButtonHolder.setVisibility(View.VISIBLE);
                nextTrackProgress.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.GONE);
            } else if(isCurrentlyPlaying && PlaybackInfo.isStopped(zoneManager.getCurrentZone())){
                speakerBarHolder.setVisibility(View.VISIBLE);
                nowPlayingButtonHolder.setVisibility(View.GONE);
            } else{
                speakerBarHolder.setVisibility(View.VISIBLE);
                nowPlayingButtonHolder.setVisibility(View.GONE);
            }
            // The zone stopped playing: the service takes its now playing screen off.
            if (nowPlayingWasShown && nowPlayingButtonHolder.getVisibility() != View.VISIBLE) {
                onPopNowPlaying();
            }

            // Subclass metadata is used when the screen drives now playing itself; otherwise the
            // zone's current song is used.
            Song metadata = shouldShowNowPlaying ? getCurrentMetadata() : PlaybackInfo.getCurrentSong(zoneManager.getCurrentZone());
            boolean contentDetailsChanged = false;

            // First metadata after a reset. For local media it also records whether default art is
            // in use, so the last branch below can spot a change later.
            if (currentMetadata == null && metadata != null) {
                currentMetadata = metadata;
                if (PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone()) == PlaybackSource.LOCAL_MEDIA) {
                    localMediaArtLoaded = PlaybackInfo.usesDefaultAlbumArt();
                }
                contentDetailsChanged = true;
                AppLog.d(logTag, logPrefix + "updateControls - mCurrentlyPlayingMetadata was null and so we updated");
            } else if (metadata != null && currentMetadata.getSongName() != null && !currentMetadata.getSongName().contentEquals(metadata.getSongName()) && (
                    PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone()) == PlaybackSource.SIRIUSXM_EPISODE
                    || PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone()) == PlaybackSource.SIRIUSXM_RADIO
                    || PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone()) == PlaybackSource.IHEARTRADIO_LIVE_RADIO
                    || PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone()) == PlaybackSource.RADIODOTCOM_STATION)) {
                currentMetadata = metadata;
                contentDetailsChanged = true;
                AppLog.d(logTag, logPrefix + "updateControls for SiriusXM - mCurrentlyPlayingMetadata was different from currentMetaData and so we updated");
            } else if (metadata != null && currentMetadata != null && currentMetadata.getSongURI() != null && metadata.getSongURI() != null && !currentMetadata.getSongURI().contentEquals(metadata.getSongURI())) {
                currentMetadata = metadata;
                contentDetailsChanged = true;
                AppLog.d(logTag, logPrefix + "updateControls - mCurrentlyPlayingMetadata was different from currentMetaData and so we updated");
            } else if (metadata != null && currentMetadata != null && PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone()) == PlaybackSource.LOCAL_MEDIA && (localMediaArtLoaded != PlaybackInfo.usesDefaultAlbumArt())) {
                localMediaArtLoaded = PlaybackInfo.usesDefaultAlbumArt();
                contentDetailsChanged = true;
                AppLog.d(logTag, logPrefix + "updateControls - for Local Media - albumArtUrl was not loaded.");
            }

            // A null URL leaves the stored one in place. The same URL on the next poll does not
            // count as a change, but any different non-null URL does.
            String url = shouldShowNowPlaying && metadata != null ? metadata.getAlbumArtURI() : PlaybackInfo.getAlbumArtUri(zoneManager.getCurrentZone());
            if (url != null && (albumArtUrl == null || !albumArtUrl.equals(url))) {
                albumArtUrl = url;
                contentDetailsChanged = true;
                AppLog.d(logTag, logPrefix + "updateControls - mAlbumArtUrl [" + albumArtUrl + "] albumArtUrl [" + url + "]");
            }

            // Redraws only on a detected change and only once some song is known. Otherwise, every
            // poll would reset the art and text.
            if (contentDetailsChanged && currentMetadata != null) {
                PlaybackSource serviceToShow = PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone());
                int defaultResId = ApplicationSingleton.getDefaultNowPlayingArt(serviceToShow);
                Bitmap imageBitmap = PlaybackInfo.getAlbumArtBitmap(true, zoneManager.getCurrentZone());

                // The art is chosen in this order: default art for local media that uses it; a
                // ready bitmap with a matching background color; an asynchronous load by URL, for
                // screens driving now playing; and finally default art, unless the URL already
                // matches the song's own art URI.
                if(serviceToShow == PlaybackSource.LOCAL_MEDIA && PlaybackInfo.usesDefaultAlbumArt()){
                    albumArtView.setImageDrawable(ContextCompat.getDrawable(this, defaultResId));
                }else if (imageBitmap != null) {
                    int imageDominantColor = getDominantColor(imageBitmap);

                    albumArtView.setImageBitmap(imageBitmap);
                    albumArtView.setBackgroundColor(imageDominantColor);
                } else if (shouldShowNowPlaying && albumArtUrl != null) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // The view is tagged with the URL before the load is requested.
                    albumArtView.setTag(albumArtUrl);
                    imageLoader.loadImage(albumArtUrl, albumArtView, defaultResId);
                } else if(!(albumArtUrl != null && metadata != null && metadata.getAlbumArtURI() != null && albumArtUrl.equals(metadata.getAlbumArtURI()))) {
                    albumArtView.setImageDrawable(ContextCompat.getDrawable(this, defaultResId));
                }

                // Title and artist come from currentMetadata. In the local-media art branch above
                // this is the stored song rather than the new metadata.
                trackTitleView.setText(currentMetadata.getSongName());
                trackArtistView.setText(currentMetadata.getArtistName());
            }

            PlaybackSource sourceType = PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone());
            // speakerInfo stays null when the source or its service type is unknown; the speaker
            // bar then falls back to device icons below.
            if (sourceType != null) {
                ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceType(sourceType);
                if (serviceType != null) {
                    speakerInfo = zoneManager.getSpeakerInfo(serviceType);
                }
            }

            currentZoneName = zoneManager.getZoneName(zoneManager.getCurrentZoneId());
            // A zone with no stored name gets its speakers' names joined with " / ". For example,
            // speakers named A and B give "A / B"; null entries are skipped. A zone that does have
            // a stored name is treated as a group zone.
            if (currentZoneName == null) {
                currentZoneName = "";
                if ((zoneSpeakers != null) && (zoneSpeakers.size() > 0)) {
                    for (PlayFiDevice2 oneSpeaker : zoneSpeakers) {
                        if (oneSpeaker == null) {
                            continue;
                        }

                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(currentZoneName)) {
                            currentZoneName = currentZoneName + " / ";
                        }
                        currentZoneName = currentZoneName + oneSpeaker.getName();
                    }
                }
            } else {
                isGroupZone = true;
            }

            // Falls back to the remote-zone label when the zone has no stored name and no named
            // speakers.
            if (org.apache.commons.lang3.StringUtils.isEmpty(currentZoneName)) {
                currentZoneName = getString(R.string.Remote_Zone);
            }

            speakerBarText.setText(currentZoneName);

            // The service's icon is shown only while something is playing or paused. Otherwise the
            // icon reflects the speakers: a group icon, the primary device's resolved icon, or a
            // generic icon.
            if (speakerInfo != null && (PlaybackInfo.isPlaying(zoneManager.getCurrentZone()) || PlaybackInfo.isPaused(zoneManager.getCurrentZone()))) {
                speakerBarIcon.setImageResource(speakerInfo.getIconResId());
            } else {
                Drawable newIcon;

                TypedValue textColor = new TypedValue();
                // Theme text color resource used to tint the fallback icons so they match the
                // speaker bar text.
                getTheme().resolveAttribute(R.attr.footer_speaker_bar_text_color, textColor, true);

                if (isGroupZone) {
                    newIcon = ContextCompat.getDrawable(this, R.drawable.modular_icon_speaker_group);
                    if (newIcon != null) {
                        ThemeUtils.tintDrawableWithColor(newIcon, ContextCompat.getColor(this, textColor.resourceId));
                    }
                } else {
                    PlayFiDevice2 selectedDevice = SpeakerController.getPrimaryDevice(zoneManager.getCurrentZone());

                    if (selectedDevice != null) {
                        // Attempt to use the device icon resolver to get an appropriate icon
                        AtomicBoolean isQuestionMarkIcon = new AtomicBoolean(false);
                        // The AtomicBoolean is an output flag from the resolver; its value is not
                        // read afterwards in this method.
                        newIcon = speakerManager.getIconDrawable(
                                selectedDevice,
                                textColor.resourceId,
                                isQuestionMarkIcon,
                                null,
                                null,
                                null,
                                null,
                                zoneManager.getCurrentZone());
                    } else {
                        newIcon = ContextCompat.getDrawable(this, R.drawable.modular_icon_speaker_custom_name);
                        if (newIcon != null) {
                            ThemeUtils.tintDrawableWithColor(newIcon, ContextCompat.getColor(this, textColor.resourceId));
                        }
                    }
                }

                // Force the new speaker bar icon
                speakerBarIcon.setImageDrawable(newIcon);
            }
        }

        if (masterVolumeFooter != null) {
            if (showMasterVolumeFooter) {
                masterVolumeFooter.setVisibility(View.VISIBLE);
            } else {
                masterVolumeFooter.setVisibility(View.GONE);
            }
        }

        // The volume section runs whenever volume is not disabled, even when the now-playing
        // section above was skipped.
        if (!masterVolumeDisabled) {
            if ((masterVolumeSpeakerIcon != null) && (masterVolumeSeekBar != null)) {
                int mute = SpeakerController.getVolume(zoneManager.getCurrentZone());
                // A volume of 255 stands for muted. The bar then shows the level from before
                // muting and is disabled so it can't be dragged; any other value is the live
                // level.
                if (mute == 255) {
                    masterVolumeSpeakerIcon.setImageLevel(1);

                    masterVolumeSeekBar.setProgress(SpeakerController.getVolumeBeforeMute(zoneManager.getCurrentZone()));
                    masterVolumeSeekBar.setEnabled(false);
                } else {
                    masterVolumeSpeakerIcon.setImageLevel(0);

                    masterVolumeSeekBar.setProgress(mute);
                    masterVolumeSeekBar.setEnabled(true);
                }
            }

            //Check masterVolumeBlocker as well.
            if ((masterVolumeBlocker != null) && (zoneSpeakers != null)) {
                // Blocked when no speaker in the zone uses absolute volume
                boolean noAbsoluteVolumeSpeaker = false;
                // An empty speaker list leaves the blocker hidden; the volume is blocked only when
                // at least one speaker exists and none of them uses ABSOLUTE volume mode.
                if (zoneSpeakers.size() > 0) {
                    noAbsoluteVolumeSpeaker = true;
                    for (PlayFiDevice2 oneSpeaker : zoneSpeakers) {
                        if (oneSpeaker.getVolumeMode() == PlayFiDevice2.VolumeChangeMode.ABSOLUTE) {
                            noAbsoluteVolumeSpeaker = false;
                            break;
                        }
                    }
                }

                // The blocker view covers the controls, and the icon and bar are dimmed to a
                // quarter of their opacity.
                if (noAbsoluteVolumeSpeaker) {
                    masterVolumeBlocker.setVisibility(View.VISIBLE);
                    masterVolumeSpeakerIcon.setAlpha(0.25f);
                    masterVolumeSeekBar.setAlpha(0.25f);
                } else {
                    masterVolumeBlocker.setVisibility(View.GONE);
                    masterVolumeSpeakerIcon.setAlpha(1.0f);
                    masterVolumeSeekBar.setAlpha(1.0f);
                }
            }
        }
    }

    public void hideMasterVolumeFooter() {
        // findViews runs after the flag is set and can turn the flag back to true when the layout
        // lacks a footer view. In that case there is no view to hide.
        showMasterVolumeFooter = false;
        findViews();

        if (masterVolumeFooter != null) {
            masterVolumeFooter.setVisibility(View.GONE);
        }
    }

    protected void hideNowPlayingButton() {
        // The flag is cleared before findViews so that the now-playing views are not rebound. The
        // art is dropped so the bar does not keep an image while it is hidden.
        showNowPlayingButton = false;
        findViews();

        if (speakerBarHolder != null) {
            speakerBarHolder.setVisibility(View.GONE);
        }

        if (nowPlayingButtonHolder != null) {
            nowPlayingButtonHolder.setVisibility(View.GONE);
            if (albumArtView != null) {
                albumArtView.setImageDrawable(null);
            }
        }
    }

    public void showMasterVolumeFooter() {
        // findViews then refreshes the controls, which also keeps the footer visible on later
        // updates.
        showMasterVolumeFooter = true;
        findViews();
        if (masterVolumeFooter != null) {
            masterVolumeFooter.setVisibility(View.VISIBLE);
        }
    }

    public void showNowPlayingButton() {
        // findViews rebinds the bar's views and refreshes them, provided the layout has the
        // now-playing holder.
        showNowPlayingButton = true;
        findViews();
    }

    /**
     * Find the Views in our view hierarchy.
     */
    public void findViews() {
        // Every lookup may return null in layouts without the footer; each part below checks for
        // that before use.
        masterVolumeFooter = findViewById(R.id.master_volume_footer);
        if (masterVolumeFooter == null) {
            showMasterVolumeFooter = true;
        }

        masterVolumeHolder = findViewById(R.id.masterVolumeHolder);
        masterVolumeSpeakerIcon = findViewById(R.id.masterVolumeSpeakerIcon);
        masterVolumeButton = findViewById(R.id.masterVolumeButton);
        masterVolumeSeekBar = findViewById(R.id.masterVolumeSeekBar);

        masterVolumeBlocker = findViewById(R.id.masterVolumeBlocker);
        if (masterVolumeBlocker != null) {
            // A new blocker listener is attached on every call; it replaces the previous one.
            masterVolumeBlocker.setOnClickListener(new MasterVolumeBlockerListener(this));
        }

        speakerBarHolder = findViewById(R.id.speaker_bar_holder);
        speakerBarIcon = findViewById(R.id.speaker_bar_icon);
        speakerBarText = findViewById(R.id.speaker_bar_text);

        nowPlayingButtonHolder = findViewById(R.id.nowPlayingButtonHolder);
        if (nowPlayingButtonHolder == null) {
            showNowPlayingButton = false;
        }

        // The child views are looked up inside the holder, so this block needs the holder; the
        // flag was forced false above when it is missing.
        if (showNowPlayingButton) {
            albumArtView = nowPlayingButtonHolder.findViewById(R.id.album_art);
            TransferFactory transferFactory = TransferUtils.createTransferFactory(PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone()));
            // Long-press transfer is wired only for sources that the transfer factory supports.
            // The binding is evaluated at bind time, so it follows the source that is current when
            // findViews runs.
            if (transferFactory != null && transferFactory.isSupported(PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone()))) {
                TransferUtils.bindLongClickHandler(albumArtView, zoneManager.getCurrentZone(),albumArtLoadListener);
            }
            trackTitleView = nowPlayingButtonHolder.findViewById(R.id.track_title);
            trackArtistView = nowPlayingButtonHolder.findViewById(R.id.track_artist);
            playPauseButton = nowPlayingButtonHolder.findViewById(R.id.play_pause_button);
            forwardButtonContainer = nowPlayingButtonHolder.findViewById(R.id.foward_button_container);
            forwardButton = nowPlayingButtonHolder.findViewById(R.id.forward_button);
            nextTrackProgress = nowPlayingButtonHolder.findViewById(R.id.next_track_progress);

            playPauseButton.setOnClickListener(playPauseListener);
            forwardButton.setOnClickListener(forwardListener);
        }

        // Layouts without the volume icon stop here, before updateControls runs, and
        // currentMetadata keeps its value. Layouts with the icon are expected to have the seek bar
        // and button as well.
        if (masterVolumeSpeakerIcon == null) {
            return;
        }

        masterVolumeSpeakerIcon.setEnabled(true);
        masterVolumeSpeakerIcon.setVisibility(View.VISIBLE);

        masterVolumeSeekBar.setEnabled(true);
        // In demo mode the bar is shown, but no change listener is attached, so dragging it does
        // not change the speakers' volume.
        if (!ApplicationSingleton.isDemoMode()) {
            masterVolumeSeekBar.setOnSeekBarChangeListener(new MasterVolumeSeekBarListener(this));
        }
        masterVolumeSeekBar.setVisibility(View.VISIBLE);

        masterVolumeButton.setEnabled(true);
        masterVolumeButton.setVisibility(View.VISIBLE);

        // Clearing the stored song makes the update below redraw the title, artist and art for the
        // views just bound.
        currentMetadata = null;
        updateControls();
    }

    private final SlingLongClickListener.ZoneLongClickCallback albumArtLoadListener=new AlbumArtLoadListener(this);

    /**
     * Hook called by muteMasterVolumeButtonClicked with 255 after muting, or with the bar's level
     * after unmuting.
     */
    protected void onMasterVolumeChanged(int newVolume) {

    }

    protected void onControlsRefreshed() {

    }

    /**
     * Hook returning the song that a now-playing screen shows itself; it is used only while
     * shouldShowNowPlaying is true.
     */
    protected Song getCurrentMetadata() {
        return null;
    }

    /**
     * Hook: a non-null class makes onCreate create that view model for this activity.
     */
    protected Class<? extends ViewModel> getViewModelClass() {
        return null;
    }

    /**
     * Hook: returning true lets shouldShowNowPlaying drive the bar from getCurrentMetadata when
     * the zone is idle.
     */
    protected boolean supportsNowPlaying() {
        return false;
    }

    /** @return whether this screen is the root screen of a music service */
    protected boolean isMusicService() {
        return isMusicServiceActivity();
    }

    /** The same, under the name that some services' screens give it. */
    protected boolean isMusicServiceActivity() {
        // True whenever getServiceType() returns a non-null value.
        return getServiceType() != null;
    }

    /** @return the key that names this service's root screen, as {@link #getServiceName()} */
    protected String getServiceActivityName() {
        return getServiceName();
    }

    /**
     * The now playing screen of the service is to be taken off; services tell their screens. Some
     * services name this hook onNowPlayingPopRequested: it is called too.
     */
    protected void onPopNowPlaying() {
        // The hook named onNowPlayingPopRequested runs before popNowPlayingFragment; both are
        // empty here.
        onNowPlayingPopRequested();
        popNowPlayingFragment();
    }

    /** Takes the service's now playing screen off; the services that name the hook so tell their screens. */
    protected void popNowPlayingFragment() {
    }

    protected void onNowPlayingPopRequested() {
    }

    /**
     * @return whether the screen shows the master volume footer; the services name this hook
     * usesMasterVolume, isMasterVolumeShown, hasMasterVolume, shouldShowMasterVolume or (the other
     * way round) hasNoFooter
     */
    protected boolean usesMasterVolume() {
        // Each name in the chain calls the next and ends at !hasNoFooter(), so overriding any one
        // link decides the answer for the links before it. onCreate reads the start of the chain
        // to set the footer flag.
        return isMasterVolumeShown();
    }

    protected boolean isMasterVolumeShown() {
        return hasMasterVolume();
    }

    protected boolean hasMasterVolume() {
        return shouldShowMasterVolume();
    }

    protected boolean shouldShowMasterVolume() {
        return !hasNoFooter();
    }

    /**
     * Handles what the launch intent asks for (an error to show, now playing after an external
     * launch), once the fragments are resumed; each service clears the extras it handled. The
     * services name this hook handleLaunchExtras, handleLaunchIntent, handleExternalLaunch or
     * onIntentReady: each calls the next.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs on every fragment resume, not just the first, so a handler that leaves its extras
        // in place would act on them again.
        handleLaunchExtras();
    }

    protected void handleLaunchExtras() {
        handleLaunchIntent();
    }

    protected void handleLaunchIntent() {
        handleExternalLaunch();
    }

    protected void handleExternalLaunch() {
        onIntentReady();
    }

    /**
     * End of the launch chain; it does nothing unless overridden.
     */
    protected void onIntentReady() {
    }

    /** Releases what this screen holds of the speakers before it leaves: the speaker search. */
    protected void releaseService() {
        // Only stops the search thread and keeps the reference. A later startSpeakerPolling builds
        // a new thread anyway.
        if (speakerPollingThread != null) {
            speakerPollingThread.stopPolling();
        }
    }

    /** The same, under the name that some services' screens call. */
    protected void exitService() {
        releaseService();
    }

    /** The filter of a service's local broadcasts: each action with the service's prefix. */
    protected static IntentFilter actionFilter(String prefix, String[] actions) {
        // The prefix is joined to each action by plain string concatenation. For example, prefix
        // "svc." with actions PLAY and STOP gives "svc.PLAY" and "svc.STOP". An empty array gives
        // a filter with no actions.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(prefix + action);
        }
        return filter;
    }

    /**
     * Shows a service's first screen: every screen comes off the back stack and this one goes in
     * the fragment container.
     */
    protected void showRootFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every back stack entry at once, synchronously, so the new root is not left above
        // older screens. The replace is not added to the back stack, so popBackStackEntry returns
        // false from the root.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
    }

    /** Takes the screen with this tag, and all above it, off the back stack when it is there. */
    protected void popTag(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The check uses the fragment tag, but the pop matches back stack entry names. The screen
        // must therefore have been added to the back stack under a name equal to its tag.
        if (fragmentManager.findFragmentByTag(tag) != null) {
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Back within a service's screens: takes the top screen off the back stack; false when there
     * is none, so that the caller goes back from the activity itself.
     */
    protected boolean popBackStackEntry() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With an empty back stack, the caller is expected to handle back itself, for example by
        // finishing the activity.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        // The pop is asynchronous; the fragment is removed after this method returns.
        fragmentManager.popBackStack();
        return true;
    }

    /** Gets the user name and password that a sign-in form was sent with. */
    protected interface SignInFormListener {
        void onSignIn(String userName, String password);
    }

    /**
     * The services' own sign-in pages are not part of the app: a dialog asks for the user name and
     * password and hands them to the listener. With closeOnCancel the dialog stays until answered
     * and Cancel closes the screen; else Cancel only dismisses it.
     */
    protected void showSignInForm(boolean closeOnCancel, SignInFormListener listener) {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText userName = new EditText(this);
        userName.setHint(R.string.Username_core);
        final EditText password = new EditText(this);
        password.setHint(R.string.Password);
        // The password variation masks the characters typed into the field.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(userName);
        form.addView(password);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.Sign_In)
                .setView(form)
                .setPositiveButton(R.string.Sign_In, (dialog, which) ->
                        listener.onSignIn(userName.getText().toString(), password.getText().toString()));
        // A non-cancelable dialog ignores back and outside touches, so the user has to choose, and
        // Cancel finishes the whole activity.
        if (closeOnCancel) {
            builder.setCancelable(false).setNegativeButton(R.string.Cancel, (dialog, which) -> finish());
        } else {
            builder.setNegativeButton(R.string.Cancel, null);
        }
        builder.show();
    }

    public void onUpdateHook() {

    }

    protected void showNoSpeakersFoundDialog() {
        // The flag is set after the dialog shows and cleared by pollSpeakers once the dialog has
        // closed, or by onRestoreInstanceState just before it reshows it.
        if (noSpeakersFoundShowing) {
            //Just to be safe we do not want more than one showing.
            return;
        }

        AlertDialog.Builder alertDialog;

        String noSpeakersFound = getString(R.string.No_PlayFi_Devices_Verbose);
        String suggestion = getString(R.string.No_PlayFi_Devices_Verbose2);

        @SuppressWarnings("deprecation")
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The network name is read on every call, so a reused dialog shows the current network.
        String wifiName = wifiInfo.getSSID();

        int greenColor = ContextCompat.getColor(PlayFiAppCompatActivityWithMasterVolume.this, R.color.generic_highlight_text_color);

        String wifi_name_string = zoneManager.formatSsid(wifiName);
        // The formatted network name is wrapped in a font tag with the highlight color and placed
        // between the two explanatory strings.
        Spanned message = Html.fromHtml(noSpeakersFound + " <font color=\"" + greenColor + "\">" + wifi_name_string + "</font>. " + suggestion);

        // The dialog is built once and then reused; later calls only replace its message.
        if (searchAgainDialog == null) {
            alertDialog = new AlertDialog.Builder(PlayFiAppCompatActivityWithMasterVolume.this);

            alertDialog.setIcon(R.drawable.warning_icon_yellow);
            alertDialog.setTitle(R.string.No_PlayFi_Devices);

            alertDialog.setMessage(message);
            // Cancel and Search Again are the only ways out; back and outside touches do not
            // dismiss it.
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton(R.string.Search_Again, new SearchAgainListener(this));

            alertDialog.setNegativeButton(android.R.string.cancel, new MasterVolumeDialogListener(this));

            searchAgainDialog = alertDialog.create();
        } else {
            searchAgainDialog.setMessage(message);
        }

        searchAgainDialog.show();
        noSpeakersFoundShowing = true;
    }

    public void muteMasterVolumeButtonClicked(View view) {
        // Any volume from 0 up that is not 255 mutes. A negative volume, or 255 itself, takes the
        // unmute branch. Example: at volume 40 the zone is set to 255, and the bar keeps showing
        // the pre-mute level, disabled.
        if (SpeakerController.getVolume(zoneManager.getCurrentZone()) >= 0 && !(SpeakerController.getVolume(zoneManager.getCurrentZone()) == 255)) {
            // 255 mutes the zone
            SpeakerController.setVolume(255, zoneManager.getCurrentZone());
            masterVolumeSpeakerIcon.setImageLevel(1);
            masterVolumeSpeakerIcon.setContentDescription(getString(R.string.Unmute));

            masterVolumeSeekBar.setProgress(SpeakerController.getVolumeBeforeMute(zoneManager.getCurrentZone()));
            masterVolumeSeekBar.setEnabled(false);
            onMasterVolumeChanged(255);
        } else {
            SpeakerController.unmute(zoneManager.getCurrentZone());
            masterVolumeSpeakerIcon.setImageLevel(0);
            masterVolumeSpeakerIcon.setContentDescription(getString(R.string.Mute));
            // After unmuting, the bar is read back from the controller, and the hook receives that
            // level.
            masterVolumeSeekBar.setProgress(SpeakerController.getVolume(zoneManager.getCurrentZone()));
            masterVolumeSeekBar.setEnabled(true);
            onMasterVolumeChanged(masterVolumeSeekBar.getProgress());
        }
    }

    /**
     * Displays an {@code AlertDialog} that asks the user to enable and connect WiFi.
     */
    protected void showWifiDisabledDialog() {
        // Built once; later calls only show the same dialog again.
        if (wifiDialog == null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlayFiAppCompatActivityWithMasterVolume.this);

            alertDialog.setIcon(R.drawable.warning_icon_yellow);
            alertDialog.setTitle(R.string.Connect_Wifi);
            alertDialog.setMessage(R.string.WiFi_must_be_enabled_and_connected_to_use);

            // Not cancelable, so leaving the dialog goes through its buttons or its key listener.
            alertDialog.setCancelable(false);

            alertDialog.setOnKeyListener(new ConnectWifiListener(this));

            alertDialog.setPositiveButton(R.string.WiFi_Settings, new WifiSettingsListener(this));
            alertDialog.setNegativeButton(android.R.string.cancel, null);

            wifiDialog = alertDialog.create();
        }

        wifiDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLog.i(logTag, logPrefix + "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Layout changes can alter what is visible, so the controls are redrawn straight away.
        updateControls();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: almost everything below, and every refresh later, reads the current
        // zone from this singleton.
        zoneManager = ApplicationSingleton.getInstance();

        speakerManager = new SpeakerIconResolver(this);

        Class<? extends ViewModel> viewModelClass = getViewModelClass();
        if (viewModelClass != null) {
            // The ViewModelProviders call scopes the view model to this activity, so it is kept
            // across configuration changes.
            viewModel = ViewModelProviders.of(this).get(viewModelClass);
        }

        albumArtUrl = null;

        AppLog.w("MultiZone", "PlayFiAppCompatActivityWithMasterVolume - " + getLocalClassName() +
                " onCreate - About to setCurrentlyViewedZone to " + zoneManager.getCurrentZone());

        // set the currently viewed zone
        setCurrentlyViewedZone(zoneManager.getCurrentZone());
        showNowPlayingButton = true;
        // The footer flag is decided by the hook chain starting at usesMasterVolume; the
        // now-playing flag starts true and findViews may clear it.
        showMasterVolumeFooter = usesMasterVolume();
        playFiButtonEnabled = true;

        // Built once for the activity's life; startSpeakerPolling shows it and pollSpeakers
        // dismisses it.
        searchDialog = new ProgressDialog(this);
        searchDialog.setMessage(getString(R.string.Searching_ellipsis));
        searchDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        pollingHandler = new WeakActivityHandler(this);
        // Created here but not started, so polling begins only through startSpeakerPolling.
        speakerPollingThread = new PollingThread(pollingHandler, SPEAKER_POLL_INTERVAL_MS, "SpeakerPollingThread");

        tooltipHelper = new TooltipManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each dialog is dismissed and released so none stays attached to the destroyed activity's
        // window.
        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }

        if (searchAgainDialog != null) {
            searchAgainDialog.dismiss();
            searchAgainDialog = null;
        }

        if (searchDialog != null) {
            searchDialog.dismiss();
            searchDialog = null;
        }

        // Stops the search ticks. Ticks already queued find no activity only after it has been
        // garbage-collected, because the handler holds it weakly.
        if (speakerPollingThread != null) {
            speakerPollingThread.stopPolling();
            speakerPollingThread = null;
        }

        // Sling dialogs
        if (transferDialog != null) {
            transferDialog.dismiss();
            transferDialog = null;
        }

        if (primaryTransferDeniedDialog != null) {
            primaryTransferDeniedDialog.dismiss();
            primaryTransferDeniedDialog = null;
        }

        if (slingNotYetSupportedDialog != null) {
            slingNotYetSupportedDialog.dismiss();
            slingNotYetSupportedDialog = null;
        }

        if (localMediaTransferDialog != null) {
            localMediaTransferDialog.dismiss();
            localMediaTransferDialog = null;
        }

        if (slingDeniedDialog != null) {
            slingDeniedDialog.dismiss();
            slingDeniedDialog = null;
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Resume correct dialog states
        boolean isWifiDialogShowing = savedInstanceState.getBoolean("isEnableBaseWifiDialogShowing");
        searchDialogCounter = savedInstanceState.getInt("mSearchingForSpeakersDialogCounter");
        noSpeakersFoundShowing = savedInstanceState.getBoolean("mbNoSpeakersFoundDialogIsShowing");
        boolean isSearchingDialogShowing = savedInstanceState.getBoolean("mSearchingForSpeakersDialog");
        showNowPlayingButton = savedInstanceState.getBoolean("mbShowNowPlayingButton");
        showMasterVolumeFooter = savedInstanceState.getBoolean("mbShowMasterVolumeFooter");

        //Sling dialogs.
        boolean showTransferDialog = savedInstanceState.getBoolean("sling_transfer_dialog", false);
        currentTransferTrack = (SlingData) savedInstanceState.getSerializable("sling_data");
        currentTransferZone = (Zone) savedInstanceState.getSerializable("sling_zone_enum");

        boolean slingPrimaryDialog = savedInstanceState.getBoolean("sling_primary_unsupported_dialog", false);
        boolean slingSecondaryDialog = savedInstanceState.getBoolean("sling_not_yet_supported_dialog", false);
        boolean slingLocalMediaDialog = savedInstanceState.getBoolean("sling_local_media_unsupported_dialog", false);
        boolean showTransferFailedDialog = savedInstanceState.getBoolean("sling_transfer_failed_dialog", false);


        // At most one dialog is restored, in this priority order, even if several were showing
        // when the state was saved.
        if (isWifiDialogShowing) {
            showWifiDisabledDialog();
        } else if (noSpeakersFoundShowing) {
            // The flag restored as true would make showNoSpeakersFoundDialog return early, so it
            // is cleared before the call.
            noSpeakersFoundShowing = false;
            showNoSpeakersFoundDialog();
        } else if (isSearchingDialogShowing) {
            // A search in progress is resumed with a new thread; the restored counter keeps the
            // timeout's progress.
            startSpeakerPolling();
        } else if (showTransferDialog && currentTransferZone != null) {
            showSlingTransferDialog(currentTransferZone);
        } else if (slingPrimaryDialog) {
            showPrimaryUnsupportedDialog();
        } else if (slingSecondaryDialog) {
            showNotYetSupportedDialog();
        } else if (slingLocalMediaDialog) {
            showLocalMediaUnsupportedDialog();
        } else if (showTransferFailedDialog) {
            showTransferFailedDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinding on every resume also refreshes the controls through updateControls.
        findViews();

        AppLog.w("MultiZone", "PlayFiAppCompatActivityWithMasterVolume - " + getLocalClassName() +
                " onResume - About to setCurrentlyViewedZone to " + zoneManager.getCurrentZone());

        // set the currently viewed zone
        setCurrentlyViewedZone(zoneManager.getCurrentZone());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The dialog flags are written only for dialogs that exist; on restore, an absent key
        // reads as not showing.
        if (wifiDialog != null) {
            savedInstanceState.putBoolean("isEnableBaseWifiDialogShowing", wifiDialog.isShowing());
        }
        savedInstanceState.putBoolean("mbNoSpeakersFoundDialogIsShowing", noSpeakersFoundShowing);
        savedInstanceState.putInt("mSearchingForSpeakersDialogCounter", searchDialogCounter);
        if (searchDialog != null) {
            savedInstanceState.putBoolean("mSearchingForSpeakersDialog", searchDialog.isShowing());
        }
        savedInstanceState.putBoolean("mbShowNowPlayingButton", showNowPlayingButton);
        savedInstanceState.putBoolean("mbShowMasterVolumeFooter", showMasterVolumeFooter);

        // Written even when null, so a restore reads null in that case.
        savedInstanceState.putSerializable("sling_data", currentTransferTrack);

        //Store currently shown dialogs.
        if(transferDialog!=null){
            savedInstanceState.putBoolean("sling_transfer_dialog", transferDialog.isShowing());
            savedInstanceState.putSerializable("sling_zone_enum", currentTransferZone);
        }
        if (primaryTransferDeniedDialog != null) {
            savedInstanceState.putBoolean("sling_primary_unsupported_dialog", primaryTransferDeniedDialog.isShowing());
        }
        if (slingNotYetSupportedDialog != null) {
            savedInstanceState.putBoolean("sling_not_yet_supported_dialog", slingNotYetSupportedDialog.isShowing());
        }
        if (localMediaTransferDialog != null) {
            savedInstanceState.putBoolean("sling_local_media_unsupported_dialog", localMediaTransferDialog.isShowing());
        }
        if (slingDeniedDialog != null) {
            savedInstanceState.putBoolean("sling_transfer_failed_dialog", slingDeniedDialog.isShowing());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    public void onSpeakersButtonClicked(View view) {
        // Demo mode ignores the button entirely.
        if (ApplicationSingleton.isDemoMode()) {
            return;
        }
        if (!playFiButtonEnabled) {
            AppLog.d(logTag, logPrefix + "PlayFiButton disabled");
            return;
        }

        // The checks run in order: Wi-Fi first, then whether the zone has any devices. Primary
        // selection opens only when both pass, with the ZOOM_OUT transition.
        if (!SpeakerController.isWifiConnected()) {
            showWifiDisabledDialog();
        } else if ((SpeakerController.getZoneDevices(zoneManager.getCurrentZone()) == null) || (SpeakerController.getZoneDevices(zoneManager.getCurrentZone()).size() < 1)) {
            showNoSpeakersFoundDialog();
        } else {
            launchPrimarySelection(ActivityLauncher.TransitionType.ZOOM_OUT);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the URL and the image means that the first refresh after the screen returns
        // sees the art URL as new and loads it again.
        if (showNowPlayingButton) {
            albumArtUrl = null;
            if (albumArtView != null) {
                albumArtView.setImageDrawable(null);
            }
        }

    }

    @Override
    public void showTooltip() {
        AppLog.d(logTag, logPrefix + "showTooltip()");
        // Shown only while the singleton reports tooltip 101 as not yet shown; the tooltip is
        // anchored to the master volume button.
        if (!zoneManager.isTooltipShown(101)) {
            tooltipHelper.showTooltip(this, masterVolumeButton, 101,
                    getString(R.string.Use_Triangular_PlayFi_To_Switch_Music_Services_Add_Remove_Speakers_Change_Volume),
                new TooltipDismissListener(this));
        }
    }

    @Override
    public void onToggled(boolean isToggled) {
        // Gates onSpeakersButtonClicked.
        playFiButtonEnabled = isToggled;
    }

    /**
     * Shows the dialog for transferring playback to the given zone.
     *
     * @param zone the target zone
     */
    void showSlingTransferDialog(Zone zone) {
        // Storing the zone lets onSaveInstanceState save it and lets onRestoreInstanceState reopen
        // the dialog for the same zone.
        currentTransferZone = zone;
        transferDialog = SlingDialogHelper.createTransferConfirmDialog(this, zone, new TransferDialogListener(this));
        transferDialog.show();
    }

    @Override
    public void hideTooltip() {
        tooltipHelper.hideTooltip(false);
    }

    public void setNowPlayingBackground(Drawable background, boolean render) {
        // render true hides the now-playing bar, while false shows it and rebinds it through
        // findViews; in both cases the background goes on the volume holder.
        if (render) {
            this.hideNowPlayingButton();
        } else {
            this.showNowPlayingButton();
        }

        if (masterVolumeHolder != null) {
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                masterVolumeHolder.setBackground(background);
            } else {
                masterVolumeHolder.setBackgroundDrawable(background);
            }
        }
    }

    private int getDominantColor(Bitmap bitmap) {
        int retVal;
        PlaybackSource sourceType = PlaybackInfo.getPlaybackSource(zoneManager.getCurrentZone());

        // Station sources get a fixed header color. All other sources use the color of the
        // bitmap's top-left pixel, at (0, 0), which the caller sets behind the art.
        switch (sourceType) {
            case VTUNER_RADIO:
            case TUNEIN_STATION:
            case RADIODOTCOM_STATION:
                retVal = ContextCompat.getColor(getApplicationContext(), R.color.pandora_now_playing_info_header_background_color);
                break;
            default:
                retVal = bitmap.getPixel(0, 0);
        }

        return retVal;
    }

    // Launches the SlingActivity with all necessary components for the transfer to succeed.
    void launchSlingActivity(SlingData slingData, Zone zone) {
        // SlingActivity receives the song and the target zone as serializable extras, and is
        // launched without an animation.
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_sling_data", slingData);
        bundle.putSerializable("extra_zone", zone);
        ActivityLauncher.launch(this, SlingActivity.class, ActivityLauncher.TransitionType.NO_ANIMATION, bundle);
    }

    /**
     * The handler holds its activity only weakly, so a pending poll message cannot keep a finished
     * activity alive.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<PlayFiAppCompatActivityWithMasterVolume> activity;

        private WeakActivityHandler(PlayFiAppCompatActivityWithMasterVolume activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message content is not read: every message is one tick. Once the activity has
            // been collected, ticks are dropped.
            PlayFiAppCompatActivityWithMasterVolume activity = this.activity.get();
            if (activity != null) {
                activity.pollSpeakers();
            }
        }
    }
}
