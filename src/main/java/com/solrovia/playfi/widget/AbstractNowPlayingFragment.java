package com.solrovia.playfi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.PlayFiSeekBar;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.presets.PresetHelper;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.presets.PresetSaveData;
import com.solrovia.playfi.presets.PresetSaveSongDialogListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ErrorListener;
import com.solrovia.playfi.sdk.player.MetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.settings.AppSettings;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.transfer.TransferFactory;
import com.solrovia.playfi.sling.ui.SlingClickListener;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.sling.ui.SlingLongClickListener;
import com.solrovia.playfi.sling.ui.TransferUtils;
import com.solrovia.playfi.slinging.ui.SlingActivity;
import com.solrovia.playfi.speaker.status.SpeakerStatusListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract {@link Fragment} for displaying music playback controls and information about the currently playing song.
 */
public abstract class AbstractNowPlayingFragment extends Fragment implements PairingEventListener, ErrorListener, PlayerListener, MetadataListener, Expandable {

    /**
     * Identifying string for logging.
     */
    public final String logTag = getClass().getSimpleName();

    /**
     * Reference to the ApplicationSingleton.
     */
    public ApplicationSingleton appState;

    /**
     * The PlayFiController currently used by the app.
     */
    protected PlayFiController controller;

    /**
     * The player currently in use.
     */
    protected PlayerManager player;

    /**
     * Obtained in onAttach from the application context.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Registered in onActivityCreated and unregistered in onPause.
     */
    private BroadcastReceiver speakerReconnectReceiver;

    /**
     * Set to the host context when it implements SpeakerStatusListener; cleared by isExpanded.
     */
    private SpeakerStatusListener speakerListener;

    /**
     * The themed context that should be used in the Now Playing
     */
    private Context themedContext;

    /**
     * Resolved from the theme's now_playing_art attribute in onCreateView; 0 if the attribute is
     * unset.
     */
    private int artResId;

    /**
     * The platform medium animation time, in ms.
     */
    private int animDuration;

    /**
     * True from the start until the first tap or two seconds of playback. While it is true, the
     * overlay is shown and then hidden automatically.
     */
    private boolean showOverlayForStart;
    /**
     * The overlay state requested last; it is saved and restored across recreation.
     */
    private boolean overlayShowing;
    /**
     * True while an overlay fade runs; album art taps are ignored meanwhile.
     */
    boolean overlayAnimating;
    /**
     * True while the user drags the seek bar.
     */
    boolean timeDisplayLocked;

    /**
     * ImageView holding Album Art artwork.
     */
    private ImageView albumArtView;

    /**
     * FrameLayout holding Sling icons.
     */
    private FrameLayout slingIconHolder;

    /**
     * ImageView holding Sling icons.
     */
    private ImageView slingIconView;

    /**
     * TextView for the track title text
     */
    private TextView trackTitleText;
    /**
     * TextView for the track artist text
     */
    private TextView trackArtistText;
    /**
     * TextView for the track album text
     */
    private TextView trackAlbumText;

    /**
     * View that holds the top overlay on various views
     */
    private View albumArtOverlayTop;

    /**
     * TextView used to display a brief description of the current song, such as bit depth and sample rate.
     */
    private TextView descriptionText;

    /**
     * Null when the layout has none; the overlay methods then treat the overlay as absent.
     */
    RelativeLayout overlayHolder; // The album art overlay

    /**
     * TextView for the playback time elapsed in a minute format (00:00, or 00:00:00 if large enough)
     */
    private TextView timeElapsedText;

    /**
     * TextView for the total playback time in a minute format (00:00, or 00:00:00 if large enough)
     */
    private TextView totalTimeText;

    /**
     * {@link SeekBar} used to show playback position and allow seeking.
     */
    SeekBar progressSeekBar;

    /**
     * {@link ProgressBar} used when seeking is not supported.
     */
    ProgressBar progressBar;

    /**
     * {@link ImageButton} for the play/pause button.
     */
    private ImageButton playPauseButton;

    /**
     * {@link ImageButton} for the next track button.
     */
    private ImageButton nextButton;

    /**
     * {@link ImageButton} for the previous track button.
     */
    private ImageButton previousButton;

    /**
     * {@link ImageButton} for the repeat button.
     */
    private ImageButton repeatButton;

    /**
     * {@link ImageButton} for the shuffle button.
     */
    private ImageButton shuffleButton;

    /**
     * {@link ImageButton} for the thumbs up button.
     */
    private ImageButton thumbsUpButton;
    /**
     * {@link ImageButton} for the thumbs down button.
     */
    private ImageButton thumbsDownButton;
    /**
     * {@link ImageButton} for the favorite button.
     */
    private ImageButton favoriteButton;
    /**
     * {@link ImageButton} for the scan button.
     */
    private ImageButton scanButton;

    /**
     * {@link ImageButton} for the play/stop button.
     */
    private ImageButton playStopButton;

    /**
     * The spinning progress dialog that can be shown to disable input while the system is attempting to change the song.
     */
    private ProgressDialog progressDialog;

    /**
     * The sling data used for transferring playback.
     */
    private SlingData slingData;

    /**
     * This and the other dialog fields below are kept so onSaveInstanceState can record whether
     * each is showing and onDestroy can dismiss it.
     */
    private AlertDialog saveAsPresetDialog;

    private AlertDialog slingTransferDialog;

    /**
     * The zone of the last transfer dialog, saved so that dialog can be restored.
     */
    private Zone slingZone;

    private AlertDialog slingPrimaryUnsupportedDialog;

    private AlertDialog slingNotYetSupportedDialog;

    private AlertDialog slingLocalMediaUnsupportedDialog;

    private AlertDialog slingTransferFailedDialog;

    /**
     * Long-clicking the album art and clicking the sling icon both open the transfer dialog for
     * the chosen zone.
     */
    private final SlingLongClickListener.ZoneLongClickCallback albumArtListener = new SlingLongClickListener.ZoneLongClickCallback() {
        @Override
        public void onZoneLongClicked(Zone zone) {
            showSlingTransferDialog(zone);
        }
    };

    /**
     * The currently running track skip task.
     */
    private TrackSkipTask controlTask;

    /**
     * True between onResume and onPause; the reconnect receiver acts only while it is set.
     */
    boolean isResumed;

    /**
     * Once it is set, the speaker listener is not notified again until onResume reloads the flag.
     */
    private boolean hasStartedPlayback;

    /**
     * Null unless isPresetSaveEnabled returned true in onCreate.
     */
    private PresetRepository presetDataManager;

    /**
     * Map of currently running control update tasks.
     */
    private final Map<String, ControlUpdateTask> pendingControlUpdates = new LinkedHashMap<String, ControlUpdateTask>();

    private final SlingClickListener.ZoneClickCallback slingListener = new SlingClickListener.ZoneClickCallback() {
        @Override
        public void onZoneClicked(Zone zone) {
            showSlingTransferDialog(zone);
        }
    };

