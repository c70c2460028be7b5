package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.k;
import androidx.core.content.ContextCompat;
import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerCallback;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.shared.artwork.ArtworkLoader;
import com.solrovia.playfi.shared.cache.ArtworkCache;
import com.solrovia.playfi.speaker.model.SpeakerConnectionState;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.widget.TooltipManager;
import com.transitionseverywhere.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out one zone's speaker module. It moves between control, edit, select-music and
 * switch-device view states, which are recorded per module tag in SpeakerStateStore.
 */
class ZoneModule extends BaseModule implements PairingEventListener, PlayerListener, MetadataListener {
    private final static Map<SpeakerIconResolver.ListItemRule, Boolean> onRules = new HashMap<>();
    /**
     * Every rule is mapped to false here. onRules instead enables the update, source and pairing
     * rules, and keeps the name-based, stereo and default rules off.
     */
    private final static Map<SpeakerIconResolver.ListItemRule, Boolean> offRules = new HashMap<>();
    private final static Map<SpeakerIconResolver.ListItemRule, Boolean> defaultRules = new HashMap<>();

    static {
        // The base rules are copied first so the put below overrides them. In the reverse order,
        // the value from publicDefaultRules would win for that key.
        defaultRules.putAll(SpeakerIconResolver.publicDefaultRules);
        defaultRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, true);

        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, true);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, false);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, false);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, false);
        onRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, false);

        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, false);
        offRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, false);
    }

    /**
     * Both fields are resource ids and must go through ContextCompat.getColor before being used as
     * colors.
     */
    private final int headerBackgroundColor = R.color.modular_header_background_color;
    private final int dividerColor = R.color.modular_divider_color;
    boolean groupLoaderInitialized;
    boolean switchLoaderInitialized;
    boolean transitioningToSwitch;
    boolean isReconnecting;
    boolean animationRunning;
    String pendingName;
    DeviceGroup currentGroup;
    private long lastCheckTime;
    private TextView statusTextView;
    private EditText createGroupNameInput;

    // Dialogs
    private k infoDialog;
    private k closeDialog;
    private k groupDialog;
    private k groupWarningDialog;
    private k errorDialog;
    private k settingsDialog;
    private k primarySpeakerDialog;
    private k alertDialog;
    private k alertDialog2;
    private k connectDialog;
    private k addRemoveDialog;
    private k createNewGroupDialog;
    private k updateDialog;
    private k maxDeviceDialog;
    private k noticeDialog;
    private k confirmDialog;
    private k deviceInfoDialog;
    private k saveAsPresetDialog;

    private final Transition.TransitionListener transitionListener;

    // Broadcast manager
    private b.n.a.b_2 broadcastManager;

    protected final PlayFiController controller;
    protected final PlayerManager playerManager;
    private final UpdateManager updateManager;
    private PresetRepository presetData;
    private ArtworkLoader audioSourceHelper;
    final Zone zone;
    private final ArtworkCache.Listener artworkCache;
    private final b.m.a.a_2.a_3<Bundle> loaderCallbacks;
    private final b.m.a.a_2.a_3<Integer> iconRequests;
    private final ArrayList<DeviceGroup> groups;
    private final ArrayList<ControllerEvent> deviceIdList;
    private final ArrayList<b.h.g.d_2<ControllerEvent, String>> deviceMessages;
    private final ArrayList<Integer> groupColors;
    private PlayFiDevice2 pendingDevice;
    private DeviceGroup pendingGroup;
    private ArrayList<PlayFiDevice2> pendingDevices;
    private Zone activeZoneController;
    private final View.OnClickListener headerClickListener;
    private final PlayerCallback playbackCallback;
    private PlayerListener playerListener;
    private SpeakerIconResolver iconFactory;
    private final ArrayList<PlayFiDevice2> devices;

    private TooltipManager infoWidget;

    private boolean attemptingToReconnect;

    private TextView statusText;
    private Button doneButton;
    private Button actionButton;
    private ProgressBar progressBar2;
    private Button addRemoveButton;
    private View contentView;
    private PairingCounterTask pairingCounterTask;
    private View buttonHolder;
    private int pairingCounter;
    private boolean inPairingFlow;
    private boolean isInitialized;
    private boolean switchInProgress;
    private ThemeUtils.BackgroundMode currentTintingOptions;
    private boolean isAttached;
    final Activity activity;

    ZoneModule(
            Activity activity,
            ViewGroup moduleView,
            Zone zone,
            SpeakerView speakerView) {
        super(activity, moduleView, speakerView);
        this.currentTintingOptions = ThemeUtils.BackgroundMode.AUTOMATIC;
        this.isAttached = false;
        // These helpers receive this before activity, zone and the lists are assigned below.
        // Anything they read from the module while being constructed would see null.
        this.artworkCache = new ArtworkCacheListener(this);
        this.headerClickListener = new ZoneHeaderClickListener(this);
        this.playbackCallback = new AudioContentSourceListener(this);
        this.playerListener = new PlaybackStartedListener(this);
        AppLog.logInfo("StateChanged", "ZoneModule constructor " + this);
        this.activity = activity;
        this.broadcastManager = b.n.a.b_2.a(this.activity);
        this.controller = PlayFiController.getInstance();
        this.playerManager = PlayerManager.getInstance();
        this.updateManager = UpdateManager.getInstance();
        this.presetData = new PresetRepository(this.activity.getApplication());
        this.zone = zone;
        // themedContext is read here, after super(...) has already run.
        this.iconFactory = new SpeakerIconResolver(this.themedContext);
        this.devices = new ArrayList<>();
        this.groups = new ArrayList<>();
        this.deviceMessages = new ArrayList<>();
        this.deviceIdList = new ArrayList<>();
        this.infoWidget = new TooltipManager();
        this.transitionListener = new ZoneTransitionListener(this);
        this.iconRequests = new GroupLoaderCallbacks(this);
        this.loaderCallbacks = new SwitchLoaderCallbacks(this);
        // Holds color resource ids, not resolved colors, in index order 0 to 5. Resolve them with
        // ContextCompat.getColor before use.
        this.groupColors = new ArrayList<>();
        this.groupColors.add(R.color.modular_icon_color_0);
        this.groupColors.add(R.color.modular_icon_color_1);
        this.groupColors.add(R.color.modular_icon_color_2);
        this.groupColors.add(R.color.modular_icon_color_3);
        this.groupColors.add(R.color.modular_icon_color_4);
        this.groupColors.add(R.color.modular_icon_color_5);
    }

    final void onDoneButtonClicked() {
        AppLog.logEvent(this.getModuleTag(), "onDoneButtonClicked()");
        this.beginTransition(this.transitionListener);
        setConnectedControlMode();
    }

    final void onEditButtonClicked() {
        AppLog.logEvent(this.getModuleTag(), "onEditButtonClicked()");
        // Critical listening zones cannot be edited. They get the disabled dialog, and no
        // transition is started.
        if (captureListHeight() == ZoneType.CRITICAL_LISTENING_ZONE) {
            this.showAddRemoveDisabledDialog();
        } else {
            this.beginTransition(this.transitionListener);
            this.setConnectedEditMode();
        }
    }

    /**
     * Writing CONNECTED_NO_FOOTER before the check matters:
     * setConnectedOrConnectingSelectMusicMode only promotes NONE to CONNECTING, so this state
     * survives into it and selects its branch that hides the header and footer and shows
     * SELECT_MUSIC.
     */
    private void refreshMode() {
        SpeakerStateStore.setConnectionState(SpeakerConnectionState.CONNECTED_NO_FOOTER, this.getModuleTag());
        if (SpeakerStateStore.isConnected(this.getModuleTag())) {
            // While a switch is in progress and the zone is neither playing nor paused, the module
            // stays in switch-device mode. Once the zone plays or pauses, it returns to control
            // mode.
            if (!this.switchInProgress) {
                this.beginTransition(this.transitionListener);
                setConnectedControlMode();
            } else if (!this.playerManager.isZonePlaying(this.zone) && !this.playerManager.isZonePaused(this.zone)) {
                setConnectedOrConnectingSwitchDeviceMode();
            } else {
                this.beginTransition(this.transitionListener);
                setConnectedControlMode();
            }
        } else {
            setConnectedOrConnectingSelectMusicMode();
        }

    }

    final void toggleSelection() {
        this.setExpanded(!this.isExpanded(), true);
    }

    final void onSwitchButtonClicked() {
        AppLog.logEvent(this.getModuleTag(), "onSwitchButtonClicked()");
        this.beginTransition(this.transitionListener);
        this.startSwitchDeviceMode();
    }

    private void checkWifiState() {
        // An uninitialized controller is reported as Wi-Fi off. An initialized but unconnected
        // controller asks the user to connect. Only a connected controller reports searching.
        if (!this.controller.isInitialized()) {
            applyPreset(ZoneModule.SearchState.WIFI_IS_OFF);
        } else if (this.controller.isInitialized() && !this.controller.isConnected()) {
            applyPreset(ZoneModule.SearchState.CONNECT_TO_WIFI);
        } else {
            this.controller.isAutoSearchEnabled();
            applyPreset(ZoneModule.SearchState.SEARCHING_FOR_DEVICES);
        }

    }

    /**
     * A paused zone counts as streaming, the same as a playing one.
     */
    private boolean isStreaming() {
        return this.playerManager.isZonePlaying(this.zone) || this.playerManager.isZonePaused(this.zone);
    }

    /**
     * True whenever a session exists for the zone, even when it is neither playing nor paused.
     */
    private boolean hasPlayer() {
        return this.playerManager.getZoneSession(this.zone) != null;
    }

    /**
     * Checks whether the zone's source is, by reference identity, one of the sources returned for
     * indices 0 to 3. The loop does not stop early, but the result is the same as if it did.
     */
    private boolean isPrimarySpeakerSelected() {
        PlaybackSource source = this.playerManager.getZoneSource(this.getZone());
        boolean selected = false;

        for (int i = 0; i < 4; i++) {
            if (this.playerManager.getPlaybackSourceFor(SpeakerUtils.getSourceForIndex(i)) == source) {
                selected = true;
            }
        }

        return selected;
    }

    private void showPrimarySpeakerDialog() {
        AppLog.logDebug(this.getModuleTag(), "primarySpeakerDialog");
        // Any earlier instance is dismissed first so two primary-speaker dialogs never stack.
        if (this.primarySpeakerDialog != null) {
            this.primarySpeakerDialog.dismiss();
            this.primarySpeakerDialog = null;
        }

        k.a_2 builder = new k.a_2(themedContext);
        builder.c(R.string.Primary_Speaker);
        builder.b(R.string.Primary_Speaker_Dialog_Message);
        builder.c(android.R.string.ok, new PrimarySpeakerDialogOkListener(this));
        this.primarySpeakerDialog = builder.a();
        this.primarySpeakerDialog.show();
    }

    final void resetSelection() {
        this.saveToPreset(0, true);
    }

    final void setConnectedControlMode() {
        AppLog.logEvent(this.getModuleTag(), "setConnectedControlMode()");
        // The loading view is hidden only on entering this view state. A repeated call while
        // already in it leaves the loading view as it is.
        if (SpeakerStateStore.getViewState(getModuleTag()) != SpeakerViewState.CONNECTED_SPEAKER_CONTROL) {
            this.hideLoading();
        }
        SpeakerStateStore.setViewState(SpeakerViewState.CONNECTED_SPEAKER_CONTROL, this.getModuleTag());
        SpeakerStateStore.setConnectionState(SpeakerConnectionState.NONE, this.getModuleTag());
        this.setEditMode(false);
        b.h.g.d_2<SpeakerInfo, PlaybackSource> pair = this.resolveMusicService();
        if (!this.playerManager.isZonePlaying(this.zone) && !this.playerManager.isZonePaused(this.zone)) {
            // With the zone idle, the control header still shows when a session exists and the
            // zone source is not one of the four sources. Otherwise the module falls back to
            // select-music mode.
            if (this.hasPlayer() && !this.isPrimarySpeakerSelected()) {
                this.buildHeader(pair.a, pair.b_4);
                this.updateNowPlayingArt();
            } else {
                // CONNECTED_FOOTER is neither CONNECTING nor CONNECTED_NO_FOOTER, so select-music
                // mode takes its branch that shows the Speakers header and footer. The return
                // skips the control-mode header setup below.
                SpeakerStateStore.setConnectionState(SpeakerConnectionState.CONNECTED_FOOTER, this.getModuleTag());
                this.setConnectedOrConnectingSelectMusicMode();
                return;
            }
        } else {
            if (!this.isSectionShown()) {
                this.setSpeakerListVisible(true);
                this.setControlsVisible(false);
            }

            this.buildHeader(pair.a, pair.b_4);
            this.updateNowPlayingArt();
        }

        this.setHeaderVisible(true);
        this.setFooterVisible(true);
        // Panel 1 is used when no speakers are selected for this module, panel 0 otherwise.
        if (!SpeakerStateStore.hasSelectedSpeakers(this.getModuleTag())) {
            this.setSpeakerPanelIndex(1);
        } else {
            this.setSpeakerPanelIndex(0);
        }

        this.setSpeakerListVisible(true);
        this.setControlsVisible(false);
        this.refreshMusicServiceSelection();
        this.setOptionSelectState(OptionSelectState.HIDDEN);
        // A color resource id of -1 means the service has no color of its own, so the header falls
        // back to the default header background. A null service falls back the same way.
        int color = pair.a != null && pair.a.getColorResId() != -1 ? ContextCompat.getColor(this.themedContext, pair.a.getColorResId()) : ContextCompat.getColor(this.themedContext, R.color.modular_header_background_color);
        this.setHeaderMode(0, SectionType.SPEAKERS, true, true, this.activity.getString(R.string.Speakers), color);
        // Control mode lists speakers in CONNECTED_TO_ZONE order, while edit mode uses
        // ALPHABETICAL order. The list is loaded before the menu items are set from it.
        this.loadSortedSpeakers(SortOrder.CONNECTED_TO_ZONE);
        this.setListItems(this.buildDeviceMenuItems(pair.a));
    }

    private void setConnectedEditMode() {
        AppLog.logEvent(this.getModuleTag(), "setConnectedEditMode()");
        List<PlayFiDevice2> list = this.controller.getZoneDevicesSorted(this.zone, SortOrder.ALPHABETICAL);
        // Edit mode needs at least two speakers in the zone. A null list or a single speaker only
        // shows a short toast (duration 0 is Toast.LENGTH_SHORT) and leaves the view state
        // unchanged.
        if (list != null && list.size() > 1) {
            if (SpeakerStateStore.getViewState(this.getModuleTag()) != SpeakerViewState.CONNECTED_SPEAKER_EDIT) {
                this.hideLoading();
            }

            SpeakerStateStore.setViewState(SpeakerViewState.CONNECTED_SPEAKER_EDIT, this.getModuleTag());
            SpeakerStateStore.setConnectionState(SpeakerConnectionState.NONE, this.getModuleTag());
            this.setEditMode(true);
            b.h.g.d_2<SpeakerInfo, PlaybackSource> pair = this.resolveMusicService();
            if (!this.playerManager.isZonePlaying(this.zone) && !this.playerManager.isZonePaused(this.zone)) {
                if (this.hasPlayer() && !this.isPrimarySpeakerSelected()) {
                    this.buildHeader(pair.a, pair.b_4);
                    this.updateNowPlayingArt();
                } else {
                    SpeakerStateStore.setConnectionState(SpeakerConnectionState.CONNECTED_FOOTER, this.getModuleTag());
                    this.setConnectedOrConnectingSelectMusicMode();
                    return;
                }
            } else {
                this.buildHeader(pair.a, pair.b_4);
                this.updateNowPlayingArt();
            }

            this.setHeaderVisible(true);
            this.setFooterVisible(true);
            if (!SpeakerStateStore.hasSelectedSpeakers(this.getModuleTag())) {
                this.setSpeakerPanelIndex(1);
            } else {
                this.setSpeakerPanelIndex(0);
            }

            this.setSpeakerListVisible(true);
            this.setControlsVisible(false);
            this.refreshMusicServiceSelection();
            this.setOptionSelectState(OptionSelectState.HIDDEN);
            int color = pair.a != null && pair.a.getColorResId() != -1 ? ContextCompat.getColor(this.themedContext, pair.a.getColorResId()) : ContextCompat.getColor(this.themedContext, R.color.modular_header_background_color);
            this.setHeaderMode(0, SectionType.ADD_REMOVE, true, true, this.activity.getString(R.string.Add_Remove_Speakers), color);
            this.loadSortedSpeakers(SortOrder.ALPHABETICAL);
            this.setListItems(this.buildZoneListItems(pair.a));
        } else {
            Toast.makeText(this.activity.getApplicationContext(), R.string.Add_Remove_No_Speakers, 0).show();
        }

    }


    private void setConnectedOrConnectingSelectMusicMode() {
        AppLog.logEvent(this.getModuleTag(), "setConnectedOrConnectingSelectMusicMode()");
        if (SpeakerStateStore.getViewState(this.getModuleTag()) != SpeakerViewState.CONNECTED_OR_CONNECTING_SELECT_MUSIC) {
            this.hideLoading();
        }

        SpeakerStateStore.setViewState(SpeakerViewState.CONNECTED_OR_CONNECTING_SELECT_MUSIC, this.getModuleTag());
        this.setEditMode(false);
        SpeakerConnectionState connectionState = SpeakerStateStore.getConnectionState(this.getModuleTag());
        // NONE is promoted to CONNECTING and stored. CONNECTING and CONNECTED_NO_FOOTER hide the
        // header and footer and show SELECT_MUSIC. Any other state, such as CONNECTED_FOOTER,
        // shows the Speakers header in the default color on panel 0.
        if (connectionState == SpeakerConnectionState.NONE) {
            connectionState = SpeakerConnectionState.CONNECTING;
            SpeakerStateStore.setConnectionState(connectionState, this.getModuleTag());
        }

        this.setSelectMusicSourceMode();
        this.setSpeakerListVisible(false);
        this.setControlsVisible(true);
        this.refreshMusicServiceSelection();
        this.updateHeaderTitleAndIcon(connectionState != SpeakerConnectionState.CONNECTING, true, null);
        this.loadSortedSpeakers(SortOrder.CONNECTED_TO_ZONE);
        // No music service is passed, so the menu items are built without one.
        this.setListItems(this.buildDeviceMenuItems((SpeakerInfo) null));
        if (connectionState != SpeakerConnectionState.CONNECTING && connectionState != SpeakerConnectionState.CONNECTED_NO_FOOTER) {
            int color = ContextCompat.getColor(this.themedContext, R.color.modular_header_background_color);
            this.setHeaderVisible(true);
            this.setFooterVisible(true);
            this.setOptionSelectState(OptionSelectState.HIDDEN);
            this.setHeaderMode(0, SectionType.SPEAKERS, false, false, this.activity.getString(R.string.Speakers), color);
            this.setSpeakerPanelIndex(0);
        } else {
            this.setHeaderVisible(false);
            this.setFooterVisible(false);
            this.setOptionSelectState(OptionSelectState.SELECT_MUSIC);
            this.setHeaderMode(8, SectionType.SPEAKERS, false, false, null, -1);
            this.setSectionIndex(0);
            this.setSpeakerPanelIndex(1);
        }

    }

    private void setConnectedOrConnectingSwitchDeviceMode() {
        AppLog.logEvent(this.getModuleTag(), "setConnectedOrConnectingSwitchDeviceMode()");
        if (SpeakerStateStore.getViewState(this.getModuleTag()) != SpeakerViewState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE) {
            this.hideLoading();
        }

        SpeakerStateStore.setViewState(SpeakerViewState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE, this.getModuleTag());
        this.setEditMode(false);
        SpeakerConnectionState connectionState = SpeakerStateStore.getConnectionState(this.getModuleTag());
        // Promotes NONE to CONNECTING the same way as select-music mode. In the visible-header
        // branch, the header color comes from the resolved service rather than always the default.
        if (connectionState == SpeakerConnectionState.NONE) {
            connectionState = SpeakerConnectionState.CONNECTING;
            SpeakerStateStore.setConnectionState(connectionState, this.getModuleTag());
        }

        b.h.g.d_2<SpeakerInfo, PlaybackSource> pair = this.resolveMusicService();
        this.buildHeader(pair.a, pair.b_4);
        this.updateNowPlayingArt();
        this.setSpeakerListVisible(false);
        this.setControlsVisible(false);
        this.showResumeHeader(pair.a);
        // The title is built as connected only when the state is not CONNECTING.
        this.updateHeaderTitle(connectionState != SpeakerConnectionState.CONNECTING, pair.a);
        this.loadSortedSpeakers(SortOrder.CONNECTED_TO_ZONE);
        this.setListItems(this.buildDeviceMenuItems(pair.a));
        if (connectionState != SpeakerConnectionState.CONNECTING && connectionState != SpeakerConnectionState.CONNECTED_NO_FOOTER) {
            int color = pair.a != null && pair.a.getColorResId() != -1 ? ContextCompat.getColor(this.themedContext, pair.a.getColorResId()) : ContextCompat.getColor(this.themedContext, R.color.modular_header_background_color);
            this.setHeaderVisible(true);
            this.setFooterVisible(true);
            this.setOptionSelectState(OptionSelectState.HIDDEN);
            this.setHeaderMode(0, SectionType.SPEAKERS, false, false, this.activity.getString(R.string.Speakers), color);
            this.setSpeakerPanelIndex(0);
        } else {
            this.setHeaderVisible(false);
            this.setFooterVisible(false);
            this.setOptionSelectState(OptionSelectState.SELECT_MUSIC);
            this.setHeaderMode(8, SectionType.SPEAKERS, false, false, null, -1);
            this.setSectionIndex(0);
            this.setSpeakerPanelIndex(1);
        }

    }

    enum ZoneType {
        DEFAULT_ZONE, CRITICAL_LISTENING_ZONE
    }

    enum SectionType {
        SPEAKERS, ADD_REMOVE, SWITCH
    }

    enum SearchState {
        SEARCHING_FOR_DEVICES, RECONNECT, WIFI_IS_OFF, CONNECT_TO_WIFI, START_SEARCHING
    }

    /**
     * An immutable name, value and enabled triple. As a non-static inner class, each instance
     * keeps a reference to its ZoneModule.
     */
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
            return this.name;
        }

        String getValue() {
            return this.value;
        }

        boolean isEnabled() {
            return this.enabled;
        }
    }
}
