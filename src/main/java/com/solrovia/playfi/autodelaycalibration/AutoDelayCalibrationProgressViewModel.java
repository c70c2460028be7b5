/*
 * Runs an audio-delay calibration for one PlayFi device and reports each step as a StateEnum
 * through LiveData. startCalibration first clears the device's DSP delay, then pairs ZONE_3 with
 * the device. Once pairing succeeds, a sine wave is generated, recording to a WAV file starts, and
 * the wave is streamed over RTP. When streaming ends, the recording is cross-checked against a
 * freshly generated wave to get a delay, which is written back to the device as a DSP delay. The
 * background tasks pass control along through their onPostExecute handlers. They share the device,
 * renderScript, the two AtomicLong timestamps and resultLiveData, and observeState must run before
 * anything posts a state.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.renderscript.RenderScript;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressViewModel.Result.StateEnum;
import com.solrovia.playfi.directstream.SolroviaRtpSender;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Acts as the controller's PairingEventListener once observeState registers it, so pairing and
 * discovery events arrive through onStateChanged.
 */
public class AutoDelayCalibrationProgressViewModel extends AndroidViewModel implements PairingEventListener {

    /**
     * Non-null only while pairing is pending; both the STATE_PAIRED handler and the task's own
     * onPostExecute set it back to null.
     */
    PairingCounterTask pairingTask;

    private AudioPlaybackPrepTask audioPrepTask;
    private AudioRecordTask audioRecordTask;
    private DirectStreamPlaybackTask directStreamTask;
    private final PlayFiController controller = PlayFiController.getInstance();
    private final PlayerManager playerManager = PlayerManager.getInstance();
    private CalibrationTask calibrationTask;
    private DspDelayTask dspDelayTask;
    private RenderScript renderScript;
    /**
     * The ZONE_3 volume read just before it is forced to 40; onPlaybackSuccess restores it, but
     * the failure path leaves the volume at 40.
     */
    private int savedVolume;
    /**
     * Handed to playDirectStream by reference. Besides that call, only CalibrationTask reads it,
     * subtracting recordingStart from it in nanoseconds.
     */
    private final AtomicLong startTimestamp = new AtomicLong();
    /**
     * Estimated wall-clock nanosecond time of the first recorded sample, written once per
     * recording by AudioRecordTask.
     */
    private final AtomicLong recordingStart = new AtomicLong();
    /**
     * Created lazily by observeState; postState dereferences it directly, so no state may be
     * posted before observeState has run.
     */
    private MutableLiveData<Result> resultLiveData;
    PlayFiDevice2 device;
    /**
     * Set when checkZonesAndPrepare had to disconnect at least one zone; while true, each
     * FOUND_DEVICES event is checked for this device returning.
     */
    private boolean zonesToUnpair;

    public AutoDelayCalibrationProgressViewModel(Application application) {
        super(application);
    }

    // Prepare playback on a separate thread
    private AudioPlaybackPrepTask startAudioPlaybackPrep() {
        AudioPlaybackPrepTask task = new AudioPlaybackPrepTask();
        task.execute();
        return task;
    }

    // Create AudioRecordTask to initiate recording task in a separate thread
    private AudioRecordTask startAudioRecording() {
        AudioRecordTask task = new AudioRecordTask();
        task.execute();
        return task;
    }

    /**
     * Leaves discovery running whenever the controller still knows at least one device.
     */
    private void stopSearchIfNoDevices() {
        if (controller.getDeviceCount() == 0) {
            controller.stopSearch();
        }
    }

    /**
     * Runs both on normal completion (CalibrationTask) and in onCleared. It frees RenderScript,
     * drops the calibration task reference and removes the recording.
     */
    private void cleanupResources() {
        if (Build.VERSION.SDK_INT >= 23) {
            RenderScript.releaseAllContexts();
            renderScript = null;
        } else {
            if (renderScript != null) {
                renderScript.destroy();
                renderScript = null;
            }
        }
        calibrationTask = null;
        // The recording is only needed until CalibrationTask has read it, so it is deleted here
        // whether or not calibration succeeded.
        FileUtil.getFile(getApplication(), "playfi_sync_helper_record.wav").delete();
    }


    /**
     * The saved volume is not restored on this path. stopRecording(true) makes the recorder report
     * false, which then posts a calibration result of -1000.0 with the recorder's error message.
     */
    private void onPlaybackFailed() {
        releaseZone(Zone.ZONE_3);
        audioRecordTask.stopRecording(true);
        this.postState(StateEnum.STATE_ENUM_PLAYBACK_FAILED);
    }

    /**
     * stopRecording(false) lets the recorder finish normally, and its onPostExecute then starts
     * CalibrationTask. The volume is restored before the zone is released, while ZONE_3 is still
     * connected.
     */
    private void onPlaybackSuccess() {
        controller.setVolumeForZone(savedVolume, Zone.ZONE_3);
        releaseZone(Zone.ZONE_3);
        audioRecordTask.stopRecording(false);
        this.postState(StateEnum.STATE_ENUM_PLAYBACK_SUCCESS);
    }

