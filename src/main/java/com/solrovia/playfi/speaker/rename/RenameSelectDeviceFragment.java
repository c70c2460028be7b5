/*
 * Lists the devices of the current zone so the user can pick one to rename, refreshing the list
 * while the screen is visible. getDummyItems builds one ListItem per device. Devices that are
 * unavailable or in use in another zone become blocked items with an in-use icon, and the rest get
 * icons, subtext and an audio cue from SpeakerIconResolver. A click routes the device through
 * update, mini-jack and in-use checks. It then broadcasts an intent that opens the stereo naming
 * screen for stereo pairs or the custom-name screen for other devices. onResume starts a
 * PollingThread whose messages reach RenameSelectDeviceHandler, which calls refreshDeviceList.
 * onPause and onDestroy stop it.
 */
package com.solrovia.playfi.speaker.rename;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.ConnectionStatus;
import com.solrovia.playfi.sdk.controller.DeviceRole;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.speaker.tasks.AudioCueTask;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RenameSelectDeviceFragment extends AbsDummyListFragment {

    /**
     * Maps each of 19 ListItemRule values to a flag. getDummyItems hands the whole map to
     * getIconDrawable with every device.
     */
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> audioCueRules = new HashMap<>();

    static {

        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, false);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, false);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        audioCueRules.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    private ApplicationSingleton deviceSession;

    private SpeakerIconResolver speakerIconFactory;

    private PollingThread refreshThread;

    /**
     * Built in onAttach, before onResume passes it to the PollingThread.
     */
    private RenameSelectDeviceFragment.RenameSelectDeviceHandler refreshHandler;

    private PlayFiController controller;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        controller = PlayFiController.getInstance();
        deviceSession = ApplicationSingleton.getInstance();

        refreshHandler = new RenameSelectDeviceHandler(this);
    }

    @Override
    protected View onCreateListView(Context context, ViewGroup viewGroup, Bundle savedInstance) {
        speakerIconFactory = new SpeakerIconResolver(context);
        return super.onCreateListView(context, viewGroup, savedInstance);
    }

    @Override
    protected int getListItemStyle() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Rename);
    }

    @Override
    protected boolean isSettingsPage() {
        return true;
    }

    @Override
    protected boolean onAudioCueClicked(ListItem item, int position) {

        // unsupported devices cannot play audio cues
        if (item.isUnsupported()) {
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.Unsupported_Device,
                    Toast.LENGTH_SHORT).show();
            return true;
        }

        PlayFiDevice2 playFiDevice = (PlayFiDevice2) item.getData();
        if (playFiDevice != null) {
            final int volume = controller.getVolumeLevel(deviceSession.getCurrentZone());
            AppLog.debug(logTag, "audio cue clicked " + position + ", volume: " + volume);

            final UpdateStatus status = UpdateManager.getInstance().getUpdateStatus(playFiDevice);
            // Any of these four update states blocks the cue with an Update_Required toast. Other
            // states start an AudioCueTask for the device.
            if (status == UpdateStatus.MANDATORY_UPDATE
                || status == UpdateStatus.NO_LONGER_SUPPORTED
                || status == UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY
                || status == UpdateStatus.RECOVERY_UPDATE) {
                AppLog.warn(logTag, "audio cue clicked for MANDATORY_UPDATE device!");
                Toast.makeText(getActivity().getApplicationContext(), R.string.Update_Required, Toast.LENGTH_SHORT).show();
            } else {
                AudioCueTask mAudioCueTask = new AudioCueTask(logTag, controller);
                mAudioCueTask.execute(playFiDevice);
            }
        }

        return true;
    }

    /**
     * Determines if the device cannot be renamed: a speaker whose mini-jack is plugged in,
     * unless its ConnectionStatus is AVAILABLE_TO_PAIR_OR_LINK.
     *
     * @param device To be examined.
     * @return true if this device cannot be renamed.
     */
    private boolean isUnavailableForRename(final PlayFiDevice2 device) {
        // All three conditions must hold. For example, a speaker with its aux plugged in whose
        // zone info is AVAILABLE_TO_PAIR_OR_LINK can still be renamed.
        return controller.getDeviceZoneInfo(device, deviceSession.getCurrentZone()) != ConnectionStatus.AVAILABLE_TO_PAIR_OR_LINK
                 && DeviceRole.SPEAKER == device.getDeviceRole()
                 && controller.isAuxiliaryPlugged(device);
    }

    @Override
    protected void onListItemClick(AdapterView<?> adapterView, View view, int position, long id, ListItem item) {
        PlayFiDevice2 playFiDevice = (PlayFiDevice2) item.getData();

        Activity activity = getActivity();

        // The checks run in order, and only the first match acts: mandatory update, then
        // mini-jack, then in use elsewhere, then stereo pair, then ordinary rename.
        if (ApplicationSingleton.needsMandatoryUpdate(playFiDevice)) {
            Toast.makeText(activity.getApplicationContext(), R.string.Update_Required, Toast.LENGTH_SHORT).show();
        } else if (isUnavailableForRename(playFiDevice)) {
            Toast.makeText(activity.getApplicationContext(),
                    R.string.Unplug_mini_jack_to_use,
                    Toast.LENGTH_SHORT).show();
        } else if (ApplicationSingleton.isZoneAvailable(playFiDevice, deviceSession.getCurrentZone()) && deviceSession.findZoneIndex(playFiDevice) == -1) {
            Toast.makeText(activity.getApplicationContext(), R.string.In_Use, Toast.LENGTH_SHORT).show();
        } else if (playFiDevice.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
            // A stereo pair can be renamed only while both members are present. Any other count
            // shows Device_Missing.
            if (playFiDevice.getStereoDevices().size() == 2) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment");
                intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", playFiDevice);
                // Both branches pass "RenameSelectDeviceFragment" as the return tag, which matches
                // getFragmentTag, so the naming screen can pop back here.
                intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", "RenameSelectDeviceFragment");
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Toast.makeText(activity.getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_choose_name_fragment");
            intent.putExtra("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra", playFiDevice);
            intent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "RenameSelectDeviceFragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_PlayFi_Devices);

        return emptyView;
    }

    @Override
    protected Drawable getNavigationIcon() {
        final Context context = getThemedContext();
        final Drawable primaryToolbarIcon =
                DrawableCompat.wrap(ApplicationSingleton.combineArtDrawables(getResources(),
                        ApplicationSingleton.getThemeResourceId(context, R.attr.ic_arrow_back_small),
                        R.drawable.ic_settings_rename).mutate());
        DrawableCompat.setTint(primaryToolbarIcon,
                ContextCompat.getColor(context, R.color.modular_menu_icon_color));

        return primaryToolbarIcon;
    }

    @Override
    protected String getFragmentTag() {
        return "RenameSelectDeviceFragment";
    }

    @Override
    protected ApplicationSingleton.PaddingSide getArtworkMode() {
        return ApplicationSingleton.PaddingSide.LEFT;
    }

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> deviceList = new ArrayList<>();
        // The list is rebuilt from scratch on every call, in alphabetical order. A null result
        // from the controller yields an empty list.
        final List<PlayFiDevice2> sdkDevices = controller.getZoneDevicesSorted(deviceSession.getCurrentZone(), SortOrder.ALPHABETICAL);
        if (sdkDevices != null) {
            // Counts only the devices that take a color, so colors are handed out in turn. For
            // example, if publicIconColorIds held three colors, the fourth counted device would
            // wrap back to index 0.
            int stereoAddCounter = 0;
            for (PlayFiDevice2 renamePlayFiDevice : sdkDevices) {
                if (renamePlayFiDevice != null) {
                    final String deviceName = renamePlayFiDevice.getName();

                    // Devices that cannot be renamed get a blocked item without an audio cue
                    boolean isLinked = true;
                    ListItem regularListItem;
                    if (isUnavailableForRename(renamePlayFiDevice)
                            || (ApplicationSingleton.isZoneAvailable(renamePlayFiDevice, deviceSession.getCurrentZone())
                            && deviceSession.findZoneIndex(renamePlayFiDevice) == -1)) {
                        regularListItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);
                    } else {
                        isLinked = false;
                        regularListItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT_AUDIO_CUE);
                        // Only rename candidates are marked unsupported. onAudioCueClicked then
                        // refuses to play their cue.
                        regularListItem.setUnsupported(!ApplicationSingleton.isSupportedDevice(renamePlayFiDevice));
                    }
                    final int colorId = SpeakerIconResolver.publicIconColorIds
                            .get(stereoAddCounter % SpeakerIconResolver.publicIconColorIds.size());
                    // These holders are passed to getIconDrawable, and their values are read back
                    // after it returns to pick subtext and background.
                    final AtomicBoolean addStereoItem = new AtomicBoolean(false);
                    final AtomicBoolean showSubtext = new AtomicBoolean(false);
                    final StringBuilder subtextBuilder = new StringBuilder();
                    final AtomicBoolean showSolidBackground = new AtomicBoolean(false);
                    final AtomicBoolean showWarningBackground = new AtomicBoolean(false);

                    final Drawable icon = speakerIconFactory.getIconDrawable(renamePlayFiDevice,
                            colorId,
                            addStereoItem,
                            showSubtext,
                            subtextBuilder,
                            showSolidBackground,
                            showWarningBackground,
                            this.audioCueRules);
                    // Subtext stays null when getIconDrawable returns null or does not set
                    // showSubtext.
                    String subtext = null;
                    if (icon != null) {
                        // The counter moves on for stereo items or any device that is not blocked,
                        // so the next device takes the next color.
                        if ((addStereoItem.get() || !isLinked)) {
                            stereoAddCounter++;
                        }

                        // This initial value is passed unchanged to setAudioCue when no solid
                        // background is requested.
                        int backgroundColor = -666;
                        if (showSolidBackground.get()) {
                            final Context context = getContext();
                            if (showWarningBackground.get()) {
                                backgroundColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                            } else {
                                backgroundColor = ContextCompat.getColor(context, android.R.color.black);
                            }
                        }

                        // The audio cue is shown only when no solid background was requested.
                        final boolean showAudioCue = !showSolidBackground.get();
                        regularListItem.setAudioCue(showAudioCue, backgroundColor);

                        if (showSubtext.get()) {
                            subtext = subtextBuilder.toString();
                        }
                    }

                    regularListItem.setText(deviceName);
                    regularListItem.setSubtext(subtext);
                    regularListItem.setIconVisible(true);
                    regularListItem.setBlocked(isLinked);
                    // Blocked items always show the in-use icon. Other items use the resolved
                    // drawable, which may be null.
                    if (isLinked) {
                        regularListItem.setIconResource(R.drawable.modular_icon_speaker_in_use_blocking);
                    } else {
                        regularListItem.setIconDrawable(icon);
                    }
                    // The device is kept on the item so that both click handlers can cast it back
                    // from getData.
                    regularListItem.setData(renamePlayFiDevice);
                    deviceList.add(regularListItem);
                }
            }
        }

        return deviceList;
    }

    private void refreshDeviceList() {
        updateItems(getDummyItems());
    }

    @Override
    public void onDestroy() {
        AppLog.debug(logTag, "onDestroy()");

        // Stop updating device list
        if (refreshThread != null) {
            // Both onPause and onDestroy stop polling and null the thread, so onResume always
            // starts a fresh one.
            refreshThread.stopPolling();
            refreshThread = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLog.debug(logTag, "onPause()");

        // Stop updating device list
        if (refreshThread != null) {
            refreshThread.stopPolling();
            refreshThread = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.debug(logTag, "onResume()");

        super.onResume();

        // Proactively refresh device list
        refreshDeviceList();

        // Update device list periodically
        if (refreshThread == null) {
            refreshThread = new PollingThread(refreshHandler,
                    2000L,
                    "RenameSelectDeviceFragment Thread");
            refreshThread.start();
        }
    }

    private static class RenameSelectDeviceHandler extends Handler {

        /**
         * A weak reference lets the handler outlive the fragment without keeping it alive.
         * Messages that arrive after the fragment is gone are dropped.
         */
        private final WeakReference<RenameSelectDeviceFragment> fragmentRef;

        @Override
        public void handleMessage(Message msg) {
            // The message contents are ignored, so any message triggers a full refresh.
            RenameSelectDeviceFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.refreshDeviceList();
            }
        }

        private RenameSelectDeviceHandler(final RenameSelectDeviceFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }
}
