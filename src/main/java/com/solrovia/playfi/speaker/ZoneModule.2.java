package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.presets.PresetHelper;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.Callback;
import com.solrovia.playfi.sdk.player.MetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sling.artwork.ArtworkLoader;
import com.solrovia.playfi.sling.transfer.TransferFactory;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.sling.ui.SlingLongClickListener;
import com.solrovia.playfi.sling.ui.TransferUtils;
import com.solrovia.playfi.speaker.state.SpeakerConnectionState;
import com.solrovia.playfi.speaker.state.SpeakerInfo;
import com.solrovia.playfi.widget.ImageLoader;
import com.solrovia.playfi.widget.TooltipManager;
import com.transitionseverywhere.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * UI module for one zone that reacts to pairing, player and metadata events. Per-module view,
 * connection and zone-type state is kept in SpeakerStateStore under getModuleTag().
 */
class ZoneModule extends BaseModule implements PairingEventListener, PlayerListener, MetadataListener {

  enum SectionType {
    SPEAKERS,
    ADD_REMOVE,
    SWITCH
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

  private Zone activeZoneController;
  protected final PlayFiController controller;
  protected final PlayerManager playerManager;
  final Zone zone;
  final Activity activity;
  private final UpdateManager updateManager;
  private final SlingLongClickListener.ZoneLongClickCallback artworkCache;
  private final Callback playbackCallback;
  private boolean attemptingToReconnect;
  boolean isReconnecting;
  boolean groupLoaderInitialized;
  boolean animationRunning;
  boolean transitioningToSwitch;
  private boolean isInitialized;
  private boolean isAttached;
  private ProgressBar progressBar2;
  private View contentView;
  private TextView statusText;
  private Button actionButton;
  private View buttonHolder;
  private Button doneButton;
  private final int dividerColor;
  private ArrayList<PlayFiDevice2> pendingDevices;
  private DeviceGroup pendingGroup;
  private AlertDialog alertDialog2;
  private AlertDialog alertDialog;
  private AlertDialog deviceInfoDialog;
  private final View.OnClickListener headerClickListener;
  private AlertDialog groupWarningDialog;
  private TooltipManager tooltipManager;
  private AlertDialog infoDialog;
  private AlertDialog noticeDialog;
  private AlertDialog settingsDialog;
  private PairingCounterTask pairingCounterTask;
  private int pairingCounter;
  private PresetRepository presetData;
  private AlertDialog saveAsPresetDialog;
  private final b.m.a.a_2.a_3<Integer> iconRequests;
  private SpeakerIconResolver iconFactory;
  private final Transition.TransitionListener transitionListener;
  private PlayerListener playerListener;
  private AlertDialog createNewGroupDialog;
  private AlertDialog saveAsGroupDialog;
  private ThemeUtils.BackgroundMode currentTintingOptions;
  private AlertDialog connectDialog;
  private ArtworkLoader audioSourceHelper;
  private final ArrayList<b.h.g.d_2<ControllerEvent, String>> deviceMessages;
  private final ArrayList<ControllerEvent> deviceIdList;
  private AlertDialog groupDialog;
  private AlertDialog closeDialog;
  private AlertDialog maxDeviceDialog;
  private AlertDialog confirmDialog;
  private AlertDialog primarySpeakerDialog;
  private AlertDialog addRemoveDialog;

