/*
 * Builds the advanced-settings list, where each row carries an Integer tag that onListItemClick
 * switches on to decide which setting to flip or which screen to open. Row states are read from
 * the PlayFiController, PlayerManager, ApplicationSingleton and ZoneModuleStore singletons, and
 * onAttach caches the first three of these in fields, so items can only be built and clicked after
 * the fragment is attached. A toggle click writes the inverted value back to the same source it
 * was read from and then calls refreshList. refreshList rebuilds every row from the current values
 * instead of patching the clicked one. Rows that open another screen do so by sending a local
 * broadcast action rather than starting a fragment directly.
 */
package com.solrovia.playfi.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.autodelaycalibration.CalibrationDeviceFilter;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.speaker.ZoneModuleStore;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * List fragment representing the advanced controls for the application.
 */
public class AdvancedSettingsFragment extends AbsDummyListFragment {
    /**
     * Controller singleton set in onAttach. It holds the adjust-volume and enhanced-data-service
     * settings, and it is passed to DelayFeatureGuard before the sync helper and power sleep
     * screens open.
     */
    private PlayFiController zoneController;
    /**
     * Player singleton set in onAttach; it is the source of the pause-during-call, keep-screen-on
     * and remote-session notification values.
     */
    private PlayerManager playerSettings;
    /**
     * Application singleton set in onAttach. It is used as a key/value preference store through
     * getBoolean and putBoolean, and for feature checks such as push support.
     */
    private ApplicationSingleton appPreferences;
    /**
     * Sends the broadcast actions that open the sync helper, power sleep and DSP delay screens;
     * obtained in onAttach from the attached context.
     */
    private LocalBroadcastManager localBroadcast;

    /**
     * Rebuilds the {@link ListItem} objects and shows them.
     */
    private void refreshList() {
        // Every row is recreated from the current setting values, so a toggle that was just
        // flipped shows its new checked state without any per-row update.
        List<ListItem> items = getDummyItems();

        setItems(items);
    }

    /**
     * Gets a {@link List<ListItem>} to be displayed.
     *
     * @return The List of ListItems to be displayed.
     */
    @Override
    protected List<ListItem> getDummyItems() {
        // Row order here is display order and the tags are not sequential, so a row's position in
        // the list cannot stand in for its tag.
        ArrayList<ListItem> items = new ArrayList<>();

        // Adjust volume to most recent setting when adding a new device to the zone.
        ListItem adjustVolumeToggle = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX); {
            adjustVolumeToggle.setTitle(getString(R.string.Adjust_Volume_on_Connection));
            adjustVolumeToggle.setSubtitle(getString(R.string.Adjust_Volume_on_Connection_Explanation));
            adjustVolumeToggle.setChecked(zoneController.isAdjustVolumeOnConnection());
            // Tag 0 matches case 0 in onListItemClick. The switch there has no default, so a tag
            // set here without a matching case makes the row do nothing when clicked.
            adjustVolumeToggle.setTag(Integer.valueOf(0));
        } items.add(adjustVolumeToggle);

