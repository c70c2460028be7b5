/*
 * Foreground service that starts a preset on a zone. Each start reads the playback implementation,
 * devices, primary device, zone, preset and unpair flag from intent extras and hands them to a
 * PlaybackAsyncTask. On its background thread the task activates the zone on the primary device,
 * polling for up to 25 one-second steps, and then links the other devices, polling for up to 15
 * steps. It then applies the preset's per-device volumes and asks the PresetPlayback to stop and
 * start the zone. When the work ends, onPostExecute builds a completion intent carrying the
 * PlayerError and zone and passes it to localBroadcastManager.
 */
package com.solrovia.playfi.preset.playback;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.PresetHelper;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.QualityLevel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This Service is responsible for taking care of everything it takes to playback a preset.
 */
public class StartPresetPlaybackNotificationService extends Service {

    //<editor-fold desc="Service Management">
    @Override
    public IBinder onBind(final Intent intent) {
        // The service works only through started intents delivered to onStartCommand; binding
        // always throws.
        throw new UnsupportedOperationException("Bind is not supported");
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {

        // Runs on every start, before the extras are read, so the notification appears even when
        // intent is null.
        startForeground(109952, buildNotification());

        // Reassigned on each start; each PlaybackAsyncTask keeps the value it was given when it
        // was created.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // With a null intent only the notification is shown: no playback runs and no completion
        // intent is sent.
        if (intent != null) {
            // A missing extra comes back as null. runPlayback dereferences primaryDevice and
            // preset straight away and always iterates devices, so those three extras are
            // required.
            PresetPlayback mPresetServicePlaybackInterface = (PresetPlayback) intent.getSerializableExtra(StartPresetPlaybackNotificationService.START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_CALLBACK);
            ArrayList<PlayFiDevice2> mDeviceList = (ArrayList<PlayFiDevice2>) intent.getSerializableExtra(StartPresetPlaybackNotificationService.START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_DEVICE_LIST);
            PlayFiDevice2 mPrimaryDevice = (PlayFiDevice2) intent.getSerializableExtra(StartPresetPlaybackNotificationService.START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_PRIMARY_DEVICE);
            Zone mZoneEnum = (Zone) intent.getSerializableExtra(StartPresetPlaybackNotificationService.START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_ZONE);
            Preset mPreset = (Preset) intent.getSerializableExtra(StartPresetPlaybackNotificationService.START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_PRESET);
            // Defaults to false when the extra is absent.
            boolean unpairBeforePairing = intent.getBooleanExtra(StartPresetPlaybackNotificationService.START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_UNPAIR, false);

            AppLog.info("StartPresetPlaybackNotificationService", String.format(Locale.getDefault(), "mPresetServicePlaybackInterface: %s, mDeviceList: %s, mPrimaryDevice: %s, mZoneEnum: %s, mPreset: %s, unpairBeforePairing: %b",
                    mPresetServicePlaybackInterface, mDeviceList, mPrimaryDevice, mZoneEnum, mPreset, unpairBeforePairing));
            startPlayback(mPresetServicePlaybackInterface, mDeviceList, mPrimaryDevice, mZoneEnum, mPreset, unpairBeforePairing);
        }

        // START_NOT_STICKY means the system does not recreate the service to redo a start after it
        // is killed.
        return Service.START_NOT_STICKY;
    }

    @SuppressWarnings({"OverlyComplexAnonymousInnerClass", "deprecation"})
    private Notification buildNotification() {

        final Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification opens MainActivity as a launcher entry. FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent that has request code 0.
        final PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        final Resources resources = getResources();
        final String notificationContentText = resources.getString(R.string.Preset_Starting);
        final String notificationTitle = resources.getString(R.string.App_Name);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "playback");
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentIntent(pIntent);
        builder.setContentText(notificationContentText);
        builder.setContentTitle(notificationTitle);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The big text repeats the content text so it can expand instead of being cut off.
        bigTextStyle.bigText(notificationContentText);
        builder.setStyle(bigTextStyle);

        return builder.build();
    }

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the task from the most recent start; a later start overwrites the reference.
     */
    private BackgroundTask2<Void, Void, PlayerError> playbackTask;

    private void startPlayback(final PresetPlayback playback,
                               final ArrayList<PlayFiDevice2> devices,
                               final PlayFiDevice2 primaryDevice,
                               final Zone zone,
                               final Preset preset,
                               final boolean unpair) {
        this.playbackTask = new PlaybackAsyncTask(this.localBroadcastManager, playback, devices, primaryDevice, zone, preset, unpair).execute();
    }