  /**
   * Builds the launch view for choosing a speaker or group. It adds a critical listening header
   * button and a close button, clears any selected device, group and connection state, then fills
   * the speaker list.
   */
  private void setLaunchSpeakerOrGroupMode() {
    AppLog.info(getModuleTag(), "setLaunchSpeakerOrGroupMode()");

    // Loading is hidden only when entering this state from another one, so repeated calls while
    // already here leave it alone.
    if (SpeakerViewState.LAUNCH_A_SPEAKER_OR_GROUP != SpeakerStateStore.getViewState(getModuleTag())) {
      hideLoading();
    }

    SpeakerStateStore.setViewState(SpeakerViewState.LAUNCH_A_SPEAKER_OR_GROUP, getModuleTag());
    setBusy(false);
    clearSelectedState();

    int headerColor = ContextCompat.getColor(themedContext, R.color.modular_header_background_color);
    int dividerColor = ContextCompat.getColor(themedContext, R.color.modular_divider_color);
    Drawable headerIcon = ContextCompat.getDrawable(themedContext, R.drawable.modular_icon_launch_speaker_or_group);

    ArrayList<View> headerViews = new ArrayList<>();
    final LayoutInflater inflater = LayoutInflater.from(themedContext);
    ImageButton creativeModeHeaderButton = (ImageButton) inflater.inflate(R.layout.modular_header_layout_critical_listening_button, null, false);
    creativeModeHeaderButton.setOnLongClickListener(new ZoneCriticalModeLongClickListener(this));
    attachClickHandler(creativeModeHeaderButton);
    addHeaderView(creativeModeHeaderButton);
    headerViews.add(creativeModeHeaderButton);

    ImageButton closeHeaderButton = (ImageButton) inflater.inflate(R.layout.modular_header_layout_close_button, null, false);
    addHeaderView(closeHeaderButton);
    tintButton(headerColor, closeHeaderButton);
    headerViews.add(closeHeaderButton);

    DisplayTitles displayTitles = getDisplayTitles();
    String title = displayTitles.isEnabled() ? displayTitles.getName() : null;
    // A preset module id title is saved only when the display titles are enabled; otherwise null
    // is passed.
    appSingleton.savePresetModuleId(title, appSingleton.resolveZone(zone));

    setHeaderContent(headerColor, headerIcon, true,
            themedContext.getString(R.string.Connect), headerViews);

    setHeaderClickListener(null);

    // Critical listening zones get a dark sub-header with an info icon instead of the plain
    // header. Both branches clear the header content first, so nothing from a previous mode is
    // left.
    if (captureListHeight() == ZoneType.CRITICAL_LISTENING_ZONE) {
      clearHeaderContent();
      View criticalListeningHeader = inflater.inflate(R.layout.modular_sub_header_dark,
              getHeaderContainer(), false);
      ((TextView) criticalListeningHeader.findViewById(butterknife.R.id.text)).setText(R.string.Critical_Listening_Mode);
      addHeaderView(criticalListeningHeader);

      ImageView info = (ImageView) criticalListeningHeader.findViewById(R.id.critical_info_icon);
      info.setVisibility(View.VISIBLE);
      info.setOnClickListener(new ZoneRefreshClickListener(this));
    } else {
      clearHeaderContent();
    }

    setHeaderVisibility(headerColor, false);
    setDividerColor(dividerColor);

    setControlsVisible(true);
    setSkipEnabled(true);
    // Header index 0 is used when the primary speaker is selected, 1 otherwise.
    if (SpeakerStateStore.isPrimarySelected(getModuleTag())) {
      setHeaderIndex(0);
    } else {
      setHeaderIndex(1);
    }

    setListVisible(false);
    setSpinnerVisible(false);
    setOptionSelectState(OptionSelectState.HIDDEN);

    setHeaderMode(8, SectionType.SPEAKERS, false, false, null, -1);

    loadSortedSpeakers(SortOrder.ALPHABETICAL);
    updateZoneList();
    setListItems(buildListItems(false));
  }