        ListItem pauseDuringCallToggle = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX); {
            pauseDuringCallToggle.setTitle(getString(R.string.Pause_During_Call));
            pauseDuringCallToggle.setSubtitle(getString(R.string.Pause_During_Call_Verbose));
            pauseDuringCallToggle.setChecked(playerSettings.isPauseDuringCall());
            pauseDuringCallToggle.setTag(Integer.valueOf(2));
        } items.add(pauseDuringCallToggle);

        ListItem powerSleepTimerItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX); {
            powerSleepTimerItem.setTitle(getString(R.string.Power_Sleep_Timer));
            powerSleepTimerItem.setSubtitle(getString(R.string.Power_Sleep_Timer_Description));
            // This row gets no checked value; its click (tag 14) opens the power sleep screen
            // rather than flipping a setting.
            powerSleepTimerItem.setTag(Integer.valueOf(14));
        } items.add(powerSleepTimerItem);

        // Keep Screen on while playing in foreground.
        ListItem keepScreenOnToggle = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX); {
            keepScreenOnToggle.setTitle(getString(R.string.Keep_Screen_On));
            keepScreenOnToggle.setSubtitle(getString(R.string.Keep_Screen_On_Verbose));
            keepScreenOnToggle.setChecked(playerSettings.isKeepScreenOn());
            keepScreenOnToggle.setTag(Integer.valueOf(3));
        } items.add(keepScreenOnToggle);

        // Module expand/collapse state setting.
        boolean expandCollapseState = ZoneModuleStore.getInstance().isExpandCollapseEnabled();
        // The checkbox mirrors ZoneModuleStore's expand/collapse flag. Clicking it (case 4) also
        // expands all modules before turning the flag off.
        ListItem resetExpandCollapseToggle = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX); {
            resetExpandCollapseToggle.setTitle(getString(R.string.Settings_Module_Expand_Collapse));
            resetExpandCollapseToggle.setSubtitle(getString(R.string.Settings_Module_Expand_Collapse_Verbose));
            resetExpandCollapseToggle.setChecked(expandCollapseState);
            resetExpandCollapseToggle.setTag(Integer.valueOf(4));
        } items.add(resetExpandCollapseToggle);

        // Enhanced Data Service toggle
        boolean isEnhancedDataServiceOn = zoneController.isEnhancedDataServiceEnabled();
        // Checked state comes straight from isEnhancedDataServiceEnabled, and case 6 writes its
        // negation back through setEnhancedDataServiceEnabled.
        ListItem enhancedDataServiceToggle = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX); {
            enhancedDataServiceToggle.setTitle(getString(R.string.Enhanced_Data_Service));
            enhancedDataServiceToggle.setSubtitle(getString(R.string.Disable_Only_In_Specific_Instances_When_This_App_Is_Unable));
            enhancedDataServiceToggle.setChecked(isEnhancedDataServiceOn);
            enhancedDataServiceToggle.setTag(Integer.valueOf(6));
        }
        items.add(enhancedDataServiceToggle);

        // MCU update notifications.
        boolean mcuUpdateNotificationOn =
                appPreferences.getBoolean("com.solrovia.playfi.preference.mcu_updater_notification_preference", false);
        // The preference defaults to false when never written. Case 7 reads it with the same key
        // and the same default, so the shown state and the value it flips agree.
        ListItem updaterNotification = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX); {
            updaterNotification.setTitle(getString(R.string.MCU_Update_Notification));
            updaterNotification.setSubtitle(getString(R.string.MCU_Update_Notification_Verbose));
            updaterNotification.setChecked(mcuUpdateNotificationOn);
            updaterNotification.setTag(Integer.valueOf(7));
        } items.add(updaterNotification);

        // Clear any warnings/tips that have ever been displayed to the user.
        ListItem resetWarningsItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX); {
            resetWarningsItem.setTitle(getString(R.string.Settings_Reset_All_Tips_and_Warnings));
            resetWarningsItem.setSubtitle(getString(R.string.Settings_Reset_All_Tips_and_Warnings_Verbose));
            // Not a real toggle: tag 8 resets stored tips and warnings and shows a toast, and the
            // list is not rebuilt afterwards.
            resetWarningsItem.setTag(Integer.valueOf(8));
        } items.add(resetWarningsItem);

        // Push notification toggle.
        if (appPreferences.isPushNotificationSupported() || ApplicationSingleton.isPushNotificationForced()) {
            // Reached only when push is supported or forced; otherwise no tag 9 row exists and the
            // list has one row fewer. The preference defaults to true here and in case 9, so a
            // user who never touched it sees the toggle on.
            boolean pushEnabled =
                    appPreferences.getBoolean("com.solrovia.playfi.preference.push_notification_preference", true);
            ListItem pushNotificationToggle = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX); {
                pushNotificationToggle.setTitle(getString(R.string.Push_Notification));
                pushNotificationToggle.setSubtitle(getString(R.string.Push_Notification_Desc));
                pushNotificationToggle.setChecked(pushEnabled);
                pushNotificationToggle.setTag(Integer.valueOf(9));
            } items.add(pushNotificationToggle);
        }

        // Remote session local notifications.
        boolean remoteNotificationsEnabled = appPreferences.isRemoteSessionsNotificationEnabled();

        ListItem remoteNotificationsToggle = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX); {
            remoteNotificationsToggle.setTitle("Enable Remote Notifications");
            remoteNotificationsToggle.setSubtitle("Turn on to enable remote notifications");
            remoteNotificationsToggle.setChecked(remoteNotificationsEnabled);
            // The checkbox reads isRemoteSessionsNotificationEnabled, while case 11 writes the
            // remote_sessions_notification_preference key directly. These two must refer to the
            // same stored value for the checkbox to follow clicks.
            remoteNotificationsToggle.setTag(Integer.valueOf(11));
        } items.add(remoteNotificationsToggle);

        // Sync Helper
        ListItem syncHelperItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
        syncHelperItem.setTitle(f(R.string.Sync_Helper));
        syncHelperItem.setSubtitle(getString(R.string.Sync_Helper_Verbose));
        syncHelperItem.setTag(Integer.valueOf(13));
        // The sync helper needs a microphone, so without one the row is dimmed and disabled. Case
        // 13 checks again before opening it and shows a toast instead.
        boolean hasMic = CalibrationDeviceFilter.hasMicrophone(requireContext());
        syncHelperItem.setDimmed(!hasMic);
        syncHelperItem.setDisabled(!hasMic);
        items.add(syncHelperItem);

        return items;
    }

    /**
     * Performs processing upon clicking a list item of the generated list.
     *
     * @param l The AdapterView where the click happened.
     * @param v The view that was clicked within the AdapterView.
     * @param position The position of the view in the list.
     * @param id The row id of the item that was clicked.
     * @param item The {@link ListItem} object generated by the adapter.
     */
    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {
        // Refresh the screen after performing any actions that may result in the need for a refresh.
        switch ((Integer) item.getTag()) {
            // Each toggle case reads the current value, writes its negation, then refreshes. The
            // Integer cast on the switch throws if a tag is not an Integer; every row built in
            // getDummyItems sets one.
            case 0:
                zoneController.setAdjustVolumeOnConnection(!zoneController.isAdjustVolumeOnConnection());
                refreshList();
                break;
            case 1:
                appPreferences.setHiddenOptionEnabled(!appPreferences.isHiddenOptionEnabled());
                refreshList();
                break;
            case 2:
                playerSettings.setPauseDuringCall(!playerSettings.isPauseDuringCall());
                refreshList();
                break;
            case 3:
                playerSettings.setKeepScreenOn(!playerSettings.isKeepScreenOn());
                refreshList();
                break;
            case 4:
                ZoneModuleStore moduleStore = ZoneModuleStore.getInstance();
                boolean currentState = moduleStore.isExpandCollapseEnabled();
                // Expanding all modules before the flag is turned off means no module stays
                // collapsed once collapsing is disabled; when the flag is being turned on, module
                // state is left untouched.
                if (currentState) {
                    AppLog.debug(logTag, "clearExpandCollapseState() called");
                    moduleStore.expandAll();
                }
                moduleStore.setExpandCollapseEnabled(!currentState);
                refreshList();
                break;
            case 5:
                // The stored preference and the controller's volume normalization get the same
                // inverted value, so the two stay in step.
                boolean volumeNormalizationOn =
                        appPreferences.getBoolean("com.solrovia.playfi.preference.volume_normalization_preference", false);
                appPreferences.putBoolean("com.solrovia.playfi.preference.volume_normalization_preference",
                        !volumeNormalizationOn);
                zoneController.setVolumeNormalization(!volumeNormalizationOn);
                refreshList();
                break;
            case 8:
                appPreferences.resetWarningsAndTips();
                // Only a toast confirms the reset; refreshList is skipped here, so the row list
                // stays as it was.
                Toast.makeText(getActivity().getApplicationContext(), R.string.Warnings_and_tips_reset,
                        Toast.LENGTH_SHORT).show();
                break;
            case 7:
                boolean currentUpdateNotiSetting =
                        appPreferences.getBoolean("com.solrovia.playfi.preference.mcu_updater_notification_preference", false);
                appPreferences.putBoolean("com.solrovia.playfi.preference.mcu_updater_notification_preference",
                        !currentUpdateNotiSetting);
                refreshList();
                break;
            case 6:
                // isOptedOut holds the current enabled state, and the service is set to its
                // negation.
                boolean isOptedOut = zoneController.isEnhancedDataServiceEnabled();

                // Opt in/opt out
                zoneController.setEnhancedDataServiceEnabled(!isOptedOut);

                refreshList();
                break;
            case 9:
                final boolean isPushEnabled =
                        appPreferences.getBoolean("com.solrovia.playfi.preference.push_notification_preference", true);
                // Enable/Disable
                appPreferences.setPushNotificationsEnabled(!isPushEnabled, true);

                refreshList();
                break;
            case 10:
                Intent fragmentIntent = new Intent();
                // Only sends the action; nothing is refreshed, because navigation is left to
                // whoever handles the broadcast.
                fragmentIntent.setAction("com.solrovia.playfi.settings.dsp_delay_fragment");
                localBroadcast.sendBroadcast(fragmentIntent);
                break;
            case 11:
                boolean remoteSessionsEnabled =
                        appPreferences.isRemoteSessionsNotificationEnabled();
                // Turn on/off
                appPreferences.putBoolean("com.solrovia.playfi.preference.remote_sessions_notification_preference",
                        !remoteSessionsEnabled);
                // The same inverted value also goes to PlayerManager, so the preference and the
                // player setting change together.
                playerSettings.setRemoteSessionsNotification(!remoteSessionsEnabled);
                refreshList();
                break;
            case 12:
                boolean connectScreenEnabled =
                        appPreferences.isConnectScreenRemovalEnabled();
                // Enable/Disable
                appPreferences.putBoolean("com.solrovia.playfi.preference.connect_speaker_screen_removal_preference",
                        !connectScreenEnabled);
                refreshList();
                break;
            case 13:
                // checkNoDevices is evaluated only when checkWifiOff is false. Either check
                // returning true ends the method with return, so no broadcast is sent.
                if (DelayFeatureGuard.checkWifiOff(zoneController, this)
                        || DelayFeatureGuard.checkNoDevices(zoneController, this)) {
                    return;
                }
                // The microphone is checked again at click time rather than relying on the row's
                // disabled state from the last build.
                Context context = requireContext();
                if (CalibrationDeviceFilter.hasMicrophone(context)) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_fragment");
                    localBroadcast.sendBroadcast(intent);
                } else {
                    String label = "Auto Delay Calibration not supported";
                    Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
                }
                break;
            // Braces give this case its own scope. It runs the same Wi-Fi and device guards as
            // case 13 before broadcasting the power sleep action, and either guard returning true
            // stops it.
            case 14: {
                if (DelayFeatureGuard.checkWifiOff(zoneController, this)
                        || DelayFeatureGuard.checkNoDevices(zoneController, this)) {
                    return;
                }
                Intent fragmentIntent2 = new Intent();
                fragmentIntent2.setAction("com.solrovia.playfi.settings.power_sleep_mode_fragment");
                localBroadcast.sendBroadcast(fragmentIntent2);
                break;
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // These singletons are cached here, so getDummyItems and onListItemClick must not run
        // before onAttach, or they would dereference null fields.
        appPreferences = ApplicationSingleton.getInstance();
        zoneController = PlayFiController.getInstance();
        playerSettings = PlayerManager.getInstance();
        // Local broadcasts reach only receivers registered inside this app process.
        localBroadcast = LocalBroadcastManager.getInstance(activity);
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Advanced_Settings);
    }

    @Override
    protected Drawable getIcon() {
        // mutate() gives this drawable its own state, so the tint below does not change other uses
        // of the same resource. wrap lets DrawableCompat apply the tint on older API levels too.
        Drawable icon = ApplicationSingleton.getThemedDrawable(getResources(),
                ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_advanced_settings).mutate();
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, ContextCompat.getColor(requireContext(), R.color.modular_menu_icon_color));
        return icon;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Settings_ListItem_AdvancedSettingsStyle;
    }

    @Override
    protected String getFragmentTag() {
        return "AdvancedSettingsFragment";
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