    /**
     * Runs on the task's background thread and blocks through sleeps. It returns
     * COULD_NOT_CONNECT_TO_STREAMING_SERVER only when pairing times out; otherwise it returns
     * whatever startPreset returns. Cancelling the task ends the wait loops early, but volume
     * overrides and the start still run after that.
     */
    private PlayerError runPlayback(final PlaybackAsyncTask asyncTask,
                                    final PresetPlayback playback,
                                    final ArrayList<PlayFiDevice2> devices,
                                    final PlayFiDevice2 primaryDevice,
                                    final Zone zone,
                                    final Preset preset,
                                    final boolean unpair) {
        // Both limits count one-second sleeps, so they give about 25 seconds to pair and 15
        // seconds to link.
        final int pairTimeoutCounterMax = 25;
        final int linkTimeoutCounterMax = 15;
        final PlayFiController playFiController = PlayFiController.getInstance();
        InputSource2 inputSource = InputSource2.PLAY_FI;
        final String label = primaryDevice.getName();
        // Critical listening is chosen only when all of these hold: the preset asks for it; the
        // primary device is flagged capable or its lowercased name is in
        // AppSession.criticalListeningDeviceNames; and PresetHelper reports no critical listening
        // device already present.
        if (preset.isCriticalListening() && ((primaryDevice.supportsCriticalListening() || AppSession.criticalListeningDeviceNames.contains(label.toLowerCase()))) && !PresetHelper.hasCriticalListeningDevice()) {
            inputSource = InputSource2.CRITICAL_LISTENING;
        }

        if (unpair) {
            playFiController.setZoneActive(zone);
            // When unpair is set, the zone is made active and the thread waits a fixed 5 seconds
            // before the active check below.
            SystemClock.sleep(5000);
        }

        // If the zone is already active, selection, pairing and linking are all skipped, and the
        // code goes straight to volume overrides and the start.
        if (!playFiController.isZoneActive(zone)) {
            try {
                // A failure here is ignored; the poll below still decides the outcome through its
                // timeout.
                playFiController.selectSourceInZone(primaryDevice, zone, inputSource);
            } catch (PlayFiDevice2.DeviceException e) {
                //ignored
            }

            int counter = 0;
            // Each pass sleeps first and then checks. Only inactive polls advance the counter.
            // Example: if the zone becomes active on the 3rd poll, the loop breaks after about 3
            // seconds; if it is still inactive on the 25th poll, the method returns the error.
            // Cancellation leaves the loop with no error.
            while (!asyncTask.isCancelled() && counter < pairTimeoutCounterMax) {
                AppLog.debug("StartPresetPlaybackNotificationService", "PresetPlaybackAsyncTask - Pair Counter [" + counter + "]");
                SystemClock.sleep(1000);

                if (!playFiController.isZoneActive(zone)) {
                    counter++;
                    if (counter >= pairTimeoutCounterMax) {
                        return PlayerError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                    }
                } else {
                    AppLog.info("StartPresetPlaybackNotificationService", "Paired to device [" + primaryDevice.getLabel() + "], Continuing PresetPlaybackAsyncTask");
                    if (inputSource == InputSource2.CRITICAL_LISTENING) {
                        // High quality is requested only after pairing succeeds and only for the
                        // critical listening input.
                        PlayerManager.getInstance().setQuality(zone, QualityLevel.HIGH);
                    }
                    break;
                }
            }

            for (final PlayFiDevice2 device : devices) {
                // Every device except the primary gets a link request, and each device's failure
                // is ignored on its own.
                if (!(device.equals(primaryDevice))) {
                    try {
                        AppLog.debug("StartPresetPlaybackNotificationService", "PresetPlaybackAsyncTask - Linking [" + device.getLabel() + "]");
                        playFiController.setDeviceInZone(device, zone);
                    } catch (PlayFiDevice2.DeviceException e) {
                        //ignored
                    }
                }
            }

            int linkTimeoutCounter = 0;
            // Linking counts as done once every non-primary device reports being in the zone.
            // Running out of attempts is not an error: playback goes on with whichever devices
            // linked. If the list holds only the primary device, the first poll succeeds after one
            // second.
            while (!asyncTask.isCancelled() && linkTimeoutCounter < linkTimeoutCounterMax) {
                AppLog.debug("StartPresetPlaybackNotificationService", "PresetPlaybackAsyncTask - Link Counter [" + linkTimeoutCounter + "]");
                SystemClock.sleep(1000);

                boolean linked = true;
                for (final PlayFiDevice2 device : devices) {
                    if (!device.equals(primaryDevice) && !playFiController.hasDeviceInZone(device, zone)) {
                        linked = false;
                        break;
                    }
                }

                if (linked) {
                    AppLog.info("StartPresetPlaybackNotificationService", "PresetPlaybackAsyncTask Linked to all device");
                    break;
                }
                linkTimeoutCounter++;
            }
        }

        // Runs on every path that reaches here, including a link timeout or an already-active
        // zone, and covers the primary device too.
        applyVolumeOverrides(devices, zone, preset, playFiController);

        // The zone is stopped before startPreset is called.
        playback.stopZone(zone);

        return playback.startPreset(preset, zone);
    }

