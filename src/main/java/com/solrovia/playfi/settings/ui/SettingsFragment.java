/*
 * Builds the settings menu as a flat list of ListItem rows, grouped under disabled header rows,
 * and sends each tap to the screen for that row. getDummyItems fixes the row order and uses
 * AppBrand.partner and AppSession.isLegacyMode to decide which optional rows appear. Each row's
 * ListItemId tag is what onListItemClicked switches on. onAttach stores the PlayFiController and
 * the broadcastManager, and most open methods pass an action-only Intent to broadcastManager's a
 * method, so they rely on attach having run first. Rows that need devices run DelayFeatureGuard
 * checks first and stop after a toast, while a few rows launch activities directly through
 * ActivityLauncher.
 */
package com.solrovia.playfi.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.chromecast.ChromecastActivity;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.settings.ui.permissions.PermissionsActivity;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class that displays the settings within the playfi application
 */
public class SettingsFragment extends AbsDummyListFragment {

    /**
     * Set in onAttach and passed to every DelayFeatureGuard check; it holds the Java default of
     * null until then.
     */
    private PlayFiController controller;
    /**
     * Obtained in onAttach from LocalBroadcastManager.a with the attached context; every broadcast-style open method
     * hands its Intent to this object's a method.
     */
    private LocalBroadcastManager broadcastManager;


    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Settings);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Categorized_Settings;
    }

    @Override
    protected String getLogTag() {
        return "SettingsFragment";
    }

    /**
     * Builds a new list on every call, in display order: setup rows, group rows, voice rows, then
     * system rows, each run preceded by an underlined header. A tap is decided only by the row's
     * ListItemId tag, so a new row needs a constant in ListItemId, a tag here and a case in
     * onListItemClicked, or the tap falls through to default.
     */
    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> listItems = new ArrayList<>();

        // Set Up Settings Header
        ListItem setUpHeader = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
        // Header titles are upper-cased with the device's default locale, so casing follows the
        // user's language rules rather than a fixed one.
        setUpHeader.setTitle(getResources().getString(R.string.Setup_Settings).toUpperCase(Locale.getDefault()));
        setUpHeader.setTag(ListItemId.LIST_ITEM_HEADER);
        // Every header is marked disabled and shares the LIST_ITEM_HEADER tag, which has no case
        // of its own in onListItemClicked.
        setUpHeader.setEnabled(false);
        listItems.add(setUpHeader);

        // Add device
        ListItem addSpeaker = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        addSpeaker.setTitle(getResources().getString(R.string.Set_Up_PlayFi_Device));
        // A drawable resource id is stored through setSortKey, the same pattern every icon row in
        // this method follows; the tag, not this value, identifies the row.
        addSpeaker.setSortKey(R.drawable.ic_settings_add_device);
        addSpeaker.setTag(ListItemId.LIST_ITEM_ADD_DEVICE);
        listItems.add(addSpeaker);

        // Rename Device
        ListItem rename = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        rename.setTitle(getString(R.string.Rename));
        rename.setSortKey(R.drawable.ic_settings_rename);
        rename.setTag(ListItemId.LIST_ITEM_RENAME);
        listItems.add(rename);

        // Music Services
        ListItem musicServices = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        musicServices.setTitle(getString(R.string.Music_Services));
        musicServices.setSortKey(R.drawable.ic_settings_music_services);
        musicServices.setTag(ListItemId.LIST_ITEM_MUSIC_SERVICES);
        listItems.add(musicServices);

        // Hardware Presets
        ListItem hardwarePresets = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        hardwarePresets.setTitle(getResources().getString(R.string.Hardware_Presets));
        hardwarePresets.setSortKey(R.drawable.ic_settings_presets);
        hardwarePresets.setTag(ListItemId.LIST_ITEM_HARDWARE_PRESET);
        listItems.add(hardwarePresets);

        // Learn More
        ListItem learnMore = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        learnMore.setTitle(getString(R.string.Learn_More));
        learnMore.setSortKey(R.drawable.ic_settings_learn_more);
        learnMore.setTag(ListItemId.LIST_ITEM_LEARN_MORE);
        listItems.add(learnMore);

        // The fine-tune row is added only when AppBrand.partner equals one of the two partner
        // constants tested here. For every other partner it is skipped, so LIST_ITEM_FINE_TUNE can
        // only be clicked for those two.
        if (AppBrand.partner == AlexaPartner.PHILIPS
                || AppBrand.partner == AlexaPartner.PORSCHE){
            // Fine Tune
            ListItem fineTune = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON_ICON);
            fineTune.setTitle(getString(R.string.Philips_Fine_Tune));
            // This row alone uses a different layout and also receives a second drawable id
            // through setLevel, alongside the icon id in its sort key.
            fineTune.setLevel(R.drawable.ic_settings_launch_external);
            fineTune.setSortKey(R.drawable.modular_icon_fine_tune);
            fineTune.setTag(ListItemId.LIST_ITEM_FINE_TUNE);
            listItems.add(fineTune);
        }

        // Groups and Pairing Header
        ListItem groupsAndPairingHeader = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
        groupsAndPairingHeader.setTitle(getResources().getString(R.string.Groups).toUpperCase(Locale.getDefault()));
        groupsAndPairingHeader.setTag(ListItemId.LIST_ITEM_HEADER);
        groupsAndPairingHeader.setEnabled(false);
        listItems.add(groupsAndPairingHeader);

        // Speaker Groups
        ListItem connectPairGroup = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        connectPairGroup.setTitle(getString(R.string.Speaker_Groups));
        connectPairGroup.setSortKey(R.drawable.ic_settings_speaker_groups);
        connectPairGroup.setTag(ListItemId.LIST_ITEM_SPEAKER_GROUPS);
        listItems.add(connectPairGroup);

        // Spotify Groups
        ListItem spotifyGroups = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        spotifyGroups.setTitle(getString(R.string.Spotify_Groups));
        spotifyGroups.setSortKey(R.drawable.ic_settings_spotify_groups);
        spotifyGroups.setTag(ListItemId.LIST_ITEM_SPOTIFY_GROUPS);
        listItems.add(spotifyGroups);

        // Stereo Pair
        ListItem stereoPair = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        stereoPair.setTitle(getString(R.string.Stereo_Pairs));
        stereoPair.setSortKey(R.drawable.ic_settings_stereo_pair);
        stereoPair.setTag(ListItemId.LIST_ITEM_STEREO_PAIR);
        listItems.add(stereoPair);

        // Surround Sound
        ListItem surroundSound = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        surroundSound.setTitle(getString(R.string.Surround_Sound));
        surroundSound.setSortKey(R.drawable.ic_settings_surround_sound);
        surroundSound.setTag(ListItemId.LIST_ITEM_SURROUND_SOUND);
        listItems.add(surroundSound);

        // Voice And Iot Header
        ListItem voiceIotHeader = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
        voiceIotHeader.setTitle(getResources().getString(R.string.Voice_And_Iot).toUpperCase(Locale.getDefault()));
        voiceIotHeader.setTag(ListItemId.LIST_ITEM_HEADER);
        voiceIotHeader.setEnabled(false);
        listItems.add(voiceIotHeader);

        // AVS
        if (AppSession.isLegacyMode()) {
            // The voice assistant row exists only in legacy mode; otherwise the Voice And Iot
            // header is followed directly by the Chromecast row.
            ListItem avs = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
            avs.setTitle(getString(R.string.Amazon_Alexa));
            avs.setSortKey(R.drawable.ic_settings_avs);
            avs.setTag(ListItemId.LIST_ITEM_AMAZON_ALEXA);
            listItems.add(avs);
        }

        // Chromecast
        ListItem chromecastBuiltIn = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        // Always present, unlike the row above it; its click goes to openChromecast, which starts
        // an activity directly instead of using broadcastManager.
        chromecastBuiltIn.setTitle(getString(R.string.Chromecast_Built_In));
        chromecastBuiltIn.setSortKey(R.drawable.ic_settings_google_works_with_assistant);
        chromecastBuiltIn.setTag(ListItemId.LIST_ITEM_CHROMECAST_BUILT_IN);
        listItems.add(chromecastBuiltIn);

        // System Header
        ListItem systemHeader = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
        systemHeader.setTitle(getResources().getString(R.string.System).toUpperCase(Locale.getDefault()));
        systemHeader.setTag(ListItemId.LIST_ITEM_HEADER);
        systemHeader.setEnabled(false);
        listItems.add(systemHeader);

        // Update System
        ListItem updateSpeaker = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        // Only the title changes by partner: the same two constants that gate the fine-tune row
        // pick an alternate update-system string, while the icon, tag and click target stay the
        // same.
        if (AppBrand.partner == AlexaPartner.PHILIPS
                || AppBrand.partner == AlexaPartner.PORSCHE){
            updateSpeaker.setTitle(getString(R.string.Philips_Update_System));
        } else {
            updateSpeaker.setTitle(getString(R.string.Update_System));
        }
        updateSpeaker.setSortKey(R.drawable.ic_settings_update_system);
        updateSpeaker.setTag(ListItemId.LIST_ITEM_UPDATE_SYSTEM);
        listItems.add(updateSpeaker);

        // Troubleshooting
        ListItem troubleshooting = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        troubleshooting.setTitle(getString(R.string.Troubleshooting));
        troubleshooting.setSortKey(R.drawable.ic_settings_troubleshooting);
        troubleshooting.setTag(ListItemId.LIST_ITEM_TROUBLESHOOTING);
        listItems.add(troubleshooting);

        // Advanced Settings
        ListItem advancedSettings = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        advancedSettings.setTitle(getString(R.string.Advanced_Settings));
        advancedSettings.setSortKey(R.drawable.ic_settings_advanced_settings);
        advancedSettings.setTag(ListItemId.LIST_ITEM_ADVANCED_SETTINGS);
        listItems.add(advancedSettings);

        // About
        ListItem about = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        about.setTitle(getString(R.string.About));
        about.setSortKey(R.drawable.ic_settings_about);
        about.setTag(ListItemId.LIST_ITEM_ABOUT);
        listItems.add(about);

        // By default the list holds 18 rows (4 headers plus 14 entries); the fine-tune row and the
        // legacy-mode row can each add one, giving at most 20.
        return listItems;
    }

    @Override
    protected void onListItemClicked(AdapterView<?> parent, View view, int position, final long id, final ListItem listItem) {
        // The cast expects every row's tag to be a ListItemId, and getDummyItems sets one on every
        // row; a null tag would make the enum switch throw NullPointerException.
        ListItemId tag = (ListItemId) listItem.getTag();

        // Each case hands off to exactly one open method; header rows carry LIST_ITEM_HEADER,
        // which reaches default and does nothing.
        switch (tag) {
            case LIST_ITEM_ADD_DEVICE:
                openAddDevice();
                break;
            case LIST_ITEM_HARDWARE_PRESET:
                openHardwarePresets();
                break;
            case LIST_ITEM_RENAME:
                openRename();
                break;
            case LIST_ITEM_LEARN_MORE:
                openLearnMore();
                break;
            case LIST_ITEM_DEFINITIVE_SERVICES:
                openDefinitiveServices();
                break;
            case LIST_ITEM_POLK_SERVICES:
                openPolkServices();
                break;
            case LIST_ITEM_MUSIC_SERVICES:
                openMusicServices();
                break;
            case LIST_ITEM_SPEAKER_GROUPS:
                openSpeakerGroups();
                break;
            case LIST_ITEM_SPOTIFY_GROUPS:
                openSpotifyGroups();
                break;
            case LIST_ITEM_STEREO_PAIR:
                openStereoPair();
                break;
            case LIST_ITEM_SURROUND_SOUND:
                openSurroundSound();
                break;
            case LIST_ITEM_UPDATE_SYSTEM:
                openUpdateSystem();
                break;
            case LIST_ITEM_TROUBLESHOOTING:
                openTroubleshooting();
                break;
            case LIST_ITEM_ABOUT:
                openAbout();
                break;
            case LIST_ITEM_ADVANCED_SETTINGS:
                openAdvancedSettings();
                break;
            case LIST_ITEM_AMAZON_ALEXA:
                openAmazonAlexa();
                break;
            case LIST_ITEM_SOFTWARE_PRESETS:
                openSoftwarePresets();
                break;
            case LIST_ITEM_CHROMECAST_BUILT_IN:
                openChromecast();
                break;
            case LIST_ITEM_FINE_TUNE:
                openPhilipsFineTune();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the controller singleton and the LocalBroadcastManager instance for the attached context; the open
     * methods and guard calls use these fields without null checks, so they depend on this having
     * run.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        controller = PlayFiController.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    /**
     * Helper method used to send an intent to open the speaker groups fragment
     */
    private void openSpeakerGroups(){
        // checkWifiOff runs first and || short-circuits. If the controller is not initialized,
        // only the WiFi toast shows and the device list is never read; if it is initialized but
        // has zero default-zone devices, the no-devices toast shows instead. In either case no
        // Intent is sent.
        if (DelayFeatureGuard.checkWifiOff(controller, this)
                || DelayFeatureGuard.checkNoDevices(controller, this)) return;

        Intent playfiGroupsIntent = new Intent();
        playfiGroupsIntent.setAction("com.solrovia.playfi.speaker.playfi_groups_fragment");
        broadcastManager.sendBroadcast(playfiGroupsIntent);
    }

    /**
     * Helper method used to send an intent to open the music services fragment
     */
    private void openMusicServices(){
        // No WiFi or device check runs here, unlike the group rows, so this Intent is sent even
        // when no devices are found.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.music_service_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Helper method used to send an intent to open the stereo setup activity.
     */
    private void openStereoPair() {
        // Preconditions
        if (DelayFeatureGuard.checkWifiOff(controller, this)
                || DelayFeatureGuard.checkNoDevices(controller, this)) return;

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.stereo_setup_activity");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same WiFi-then-devices guard as the other device rows, then adds an UpdateEntry
     * extra set to false before passing the Intent on.
     */
    private void openSurroundSound() {
        if (DelayFeatureGuard.checkWifiOff(controller, this)
                || DelayFeatureGuard.checkNoDevices(controller, this))
            return;

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.list_fragment");
        intent.putExtra("UpdateEntry", false);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Helper method used to send an intent to open the Definitive partner services fragment
     */
    private void openDefinitiveServices(){
        // Uses the same action as openPolkServices; only the AlexaPartner value in the extra tells
        // the two requests apart.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.partner_service");
        intent.putExtra("com.solrovia.playfi.speaker.partner_service_extra", AlexaPartner.DEFINITIVE);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Helper method used to send an intent to open the Polk partner services fragment
     */
    private void openPolkServices(){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.partner_service");
        intent.putExtra("com.solrovia.playfi.speaker.partner_service_extra", AlexaPartner.POLK_OMNI);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * No guard runs, so this action is sent even with the controller uninitialized.
     */
    private void openAmazonAlexa(){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.settings.amazon_alexa");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Does not use broadcastManager: it launches ChromecastActivity straight from the host
     * activity with a zoom-in transition and an empty argument Bundle.
     */
    private void openChromecast(){
        Activity activity = getActivity();
        Bundle args = new Bundle();
        ActivityLauncher.launch(activity, ChromecastActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, args);
    }


    /**
     * Helper method used to send an intent to open the update system fragment
     */
    private void openUpdateSystem(){
        // Like the other system rows, this sends its action with no WiFi or device precondition.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.settings.update_system");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Helper method used to send an intent to open the about fragment
     */
    private void openAbout(){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.settings.about_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Helper method used to send an intent to open the learn more fragment
     */
    private void openLearnMore(){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.setting.learn_more_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Helper method used to send an intent to open softwarePresets
     */
    private void openSoftwarePresets(){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.preset.ui.playfi_preset_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Helper method used to send an intent to open advanced settings fragment
     */
    private void openAdvancedSettings(){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.settings.advanced_settings_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Helper method used to send an intent to open troubleshooting fragment
     */
    private void openTroubleshooting(){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.settings.troubleshooting_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Helper method used to send an intent to open spotify group management
     */
    private void openSpotifyGroups(){
        // Guarded like the other group rows, so nothing is sent unless the controller is
        // initialized and at least one default-zone device exists.
        if (DelayFeatureGuard.checkWifiOff(controller, this)
                || DelayFeatureGuard.checkNoDevices(controller, this))
            return;

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.spotify_activity");
        // The spotify activity action is qualified by this boolean extra set to true, the only
        // place in this fragment where that extra is set.
        intent.putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", true);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Helper method used to send an intent to open rename activity
     */
    private void openRename(){
        // Preconditions
        if (DelayFeatureGuard.checkWifiOff(controller, this)
                || DelayFeatureGuard.checkNoDevices(controller, this)) return;

        Intent renameIntent = new Intent();
        renameIntent.setAction("com.solrovia.playfi.speaker.rename_activity");
        broadcastManager.sendBroadcast(renameIntent);
    }

    /**
     * Helper method used to send an intent to open hardware presets
     */
    private void openHardwarePresets(){
        // Preconditions
        if (DelayFeatureGuard.checkWifiOff(controller, this)
                || DelayFeatureGuard.checkNoDevices(controller, this)) return;

        // Runs the same two guards as openRename, so hardware presets open only with the
        // controller initialized and at least one default-zone device.
        Intent addDeviceIntent = new Intent();
        addDeviceIntent.setAction("com.solrovia.playfi.preset.hardware_preset_activity");
        broadcastManager.sendBroadcast(addDeviceIntent);
    }

    /**
     * Helper method used to open the permissions screen if needed, otherwise the add device activity
     */
    private void openAddDevice(){
        // No DelayFeatureGuard check runs here, so this path continues even with zero devices or
        // the controller uninitialized.
        Activity activity = getActivity();

        // When AppSession reports that permissions are needed, the permissions screen opens
        // instead, with no animation and with its add-flag-to-back extra set to false. The
        // add-device action is sent only when no permissions are needed.
        if (AppSession.needsPermissions(activity.getApplicationContext())) {
            Bundle args = new Bundle();
            args.putBoolean("com.solrovia.playfi.settings.ui.permissions.extra_add_flag_to_back", false);
            ActivityLauncher.launch(activity, PermissionsActivity.class, ActivityLauncher.TransitionType.NO_ANIMATION, args);
        }
        else {
            Intent addDeviceIntent = new Intent();
            addDeviceIntent.setAction("com.solrovia.playfi.settings.add_device_activity");
            broadcastManager.sendBroadcast(addDeviceIntent);
        }
    }

    private void openPhilipsFineTune() {
        // The first package name is the default, and any partner other than the first constant
        // tested switches to the second. Because only two partners ever get this row, each of them
        // maps to its own package.
        String packageName = "com.tpvision.TPVfinetune";
        if(AppBrand.partner != AlexaPartner.PHILIPS) {
            packageName = "com.tpvision.PDfinetune";
        }
        AppSession.getInstance().openApp(packageName);
    }

    /**
     * Returning true asks the base list fragment to show a back button on this screen.
     */
    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Tags that link each row to its click handler; every header row shares LIST_ITEM_HEADER, and
     * every other constant has its own case in onListItemClicked.
     */
    enum ListItemId {
        LIST_ITEM_HEADER,
        LIST_ITEM_ADD_DEVICE,
        LIST_ITEM_HARDWARE_PRESET,
        LIST_ITEM_RENAME,
        LIST_ITEM_LEARN_MORE,
        LIST_ITEM_DEFINITIVE_SERVICES,
        LIST_ITEM_POLK_SERVICES,
        LIST_ITEM_MUSIC_SERVICES,
        LIST_ITEM_SPEAKER_GROUPS,
        LIST_ITEM_SPOTIFY_GROUPS,
        LIST_ITEM_STEREO_PAIR,
        LIST_ITEM_SURROUND_SOUND,
        LIST_ITEM_SOFTWARE_PRESETS,
        LIST_ITEM_UPDATE_SYSTEM,
        LIST_ITEM_TROUBLESHOOTING,
        LIST_ITEM_ABOUT,
        LIST_ITEM_ADVANCED_SETTINGS,
        LIST_ITEM_AMAZON_ALEXA,
        LIST_ITEM_CHROMECAST_BUILT_IN,
        LIST_ITEM_FINE_TUNE
    }
}
