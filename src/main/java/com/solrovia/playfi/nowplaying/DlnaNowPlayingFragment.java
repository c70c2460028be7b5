/*
 * Now-playing screen for DLNA playback built on AbstractNowPlayingFragment. It answers the base
 * class's hooks with values read from the shared DlnaServerManager (repeat, shuffle, current item,
 * server name), fixed colours and a fixed control set. A PollingThread built with a 5000 ms value
 * drives UpdateControlsHandler, which finishes the activity when the current media server is no
 * longer listed. The poller is created in onCreate, stopped in onPause and onDestroyView, and
 * recreated in onResume. onResume also registers this fragment as a PlaybackListener, so
 * onMediaChanged can refresh the controls.
 */
package com.solrovia.playfi.nowplaying;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.dlna.ui.DlnaMainActivity;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.DlnaState;
import com.solrovia.playfi.sdk.dlna.ItemId;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.sdk.dlna.PlaybackListener;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show now playing view for DLNA.
 */
@SuppressWarnings("PointlessBooleanExpression")
public class DlnaNowPlayingFragment extends AbstractNowPlayingFragment implements PlaybackListener {

    private final String logTag8 = "DlnaNowPlayingActivityFragment - ";
    private UpdateControlsHandler updateHandler;
    private DlnaServerManager dlnaService;
    /**
     * Null while paused or after onDestroyView. onResume creates a new one only when it is null,
     * so a resume never starts a second poller alongside a running one.
     */
    private PollingThread checkAvailabilityTimer;

    @Override
    protected Zone getZone() {
        return appState.getCurrentZone();
    }

    @Override
    protected boolean isShuffleOn() {
        return dlnaService.isShuffleOn();
    }

    @Override
    protected void onPresetSaved() {
        // Builds the intent describing a saved preset: the DLNA source, the current item's
        // container art and name, the server icon, and a subtitle naming the zone's speakers.
        Intent presetDialog = new Intent();
        presetDialog.setAction("com.solrovia.playfi.dlna.show_saved_preset_dialog");
        presetDialog.putExtra("audio_content_source_enum", getAudioSource());
        presetDialog.putExtra("album_art_url_string", getContainerArtUrl2());
        presetDialog.putExtra("service_icon_drawable_res", R.drawable.dlna_server_icon);
        presetDialog.putExtra("title_text_string", getContainerName2());
        List<PlayFiDevice2> zoneSpeakers = controller.getDevices(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder playbackTarget = new StringBuilder();
        // The subtitle is the first speaker's name plus a count of the rest. For example, three
        // speakers give "<first name> (+2)", one speaker gives just its name, and a null or empty
        // list leaves it empty.
        if(zoneSpeakers != null && zoneSpeakers.size() > 0) {
            playbackTarget.append(zoneSpeakers.get(0).getName());
            if(zoneSpeakers.size() > 1) {
                playbackTarget.append(" (+");
                playbackTarget.append((zoneSpeakers.size()-1));
                playbackTarget.append(")");
            }
        }
        presetDialog.putExtra("sub_text_string", playbackTarget.toString());
        // The finished intent is handed to getLocalBroadcastManager().a.
        getLocalBroadcastManager().sendBroadcast(presetDialog);
    }

    /**
     * No state is saved or restored; the displayed values are read from DlnaServerManager each
     * time the views update.
     */
    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {

    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    /**
     * Returns the current item's container name only when a current item exists and f_2.c returns
     * true for the name; otherwise it returns an empty string instead of null.
     */
    private String getContainerName2() {
        String containerName = "";
        if (dlnaService.getCurrentItemId() != null && org.apache.commons.lang3.StringUtils.isNotBlank(dlnaService.getCurrentItemId().getContainerName())) {
            containerName = dlnaService.getCurrentItemId().getContainerName();
        }
        return containerName;
    }

    /**
     * Same rule as getContainerName2, but for the container art URL.
     */
    private String getContainerArtUrl2() {
        String containerArtUrl = "";
            if (dlnaService.getCurrentItemId() != null && org.apache.commons.lang3.StringUtils.isNotBlank(dlnaService.getCurrentItemId().getContainerArtUrl())) {
                containerArtUrl = dlnaService.getCurrentItemId().getContainerArtUrl();
            }
         return containerArtUrl;
    }

    @Override
    protected int getActionBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    /**
     * Resolves the theme's colorPrimary attribute, following references, and returns the resource
     * id it came from. resourceId is 0 when the attribute holds a literal colour instead of a
     * resource.
     */
    @Override
    protected int getDefaultActionBarColorRes() {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.resourceId;
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.resourceId;
    }

    @Override
    protected boolean isPresetSaveEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the queue menu item never appears.
        setHasOptionsMenu(true);
        dlnaService = DlnaServerManager.getInstance();
        // The cast requires the host activity to be a DlnaMainActivity; any other host throws
        // ClassCastException here.
        updateHandler = new UpdateControlsHandler((DlnaMainActivity) getActivity());
        // Started in onCreate, so availability polling begins before the view is shown and before
        // onResume.
        checkAvailabilityTimer = new PollingThread(updateHandler, 5000L, "DlnaCheckForMediaServerAvailability");
        checkAvailabilityTimer.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(logTag8, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_queue_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // If the player is not ready and the user clicks on the Queue Menu,
        // show a toast explaining what's going on.
        if (!player.isPlaying(getZone()) && !player.isPaused(getZone()) &&
                item.getItemId() == R.id.action_queue) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                    R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT);
            toast.show();

            // Consumes the click so the queue screen is not opened while nothing is playing or
            // paused.
            return true;
        }

        // Reached for the queue item only when the zone is playing or paused.
        if (item.getItemId() == R.id.action_queue) {
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.dlna.now_playing_queue_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getToolbarTintAttr() {
        return R.drawable.media_server_ab_main_icon;
    }

    @Override
    protected CharSequence getTitle() {
        // Falls back to an empty title when no server is selected.
        return DlnaServerManager.getInstance().getSelectedServer() != null
                ? DlnaServerManager.getInstance().getSelectedServer().getDeviceName() : "";
    }

    @Override
    protected boolean isSeekBarSupported() {
        return true;
    }

    @Override
    protected boolean isShuffleSupported() {
        return true;
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return dlnaService.getRepeatMode();
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.DLNA_MEDIA;
    }

    @Override
    protected void onRepeatClicked(View view) {
        // The manager's repeat mode changes first, then the base class handles the click.
        dlnaService.cycleRepeatMode();
        super.onRepeatClicked(view);
    }

    @Override
    protected void onShuffleClicked(View view) {
        DlnaServerManager manager = dlnaService;
        // Shuffle toggles by reading the manager's current flag and writing its negation.
        manager.setShuffle(!manager.isShuffleOn());
        super.onShuffleClicked(view);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Dlna_NowPlaying;
    }

    @Override
    protected ArrayList<AbstractNowPlayingFragment.ControlType> getPlaybackControls2() {
        ArrayList<AbstractNowPlayingFragment.ControlType> playbackControls = new ArrayList<>();

        playbackControls.add(AbstractNowPlayingFragment.ControlType.REPEAT);
        playbackControls.add(AbstractNowPlayingFragment.ControlType.PREVIOUS_TRACK);
        playbackControls.add(AbstractNowPlayingFragment.ControlType.PLAY_PAUSE);
        playbackControls.add(AbstractNowPlayingFragment.ControlType.NEXT_TRACK);
        playbackControls.add(AbstractNowPlayingFragment.ControlType.SHUFFLE);

        return playbackControls;
    }

    @Override
    protected void onViewDestroyed() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PlayFiAppCompatActivityWithMasterVolume) {

            // canSwipeTracks is true only when the zone is neither playing nor paused.
            boolean canSwipeTracks = !player.isPlaying(appState.getCurrentZone()) && !player.isPaused(appState.getCurrentZone());

            ((PlayFiAppCompatActivityWithMasterVolume) activity).setNowPlayingBackground(new ColorDrawable(ContextCompat.getColor(getThemedContext(), getDefaultActionBarColorRes())), canSwipeTracks);
        }
    }

