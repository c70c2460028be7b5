package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.InputSource;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerCallback;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.model.SpeakerConnectionState;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.widget.TooltipManager;
import com.transitionseverywhere.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ZoneModule extends BaseModule implements PairingEventListener, PlayerListener, MetadataListener {

    enum ZoneType {
        DEFAULT_ZONE,
        CRITICAL_LISTENING_ZONE
    }

    final Zone zone;
    private ProgressBar progressBar2;
    private TextView statusText;
    private View contentView;

    String presetModuleId;
    private Button addRemoveButton;
    private Button doneButton;

    private TextView statusTextView;
    private final PlayerCallback playbackCallback;
    private final UpdateManager updateManager;
    private androidx.appcompat.app.k connectDialog;
    private androidx.appcompat.app.k presetDialog;
    private androidx.appcompat.app.k alertDialog;
    private androidx.appcompat.app.k errorDialog;
    private androidx.appcompat.app.k confirmDialog;
    private androidx.appcompat.app.k infoDialog;

    private TooltipManager infoWidget;

    boolean switchLoaderInitialized;
    boolean transitioningToSwitch;
    private boolean attemptingToReconnect;
    private boolean switchInProgress;
    DeviceGroup currentGroup;
    boolean groupLoaderInitialized;
    private PairingCounterTask pairingCounterTask;
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> deviceNameCheckCache = new HashMap<>();
    private final b.m.a.a_2.a_3<Integer> iconRequests;

    private PlayFiDevice pendingDevice;
    private DeviceGroup pendingGroup;

    private boolean inPairingFlow;
    private boolean isInitialized;
    private int pairingCounter;

    private PlayerListener playerListener;

    private final Transition.TransitionListener transitionListener;

    private b.n.a.b_2 broadcastManager;
    boolean animationRunning;
    final Activity activity;

    private final ArrayList<DeviceGroup> groups;
    private final ArrayList<PlayFiDevice> devices;
    protected final PlayerManager playerManager;
    private final ArrayList<ControllerEvent> deviceIdList;
    private final ArrayList<b.h.g.d_2<ControllerEvent, String>> deviceMessages;

    private SpeakerIconResolver iconFactory;

    private final int headerBackgroundColor;
    private ThemeUtils.BackgroundMode currentTintingOptions;

    private final ArrayList<Integer> groupColors;
    private final int dividerColor;

    protected final PlayFiController controller;
    private ArrayList<PlayFiDevice> pendingDevices;

    /**
     * True when the zone is playing or stopped, or when the previous source is a real source whose
     * service is supported. A paused zone with a previous source still counts.
     */
    private boolean hasActiveMusicSource() {
        PlaybackSource previousPlaybackSource = playerManager.getPreviousSource(zone);
        ApplicationSingleton.ServiceType previousSourceType = ApplicationSingleton.getServiceForSource(previousPlaybackSource);
        return playerManager.isPlaying(zone) ||
                playerManager.isStopped(zone) ||
                (previousPlaybackSource != PlaybackSource.NO_MUSIC_SOURCE && SpeakerUtils.isServiceSupported(previousSourceType));
    }

    /**
     * Critical listening zones never list groups, so the list is only emptied; otherwise it is
     * rebuilt from the controller with null entries dropped.
     */
    private void updateZoneList() {
        if (getZoneType() == ZoneType.CRITICAL_LISTENING_ZONE) {
            groups.clear();
        } else {
            synchronized (groups) {
                groups.clear();

                List<DeviceGroup> zoneGroups = controller.getGroups();

                if (zoneGroups != null) {
                    for(final DeviceGroup group : zoneGroups) {
                        if (group != null) {
                            groups.add(group);
                        }
                    }
                }
            }
        }
    }
    
    private void dismissMessage() {
        Diagnostics.dismiss(getModuleTag());
    }
    
    /**
     * Prefers the current source, then the previous one, and falls back to NO_MUSIC_SOURCE with no
     * speaker info. It also sets currentTintingOptions as a side effect, which getTintingOptions
     * later returns, so callers change the tinting simply by calling this.
     */
    private b.h.g.d_2<SpeakerInfo, PlaybackSource> resolveMusicService() {
        PlaybackSource playbackSource = playerManager.getCurrentSource(zone);
        ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(playbackSource);
        
        PlaybackSource previousPlaybackSource = playerManager.getPreviousSource(zone);
        ApplicationSingleton.ServiceType previousServiceType = ApplicationSingleton.getServiceForSource(previousPlaybackSource);
        
        b.h.g.d_2<SpeakerInfo, PlaybackSource> musicData;
        if (serviceType != null && playbackSource != null) {
            SpeakerInfo speakerInfo = SpeakerUtils.getSpeakerInfo(serviceType);
            musicData = new b.h.g.d_2<>(speakerInfo, playbackSource);

            //Handle custom button-tinting options
            currentTintingOptions = speakerInfo.getBackgroundMode();
        } else if (previousServiceType != null && previousPlaybackSource != null) {
            SpeakerInfo speakerInfo = SpeakerUtils.getSpeakerInfo(previousServiceType);
            musicData = new b.h.g.d_2<>(speakerInfo, previousPlaybackSource);

            //Handle custom button-tinting options
            currentTintingOptions = speakerInfo.getBackgroundMode();
        } else {
            // With no usable source, the first element is null and tinting resets to AUTOMATIC.
            musicData = new b.h.g.d_2<>(null, PlaybackSource.NO_MUSIC_SOURCE);

            //Reset button tinting options
            currentTintingOptions = ThemeUtils.BackgroundMode.AUTOMATIC;
        }

        AppLog.debug(getModuleTag(), "getCurrentOrPreviousMusicService() - serviceEnum: " + serviceType + ", previousServiceEnum: " + previousServiceType + ", mCurrentTintingOptions: " + currentTintingOptions);
        return musicData;
    }
    
    /**
     * mutate() comes before tinting so the tint stays on this copy and does not reach other users
     * of the same drawable resource. Returns null when the resource cannot be loaded.
     */
    private Drawable getSpeakerGroupIcon() {
        final Drawable groupIcon;
        final Drawable groupIconFromResources = ContextCompat.getDrawable(themedContext, R.drawable.modular_icon_speaker_group);
        if (groupIconFromResources != null) {
            groupIcon = DrawableCompat.wrap(groupIconFromResources.mutate());
            DrawableCompat.setTint(groupIcon, ContextCompat.getColor(themedContext, R.color.modular_list_item_icon_default_color));
        } else {
            groupIcon = null;
        }
        return groupIcon;
    }
    
    /**
     * A pending group wins and supplies both title and subtitle. Otherwise the active zone device
     * names the title, and the pending device name fills an empty title or subtitle.
     */
    private DisplayTitles getDisplayTitles() {
        final String titleText;
        final String subtitleText;
        boolean isGroup = false;
        final DeviceGroup pendingDeviceGroup = SpeakerStateStore.getPendingGroup(getModuleTag());
        if (pendingDeviceGroup != null) {
            titleText = pendingDeviceGroup.getName();
            subtitleText = pendingDeviceGroup.getName();
            isGroup = true;
        } else {
            final List<PlayFiDevice> zoneDevices = controller.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
            String devicesString = "";
            String title = "";
            if (zoneDevices != null && controller.isZoneActive(getZone())) {
                PlayFiDevice activeDevice = controller.getZoneDevice(zone);
                if (activeDevice != null) {
                    devicesString = activeDevice.getName();
                    title = activeDevice.getName();
                    // Counts the other speakers in the zone besides the active one. For example, 3
                    // zone devices give "Kitchen +2", and a single device adds no suffix.
                    final int devicesCount = zoneDevices.size() - 1;
                    final boolean isSwitchBarOpen = SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE;
                    // Append how many more speakers are in the zone, except while switching devices
                    if (devicesCount >= 1 && !isSwitchBarOpen) {
                        devicesString += " +" + devicesCount;
                    }
                }
            }
            PlayFiDevice pendingDevice = SpeakerStateStore.getPendingDevice(getModuleTag());
            // Keeps the active device title. The pending device name is used only when the title
            // is empty and a pending device exists.
            titleText = !TextUtils.isEmpty(title) || pendingDevice == null ? title : pendingDevice.getName();
            subtitleText = TextUtils.isEmpty(devicesString) && pendingDevice != null ? pendingDevice.getName() : devicesString;
        }
        return new DisplayTitles(titleText, subtitleText, isGroup);
    }
    
    /**
     * Returns an empty string when the key was never written.
     */
    private String getSavedPresetModuleId() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("save_preset_module_id", "");
    }
    
    private boolean isCriticalListeningActivated() {
        return ApplicationSingleton.getSettings().getBoolean("com.solrovia.playfi.user_critical_listening_activated", false);
    }
    
    private long lastCheckTime;
    
    /**
     * For example, with the last check at 10,000 ms, a call at 12,500 ms is skipped and a call at
     * 13,001 ms runs. While the device list is empty, every call runs.
     */
    private void checkDefaultDeviceNames() {
        long now = System.currentTimeMillis();

        // Runs at most every 3 seconds unless no devices are known yet
        if(devices.size() == 0 || now - lastCheckTime > 3000) {
            lastCheckTime = now;
            updateView();

            final int size = devices.size();
            if (size > 0 && SpeakerUtils.isAnalyticsEnabled()) {
                controller.trackEvent("devices", "com.dish.playfi", "total device count", size);
            }

            if (size > 0 && !SpeakerUtils.hasCheckedDefaultNames()) {
                AppLog.info(getModuleTag(), "About to check if there are default device names.");
                // The flag is set before the check, so the default-name dialog is offered at most
                // once even if the check finds nothing.
                SpeakerUtils.setCheckedDefaultNames(true);
                if (SpeakerUtils.hasDefaultDeviceNames(devices)) {
                    AppLog.warning(getModuleTag(), "There are default device names!");
                    showDefaultDeviceNameDialog();
                }
            }
        }
    }
    
    private void hideLoading() {
        infoWidget.setVisible(false);
        Diagnostics.cancelLoading();
    }

    /**
     * Each zone gets its own loader id, the zone index plus 3001. For example, zone index 2 uses
     * id 3003.
     */
    final void initGroupLoader() {
        groupLoaderInitialized = true;
        Diagnostics.getLoaderManager().a(SpeakerUtils.getZoneIndex(zone) + 3001, null, iconRequests);
    }
    
    /**
     * A paired zone asks for confirmation before closing. An unpaired one goes straight back to
     * speaker control.
     */
    private void handleCloseAction() {
        boolean weArePaired = isZonePaired();
        if(weArePaired) {
            showCloseZoneDialog();
        } else {
            launchSpeakerControl();
        }
    }
    
    /**
     * The footer is cleared first. While a device switch is running, the control view is shown
     * only once the zone is playing or stopped; until then the switch view stays.
     */
    private void onSourceStateChanged() {
        SpeakerStateStore.setConnectionState(SpeakerConnectionState.CONNECTED_NO_FOOTER, getModuleTag());
        if(SpeakerStateStore.hasActiveSession(getModuleTag())){
            if(!switchInProgress) {
                addTransitionListener(transitionListener);
                setConnectedControlMode();
            } else {
                if(playerManager.isPlaying(zone) || playerManager.isStopped(zone)){
                    addTransitionListener(transitionListener);
                    setConnectedControlMode();
                } else {
                    setConnectedOrConnectingSwitchDeviceMode();
                }
            }
        } else {
            setConnectedOrConnectingSelectMusicMode();
        }
    }
    
    @Override
    protected void onAlbumArtClicked() {
        super.onAlbumArtClicked();
        AppLog.info(getModuleTag(), "onAlbumArtClicked()");
        Diagnostics.onAlbumArtClicked(getModuleTag());
    }
    
    // ---------------------      lifecycle management machinery        --------------------- //
    
    @Override
    public void pauseModule() {
        AppLog.info(getModuleTag(), "pauseModule() called");
        inPairingFlow = false;
        playerManager.addListener(playerListener, zone);
        playerManager.removeListener((PlayerListener)this, zone);
        playerManager.removeListener((MetadataListener)this, zone);
        playerManager.removeListener(playbackCallback);
        hideLoading();
    }
    
    @Override
    protected boolean canSkipTracks() {
        return playerManager.canSkipTracks(zone);
    }
    
    @Override
    public void resumeModule() {
        AppLog.info(getModuleTag(), "resumeModule() called");
        inPairingFlow = true;
        
        //We could have missed some messages so replay them here
        Iterator<b.h.g.d_2<ControllerEvent, String>> iterator = deviceMessages.iterator();
        while(iterator.hasNext()) {
            b.h.g.d_2<ControllerEvent, String> data = iterator.next();
            ControllerEvent stateChangedSwitch = data.a;
            String message = data.b_4;
            switch (stateChangedSwitch) {
                // Signal, discovery and network changes are dropped on replay; the refresh at the
                // end of resume covers them.
                case RSSI_HAS_CHANGED:
                case FOUND_DEVICES:
                case NETWORK_HAS_CHANGED:
                    AppLog.debug(getModuleTag(), "resumeModule() - ignore state: " + stateChangedSwitch);
                    break;
                // Stale unpair or reconnect events are dropped when the zone is paired again.
                // Otherwise they fall through and are handled like any other event.
                case RECONNECT_STARTED:
                case STATE_UNPAIRED:
                    boolean weArePaired = isZonePaired();
                    AppLog.info(getModuleTag(), "resumeModule() - state: " + stateChangedSwitch + ", weArePaired: " + weArePaired);
                    if(weArePaired){
                        AppLog.info(getModuleTag(), "resumeModule() - ignoring unpair or reconnect message since reconnected and paired state");
                        break;
                    }
                    // falls through when not paired
                default:
                    AppLog.debug(getModuleTag(), "resumeModule() - stateChangedSwitch - " + stateChangedSwitch + ", " + message);
                    handleControllerEvent(stateChangedSwitch, message);
                    break;
            }
        }
        // Both queues are emptied only after the whole replay, so every event is handled at most
        // once.
        deviceMessages.clear();
        deviceIdList.clear();

        playerManager.removeListener(playerListener, zone);
        playerManager.addListener((PlayerListener)this, zone);
        playerManager.addListener((MetadataListener)this, zone);
        playerManager.addListener(playbackCallback);
        
        // The state is settled before controls, art and lists are redrawn, because updateView
        // reads the view state this call sets.
        updateModuleState();
        updateControls();
        updateNowPlayingArt();
        updateView();
        restoreZoneState();
    }
    
    @Override
    protected void onDisconnect() {
        super.onDisconnect();
        controller.resetZone(zone);
        updateView();
    }
    
    @Override
    protected boolean isPaired() {
        return controller.isZoneActive(zone);
    }
    
    /**
     * Maps the stored view state and the zone's pairing status to a display mode. The view state
     * is read from SpeakerStateStore and is not changed here, except for the zone type in the
     * unpaired launch case.
     */
    @Override
    public void updateModuleState() {
        AppLog.info(getModuleTag(), "updateModuleState() called");
        //Enable the correct views based on the current state
        boolean bWeArePaired = controller.isZoneActive(zone);
        boolean bAttemptingToPair = controller.isZoneMuted(getZone());
    
        AppLog.debug(getModuleTag(), "updateModuleState() - bWeArePaired: " + bWeArePaired + ", bAttemptingToPair: " + bAttemptingToPair + ", mbSwitchLoaderInitialized is " + switchLoaderInitialized);
        if (bWeArePaired) {

            if (SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.CONNECTED_OR_CONNECTING_SELECT_MUSIC){
                if(isStreaming()){
                    setConnectedControlMode();
                }
                else {
                    SpeakerConnectionState connectionState = SpeakerStateStore.getConnectionState(getModuleTag());
                    // A paired zone still marked CONNECTING or NONE is moved to
                    // CONNECTED_NO_FOOTER. The same promotion repeats in the branches below.
                    if(connectionState == SpeakerConnectionState.CONNECTING || connectionState == SpeakerConnectionState.NONE) {
                        SpeakerStateStore.setConnectionState(SpeakerConnectionState.CONNECTED_NO_FOOTER, getModuleTag());
                    }
                    setConnectedOrConnectingSelectMusicMode();
                }
            } else if (SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE) {
                if (isStreaming()) {
                    setConnectedControlMode();
                } else {
                    setConnectedOrConnectingSwitchDeviceMode();
                }
            } else if (SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.CONNECTED_SPEAKER_CONTROL) {
                if(hasActiveMusicSource()) {
                    setConnectedControlMode();
                } else {
                    SpeakerConnectionState connectionState = SpeakerStateStore.getConnectionState(getModuleTag());
                    if(connectionState == SpeakerConnectionState.CONNECTING || connectionState == SpeakerConnectionState.NONE) {
                        SpeakerStateStore.setConnectionState(SpeakerConnectionState.CONNECTED_NO_FOOTER, getModuleTag());
                    }
                    setConnectedOrConnectingSelectMusicMode();
                }
            } else if (SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.CONNECTED_SPEAKER_EDIT) {
                if(hasActiveMusicSource()) {
                    setConnectedEditMode();
                } else {
                    SpeakerConnectionState connectionState = SpeakerStateStore.getConnectionState(getModuleTag());
                    if(connectionState == SpeakerConnectionState.CONNECTING || connectionState == SpeakerConnectionState.NONE) {
                        SpeakerStateStore.setConnectionState(SpeakerConnectionState.CONNECTED_NO_FOOTER, getModuleTag());
                    }
                    setConnectedOrConnectingSelectMusicMode();
                }
            } else if (SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.SWITCH_DEVICE) {
                if(hasActiveMusicSource()) {
                    startSwitchDeviceMode();
                } else {
                    SpeakerConnectionState connectionState = SpeakerStateStore.getConnectionState(getModuleTag());
                    if(connectionState == SpeakerConnectionState.CONNECTING || connectionState == SpeakerConnectionState.NONE) {
                        SpeakerStateStore.setConnectionState(SpeakerConnectionState.CONNECTED_NO_FOOTER, getModuleTag());
                    }
                    setConnectedOrConnectingSelectMusicMode();
                }
            } else if(SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS) {
                // Without a preset, presetSource stays null and the match stays false, so the
                // progress mode is kept.
                Preset preset = SpeakerStateStore.getPreset(getModuleTag());
                PlaybackSource presetSource = null;
                boolean criticalListeningMatched = false;
                if(preset != null) {
                    presetSource = PlaybackSource.fromValue(preset.getSourceValue());
                    InputSource currentSource = PlayFiController.getInstance().getInputSource(zone);
                    // The input source must agree with the preset: CRITICAL_LISTENING for a
                    // critical listening preset, PLAY_FI otherwise.
                    criticalListeningMatched = currentSource == InputSource.CRITICAL_LISTENING && preset.isCriticalListening()
                            || currentSource == InputSource.PLAY_FI && !preset.isCriticalListening();
                }
                PlaybackSource currentSource = playerManager.getCurrentSource(zone);
                // Preset playback counts as started only when the zone streams from the preset's
                // source with the matching input source.
                if(isStreaming() && currentSource == presetSource && criticalListeningMatched) {
                    showPresetPlayback();
                    setConnectedControlMode();
                } else {
                    setPresetPlaybackProgressMode();
                }
            } else {
                if(playerManager.isPlaying(zone) || playerManager.isStopped(zone)){
                    setConnectedControlMode();
                } else {
                    setConnectedOrConnectingSelectMusicMode();
                }
            }
        } else {
            if(SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS) {
                setPresetPlaybackProgressMode();
            } else if (bAttemptingToPair || switchLoaderInitialized) {
                // While pairing or while the switch loader is initialized, only the two connecting
                // view states are redrawn. Any other state leaves the mode unchanged.
                if(SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.CONNECTED_OR_CONNECTING_SELECT_MUSIC) {
                    setConnectedOrConnectingSelectMusicMode();
                } else if (SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE) {
                    setConnectedOrConnectingSwitchDeviceMode();
                }
            } else {
                // If CL activated, shows Critical Listening Mode
                if(isCriticalListeningActivated() && !Diagnostics.isCriticalListeningLocked(false)
                        && SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.LAUNCH_A_SPEAKER_OR_GROUP){
                    // Critical listening is entered only from the launch view, when the setting is
                    // on and not locked.
                    SpeakerStateStore.setZoneType(ZoneType.CRITICAL_LISTENING_ZONE, getModuleTag());
                }
                setLaunchSpeakerOrGroupMode();
            }
        }
    }
    
    @Override
    protected void updateView() {
        super.updateView();
        
        // Nothing is rebuilt while an animation runs, so a later call must refresh the lists once
        // it ends.
        if (animationRunning) {
            AppLog.info(getModuleTag(), "updateView() - mbAnimationIsRunning!");
            return;
        }

        refreshViews();

        // Show correct main list
        if(SpeakerStateStore.isReady(getModuleTag())) {
            switch (SpeakerStateStore.getViewState(getModuleTag())) {
                case LAUNCH_A_SPEAKER_OR_GROUP:
                    loadSortedSpeakers(SortOrder.ALPHABETICAL);
                    updateZoneList();
                    setListItems(buildListItems(false));
                    break;

                case CONNECTED_OR_CONNECTING_SELECT_MUSIC:
                    // The device menu is rebuilt only when no zone item is selected, so an open
                    // selection is not replaced.
                    if(!isZoneSelected()) {
                        loadSortedSpeakers(SortOrder.CONNECTED_TO_ZONE);
                        setListItems(buildDeviceMenuItems((SpeakerInfo)null));
                    }
                    break;

                case CONNECTED_SPEAKER_CONTROL:
                    if(!isZoneSelected()) {
                        loadSortedSpeakers(SortOrder.CONNECTED_TO_ZONE);
                        setListItems(buildDeviceMenuItems(resolveMusicService().a));
                    }
                    break;

                case CONNECTED_SPEAKER_EDIT:
                    loadSortedSpeakers(SortOrder.ALPHABETICAL);
                    setListItems(buildZoneListItems(resolveMusicService().a));
                    break;

                case SWITCH_DEVICE:
                    loadSortedSpeakers(SortOrder.ALPHABETICAL);
                    updateZoneList();
                    setListItems(buildListItems(true));
                    break;

                case CONNECTED_OR_CONNECTING_SWITCH_DEVICE:
                    if(!isZoneSelected()) {
                        loadSortedSpeakers(SortOrder.CONNECTED_TO_ZONE);
                        setListItems(buildDeviceMenuItems(resolveMusicService().a));
                    }
                    break;

                default:
                    break;
            }
        }
    }
    
    /*
    * Check if music is currently playing
    */
    @Override
    public boolean isPlaying() {
        return playerManager.isPlaying(zone);
    }
    
    ZoneType getZoneType() {
        return SpeakerStateStore.getZoneType(getModuleTag());
    }
    
    Zone getZone() {
        return zone;
    }
    
    void reloadZone() {
        saveToPreset(1, false);
    }
    
    /**
     * Stops playback and unpairs the zone. Searching for devices starts again when no zone
     * is paired or pairing anymore and nothing blocks the search.
     */
    void stopZone() {
        clearSelectedState();
        
        PlayerManager playerManagerInstance = PlayerManager.getInstance();
        Object[] args = new Object[2];
        args[0] = "fe23ht2207d99r74oif169a5fwz035h634g65q64";
        args[1] = zone;
        playerManagerInstance.dispatch(391808, args);
        PlayerManager.getInstance().stopPlayback(zone);
        controller.setZoneActive(zone);
        boolean bPairedStill = controller.getDeviceCount() > 0;
        boolean bAttemptingToPair = controller.getGroupCount() > 0;
        
        boolean containsControllerSearchBlockingActions = SpeakerUtils.hasSearchBlockingActions();
        
        AppLog.debug(getModuleTag(), "stopZone - unpairing zone: " + zone + ", bPairedStill: " + bPairedStill + ", bAttemptingToPair: " + bAttemptingToPair + ", containsControllerSearchBlockingActions: " + containsControllerSearchBlockingActions);

        if (!bPairedStill && !bAttemptingToPair && !containsControllerSearchBlockingActions) {
            AppLog.debug(getModuleTag(), "unpairHandling() - startSearchingForPlayFiDevices()");
            controller.startSearch();
        }

        onZoneStopped();
    }
    
    protected boolean isZonePaired() {
        return controller.isZoneActive(zone);
    }
    
    public boolean isPlaybackStopped() {
        return playerManager.isStopped(zone);
    }

    @Override
    protected ThemeUtils.BackgroundMode getTintingOptions() {
        return currentTintingOptions;
    }
    
    private boolean isDeviceSelectable(PlayFiDevice device) {
        return SpeakerUtils.isSelectable(device);
    }
    
    /**
     * Called when Critical Listening is toggled
     *
     * @param view Critical Listening button
     */
    private void onCriticalListeningButtonClicked(View view) {
        AppLog.info(getModuleTag(), "onCriticalListeningButtonClicked()");
    
        // The zone type changes only from the launch view. In other views the click changes
        // nothing except the icon refresh at the end.
        if (getZoneType() == ZoneType.CRITICAL_LISTENING_ZONE) {
            AppLog.info(getModuleTag(), "onCriticalListeningButtonClicked() DEFAULT_ZONE!");
            if (SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.LAUNCH_A_SPEAKER_OR_GROUP) {
                setCriticalListeningActivated(false);
                SpeakerStateStore.setZoneType(ZoneType.DEFAULT_ZONE, getModuleTag());
                setLaunchSpeakerOrGroupMode();
            }
        } else {
            if (!Diagnostics.isCriticalListeningLocked(true)) {
                AppLog.info(getModuleTag(), "onCriticalListeningButtonClicked() CRITICAL_LISTENING_ZONE!");
                if (SpeakerStateStore.getViewState(getModuleTag()) == SpeakerViewState.LAUNCH_A_SPEAKER_OR_GROUP) {
                    setCriticalListeningActivated(true);
                    SpeakerStateStore.setZoneType(ZoneType.CRITICAL_LISTENING_ZONE, getModuleTag());
                    setLaunchSpeakerOrGroupMode();
                }
            } else {
                AppLog.info(getModuleTag(), "onCriticalListeningButtonClicked() CRITICAL_LISTENING_ZONE in OTHER ZONE!");
            }
        }
    
        // The icon is refreshed on every click, including when the lock kept the zone type
        // unchanged.
        if (view instanceof ImageButton) {
            setCriticalListeningIcon((ImageButton)view);
        }
    }
    
    private void onViewClicked(View view) {
        switch(view.getId()){
            case R.id.close_button:
            {
                boolean bWeAreAttemptingToPair = controller.isZoneMuted(getZone());
                boolean bWePaired = controller.isZoneActive(getZone());
                boolean bStartIsCalled = playerManager.isStartCalled(getZone());
                boolean bWeAreReadyToSkipTracks = playerManager.canSkipTracks(getZone());
                AppLog.info(getModuleTag(), "weAreAttemptingToPair: " + bWeAreAttemptingToPair + ", mbAttemptingToReconnect: " + attemptingToReconnect + ", mbTransitioningToSwitch: " + transitioningToSwitch + ", weArePaired: " + bWePaired + ", startIsCalled: " + bStartIsCalled + ", weAreReadyToSkipTracks: " + bWeAreReadyToSkipTracks);
                // Closing is refused while pairing, reconnecting, switching or before playback is ready
                if(bWeAreAttemptingToPair || attemptingToReconnect || transitioningToSwitch ||
                        (bWePaired && (bStartIsCalled || (isPlaying() || isPlaybackStopped()) && !bWeAreReadyToSkipTracks))) {
                    Toast.makeText(activity.getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
                } else {
                    handleCloseAction();
                }
                break;
            }

            case R.id.open_close_source_view_button:
            {
                toggleSelection();
                break;
            }

            case R.id.save_preset_button:
            {
                showSpeakerPickerDialog();
                break;
            }

            case R.id.critical_listening_button:
                onCriticalListeningButtonClicked(view);
                break;

            default:
                break;
        }
    }
    
    /**
     * Starts a new unjoined thread on each call. Callers get no completion signal.
     */
    private void runInBackground(boolean readyToInit) {
        final Thread thread = new Thread(new PlayQueueRestartTask(this, readyToInit));
        thread.start();
    }

    /**
     * Device ids are forgotten and the view refreshed only after the unlink succeeds. A
     * DeviceException leaves both untouched.
     */
    private void unlinkWithDevice(PlayFiDevice device) {
        AppLog.debug(getModuleTag(), "unlinkWithDevice - " + device.getName());
        try {
            controller.unlinkDevice(device, zone);
            for (String deviceId : device.getDeviceIds()) {
                SpeakerStateStore.forgetDevice(deviceId);
            }
            updateView();
        } catch (PlayFiDevice.DeviceException e) {
            // The view is left as it is when the device could not be unlinked
        }
    }

    /**
     * enabled is true only when the titles come from a pending group.
     */
    private class DisplayTitles {
        private final String name, value;
        /**
         * Set from the isGroup flag.
         */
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

}