    private void onPlaybackProgress() {
        this.postState(StateEnum.STATE_ENUM_PLAYBACK_PROGRESS);
    }

    @Override
    protected void onCleared() {
        // Unregisters first so no controller event reaches a view model that is being torn down.
        // Then it stops playback, cancels every pending task and disconnects ZONE_3.
        controller.removeAlert(this);
        if (playerManager.isPlaying(Zone.ZONE_3) || playerManager.isPaused(Zone.ZONE_3)) {
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Stop playback");
            playerManager.stopPlayback(Zone.ZONE_3);
        }
        if (pairingTask != null) {
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Terminate pairing task");
            pairingTask.cancel(true);
        }
        if (audioPrepTask != null) {
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Terminate audio playback preparation task");
            audioPrepTask.cancel(true);
        }
        if (audioRecordTask != null) {
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Terminate audio recording task");
            // The recorder is stopped through its flag rather than cancel, so its loop exits and
            // it still closes the file and releases the AudioRecord.
            audioRecordTask.stopRecording(true);
        }
        if (directStreamTask != null) {
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Terminate audio playback task");
            directStreamTask.cancel(true);
        }
        if (calibrationTask != null) {
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Terminate calibration task");
            calibrationTask.cancel(true);
        }
        if (dspDelayTask != null) {
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Terminate DSP Delay task");
            dspDelayTask.cancel(true);
        }
        // Uses disconnectZone directly rather than releaseZone, so discovery is not stopped here.
        if (controller.isZoneActive(Zone.ZONE_3)) {
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Unpiar Zone_3");
            controller.disconnectZone(Zone.ZONE_3);
        }
        // Runs last because it deletes the recording file that the recorder and calibration tasks
        // may still have been using.
        cleanupResources();
    }

    PlayFiDevice2 getDevice() {
        return device;
    }

    public boolean isAnyZoneActive() {
        return controller.isZoneActive(Zone.ZONE_0)
            || controller.isZoneActive(Zone.ZONE_1)
            || controller.isZoneActive(Zone.ZONE_2)
            || controller.isZoneActive(Zone.ZONE_3);
    }


    /**
     * Also drops resultLiveData, so the next observeState call creates a new LiveData and
     * registers this listener again.
     */
    void releaseRenderScript() {
        resultLiveData = null;
        // From API 23 the static releaseAllContexts frees every RenderScript context in the
        // process; older releases destroy only the one held here.
        if (Build.VERSION.SDK_INT >= 23) {
            RenderScript.releaseAllContexts();
            renderScript = null;
        } else {
            if (renderScript != null) {
                renderScript.destroy();
                renderScript = null;
            }
        }
    }

    /** Start DSP Delay */
    public void startCalibration() {
        // Created once and reused across runs; CalibrationTask needs it for normalize and
        // calculateDelay, and cleanupResources nulls it afterwards.
        if (renderScript == null) {
            renderScript = RenderScript.create(getApplication());
            renderScript.setErrorHandler(new RenderScriptErrorHandler());
        }
        // Clears the delay (0), then pairs ZONE_3 with the device; STATE_PAIRED starts the test tone.
        startDspDelay(device, 0, () -> {
            // A maximum count of 30 with one-second sleeps gives pairing roughly 30 seconds before
            // it is reported as failed.
            pairingTask = new PairingCounterTask(device, 30);
            pairingTask.execute();
        }, () -> postState(StateEnum.STATE_ENUM_DSP_DELAY_FAILED));
    }

    /**
     * Disconnects whichever of the four zones are active without stopping discovery per zone, then
     * does one discovery check at the end. If something was disconnected, readiness waits for
     * FOUND_DEVICES to show this device again.
     */
    public void checkZonesAndPrepare() {
        boolean zone0 = releaseZoneIfActive(Zone.ZONE_0);
        boolean zone1 = releaseZoneIfActive(Zone.ZONE_1);
        boolean zone2 = releaseZoneIfActive(Zone.ZONE_2);
        boolean zone3 = releaseZoneIfActive(Zone.ZONE_3);
        zonesToUnpair = zone0 || zone1 || zone2 || zone3;
        if (zonesToUnpair) {
            postState(StateEnum.STATE_ENUM_UNPAIR_ZONES_PROGRESS);
        } else {
            postState(StateEnum.STATE_ENUM_SYNC_HELPER_READY);
        }
        stopSearchIfNoDevices();
    }