    @Override
    public void onDestroyView() {

        // Stopping the poller here keeps it from driving updateHandler after the view is gone. The
        // handler reference is dropped as well.
        if (this.checkAvailabilityTimer != null) {
            this.checkAvailabilityTimer.stopPolling();
            this.checkAvailabilityTimer = null;
        }
        if (this.updateHandler != null) {
            this.updateHandler = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every pause calls dlnaService.stop() and stops the poller; onResume recreates only the
        // poller.
        dlnaService.stop();
        if (this.checkAvailabilityTimer != null) {
            this.checkAvailabilityTimer.stopPolling();
            this.checkAvailabilityTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume so onMediaChanged reaches this fragment.
        dlnaService.addListener(this);

        // An activity that is already finishing gets no new poller.
        if (!getActivity().isFinishing()) {
            if (this.checkAvailabilityTimer == null) {
                this.checkAvailabilityTimer = new PollingThread(updateHandler, 5000L, "DlnaCheckForMediaServerAvailability");
                this.checkAvailabilityTimer.start();
            }
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void updateNowPlayingViews(ImageView albumArtImageView,
                                         TextView songTitleView,
                                         TextView artistView,
                                         TextView albumNameView,
                                         boolean updateLrc) {
        // With no player, the host activity is closed unless it is already finishing.
        if (player == null && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
        setTrackText(songTitleView, artistView, albumNameView);
        setAlbumArt(albumArtImageView);
    }

    /**
     * Helper method to set track title, album and artist texts
     *
     */
    private void setTrackText(TextView songTitleView, TextView artistView, TextView albumNameView) {
        // Nothing is changed when there is no current item, so the views keep their previous text.
        ItemId currentItem = dlnaService.getCurrentItemId();

        if (currentItem != null) {
            songTitleView.setText(currentItem.getTitleName());

            // Layouts without an album view get artist and album joined in the artist view. Each
            // part is skipped when it is null or f_2.b returns true for it.
            if (albumNameView == null) {
                String onePaneString = "";

                if ((currentItem.getArtist() != null) && !org.apache.commons.lang3.StringUtils.isEmpty(currentItem.getArtist())) {
                    onePaneString = currentItem.getArtist();
                }

                if ((currentItem.getAlbum() != null) && !org.apache.commons.lang3.StringUtils.isEmpty(currentItem.getAlbum())) {
                    // The separator is added only when f_2.b returns false for the text built so
                    // far. For example, artist A and album B give "A - B" when both pass.
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(onePaneString)) {
                        onePaneString += " - ";
                    }
                    onePaneString += currentItem.getAlbum();
                }
                artistView.setText(onePaneString);
                // Selecting the TextView is what lets a marquee ellipsize scroll the combined
                // text.
                artistView.setSelected(true);
            } else {
                artistView.setText(currentItem.getArtist());
                albumNameView.setText(currentItem.getAlbum());
            }
        }
    }

    @Override
    public void onMediaChanged(Zone zone, PlaybackSource sourceType, MediaErrorCode error) {
        // Every media change shows the end-of-playlist toast, whatever zone, source or error is
        // passed in.
        final Context context = getActivity().getApplicationContext();
        final Toast toast = Toast.makeText(context, R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT);
        toast.show();

        // After the toast, any progress dialog is dismissed and the controls are refreshed.
        dismissProgressDialog();
        updateControls();
    }

    /**
     * Checks that the selected media server is still available and closes the activity when it is lost.
     */
    private static class UpdateControlsHandler extends Handler {
        /**
         * Held weakly, so a pending message does not keep the activity from being collected. A
         * collected activity makes handleMessage do nothing.
         */
        private final WeakReference<DlnaMainActivity> activityRef;

        private UpdateControlsHandler(DlnaMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DlnaMainActivity activity = activityRef.get();
            if (activity != null) {

                // Starts as not found and is cleared only when a listed server's UDN matches the
                // current server's UDN, ignoring case.
                boolean NotFound = true;
                // Any exception during the lookup is caught and ignored, which leaves NotFound
                // true, so a failed check also closes the activity.
                try {
                    List<MediaServer> list = DlnaServerManager.getInstance().getServers(true);
                    if (list != null && list.size() > 0) {
                        // A null current server keeps NotFound true, so the activity is closed as
                        // if the server were lost.
                        if (DlnaServerManager.getInstance().getCurrentServer() != null) {
                            for (MediaServer ms : list) {
                                if (ms.getDeviceUdn().equalsIgnoreCase(DlnaServerManager.getInstance().getCurrentServer().getDeviceUdn())) {
                                    AppLog.debug("UpdateControlsHandler : ", "DLNA Server is present !!!!!!");
                                    NotFound = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }

                // An activity that is already finishing is left alone.
                if (NotFound && !activity.isFinishing()) {
                    // The manager's browser state is set to MEDIA_SERVER_LOST before the activity
                    // is closed.
                    DlnaServerManager.getInstance().setBrowser(DlnaState.MEDIA_SERVER_LOST);
                    // getCallingActivity() is non-null only when the activity was started for a
                    // result; the caller's class name then decides how it exits.
                    if (activity.getCallingActivity() != null) {
                        String callingActivityClassName = activity.getCallingActivity().getClassName();
                        if (callingActivityClassName != null && callingActivityClassName.equalsIgnoreCase("com.solrovia.playfi.dlna.DlnaMainActivity")) {
                            // When the caller is one of the two DLNA screens, result code 869 is
                            // returned and playback is not stopped here.
                            activity.setResult(869);
                            activity.finish();
                        }
                        else if (callingActivityClassName != null && callingActivityClassName.equalsIgnoreCase("com.solrovia.playfi.dlna.SubContentActivity")) {
                            activity.setResult(869);
                            activity.finish();
                        }
                        else {
                            // For other callers, or no caller, playback on the current zone is
                            // stopped first, but only when its source is DLNA_MEDIA, so other
                            // sources keep playing.
                            if (PlayerManager.getInstance().getPlaybackSource(AppSession.getInstance().getCurrentZone()) == PlaybackSource.DLNA_MEDIA) {
                                PlayerManager.getInstance().stopPlayback(AppSession.getInstance().getCurrentZone());
                            }

                            activity.finish();
                        }
                    }
                    else {
                        if (PlayerManager.getInstance().getPlaybackSource(AppSession.getInstance().getCurrentZone()) == PlaybackSource.DLNA_MEDIA) {
                            PlayerManager.getInstance().stopPlayback(AppSession.getInstance().getCurrentZone());
                        }

                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Shows the player's album art for the current zone and falls back to getArtResId() when there
     * is none. Nothing changes when there is no current item or no view.
     */
    void setAlbumArt(ImageView view) {
        if (DlnaServerManager.getInstance().getCurrentItemId() != null && view != null) {
            Bitmap albumArtBitmap = player.getAlbumArt(false, appState.getCurrentZone());
            if (albumArtBitmap != null) {
                view.setImageBitmap(albumArtBitmap);
            } else {
                view.setImageResource(getArtResId());
            }
        }
    }
}
