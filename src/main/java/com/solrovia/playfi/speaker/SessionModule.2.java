package com.solrovia.playfi.speaker;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.DeviceRole;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.StateListener;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.speaker.controls.ListItemType;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;
import com.solrovia.playfi.speaker.service.SpeakerInfo;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Card module for one PlayFi session. It builds its list rows either from the live session (normal
 * or edit mode) or, when disabled or without a session, from the current ProgressState.
 */
class SessionModule extends BaseModule implements ResultCallback, PairingEventListener, StateListener {
    private static boolean overrideColors;
    private ImageView iconView;
    TextView statusTextView;
    private androidx.appcompat.app.k dialog;
    private int defaultColor = -666;
    private SpeakerIconResolver editDialog;
    ProgressState sessionState;

    enum ControlMode {
        CONTROL_STATE,
        EDIT_STATE
    }

    protected final ApplicationSingleton app;

    final PlayFiController controller = PlayFiController.getInstance();
    PlayFiSession session;
    String sessionId;
    private boolean disabled;
    PlayFiDevice primaryDevice;

    String selectedInputChannel;
    ArrayList<String> inputChannelList = new ArrayList<>();

    List<PlayFiDevice> selectedDevices = new ArrayList<>();
    ArrayList<String> connectingNames = new ArrayList<>();
    ArrayList<String> disconnectingNames = new ArrayList<>();
    ArrayList<String> activeNames = new ArrayList<>();

    private static class DeviceEntry {
        private final PlayFiDevice device;
        private final int colorRes;

        DeviceEntry(PlayFiDevice device, int colorRes) {
            this.device = device;
            this.colorRes = colorRes;
        }
    }

    /**
     * Watchdog for link/unlink acknowledgements. If no one cancels it before the count reaches 60,
     * it gives up on the pending requests and forces an unpair.
     */
    private class LinkingCounterTask extends BackgroundTask<Void, Void, Void> {
        /**
         * The seed is the starting count, so the wait is about (60 - seed) seconds. For example,
         * seed 45 gives about 15 s. A seed of 60 or more ends at once.
         */
        LinkingCounterTask(int seed) {
            mCount = seed;
        }

        int getCount() {
            return mCount;
        }

        // 60 seconds for watchdog timer
        private int mCount = 0;

        @Override
        protected Void doInBackground(Void... params) {
            // Cancellation is checked once per one-second step. An interrupted sleep is swallowed
            // and still counts as a step, so the loop then re-checks isCancelled().
            while (!isCancelled() && mCount < 60) {
                try {
                    AppLog.d(getSessionId(), "LinkingCounterTask - Thread.sleep: " + mCount);
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                mCount++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Force unpair to enable redistribution after timer expiration
            AppLog.w("SessionModule", "Didn't receive ack for all link/unlink requests, force unpair to enable redistribution");
            // Pending link ids and the timer are cleared before unpairing, so the ids of the
            // failed requests are not left behind when the module returns to the waiting state.
            mCount = 0;
            pendingLinkIds.clear();
            stopLinkUnlinkTimer();
            unpair2();
            enterWaitingState();
        }
    }

    /**
     * Builds a fresh row list on every call. For a Windows video session with no devices, it also
     * hides the header and list holder.
     */
    final List<SpeakerListItem> buildListItems() {
        List<SpeakerListItem> items = new ArrayList<>();

        // These holders are out-parameters filled by getSpeakerIcon. They are shared by every row
        // built in this call, and this method never resets them between devices.
        AtomicBoolean isSelected = new AtomicBoolean(false);
        AtomicBoolean showMessage = new AtomicBoolean(false);
        AtomicBoolean showIcon = new AtomicBoolean(false);
        AtomicBoolean showError = new AtomicBoolean(false);
        StringBuilder message = new StringBuilder();

        Resources res = themedContext.getResources();

        // Without a session, or while disabled, the rows come from sessionState in the else branch
        // below.
        if (!disabled && session != null) {
            int headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_redist_list_item_icon);
            int checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_remote_volume_slider);
            int headerFooterColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);

