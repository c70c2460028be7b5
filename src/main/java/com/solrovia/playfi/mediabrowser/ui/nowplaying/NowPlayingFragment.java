/*
 * Runs the local-media now-playing screen on top of the shared now-playing base class, which calls
 * these hooks for controls, colors, saved state and view updates. Repeat, shuffle and queue state
 * are read from and changed on the MediaController singleton. The song and art come from the
 * zone's player, but the controller's gapless track and art URL take over whenever the player is
 * neither loading nor buffering. The queue screen and the saved-preset dialog are requested
 * through local broadcasts. One dialog field, plus its type, typed name and invalid-name flag, is
 * saved in saveState so restoreSavedState can reopen the same playlist dialog.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.localmedia.PlaylistDialog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to create an instance of the Now Playing fragment. This fragment is
 * used to show the user a screen to allow them to play/pause/skip/shuffle/repeat the album,
 * as well as see basic information about the current album/song.
 */
public class NowPlayingFragment extends AbstractNowPlayingFragment implements PlaylistDialog.PlaylistDialogListener {
    /**
     * Bundle keys for saveState and restoreSavedState. The four dialog keys are written only after
     * a dialog has been created, so when they are missing the restore path reads back "not
     * showing".
     */
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";

    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";

    private final String currentMetadataKey = "com.solrovia.playfi.mediabrowser.current_metadata";
    private final String currentAlbumArtUriKey = "com.solrovia.playfi.mediabrowser.current_album_art_uri";

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Built once in onCreate: cached on disk, subsampled, decoded as RGB_565 (2 bytes per pixel),
     * with the default art shown while loading.
     */
    com.nostra13.universalimageloader.core.DisplayImageOptions displayImageOptions;
    private MediaController mediaController;

    /**
     * Art path captured when currentMetadata last changed. Later updates with the same song reuse
     * it, and it survives state saves.
     */
    private String currentAlbumArtUri;

    /**
     * Last song shown. It is compared by reference, so only a different Song instance counts as a
     * new track.
     */
    private Song currentMetadata;

    /**
     * The one playlist dialog created last. The show methods replace it, and onDestroyView
     * dismisses and clears it.
     */
    private AlertDialog dialog;

    /**
     * Text typed in the create-playlist dialog, kept so it can be restored into a rebuilt dialog.
     */
    private String currentPlaylistName;

    /**
     * Type of the dialog shown last, which picks the dialog that restoreSavedState rebuilds.
     */
    private PlaylistDialog.DialogType currentDialog;

    /**
     * Flag passed to the invalid-name dialog, saved so the same variant reappears.
     */
    private boolean invalidName;