  /**
   * Shows a progress card for the preset being started. List, spinner, controls and skip are
   * turned off while it is shown.
   */
  private void setPresetPlaybackProgressMode() {
    AppLog.info(getModuleTag(), "setPresetPlaybackProgressMode()");

    if (SpeakerViewState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS
            != SpeakerStateStore.getViewState(getModuleTag())) {
      hideLoading();
    }

    SpeakerStateStore.setViewState(
            SpeakerViewState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS, getModuleTag());
    setListVisible(false);
    setSpinnerVisible(false);
    setControlsVisible(false);
    setHeaderMode(8, SectionType.SPEAKERS, false, false, null, -1);
    setSkipEnabled(false);

    LayoutInflater inflater = LayoutInflater.from(themedContext);
    ViewGroup root = getListContainer();
    ViewGroup cardView = (ViewGroup) inflater
            .inflate(R.layout.preset_playback_progress_card_view, root, false);

    // With no stored preset the method returns after logging. The view state and hidden list,
    // spinner and controls set above stay in effect, but no card is placed.
    Preset presetDataModel = SpeakerStateStore.getPresetForPlayback(getModuleTag());
    if (presetDataModel == null) {
      AppLog.warning(getModuleTag(), "presetForPlaybackStart was null in setPresetPlaybackProgressMode()!");
      AppLog.error(new IllegalStateException("presetForPlaybackStart was null in setPresetPlaybackProgressMode()!"));
      return;
    }

    PlaybackSource playbackSource = PlaybackSource.fromCode(presetDataModel.getSourceCode());
    ApplicationSingleton.ServiceType
            serviceType = ApplicationSingleton.getServiceForSource(playbackSource);

    ImageView albumArt = (ImageView) cardView.findViewById(R.id.album_art);
    ImageLoader loader = ImageLoader.getInstance();
    int defaultArt = ApplicationSingleton.getDefaultNowPlayingArt(playbackSource);
    albumArt.setTag(presetDataModel.getArtUrl());
    loader.loadImage(presetDataModel.getArtUrl(), albumArt, defaultArt);

    ImageView presetIcon = (ImageView) cardView.findViewById(butterknife.R.id.icon);
    int iconId = appSingleton.getDefaultIcon(serviceType).getIconResId();
    presetIcon.setImageResource(iconId);

    TextView presetTitle = (TextView) cardView.findViewById(butterknife.R.id.title);
    presetTitle.setText(presetDataModel.getTitle());

    List<PlayFiDevice2> matchingDevices = PresetHelper.findMatchingDevices(presetDataModel); //NOTE: may be null if none
    StringBuilder title = new StringBuilder();
    // The device line shows the first match plus a count of the rest, e.g. devices "Den", "Patio",
    // "Loft" give "Den (+2)". A null or empty result leaves the text empty.
    if (matchingDevices != null && matchingDevices.size() > 0) {
      title.append(matchingDevices.get(0).getName());
      if (matchingDevices.size() > 1) {
        title.append(" (+").append(matchingDevices.size()-1).append(")");
      }
    }
    TextView presetDevices = (TextView) cardView.findViewById(R.id.text1);
    presetDevices.setText(title.toString());
    setTopContent(cardView);
  }

  /**
   * Sets up the header for choosing a music source, with a close button and, in critical listening
   * zones, the critical listening sub-header.
   */
  private void setSelectMusicSourceMode() {
    ArrayList<View> headerViews = new ArrayList<>();
    final LayoutInflater inflater = LayoutInflater.from(themedContext);
    ImageButton closeHeaderButton = (ImageButton) inflater.inflate(R.layout.modular_header_layout_close_button, null, false);
    addHeaderView(closeHeaderButton);

    int headerColor = ContextCompat.getColor(themedContext, R.color.modular_header_background_color);
    int dividerColor = ContextCompat.getColor(themedContext, R.color.modular_divider_color);

    tintButton(headerColor, closeHeaderButton);
    headerViews.add(closeHeaderButton);

    DisplayTitles displayTitles = getDisplayTitles();
    String title = displayTitles.isEnabled() ? displayTitles.getName() : null;
    // Same rule as the launch header: the title is passed only when display titles are enabled.
    appSingleton.savePresetModuleId(title, appSingleton.resolveZone(zone));


    setHeaderContent(headerColor,
            ContextCompat.getDrawable(themedContext, R.drawable.modular_icon_select_music_source), true,
            themedContext.getString(R.string.Select_Your_Music), headerViews
    );

    setHeaderClickListener(null);

    if (captureListHeight() == ZoneType.CRITICAL_LISTENING_ZONE) {
      clearHeaderContent();
      View criticalListeningHeader = inflater.inflate(R.layout.modular_sub_header_dark,
              getHeaderContainer(), false);
      ((TextView) criticalListeningHeader.findViewById(butterknife.R.id.text)).setText(R.string.Critical_Listening_Mode);
      addHeaderView(criticalListeningHeader);
    } else {
      clearHeaderContent();
    }

    setHeaderVisibility(headerColor, false);
    setDividerColor(dividerColor);
  }

