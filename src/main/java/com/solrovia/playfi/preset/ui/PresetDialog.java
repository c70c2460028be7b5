/*
 * Shows and edits the settings of one saved preset as a vertical list of rows: speakers, shuffle,
 * repeat, transfer to speaker, volume override, critical listening, an optional send-to-device
 * row, account and delete. buildItems turns the current mPreset into ListItem2 rows identified by
 * string keys, and onBindItemView and onSwitchChanged dispatch on those same keys. Most edits go
 * to PresetSettingsViewModel by preset id rather than changing mPreset directly. The preset is
 * observed from the view model through a PresetChangedObserver registered in d, and refreshItems
 * rebuilds every row from mPreset. Each dialog is tracked in a field so it can be dismissed before
 * reshowing, flagged as showing in f(Bundle) and reopened by restoreState.
 */
package com.solrovia.playfi.preset.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.appwidget.first.FirstPlayFiAppWidgetProvider;
import com.solrovia.playfi.presets.viewmodel.PresetSettingsViewModel;
import com.solrovia.playfi.m.presetinfo.HardwarePresetUtils;
import com.solrovia.playfi.presets.PresetHelper;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sling.transfer.TransferFactory;
import com.solrovia.playfi.sling.ui.TransferUtils;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.widget.ItemViewType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.RecyclerListFragment;

import java.util.ArrayList;
import java.util.List;