    /**
     * Events for zones other than ZONE_3, and event types other than these two, are ignored.
     */
    @Override
    public void onStateChanged(ControllerEvent event, String deviceUDN, Zone zone) {
        switch (event) {
            case STATE_PAIRED:
                if (zone == Zone.ZONE_3) {
                    AppLog.debug("AutoDelayCalibrationProgressViewModel", "Paired with device");
                    postState(StateEnum.STATE_ENUM_PAIRING_SUCCESS);
                    // Stop PairingCounterTask
                    pairingTask.cancel(true);
                    // Cleared so that onCleared does not cancel a task that has already been
                    // stopped.
                    pairingTask = null;

                    AppLog.debug("AutoDelayCalibrationProgressViewModel", "Set volume to [40], Start Playback and Calibration");
                    // Save current volume and change it
                    savedVolume = controller.getVolumeLevel(Zone.ZONE_3);
                    // The test tone is played at a fixed volume of 40 so the recorded level does
                    // not depend on the user's setting.
                    controller.setVolumeForZone(40, Zone.ZONE_3);

                    // Start playback
                    audioPrepTask = startAudioPlaybackPrep();
                }
                break;
            // Compares by address to decide whether the device is back in the default zone's
            // device list; the first match ends the wait.
            case FOUND_DEVICES:
                if (zonesToUnpair) {
                    List<PlayFiDevice2> defaultZoneDevices = controller.getDefaultZoneDevices();
                    if (defaultZoneDevices != null) {
                        for (PlayFiDevice2 playFiDevice2 : defaultZoneDevices) {
                            // Relies on observeState having set device before discovery events
                            // arrive.
                            if (device.getAddress().equals(playFiDevice2.getAddress())) {
                                zonesToUnpair = false;
                                postState(StateEnum.STATE_ENUM_SYNC_HELPER_READY);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns whether a disconnect happened, which checkZonesAndPrepare combines into
     * zonesToUnpair.
     */
    private boolean releaseZoneIfActive(Zone zone) {
        if (controller.isZoneActive(zone)) {
            releaseZone(zone, false);
            return true;
        }
        return false;
    }

    // Play the generated audio over direct stream
    private DirectStreamPlaybackTask startDirectStreamPlayback(short[] audio, SolroviaRtpSender sender) {
        DirectStreamPlaybackTask task = new DirectStreamPlaybackTask(audio, sender);
        task.execute();
        return task;
    }

    // Based on parameters received start CalibrationTask. This will be called after audio record task is finished
    private CalibrationTask startCalibrationTask(String recordingFile, boolean saveNormalized) {
        CalibrationTask task = new CalibrationTask(recordingFile, saveNormalized);
        task.execute();
        return task;
    }

    // Set DSP Delay on a device
    private DspDelayTask startDspDelay(PlayFiDevice2 device2, int delay, Runnable onSuccess, Runnable onFailure) {
        dspDelayTask = new DspDelayTask(device2, delay, onSuccess, onFailure);
        dspDelayTask.execute();
        return dspDelayTask;
    }


    // Release control of zone
    private void releaseZone(Zone zone) {
        releaseZone(zone, true);
    }
    // Release control of zone
    private void releaseZone(Zone zone, boolean stopSearch) {
        controller.disconnectZone(zone);
        if (stopSearch) {
            stopSearchIfNoDevices();
        }
    }

    /** Supporting classes */
    
    final class PairingCounterTask extends BackgroundTask<Void, Void, Void> {
        /**
         * Counts the one-second polling rounds done so far, compared against maxCount.
         */
        private int counter = 0;
        private final PlayFiDevice2 device;
        private final int maxCount;

        /**
         * Asks the controller to pair ZONE_3 with the device and polls until the zone becomes
         * active or maxCount seconds pass.
         */
        PairingCounterTask(PlayFiDevice2 device, int maximumCount) {
            this.device = device;
            maxCount = maximumCount; 
        }

        @Override
        protected void onPreExecute() {
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Attempt pair to [" + device.getName() +"]");
            try {
                // A DeviceException is swallowed, so a rejected request is only noticed when the
                // polling times out.
                controller.selectPlayFiInput(device, Zone.ZONE_3);
            } catch (PlayFiDevice2.DeviceException e) {
            }
            postState(StateEnum.STATE_ENUM_PAIRING_PROGRESS);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Exits early when the task is cancelled, either from outside or by its own check
            // below, and otherwise after maxCount rounds.
            while (!isCancelled() && counter < maxCount) {
                AppLog.debug("AutoDelayCalibrationProgressViewModel", "PairingCounterTask - Counter [" + counter + "]");
                SystemClock.sleep(1000);      // 1 sec
                if (controller.isZoneActive(Zone.ZONE_3)) {
                    AppLog.debug("AutoDelayCalibrationProgressViewModel", "Paired to device [" + device +"] Cancel PairingCounterTask");
                    // Cancelling here only stops the loop; the success state and the next steps
                    // come from the STATE_PAIRED event handled in onStateChanged.
                    this.cancel(true);
                }
                counter++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Treats any completion as a pairing timeout; success is signalled separately by
            // STATE_PAIRED, which cancels this task.
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Pairing failed  for device [" + device.getName() +"]");
            pairingTask = null;
            releaseZone(Zone.ZONE_3);
            postState(StateEnum.STATE_ENUM_PAIRING_FAILED);
        }
    }

    // Audio playback Preparation, Generate Sine wave
    private final class AudioPlaybackPrepTask extends BackgroundTask<Void, Void, Void> {

        /**
         * Left null if generation fails, and onPostExecute uses that null to choose the failure
         * path.
         */
        short[] samples;
        SolroviaRtpSender sender;

        @Override
        protected Void doInBackground(Void... voids) {
            // Extract sine wave
            samples = SineWaveUtil.generateSineWave(500, 2);
            String deviceName = controller.getDeviceDisplayName(device);
            // The sender is built on the background thread together with the samples and is passed
            // to DirectStreamPlaybackTask unchanged.
            sender = new SolroviaRtpSender(deviceName, 48000, CalibrationDeviceFilter.encodingToBits(2), 2);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Recording is started before streaming so the recorder is already running when the
            // tone begins.
            audioPrepTask = null;
            if (samples != null) {
                // Start recording
                audioRecordTask = startAudioRecording();
                directStreamTask = startDirectStreamPlayback(samples, sender);
            } else {
                onPlaybackFailed();
            }
        }
    }

    // Play generated sine wave
    private final class DirectStreamPlaybackTask extends BackgroundTask<Void, Void, PlayerError> {
        /**
         * Holds the samples and the RTP sender for one streaming run.
         */
        private final short[] samples;
        private final SolroviaRtpSender sender;

        DirectStreamPlaybackTask(short[] audio, SolroviaRtpSender rtpSender) {
            samples = audio;
            sender = rtpSender;
        }


        @Override
        protected void onPreExecute() {
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Start direct stream playback");
            onPlaybackProgress();
        }

        @Override
        protected PlayerError doInBackground(Void... voids) {
            // Whatever startTimestamp holds after this call is compared with recordingStart in
            // CalibrationTask's delay formula.
            PlayerError playerError = playerManager.playDirectStream(samples, sender, startTimestamp);
            // Sleep for 5 seconds
            SystemClock.sleep(5000L);
            // The task ends only after the extra wait, so recording carries on past the end of the
            // stream until onPostExecute stops it.
            return playerError;
        }

        /**
         * Routes on the player's result only. Both outcomes release ZONE_3 and stop the recorder,
         * differing only in the cancel flag and the volume restore.
         */
        @Override
        protected void onPostExecute(PlayerError error) {
           AppLog.debug("AutoDelayCalibrationProgressViewModel", "Finish direct stream playback");
           directStreamTask = null;
           if (error == PlayerError.NO_ERROR) {
               onPlaybackSuccess();
           } else {
               onPlaybackFailed();
           }
        }
    }

    // Start background recording task
    private final class AudioRecordTask extends BackgroundTask2<Void, Void, Boolean> {
        /**
         * Records mono 16-bit PCM at 48000 Hz into memory and writes it to a WAV file once
         * stopped. The main thread stops it only through stopRecording.
         */
        private AudioRecord audioRecord;
        private short[] buffer;
        private byte[] byteBuffer;
        private BufferedOutputStream outputStream;
        private File recordFile;
        /**
         * Starts true so doInBackground records unless onPreExecute found a setup failure;
         * afterwards it is read and written under the task's lock.
         */
        private boolean recording = true;
        /**
         * Set by stopRecording(true) to make doInBackground return false, so no calibration runs
         * on a cancelled recording.
         */
        private boolean cancelled = false;
        private String errorMessage;
        /**
         * Offset between System.nanoTime() and wall-clock nanoseconds, used to put the capture
         * timestamp on the same scale as startTimestamp.
         */
        private final AtomicLong clockOffset = new AtomicLong();

        /**
         * Synchronized on the task so the loop's check of recording and cancelled, taken under the
         * same lock, sees both values together.
         */
        synchronized void stopRecording(boolean cancel) {
            recording = false;
            cancelled = cancel;
        }

        @Override
        protected void onPreExecute() {
            // Calculate the minimum buffer size required for the successful creation of an AudioRecord object
            int bufferSize = AudioRecord.getMinBufferSize(48000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize signals failure with negative error codes, so those are replaced
            // before the value is used as an array size.
            if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                // using fallback to set buffer size as double of the sample rate
                AppLog.error("AutoDelayCalibrationProgressViewModel", "Unable to fetch buffer size [" + bufferSize + "] fallback totwice of sample rate");
                // 96000 is twice the 48000 Hz sample rate, as the log line says.
                bufferSize = 96000;
            }
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "buffsize = [ " + bufferSize + " ] ");

            // Create a new AudioRecord object to record the audio.
            buffer = new short[bufferSize];
            byteBuffer = new byte[bufferSize * 2]; // Short = 2 bytes
            // Uses the same size for the AudioRecord as for the short array, so each read can ask
            // for up to bufferSize samples.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                48000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // On failure this sets recording to false before cancelling, so if doInBackground
            // still runs it skips straight to returning false.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                AppLog.error("AutoDelayCalibrationProgressViewModel", "Audio Record can't initialize!");
                postState(StateEnum.STATE_ENUM_RECORDING_FAILED);
                errorMessage = "Audio Record initialize failed";
                recording = false;
                cancel(true);
            } else {
                // Creates the WAV file through FileUtil under the same name that cleanupResources
                // later deletes.
                postState(StateEnum.STATE_ENUM_RECORDING_STOP);
                // Create File and create Outputstream
                recordFile = FileUtil.getFile(getApplication(), "playfi_sync_helper_record.wav");

                try {
                    // A failed createNewFile only clears recording; the stream below is then not
                    // opened, so doInBackground skips capture.
                    recordFile.createNewFile();
                } catch (IOException ex) {
                    AppLog.error("AutoDelayCalibrationProgressViewModel", "File [" + recordFile.getAbsolutePath() + "] creation failed");
                    errorMessage = "record.wav creation failed";
                    recording = false;
                }
                AppLog.debug("AutoDelayCalibrationProgressViewModel", "File [" + recordFile.getAbsolutePath() + "] exists [" + recording + "]");

                // If no failures reported previously and we are still recording
                if (recording) {
                    // Invalidate the outputStream
                    outputStream = null;
                    try {
                        // Create outputStream for the recording
                        outputStream = new BufferedOutputStream(new FileOutputStream(recordFile.getAbsolutePath()));
                        postState(StateEnum.STATE_ENUM_RECORDING_START);
                    } catch (FileNotFoundException e) {
                        AppLog.error("AutoDelayCalibrationProgressViewModel", "File not found for recording", e);
                        postState(StateEnum.STATE_ENUM_RECORDING_FAILED);
                        errorMessage = "record.wav not found to save recorded audio";
                        recording = false;
                    }
                }
            }

            // Sample the offset between System.nanoTime() and System.currentTimeMillis() * 1,000,000
            long[] deltaSamples = new long[50];
            // Takes 50 samples so that a single one disturbed by a wall-clock step or thread
            // preemption does not set the offset.
            for (int i = 0; i < deltaSamples.length; ++i) {
                // Example: nanoTime 5,000,000,000 and currentTimeMillis 1,000 give an offset of
                // 5,000,000,000 − 1,000,000,000 = 4,000,000,000. A monotonic stamp of
                // 5,200,000,000 then maps to 1,200,000,000 wall-clock nanoseconds.
                deltaSamples[i] = System.nanoTime() - System.currentTimeMillis() * 1000000;
            }
            // Use the median sample as the offset
            Arrays.sort(deltaSamples);
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Clock - nanoTime() and currentTimeMillis() - median offset = " + deltaSamples[25]);
            // With 50 sorted samples, index 25 is the upper of the two middle values.
            clockOffset.set(deltaSamples[25]);
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            // Starts from the setup outcome, so if onPreExecute failed nothing is recorded and
            // false is returned.
            boolean result = recording;
            if (recording) {
                try {
                    // Write WAV header and start Recording using audioRecorder
                    SineWaveUtil.writeWaveHeader(outputStream, CalibrationDeviceFilter.channelToCode(16),
                        48000, CalibrationDeviceFilter.encodingToBits(2));
                } catch (IOException e) {
                    recording = false;
                    errorMessage = "record.wav write header failed";
                    AppLog.error("AutoDelayCalibrationProgressViewModel", "Unable to write header", e);
                }

                // Holds the thread's current priority, which is restored after capture because the
                // thread belongs to BackgroundTask2.
                int tid = android.os.Process.getThreadPriority(android.os.Process.myTid());
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

                // Collects all audio in memory so the read loop does no file I/O; the data is
                // written to the file only after capture ends.
                ByteArrayOutputStream collect = new ByteArrayOutputStream();

                audioRecord.startRecording();
                AppLog.debug("AutoDelayCalibrationProgressViewModel", "Start recording");

                boolean gotFirstCapture = false;
                int readCount = 0;
                while (true) {
                    // The stop flag is checked before every read, so a stop takes effect at most
                    // one buffer later.
                    synchronized (this) {
                        if (!recording) {
                            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Stop Recording");
                            if (cancelled) {
                                result = false;
                            }
                            break;
                        }
                    }
                    // A blocking read that returns a sample count or one of the negative
                    // AudioRecord error codes checked below.
                    readCount = audioRecord.read(buffer, 0, buffer.length);
                    if (readCount == AudioRecord.ERROR_INVALID_OPERATION || readCount == AudioRecord.ERROR_BAD_VALUE
                            || readCount == AudioRecord.ERROR_DEAD_OBJECT || readCount == AudioRecord.ERROR) {
                        result = false;
                        AppLog.error("AutoDelayCalibrationProgressViewModel", "Byte read failed with [" + readCount + "]");
                        errorMessage = "recorded buffer failed [" + readCount + "]";
                        break;      // Terminate read
                    }
                    if (!gotFirstCapture) {
                        // Length of the first chunk in nanoseconds; for example 1920 samples ×
                        // 1,000,000,000 / 48000 = 40,000,000 ns (40 ms).
                        long samplesReadNanos = readCount * 1000000000L / 48000L;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            AudioTimestamp timestamp = new AudioTimestamp();
                            // AudioRecord.getTimestamp needs API 24, the N check above, and here
                            // uses the monotonic timebase, the same clock as System.nanoTime.
                            audioRecord.getTimestamp(timestamp, AudioTimestamp.TIMEBASE_MONOTONIC);
                            // Subtracts the clock offset to reach wall-clock nanoseconds, then
                            // steps back by the length of the first chunk to estimate when its
                            // first sample was captured.
                            recordingStart.set(timestamp.nanoTime - clockOffset.get() - samplesReadNanos);
                            AppLog.debug("AutoDelayCalibrationProgressViewModel", "packet duration = ["
                                    + (readCount * 1000.0 / 48000.0) + "]");
                        } else {
                            // Before API 24, the moment this read returns stands in for the
                            // capture timestamp.
                            recordingStart.set(System.nanoTime() - clockOffset.get() - samplesReadNanos);
                            AppLog.debug("AutoDelayCalibrationProgressViewModel", "packet duration = ["
                                    + (readCount * 1000.0 / 48000.0) + "]");
                        }
                        gotFirstCapture = true;
                    }
                    // Convert short buffer into byte buffer 
                    ByteBuffer.wrap(byteBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buffer);
                    // The whole short buffer is packed as little-endian, the byte order of WAV
                    // PCM, but only readCount × 2 bytes of it are kept.
                    collect.write(byteBuffer, 0, readCount * 2);

                }

                try {
                    // The whole recording is written in one step, after the stop flag is seen or a
                    // read fails.
                    collect.writeTo(outputStream);
                } catch (IOException e) {
                    AppLog.error("AutoDelayCalibrationProgressViewModel", "Unable to write to a file", e);
                    errorMessage = "Unable to write to a record.wav";
                    result = false;
                }

                try {
                    outputStream.close();
                } catch (IOException e) {
                    AppLog.error("AutoDelayCalibrationProgressViewModel", "Unable to close file", e);
                    errorMessage = "Unable to close record.wav";
                    result = false;
                }
                // The recorder is stopped and released on every path that started it, including
                // read errors.
                audioRecord.stop();
                audioRecord.release();

                // Update the Chunk Size of wave header
                try {
                    // The header written at the start holds no sizes yet, so they are filled in
                    // once the file is closed and its final length is known.
                    SineWaveUtil.updateWaveHeader(recordFile);
                } catch (IOException e) {
                    AppLog.error("AutoDelayCalibrationProgressViewModel", "Unable to update header with chunk size", e);
                    errorMessage = "Unable to update header with chunk size in record.wav";
                    result = false;
                }

                /* Restore priority */
                android.os.Process.setThreadPriority(tid);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            audioRecordTask = null;
            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Recording task completed [" + result + "]");
            postState(StateEnum.STATE_ENUM_RECORDING_STOP);
            // A false result, whether from a setup failure, a read error or a cancel, posts the
            // sentinel -1000.0 instead of starting calibration.
            if (result) {
                // Start CalibrationTask
                calibrationTask = startCalibrationTask(recordFile.getAbsolutePath(), false);
            } else {
                // errorMessage stays null when the recording was cancelled without an error.
                postCalibrationResult(-1000.0, errorMessage);
            }
        }

        @Override
        protected int getPriority() {
            return 5;
        }

    }
    // Asynchronous class to do calibration on recorded audio file
    final class CalibrationTask extends BackgroundTask2<Void, Void, Double> {
        /**
         * Null when the file could not be opened; doInBackground then returns -1000.0 with the
         * message set in the constructor.
         */
        private InputStream input;
        private final boolean saveNormalized;
        private String errorMessage;

        /**
         * Opens the recorded file at construction, on the calling thread, before the task is
         * started.
         */
        CalibrationTask(String recordedFile, boolean save) {
            // Read recorded audio
            saveNormalized = save;
            try {
                input = new BufferedInputStream(new FileInputStream(recordedFile));
            } catch (FileNotFoundException e) {
                AppLog.error("AutoDelayCalibrationProgressViewModel", "Recorded file not found", e);
                errorMessage = "record.wav file not found";
                input = null;
            }
        }

        @Override
        protected void onPreExecute() {
            postState(StateEnum.STATE_ENUM_CALIBRATION_PROGRESS);
        }

        @Override
        protected Double doInBackground(Void... voids) {
            // -1000.0 is the sentinel for "no delay", and onPostExecute compares against the same
            // value.
            double result = -1000.0;
            if (input != null) {
                AppLog.debug("AutoDelayCalibrationProgressViewModel", "Extract source sine wave");
                // Extract sine wave
                short[] sourceAudio = SineWaveUtil.generateSineWave(500);
                AppLog.debug("AutoDelayCalibrationProgressViewModel", "Extract recorded sine wave");
                // The reference wave here comes from the one-argument generateSineWave, unlike the
                // two-argument call used for playback.
                short[] destinationAudio = SineWaveUtil.readSamples(input);
                if (sourceAudio != null && destinationAudio != null) {
                    // Calculate Normalize Factor
                    int rangeReduced = SineWaveUtil.reducedRange(destinationAudio, 128);
                    // For b bits this is 2^b − 1.
                    int maxSampleValue = (int) Math.pow(2, CalibrationDeviceFilter.encodingToBits(2)) - 1;
                    // Float division, so a zero range gives Infinity rather than an exception.
                    // Example: a reduced range of a quarter of the ceiling gives a factor of about
                    // 4.
                    float normalizeFactor = (float) maxSampleValue / rangeReduced;
                    AppLog.debug("AutoDelayCalibrationProgressViewModel", "Reduced Recorded Audio Range is [" + rangeReduced + "] Normalize Factor [" + normalizeFactor + "]");
                    // Normalize Sine Wave
                    SineWaveUtil.normalize(destinationAudio, normalizeFactor, renderScript);
                    AppLog.debug("AutoDelayCalibrationProgressViewModel", "Normalized recorded sine wave");
                    // Always false as started from AudioRecordTask, so norm.wav is not written on
                    // that path.
                    if (saveNormalized) {
                        try {
                            SineWaveUtil.saveWave(getApplication(), "norm.wav", destinationAudio);
                            AppLog.debug("AutoDelayCalibrationProgressViewModel", "Saved normalized sine wave");
                        } catch (IOException e) {
                            AppLog.error("AutoDelayCalibrationProgressViewModel", "Unable to save wave file");
                        }
                    }

                    // calculate the delay between source and recording
                    AppLog.debug("AutoDelayCalibrationProgressViewModel", "Calibration started Source [" + sourceAudio.length + "] Destination [" + destinationAudio.length + "]");
                    // Needs renderScript to still be alive; cleanupResources only releases it in
                    // onPostExecute, after this returns.
                    result = SineWaveUtil.calculateDelay(getApplication(), sourceAudio, destinationAudio, renderScript);
                    // calculateDelay uses the same -1000.0 sentinel to report that the source
                    // pattern was not found in the recording.
                    if (result == -1000.0) {
                        errorMessage = "Pattern not found";
                    }
                    AppLog.debug("AutoDelayCalibrationProgressViewModel", "Calibration Finished [" + result + "]");
                } else {
                    if (sourceAudio == null) {
                        errorMessage = "Unable to extract source sine wave";
                    } else {
                        errorMessage = "Unable to extract recorded sine wave";
                    }
                }

                try {
                    input.close();
                } catch (IOException e) {
                    AppLog.error("AutoDelayCalibrationProgressViewModel", "Unable to close data stream", e);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Double result) {
            // Cleanup happens first, so the recording is deleted and RenderScript released
            // whatever the outcome.
            cleanupResources();
            // The sentinel result is still posted, so the UI gets errorMessage; only a real delay
            // goes on to the DSP step.
            if (!isCancelled()) {
                postCalibrationResult(result, errorMessage);
                if (result != -1000.0) {
                    // The result is scaled by 1E06 and truncated through a long cast; for example
                    // 4.0 becomes 4,000,000.
                    double measured = (long) (result * 1E06);
                    // Both timestamps are in nanoseconds and the division is on longs, so the gap
                    // becomes whole units of 1000 ns. Example: a gap of 250,000,000 ns gives
                    // 250,000.
                    double diffRecord = (startTimestamp.get() - recordingStart.get()) / 1000L;
                    // Continuing the example: (4,000,000 − (3,700,000 + 250,000)) / 1000 = 50.0,
                    // the value logged as milliseconds.
                    final double delay = (measured - (3.7E06 + diffRecord)) / 1000.0;
                    AppLog.debug("AutoDelayCalibrationProgressViewModel", "Recording Diff is [" + diffRecord + "]");
                    AppLog.debug("AutoDelayCalibrationProgressViewModel", "Set a DSP delay of [" + delay + "] milli-seconds");
                    // Waits a second before the second DSP delay write, after the result has been
                    // posted.
                    SystemClock.sleep(1000);
                    // Start setting the dsp delay
                    dspDelayTask = startDspDelay(device, (int) delay,
                        new Runnable() {
                            @Override
                            public void run() {
                                // The int cast truncates toward zero, so a delay of 50.9 is sent
                                // and reported as 50, and −0.5 becomes 0.
                                postDspDelay((int) delay);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                }
            }
        }

        @Override
        protected int getPriority() {
            return 5;
        }
    }

    //Class for async task which will call DSP delay runnable on completion
    private class DspDelayTask extends BackgroundTask<Void, Void, Boolean> {

        /**
         * Sends one DSP delay value to the device and then runs exactly one of the two callbacks.
         */
        private final PlayFiDevice2 device;
        private final int delay;
        private final Runnable onSuccess;
        private final Runnable onFailure;

        /**
         * Both callbacks are required and are run without null checks.
         */
        DspDelayTask(PlayFiDevice2 playFiDevice, int i, Runnable runnable, Runnable runnable2) {
            device = playFiDevice;
            delay = i;
            onSuccess = runnable;
            onFailure = runnable2;
        }

        @Override
        protected void onPreExecute() {
            postState(StateEnum.STATE_ENUM_DSP_DELAY_PROGRESS);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The delay goes out through setDspDelay; a DeviceException counts as
                // failure and runs onFailure.
                return controller.setDspDelay(device, delay);
            } catch (PlayFiDevice2.DeviceException e) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Cleared before the callbacks run, so a callback may start a new DspDelayTask and
            // store it in the field.
            dspDelayTask = null;
            super.onPostExecute(success);
            // The Boolean is unboxed here; doInBackground only ever returns true or false.
            if (success) {
                onSuccess.run();
            } else {
                onFailure.run();
            }
        }
    }

    /** Internal classes */

    static class Result {
        /**
         * One posted state; the LiveData gets a new Result on every post, even when the state
         * repeats.
         */
        private final StateEnum state;

        Result(StateEnum stateEnum) {
            state = stateEnum;
        }

        StateEnum getState() {
            return state;
        }
        /**
         * Enum constants are single shared objects, so data and message set on a constant stay on
         * it and are overwritten by the next post of the same constant.
         */
        enum StateEnum implements Parcelable{
            STATE_ENUM_NONE,
            STATE_ENUM_ZONE_PAIRED,
            STATE_ENUM_ZONE_UNPAIRED,
            STATE_ENUM_SYNC_HELPER_READY,
            STATE_ENUM_UNPAIR_ZONES_PROGRESS,
            STATE_ENUM_PAIRING_PROGRESS,
            STATE_ENUM_PAIRING_FAILED,
            STATE_ENUM_PAIRING_SUCCESS,
            STATE_ENUM_PLAYBACK_PROGRESS,
            STATE_ENUM_PLAYBACK_FAILED,
            STATE_ENUM_PLAYBACK_SUCCESS,
            STATE_ENUM_RECORDING_FAILED,
            STATE_ENUM_RECORDING_START,
            STATE_ENUM_RECORDING_STOP,
            STATE_ENUM_CALIBRATION_PROGRESS,
            STATE_ENUM_CALIBRATION_RESULT,
            STATE_ENUM_DSP_DELAY_PROGRESS,
            STATE_ENUM_DSP_DELAY_SUCCESS,
            STATE_ENUM_DSP_DELAY_FAILED;

            /**
             * Rebuilds a constant from the ordinal written by writeToParcel, so reordering the
             * constants changes what a stored parcel means.
             */
            public static final Creator CREATOR = new Creator() {
                @Override
                public StateEnum createFromParcel(Parcel in) {
                    // An ordinal outside the constant range throws ArrayIndexOutOfBoundsException.
                    return StateEnum.values()[in.readInt()];
                }

                @Override
                public StateEnum[] newArray(int size) {
                    return new StateEnum[size];
                }
            };
            /**
             * Carries the calibration result (a Double) or the DSP delay (an Integer), depending
             * on which constant posted it.
             */
            private Object data;
            private String message;

            void setData(Object object) { data = object; }

            Object getData() { return data; }

            void setMessage(String message) { this.message = message; }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Only the ordinal is written; data and message do not cross a parcel.
                dest.writeInt(this.ordinal());
            }
        }
    }

    /**
     * Attaches the value and message to the shared constant before posting, so observers read them
     * through getData on the posted state.
     */
    private void postCalibrationResult(double result, String errorMessage) {
        Result.StateEnum calbarationResult = Result.StateEnum.STATE_ENUM_CALIBRATION_RESULT;
        calbarationResult.setData(result);
        calbarationResult.setMessage(errorMessage);
        postState(calbarationResult);
    }

    /**
     * Posts the delay that was actually written to the device, as an Integer in data.
     */
    private void postDspDelay(int delay){
        Result.StateEnum calbarationResult = Result.StateEnum.STATE_ENUM_DSP_DELAY_SUCCESS;
        calbarationResult.setData(delay);
        postState(calbarationResult);
    }

    private static class RenderScriptErrorHandler extends RenderScript.RSErrorHandler {
        @Override
        public void run() {
            // Reports each RenderScript error through AppLog together with its error number.
            AppLog.report(new Throwable(mErrorMessage + " ErrorNum [" + mErrorNum + "]"));
        }
    }

    private void postState(Result.StateEnum state) {
        // LiveData.setValue must be called on the main thread.
        resultLiveData.setValue(new Result(state));
    }

    public LiveData<Result> observeState(PlayFiDevice2 device) {
        // Only the first call stores the device and registers the listener; later calls return the
        // same LiveData and ignore their argument.
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
            this.device = device;
            // Registering here is what makes STATE_PAIRED and FOUND_DEVICES reach onStateChanged,
            // so this must happen before startCalibration or checkZonesAndPrepare.
            controller.setAlertOptions(this);
        }
        return resultLiveData;
    }

}
