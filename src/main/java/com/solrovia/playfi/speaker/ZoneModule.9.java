package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.MusicServiceMap;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackCallback;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.QualityLevel;
import com.solrovia.playfi.slinging.ui.SlingActivity;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.util.dialog.PromptDialog;
import com.solrovia.playfi.util.dialog.ZoneDialogFactory;
import com.solrovia.playfi.util.sling.SlingData;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PopupHelper;
import com.solrovia.playfi.widget.ResultLoader;
import com.transitionseverywhere.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UI module representing a {@link Zone}.
 */
class ZoneModule extends BaseModule implements com.solrovia.playfi.sdk.controller.PairingEventListener, PlayerListener, com.solrovia.playfi.sdk.player.MetadataListener {

    /**
     * These maps are static, so option states are shared by every ZoneModule instance.
     */
    private static final Map<ModuleOptions.Option, Boolean> sOptionStates = new HashMap<>();
    private static final Map<ModuleOptions.Option, Boolean> sSavedOptionStates = new HashMap<>();
    boolean needsRefresh;
    private androidx.appcompat.app.k infoDialog;
    private androidx.appcompat.app.k confirmDialog;
    private boolean attemptingToReconnect;
    private DeviceGroup selectedGroup;
    private ArrayList<PlayFiDevice2> pendingDevices;
    boolean isReconnecting;
    private boolean isInitialized;
    private androidx.appcompat.app.k zoneSelectionDialog;
    private Zone selectedZone;
    private ProgressBar progressBar;
    private Button actionButton;
    private PairingCounterTask pairingCounterTask;
    private int pairingCounter;
    DeviceGroup currentGroup;
    private androidx.appcompat.app.k errorDialog;
    private final int primaryTextColor;
    private final int secondaryTextColor;
    private PlaybackActionHelper.Listener playbackActionListener;
    private final PromptDialog.Listener promptListener;
    private final View.OnClickListener onClickListener;
    private final PlaybackCallback playbackCallback;
    private PlayerListener playerListener;
    final Activity activity;
    protected final PlayFiController controller;
    protected final PlayerManager playerManager;
    final Zone zone;
    private ModuleOptions moduleOptions;
    private final ArrayList<PlayFiDevice2> deviceList;
    private final ArrayList<b.h.g.d_2<ControllerEvent, String>> pendingEvents;
    private final ArrayList<ControllerEvent> deferredEventTypes;
    private PopupHelper popupHelper;
    private final Transition.TransitionListener transitionListener;