public class PresetDialog extends RecyclerListFragment {
    /**
     * The preset being edited. It is read from the arguments on first creation or from the
     * "preset" entry of saved state, and every view-model call uses its id.
     */
    Preset mPreset;
    /**
     * Chooses the widget variant of every intent action built below, so the same screens can be
     * reached from either entry point.
     */
    boolean mFromWidget;
    /**
     * Title and message of the two "unsupported" dialogs are kept so f(Bundle) can save them and
     * restoreState can rebuild the dialog with the same text.
     */
    private String mSendPresetUnsupportedTitle;
    private String mSendPresetUnsupportedMessage;
    private String mTransferUnsupportedTitle;
    private String mTransferUnsupportedMessage;
    /**
     * Each dialog field holds the instance last shown, or null. The show methods dismiss any
     * previous instance first, so at most one copy of each dialog exists.
     */
    private AlertDialog mDeleteDialog;
    private AlertDialog mCriticalListeningDialog;
    private AlertDialog mTransferUnsupportedDialog;
    private AlertDialog mSendPresetUnsupportedDialog;
    private AlertDialog mTransferToSpeakerDialog;
    String mPopTag;

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Preset_Settings);
    }

    @Override
    protected List<ListItem2> getItems() {
        // A fresh list is built on every call; nothing is cached between calls.
        List<ListItem2> emptyList = new ArrayList<>();
        buildItems(emptyList);

        return emptyList;
    }

    @Override
    protected int getThemeResId()
    {
        return R.style.Theme_Brandable_Presets;
    }

    @Override
    protected LayoutType getLayoutType() {
        return LayoutType.LIST_VERTICAL;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return PresetSettingsViewModel.class;
    }

    @Override
    protected String getScreenName()
    {
        return "PresetSettingsFragment";
    }

    @Override
    protected String getLogTag()
    {
        return "PresetSettingsFragment";
    }

    @Override
    protected boolean isSettingsScreen()
    {
        return true;
    }

    @Override
    protected void onBindItemView(View view, int position, ListItem2 item) {

        // Rows with no matching case, such as "preset_item" and "account_item", do nothing when
        // bound. A critical-listening preset opens the single-speaker screen, since that mode is
        // only allowed with one device.
        switch ( item.getKey() ) {
            case "speakers_item" :
                if(mPreset.isCriticalListening()) {
                    openSingleSpeakerSettings();
                }
                else {
                    openSpeakersSettings();
                }
                break;

            case "repeat_item" :
                if( mPreset.isRepeatSupported() ) {
                    openRepeatModeSettings();
                }
                break;

            case "shuffle_item" :
                if ( mPreset.isShuffleSupported() ) {
                    setShuffle( !mPreset.isShuffle() );
                }
                break;

            case "transfer_to_speaker_item" :
                // Null is passed because there is no switch here to reset when the change is
                // refused.
                onTransferSwitchChanged(null);
                break;

            case "volume_override_item" :
                openVolumeOverrideSettings();
                break;
            
            case "critical_listening_mode_item" :
                onCriticalListeningToggled(null);
                break;

            case "delete_item" :
                showDeleteDialog();
                break;

            case "send_preset_item" :
                sendPresetToDevice();
                break;

            default :
                break;
        }

    }

    @Override
    protected void onSwitchChanged(CompoundButton btn, ListItem2 item, boolean isChecked) {
        // Each case first compares isChecked with the preset's current state, so a report of the
        // state the preset already has runs no handler and sends nothing to the view model.
        switch(item.getKey()) {
            case    "shuffle_item" :
                if ( mPreset.isShuffleSupported() && isChecked != mPreset.isShuffle() ) {
                    setShuffle( isChecked );
                }
                break;
            case "transfer_to_speaker_item" :
                if ( isChecked != mPreset.isTransferToSpeaker() ) {
                    onTransferSwitchChanged(btn);
                }
                break;
            case "volume_override_item" :
                if ( isChecked != isVolumeOverrideEnabled() ) {
                    onVolumeOverrideSwitchChanged(btn);
                }
                break;
            case "critical_listening_mode_item" :
                if ( isChecked != mPreset.isCriticalListening() ) {
                    onCriticalListeningToggled(btn);
                }
                break;
        }
    }

    /**
     * Turning transfer off is always allowed. Turning it on needs both a device passing
     * isVolumeOverrideSupported and a source passing isTransferServiceSupported; otherwise a
     * dialog explains why and the switch, if any, is put back to off.
     */
    private void onTransferSwitchChanged(CompoundButton btn) {
        if(mPreset.isTransferToSpeaker() ) {
            setTransferToSpeaker(false);
        } else if(!isVolumeOverrideSupported()) {
            showTransferUnsupportedDialog(getString(R.string.Transfer_Unsupported), getString(R.string.Transfer_Unsupported_Device));
            if (btn != null) {
                btn.setChecked(false);
            }
        } else if(!isTransferServiceSupported()) {
            if(mPreset.getSource() == PlaybackSource.LOCAL_MEDIA) {
                // The source string is shown with underscores replaced by spaces, for example
                // "MY_SOURCE" becomes "MY SOURCE".
                showTransferUnsupportedDialog(getString(R.string.Transfer_Unsupported), String.format(getString(R.string.Transfer_Unsupported_Service), mPreset.getSource().name().replace("_", " ")));
                if (btn != null) {
                    btn.setChecked(false);
                }
            } else {
                // For any other source the message names the service, taken from the service info
                // built for that source.
                final ApplicationSingleton.ServiceType service = ApplicationSingleton.getServiceForSource(mPreset.getSource());
                final SpeakerInfo serviceInfo = ApplicationSingleton.getInstance().buildServiceInfo(service);
                showTransferUnsupportedDialog(getString(R.string.Transfer_Not_Yet_Supported), String.format(getString(R.string.Transfer_Not_Yet_Supported_Verbose), serviceInfo.getDisplayName()));
                if (btn != null) {
                    btn.setChecked(false);
                }
            }
        } else {
            setTransferToSpeaker(true);
        }
    }

    /**
     * Switching the override off clears every per-device flag at once. Switching it on opens the
     * override screen instead and resets the switch, so the row only shows on once overrides have
     * actually been saved and the rows rebuilt.
     */
    private void onVolumeOverrideSwitchChanged(CompoundButton btn) {
        if (isVolumeOverrideEnabled()) {
            resetVolumeOverride();
        } else {
            openVolumeOverrideSettings();
            if (btn != null) {
                btn.setChecked(false);
            }
        }
    }

    /**
     * True as soon as any per-device override flag is set; an empty list gives false.
     */
    private boolean isVolumeOverrideEnabled() {
        for (boolean enabled : mPreset.getVolumeOverrides()) {
            if (enabled) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds the whole row list from mPreset; isDuplicateItem below decides which rows count as
     * unchanged.
     */
    final synchronized void refreshItems() {

        List<ListItem2> items = new ArrayList<>();

        buildItems( items );

        setItems( items );
    }

    private void onCriticalListeningToggled( CompoundButton btn ) {
        // This counts the devices stored in the preset, not the devices currently found on the
        // network.
        int numDevices = mPreset.getDevices().size();
        if( mPreset.isCriticalListening() ) {
            // Disable Critical Listening
            setCriticalListening( false );
        } else {
            // Enabling needs exactly one stored device, and the first matched device must either
            // report isCompatible or have its product id, lowercased, in compatibleProductIds;
            // entries in that set must therefore be lowercase to match.
            if( numDevices == 1 ) {
                List<PlayFiDevice2> deviceList = PresetHelper.findMatchingDevices( mPreset );
                if( deviceList.size() > 0 ) {
                    PlayFiDevice2 device = deviceList.get( 0 );
                    String productId = device.getProductId();
                    if( device.isCompatible() || ApplicationSingleton.compatibleProductIds.contains( productId.toLowerCase() ) ) {
                        // Device supports critical listening
                        setCriticalListening( true );
                    } else {
                        // Show broken compatibility error
                        Toast.makeText( this.getActivity().getApplicationContext(), R.string.Device_Not_Compatible, Toast.LENGTH_SHORT ).show();
                        if( btn != null ) {
                            btn.setChecked( false );
                        }
                    }
                }
            } else {
                // Can't set critical listening with multiple speakers
                showCriticalListeningDialog();
                if( btn != null ) {
                    btn.setChecked( false );
                }
            }
        }
    }

    private void showCriticalListeningDialog() {
        // Any earlier instance is dismissed first so the field always refers to the dialog on
        // screen, which f(Bundle) relies on when it records isShowing.
        if( mCriticalListeningDialog != null ) {
            mCriticalListeningDialog.dismiss();
            mCriticalListeningDialog = null;
        }

        Context context = getActivity();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( context );
        dialogBuilder.setTitle( R.string.Critical_Listening_Select_Only_One_Speaker );
        dialogBuilder.setMessage( R.string.Critical_Listening_Select_Only_One_Speaker_Verbose );
        dialogBuilder.setCancelable( true );
        dialogBuilder.setOnKeyListener( new PresetFragmentKeyListener( this ) );
        dialogBuilder.setPositiveButton( R.string.OK, null );
        mCriticalListeningDialog = dialogBuilder.create();
        mCriticalListeningDialog.show();
    }

    private void showDeleteDialog() {
        if( mDeleteDialog != null ) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }

        Context context = getActivity();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( context );
        dialogBuilder.setTitle( R.string.Are_you_sure );
        // The message text takes the preset name as a format argument, and
        // PresetSelectClickListener is attached to the Delete choice.
        dialogBuilder.setMessage( getString( R.string.This_will_remove_preset_from_your_presets, mPreset.getName() ) );
        dialogBuilder.setCancelable( true );
        dialogBuilder.setOnKeyListener( new PresetSettingsKeyListener( this ) );
        dialogBuilder.setPositiveButton( R.string.Delete, new PresetSelectClickListener( this ) );
        dialogBuilder.setNegativeButton( R.string.Cancel, null );
        mDeleteDialog = dialogBuilder.create();
        mDeleteDialog.show();
    }

    /**
     * Private and called only from restoreState in this class, to reopen the dialog after a state
     * restore.
     */
    private void showTransferToSpeakerDialog() {
        if( mTransferToSpeakerDialog != null ) {
            mTransferToSpeakerDialog.dismiss();
            mTransferToSpeakerDialog = null;
        }

        Context context = getActivity();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( context );
        dialogBuilder.setTitle( R.string.Switch_on_Transfer_to_Speaker );
        dialogBuilder.setMessage( R.string.Switch_on_Transfer_to_Speaker_Verbose );
        dialogBuilder.setCancelable( true );
        dialogBuilder.setOnKeyListener( new DialogKeyHandler(this) );
        dialogBuilder.setPositiveButton( R.string.OK, null );
        mTransferToSpeakerDialog = dialogBuilder.create();
        mTransferToSpeakerDialog.show();
    }

    private void showTransferUnsupportedDialog(String title, String message) {
        if( mTransferUnsupportedDialog != null ) {
            mTransferUnsupportedDialog.dismiss();
            mTransferUnsupportedDialog = null;
        }

        Context context = getActivity();

        // The text is stored in fields before the dialog is built so a later f(Bundle) can save
        // exactly what is on screen.
        mTransferUnsupportedTitle = title;
        mTransferUnsupportedMessage = message;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( context );
        dialogBuilder.setTitle( mTransferUnsupportedTitle );
        dialogBuilder.setMessage( mTransferUnsupportedMessage );
        dialogBuilder.setCancelable( true );
        dialogBuilder.setOnKeyListener( new PresetDeleteKeyListener( this ) );
        dialogBuilder.setPositiveButton( R.string.OK, null );
        mTransferUnsupportedDialog = dialogBuilder.create();
        mTransferUnsupportedDialog.show();
    }

    private void showSendPresetUnsupportedDialog(String title, String message) {
        if( mSendPresetUnsupportedDialog != null ) {
            mSendPresetUnsupportedDialog.dismiss();
            mSendPresetUnsupportedDialog = null;
        }

        Context context = getActivity();

        // Same pattern as the transfer dialog: the text is kept for f(Bundle) and restoreState.
        mSendPresetUnsupportedTitle = title;
        mSendPresetUnsupportedMessage = message;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( context );
        dialogBuilder.setTitle( mSendPresetUnsupportedTitle );
        dialogBuilder.setMessage( mSendPresetUnsupportedMessage );
        dialogBuilder.setCancelable( true );
        dialogBuilder.setOnKeyListener( new DialogKeyListener( this ) );
        dialogBuilder.setPositiveButton( R.string.OK, null );
        mSendPresetUnsupportedDialog = dialogBuilder.create();
        mSendPresetUnsupportedDialog.show();
    }

    /**
     * Sends an APPWIDGET_UPDATE broadcast to FirstPlayFiAppWidgetProvider carrying the ids of all
     * its placed widgets.
     */
    static void sendWidgetUpdate( Context context ) {
        Intent widgetUpdate = new Intent(context, FirstPlayFiAppWidgetProvider.class);
        widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName firstPlayFiAppWidget = new ComponentName( context, FirstPlayFiAppWidgetProvider.class);
        int[] ids = widgetManager.getAppWidgetIds( firstPlayFiAppWidget );
        widgetUpdate.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, ids );
        context.sendBroadcast( widgetUpdate );
    }

    private void setShuffle( boolean enable ) {
        // Repeat-one is switched to repeat-all when shuffle is turned on
        boolean needRepeatModeUpdate = false;
        // The repeat mode is read before shuffle is written. For example, turning shuffle on while
        // the preset is REPEAT_ONE makes two calls, setShuffle(id, true) then setRepeatMode(id,
        // REPEAT_ALL); turning shuffle off never touches repeat.
        if( enable && mPreset.getRepeatMode() == RepeatMode.REPEAT_ONE ){
            needRepeatModeUpdate = true;
        }
        ((PresetSettingsViewModel)viewModel).setShuffle( mPreset.getId(), enable );

        if(needRepeatModeUpdate) {
            ((PresetSettingsViewModel)viewModel).setRepeatMode( mPreset.getId(), RepeatMode.REPEAT_ALL );
        }

    }

    private void setCriticalListening( boolean enable ) {
        ((PresetSettingsViewModel)viewModel).setCriticalListening(mPreset.getId(), enable);
    }

    private void setTransferToSpeaker (boolean transferToSpeaker) {
        ((PresetSettingsViewModel)viewModel).setTransferToSpeaker(mPreset.getId(), transferToSpeaker);
    }

    /**
     * Unlike the other setters, this edits mPreset in place and then sends the whole preset to
     * updatePreset.
     */
    private void resetVolumeOverride () {
        List<Boolean> values = new ArrayList<>(mPreset.getVolumeOverrides());

        // The list keeps its length and only its values change, for example [true, false, true]
        // becomes [false, false, false].
        for (int i = 0; i < values.size(); ++i) {
            values.set(i, false);
        }

        mPreset.setVolumeOverrides(values);

        ((PresetSettingsViewModel) viewModel).updatePreset(mPreset);
    }

    private boolean hasSingleSpeaker() {
        // Counts the devices stored in the preset, as onCriticalListeningToggled does, not the
        // matched devices.
        return mPreset.getDevices().size() == 1;
    }


    private void openRepeatModeSettings() {
        Intent intent = new Intent();
        // The action differs only by entry point; the extras are the same either way.
        if( mFromWidget ) {
            intent.setAction( "com.solrovia.playfi.appwiget.first.ui.preset_settings_repeat_mode_dialog_fragment" );
        } else {

            intent.setAction( "com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_dialog_fragment" );
        }
        // Only the id and the current repeat mode are passed, not the whole preset.
        intent.putExtra( "com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", mPreset.getId() );
        intent.putExtra( "com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra",
                mPreset.getRepeatMode() );
        getBroadcastManager().sendBroadcast( intent );
    }

    private void openSingleSpeakerSettings() {
        Intent intent = new Intent();
        if( mFromWidget ) {
            intent.setAction( "com.solrovia.playfi.appwiget.first.ui.preset_settings_single_speaker_fragment" );
        } else {

            intent.setAction( "com.solrovia.playfi.preset.ui.preset_settings_single_speaker_fragment" );
        }
        // The whole preset is passed as a serializable extra.
        intent.putExtra( "com.solrovia.playfi.preset.ui.intent_extra_preset", mPreset );
        getBroadcastManager().sendBroadcast( intent );
    }

    private void openSpeakersSettings() {
        Intent intent = new Intent();
        if( mFromWidget ) {
            intent.setAction( "com.solrovia.playfi.appwiget.first.ui.preset_settings_speakers_fragment" );
        } else {

            intent.setAction( "com.solrovia.playfi.preset.ui.preset_settings_speakers_fragment" );
        }
        // As with the single-speaker screen, the whole preset goes as the extra.
        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", mPreset);
        getBroadcastManager().sendBroadcast( intent );
    }

    private void openVolumeOverrideSettings() {
        Intent intent = new Intent();

        if (mFromWidget) {
            intent.setAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_volume_override_dialog_fragment");
        } else {
            intent.setAction("com.solrovia.playfi.preset.ui.preset_settings_volume_override_dialog_fragment");
        }

        // The override screen receives the whole preset.
        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", mPreset);

        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Decides in buildItems whether the transfer row shows the preset's setting.
     */
    private boolean canTransferToSpeaker() {
        return (isVolumeOverrideSupported() && isTransferServiceSupported());
    }
    /**
     * Walks the matched devices. For a stereo pair each member's version is parsed and the inner
     * loop stops at the first member at 3 or higher; for any other device its own version is
     * parsed and the outer loop stops at the first one at 3 or higher. With no matched devices the
     * result is false.
     */
    private boolean isVolumeOverrideSupported() {
        boolean supported = false;

        for (PlayFiDevice2 device : PresetHelper.findMatchingDevices(mPreset)) {
            if (device.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                final int numDevices = device.getMembers().size();

                for (int i = 0; i < numDevices; i++) {
                    supported = ApplicationSingleton.parseIntOrDefault(device.getMemberVersion((String) device.getMembers().get(i))) >= 3;

                    if (supported) {
                        break;
                    }
                }
            }
            else {
                supported = ApplicationSingleton.parseIntOrDefault(device.getVersion()) >= 3;

                if (supported) {
                    break;
                }
            }
        }

        return supported;
    }

    /**
     * A source that does not parse, or is local media, is unsupported. Otherwise the transfer
     * factory for that source decides, and a source with no factory gives false.
     */
    private boolean isTransferServiceSupported() {
        PlaybackSource source = mPreset.getSource();
        if (source != null && source != PlaybackSource.LOCAL_MEDIA) {
            final TransferFactory factory = TransferUtils.createTransferFactory(source);

            if (factory != null) {
                return factory.isSupported(source);
            }
        }

        return false;
    }

    /**
     * Row order here is the order on screen, and each key must match a case in onBindItemView or
     * onSwitchChanged for the row to react.
     */
    private void buildItems( List<ListItem2> items ) {
        //preset
        ListItem2 presetItem = new ListItem2(ItemViewType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT, "preset_item");
        presetItem.setLabel( mPreset.getArt() );
        presetItem.setTitle( mPreset.getName() );
        presetItem.setSubtitle("");

        // With no service type for the source the default music icon is used and no subtext is
        // set.
        ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(mPreset.getSource());
	    int iconId = R.drawable.music_player_list_icon;

        if (serviceType != null) {
            SpeakerInfo serviceInfo = ApplicationSingleton.getInstance().buildServiceInfo(serviceType);
	        iconId = serviceInfo.getIconResId();
			presetItem.setSubtext(serviceInfo.getDisplayName());
        }
		// The icon resource id is carried through setBadgeCount.
		presetItem.setBadgeCount(iconId);

        items.add(presetItem);

        //speakers
        ListItem2 speakers = new ListItem2( ItemViewType.LIST_ITEM_TEXT_SUBTEXT, "speakers_item" );

        List<PlayFiDevice2> deviceList = PresetHelper.findMatchingDevices( mPreset );
        // Set title for Speaker or Speakers
        if( deviceList.size() > 1 ) {
            speakers.setTitle( getText( R.string.Speakers ) );
        } else {
            speakers.setTitle( getText( R.string.Speaker ) );
        }

        // parse selected device list and names
        StringBuilder selectedDevices = new StringBuilder();
        // Names are joined with ", ", for example two devices named Kitchen and Den give "Kitchen,
        // Den"; with no matched device the subtitle is empty.
        if( deviceList.size() > 0) {
            PlayFiDevice2 device = deviceList.get( 0 );
            selectedDevices.append( device.getName() );

            for( int i = 1; i < deviceList.size(); i++ ) {
                selectedDevices.append( ", " ).append( deviceList.get( i ).getName() );
            }
        }
        speakers.setSubtitle(selectedDevices.toString());
        items.add(speakers);
        // shuffle switch
        if( mPreset.isShuffleSupported() ) {
            // The shuffle row appears only when the preset supports shuffle, and its on state
            // comes from setEnabled.
            ListItem2 shuffle = new ListItem2(ItemViewType.LIST_ITEM_TEXT_SWITCH, "shuffle_item");
            shuffle.setTitle(getText(R.string.Shuffle));
            shuffle.setEnabled(mPreset.isShuffle());
            items.add(shuffle);
        }
        if( mPreset.isRepeatSupported() ) {
	        final RepeatMode repeatMode = mPreset.getRepeatMode();
	        CharSequence msg;
	        // Any mode other than one or all is shown with the Repeat Off text.
	        switch( repeatMode ) {
		        case REPEAT_ONE:
			        msg = f( R.string.Repeat_One );
			        break;
		        case REPEAT_ALL:
			        msg = f( R.string.Repeat_All );
			        break;
		        default:
			        msg = f( R.string.Repeat_Off );
			        break;
	        }
            //repeat mode
            final ListItem2 repeat = new ListItem2( ItemViewType.LIST_ITEM_TEXT_SUBTEXT, "repeat_item" );
            repeat.setTitle( msg );
            repeat.setExpanded(true);
            items.add(repeat);

        }

        ListItem2 transferToSpeaker = new ListItem2( ItemViewType.LIST_ITEM_TEXT_SUBTEXT_SWITCH, "transfer_to_speaker_item" );
        transferToSpeaker.setTitle( f( R.string.Transfer_to_Speaker ) );
        transferToSpeaker.setSubtitle( f( R.string.Transfer_to_Speaker_Description ) );

        // When transfer is not possible the row gets setChecked(true) instead of the preset's
        // value, and tapping it leads onTransferSwitchChanged to the explanatory dialog.
        if (canTransferToSpeaker()) {
            transferToSpeaker.setEnabled(mPreset.isTransferToSpeaker());
        } else {
            transferToSpeaker.setChecked(true);
        }

        items.add(transferToSpeaker);

        ListItem2 volumeOverride = new ListItem2( ItemViewType.LIST_ITEM_TEXT_SUBTEXT_SWITCH, "volume_override_item" );
        volumeOverride.setTitle( f( R.string.Volume_Override ) );
        volumeOverride.setSubtitle( f( R.string.Volume_Override_Description ) );
        volumeOverride.setEnabled(isVolumeOverrideEnabled());

        items.add(volumeOverride);

        // Critical Listening item
        ListItem2 criticalListening = new ListItem2( ItemViewType.LIST_ITEM_TEXT_SUBTEXT_SWITCH, "critical_listening_mode_item" );
        criticalListening.setTitle( getText( R.string.Critical_Listening_Mode ) );
        criticalListening.setSubtitle( f( R.string.Critical_Listening_Mode_Description_Short ) );

        // Same approach as transfer: with more than one stored device the row gets
        // setChecked(true), and tapping it reaches showCriticalListeningDialog.
        if( hasSingleSpeaker() ) {
            criticalListening.setEnabled( mPreset.isCriticalListening() );
        } else {
            criticalListening.setChecked( true );
        }

        items.add(criticalListening);

        // The send row exists only while the hardware preset feature is enabled.
        if (HardwarePresetUtils.isFeatureEnabled()) {
            ListItem2 sendPreset = new ListItem2(ItemViewType.LIST_ITEM_TEXT_SUBTEXT, "send_preset_item");
            sendPreset.setTitle(f(R.string.Send_Preset_to_Device));
            sendPreset.setSubtitle(f(R.string.Send_Preset_to_Device_Description));
            items.add(sendPreset);
        }

        //account name
        ListItem2 account = new ListItem2( ItemViewType.LIST_ITEM_TEXT_SUBTEXT, "account_item");
        account.setTitle( f( R.string.Account ) );
        account.setSubtitle( mPreset.getAccountName() );
        account.setExpanded(true);

        items.add(account);


        //delete
        ListItem2 delete = new ListItem2( ItemViewType.LIST_ITEM_TEXT_SUBTEXT, "delete_item" );
        delete.setTitle( getText( R.string.Delete ) );
        delete.setSubtitle( f( R.string.Remove_this_preset ) );

        items.add(delete);
    }

    @Override
    protected boolean isDuplicateItem( ListItem2 left, ListItem2 right) {
        // Rows count as the same only if the base check agrees and the enabled flag and subtitle
        // also match, so a toggled switch or a changed list of speaker names still counts as a
        // change.
        boolean isDuplicate = super.isDuplicateItem( left, right );
        boolean isEnabledEquals = left.isEnabled() == right.isEnabled();

        // Comparing references first makes two null subtitles equal before equals is tried.
        boolean isSubtitleEquals =
                left.getSubtitle() == right.getSubtitle()
                        || ( left.getSubtitle() != null && left.getSubtitle().equals(right.getSubtitle()) );

        return isDuplicate && isEnabledEquals && isSubtitleEquals;
    }

    @Override
    public void onDestroy(){
        // Dismisses all five tracked dialogs and clears their fields.
        super.onDestroy();
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
        if( mCriticalListeningDialog != null ) {
            mCriticalListeningDialog.dismiss();
            mCriticalListeningDialog = null;
        }
        if( mTransferUnsupportedDialog != null ) {
            mTransferUnsupportedDialog.dismiss();
            mTransferUnsupportedDialog = null;
        }
        if( mSendPresetUnsupportedDialog != null ) {
            mSendPresetUnsupportedDialog.dismiss();
            mSendPresetUnsupportedDialog = null;
        }
        if( mTransferToSpeakerDialog != null ) {
            mTransferToSpeakerDialog.dismiss();
            mTransferToSpeakerDialog = null;
        }
    }

    @Override
    protected void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        // The preset and widget flag are read back first, then at most one dialog is reopened,
        // checked in the fixed order delete, critical listening, transfer unsupported, send
        // unsupported, switch on transfer.
        mPreset = (com.solrovia.playfi.preset.data.Preset) bundle.getSerializable("preset");
        mFromWidget = bundle.getBoolean( "widget", false );
        boolean showDeleteDialog = bundle.getBoolean("delete_dialog", false);
        boolean showCriticalListeningDialog = bundle.getBoolean("critical_listening_select_only_one_dialog", false);
        boolean showTransferUnsupportedDialog = bundle.getBoolean("transfer_unsupported_dialog", false);
        boolean showSendPresetUnsupportedDialog = bundle.getBoolean("send_preset_to_device_unsupported_dialog", false);
        boolean showSwitchOnTransferToSpeakerDialog = bundle.getBoolean("switch_on_transfer_to_speaker_dialog", false);

        if (showDeleteDialog) {
            showDeleteDialog();
        } else if( showCriticalListeningDialog ) {
            showCriticalListeningDialog();
        } else if( showTransferUnsupportedDialog ) {
            String title = bundle.getString( "transfer_unsupported_dialog_title", "" );
            String message = bundle.getString("transfer_unsupported_dialog_message", "");
            // Missing strings default to empty, and an unsupported dialog is reopened only when
            // both its title and message are non-empty.
            if( !title.isEmpty() && !message.isEmpty() ) {
                showTransferUnsupportedDialog( title, message );
            }
        } else if( showSendPresetUnsupportedDialog ) {
            String title = bundle.getString("send_preset_to_device_unsupported_dialog_title", "");
            String message = bundle.getString("send_preset_to_device_unsupported_dialog_message", "");
            if( !title.isEmpty() && !message.isEmpty() ) {
                showSendPresetUnsupportedDialog( title, message );
            }
        } else if (showSwitchOnTransferToSpeakerDialog) {
            showTransferToSpeakerDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the keys restoreState reads back, under the same names.
        outState.putSerializable("preset", mPreset);
        outState.putBoolean( "widget", mFromWidget);
        // A dialog's flag is written only when its field is non-null, and holds isShowing, so a
        // kept but closed dialog saves false.
        if( mDeleteDialog != null ) {
            outState.putBoolean( "delete_dialog", mDeleteDialog.isShowing() );
        }
        if( mCriticalListeningDialog != null ) {
            outState.putBoolean( "critical_listening_select_only_one_dialog", mCriticalListeningDialog.isShowing() );
        }
        if( mTransferUnsupportedDialog != null ) {
            outState.putBoolean( "transfer_unsupported_dialog", mTransferUnsupportedDialog.isShowing() );
            // Title and message are saved with the flag so the dialog can be rebuilt with the same
            // text.
            outState.putString( "transfer_unsupported_dialog_title", mTransferUnsupportedTitle );
            outState.putString( "transfer_unsupported_dialog_message", mTransferUnsupportedMessage );
        }
        if( mSendPresetUnsupportedDialog != null ) {
            outState.putBoolean( "send_preset_to_device_unsupported_dialog", mSendPresetUnsupportedDialog.isShowing() );
            outState.putString( "send_preset_to_device_unsupported_dialog_title", mSendPresetUnsupportedTitle );
            outState.putString( "send_preset_to_device_unsupported_dialog_message", mSendPresetUnsupportedMessage );
        }
        if (mTransferToSpeakerDialog != null) {
            outState.putBoolean("switch_on_transfer_to_speaker_dialog", mTransferToSpeakerDialog.isShowing());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();


        // Arguments are read only on a fresh start; after a restore mPreset and mFromWidget come
        // from restoreState. mPopTag defaults to "ChoosePresetFragment" when the argument is
        // absent.
        if( savedInstanceState == null ) {
            mPreset = (Preset) args.getSerializable("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra");
            mFromWidget = args.getBoolean("com.solrovia.playfi.appwiget.first.ui.intent_extra_widget", false);
            mPopTag =  args.getString("com.solrovia.playfi.appwiget.pop_tag_arg", "ChoosePresetFragment");
        }

        ((PresetSettingsViewModel)viewModel).getPreset(mPreset.getId()).observe(
            this,
                 new PresetChangedObserver( this)

       );
}

    /**
     * Both checks must pass to pass the preset on with the send-mode flag set to true. Otherwise
     * the device check is reported first, and the service message appears only when the device
     * check passes.
     */
    private void sendPresetToDevice() {
        if (isDeviceSendSupported() && isServiceSupported()) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.preset.hardware_preset_activity");
            intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_preset", mPreset);
            intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", true);
            getBroadcastManager().sendBroadcast(intent);
        } else {
            if (!isDeviceSendSupported()) {
                showSendPresetUnsupportedDialog(getString(R.string.Send_Preset_to_Device_Unsupported_Device), getString(R.string.Send_Preset_to_Device_Unsupported_Device_Verbose));
            } else if (!isServiceSupported()) {
                showSendPresetUnsupportedDialog(getString(R.string.Send_Preset_to_Device_Unsupported_Service), getString(R.string.Send_Preset_to_Device_Unsupported_Service_Verbose));
            }
        }
    }

    /**
     * For a stereo pair any member index that is preset capable sets the result; for any other
     * device index 0 is checked. With no matched devices the result is false.
     */
    private boolean isDeviceSendSupported() {

        boolean supported = false;
        List<PlayFiDevice2> deviceList = PresetHelper.findMatchingDevices(mPreset);
        for( PlayFiDevice2 device : deviceList ) {
            if(device.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                int numMembers = device.getMembers().size();
                for( int i =0; i < numMembers; i ++ ) {
                    if(HardwarePresetUtils.isPresetCapable(device, i)) {
                        supported = true;
                        break;
                    }
                }
            } else {
                supported = HardwarePresetUtils.isPresetCapable(device, 0);
            }

        }

        return supported;
    }

    /**
     * Same rule as isTransferServiceSupported: a source that does not parse, local media, or a
     * source with no factory all give false.
     */
    private boolean isServiceSupported() {
        boolean supported = false;
        PlaybackSource playbackSource = mPreset.getSource();

        if( playbackSource != null  && playbackSource!= PlaybackSource.LOCAL_MEDIA ) {
            final TransferFactory factory = TransferUtils.createTransferFactory(playbackSource);
            if (factory != null) {
                return factory.isSupported(playbackSource);
            }
        }

        return supported;
    }
}