  /**
   * Binds the long-click handler to the now playing art when its source supports it.
   */
  private void bindSourceArt() {
    View artHolder = getNowPlayingAlbumArtHolder();
    if (artHolder != null) {
      // The zone's source is asked first. The device source is used only when the zone reports no
      // music source.
      PlaybackSource source = PlayerManager.getInstance().getSourceForZone(
              ApplicationSingleton.getInstance().getCurrentZone());
      if (source == PlaybackSource.NO_MUSIC_SOURCE) {
        source = PlayerManager.getInstance().getSourceForDevice(
                ApplicationSingleton.getInstance().getCurrentZone());
      }
      // Local media never gets the long-click handler, and other sources get it only when a
      // transfer factory exists and supports that source.
      if (source != null && source != PlaybackSource.LOCAL_MEDIA) {
        TransferFactory factory = TransferUtils.createTransferFactory(source);
        if (factory != null && factory.isSupported(source)) {
          TransferUtils.bindLongClickHandler(artHolder, getZone(), artworkCache);
        }
      }
    }
  }

  /**
   * Enters the switch-speakers view for this zone, listing its devices alphabetically.
   */
  private void startSwitchDeviceMode() {
    List<PlayFiDevice2> devices = controller.getZoneDevicesSorted(zone, SortOrder.ALPHABETICAL);
    // Switching needs at least two devices in the zone. With null, zero or one device only a toast
    // is shown and no state changes.
    if (devices == null || devices.size() <= 1) {
      Toast.makeText(activity.getApplicationContext(), R.string.Switch_Not_Available, Toast.LENGTH_SHORT).show();
    } else {

      // Loading is hidden only on entry from a different view state.
      if (SpeakerViewState.SWITCH_DEVICE != SpeakerStateStore.getViewState(getModuleTag())) {
        hideLoading();
      }

      SpeakerStateStore.setViewState(SpeakerViewState.SWITCH_DEVICE, getModuleTag());
      // The connection state is reset before the playback check, and is set again below if the
      // check falls through.
      SpeakerStateStore.setConnectionState(SpeakerConnectionState.NONE, getModuleTag());
      setBusy(true);

      b.h.g.d_2<SpeakerInfo, PlaybackSource> source = resolveMusicService();

      // The switch view stays only while the zone plays locally or remotely, or while a player
      // exists and the primary speaker is not selected. Otherwise the module switches to
      // select-music mode with a connected footer and returns, skipping the list setup below.
      if (playerManager.isLocalPlayback(zone) || playerManager.isRemotePlayback(zone)) {
        setSourceHeader(source.a, source.b_4);

        updateNowPlayingArt();
      } else if (hasPlayer() && !isPrimarySpeakerSelected()) {
        setSourceHeader(source.a, source.b_4);

        updateNowPlayingArt();
      } else {
        SpeakerStateStore.setConnectionState(SpeakerConnectionState.CONNECTED_FOOTER, getModuleTag());
        setConnectedOrConnectingSelectMusicMode();
        return;
      }

      setControlsVisible(true);
      setSkipEnabled(true);

      if (SpeakerStateStore.isPrimarySelected(getModuleTag())) {
        setHeaderIndex(0);
      } else {
        setHeaderIndex(1);
      }

      setListVisible(true);
      setSpinnerVisible(false);
      refreshMusicServiceSelection();
      setOptionSelectState(OptionSelectState.HIDDEN);

      //determine color

      int headerColor;
      // An icon id of -1 means no source color, so the default header background is used.
      if (source.a != null && source.a.getIconId() != -1) {
        headerColor = ContextCompat.getColor(themedContext, source.a.getIconId());
      } else {
        headerColor =
                ContextCompat.getColor(themedContext, R.color.modular_header_background_color);
      }

      setHeaderMode(0, SectionType.SWITCH, true, true,
              activity.getString(R.string.Switch_Speakers), headerColor
      );
      loadSortedSpeakers(SortOrder.ALPHABETICAL);
      updateZoneList();
      setListItems(buildListItems(true));
    }
  }