    /**
     * deviceNames, volumeLevels and volumeOverrides are read as parallel lists sharing one index.
     * For each device, the aliases are tried in order, and the first alias that is found with its
     * override set applies that index's volume and ends the search. Example: names [A, B],
     * overrides [false, true], levels [20, 35]; a device with alias B gets index 1 and volume 35.
     * An alias whose override is false does not stop the search.
     */
    private void applyVolumeOverrides(final ArrayList<PlayFiDevice2> devices, final Zone zone, final Preset preset, final PlayFiController playFiController) {
        final List<String> deviceNames = preset.getDeviceNames();
        final List<Integer> volumeLevels = preset.getVolumeLevels();
        final List<Boolean> volumeOverrides = preset.getVolumeOverrides();
        for (final PlayFiDevice2 device : devices) {
            for (final String alias : device.getAliases()) {
                final int deviceIndex = deviceNames.indexOf(alias);
                if (deviceIndex != -1 && volumeOverrides.get(deviceIndex)) {
                    final int volume = volumeLevels.get(deviceIndex);
                    try {
                        AppLog.debug("StartPresetPlaybackNotificationService", "PresetPlaybackAsyncTask - Volume Override [" + device.getLabel() + "] with [" + volume + "]");
                         playFiController.setDeviceZoneVolume(device, volume, zone);
                    } catch (PlayFiDevice2.DeviceException e) {
                        //ignored
                    }
                    break;
                }
            }
        }
    }

    @SuppressWarnings({"LeakyInnerClass"})
    private class PlaybackAsyncTask extends BackgroundTask<Void, Void, PlayerError> {

        PlaybackAsyncTask(final LocalBroadcastManager localBroadcastManager,
                          final PresetPlayback playback,
                          final ArrayList<PlayFiDevice2> devices,
                          final PlayFiDevice2 primaryDevice,
                          final Zone zone,
                          final Preset preset,
                          final boolean unpair) {
            this.localBroadcastManager = localBroadcastManager;
            this.playback = playback;
            this.devices = devices;
            this.primaryDevice = primaryDevice;
            this.zone = zone;
            this.preset = preset;
            this.unpair = unpair;
        }

        private final LocalBroadcastManager localBroadcastManager;
        private final PresetPlayback playback;
        private final ArrayList<PlayFiDevice2> devices;
        private final PlayFiDevice2 primaryDevice;
        private final Zone zone;
        private final Preset preset;
        private final boolean unpair;

        @Override
        protected PlayerError doInBackground(final Void... params) {
            return runPlayback(this, this.playback, this.devices, this.primaryDevice, this.zone, this.preset, this.unpair);
        }

        @Override
        protected void onPostExecute(PlayerError startPreset) {
            super.onPostExecute(startPreset);

            Intent serviceCompleteIntent = new Intent();
            serviceCompleteIntent.setAction(StartPresetPlaybackNotificationService.PRESET_PLAYBACK_NOTIFICATION_SERVICE_COMPLETE_ACTION);
            serviceCompleteIntent.putExtra(StartPresetPlaybackNotificationService.PRESET_PLAYBACK_NOTIFICATION_SERVICE_COMPLETE_ACTION_EXTRA_PLAYER_ERROR, startPreset);
            serviceCompleteIntent.putExtra(StartPresetPlaybackNotificationService.PRESET_PLAYBACK_NOTIFICATION_SERVICE_COMPLETE_ACTION_EXTRA_ZONE, this.zone);
            // The sling extra is always false in this service.
            serviceCompleteIntent.putExtra(StartPresetPlaybackNotificationService.PRESET_PLAYBACK_NOTIFICATION_SERVICE_COMPLETE_ACTION_EXTRA_SLING, false);

            // Passed to localBroadcastManager's a method.
            this.localBroadcastManager.sendBroadcast(serviceCompleteIntent);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Constants">
    public static final String PRESET_PLAYBACK_NOTIFICATION_SERVICE_COMPLETE_ACTION = "com.solrovia.playfi.preset.preset_playback_notification_service_complete";
    /**
     * The completion action and its extra keys are public so code outside this class can read the
     * result intent.
     */
    public static final String PRESET_PLAYBACK_NOTIFICATION_SERVICE_COMPLETE_ACTION_EXTRA_PLAYER_ERROR = "com.solrovia.playfi.preset.preset_playback_notification_service_error_enum";
    public static final String PRESET_PLAYBACK_NOTIFICATION_SERVICE_COMPLETE_ACTION_EXTRA_ZONE = "com.solrovia.playfi.preset.preset_playback_notification_service_zone";
    public static final String PRESET_PLAYBACK_NOTIFICATION_SERVICE_COMPLETE_ACTION_EXTRA_SLING = "com.solrovia.playfi.preset.preset_playback_notification_service_sling";
    /**
     * Keys for the start intent's extras. All of them except the preset key are private, so only
     * code in this class can name them.
     */
    private static final String START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_CALLBACK = "com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_callback";
    private static final String START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_DEVICE_LIST = "com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_device_list";
    private static final String START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_PRIMARY_DEVICE = "com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_primary_device";
    private static final String START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_ZONE = "com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_zone";
    public static final String START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_PRESET = "com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_preset";
    private static final String START_PRESET_PLAYBACK_SERVICE_INTENT_EXTRA_UNPAIR = "com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_unpair";
    //</editor-fold>

}