    /**
     * Seek support is only queried while the zone is playing or paused; in any other state this
     * reports false. The result is unboxed, so the player call must return a non-null Boolean
     * here.
     */
    private boolean isSeekUnsupported() {
        return (player.isPlaying(getZone()) || player.isPaused(getZone()))
                ? ((Boolean) player.invokeFunction(391809, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", getZone()})).booleanValue()
                : false;
    }

    /**
     * Shows the overlay if appropriate. Uses an alpha animation for a gradual show.
     */
    @SuppressLint("NewApi")
    private void showOverlay() {
        // Does nothing when the view has not been created or the overlay is unsupported;
        // overlayAnimating is then left unchanged.
        if (overlayHolder != null && isOverlaySupported()) {
            // Album art taps are ignored until the holder's fade-in ends.
            overlayAnimating = true;
            // The views are made visible at zero alpha so the fade below starts from fully
            // transparent.
            overlayHolder.setAlpha(0.0f);
            overlayHolder.setVisibility(View.VISIBLE);
            if (isSeekBarSupported() && !isSeekUnsupported()) {
                progressSeekBar.setAlpha(0.0f);
                progressSeekBar.setVisibility(View.VISIBLE);
            }
            // The top overlay only fades when it applies and is not forced; a forced top overlay
            // keeps its current state.
            if (shouldShowOverlay() && !isOverlayForced() && albumArtOverlayTop != null) {
                albumArtOverlayTop.setAlpha(0.0f);
                albumArtOverlayTop.setVisibility(View.VISIBLE);
            }
            // Only the holder's animation clears overlayAnimating. The seek bar and top overlay
            // fades use the same duration.
            overlayHolder.animate().alpha(1.0f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    overlayAnimating = false;
                }
            });
            if (isSeekBarSupported() && !isSeekUnsupported()) {
                // setListener(null) drops the end listener that hideOverlay left on this animator;
                // otherwise the seek bar would be set INVISIBLE again when this fade-in ends.
                progressSeekBar.animate().alpha(1.0f).setDuration(animDuration).setListener(null);
                // The progress bar ends INVISIBLE so that only the seek bar remains shown after
                // the fade.
                progressBar.animate().alpha(0.0f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
            if (shouldShowOverlay() && !isOverlayForced() && albumArtOverlayTop != null) {
                albumArtOverlayTop.animate().alpha(1.0f).setDuration(animDuration).setListener(null);
            }
        }
    }

    /**
     * Hides the overlay if appropriate. Uses an alpha animation for gradual dimming.
     */
    @SuppressLint("NewApi")
    private void hideOverlay() {
        if (overlayHolder != null && isOverlaySupported()) {
            overlayAnimating = true;
            if (isSeekBarSupported() && !isSeekUnsupported()) {
                // The progress bar is made visible at zero alpha so it can fade in while the seek
                // bar fades out.
                progressBar.setAlpha(0.0f);
                progressBar.setVisibility(View.VISIBLE);
            }
            // The holder only fades to zero alpha; its visibility stays VISIBLE.
            overlayHolder.animate().alpha(0.0f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    overlayAnimating = false;
                }
            });
            if (isSeekBarSupported() && !isSeekUnsupported()) {
                // setListener(null) drops the end listener that showOverlay left on this animator;
                // otherwise the progress bar would be set INVISIBLE again when this fade-in ends.
                progressBar.animate().alpha(1.0f).setDuration(animDuration).setListener(null);
                progressSeekBar.animate().alpha(0.0f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressSeekBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // A forced top overlay is not faded out with the rest.
            if (shouldShowOverlay() && !isOverlayForced() && albumArtOverlayTop != null) {
                albumArtOverlayTop.animate().alpha(0.0f).setDuration(animDuration).setListener(null);
            }
        }
    }

    /**
     * Called once a previous request fails.
     */
    private void onPreviousFailed() {
        AppLog.error(logTag, "onPreviousButtonClicked - failed");
        dismissProgressDialog();
        updateControls();
    }

    /**
     * Updates the file format, bit depth, sample rate and bitrate info.
     */
    private void updateFileFormatInfo() {
        // Format info is written only while the zone is playing and the description is not
        // clickable.
        if (hasPlaybackSource() && !isDescriptionClickable()) {
            Song currentSong = player.getCurrentSong(getZone());
            if (currentSong != null) {
                String text = currentSong.getFileFormat();
                int bitDepth = currentSong.getBitDepth();
                // -1 marks an unknown value, and each unknown part is left out. For example,
                // "FLAC", 24, 96000 and 1411200 give "FLAC - 24 bits / 96000 Hz - 1411 kbps", with
                // the bitrate divided by 1000 using integer division.
                if (bitDepth != -1) {
                    text = text + " - " + bitDepth + " bits";
                }
                int sampleFreq = currentSong.getSampleRate();
                if (sampleFreq != -1) {
                    text = text + " / " + sampleFreq + " Hz";
                }
                int bitrate = currentSong.getBitRate();
                setDescriptionText(bitrate != -1 ? text + " - " + bitrate / 1000 + " kbps" : text);
            }
        }
    }

    /**
     * Called when the save to preset dialog is confirmed.
     */
    final void saveToPreset() {
        // Get the preset matcher for the current audio source
        PresetMatcher presetMatcher = PresetHelper.getPresetMatcher(getAudioSource());

        if (presetMatcher == null) {
            String message = "Save to preset called without a valid PresetSaveInterface";
            AppLog.error(logTag, message);
            AppLog.logException(new IllegalAccessException(message));
            return;
        }

        PresetSaveData presetData = presetMatcher.getPresetSaveData();
        if (presetData == null) {
            AppLog.error(logTag, "PresetSaveInterface return null PresetSaveData! " + getAudioSource());
            AppLog.logException(new IllegalAccessException("PresetSaveInterface return null PresetSaveData! " + getAudioSource()));
            return;
        }
        Zone zoneEnum = getZone();
        List<PlayFiDevice2> connectedDevices = controller.getZoneDevicesSorted(zoneEnum, SortOrder.CONNECTED_TO_ZONE);

        // A null device list aborts the save. An empty list still saves a preset with no speakers.
        if (connectedDevices == null) {
            String message = "No PlayFi device found to save the preset";
            AppLog.error(logTag, message);
            AppLog.logException(new IllegalAccessException(message));
            return;
        }

        List<String> speakerNames = new ArrayList<String>();
        List<Integer> groupNumbers = new ArrayList<Integer>();
        List<Boolean> slaves = new ArrayList<Boolean>();
        // The three lists stay parallel: each zone name adds one group index and one false entry.
        // For example, a device with zone names A and B in group 2 adds [A, B], [2, 2] and [false,
        // false].
        for (PlayFiDevice2 device : connectedDevices) {
            List<String> deviceZoneNames = device.getNames();
            speakerNames.addAll(deviceZoneNames);
            int groupIndex = controller.getDeviceGroupIndex(device);
            for (int i = 0; i < deviceZoneNames.size(); i++) {
                groupNumbers.add(groupIndex);
                slaves.add(false);
            }
        }

        // The current time in milliseconds is the first constructor argument, and whether the zone
        // is playing is captured at the moment of saving.
        Preset preset = new Preset(System.currentTimeMillis(), presetData.getName(),
                presetData.getSourceId(), presetData.getSubtitle(), presetData.getImageUrl(), presetData.getStationId(),
                presetData.getPlaylistId(), presetData.getPlaylistName(), presetData.getTrackIndex(),
                speakerNames, groupNumbers, slaves, ApplicationSingleton.isZonePlaying(zoneEnum), presetData.getBrowsePath(),
                presetData.getBrowseTitle(), presetData.getServiceUrl(), presetData.getServiceName(), 0,
                0, presetData.getExtras());
        // the ids with which the service starts the preset again
        preset.mediaId = presetData.getMediaId();
        preset.mediaUrl = presetData.getMediaUrl();
        preset.accountId = presetData.getAccountId();

        presetDataManager.savePreset(preset);
        onPresetSaved();
    }

    /**
     * Shows the Sling icon and binds the sling click handlers if the current playback source can be transferred,
     * hides it otherwise.
     */
    private void updateSlingIcon() {
        // Uses the app's current zone, not getZone().
        PlaybackSource source = PlayerManager.getInstance().getPlaybackSource(ApplicationSingleton.getInstance().getCurrentZone());
        // The icon is shown only for a non-local source whose transfer factory exists and supports
        // that source; in every other case it is hidden.
        if (source != null && source != PlaybackSource.LOCAL_MEDIA) {
            TransferFactory factory = TransferUtils.createTransferFactory(source);
            if (factory != null && factory.isSupported(source)) {
                TransferUtils.bindLongClickHandler(albumArtView, appState.getCurrentZone(), albumArtListener);
                TransferUtils.bindClickHandler(slingIconHolder, appState.getCurrentZone(), slingListener);
                setSlingIcon(View.VISIBLE, R.drawable.transfer_playback_icon_24);
                return;
            }
        }
        setSlingIcon(View.GONE, -1);
    }

    /**
     * Checks whether the album art top overlay can be displayed.
     *
     * @return true if the description is clickable or a playback source is available, false otherwise.
     */
    private boolean shouldShowOverlay() {
        return isDescriptionClickable() || hasPlaybackSource();
    }

    /**
     * Shown if the current audio source is a local music source which can not be transferred.
     */
    final void showLocalMediaUnsupportedDialog() {
        slingLocalMediaUnsupportedDialog = SlingDialogHelper.createLocalStorageUnsupportedDialog(getActivity());
        slingLocalMediaUnsupportedDialog.show();
    }

    /**
     * Shown if the current audio source is not yet supported for transfer.
     */
    final void showNotYetSupportedDialog() {
        slingNotYetSupportedDialog = SlingDialogHelper.createNotYetSupportedDialog(getActivity());
        slingNotYetSupportedDialog.show();
    }

    /**
     * Shown if the current primary audio source is not supported for transfer.
     */
    final void showPrimaryUnsupportedDialog() {
        slingPrimaryUnsupportedDialog = SlingDialogHelper.createPrimaryUnsupportedDialog(getActivity());
        slingPrimaryUnsupportedDialog.show();
    }

    private void showSaveAsPresetDialog() {
        saveAsPresetDialog = PresetHelper.createSavePresetDialog(getActivity(), new PresetSaveSongDialogListener() {
            @Override
            public void songPresetDataSaved() {
                saveToPreset();
            }
        });
        saveAsPresetDialog.show();
    }

    /**
     * Shown if a transfer of playback fails.
     */
    final void showTransferFailedDialog() {
        slingTransferFailedDialog = SlingDialogHelper.createTransferFailedDialog(getActivity());
        slingTransferFailedDialog.show();
    }

    /**
     * Starts a blinking animation on the time_elapsed TextView.
     */
    private void startTimeBlink() {
        // Blinks only when the overlay and time views are used. stopTimeBlink clears the animation
        // unconditionally.
        if (isOverlaySupported()) {
            // Any running blink is cleared first so that restarting it does not stack animations.
            timeElapsedText.clearAnimation();
            // Fades from 0.1 to full alpha over 50 ms after a 1000 ms offset, then reverses
            // indefinitely.
            Animation animation = new AlphaAnimation(0.1f, 1.0f);
            animation.setDuration(50L);
            animation.setStartOffset(1000L);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            timeElapsedText.startAnimation(animation);
        }
    }

    /**
     * Starts a next track task, using the repeat-one request when repeat one is active.
     *
     * @return true if execution started, false if a task has not yet finished.
     */
    final boolean startNextTrackTask() {
        boolean executed = false;

        // Same single-task rule as startControlTask; the repeat-one flag must be set before
        // execute.
        if (controlTask == null) {
            controlTask = new TrackSkipTask(ControlType.NEXT_TRACK);
            if (getRepeatMode() == RepeatMode.REPEAT_ONE) {
                controlTask.enableRepeatOne();
            }
            controlTask.execute(new Void[0]);
            executed = true;
        }
        return executed;
    }

    /**
     * Stops the blinking on the time_elapsed element.
     */
    private void stopTimeBlink() {
        timeElapsedText.clearAnimation();
    }

    /**
     * Hides the Elapsed and Total Time TextView elements.
     */
    private void hideTimeViews() {
        // Acts only when the overlay is unsupported; in that case the time views are hidden on
        // every control refresh.
        if (!isOverlaySupported() && totalTimeText != null && timeElapsedText != null) {
            timeElapsedText.setVisibility(View.INVISIBLE);
            totalTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the play pause button image and text.
     */
    private void updatePlayPauseButton() {
        if (playPauseButton != null) {
            if (player.isPlaying(getZone())) {
                playPauseButton.setSelected(true);
                playPauseButton.setContentDescription(getStringOrEmpty(R.string.Pause));
            } else if (player.isPaused(getZone())) {
                playPauseButton.setSelected(false);
                playPauseButton.setContentDescription(getStringOrEmpty(R.string.Play));
            } else {
                // In any other state the content description is left as it was.
                playPauseButton.setSelected(false);
            }
        }
    }

    /**
     * Updates the play stop button image and text.
     */
    private void updatePlayStopButton() {
        if (playStopButton != null) {
            if (player.isPlaying(getZone())) {
                playStopButton.setSelected(true);
                playStopButton.setContentDescription(getStringOrEmpty(R.string.Stop));
            } else if (player.isPaused(getZone())) {
                playStopButton.setSelected(false);
                playStopButton.setContentDescription(getStringOrEmpty(R.string.Play));
            } else {
                playStopButton.setSelected(false);
            }
        }
    }

    /**
     * Updates the repeat button image and text.
     */
    private void updateRepeatButton() {
        if (repeatButton != null) {
            RepeatMode repeatMode = getRepeatMode();
            // getRepeatMode defaults to null, so a subclass that adds a REPEAT control must
            // override it or this throws.
            if (repeatMode == null) {
                throw new IllegalStateException("repeatMode() returned null while button is enabled.");
            }
            // Image levels: 0 for off, 1 for repeat one, 2 for any other mode.
            switch (repeatMode) {
                case REPEAT_OFF:
                    repeatButton.setImageLevel(0);
                    repeatButton.setContentDescription(getStringOrEmpty(R.string.Repeat_Off));
                    break;
                case REPEAT_ONE:
                    repeatButton.setImageLevel(1);
                    repeatButton.setContentDescription(getStringOrEmpty(R.string.Repeat_One));
                    break;
                default:
                    repeatButton.setImageLevel(2);
                    repeatButton.setContentDescription(getStringOrEmpty(R.string.Repeat));
                    break;
            }
        }
    }

    /**
     * Updates the scan button state.
     */
    private void updateScanButton() {
        if (scanButton != null) {
            // Dimmed exactly when scan is unavailable, and enabled exactly when it is available.
            setControlEnabled(scanButton, !isScanAvailable(), isScanAvailable());
        }
    }

    /**
     * Updates the shuffle button image and text.
     */
    private void updateShuffleButton() {
        if (shuffleButton != null) {
            // An unsupported shuffle is dimmed and disabled. When supported, only the image level
            // (1 on, 0 off) and the description change.
            if (isShuffleSupported()) {
                if (isShuffleOn()) {
                    shuffleButton.setImageLevel(1);
                    shuffleButton.setContentDescription(getStringOrEmpty(R.string.Shuffle_Enable));
                } else {
                    shuffleButton.setImageLevel(0);
                    shuffleButton.setContentDescription(getStringOrEmpty(R.string.Shuffle_Disable));
                }
            } else {
                setControlEnabled(shuffleButton, true, false);
                shuffleButton.setContentDescription(getStringOrEmpty(R.string.Shuffle_Unavailable));
            }
        }
    }

    /**
     * Updates the thumbs down button.
     *
     * @param animationEnabled if false, the control is dimmed while its state is being updated
     */
    private void updateThumbsDown(boolean animationEnabled) {
        if (thumbsDownButton != null) {
            // When thumbs are unavailable the button is deselected, dimmed and disabled at once.
            // Otherwise its state is queried asynchronously.
            if (isThumbsAvailable()) {
                ControlUpdateTask updateControlTask = new ControlUpdateTask(ControlType.THUMBS_DOWN, animationEnabled);
                // put replaces any earlier pending task stored for the same control type.
                pendingControlUpdates.put(getControlLookupId(ControlType.THUMBS_DOWN), updateControlTask);
                updateControlTask.execute(new Void[0]);
            } else {
                thumbsDownButton.setSelected(false);
                setControlEnabled(thumbsDownButton, !isThumbsAvailable(), isThumbsAvailable());
            }
        }
    }

    /**
     * Updates the thumbs up button.
     *
     * @param animationEnabled if false, the control is dimmed while its state is being updated
     */
    private void updateThumbsUp(boolean animationEnabled) {
        if (thumbsUpButton != null) {
            if (isThumbsAvailable()) {
                ControlUpdateTask updateControlTask = new ControlUpdateTask(ControlType.THUMBS_UP, animationEnabled);
                pendingControlUpdates.put(getControlLookupId(ControlType.THUMBS_UP), updateControlTask);
                updateControlTask.execute(new Void[0]);
            } else {
                thumbsUpButton.setSelected(false);
                setControlEnabled(thumbsUpButton, !isThumbsAvailable(), isThumbsAvailable());
            }
        }
    }

    /**
     * Framework callback for when the view this fragment displays is being destroyed. Restores the action bar back
     * arrow and reverts the status and action bar colors to the default colors.
     */
    @Override
    public void onDestroyView() {
        AppLog.info(logTag, "onDestroyView [" + this + "]");
        super.onDestroyView();
        Activity activity = getActivity();
        // Reverts the action bar, status bar and background changes made in onCreateView, using
        // the default color resources. This relies on themedContext having been set in
        // onCreateView.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(getBackArrowAttrValue());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(ContextCompat.getColor(getThemedContext(), getDefaultStatusBarColorRes()));
                }
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getThemedContext(), getDefaultActionBarColorRes())));
            }