  /**
   * Any earlier close dialog is dismissed and dropped first, so at most one is open. The other
   * show methods that check their field follow the same rule.
   */
  final void showCloseZoneDialog() {
    AppLog.debug(getModuleTag(), "showCloseZoneDialog");

    if (closeDialog != null) {
      closeDialog.dismiss();
      closeDialog = null;
    }

    AlertDialog.Builder alertBuilder =
            new AlertDialog.Builder(themedContext);
    alertBuilder.c(R.string.Are_you_sure);
    alertBuilder.b(R.string.Closing_will_stop_playback);
    alertBuilder.a(android.R.string.cancel, new ZoneDialogNoopClickListener(this));
    alertBuilder.c(android.R.string.ok, new ZoneDialogConfirmClickListener(this));
    closeDialog = alertBuilder.a();
    closeDialog.show();
  }

  private void showAddRemoveDisabledDialog() {
    if (addRemoveDialog != null) {
      addRemoveDialog.dismiss();
      addRemoveDialog = null;
    }

    AlertDialog.Builder builder =
            new AlertDialog.Builder(themedContext);
    builder.c(R.string.Add_Remove_Disabled);
    builder.b(R.string.Critical_Listening_Only_One_Device);
    builder.setCancelable(true);
    builder.a(new ZoneKeyListener(this));
    builder.c(android.R.string.ok, null);
    addRemoveDialog = builder.a();
    addRemoveDialog.show();
  }

  private void showDefaultDeviceNameDialog() {
    if (alertDialog != null) {
      alertDialog.dismiss();
      alertDialog = null;
    }

    AlertDialog.Builder builder =
            new AlertDialog.Builder(themedContext);

    builder.c(R.string.Default_Device_Name);
    builder.b(R.string.Default_Device_Name_Verbose);
    // Not cancelable, so only the buttons or the key listener close it.
    builder.setCancelable(false);
    builder.a(new ZoneSearchKeyListener(this));
    builder.a(android.R.string.cancel, null);
    builder.c(android.R.string.ok, new ZoneRenameDialogClickListener(this));
    alertDialog = builder.a();

    alertDialog.show();
  }

  private void showGroupWarningDialog() {
    if (groupWarningDialog != null) {
      groupWarningDialog.dismiss();
      groupWarningDialog = null;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
    builder.c(R.string.Are_you_sure);
    builder.b(R.string.Groups_Usually_Have_Two_Or_More_Speakers);
    builder.setCancelable(true);
    builder.a(new ZoneDismissKeyListener(this));
    builder.a(R.string.No, null);
    builder.c(R.string.Yes, new ZoneDialogBackClickListener(this));
    groupWarningDialog = builder.a();

    groupWarningDialog.show();
  }

  final void showInfoDialog() {
    infoDialog =
            SlingDialogHelper.createLocalStorageUnsupportedDialog(activity);
    infoDialog.show();
  }

  private void showMaxDevicesDialog() {
    AlertDialog.Builder alertBuilder =
            new AlertDialog.Builder(themedContext);
    alertBuilder.a(ContextCompat.getDrawable(themedContext, R.drawable.warning_icon_yellow));
    alertBuilder.c(R.string.Max_Devices_in_Use);
    // The verbose text is formatted with a fixed limit of 16.
    alertBuilder.a(String.format(activity.getText(R.string.Max_Devices_in_Use_Verbose).toString(),
            16
    ));
    alertBuilder.setCancelable(true);
    alertBuilder.c(android.R.string.cancel, new ZoneFirstNoOpClickListener(this));
    maxDeviceDialog = alertBuilder.a();
    maxDeviceDialog.show();
  }

  final void showGroupDialog() {
    groupDialog =
            SlingDialogHelper.createNotYetSupportedDialog(activity);
    groupDialog.show();
  }

  final void showSettingsDialog() {
    settingsDialog = SlingDialogHelper.createPrimaryUnsupportedDialog(activity);
    settingsDialog.show();
  }

  final void showSaveGroupDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
    builder.c(R.string.Save_as_Group);
    builder.a(android.R.string.cancel, new ZoneNoopDialogClickListener(this));

    List<DeviceGroup> groups = controller.getGroups();
    final int groupLength = groups.size();

    // The array holds one more slot than there are groups. Slot 0 is the create entry and group i
    // goes into slot i+1, so 2 groups give 3 items. A null group leaves its slot null.
    String[] items = new String[groupLength + 1];
    items[0] = activity.getString(R.string.Create_Speaker_Group);

    for (int i = 0; i < groups.size(); i++) {
      DeviceGroup group = groups.get(i);

      if (group != null) {
        items[i+1] = group.getName();
      }
    }

    builder.setItems(items, new SaveAsGroupClickListener(this, groupLength, groups));
    saveAsGroupDialog = builder.a();
    saveAsGroupDialog.show();
  }

