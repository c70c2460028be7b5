/*
 * Drives the Amazon now-playing screen on top of AbstractNowPlayingFragment, reading the current
 * track and container from AmazonSession and the zone from PlayerRegistry. c must run first: it
 * stores the session in amazonController, which the shuffle, repeat and seek members use. It also
 * registers PlayControlsUpdateReceiver for the hide_progress_dialog_and_update_play_controls
 * action, which onViewDestroyed later unregisters. Repeat and shuffle clicks show the progress
 * dialog and do the session call on a new thread, whose runnable then sends that action; the end
 * of an external shuffle sends it too. Seek-bar touches report STOP and START playback events
 * through PlaybackActionTask.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.SpeakerController;
import com.solrovia.playfi.sdk.player.PlaybackUtils;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.amazon.AmazonErrorCode;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.GroupSettings;
import com.solrovia.playfi.sdk.amazon.PlaybackEventType;
import com.solrovia.playfi.sdk.amazon.TrackDefinition;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NowPlayingFragment extends AbstractNowPlayingFragment {

    private final String logTag6 = "com.solrovia.playfi";
    private final String logPrefix = "NowPlayingFragment - ";
    /**
     * Package-private so HideProgressRunnable and HideProgressAndStopRunnable can call it from
     * their threads; it is null until c runs.
     */
    AmazonSession amazonController;
    /**
     * Cached by updateNowPlayingViews; shouldUpdateAlbumArt compares it with the session's track,
     * and the seek reports take its event collector.
     */
    private TrackInstance currentTrack;
    /**
     * Kept so onViewDestroyed can unregister the same receiver that c registered.
     */
    private BroadcastReceiver updateReceiver;

    @Override
    protected boolean isControlUpdatable(ControlType controlType) {
        // No control type is ever reported as updatable.
        return false;
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        return new ArrayList<> (Arrays.asList(ControlType.REPEAT,ControlType.PREVIOUS_TRACK, ControlType.PLAY_PAUSE, ControlType.NEXT_TRACK, ControlType.SHUFFLE));
    }

    @Override
    protected boolean shouldUpdateAlbumArt() {
        // False when nothing is cached yet or when the cached track no longer equals the session's
        // current track.
        return currentTrack != null && currentTrack.equals(amazonController.getCurrentTrack());
    }

    @Override
    protected CharSequence getTitle() {
        ContainerInfo2 albumItem = AmazonSession.getInstance().getCurrentContainer();
        return albumItem != null ? albumItem.getTitle()
                : "";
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
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.AMAZON_TRACK;
    }

    /**
     * No state is kept; currentTrack is re-read from AmazonSession whenever the views update.
     */
    @Override
    protected void restoreSavedState(Bundle savedState) {}

    @Override
    protected void saveState(Bundle state) {}

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Amazon_NowPlaying;
    }

    @Override
    protected boolean isPresetSaveEnabled() {
        return true;
    }

    @Override
    protected void onPresetSaved() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.amazon.show_saved_preset_dialog");
        i.putExtra("audio_content_source_enum", getAudioSource());
        i.putExtra("album_art_url_string", getAlbumArtUrl());
        i.putExtra("service_icon_drawable_res", R.drawable.amazon_list_icon);
        i.putExtra("title_text_string", getTitleText());

        List<PlayFiDevice2> connectedZones = SpeakerController.getDevices(getZone(), SortOrder.CONNECTED_TO_ZONE);

        StringBuilder sb = new StringBuilder();
        // Example: three connected devices, the first named Kitchen, give the sub text "Kitchen
        // (+2)"; one device gives just its name, and none gives an empty string.
        if (connectedZones != null && connectedZones.size() > 0) {
            sb.append(connectedZones.get(0).getName());
            if (connectedZones.size() > 1) {
                sb.append(" (+").append(connectedZones.size() - 1).append(")");
            }
        }

        i.putExtra("sub_text_string", sb.toString());

        getLocalBroadcastManager().sendBroadcast(i);
    }

    @Override
    protected void onRepeatButtonClicked(View rootView) {
        // The dialog is shown before the thread starts, so the hide action sent by the runnable
        // always follows it; super runs without waiting for the thread.
        showProgressDialog();
        new Thread(new HideProgressAndStopRunnable(this)).start();
        super.onRepeatButtonClicked(rootView);
    }

    @Override
    protected void onShuffleButtonClicked(View rootView) {
        showProgressDialog();
        new Thread(new HideProgressRunnable(this)).start();
        super.onShuffleButtonClicked(rootView);
    }

    @Override
    protected void onExternalShuffleStarted() {
        // Paired with onExternalShuffleFinished, which sends the same hide action that the click
        // runnables send.
        showProgressDialog();
    }

    @Override
    protected void onExternalShuffleFinished() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.hide_progress_dialog_and_update_play_controls");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean isShuffleOn() {
        return amazonController.isShuffleOn();
    }

    @Override
    protected boolean isShuffleSupported() {
        return amazonController.isShuffleSupported();
    }

    @Override
    protected RepeatMode getRepeatMode() {
        return amazonController.getRepeatMode();
    }

    @Override
    protected boolean onSeekBarStart(SeekBar seekBar) {
        super.onSeekBarStart(seekBar);
        AppLog.log(logTag6, logPrefix + "AMAZON reporting  onStartTrackingTouch");
        // Progress is treated as a percent of the zone duration, and the truncated product is
        // multiplied by 1000; for example, progress 50 with duration 200 gives 100, then 100000.
        long position = (int) (.01 * seekBar.getProgress() * PlaybackUtils.getDuration(getZone())) * 1000;
        // Touch start is reported as a STOP with the USER_SEEK_STOP reason at the position where
        // the drag begins.
        new PlaybackActionTask(PlaybackEventType.STOP,GroupSettings.USER_SEEK_STOP,currentTrack.getPlaybackEventCollector(),position).execute();
        return false;
    }

    @Override
    protected boolean disableSeekBar(SeekBar seekBar) {
        super.disableSeekBar(seekBar);
        AppLog.log(logTag6, logPrefix + "AMAZON reporting  onStopTrackingTouch");
        long position = (int) (.01 * seekBar.getProgress() * PlaybackUtils.getDuration(getZone())) * 1000;
        // Touch release reports a START with USER_SEEK at the released position, after the STOP
        // sent by onSeekBarStart.
        new PlaybackActionTask(PlaybackEventType.START,GroupSettings.USER_SEEK,currentTrack.getPlaybackEventCollector(),position).execute();

        return false;
    }

    @Override
    protected boolean isSeekBarSupported() {
        return true;
    }

    @Override
    protected void updateNowPlayingViews(ImageView imageView, TextView titleTv, TextView subtextTv,
                                      TextView subtextTv2, boolean portraitLandscapeOrTablet) {
        // Refreshes the cache used by shouldUpdateAlbumArt and the seek reports; with no track or
        // no definition, the views are left unchanged.
        currentTrack = AmazonSession.getInstance().getCurrentTrack();

        if(currentTrack != null && currentTrack.getTrackDefinition() != null) {
            TrackDefinition trackDef = currentTrack.getTrackDefinition();
            titleTv.setText(trackDef.getTitle());
            // With no second subtext view, artist and album share subtextTv; otherwise each gets
            // its own view.
            if(subtextTv2 == null) {
                String subtext = "";
                if(trackDef.getArtistName() != null && !org.apache.commons.lang3.StringUtils.isEmpty(trackDef.getArtistName())) {
                    subtext += trackDef.getArtistName();
                }
                if(trackDef.getAlbumName() != null && !org.apache.commons.lang3.StringUtils.isEmpty(trackDef.getAlbumName())) {
                    // Whether the " - " separator is added depends on f_2.b's result for the text
                    // built so far; when it returns false for "A", artist A and album B give "A -
                    // B".
                    subtext = org.apache.commons.lang3.StringUtils.isEmpty(subtext) ? subtext
                        : subtext + " - ";
                    subtext += trackDef.getAlbumName();
                }
                subtextTv.setText(subtext);
                subtextTv.setSelected(true);
            } else {
                subtextTv.setText(trackDef.getArtistName());
                subtextTv2.setText(trackDef.getAlbumName());
            }
            // Album art is looked up for PlayerRegistry's current zone, with getArtResId as the
            // fallback image when none comes back.
            Bitmap albumArt = PlaybackUtils.getAlbumArt(false,ApplicationSingleton.getInstance().getCurrentZone());
            if (albumArt != null) {
                imageView.setImageBitmap(albumArt);
            } else {
                imageView.setImageResource(getArtResId());
            }
        }
    }

    private String getTitleText() {
        ContainerInfo2 albumItem = AmazonSession.getInstance().getCurrentContainer();
        return albumItem != null ? albumItem.getTitle()
                : "";
    }

    private String getAlbumArtUrl() {
        ContainerInfo2 albumItem = AmazonSession.getInstance().getCurrentContainer();
        // Empty string when there is no container or no image URL, so the preset extra is never
        // null.
        return albumItem != null && albumItem.getArtUrl() != null ? albumItem.getArtUrl()
                : "";
    }

    @Override
    protected Zone getZone() {
        return ApplicationSingleton.getInstance().getCurrentZone();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        amazonController = AmazonSession.getInstance();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.amazon.hide_progress_dialog_and_update_play_controls");

        updateReceiver = new PlayControlsUpdateReceiver(this);
        // Registered here and removed in onViewDestroyed; each hide action sent by the runnables
        // or by onExternalShuffleFinished reaches this receiver.
        getLocalBroadcastManager().registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onViewDestroyed() {
        // Unregisters the receiver that c registered before the superclass teardown runs.
        getLocalBroadcastManager().unregisterReceiver(updateReceiver);
        super.onViewDestroyed();
    }

    /**
     * Shows the progress dialog, reports one playback event in doInBackground, and dismisses the
     * dialog in onPostExecute.
     */
    private class PlaybackActionTask extends BackgroundTask<Void, Void, AmazonErrorCode> {
        /**
         * action holds the event type and eventType holds the reason; they are passed in that
         * order to reportPlaybackEvent.
         */
        private final PlaybackEventType action;
        private final GroupSettings eventType;
        private final String playbackEventCollector;
        private final long position;

        PlaybackActionTask(PlaybackEventType action, GroupSettings eventType, String playbackEventCollector, long position) {
            this.action = action;
            this.eventType = eventType;
            this.playbackEventCollector = playbackEventCollector;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected AmazonErrorCode doInBackground(Void... voids) {
            amazonController.reportPlaybackEvent(action,eventType,playbackEventCollector,position);
            // SUCCESS is returned regardless of the report, so onPostExecute always just dismisses
            // the dialog.
            return AmazonErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(AmazonErrorCode errorCode) {
            super.onPostExecute(errorCode);
            dismissProgressDialog();
        }
    }
}