    /**
     * Same singleton as mediaController. Used for repeat, shuffle and queue size.
     */
    private MediaController controller2;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_GenericService_NoSkin_NowPlaying;
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        // A fresh list on each call: repeat, previous, play/pause, next and shuffle, in that
        // order.
        ArrayList<ControlType> controlTypes = new ArrayList<>();
        controlTypes.add(ControlType.REPEAT);
        controlTypes.add(ControlType.PREVIOUS_TRACK);
        controlTypes.add(ControlType.PLAY_PAUSE);
        controlTypes.add(ControlType.NEXT_TRACK);
        controlTypes.add(ControlType.SHUFFLE);
        return controlTypes;
    }

    @Override
    protected boolean isSeekBarSupported() {
        return true;
    }

    @Override
    protected boolean isPresetSaveEnabled() {
        return true;
    }

    @Override
    protected int getToolbarTintAttr() {
        return R.drawable.music_player_list_icon;
    }

    @Override
    protected int getDefaultActionBarColorRes() {
        // Resolves the theme attribute through references and returns its resource id, not the
        // color value itself.
        Activity activity = getActivity();
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
        return tv.resourceId;
    }

    @Override
    protected RepeatMode getRepeatMode() {
        // Repeat and shuffle state are read from the controller, not the player.
        return controller2.getRepeatMode();
    }

    @Override
    protected boolean isShuffleOn() {
        return controller2.isShuffleOn();
    }

    protected void isSeekUnsupported() {
        // Sends the register-play-error broadcast. Called from onPlayPauseButtonClicked only while
        // the player is neither loading nor buffering.
        Intent playErrorIntent = new Intent();
        playErrorIntent.setAction("com.solrovia.playfi.mediabrowser.register_play_error_callback");
        getLocalBroadcastManager().sendBroadcast(playErrorIntent);
    }

    @Override
    protected void onPresetSaved() {
        // Packs the saved-preset dialog data into one broadcast: source, art URL, service icon,
        // playlist name as the title, and a summary of the zone's speakers as sub text.
        Intent savePresetIntent = new Intent();
        savePresetIntent.setAction("com.solrovia.playfi.mediabrowser.show_saved_preset_dialog");
        String albumArtUrl = mediaController.getAlbumArtUrl();

        // Local paths get a file:// prefix on API 28 and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (!mediaController.getAlbumArtUrl().startsWith("file://")) {
                albumArtUrl = "file://" + mediaController.getAlbumArtUrl();
            }
        }
        savePresetIntent.putExtra("audio_content_source_enum", getAudioSource());
        savePresetIntent.putExtra("album_art_url_string", albumArtUrl);
        savePresetIntent.putExtra("service_icon_drawable_res", R.drawable.music_player_list_icon);
        savePresetIntent.putExtra("title_text_string", mediaController.getPlaylistName());

        // Devices connected to the zone give the sub text as the first name plus a count of the
        // rest: three devices A, B, C give "A (+2)", one gives "A", and a null or empty list gives
        // "".
        List<PlayFiDevice2> devices = controller.getDevices(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder stringBuilder = new StringBuilder();
        if ((devices != null) && (devices.size() > 0)) {
            stringBuilder.append(devices.get(0).getName());
            if (devices.size() > 1) {
                stringBuilder.append(" (+");
                stringBuilder.append(devices.size() - 1);
                stringBuilder.append(")");
            }
        }
        savePresetIntent.putExtra("sub_text_string", stringBuilder.toString());
        getLocalBroadcastManager().sendBroadcast(savePresetIntent);
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        Activity activity = getActivity();
        TypedValue tv = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, tv, true);
        return tv.resourceId;
    }

    @Override
    protected int getActionBarColorRes() {
        // Unlike the default-color variants, this resolves against the themed context rather than
        // the activity theme.
        TypedValue tv = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
        return tv.resourceId;
    }

    @Override
    protected int getStatusBarColorRes() {
        TypedValue tv = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.colorPrimaryDark, tv, true);
        return tv.resourceId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Looks up the singletons once per fragment instance.
        controller2 = MediaController.getInstance();
        mediaController = MediaController.getInstance();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayImageOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        displayImageOptionsBuilder.cacheOnDisk(true);
        displayImageOptionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT);
        displayImageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        // getArtResId supplies the placeholder shown until the art finishes loading.
        displayImageOptionsBuilder.showImageOnLoading(getArtResId());
        displayImageOptions = displayImageOptionsBuilder.build();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppLog.logVerbose(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.mediabrowser_now_playing_fragment, menu);
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.LOCAL_MEDIA;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_queue: {
                // An empty queue only shows a toast. Otherwise the queue screen is requested by
                // broadcast rather than opened here.
                if (controller2.getQueue().size() <= 0) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Queue_is_empty, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_queue_fragment");
                    getLocalBroadcastManager().sendBroadcast(intent);
                }

                return true;
            }
            case R.id.action_add_to_playlist: {
                Song song = player.getCurrentSong(getZone());

                // Falls back to the controller's gapless track only when the player has no song
                // and is idle, so a track still loading or buffering is not added. If neither
                // source has a song, no dialog opens.
                if (song == null && !player.isLoadingOn(getZone()) && !player.isBuffering(getZone())) {
                    song = mediaController.getGaplessTrack();
                }

                if (song != null) {
                    showAddToPlaylistDialog(getActivity(), song);
                }

                return true;
            }
            case R.id.action_save_to_preset: {
                String title = mediaController.getPlaylistName();

                // A playlist named exactly [empty_preset] blocks preset saving with a toast and
                // consumes the event. Any other name is passed to the base class.
                if (title.equals("[empty_preset]")) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Invalid_Session, Toast.LENGTH_SHORT).show();

                    return true;
                } else {
                    return super.onOptionsItemSelected(item);
                }
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected synchronized void onPlayPauseButtonClicked(View view) {
        // The play-error broadcast goes out before the base handler runs and is skipped while the
        // player is loading or buffering.
        if (!player.isLoadingOn(getZone()) && !player.isBuffering(getZone())) {
            isSeekUnsupported();
        }
        super.onPlayPauseButtonClicked(view);
    }

    @Override
    protected void onRepeatButtonClicked(View view) {
        // The controller is updated before the base handler runs, so a read of getRepeatMode from
        // there already returns the new mode.
        controller2.cycleRepeatMode();
        super.onRepeatButtonClicked(view);
    }

    @Override
    protected void onShuffleButtonClicked(View view) {
        // Flips the controller's current shuffle state before delegating.
        controller2.setShuffleOn(!controller2.isShuffleOn(), true);
        super.onShuffleButtonClicked(view);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected Zone getZone() {
        return appState.getCurrentZone();
    }

    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {
        currentMetadata = (Song) savedInstanceState.getSerializable(currentMetadataKey);
        currentAlbumArtUri = savedInstanceState.getString(currentAlbumArtUriKey);

        Song song = player.getCurrentSong(getZone());

        // Same song lookup as the add-to-playlist menu action: the player's song first, then the
        // gapless track only when the player is idle.
        if (song == null && !player.isLoadingOn(getZone()) && !player.isBuffering(getZone())) {
            song = mediaController.getGaplessTrack();
        }

        // Defaults to false, so a bundle saved before any dialog existed reopens nothing.
        boolean isShowing = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        currentDialog = (PlaylistDialog.DialogType) savedInstanceState.getSerializable(currentDialogKey);
        invalidName = savedInstanceState.getBoolean(invalidNameKey, false);
        currentPlaylistName = savedInstanceState.getString(currentPlaylistNameKey);

        // A dialog is rebuilt only if it was visible and a song can be found; the already-added
        // dialog is skipped too when there is no song.
        if ((isShowing) && (song != null)) {
            switch(currentDialog) {
                case ADD_TO_PLAYLIST_DIALOG:
                    showAddToPlaylistDialog(getActivity(), song);
                    break;

                case CREATE_NEW_PLAYLIST_DIALOG:
                    // A saved null name becomes "" before it is passed to the create dialog.
                    if (currentPlaylistName == null) {
                        currentPlaylistName = "";
                    }

                    showCreateNewPlaylistDialogForSong(getActivity(), song, currentPlaylistName);
                    break;

                case INVALID_NAME_DIALOG:
                    showInvalidNameDialogForSong(getActivity(), invalidName, song);
                    break;

                case ALREADY_ADDED_TRACK_DIALOG:
                    showAlreadyAddedTrackDialog(getActivity());
                    break;
            }
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable(currentMetadataKey, currentMetadata);
        savedInstanceState.putString(currentAlbumArtUriKey, currentAlbumArtUri);

        // Dialog state is stored only after a dialog has been created. isShowing records whether
        // it was visible at save time.
        if (dialog != null) {
            savedInstanceState.putBoolean(alertDialogShowingKey, dialog.isShowing());
            savedInstanceState.putSerializable(currentDialogKey, currentDialog);
            savedInstanceState.putBoolean(invalidNameKey, invalidName);
            savedInstanceState.putString(currentPlaylistNameKey, currentPlaylistName);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses the dialog along with the view and drops the reference. Reopening it is left
        // to restoreSavedState.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void updateNowPlayingViews(ImageView albumArtImageView, TextView topTextView, TextView middleTextView,
                                         TextView bottomTextView, boolean trackStarted) {
        AppLog.logDebug(logTag, this + " trackStarted - " + trackStarted);

        boolean albumArtChanged = false;

        Song song = player.getCurrentSong(getZone());
        boolean usingFallback = false;

        // While the player is idle (not loading and not buffering), the controller's gapless track
        // replaces the player's song even when that song is non-null, and usingFallback records
        // that source.
        if (!player.isLoadingOn(getZone()) && !player.isBuffering(getZone())) {
            song = mediaController.getGaplessTrack();
            usingFallback = true;
        }

        // A null song keeps the previous metadata on screen. Because the check is by reference, a
        // refresh with the same Song object leaves the stored art path alone.
        if ((song != null) && (song != currentMetadata)) {
            albumArtChanged = true;
            currentMetadata = song;
        }

        if (currentMetadata != null) {
            topTextView.setText(currentMetadata.getSongName());

            // With no bottom view, artist and album share the middle line, e.g. "Artist - Album",
            // and setSelected allows the line to scroll if it is set up as a marquee.
            if (bottomTextView == null) {
                middleTextView.setText(currentMetadata.getArtistName() + " - " + currentMetadata.getAlbumName());

                middleTextView.setSelected(true);
            } else {
                middleTextView.setText(currentMetadata.getArtistName());
                bottomTextView.setText(currentMetadata.getAlbumName());
            }

            String albumArtUri = player.getArtPath(getZone());

            // The player's art path comes first. The controller's art URL is used only in fallback
            // mode, when the player has none and is still idle.
            if (usingFallback && albumArtUri == null && !player.isLoadingOn(getZone()) && !player.isBuffering(getZone())) {
                albumArtUri = mediaController.getAlbumArtUrl();
            }

            // The art path is recorded only on a song change, so currentAlbumArtUri keeps the
            // value taken at that change.
            if (albumArtChanged) {
                currentAlbumArtUri = albumArtUri;
            }

            // Tells the player whether this update came from the gapless fallback.
            player.setUsingFallback(usingFallback);

            AppLog.logInfo(logTag, "onUpdateMetadata - albumArtURI: " + currentAlbumArtUri);

            if (currentAlbumArtUri != null) {
                try {
                    String albumArtUrl = currentAlbumArtUri;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        albumArtUrl = "file://" + currentAlbumArtUri;
                    }

                    imageLoader.displayImage(albumArtUrl, albumArtImageView, displayImageOptions);
                } catch (NullPointerException e) {
                    // A NullPointerException while loading the art is logged, and the default art
                    // is shown instead of crashing.
                    AppLog.error(logTag, "onUpdateMetadata - NullPointerException when dealing " +
                            "with Album Art (Possible Corruption!) - Using Default Album Art!", e);
                    albumArtImageView.setImageResource(getArtResId());
                }
            } else {
                // With no art path, or below with no metadata at all, the default art from
                // getArtResId is shown.
                albumArtImageView.setImageResource(getArtResId());
            }
        } else {
            AppLog.logError(logTag, "onUpdateMetadata - metadata was null");
            albumArtImageView.setImageResource(getArtResId());
        }
    }

    @Override
    public void onCreateNewPlaylistNameChanged(String text) {
        AppLog.logDebug(logTag, "onCreateNewPlaylistTextChanged - " + text);
        // Stored on each edit so saveState can keep partly typed names.
        currentPlaylistName = text;
    }

    public void showAddToPlaylistDialog(Context context, Song metadata) {
        AppLog.logDebug(logTag, "onAddToPlaylistClicked");

        // Each show method records currentDialog and replaces the dialog field; saveState and
        // onDestroyView rely on both.
        currentDialog = PlaylistDialog.DialogType.ADD_TO_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createAddToPlaylistDialog(context, metadata, this);
        dialog.show();
    }

    @Override
    public void showCreateNewPlaylistDialogForSong(Context context, Song metadata, String playlistName) {
        AppLog.logDebug(logTag, "onCreateNewPlaylistClicked - currentPlaylistName: " + playlistName);

        currentPlaylistName = playlistName;
        currentDialog = PlaylistDialog.DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createNewPlaylistDialog(context, metadata, this, playlistName);
        dialog.show();
    }

    @Override
    public void showInvalidNameDialogForSong(Context context, boolean invalidName, Song metadata) {
        AppLog.logDebug(logTag, "onInvalidNameClicked");

        // This path dismisses the previous dialog before replacing it. The other show methods
        // overwrite the field without dismissing it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        currentDialog = PlaylistDialog.DialogType.INVALID_NAME_DIALOG;
        // Kept so saveState can store it and the same variant reappears after recreation.
        this.invalidName = invalidName;
        dialog = PlaylistDialog.createInvalidNameDialog(context, invalidName, metadata, this);
        dialog.show();
    }

    @Override
    public void showAlreadyAddedTrackDialog(Context context) {
        AppLog.logDebug(logTag, "onAlreadyAddedTrackClicked");

        currentDialog = PlaylistDialog.DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialog.createAlreadyAddedDialog(context);
        dialog.show();
    }

}