  private void showSpeakerPickerDialog() {
    Activity activity = this.activity;
    // Dismissing a pending preset dialog also resets the shared module id, so the claim on the
    // preset save is released before a new dialog is made.
    if (saveAsPresetDialog != null) {
      saveAsPresetDialog.dismiss();
      saveAsPresetDialog = null;
      setSavedPresetModuleId("");
    }

    saveAsPresetDialog =
            PresetHelper.createSavePresetDialogWithCancel(activity, new ResetGroupNameDialogListener(this), new ClearTextDialogListener(this));

    // Only show when no other module has claimed the pending preset save
    if (getSavedPresetModuleId().equals("") || getSavedPresetModuleId().equals(getModuleTag())) {
      saveAsPresetDialog.show();
      // The module claims the preset save only after showing the dialog. If another module already
      // holds the claim, the dialog is created but never shown.
      setSavedPresetModuleId(getModuleTag());
    }
  }

  final void showNoticeDialog() {
    noticeDialog = SlingDialogHelper.createTransferFailedDialog(activity);
    noticeDialog.show();
  }

  private void startPairingTimeout() {
    AppLog.debug(getModuleTag(), "startPairingTimeoutCounter - " + pairingCounter);
    // Any running counter task is cancelled first, so at most one task is held in
    // pairingCounterTask.
    stopPairingTimeout();
    pairingCounterTask = new PairingCounterTask();
    pairingCounterTask.execute();
  }

  private void stopPairingTimeout() {
    AppLog.debug(getModuleTag(), "stopPairingTimeoutCounter - " + pairingCounter);
    if (pairingCounterTask != null) {
      pairingCounterTask.cancel(true);
      pairingCounterTask = null;
    }
  }

  private void resetToSpeakerControl() {
    // The mode is switched only when not already in speaker control; the refresh always runs.
    if (SpeakerViewState.CONNECTED_SPEAKER_CONTROL
            != SpeakerStateStore.getViewState(getModuleTag())) {
      setConnectedControlMode();
    }

    refreshSpeakerControl(false, false);
  }

  private void refreshCurrentState() {
    // The header title follows the display value only while the zone is paired and playing locally
    // or remotely.
    if (isZonePaired() && (playerManager.isLocalPlayback(zone) || playerManager.isRemotePlayback(zone))) {
      setHeaderTitle(getDisplayTitles().getValue());
    }
  }

  final void onZoneSourceChanged() {
    // The zone type is updated only for an active zone; an inactive zone keeps its last stored
    // type.
    if (controller.isZoneActive(getZone())){
      if (controller.getInputSource(getZone()) == InputSource2.CRITICAL_LISTENING) {
        AppLog.info(getModuleTag(), "PlayFiSourceEnum.CRITICAL_LISTENING");
        SpeakerStateStore.setZoneType(ZoneType.CRITICAL_LISTENING_ZONE, getModuleTag());
      } else {
        AppLog.info(getModuleTag(), "PlayFiSourceEnum.PLAY_FI");
        SpeakerStateStore.setZoneType(ZoneType.DEFAULT_ZONE, getModuleTag());
      }
    }
  }

  private void finishSwitchOrEdit() {
    SpeakerViewState viewState = SpeakerStateStore.getViewState(getModuleTag());
    // View checks run only when leaving the switch or edit views.
    if (viewState == SpeakerViewState.SWITCH_DEVICE || viewState == SpeakerViewState.CONNECTED_SPEAKER_EDIT) {
      checkViewsCreated();
    }
  }