    private void handleControllerEvent(ControllerEvent event, String data) {
        switch (event) {
            case FOUND_DEVICES:
                checkDefaultDeviceNames();
                break;
            case NETWORK_HAS_CHANGED:
                boolean isaeroplayLoading;
                List<PlayFiDevice2> zoneDevices = controller.getZoneDevicesSorted(zone, SortOrder.ALPHABETICAL);
                if (zoneDevices != null && zoneDevices.size() > 1) {
                    // The flag is true when the sorted list is null or holds at most one device.
                    isaeroplayLoading = false;
                } else {
                    isaeroplayLoading = true;
                }

                //Reload the speaker control view when the single-device state changes
                if (isZonePaired() && SpeakerStateStore.getState(getModuleTag()) == SpeakerViewState.CONNECTED_SPEAKER_CONTROL) {
                    // isInitialized keeps the last single-device state that was applied. The
                    // control view is rebuilt only when that state flips, and only while paired
                    // and in speaker-control state.
                    if (isInitialized != isaeroplayLoading) {
                        setConnectedControlMode();
                        isInitialized = isaeroplayLoading;
                    }
                }
                checkWifiState();
                checkViewsCreated();
                break;
            case RECONNECT_STARTED:
                attemptingToReconnect = true;
                applyPreset(SearchState.RECONNECT);
                break;
            case STATE_UNPAIRED:
                pairingCounter = 0;
                stopPairingTimeout();
                checkViewsCreated();
                break;
            case STATE_PAIRED:
                applyPreset(SearchState.SEARCHING_FOR_DEVICES);
                pairingCounter = 0;
                stopPairingTimeout();
                AppLog.info(getModuleTag(),"STATE_PAIRED with " + captureListHeight());
                //Use the high quality stream in the critical listening zone.
                QualityLevel qualityLevel = QualityLevel.STANDARD;
                // Only CRITICAL_LISTENING_ZONE gets HIGH quality. Every other result keeps
                // STANDARD.
                if (captureListHeight() == ZoneType.CRITICAL_LISTENING_ZONE) {
                    qualityLevel = QualityLevel.HIGH;
                }
                playerManager.setQuality(getZone(), qualityLevel);
                // Player and metadata listeners are registered only for a pending pairing, a
                // reconnect, or preset playback setup. attemptingToReconnect must be read before
                // it is cleared on the next line.
                if (SpeakerStateStore.isPairingPending(getModuleTag()) || attemptingToReconnect ||
                        SpeakerStateStore.getState(getModuleTag()) == SpeakerViewState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS) {
                    playerManager.registerPlayerListener(this, zone);
                    playerManager.registerMetadataListener(this, zone);
                }
                attemptingToReconnect = false;
                // Each pending device is moved into this zone. A DeviceException on one device is
                // ignored so the rest are still attempted.
                if (pendingDevices != null && pendingDevices.size() > 0) {
                    for (PlayFiDevice2 deviceEntry : pendingDevices) {
                        if (deviceEntry != null) {
                            try {
                                controller.setDeviceInZone(deviceEntry, zone);
                            } catch (PlayFiDevice2.DeviceException e) {
                                // Ignore if we can't set
                            }
                        }
                    }
                } else {
                    // Without pending devices, the source state is refreshed only in the two
                    // connecting states.
                    if (SpeakerStateStore.getState(getModuleTag()) == SpeakerViewState.CONNECTED_OR_CONNECTING_SELECT_MUSIC ||
                            SpeakerStateStore.getState(getModuleTag()) == SpeakerViewState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE) {
                        onSourceStateChanged();
                    }
                }
                break;
            case LINK_ATTEMPT_COMPLETE:
                if (data != null) {
                    // A null name clears every stored state. A non-null name removes only that
                    // device's state.
                    SpeakerStateStore.removeState(data);
                    if (pendingDevices != null && pendingDevices.size() > 0) {
                        for (int i = 0; i < pendingDevices.size(); ++i) {
                            PlayFiDevice2 device = pendingDevices.get(i);

                            for (String name : device.getNames()) {
                                if (name.contentEquals(data)) {
                                    pendingDevices.remove(device);
                                    break;
                                }
                            }
                        }

                        // Once every pending device has completed its link attempt, the list is
                        // set back to null. That null is the "nothing pending" state STATE_PAIRED
                        // checks for.
                        if (pendingDevices.size() == 0) {
                            pendingDevices = null;
                            refreshMode();
                        }
                    }
                } else {
                    SpeakerStateStore.clearStates();
                }
                refreshCurrentState();
                checkViewsCreated();
                break;
            case UNLINK_ATTEMPT_COMPLETE:
                if (data != null) {
                    SpeakerStateStore.removeState(data);
                } else {
                    SpeakerStateStore.clearStates();
                }
                refreshCurrentState();
                checkViewsCreated();
                break;
            case MANUAL_VOLUME_CHANGE:
                if (SpeakerStateStore.getState(getModuleTag()) == SpeakerViewState.CONNECTED_SPEAKER_CONTROL) {
                    checkViewsCreated();
                } else {
                    refreshVolume();
                }
                break;
            case POWER_OFF:
                ApplicationSingleton.removeZoneService(zone);
                SpeakerStateStore.clearStates();
                Diagnostics.clearZone(zone);
                closePandoraScreen();
                Diagnostics.logModuleState(getModuleTag());
                break;
            case TAKEN_OVER:
                closePandoraScreen();
                // When data is null, or is a code other than "remoteclose" or "mcu", the generic
                // takeover log below is written instead.
                boolean isTakeoverCodeDefined = false;
                if (data != null) {
                    switch (data) {
                        case "remoteclose":
                            isTakeoverCodeDefined = true;
                            Diagnostics.logRemoteClose(getModuleTag());
                            break;
                        case "mcu":
                            isTakeoverCodeDefined = true;
                            Diagnostics.logMcuTakeover(getModuleTag());
                            break;
                    }
                }

                if (!isTakeoverCodeDefined) {
                    Diagnostics.logTakeOver(getModuleTag());
                }

                // This is computed before the dialogs are dismissed and the zone state is cleared
                // below, so it reflects the other zones as they were at takeover time.
                boolean bAttemptingToPairInOtherZone = false;

                for (int i = 0; i < 7; i++) {
                    Zone zoneEnum = ApplicationSingleton.getZoneAt(i);
                    if ((zoneEnum != getZone()) && controller.isZoneMuted(zoneEnum)) {
                        bAttemptingToPairInOtherZone = true;
                    }
                }

                dismissAllDialogs();

                // The count is captured before removeZoneService runs, so the log shows the count
                // from before this zone is removed.
                int numberOfPairedZones = controller.getDeviceCount();
                ApplicationSingleton.removeZoneService(zone);

                SpeakerStateStore.clearStates();
                Diagnostics.clearZone(zone);

                controller.setZoneActive(zone);

                AppLog.warning(getModuleTag(), "TAKEN_OVER - numberOfPairedZones: " + numberOfPairedZones + ", bAttemptingToPairInOtherZone: " + bAttemptingToPairInOtherZone);

                // Every active or pending zone in the first four slots is released. Playback
                // restarts on a released zone only when it is not the current zone and no zone is
                // active yet, so at most one zone is started this way.
                for (int i = 0; i < 4; i++) {
                    Zone zoneEnum = ApplicationSingleton.getZoneAt(i);
                    if (playerManager.isZoneActive(zoneEnum) || playerManager.isZonePending(zoneEnum)) {
                        Zone currentZone = ApplicationSingleton.getCurrentZone();
                        ApplicationSingleton.releaseZone(zoneEnum);
                        if (currentZone != zoneEnum && playerManager.getActiveZone() == null) {
                            playerManager.startPlayback(zoneEnum);
                        }
                    }
                }

                // The speaker screen update is posted 300 ms later instead of running inline with
                // the teardown above.
                getCardView().postDelayed(new SpeakerScreenRunnable(this), 300);
                break;
            case COMMUNICATION_LOST:
                closePandoraScreen();
                attemptingToReconnect = false;
                ApplicationSingleton.removeZoneService(zone);
                SpeakerStateStore.clearStates();
                Diagnostics.clearZone(zone);
                checkWifiState();
                Diagnostics.logCommLost(getModuleTag());
                break;
            case LINKED_DEVICE_TAKE_OVER:
                if (data != null) {
                    PlayFiDevice2 dev = null;
                    // Find the device carrying the given name
                    List<PlayFiDevice2> playFiDevices = controller.getZoneDevicesSorted(getZone(), SortOrder.ALPHABETICAL);

                    if (playFiDevices != null) {
                        // The inner break leaves only the name loop. Scanning continues through
                        // the remaining devices, so the last device carrying the name wins.
                        for (PlayFiDevice2 entry : playFiDevices) {
                            for (String name : entry.getNames()) {
                                if (name.contentEquals(data)) {
                                    dev = entry;
                                    break;
                                }
                            }
                        }
                    }

                    if (dev != null) {
                        // The add runs only when hasDeviceInZone reports true. A DeviceException
                        // is swallowed and the UI is still rebuilt.
                        if (controller.hasDeviceInZone(dev, zone)) {
                            try {
                                controller.addDeviceToZone(dev, zone);
                            } catch (PlayFiDevice2.DeviceException e) {
                                //Ignore if the add does not happen.
                            }
                        }
                    }

                    //Rebuild the UI
                    checkViewsCreated();
                    b.h.g.d_2<SpeakerInfo, PlaybackSource> pair = getPlaybackInfo();
                    buildHeader(pair.a, pair.b);
                }
                break;
            case SET_DEVICE_NAME:
                updateModuleState();
                break;
            case VOLUME_REQUEST_SENT:
                int volume = controller.getVolumeLevel(zone);
                // The view is refreshed only when the controller's level differs from the shown
                // volume and the volume is not locked.
                if ((getCurrentVolume() != volume) && !isVolumeLocked()) {
                    AppLog.warning(getModuleTag(), "VOLUME_REQUEST_SENT - handled!!!");
                    if (SpeakerStateStore.getState(getModuleTag()) == SpeakerViewState.CONNECTED_SPEAKER_CONTROL) {
                        checkViewsCreated();
                    } else {
                        refreshVolume();
                    }
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public final void onSystemStateChanged(Zone z, PlaybackSource playbackSource, PlayerEvent playerEvent) {
        AppLog.info(getModuleTag(), "onSystemStateChanged - " + z + ", audioSourceEnum: " + playbackSource + ", status: " + playerEvent);
        // Events for other zones are ignored.
        if (z == zone) {
            // Update the state
            switch (playerEvent) {
                case EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_NEXT_TRACK:
                    // For this event the payload must be a PlaybackAction, or the cast throws.
                    applyAudioSetting((PlaybackAction) playerEvent.getPayload());
                    break;
                case EXTERNAL_NEXT_TRACK_REQUEST_FINISH_FAIL:
                    onPlaylistEnd(false);
                    break;
                // These track-request events are deliberately consumed without any state or UI
                // change.
                case EXTERNAL_NEXT_TRACK_REQUEST_START:
                case EXTERNAL_NEXT_TRACK_REQUEST_FINISH_SUCCESS:
                case EXTERNAL_PREVIOUS_TRACK_REQUEST_START:
                case EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_PREVIOUS_TRACK:
                case EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_SUCCESS:
                case EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_FAIL:
                    break;
                case PAUSED:
                    applyPlayerEvent(playerEvent);
                    refreshOptionSelect();
                    finishSwitchOrEdit();
                    break;
                case PLAY_STARTED:
                    applyPlayerEvent(playerEvent);
                    refreshOptionSelect();
                    // The branches are checked in order. Preset initialization takes priority over
                    // a reconnect, and a reconnect takes priority over the connecting states.
                    if (SpeakerStateStore.getState(getModuleTag()) == SpeakerViewState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS) {
                        onZoneSourceChanged();
                        beginTransition(getTransitionRoot(),transitionListener);
                        finishTransition();
                        setConnectedControlMode();
                    } else if (isReconnecting) {
                        // The flag is cleared before the delayed refresh is posted, so a later
                        // PLAY_STARTED does not post another one.
                        isReconnecting = false;
                        getCardView().postDelayed(new RefreshRunnable(this), 1000);
                    } else if (SpeakerStateStore.getState(getModuleTag()) == SpeakerViewState.CONNECTED_OR_CONNECTING_SELECT_MUSIC ||
                            SpeakerStateStore.getState(getModuleTag()) == SpeakerViewState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE) {
                        attachTransitionListener(transitionListener);
                        setConnectedControlMode();
                    } else {
                        updateNowPlayingArt();
                    }
                    break;
                case RESUMED:
                    applyPlayerEvent(playerEvent);
                    refreshOptionSelect();
                    finishSwitchOrEdit();
                    break;
                case END_OF_PLAY_QUEUE:
                    applyPlayerEvent(playerEvent);
                    refreshOptionSelect();
                    updateModuleState();
                    break;
                case EXTERNAL_PAUSE:
                    applyPlayerEvent(playerEvent);
                    refreshOptionSelect();
                    finishSwitchOrEdit();
                    break;
                default:
                    applyPlayerEvent(playerEvent);
                    refreshOptionSelect();
                    break;
            }
        }
    }

    @Override
    public void onAlbumArtUpdated(Zone z, PlaybackSource playbackSource, Bitmap albumArt, boolean complete) {
        AppLog.info(getModuleTag(), "onAlbumArtUpdated - zoneEnum: " + z + ", audioSourceEnum: " + playbackSource);
        // Art updates for other zones are ignored.
        if (z == getZone()) {
            updateNowPlayingArt();
        }
    }

    private void showPopup(View view, String title, String message, int position, boolean enabled) {
        popupHelper.show(activity, view, position, title, message, new PopupActionListener(this, position, enabled));
    }

    private String getNotCertifiedMessage(PlaybackSource playbackSource) {
        MusicServiceMap.Service service = MusicServiceMap.getService(playbackSource);
        // An unknown service leaves an empty name in the formatted message.
        String serviceName = service != null ? ApplicationSingleton.getServiceModule(service).getDisplayName() : "";
        return String.format(activity.getString(R.string.Not_Certified), serviceName);
    }

    private void applyAudioSetting(PlaybackAction playbackAction) {
        PlaybackActionHelper.show(activity.getApplicationContext(), playbackAction);
        refreshOptionSelect();
    }

    private void showZoneDialog(Zone targetZone) {
        // The zone is stored so the dialog listener can read which zone the dialog was opened for.
        selectedZone = targetZone;
        zoneSelectionDialog = ZoneDialogFactory.create(activity, targetZone, new ZoneDialogListener(this));
        zoneSelectionDialog.show();
    }

    private void openSlingScreen(SlingData slingData, Zone targetZone) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_sling_data", slingData);
        bundle.putSerializable("extra_zone", targetZone);
        ActivityLauncher.start(activity, SlingActivity.class, ActivityLauncher.Animation.NO_ANIMATION, bundle);
    }

    @Override
    protected boolean isExpandable() {
        return true;
    }

    @Override
    protected boolean isCollapsible() {
        return true;
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected boolean hasFooter() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_ZoneModule;
    }
    
    private class DisplayTitles {
        private final String name;
        private final String value;
        private final boolean enabled;

        DisplayTitles(String name, String value, boolean enabled) {
            this.name = name;
            this.value = value;
            this.enabled = enabled;
        }

        String getName() {
            return name;
        }

        String getValue() {
            return value;
        }

        boolean isEnabled() {
            return enabled;
        }
    }

    enum SearchState {
        SEARCHING_FOR_DEVICES,
        RECONNECT,
        WIFI_IS_OFF,
        CONNECT_TO_WIFI,
        START_SEARCHING
    }

    enum ZoneType {
        DEFAULT_ZONE,
        CRITICAL_LISTENING_ZONE
    }

    enum SectionType {
        SPEAKERS,
        ADD_REMOVE,
        SWITCH
    }

    private class PairingCounterTask extends BackgroundTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The counter advances once per one-second sleep, so the task runs for about 25
            // seconds before giving up. STATE_PAIRED and STATE_UNPAIRED reset the counter to 0 so
            // the next attempt starts a full window.
            while (pairingCounter < 25) {
                try {
                    AppLog.debug(getModuleTag(), "PairingCounterTask - Thread.sleep: " + pairingCounter);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isCancelled()) {
                    AppLog.debug(getModuleTag(), "PairingCounterTask - isCancelled");
                    break;
                }
                ++pairingCounter;
            }
            // The result is always false and onPostExecute ignores it. Reaching onPostExecute is
            // what signals that pairing timed out.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AppLog.debug(getModuleTag(), "PairingCounterTask - onPostExecute");
            // Clearing pairingCounterTask here lets a new timeout task be created for the next
            // pairing attempt.
            pairingCounter = 0;
            pairingCounterTask = null;
            stopZone();
            attachTransitionListener(transitionListener);
            setLaunchSpeakerOrGroupMode();
            checkViewsCreated();
            Toast.makeText(activity.getApplicationContext(), R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
            AppLog.debug(getModuleTag(), "PairingCounterTask - onCancelled");
        }
    }

    static class SwitchAsyncTaskLoader extends ResultLoader<Bundle> {
        final Zone zone;
        final PlayFiDevice2 mDevice;
        final DeviceGroup mGroup;
        final ArrayList<PlayFiDevice2> mFreeDevicesFromGroup;
        /**
         * This counter is a field that loadInBackground never resets, so a repeated load on the
         * same loader resumes from the count the previous load reached.
         */
        private int mPollingTimer;
        final String logTag;

        SwitchAsyncTaskLoader(Context context, String logTag, Zone zone, PlayFiDevice2 device, DeviceGroup group, ArrayList<PlayFiDevice2> freeDevicesFromGroup) {
            super(context);

            this.logTag = logTag;
            this.zone = zone;
            mDevice = device;
            mGroup = group;
            mFreeDevicesFromGroup = freeDevicesFromGroup;

            AppLog.info(logTag, "SwitchAsyncTaskLoader Constructor - mPollingTimer(start): " + mPollingTimer + ", mDevice: " + mDevice +
                    ", mGroup: " + mGroup + ", mFreeDevicesFromGroup: " + mFreeDevicesFromGroup);
        }

        @Override
        public Bundle loadInBackground() {
            PlayFiController controller = PlayFiController.getInstance();

            boolean bPairingError;
            Bundle bundle = new Bundle();

            bPairingError = false;

            //Poll about once a second, for up to 10 seconds, until the command thread is no longer alive.
            while (mPollingTimer <= 10) {
                Boolean bCommandThreadAlive = (Boolean)controller.dispatchCommand(4000012, new Object[]{"<COMMAND_KEY>", zone});

                AppLog.debug(logTag, "SwitchAsyncTaskLoader Polling - mPollingTimer: " + mPollingTimer + ", commandThreadAlive: " + bCommandThreadAlive);

                if ((bCommandThreadAlive == null) || (bCommandThreadAlive)) {
                    ++mPollingTimer;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    bPairingError = true;
                    break;
                }
            }

            if (bPairingError) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Callers read the result through these four keys, so renaming any of them has to be
            // matched on the reading side. The group, device list and device are passed back
            // unchanged from the constructor.
            bundle.putBoolean("switch_pair_boolean", bPairingError);
            bundle.putSerializable("switch_playfi_group", mGroup);
            bundle.putSerializable("switch_playfi_group_device_list", mFreeDevicesFromGroup);
            bundle.putSerializable("switch_playfi_device", mDevice);
            return bundle;
        }

        @Override
        public String getLogTag() {
            return "SwitchAsyncTaskLoader";
        }
    }
}