            if (activity instanceof PlayFiAppCompatActivityWithMasterVolume) {
                ((PlayFiAppCompatActivityWithMasterVolume) activity).setNowPlayingBackground(new ColorDrawable(ContextCompat.getColor(getThemedContext(),
                        getDefaultActionBarColorRes())), false);
            }
        }
        // A still-showing progress dialog is dismissed together with the view, before the subclass
        // cleanup hook runs.
        dismissProgressDialog();
        onViewDestroyed();
    }

    /**
     * Framework callback for when the Fragment is detached from the current {@code Activity}.
     */
    @Override
    public void onDetach() {
        AppLog.info(logTag, "onDetach [" + this + "]");
        super.onDetach();
    }

    /**
     * Unregisters the broadcast receiver and the controller and player callbacks, and cancels running tasks.
     */
    @Override
    public void onPause() {
        AppLog.info(logTag, "onPause [" + this + "]");
        super.onPause();
        // Undoes the registration made in onActivityCreated.
        localBroadcastManager.unregisterReceiver(speakerReconnectReceiver);
        // Also makes the reconnect receiver's isResumed guard fail from here on.
        isResumed = false;

        controller.removePairingEventListener(this);
        player.unregisterPlayerListener((PlayerListener) this, getZone());
        player.removeListener((ErrorListener) this, getZone());
        player.removeListener((MetadataListener) this, getZone());

        // A pending skip is cancelled and cleared so that a new skip can start after resume.
        cancelControlTask();
        // request all currently running control updates to be canceled
        for (ControlUpdateTask task : pendingControlUpdates.values()) {
            task.cancel(true);
        }
        // The map is emptied here rather than waiting for the cancelled tasks to remove their own
        // entries.
        pendingControlUpdates.clear();
    }

    /**
     * Registers the controller and player callbacks and refreshes the UI.
     */
    @Override
    public void onResume() {
        AppLog.info(logTag, "onResume [" + this + "]");
        super.onResume();
        isResumed = true;
        // Reloaded from the app state's tooltip flag on every resume. While it is false, the first
        // progress update at two seconds or more, or with a zero total, notifies the speaker
        // listener once.
        hasStartedPlayback = appState.isToolTipShown(101);

        // Everything registered here is undone in onPause, so callbacks only arrive while the
        // fragment is resumed.
        controller.addPairingEventListener(this);
        player.registerPlayerListener((PlayerListener) this, getZone());
        player.registerErrorListener((ErrorListener) this, getZone());
        player.registerMetadataListener((MetadataListener) this, getZone());

        // The now playing views are shown as alive only while the zone is playing or paused.
        if (!player.isPlaying(getZone()) && !player.isPaused(getZone())) {
            updateNowPlayingViews(albumArtView, trackTitleText, trackArtistText, trackAlbumText, false);
        } else {
            updateNowPlayingViews(albumArtView, trackTitleText, trackArtistText, trackAlbumText, true);
        }

        updateFileFormatInfo();

        if (shouldUpdateTime()) {
            updateTimeDisplay(player.getPosition(getZone()), player.getDuration(getZone()));
        }
        updateControls();
        updateSeekBarVisibility();

        // The elapsed time blinks in every state except playing.
        if (player.isPaused(getZone())) {
            startTimeBlink();
        } else if (player.isPlaying(getZone())) {
            stopTimeBlink();
        } else {
            startTimeBlink();
        }

        // A progress dialog left over from an earlier skip is dismissed when the zone is stopped.
        if (player.isStopped(getZone())) {
            dismissProgressDialog();
        }

        AppSettings.applyToActivity(getActivity());
    }

    /**
     * Framework callback for when the fragment is stopping. Clears the album art.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The album art is cleared while stopped; onResume sets it again through
        // updateNowPlayingViews.
        albumArtView.setImageDrawable(null);
    }

    /**
     * Displays a progress dialog
     */
    public final void showProgressDialog() {
        // Any existing dialog is dismissed first, so at most one is tracked.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        FragmentActivity activity = getActivity();
        // Does nothing while the fragment is detached.
        if (activity != null) {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(getString(R.string.Please_Wait));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the back key and outside taps cannot dismiss it.
            dialog.setCancelable(false);
            // The listener consumes no key, so keys get the default dialog handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            progressDialog = dialog;
            progressDialog.show();
        }
    }

    /**
     * Sets the visibility of the {@link View} displaying the album art overlay at the top of the album art ImageView.
     */
    protected void updateAlbumArtOverlayVisibility() {
        if (albumArtOverlayTop != null) {
            if (shouldShowOverlay()) {
                albumArtOverlayTop.setVisibility(View.VISIBLE);
            } else {
                albumArtOverlayTop.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Refreshes all playback controls.
     */
    public void updateControls() {
        updateAllControls(false);
    }

    /**
     * Shows either the SeekBar or the ProgressBar, considering whether the overlay is currently shown.
     */
    protected void updateSeekBarVisibility() {
        // With an overlay holder, the seek bar is shown only while the overlay is showing and the
        // passive progress bar stands in otherwise. Without a holder, seek support alone decides.
        // Exactly one of the two is visible afterwards.
        if (overlayHolder != null) {
            if (overlayShowing && isSeekBarSupported() && !isSeekUnsupported()) {
                progressSeekBar.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressSeekBar.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (isSeekBarSupported() && !isSeekUnsupported()) {
            progressSeekBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            progressSeekBar.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the current track skip task if it has not finished.
     *
     * @return true if a task was cancelled, false otherwise.
     */
    protected final boolean cancelControlTask() {
        boolean cancelled = true;
        // Only an unfinished task is cancelled and cleared. A finished task that is still
        // referenced is left in place and reported as not cancelled.
        if (controlTask != null && controlTask.getStatus() != BackgroundTask2.TaskStatus.FINISHED) {
            controlTask.cancel(true);
            controlTask = null;
        } else {
            cancelled = false;
        }
        return cancelled;
    }

    protected int getBackArrowAttrValue() {
        return ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.homeAsUpIndicator);
    }

    public final Context getThemedContext() {
        return themedContext;
    }

    public final LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }

    protected int getSmallBackArrowRes() {
        return ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small);
    }

    protected int getNowPlayingArtResId() {
        return artResId;
    }

    /** The same, under the name that the services' screens call it by. */
    protected final int getArtResId() {
        return getNowPlayingArtResId();
    }

    /** The service's icon shown in the action bar, 0 for none; the screens name this hook getToolbarTintAttr or getListIconResId. */
    protected int getToolbarTintAttr() {
        return getListIconResId();
    }

    protected int getListIconResId() {
        return 0;
    }

    /**
     * Called once a next request fails.
     */
    protected void onNextFailed() {
        AppLog.error(logTag, "onNextButtonClicked - End of Playlist (2)");
        dismissProgressDialog();
        Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
        // The elapsed time blinks again after a failed next request.
        startTimeBlink();
        updateControls();
    }

    /**
     * Dismisses the loading {@link ProgressDialog} if it was showing.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Checks whether the current zone is playing.
     *
     * @return true if a playback source is currently playing in the zone.
     */
    protected boolean hasPlaybackSource() {
        return ApplicationSingleton.isZonePlaying(getZone());
    }

    /**
     * Framework callback for when the Fragment is destroyed; dismisses any shown dialogs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed and dropped here. Whether each one was showing has already been
        // recorded in onSaveInstanceState.
        if (saveAsPresetDialog != null) {
            saveAsPresetDialog.dismiss();
            saveAsPresetDialog = null;
        }
        if (slingTransferDialog != null) {
            slingTransferDialog.dismiss();
            slingTransferDialog = null;
        }
        if (slingPrimaryUnsupportedDialog != null) {
            slingPrimaryUnsupportedDialog.dismiss();
            slingPrimaryUnsupportedDialog = null;
        }
        if (slingNotYetSupportedDialog != null) {
            slingNotYetSupportedDialog.dismiss();
            slingNotYetSupportedDialog = null;
        }
        if (slingLocalMediaUnsupportedDialog != null) {
            slingLocalMediaUnsupportedDialog.dismiss();
            slingLocalMediaUnsupportedDialog = null;
        }
        if (slingTransferFailedDialog != null) {
            slingTransferFailedDialog.dismiss();
            slingTransferFailedDialog = null;
        }
    }

    private void updateAllControls(boolean animationEnabled) {
        updateTrackSkipButtons(animationEnabled);
        updateThumbsUp(animationEnabled);
        updateThumbsDown(animationEnabled);
        updateFavoriteButton(animationEnabled);
        updatePlayPauseButton();
        updatePlayStopButton();
        updateShuffleButton();
        updateRepeatButton();
        updateScanButton();
        hideTimeViews();
        updateAlbumArtOverlayVisibility();
    }

    /**
     * Updates the next and previous buttons, disabling them when nothing is playing or paused.
     */
    private void updateTrackSkipButtons(boolean animationEnabled) {
        // Without playback, both skip buttons are dimmed and disabled at once. Otherwise their
        // availability is queried asynchronously.
        if (!player.isPaused(getZone()) && !player.isPlaying(getZone())) {
            setControlEnabled(nextButton, true, false);
            setControlEnabled(previousButton, true, false);
        } else {
            if (nextButton != null) {
                ControlUpdateTask updateControlTask = new ControlUpdateTask(ControlType.NEXT_TRACK, animationEnabled);
                pendingControlUpdates.put(getControlLookupId(ControlType.NEXT_TRACK), updateControlTask);
                updateControlTask.execute(new Void[0]);
            }
            if (previousButton != null) {
                ControlUpdateTask updateControlTask = new ControlUpdateTask(ControlType.PREVIOUS_TRACK, animationEnabled);
                pendingControlUpdates.put(getControlLookupId(ControlType.PREVIOUS_TRACK), updateControlTask);
                updateControlTask.execute(new Void[0]);
            }
        }
    }

    protected void onDescriptionTextClicked(View view) {
        AppLog.debug(logTag, "onDescriptionTextClicked " + view);
    }

    protected void onFavoriteButtonClicked(View view) {
        AppLog.debug(logTag, "onFavoriteButtonClicked " + view);
        updateControls();
    }

    protected void onNextButtonClicked(View view) {
        AppLog.debug(logTag, "onNextButtonClicked " + view);
        startControlTask(ControlType.NEXT_TRACK);
    }

    protected void onPlayPauseButtonClicked(View view) {
        AppLog.debug(logTag, "onPlayPauseButtonClicked " + view);
        if (player.isPlaying(getZone())) {
            AppLog.debug(logTag, "onPlayPauseButtonClicked - currently playing so, sending pause...");
            boolean paused = player.pause(getZone());
            AppLog.debug(logTag, "onPlayPauseButtonClicked - did pause send? " + paused);
        } else if (player.isPaused(getZone())) {
            AppLog.debug(logTag, "onPlayPauseButtonClicked - currently paused so, sending resume...");
            player.resume(getZone());
        } else if (player.isStopped(getZone())) {
            new RestartPlayQueueTask().execute(new Void[0]);
        }
    }

    protected void onPlayStopButtonClicked(View view) {
        AppLog.debug(logTag, "onPlayStopButtonClicked " + view);
        if (player.isPlaying(getZone())) {
            AppLog.debug(logTag, "onPlayStopButtonClicked - currently playing so, sending pause...");
            // While playing, this button sends a pause, not a stop.
            player.pause(getZone());
            AppLog.debug(logTag, "onPlayStopButtonClicked - did stop send? ");
        } else if (player.isPaused(getZone())) {
            AppLog.debug(logTag, "onPlayStopButtonClicked - currently paused so, sending resume...");
            player.resume(getZone());
        } else {
            // In every state other than playing or paused, the play queue is restarted.
            new RestartPlayQueueTask().execute(new Void[0]);
        }
    }

    protected void onPreviousButtonClicked(View view) {
        AppLog.debug(logTag, "onPreviousButtonClicked " + view);
        startControlTask(ControlType.PREVIOUS_TRACK);
    }

    protected void onRepeatButtonClicked(View view) {
        AppLog.debug(logTag, "onRepeatButtonClicked " + view);
        updateControls();
    }

    /** The repeat button's click; some screens override this name, others onRepeatButtonClicked. */
    protected void onRepeatClicked(View view) {
        onRepeatButtonClicked(view);
    }

    /** The shuffle button's click; some screens override this name, others onShuffleButtonClicked. */
    protected void onShuffleClicked(View view) {
        onShuffleButtonClicked(view);
    }

    protected void onScanButtonClicked(View view) {
        AppLog.debug(logTag, "onScanButtonClicked " + view);
    }

    protected void onShuffleButtonClicked(View view) {
        AppLog.debug(logTag, "onShuffleButtonClicked " + view);
        updateControls();
    }

    protected void onThumbsDownButtonClicked(View view) {
        AppLog.debug(logTag, "onThumbsDownButtonClicked " + view);
        updateControls();
    }

    protected void onThumbsUpButtonClicked(View view) {
        AppLog.debug(logTag, "onThumbsUpButtonClicked " + view);
        updateControls();
    }

    /**
     * Updates the now playing views with the provided album art state.
     */
    public void setAlbumArtVisible(boolean visible) {
        updateNowPlayingViews(albumArtView, trackTitleText, trackArtistText, trackAlbumText, visible);
    }

    @Override
    public boolean isExpanded() {
        // Dismisses and forgets the speaker status listener as a side effect, then always reports
        // true. After this call, playback start is no longer reported.
        if (speakerListener != null) {
            speakerListener.dismiss();
            speakerListener = null;
        }
        return true;
    }

    /**
     * Hides and disables the provided seek bar if seeking is supported and the seek bar is enabled.
     *
     * @param seekBar the seek bar to be updated
     * @return always false
     */
    protected boolean disableSeekBar(SeekBar seekBar) {
        // Returns false whether or not anything was changed.
        if (isSeekBarSupported() && seekBar.isEnabled()) {
            seekBar.setVisibility(View.INVISIBLE);
            seekBar.setEnabled(false);
            updateSeekBarVisibility();
        }
        return false;
    }

    /**
     * Framework callback when the Fragment is attached to a {@link Context}.
     */
    @Override
    public void onAttach(Context context) {
        AppLog.info(logTag, "onAttach [" + this + "]");
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        // speakerListener is only set when the host context implements SpeakerStatusListener.
        // Otherwise it stays null and playback start is not reported.
        if (context instanceof SpeakerStatusListener) {
            speakerListener = (SpeakerStatusListener) context;
        }
    }

    /**
     * Returns an empty string while detached, so control refreshes do not require an attached
     * activity.
     */
    private CharSequence getStringOrEmpty(int resId) {
        if (getActivity() != null) {
            return getString(resId);
        }
        return "";
    }

    /**
     * Framework callback when the Fragment is being created. Restores the overlay state and any dialogs that were
     * showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appState = ApplicationSingleton.getInstance();
        controller = PlayFiController.getInstance();
        player = PlayerManager.getInstance();

        // The repository exists only when preset saving is enabled. The save menu item is only
        // inflated in that case too, so saveToPreset is reached only when the repository is set.
        if (isPresetSaveEnabled()) {
            Activity activity = getActivity();
            presetDataManager = new PresetRepository(activity.getApplication());
        }

        // The overlay starts out showing and is hidden automatically once playback reaches two
        // seconds.
        if (isOverlaySupported()) {
            showOverlayForStart = true; // Start with Overlay
            overlayShowing = true;
        } else {
            if (overlayHolder != null) {
                overlayHolder.setVisibility(View.INVISIBLE);
            }
            if (totalTimeText != null && timeElapsedText != null) {
                timeElapsedText.setVisibility(View.INVISIBLE);
                totalTimeText.setVisibility(View.INVISIBLE);
            }
        }

        // Used as the duration for every overlay fade.
        animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        if (savedInstanceState != null) {
            // Saved values override the defaults set above. Missing keys read as false.
            showOverlayForStart = savedInstanceState.getBoolean("show_overlay_for_start");
            overlayShowing = savedInstanceState.getBoolean("overlay_is_showing");
            boolean showSaveToPresetDialog = savedInstanceState.getBoolean("save_as_preset_dialog", false);
            boolean showSlingTransferDialog = savedInstanceState.getBoolean("sling_transfer_dialog", false);
            slingData = (SlingData) savedInstanceState.getSerializable("sling_data");
            slingZone = (Zone) savedInstanceState.getSerializable("sling_zone_enum");
            boolean showSlingPrimaryUnsupportedDialog = savedInstanceState.getBoolean("sling_primary_unsupported_dialog", false);
            boolean showSlingNotYetSupportedDialog = savedInstanceState.getBoolean("sling_not_yet_supported_dialog", false);
            boolean showSlingLocalMediaUnsupportedDialog = savedInstanceState.getBoolean("sling_local_media_unsupported_dialog", false);
            boolean showSlingTransferFailedDialog = savedInstanceState.getBoolean("sling_transfer_failed_dialog", false);

            if (albumArtOverlayTop != null) {
                if (shouldShowOverlay() && (overlayShowing || isOverlayForced())) {
                    albumArtOverlayTop.setVisibility(View.VISIBLE);
                } else {
                    albumArtOverlayTop.setVisibility(View.INVISIBLE);
                }
            }

            // At most one dialog is restored, in this order: progress, save as preset, sling
            // transfer (only with a saved zone), primary unsupported, not yet supported, local
            // media unsupported, transfer failed.
            if (savedInstanceState.getBoolean("progress_dialog_is_showing")) {
                showProgressDialog();
            } else if (showSaveToPresetDialog) {
                showSaveAsPresetDialog();
            } else {
                if (showSlingTransferDialog && slingZone != null) {
                    showSlingTransferDialog(slingZone);
                } else if (showSlingPrimaryUnsupportedDialog) {
                    showPrimaryUnsupportedDialog();
                } else if (showSlingNotYetSupportedDialog) {
                    showNotYetSupportedDialog();
                } else if (showSlingLocalMediaUnsupportedDialog) {
                    showLocalMediaUnsupportedDialog();
                } else if (showSlingTransferFailedDialog) {
                    showTransferFailedDialog();
                }
            }

            // restoreSavedState runs only when a saved bundle exists. onStateRestored always runs,
            // receiving null on a fresh start.
            restoreSavedState(savedInstanceState);
        }

        onStateRestored(savedInstanceState);
        initialize(savedInstanceState);
    }

    /** Called right after {@link #onStateRestored(Bundle)}, once the subclasses set up their state there. */
    protected void initialize(Bundle savedInstanceState) {
    }

    /**
     * Updates the favorite button.
     *
     * @param animationEnabled if false, the control is dimmed while its state is being updated
     */
    private void updateFavoriteButton(boolean animationEnabled) {
        if (favoriteButton != null) {
            // The favorite button is always queried, with no availability check.
            ControlUpdateTask updateControlTask = new ControlUpdateTask(ControlType.FAVORITE, animationEnabled);
            pendingControlUpdates.put(getControlLookupId(ControlType.FAVORITE), updateControlTask);
            updateControlTask.execute(new Void[0]);
        }
    }

    /**
     * Left-pads values below 10 with a single zero: 5 gives "05", 42 gives "42" and 125 gives
     * "125". There is no upper width limit.
     */
    private static String formatTimeUnit(long unit) {
        if (unit >= 10) {
            return String.valueOf(unit);
        }
        return "0" + String.valueOf(unit);
    }

    /**
     * Toggles the overlay when the album art is tapped.
     */
    protected void onAlbumArtTapped(View v) {
        if (overlayHolder != null) {
            // The first tap after start only clears showOverlayForStart. The overlay stays shown,
            // its automatic hiding at two seconds is cancelled, and later taps toggle it.
            if (showOverlayForStart) {
                showOverlayForStart = false;
                return;
            }
            // Taps that arrive while a fade is running are ignored.
            if (overlayShowing && !overlayAnimating) {
                overlayShowing = false;
                hideOverlay();
            } else if (!overlayAnimating) {
                overlayShowing = true;
                showOverlay();
            }
        }
    }

    /**
     * Registers the receiver for speaker reconnect broadcasts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.info(logTag, "onActivityCreated() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onActivityCreated(savedInstanceState);

        IntentFilter speakerConnectActionFilter = new IntentFilter();
        speakerConnectActionFilter.addAction("com.solrovia.playfi.sdk.player.register_playback_callbacks_on_speaker_reconnect");
        speakerReconnectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive while paused are ignored; onResume registers the
                // callbacks itself.
                if (isResumed) {
                    player.registerPlayerListener((PlayerListener) AbstractNowPlayingFragment.this, getZone());
                    player.registerErrorListener((ErrorListener) AbstractNowPlayingFragment.this, getZone());
                    player.registerMetadataListener((MetadataListener) AbstractNowPlayingFragment.this, getZone());
                }
            }
        };
        // Uses the manager obtained in onAttach.
        localBroadcastManager.registerReceiver(speakerReconnectReceiver, speakerConnectActionFilter);
    }

    /**
     * Updates a single playback control depending on its given {@link ControlType}.
     *
     * @param controlType   the {@link ControlType} of the provided {@link View}.
     * @param controlButton the {@link View} to be updated.
     */
    protected void setControlDrawableState(ControlType controlType, View controlButton) {
        AppLog.debug(logTag, "setCustomDrawableState called " + controlType + " View = " + controlButton);
    }

    /**
     * Inflates the now playing layout, sets up the action bar and adds the playback controls.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info(logTag, "onCreateFragmentView [" + this + "]");
        // The themed context must exist before the color and back arrow lookups below, because
        // those getters resolve resources through it.
        themedContext = new ContextThemeWrapper(inflater.getContext(), getThemeResId());
        TypedValue artValue = new TypedValue();
        Activity activity = getActivity();
        themedContext.getTheme().resolveAttribute(R.attr.now_playing_art, artValue, true);
        // Stays 0 when the theme does not define now_playing_art.
        artResId = artValue.resourceId;
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getTitle());
                actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
                actionBar.setHomeAsUpIndicator(ApplicationSingleton.getTintedDrawable(getResources(), getSmallBackArrowRes(), getBackArrowColorRes()));
                if (getToolbarTintAttr() != 0) {
                    actionBar.setIcon(getToolbarTintAttr());
                }
                // setStatusBarColor exists only from Lollipop (API 21).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(ContextCompat.getColor(getThemedContext(), getStatusBarColorRes()));
                }
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getThemedContext(), getActionBarColorRes())));
            }
            // onDestroyView resets this with the default color and false.
            if (activity instanceof PlayFiAppCompatActivityWithMasterVolume) {
                ((PlayFiAppCompatActivityWithMasterVolume) activity).setNowPlayingBackground(new ColorDrawable(ContextCompat.getColor(getThemedContext(),
                        getActionBarColorRes())), true);
            }
        }
        // Inflating through the themed context applies getThemeResId to the screen and to every
        // control added below.
        LayoutInflater themedInflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = themedInflater.inflate(getNowPlayingLayoutId(), container, false);
        TypedValue holderValue = new TypedValue();
        themedContext.getTheme().resolveAttribute(R.attr.now_playing_art_holder, holderValue, true);
        RelativeLayout albumArtHolder = (RelativeLayout) view.findViewById(R.id.albumArtImageViewHolder);
        // The theme chooses the album art holder layout. It is inflated into
        // albumArtImageViewHolder before the album art view is looked up.
        themedInflater.inflate(holderValue.resourceId, albumArtHolder);
        albumArtView = (ImageView) view.findViewById(R.id.albumArtImageView);
        albumArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlbumArtTapped(v);
            }
        });
        slingIconHolder = (FrameLayout) view.findViewById(R.id.album_art_sling_icon_holder);
        slingIconView = (ImageView) view.findViewById(R.id.albumArtSlingIconView);
        // Needs the sling views found just above and appState from onCreate.
        updateSlingIcon();
        trackTitleText = (TextView) view.findViewById(R.id.trackTitleText);
        trackArtistText = (TextView) view.findViewById(R.id.trackArtistText);
        trackAlbumText = (TextView) view.findViewById(R.id.trackAlbumText);
        albumArtOverlayTop = view.findViewById(R.id.albumArtOverlayHolderTop);
        descriptionText = (TextView) view.findViewById(R.id.descriptionTextView);
        if (albumArtOverlayTop != null) {
            if (shouldShowOverlay()) {
                albumArtOverlayTop.setVisibility(View.VISIBLE);
            } else {
                albumArtOverlayTop.setVisibility(View.INVISIBLE);
            }
        }
        overlayHolder = (RelativeLayout) view.findViewById(R.id.albumArtOverlayHolder);
        timeElapsedText = (TextView) view.findViewById(R.id.timeElapsedTextView);
        totalTimeText = (TextView) view.findViewById(R.id.totalTimeTextView);
        progressSeekBar = (SeekBar) view.findViewById(R.id.progressSeekBar);
        // The seek bar found above must be a PlayFiSeekBar, because it is cast and initialised
        // right after this lookup.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ((PlayFiSeekBar) progressSeekBar).init();
        if (!isSeekBarSupported()) {
            progressSeekBar.setVisibility(View.INVISIBLE);
            progressSeekBar.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Locks the time display for the length of the touch; its release seeks (or goes on
            // to the next track near the end) after the screen's disableSeekBar hook.
            progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        }
        // After a restore with the overlay hidden, the views start in the hidden state without
        // animation.
        if (!overlayShowing && overlayHolder != null) {
            overlayHolder.setVisibility(View.INVISIBLE);
            if (isSeekBarSupported()) {
                progressSeekBar.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
            if (shouldShowOverlay() && !isOverlayForced() && albumArtOverlayTop != null) {
                albumArtOverlayTop.setVisibility(View.INVISIBLE);
            }
        }
        // Layouts without an overlay holder show the top overlay whenever shouldShowOverlay is
        // true.
        if (overlayHolder == null && albumArtOverlayTop != null) {
            if (shouldShowOverlay()) {
                albumArtOverlayTop.setVisibility(View.VISIBLE);
            } else {
                albumArtOverlayTop.setVisibility(View.INVISIBLE);
            }
        }
        if (descriptionText != null && isDescriptionClickable()) {
            descriptionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDescriptionTextClicked(v);
                }
            });
        }
        LinearLayout controlsHolder = (LinearLayout) view.findViewById(R.id.now_playing_controls_holder);
        ArrayList<ControlType> controls = getPlaybackControls2();
        // These checks throw on subclass or layout setup errors before any control is added.
        if (controls == null) {
            throw new IllegalStateException("getPlaybackControls() returned null for playback controls");
        }
        if (controlsHolder == null) {
            throw new IllegalStateException("Missing LinearLayout R.id.now_playing_controls_holder");
        }
        // A subclass that returns true from hasCustomTotalTime must also override
        // getTotalTimeTextRes; the default -1 is rejected here.
        if (hasCustomTotalTime() && getTotalTimeTextRes() == -1) {
            throw new IllegalStateException("Missing text resource id required for Live playback total duration ");
        }
        // Controls are added in list order. A type listed twice is added twice, but only the last
        // instance is kept in its field.
        for (ControlType controlType : controls) {
            addPlaybackControl(themedInflater, controlsHolder, controlType);
        }
        controlsHolder.invalidate();
        onControlsInflated(themedContext, view, savedInstanceState);
        return view;
    }

    /**
     * Called when state needs to be preserved across Activity recreation.
     *
     * @param outState the {@link Bundle} in which the state can be stored.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("show_overlay_for_start", showOverlayForStart);
        outState.putBoolean("overlay_is_showing", overlayShowing);
        // A dialog's key is only written if the dialog was ever created; onCreate reads absent
        // keys as false.
        if (progressDialog != null) {
            outState.putBoolean("progress_dialog_is_showing", progressDialog.isShowing());
        }
        if (saveAsPresetDialog != null) {
            outState.putBoolean("save_as_preset_dialog", saveAsPresetDialog.isShowing());
        }
        // slingData is written even when it is null.
        outState.putSerializable("sling_data", slingData);
        if (slingTransferDialog != null) {
            outState.putBoolean("sling_transfer_dialog", slingTransferDialog.isShowing());
            // The zone is saved only together with the transfer dialog, because restoring that
            // dialog requires it.
            outState.putSerializable("sling_zone_enum", slingZone);
        }
        if (slingPrimaryUnsupportedDialog != null) {
            outState.putBoolean("sling_primary_unsupported_dialog", slingPrimaryUnsupportedDialog.isShowing());
        }
        if (slingNotYetSupportedDialog != null) {
            outState.putBoolean("sling_not_yet_supported_dialog", slingNotYetSupportedDialog.isShowing());
        }
        if (slingLocalMediaUnsupportedDialog != null) {
            outState.putBoolean("sling_local_media_unsupported_dialog", slingLocalMediaUnsupportedDialog.isShowing());
        }
        if (slingTransferFailedDialog != null) {
            outState.putBoolean("sling_transfer_failed_dialog", slingTransferFailedDialog.isShowing());
        }

        saveState(outState);
    }

    /**
     * Creates and executes a {@link TrackSkipTask} if one is not already executing.
     *
     * @param controlType ControlType to be executed. Limited to next and previous track skips.
     * @return true if execution started, false if a task has not yet finished.
     */
    protected final boolean startControlTask(ControlType controlType) {
        boolean executed = false;

        // At most one skip task runs at a time. While controlTask is set, this call does nothing
        // and returns false.
        if (controlTask == null) {
            controlTask = new TrackSkipTask(controlType);
            controlTask.execute(new Void[0]);
            executed = true;
        }
        return executed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save_to_preset:
                showSaveAsPresetDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the visibility of the Sling icon holder and the icon shown in it.
     *
     * @param status             The visibility to be set on the Sling icon holder
     * @param nonAnimatedIconRes Drawable resource ID for the icon, or {@code -1} if the icon should be cleared.
     */
    private void setSlingIcon(int status, int nonAnimatedIconRes) {
        slingIconHolder.setVisibility(status);
        // -1 clears the icon instead of loading a resource.
        if (nonAnimatedIconRes == -1) {
            slingIconView.setImageDrawable(null);
        } else {
            slingIconView.setImageResource(nonAnimatedIconRes);
        }
    }

    /**
     * Shows a dialog prompting the user to transfer playback.
     *
     * @param zoneEnum The current {@link Zone}.
     */
    final void showSlingTransferDialog(final Zone zoneEnum) {
        FragmentActivity activity = getActivity();
        slingZone = zoneEnum;
        slingTransferDialog = SlingDialogHelper.createTransferConfirmDialog(activity, zoneEnum, new TransferCallbacks(this));
        slingTransferDialog.show();
    }

    /**
     * Creates the lookup identifier for a control update task of the provided {@link ControlType}.
     */
    private String getControlLookupId(ControlType controlType) {
        // One key per control type, for example "getControlUpdateTaskLookupID-FAVORITE".
        return "getControlUpdateTaskLookupID-" + controlType;
    }

    /**
     * Inflates a playback control into the provided {@link LinearLayout}.
     *
     * @param inflater        the {@link LayoutInflater} used to inflate the control views
     * @param controlsHolder  the {@link LinearLayout} holding all playback controls
     * @param playbackControl the {@link ControlType} used to identify which control to add
     */
    @SuppressLint("InflateParams")
    private void addPlaybackControl(LayoutInflater inflater, LinearLayout controlsHolder, ControlType playbackControl) {
        AppLog.debug(logTag, "addPlaybackControlToLinearLayout - " + playbackControl);

        // Every control gets weight 1, so the controls share the holder's space equally.
        LinearLayout.LayoutParams playbackControlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        playbackControlParams.gravity = Gravity.CENTER;
        playbackControlParams.weight = 1.0f;

        switch (playbackControl) {
            case PLAY_PAUSE:
                // Inflated without a parent; the layout params are set explicitly on the next
                // line.
                playPauseButton = (ImageButton) inflater.inflate(R.layout.generic_view_play_pause_button, null, false);
                playPauseButton.setLayoutParams(playbackControlParams);
                playPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPlayPauseButtonClicked(view);
                    }
                });
                controlsHolder.addView(playPauseButton);
                break;
            case PLAY_STOP:
                playStopButton = (ImageButton) inflater.inflate(R.layout.generic_view_play_stop_button, null, false);
                playStopButton.setLayoutParams(playbackControlParams);
                playStopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPlayStopButtonClicked(view);
                    }
                });
                controlsHolder.addView(playStopButton);
                break;
            case NEXT_TRACK:
                nextButton = (ImageButton) inflater.inflate(R.layout.generic_view_next_button, null, false);
                // Only the next button is passed to the setControlDrawableState hook.
                setControlDrawableState(playbackControl, nextButton);
                nextButton.setLayoutParams(playbackControlParams);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onNextButtonClicked(view);
                    }
                });
                controlsHolder.addView(nextButton);
                break;
            case SCAN:
                scanButton = (ImageButton) inflater.inflate(R.layout.generic_view_scan_button, null, false);
                scanButton.setLayoutParams(playbackControlParams);
                scanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onScanButtonClicked(view);
                    }
                });
                controlsHolder.addView(scanButton);
                break;
            case PREVIOUS_TRACK:
                previousButton = (ImageButton) inflater.inflate(R.layout.generic_view_previous_button, null, false);
                previousButton.setLayoutParams(playbackControlParams);
                previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPreviousButtonClicked(view);
                    }
                });
                controlsHolder.addView(previousButton);
                break;
            case SHUFFLE:
                shuffleButton = (ImageButton) inflater.inflate(R.layout.generic_view_shuffle_button, null, false);
                shuffleButton.setLayoutParams(playbackControlParams);
                shuffleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onShuffleClicked(view);
                    }
                });
                controlsHolder.addView(shuffleButton);
                break;
            case REPEAT:
                repeatButton = (ImageButton) inflater.inflate(R.layout.generic_view_repeat_button, null, false);
                repeatButton.setLayoutParams(playbackControlParams);
                repeatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRepeatClicked(view);
                    }
                });
                controlsHolder.addView(repeatButton);
                break;
            case THUMBS_UP:
                thumbsUpButton = (ImageButton) inflater.inflate(R.layout.generic_view_thumbs_up_button, null, false);
                thumbsUpButton.setLayoutParams(playbackControlParams);
                thumbsUpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onThumbsUpButtonClicked(view);
                    }
                });
                controlsHolder.addView(thumbsUpButton);
                break;
            case THUMBS_DOWN:
                thumbsDownButton = (ImageButton) inflater.inflate(R.layout.generic_view_thumbs_down_button, null, false);
                thumbsDownButton.setLayoutParams(playbackControlParams);
                thumbsDownButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onThumbsDownButtonClicked(view);
                    }
                });
                controlsHolder.addView(thumbsDownButton);
                break;
            case FAVORITE:
                favoriteButton = (ImageButton) inflater.inflate(R.layout.generic_view_favorite_button, null, false);
                favoriteButton.setLayoutParams(playbackControlParams);
                favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onFavoriteButtonClicked(view);
                    }
                });
                controlsHolder.addView(favoriteButton);
                break;
            // SEEK_BAR and any other type add nothing here.
            default:
                break;
        }
    }

    /**
     * Sets the text displayed in the description area of the playback controls.
     *
     * @param text the text to be displayed in the description view.
     */
    protected void setDescriptionText(CharSequence text) {
        // The text is dropped when the overlay does not apply or the layout has no description
        // view.
        if (shouldShowOverlay() && descriptionText != null) {
            descriptionText.setText(text);
        }
    }

    /**
     * Shows and enables or hides and disables the provided SeekBar depending on whether the player supports seeking.
     *
     * @param seekBar     The SeekBar to be updated.
     * @param progressBar The ProgressBar associated with the SeekBar.
     * @param zoneEnum    The current {@link Zone}.
     * @param source      The {@code PlaybackSource} associated with the progress update.
     * @param progress    The amount of the {@code Song} that has been played.
     * @param total       The total length of the {@code Song}.
     */
    protected void updateSeekBarState(SeekBar seekBar, ProgressBar progressBar, Zone zoneEnum, PlaybackSource source, long progress, long total) {
        // Only state changes act: a seek bar that is already in the wanted enabled state is left
        // alone, so repeated progress callbacks do nothing here.
        if (isSeekBarSupported()) {
            if (!Boolean.TRUE.equals(player.invokeFunction(391806, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64"}))) {
                if (seekBar.isEnabled()) {
                    seekBar.setVisibility(View.INVISIBLE);
                    seekBar.setEnabled(false);
                    updateSeekBarVisibility();
                }
            } else if (!seekBar.isEnabled() && (player.isPlaying(zoneEnum) || player.isPaused(zoneEnum))) {
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);
                updateSeekBarVisibility();
            }
        }
    }

    /**
     * Updates the time display and the seek bar state on a playback progress callback.
     *
     * @param zone     The {@link Zone} the progress was updated on.
     * @param source   The {@code PlaybackSource} associated with the progress update.
     * @param progress The amount of the {@code Song} that has been played, in milliseconds.
     * @param total    The total length of the {@code Song}, in milliseconds.
     */
    @Override
    public final void onProgress(Zone zone, PlaybackSource source, long progress, long total) {
        // Progress updates for another source or zone are dropped.
        if (getAudioSource() != source
                || getZone() != zone
                || !isVisible()) {
            return;
        }
        // When shouldUpdateTime returns false, the time texts and bars stay as they are, but the
        // seek bar state is still refreshed.
        if (shouldUpdateTime()) {
            updateTimeDisplay(progress / 1000L, total / 1000L);
        }

        updateSeekBarState(progressSeekBar, progressBar, zone, source, progress, total);
    }

    /**
     * Updates the elapsed and total time text views to reflect the current song progress. The format is minutes and
     * seconds, or hours, minutes, and seconds if the time is long enough.
     *
     * @param progressInSeconds the amount of time that has elapsed since the song started playing
     * @param totalInSeconds    the total length of the current song
     */
    protected void updateTimeDisplay(long progressInSeconds, long totalInSeconds) {
        // While the user drags the seek bar, progress callbacks change nothing here. The time
        // texts, both bars, the playback-started notice and the automatic overlay hiding all wait
        // until the touch ends.
        if (timeDisplayLocked) {
            return;
        }

        StringBuilder elapsedTimeString;

        // Only a value strictly above one hour switches to h:mm:ss, so 3600 seconds shows as
        // "60:00" and 3725 as "01:02:05". Below that, minutes are not capped: 3599 shows as
        // "59:59".
        if (progressInSeconds > 3600) {
            elapsedTimeString = new StringBuilder();
            elapsedTimeString.append(formatTimeUnit(progressInSeconds / 3600)).append(":");
            elapsedTimeString.append(formatTimeUnit((progressInSeconds % 3600) / 60)).append(":");
            elapsedTimeString.append(formatTimeUnit(progressInSeconds % 60));
        } else {
            elapsedTimeString = new StringBuilder();
            elapsedTimeString.append(formatTimeUnit(progressInSeconds / 60)).append(":");
            elapsedTimeString.append(formatTimeUnit(progressInSeconds % 60));
        }

        StringBuilder totalTimeString;
        if (hasCustomTotalTime()) {
            totalTimeString = new StringBuilder(getResources().getString(getTotalTimeTextRes()));
        } else if (totalInSeconds > 3600) {
            totalTimeString = new StringBuilder();
            totalTimeString.append(formatTimeUnit(totalInSeconds / 3600)).append(":");
            totalTimeString.append(formatTimeUnit((totalInSeconds % 3600) / 60)).append(":");
            totalTimeString.append(formatTimeUnit(totalInSeconds % 60));
        } else {
            totalTimeString = new StringBuilder();
            totalTimeString.append(formatTimeUnit(totalInSeconds / 60)).append(":");
            totalTimeString.append(formatTimeUnit(totalInSeconds % 60));
        }

        timeElapsedText.setText(elapsedTimeString);
        totalTimeText.setText(totalTimeString);

        // Percentage of the track played, truncated toward zero: 125 of 250 seconds gives 50. With
        // a zero total, the float division gives NaN for zero progress, which casts to 0, and
        // Infinity otherwise, which casts to Integer.MAX_VALUE; the bars clamp that to their
        // maximum.
        int progress = (int) ((float) progressInSeconds / totalInSeconds * 100.0);
        progressSeekBar.setProgress(progress);
        progressBar.setProgress(progress);

        // stop the time blink as we received a progress
        timeElapsedText.clearAnimation();

        // notify the speaker status listener once playback has started (at least 2 seconds in, or an unknown total)
        if ((totalInSeconds == 0 || progressInSeconds >= 2) && !hasStartedPlayback) {
            hasStartedPlayback = true;
            if (speakerListener != null) {
                speakerListener.dismiss();
                speakerListener.onPlaybackStarted();
            }
        }

        // hide the overlay that was shown at start once playback is 2 seconds in
        if (showOverlayForStart && isOverlaySupported() && progressInSeconds >= 2) {
            showOverlayForStart = false;
            overlayShowing = false;
            if (overlayHolder != null) {
                hideOverlay();
            }
        }
    }

    /**
     * Updates the UI when the player state changes based on a {@link PlayerEvent} value.
     *
     * @param zone   The {@link Zone} that received the event.
     * @param source The {@code PlaybackSource} associated with the {@code PlayerEvent}.
     * @param event  The {@code PlayerEvent} value.
     */
    @Override
    public final void onEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
        boolean shouldUpdateControls = true;

        // Events for other zones are ignored entirely.
        if (getZone() != zone) {
            return;
        }
        // Full handling applies only to the fragment's own source. NO_MUSIC_SOURCE events handle
        // only end of queue and skip failures, without a control refresh or onSystemStateHandled.
        // Events from other sources, or after the zone moved on from this screen's content, are ignored.
        if (getAudioSource() == source && isCurrentPlaying()) {
            AppLog.debug(logTag, "onSystemStateChanged - status: " + event + ", zoneEnum: " + zone + ", audioSourceEnum: " + source);

            switch (event) {
                case PAUSED:
                    startTimeBlink();
                    break;
                case EXTERNAL_PAUSE:
                    startTimeBlink();
                    break;
                case RESUMED:
                    stopTimeBlink();
                    break;
                case PLAY_STARTED:
                    dismissProgressDialog();
                    stopTimeBlink();
                    updateNowPlayingViews(albumArtView, trackTitleText, trackArtistText, trackAlbumText, true);
                    updateFileFormatInfo();
                    updateSeekBarVisibility();
                    break;
                // This progress dialog stays until PLAY_STARTED, a skip result event or end of
                // queue dismisses it.
                case END_OF_TRACK:
                    if (getActivity() != null) {
                        showProgressDialog();
                    }
                    break;
                case END_OF_PLAY_QUEUE:
                    onEndOfPlayQueue(source);
                    break;
                case EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_NEXT_TRACK:
                    onExternalNextNotSkippable();
                    break;
                case EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_PREVIOUS_TRACK:
                    onExternalPreviousNotSkippable();
                    break;
                case EXTERNAL_NEXT_TRACK_REQUEST_START:
                // External skip requests block input the same way local ones do, until a success
                // or failure event arrives.
                case EXTERNAL_PREVIOUS_TRACK_REQUEST_START:
                    showProgressDialog();
                    break;
                case EXTERNAL_NEXT_TRACK_REQUEST_FINISH_FAIL:
                    onNextFailed();
                    break;
                case EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_FAIL:
                    onPreviousFailed();
                    break;
                case EXTERNAL_SHUFFLE_REQUEST_START:
                    onExternalShuffleStarted();
                    break;
                case EXTERNAL_SHUFFLE_REQUEST_FINISH:
                    onExternalShuffleFinished();
                    break;
                // A buffer underrun skips the control refresh, but onSystemStateHandled is still
                // called.
                case PLAYER_BUFFER_UNDERRUN:
                    shouldUpdateControls = false;
                    break;
                case EXTERNAL_NEXT_TRACK_REQUEST_FINISH_SUCCESS:
                case EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_SUCCESS:
                    dismissProgressDialog();
                    break;
                default:
                    break;
            }

            if (shouldUpdateControls) {
                // Animation is enabled here, so the asynchronously updated controls are disabled
                // but not dimmed while their state is queried.
                updateAllControls(true);
            }
            onSystemStateHandled(zone, source, event);

        } else if (source == PlaybackSource.NO_MUSIC_SOURCE) {
            switch (event) {
                case END_OF_PLAY_QUEUE:
                    AppLog.debug(logTag, "onSystemStateChanged 1 - status: " + event + ", zoneEnum: " + zone + ", audioSourceEnum: " + source);

                    if (getZone() == zone) {
                        onEndOfPlayQueue(source);
                    }
                    break;
                case EXTERNAL_NEXT_TRACK_REQUEST_FINISH_FAIL:
                    onNextFailed();
                    break;
                case EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_FAIL:
                    onPreviousFailed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles {@code PlayerEvent.END_OF_PLAY_QUEUE}.
     *
     * @param source The {@code PlaybackSource} of the event.
     */
    private void onEndOfPlayQueue(PlaybackSource source) {
        // End of queue for PANDORA_MEDIA leaves the progress dialog and shows no toast.
        if (source != PlaybackSource.PANDORA_MEDIA) {
            dismissProgressDialog();
            AppLog.error(logTag, "onSystemStateChanged - END_OF_PLAY_QUEUE - End of Playlist (1)");
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Updates the now playing views when album art was loaded.
     *
     * @param zone                The {@link Zone} that received the event.
     * @param source              The {@code PlaybackSource} associated with the event.
     * @param album               Bitmap object associated with the album art.
     * @param validAlbumArtLoaded whether valid album art was loaded.
     */
    @Override
    public final void onArtworkChanged(Zone zone, PlaybackSource source, Bitmap album, boolean validAlbumArtLoaded) {
        // Both hooks default to false, so by default album art callbacks change nothing.
        if (shouldRefreshOnAlbumArt()) {
            setAlbumArtVisible(validAlbumArtLoaded);
            if (shouldUpdateAlbumArt()) {
                updateControls();
            }
        }
    }

    @Override
    public void onStateChanged(ControllerEvent status, String message, Zone zone) {
        if (zone == getZone()) {
            switch (status) {
                case RECONNECT_STARTED:
                    AppLog.debug(logTag, "stateChanged - RECONNECT_STARTED");
                    break;
                case STATE_PAIRED:
                    AppLog.debug(logTag, "stateChanged - STATE_PAIRED");
                    // The three player callbacks are registered again whenever this zone reports
                    // STATE_PAIRED, regardless of isResumed.
                    player.registerPlayerListener((PlayerListener) this, getZone());
                    player.registerErrorListener((ErrorListener) this, getZone());
                    player.registerMetadataListener((MetadataListener) this, getZone());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns a control {@link View} object for the provided {@link ControlType}.
     *
     * @param controlType the {@link ControlType} corresponding to the needed control View
     * @return the {@link View} that displays the provided control, or null if none matches.
     */
    public View getControlView(ControlType controlType) {
        View controlView;

        switch (controlType) {
            case PLAY_PAUSE:
                controlView = playPauseButton;
                break;
            case PLAY_STOP:
                controlView = playStopButton;
                break;
            case NEXT_TRACK:
                controlView = nextButton;
                break;
            case SCAN:
                controlView = scanButton;
                break;
            case PREVIOUS_TRACK:
                controlView = previousButton;
                break;
            case SHUFFLE:
                controlView = shuffleButton;
                break;
            case REPEAT:
                controlView = repeatButton;
                break;
            case THUMBS_UP:
                controlView = thumbsUpButton;
                break;
            case THUMBS_DOWN:
                controlView = thumbsDownButton;
                break;
            case FAVORITE:
                controlView = favoriteButton;
                break;
            case SEEK_BAR:
                controlView = progressSeekBar;
                break;
            default:
                controlView = null;
                break;
        }

        return controlView;
    }

    /**
     * Dims or undims a control and sets its enabled state.
     *
     * @param view    the {@link View} to be changed.
     * @param dimmed  true if the view should be shown dimmed.
     * @param enabled true if the view should be set as enabled.
     */
    public void setControlEnabled(View view, boolean dimmed, boolean enabled) {
        setControlState(view, dimmed, enabled, true);
    }

    private void setControlState(View view, boolean dimmed, boolean enabled, boolean changeAlpha) {
        if (view != null) {
            if (changeAlpha) {
                // Dimmed means half alpha; fully opaque otherwise.
                view.setAlpha(dimmed ? 0.5f : 1.0f);
            }
            view.setEnabled(enabled);
        }
    }

    /**
     * Inflates the save to preset menu item if preset saving is enabled.
     *
     * @param menu     the options {@link Menu}.
     * @param inflater the {@link MenuInflater} used to inflate the menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isPresetSaveEnabled()) {
            inflater.inflate(R.menu.preset_save_to_preset_menu, menu);
        }
        updateFavoriteMenuItem(menu);
    }

    /** Called once the options menu is made, so that the screen sets its favourite item's state. */
    public void updateFavoriteMenuItem(Menu menu) {
    }

    /** Turns the screen's options menu on or off. */
    protected final void setOptionsMenuEnabled(boolean enabled) {
        setHasOptionsMenu(enabled);
    }

    /**
     * Starts the {@link SlingActivity} with the provided sling data and zone.
     */
    final void launchSlingActivity(SlingData artworkLoader, Zone zone) {
        FragmentActivity activity = getActivity();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_sling_data", artworkLoader);
        bundle.putSerializable("extra_zone", zone);
        ActivityLauncher.launch(activity, SlingActivity.class, ActivityLauncher.TransitionType.NO_ANIMATION, bundle);
    }

    /**
     * Checks if the current playback source supports playback scan.
     */
    protected boolean isScanAvailable() {
        return true;
    }

    /**
     * Checks if the current playback source supports a seek bar.
     */
    protected boolean isSeekBarSupported() {
        return showsProgress();
    }

    /** The same, under the name that some screens give it. */
    protected boolean showsProgress() {
        return false;
    }

    /**
     * Checks if the current playback source supports thumbs buttons.
     */
    protected boolean isThumbsAvailable() {
        return true;
    }

    /**
     * Called at the end of {@link #onDestroyView}. Allows sub-classes to perform additional cleanup.
     */
    protected void onViewDestroyed() {
        tearDown();
    }

    /** The same, under the name that some screens give it. */
    protected void tearDown() {
    }

    /**
     * Called when an external request to skip to the next track is not possible.
     */
    protected void onExternalNextNotSkippable() {
    }

    /**
     * Called when an external request to skip to the previous track is not possible.
     */
    protected void onExternalPreviousNotSkippable() {
    }

    /**
     * Called when an external shuffle request has finished.
     */
    protected void onExternalShuffleFinished() {
    }

    /**
     * Called when an external shuffle request has started.
     */
    protected void onExternalShuffleStarted() {
    }

    /**
     * Returns the repeat mode of the current playback source, or null if repeat is not available.
     */
    protected RepeatMode getRepeatMode() {
        return getDefaultRepeatMode();
    }

    /** The same, under the name that some screens give it. */
    protected RepeatMode getDefaultRepeatMode() {
        return getPlaybackController();
    }

    protected RepeatMode getPlaybackController() {
        return null;
    }

    /**
     * Checks if the current playback source allows shuffling.
     */
    protected boolean isShuffleSupported() {
        return true;
    }

    /**
     * Checks if shuffle is turned on.
     */
    protected boolean isShuffleOn() {
        return getDefaultShuffle();
    }

    /** The same, under the name that some screens give it. */
    protected boolean getDefaultShuffle() {
        return isPlaybackActive();
    }

    protected boolean isPlaybackActive() {
        return false;
    }

    /** Whether the zone still plays what this screen shows (for instance the same station). */
    protected boolean isCurrentPlaying() {
        return true;
    }

    /**
     * Checks if the preset save option should appear.
     */
    protected boolean isPresetSaveEnabled() {
        return false;
    }

    /**
     * Determines whether thumbs down is enabled.
     */
    protected boolean isThumbsDownEnabled() {
        return false;
    }

    /**
     * Determines whether thumbs up is enabled.
     */
    protected boolean isThumbsUpEnabled() {
        return false;
    }

    /**
     * Called after a preset was saved.
     */
    protected void onPresetSaved() {
    }

    /**
     * Determines whether the favorite button is enabled.
     */
    protected boolean isFavoriteEnabled() {
        return false;
    }

    /**
     * Default action bar color restored when the view is destroyed.
     */
    protected abstract int getDefaultActionBarColorRes();

    /**
     * Hook called right after the playback controls are inflated.
     *
     * @param context            The themed {@link Context}.
     * @param nowPlayingControls The inflated {@link View}.
     * @param savedInstanceState The saved state, or null.
     */
    protected void onControlsInflated(Context context, View nowPlayingControls, Bundle savedInstanceState) {
    }

    /**
     * Updates the UI with information about the currently playing track.
     *
     * @param albumArtView  {@link ImageView} displaying the album art.
     * @param trackTitleTV  {@link TextView} displaying the track title.
     * @param trackArtistTV {@link TextView} displaying the track artist.
     * @param trackAlbumTV  {@link TextView} displaying the track album.
     * @param playbackAlive whether the zone is currently playing or paused.
     */
    protected abstract void updateNowPlayingViews(ImageView albumArtView, TextView trackTitleTV, TextView trackArtistTV, TextView trackAlbumTV, boolean playbackAlive);

    /**
     * Called when the user starts moving the SeekBar.
     *
     * @param seekBar The SeekBar being moved.
     * @return true if handled, false otherwise.
     */
    protected boolean onSeekBarStart(SeekBar seekBar) {
        return false;
    }

    /**
     * Called when the SeekBar progress changes.
     *
     * @param seekBar  The SeekBar that was changed.
     * @param progress The SeekBar's progress value.
     * @param fromUser True if the progress change was initiated by the user.
     * @return true if handled, false otherwise.
     */
    protected boolean onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        return false;
    }

    /**
     * Color used to tint the small back arrow: white unless the screen says otherwise.
     */
    protected int getBackArrowColorRes() {
        return android.R.color.white;
    }

    /**
     * Called after a state change of the fragment's zone and audio source was handled.
     */
    protected void onSystemStateHandled(Zone zone, PlaybackSource source, PlayerEvent event) {
    }

    /**
     * Checks if the provided {@link ControlType} can be enabled.
     *
     * @param controlType the {@link ControlType} to be checked
     * @return true if the control can be enabled
     */
    protected boolean isControlUpdatable(ControlType controlType) {
        return true;
    }

    /**
     * Title shown in the action bar.
     */
    protected abstract CharSequence getTitle();

    /**
     * The audio source shown by this fragment.
     */
    protected PlaybackSource getAudioSource() {
        return getSourceType();
    }

    /** The same, under the name that some screens give it. */
    protected PlaybackSource getSourceType() {
        return null;
    }

    /**
     * Theme applied to the now playing views.
     */
    protected abstract int getThemeResId();

    /**
     * Layout inflated for the now playing views.
     */
    protected final int getNowPlayingLayoutId() {
        return R.layout.generic_fragment_abs_now_playing;
    }

    /**
     * String resource shown as total time when {@link #hasCustomTotalTime()} is true.
     */
    protected int getTotalTimeTextRes() {
        return -1;
    }

    /**
     * Action bar color used while this fragment is shown.
     */
    protected abstract int getActionBarColorRes();

    /**
     * Status bar color used while this fragment is shown.
     */
    protected abstract int getStatusBarColorRes();

    /**
     * The {@link Zone} used by this {@link Fragment}.
     */
    protected abstract Zone getZone();

    /**
     * Gets the set of controls to be used for this {@link Fragment}.
     */
    protected ArrayList<ControlType> getPlaybackControls2() {
        return getVisibleControls();
    }

    /** The same, under the name that some screens give it (null fails in onCreateView as before). */
    protected ArrayList<ControlType> getVisibleControls() {
        return null;
    }

    /**
     * Called at the end of {@link #onCreate(Bundle)}.
     *
     * @param savedInstanceState The saved state, or null.
     */
    protected void onStateRestored(Bundle savedInstanceState) {
    }

    /**
     * Default status bar color restored when the view is destroyed.
     */
    protected abstract int getDefaultStatusBarColorRes();

    /**
     * Restores the subclass state.
     */
    protected void restoreSavedState(Bundle savedInstanceState) {
        onRestoreInstanceState(savedInstanceState);
    }

    /** The same, under the name that some screens give it. */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Saves the subclass state.
     */
    protected void saveState(Bundle outState) {
        saveInstanceState(outState);
    }

    /** The same, under the name that some screens give it. */
    protected void saveInstanceState(Bundle outState) {
    }

    public boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Determines whether the controls are refreshed after album art was loaded.
     */
    protected boolean shouldUpdateAlbumArt() {
        return false;
    }

    /**
     * Determines whether the album art top overlay stays visible when the overlay is hidden.
     */
    protected boolean isOverlayForced() {
        return false;
    }

    /**
     * Checks if the description text should respond to taps.
     */
    protected boolean isDescriptionClickable() {
        return false;
    }

    /**
     * Determines whether the time display is updated from playback progress.
     */
    protected boolean shouldUpdateTime() {
        return true;
    }

    /**
     * Determines whether the total time comes from a string resource.
     */
    protected boolean hasCustomTotalTime() {
        return false;
    }

    /**
     * Determines whether this fragment reacts to album art loaded callbacks.
     */
    protected boolean shouldRefreshOnAlbumArt() {
        return false;
    }

    /**
     * Determines whether the overlay and the time views are used.
     */
    protected boolean isOverlaySupported() {
        return true;
    }

    /**
     * Restarts the play queue of the current zone.
     */
    private class RestartPlayQueueTask extends BackgroundTask2<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is unboxed, so the player call must return a non-null Boolean.
            return ((Boolean) player.invokeFunction(391810,
                    new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", getZone(), Boolean.valueOf(true)})).booleanValue();
        }

        @Override
        protected void onPostExecute(Boolean restarted) {
            super.onPostExecute(restarted);
            dismissProgressDialog();
            AppLog.debug(getTag(), "restartPlayQueue - restarted: " + restarted);
            // On success the player, error and metadata callbacks are registered again for the
            // zone. On failure only a toast is shown.
            if (restarted) {
                player.registerPlayerListener((PlayerListener) AbstractNowPlayingFragment.this, getZone());
                player.registerErrorListener((ErrorListener) AbstractNowPlayingFragment.this, getZone());
                player.registerMetadataListener((MetadataListener) AbstractNowPlayingFragment.this, getZone());
            } else {
                AppLog.error(getTag(), "restartPlayQueue - FAILED!");
                Toast.makeText(getThemedContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected int getPriority() {
            // Same priority as TrackSkipTask; ControlUpdateTask uses 5.
            return 4;
        }
    }

    /**
     * Skips to the next or previous track.
     */
    private class TrackSkipTask extends BackgroundTask2<Void, Void, Boolean> {
        private boolean repeatOneActive;
        private ControlType controlType;

        TrackSkipTask(ControlType type) {
            controlType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the skip types show the blocking progress dialog. It is dismissed on failure in
            // onPostExecute, or by a later PLAY_STARTED or skip-success player event.
            switch (controlType) {
                case NEXT_TRACK:
                case PREVIOUS_TRACK:
                    showProgressDialog();
                    break;
                default:
                    break;
            }
        }

        void enableRepeatOne() {
            repeatOneActive = true;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Types other than next and previous report success without any player call.
            boolean result = true;
            switch (controlType) {
                case NEXT_TRACK:
                    // With repeat one active, a next request goes through a separate player call
                    // on the app's current zone instead of player.next(getZone()).
                    if (repeatOneActive) {
                        result = (Boolean) player.invokeFunction(391813,
                                new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", appState.getCurrentZone()});
                        break;
                    }
                    result = player.next(getZone());
                    break;
                case PREVIOUS_TRACK:
                    result = player.previous(getZone());
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            super.onPostExecute(succeeded);

            switch (controlType) {
                case NEXT_TRACK:
                    if (!succeeded) {
                        onNextFailed();
                    }
                    break;
                case PREVIOUS_TRACK:
                    if (!succeeded) {
                        onPreviousFailed();
                    }
                    break;
                default:
                    break;
            }

            // Clearing the field lets startControlTask and startNextTrackTask accept the next
            // skip; until then further skip requests are ignored.
            controlTask = null;
        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * Queries the availability of a control in the background and updates the control afterwards.
     */
    private class ControlUpdateTask extends BackgroundTask2<Void, Void, Boolean> {
        private final ControlType controlType;
        private final boolean currentControlStatus;

        /**
         * Callers pass their animationEnabled flag as the second argument; onPreExecute uses it to
         * decide whether to dim.
         */
        ControlUpdateTask(ControlType type, boolean isControlSelected) {
            controlType = type;
            currentControlStatus = isControlSelected;
        }

        @Override
        protected void onPreExecute() {
            View control = getControlView(controlType);
            // When the update was requested with animation disabled, the control is dimmed to half
            // alpha as well as disabled. With animation enabled its alpha is left as it is and
            // only input is blocked until onPostExecute.
            setControlState(control, true, false, !currentControlStatus);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;
            switch (controlType) {
                case NEXT_TRACK:
                    // A skip button counts as available unless the player call returns a
                    // PlayerError; any other return, including null, counts as available. Both
                    // queries use the app's current zone rather than getZone().
                    if (!(player.invokeFunction(391802,
                            new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", appState.getCurrentZone(),
                                    Boolean.valueOf(true)}) instanceof PlayerError)) {
                        result = true;
                    }
                    break;
                case PREVIOUS_TRACK:
                    if (!(player.invokeFunction(391803,
                            new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", appState.getCurrentZone()}) instanceof PlayerError)) {
                        result = true;
                    }
                    break;
                case THUMBS_UP:
                    result = isThumbsUpEnabled();
                    break;
                case THUMBS_DOWN:
                    result = isThumbsDownEnabled();
                    break;
                case FAVORITE:
                    result = isFavoriteEnabled();
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Removes this control type's entry from the pending map before the result is applied.
            pendingControlUpdates.remove(getControlLookupId(controlType));
            boolean enabled = true;
            boolean dimmed = false;
            ImageView control;
            switch (controlType) {
                // For the skip buttons the queried result sets both the selected and the dimmed
                // state. Enabled stays true unless the control is dimmed and isControlUpdatable
                // returns false.
                case NEXT_TRACK:
                    control = nextButton;
                    dimmed = result;
                    if (dimmed) {
                        enabled = isControlUpdatable(controlType);
                    }
                    break;
                case PREVIOUS_TRACK:
                    control = previousButton;
                    dimmed = result;
                    if (dimmed) {
                        enabled = isControlUpdatable(controlType);
                    }
                    break;
                // Thumbs buttons take their enabled state from isControlUpdatable alone and are
                // dimmed exactly when disabled. The result only sets the selected state.
                case THUMBS_UP:
                    control = thumbsUpButton;
                    enabled = isControlUpdatable(controlType);
                    dimmed = !enabled;
                    break;
                case THUMBS_DOWN:
                    control = thumbsDownButton;
                    enabled = isControlUpdatable(controlType);
                    dimmed = !enabled;
                    break;
                // The favorite button always ends enabled and undimmed; only its selected state
                // follows the result.
                case FAVORITE:
                    control = favoriteButton;
                    break;
                default:
                    control = null;
                    break;
            }
            if (control != null) {
                control.setSelected(result);
            }
            // Runs with a null control too, which setControlState ignores.
            setControlEnabled(control, dimmed, enabled);
        }

        @Override
        protected int getPriority() {
            return 5;
        }
    }

    /**
     * The playback controls that can be used by this fragment.
     */
    public enum ControlType {
        /**
         * Toggles between Play and Pause.
         */
        PLAY_PAUSE,
        /**
         * Toggles between Play and Stop.
         */
        PLAY_STOP,
        /**
         * Skips to the next track in the queue.
         */
        NEXT_TRACK,
        /**
         * Scans the current track.
         */
        SCAN,
        /**
         * Returns to the previous track in the queue.
         */
        PREVIOUS_TRACK,
        /**
         * Enables or disables shuffling of the play queue.
         */
        SHUFFLE,
        /**
         * Sets the repeat mode.
         */
        REPEAT,
        /**
         * Thumbs up for the current track.
         */
        THUMBS_UP,
        /**
         * Thumbs down for the current track.
         */
        THUMBS_DOWN,
        /**
         * Marks the current track as a favorite.
         */
        FAVORITE,
        /**
         * The seek bar.
         */
        SEEK_BAR
    }
}