  private void clearSelectedState() {
    SpeakerStateStore.setSelectedDevice(null, getModuleTag());
    SpeakerStateStore.setSelectedGroup(null, getModuleTag());
    SpeakerStateStore.setConnectionState(SpeakerConnectionState.NONE, getModuleTag());
  }

  /**
   * During local or remote playback the current song and art are shown; otherwise the device's
   * last song and art are. Nothing changes when the song is null, and the art long-click is bound
   * only after now playing is set.
   */
  private synchronized void updateNowPlayingArt() {
    if (playerManager.isLocalPlayback(zone) || playerManager.isRemotePlayback(zone)) {
      PlaybackSource source = playerManager.getSourceForZone(zone);
      int defaultArt = ApplicationSingleton.getDefaultNowPlayingArt(source);

      Song nowPlayingSong = playerManager.getCurrentSong(zone);
      Bitmap art = playerManager.getArt(false, zone);

      if (nowPlayingSong != null) {
        setNowPlaying(nowPlayingSong, ApplicationSingleton
                .withArtBackground(themedContext.getApplicationContext(), source, art), defaultArt);
        bindSourceArt();
      }
    } else {
      PlaybackSource source = playerManager.getSourceForDevice(zone);
      int defaultArt = ApplicationSingleton.getDefaultNowPlayingArt(source);
      Song lastPlayedSong = playerManager.getSong(zone);
      Bitmap art = playerManager.getLastArt(zone);

      if (lastPlayedSong != null) {
        setNowPlaying(lastPlayedSong, ApplicationSingleton
                .withArtBackground(themedContext.getApplicationContext(), source, art), defaultArt);
        bindSourceArt();
      }
    }
  }

  private void closePandoraScreen() {
    AppLog.info(getModuleTag(), "closePandoraActivity()");
    Diagnostics.closePandora();
  }

  final void launchSpeakerControl() {
    setLaunchSpeakerOrGroupMode();
    Diagnostics.logLaunch(getModuleTag());
  }

  private AlertDialog.Builder buildUpdateRequiredDialog() {
    AlertDialog.Builder alertBuilder =
            new AlertDialog.Builder(themedContext);
    alertBuilder.a(ContextCompat.getDrawable(themedContext, R.drawable.warning_icon_yellow));
    alertBuilder.c(R.string.Update_Required);
    alertBuilder.b(R.string.Update_Required_Verbose);
    alertBuilder.setCancelable(true);
    alertBuilder.a(new SearchKeyListener(this));
    alertBuilder.c(android.R.string.cancel, null);
    return alertBuilder;
  }

  /**
   * Each dialog is dismissed and its field nulled, so later show calls build a fresh one.
   */
  private void dismissAllDialogs() {
    if (primarySpeakerDialog != null) {
      primarySpeakerDialog.dismiss();
      primarySpeakerDialog = null;
    }

    if (closeDialog != null) {
      closeDialog.dismiss();
      closeDialog = null;
    }

    if (maxDeviceDialog != null) {
      maxDeviceDialog.dismiss();
      maxDeviceDialog = null;
    }

    if (deviceInfoDialog != null) {
      deviceInfoDialog.dismiss();
      deviceInfoDialog = null;
    }

    if (addRemoveDialog != null) {
      addRemoveDialog.dismiss();
      addRemoveDialog = null;
    }

    if (groupWarningDialog != null) {
      groupWarningDialog.dismiss();
      groupWarningDialog = null;
    }

    if (saveAsGroupDialog != null) {
      saveAsGroupDialog.dismiss();
      saveAsGroupDialog = null;
    }

    if (createNewGroupDialog != null) {
      createNewGroupDialog.dismiss();
      createNewGroupDialog = null;
    }

    if (alertDialog2 != null) {
      alertDialog2.dismiss();
      alertDialog2 = null;
    }

    Diagnostics.closeAll();
  }

  /**
   * Immutable title holder. The name feeds the preset module id when enabled, and the value is
   * used as the header title.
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