            // A header row is added only for ungrouped redistribution and TV multiroom sessions.
            // Windows video also sets createDivider but is excluded below. alwaysShowLine is set
            // only for Spotify.
            boolean createDivider = false;
            boolean alwaysShowLine = false;
            switch (session.getSessionType()) {
                case PLAYFI_REDISTRIBUTION_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_redist_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.linein_material_colorAccent);
                    createDivider = !session.isGrouped();
                    break;
                case PLAYFI_REMOTE_VOLUME_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_remote_list_item_icon);
                    // find the source and set the color to match source attribution
                    PlaybackSource source = PlaybackSource.fromId(session.getSourceId());
                    if (source != null) {
                        ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(source);
                        if (serviceType != null) {
                            SpeakerInfo serviceInfo = app.buildServiceInfo(serviceType);
                            int volumeColor = serviceInfo.getVolumeColor();
                            int backgroundColor = serviceInfo.getBackgroundColor();
                            // The service's colors replace the defaults only when overrideColors
                            // is set and the service gives a volume color other than -1. The
                            // background color is taken without its own check.
                            if (overrideColors && volumeColor != -1) {
                                checkboxColor = ContextCompat.getColor(themedContext, volumeColor);
                                headerFooterColor = ContextCompat.getColor(themedContext, backgroundColor);
                            } else {
                                checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_remote_volume_slider);
                                headerFooterColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                            }
                        }
                    }
                    break;
                case PLAYFI_SPOTIFY_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_spotify_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_spotify_volume_slider);
                    headerFooterColor = ContextCompat.getColor(themedContext, R.color.spotify_green_color);
                    alwaysShowLine = true;
                    break;
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_external_source_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_external_source_volume_slider);
                    break;
                case PLAYFI_DIRECT_STREAM_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_direct_stream_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_direct_stream_volume_slider);
                    break;
                case PLAYFI_TV_MULTIROOM_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_multiroom_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.linein_material_colorAccent);
                    createDivider = !session.isGrouped();
                    break;
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_multiroom_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_remote_volume_slider);
                    headerFooterColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    createDivider = !session.isGrouped();
                    break;
                default:
                    break;
            }
            if (createDivider) {
                if (session.getSessionType() != PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION) {
                    PlayFiDevice device = session.getPrimaryDevice();

                    SpeakerListItem item = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                    item.setTitle(device.getDisplayName());
                    item.setSubtitle(themedContext.getString(R.string.Select_Edit_To_Enable));
                    item.setContextMenu(R.menu.module_zone_control_menu);
                    item.setIconColors(headerLeftIconColor, headerLeftIconColor);
                    item.setTag(device);
                    items.add(item);
                }
            }

            if (session.getSessionType() == PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION) {
                if (session.getDevices().size() == 0) {
                    getHeaderView().setVisibility(View.GONE);
                    getCardView().findViewById(R.id.list_holder).setVisibility(View.GONE);
                }
            }

            // In edit mode, every redistribution-zone speaker is listed alphabetically, not just
            // the session's devices.
            if (getControlMode() == ControlMode.EDIT_STATE) {
                List<PlayFiDevice> redistributionDevices = controller.getZoneDevicesSorted(Zone.REDISTRIBUTION_ZONE, SortOrder.ALPHABETICAL);
                // i picks each speaker's color. It advances only for a checked non-primary
                // speaker, or when getSpeakerIcon reports isSelected. Unselected speakers
                // therefore share the color of the next selected one.
                int i = 0;
                if (redistributionDevices != null) {
                    for (PlayFiDevice device : redistributionDevices) {
                        // The colors cycle. For example, with five colors, a count of 7 picks
                        // index 2.
                        int mod = i % SpeakerIconResolver.publicIconColorIds.size();
                        int idColor = SpeakerIconResolver.publicIconColorIds.get(mod);

                        SpeakerListItem item;
                        boolean isPending = isRecentlyPaired(device);
                        boolean isPendingLink = isRecentlyLinked(device);
                        boolean isRedistributed = session.getDevices().contains(device);
                        // A speaker shows as checked if it is the primary, or if it is in the
                        // session with no link still pending.
                        if (device.equals(primaryDevice) || (isRedistributed && !isPendingLink)) {
                            // Once the speaker shows as part of the session, its recent-pairing
                            // mark is dropped.
                            if (isPending) {
                                clearPairedTimestamp(device);
                            }
                            boolean playing = isPlaying();
                            ListItemType type;
                            if (playing) {
                                type = ListItemType.LIST_ITEM_PLAYBACK_ICON_TEXT_SUBTEXT_CHECKBOX;
                            } else {
                                type = ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX;
                            }
                            item = new SpeakerListItem(type);
                            if (alwaysShowLine) {
                                // Spotify sessions use the linking style
                                item.setThemeStyle(R.style.Theme_Modular_Spotify_Linking);
                            }
                            item.setTitle(device.getDisplayName());
                            item.setChecked(true);

                            // Check for primary device & disable
                            if (device.equals(primaryDevice)) {
                                item.setDisabled(true);
                                item.setCheckboxEnabled(false);
                                item.setSubtitle(themedContext.getString(R.string.Primary_Speaker));
                                item.setCheckboxColor(ContextCompat.getColor(themedContext, R.color.modular_disabled_checkbox));
                                idColor = R.color.modular_disabled_checkbox; // for playback indicator
                            } else {
                                item.setCheckboxColor(headerFooterColor);
                                i++;
                            }
                            if (playing) {
                                item.setPlaybackIndicatorColor(ContextCompat.getColor(themedContext, idColor));
                            } else {
                                // Choose speaker drawable and apply color
                                Drawable itemIconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.modular_icon_speaker_custom_name);
                                item.setIcon(ThemeUtils.tintDrawableWithColor(itemIconDrawable, ContextCompat.getColor(themedContext, idColor)));
                            }
                        } else {
                            // A plain checkbox row is used unless the speaker was recently paired
                            // or is in the session with a link pending. In those cases a progress
                            // row is shown instead.
                            if (!isPending && !(isRedistributed && isPendingLink)) {
                                // A pending link on a speaker that is not in the session is
                                // cleared here, so later builds treat it as a normal unchecked
                                // speaker.
                                if (isPendingLink) {
                                    clearLinkedTimestamp(device);
                                }

                                Drawable iconDrawable;
                                item = new SpeakerListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
                                if (alwaysShowLine) {
                                    // Spotify sessions use the linking style
                                    item.setThemeStyle(R.style.Theme_Modular_Spotify_Linking);
                                }

                                // The unsupported-device check applies only to Spotify sessions.
                                // Those rows get the blocking icon and do not advance i.
                                boolean isSpotifyP2P = session.getSessionType() == PlaySessionType.PLAYFI_SPOTIFY_SESSION
                                        ? isUnsupportedForSpotify(device) : false;
                                String mLabelText = device.getDisplayName();
                                if (isSpotifyP2P) {
                                    iconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.modular_icon_speaker_in_use_blocking);
                                    item.setSubtitle(res.getString(R.string.Unsupported_Device));
                                    item.setCheckboxColor(ContextCompat.getColor(themedContext, R.color.modular_disabled_checkbox));
                                } else {
                                    // Choose Speaker Icon color
                                    iconDrawable = editDialog.getSpeakerIcon(device, idColor, isSelected, showMessage, message, showIcon, showError, Zone.REDISTRIBUTION_ZONE);
                                    item.setCheckboxColor(headerFooterColor);

                                    if (isSelected.get()) {
                                        i++;
                                    }
                                    // showError picks red over black for the subtitle. Either way
                                    // the row is disabled.
                                    if (showIcon.get()) {
                                        int color;
                                        if (showError.get()) {
                                            color = ContextCompat.getColor(themedContext, android.R.color.holo_red_dark);
                                        } else {
                                            color = ContextCompat.getColor(themedContext, android.R.color.black);
                                        }
                                        item.setDisabled(true);
                                        item.setSubtitleColor(color);
                                        item.setCheckboxColor(ContextCompat.getColor(themedContext, R.color.modular_disabled_checkbox));
                                    }
                                    // When the message is not flagged for the subtitle, a
                                    // non-empty message is appended to the title. For example,
                                    // "Den" with message "busy" becomes "Den (busy)". An empty
                                    // message leaves the title unchanged.
                                    if (showMessage.get()) {
                                        item.setSubtitle(message.toString());
                                    } else if (message.length() > 0) {
                                        mLabelText = mLabelText + " (" + message + ")";
                                    }
                                }
                                item.setIcon(iconDrawable);
                                item.setTitle(mLabelText);
                            } else {
                                // Progress rows still take an icon color from the palette and
                                // advance i when getSpeakerIcon reports isSelected.
                                item = new SpeakerListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_PROGRESS);
                                if (alwaysShowLine) {
                                    // Spotify sessions use the linking style
                                    item.setThemeStyle(R.style.Theme_Modular_Spotify_Linking);
                                }
                                item.setTitle(device.getDisplayName());

                                // Choose the Icon
                                Drawable iconDrawable = editDialog.getSpeakerIcon(device, idColor, isSelected, showMessage, message, showIcon, showError, Zone.REDISTRIBUTION_ZONE);
                                item.setIcon(iconDrawable);

                                if (isSelected.get()) {
                                    i++;
                                }

                                item.setCheckboxColor(headerFooterColor);
                            }
                        }
                        item.setTag(device);
                        item.setClickable(true);
                        item.setCheckboxVisible(true);
                        items.add(item);
                    }
                }
            } else {
                // Outside edit mode, only the session's own devices are listed, and the row shape
                // depends on each device's volume control type.
                for (PlayFiDevice device : session.getDevices()) {
                    switch (device.getVolumeControlType()) {
                        case NONE:
                            // Skip the device when the controller's current session is this one
                            if (controller.getStatus() != null && controller.getStatus().getId().equals(session.getId())) {
                                continue;
                            }
                            SpeakerListItem item = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                            item.setTitle(device.getDisplayName());
                            item.setSubtitle(ApplicationSingleton.buildColoredText(ContextCompat.getColor(themedContext, R.color.modular_list_item_secondary_inuse_text_color),
                                    themedContext.getString(R.string.Volume_Not_Supported_Message)));
                            item.setContextMenu(R.menu.module_zone_control_menu);
                            item.setTag(device);
                            items.add(item);
                            break;
                        case ABSOLUTE:
                            SpeakerListItem volumeItem;
                            // A receiver without its auxiliary output plugged gets a prompt row
                            // instead of a volume slider.
                            if (device.getRole() == DeviceRole.RECEIVER && !controller.isAuxiliaryPlugged(device)) {
                                volumeItem = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                                volumeItem.setSubtitle(ApplicationSingleton.buildColoredText(ContextCompat.getColor(themedContext, android.R.color.black),
                                        themedContext.getString(R.string.Connect_line_out)));
                            } else {
                                volumeItem = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU);
                                volumeItem.setVolume(controller.compareNames(sessionId, device.getId()));
                                volumeItem.setVolumeState(controller.getMatchScore(sessionId, device.getId()));
                                volumeItem.setVolumeState(false);
                                volumeItem.setSliderColor(checkboxColor);
                            }
                            volumeItem.setTitle(device.getDisplayName());
                            volumeItem.setTag(device);
                            volumeItem.setContextMenu(R.menu.module_zone_control_menu);
                            volumeItem.setIconColors(headerLeftIconColor, headerLeftIconColor);
                            items.add(volumeItem);
                            break;
                        // Step-volume devices get the same "not supported" text row as NONE, but
                        // are never skipped.
                        case STEP:
                            SpeakerListItem stepItem = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                            stepItem.setTitle(device.getDisplayName());
                            stepItem.setSubtitle(ApplicationSingleton.buildColoredText(ContextCompat.getColor(themedContext, R.color.modular_list_item_secondary_inuse_text_color),
                                    themedContext.getString(R.string.Volume_Not_Supported_Message)));
                            stepItem.setContextMenu(R.menu.module_zone_control_menu);
                            stepItem.setTag(device);
                            items.add(stepItem);
                            break;
                        default:
                            // Nothing to show here
                            break;
                    }
                }
            }
        } else {
            // States are matched by their position in ProgressState
            int state = sessionState.ordinal();
            // Inserting or reordering ProgressState constants changes which branch each state
            // takes here.
            switch (state) {
                // This state adds no rows of its own and falls through to the input channel list
                // at the end.
                case 2:
                    break;
                case 4:
                case 13: {
                    List<PlayFiDevice> devices = controller.getZoneDevicesSorted(Zone.REDISTRIBUTION_ZONE, SortOrder.ALPHABETICAL);
                    if (devices != null) {
                        // Per-speaker session status and the single-device block are shown only in
                        // DESTINATION_SPEAKER_SELECTION_STATE. Bit 1 of dialogType carries that
                        // flag.
                        boolean showSessionSpeakerStatus = sessionState == ProgressState.DESTINATION_SPEAKER_SELECTION_STATE;
                        int dialogType = 0;
                        if (showSessionSpeakerStatus) {
                            dialogType |= 1;
                        }
                        int i = 0;
                        for (PlayFiDevice device : devices) {
                            ListItemType entryType = ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX;
                            // set status for all the devices that we see
                            boolean isActiveSession = false;
                            if (showSessionSpeakerStatus) {
                                // The name lists are matched against device ids, not display
                                // names.
                                String name = device.getId();

                                // An active speaker that is also disconnecting is not shown as
                                // checked. It gets a progress row, as connecting speakers do.
                                if (activeNames.contains(name) && !disconnectingNames.contains(name)) {
                                    isActiveSession = true;
                                } else if (connectingNames.contains(name) || disconnectingNames.contains(name)) {
                                    entryType = ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_PROGRESS;
                                }
                            }

                            SpeakerListItem entry = new SpeakerListItem(entryType);
                            String mLabelText = device.getDisplayName();
                            // Single devices are disabled only when the flag is set, and they do
                            // not take a palette color.
                            if ((dialogType & 1) != 0 && ApplicationSingleton.isSingleDevice(device)) {
                                entry.setDisabled(true);
                                entry.setSubtitle(themedContext.getString(R.string.Unsupported_Device));
                                entry.setCheckboxColor(ContextCompat.getColor(themedContext, R.color.modular_disabled_checkbox));
                                entry.setIcon(themedContext.getResources().getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));
                                entry.setSubtitleColor(ContextCompat.getColor(themedContext, android.R.color.black));
                            } else {
                                // Choose Speaker Icon color
                                int mod = i % SpeakerIconResolver.publicIconColorIds.size();
                                int idColor = SpeakerIconResolver.publicIconColorIds.get(mod);

                                Drawable iconDrawable = editDialog.getSpeakerIcon(device, idColor, isSelected, showMessage, message, showIcon, showError, Zone.REDISTRIBUTION_ZONE);
                                entry.setIcon(iconDrawable);

                                // A row is checked if the user selected it locally or if it is
                                // already active in the session.
                                if (selectedDevices.contains(device)) {
                                    entry.setChecked(true);
                                }
                                if (isActiveSession) {
                                    entry.setChecked(true);
                                }
                                entry.setClickable(true);
                                entry.setCheckboxColor(defaultColor);
                                entry.setCheckboxVisible(true);
                                if (isSelected.get()) {
                                    i++;
                                }
                                if (showIcon.get()) {
                                    int color;
                                    if (showError.get()) {
                                        color = ContextCompat.getColor(themedContext, android.R.color.holo_red_dark);
                                    } else {
                                        color = ContextCompat.getColor(themedContext, android.R.color.black);
                                    }
                                    entry.setDisabled(true);
                                    entry.setSubtitleColor(color);
                                    entry.setCheckboxColor(ContextCompat.getColor(themedContext, R.color.modular_disabled_checkbox));
                                }
                                if (showMessage.get()) {
                                    entry.setSubtitle(message.toString());
                                } else if (message.length() > 0) {
                                    mLabelText = mLabelText + " (" + message + ")";
                                }
                            }
                            entry.setTag(device);
                            entry.setTitle(mLabelText);
                            items.add(entry);
                        }
                    }
                    // These states return early, so no input channel rows are appended.
                    return items;
                }
                default:
                    switch (state) {
                        case 0:
                        case 9: {
                            // Line-in sources are listed by default.
                            // SOURCE_SPEAKER_SELECTION_STATE lists TV multiroom sources instead.
                            InputSource2 source = InputSource2.LINE_IN;
                            if (sessionState == ProgressState.SOURCE_SPEAKER_SELECTION_STATE) {
                                source = InputSource2.TV_MULTIROOM;
                            }
                            List<PlayFiDevice> sourceDevices = controller.getDevicesBySourceSorted(source, SortOrder.ALPHABETICAL);

                            int j = 0;
                            for (PlayFiDevice device : sourceDevices) {
                                SpeakerListItem entry = new SpeakerListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT);
                                String mLabelText = device.getDisplayName();

                                // Choose Speaker Icon color
                                int mod = j % SpeakerIconResolver.publicIconColorIds.size();
                                int idColor = SpeakerIconResolver.publicIconColorIds.get(mod);

                                // Stereo pairs and speakers with line-in already active are
                                // disabled. They do not advance j, although idColor is still
                                // computed for them.
                                if (device.getDeviceType() == PlayFiDevice.DeviceType.STEREO_PAIRED_DEVICES) {
                                    entry.setDisabled(true);
                                    entry.setSubtitle(res.getString(R.string.Break_Stereo_Pair_To_Use_Here));
                                    entry.setSubtitleColor(ContextCompat.getColor(themedContext, android.R.color.black));
                                    entry.setIcon(res.getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));
                                } else if (isLineInAlreadyActive(device)) {
                                    entry.setDisabled(true);
                                    entry.setSubtitle(res.getString(R.string.Line_In_Already_Active));
                                    entry.setSubtitleColor(ContextCompat.getColor(themedContext, android.R.color.black));
                                    entry.setIcon(res.getDrawable(R.drawable.modular_icon_speaker_in_use_line_in));
                                } else {
                                    Drawable iconDrawable = editDialog.getSpeakerIcon(device, idColor, isSelected, showMessage, message, showIcon, showError);
                                    entry.setIcon(iconDrawable);
                                    if (isSelected.get()) {
                                        j++;
                                    }
                                    if (showIcon.get()) {
                                        int color;
                                        if (showError.get()) {
                                            color = ContextCompat.getColor(themedContext, android.R.color.holo_red_dark);
                                        } else {
                                            color = ContextCompat.getColor(themedContext, android.R.color.black);
                                        }
                                        entry.setDisabled(true);
                                        entry.setSubtitleColor(color);
                                    }
                                    if (showMessage.get()) {
                                        entry.setSubtitle(message.toString());
                                    } else if (message.length() > 0) {
                                        mLabelText = mLabelText + " (" + message + ")";
                                    }
                                }
                                entry.setClickable(true);
                                entry.setCheckboxVisible(true);
                                // The tag carries the assigned color together with the device,
                                // unlike the other rows, which tag the device alone.
                                entry.setTag(new DeviceEntry(device, idColor));
                                entry.setTitle(mLabelText);
                                items.add(entry);
                            }
                            return items;
                        }
                        case 11:
                            break;
                        default:
                            // Any other state produces an empty list.
                            return items;
                    }
                    break;
            }
            // Reached only for the two states that break out of the switch above. Each input
            // channel becomes a radio row.
            for (String input : inputChannelList) {
                SpeakerListItem inputitem = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_RADIO_BUTTON);
                inputitem.setTitle(input);
                inputitem.setDividerVisible(false);
                inputitem.setClickable(true);
                // The selected channel is matched case-insensitively. A null selection leaves
                // every radio unchecked.
                inputitem.setChecked(selectedInputChannel != null && selectedInputChannel.equalsIgnoreCase(input));
                inputitem.setRadioButtonColor(defaultColor);
                inputitem.setTag(input);
                items.add(inputitem);
            }
        }
        return items;
    }
}
