/*
 * Lists every home theater config, sorted by name, and moves one pending setup through
 * rear-channel pairing and deletion. onResume reads state, the pending setup and the pairing count
 * back from SurroundUtils. It then checks them against the controller's current zone status, so
 * work started before a pause is finished or reset. onStateChanged moves the state between idle,
 * pairing, delete in progress and delete complete. A PairingCounterTask counts seconds toward 25
 * and treats reaching that limit as a pairing failure. Listeners are added in onResume and removed
 * in onPause. Row clicks and context-menu actions go through checkSetupEditable before navigating
 * with action intents.
 */
package com.solrovia.playfi.surroundsound;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceListListener;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.speaker.SpeakerIconResolver.ListItemRule;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lists the home-theater setups and drives the rear-channel pairing and delete flow. State, the
 * pending setup and the pairing tick are mirrored into SurroundUtils so Ea can restore them
 * when this fragment is recreated.
 */
public class SurroundSoundListFragment extends AbsSurroundDialogFragment implements DeviceListListener, PairingEventListener {
    /**
     * A per-rule flag map, passed unchanged to SpeakerIconResolver.getIconDrawable for every row;
     * it is static, so all instances share it, and it is filled once below.
     */
    private static final Map<ListItemRule, Boolean> listItemRules = new HashMap<>();
    private final PlayFiController controller = PlayFiController.getInstance();
    private HomeTheaterConfig deletingSetup;
    private final SetupNameComparator setupComparator = new SetupNameComparator();
    /**
     * Null when no timer runs; startPairingTimer always stops the previous task first, so this
     * fragment has at most one counter task.
     */
    private PairingCounterTask pairingTask;
    /**
     * Seconds already counted; onResume restarts the timer from this value when it is 0 or more.
     */
    private int pairTimerValue;
    private SurroundUtils.SurroundState state;
    private SpeakerIconResolver speakerHelper;
    /**
     * Taken from the arguments in onCreate and forwarded unchanged in the delete intent.
     */
    private boolean updateEntry;

    static {
        listItemRules.put(ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        listItemRules.put(ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        listItemRules.put(ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        listItemRules.put(ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        listItemRules.put(ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        listItemRules.put(ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        listItemRules.put(ListItemRule.LIST_ITEM_SPOTIFY_RULE, true);
        listItemRules.put(ListItemRule.LIST_ITEM_BLUETOOTH_RULE, true);
        listItemRules.put(ListItemRule.LIST_ITEM_PAIRED_RULE, true);
        listItemRules.put(ListItemRule.LIST_ITEM_LINKED_RULE, true);
        listItemRules.put(ListItemRule.LIST_ITEM_LINE_IN_RULE, true);
        listItemRules.put(ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, true);
        listItemRules.put(ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, true);
        listItemRules.put(ListItemRule.LIST_ITEM_IN_UPDATE_RULE, true);
        listItemRules.put(ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        listItemRules.put(ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        listItemRules.put(ListItemRule.LIST_ITEM_STEREO_RULE, false);
        listItemRules.put(ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, false);
        listItemRules.put(ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    @Override
    protected String getFragmentTag() {
        return "SurroundSoundListFragment";
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_RearChannel_List;
    }

    private void resetToIdle() {
        // Passing null also removes this fragment as a pairing listener.
        setDeletingSetup(null);
        setState(SurroundUtils.SurroundState.IDLE_STATE);
    }

    private void onPairingSucceeded() {
        // Stopping the timer saves its count before the state moves on to delete in progress.
        stopPairingTimer();
        setState(SurroundUtils.SurroundState.REAR_CHANNEL_DELETE_IN_PROGRESS_STATE);
        controller.clearSettings();
    }

    // method to refresh list view
    public void refreshList() {
        // Device callbacks that arrive while paused are ignored here; onResume rebuilds the list
        // anyway.
        if (isResumed()) {
            List<ListItem> items = getDummyItems();
            setItems(items);
        }
    }

    private void stopPairingTimer() {
        if (pairingTask != null) {
            // cancel(true) may interrupt the sleep in doInBackground, which swallows the exception
            // and then sees isCancelled on its loop check.
            boolean result = pairingTask.cancel(true);
            AppLog.log(getFragmentTag(), "Stop Pairing Timer at [" + pairingTask.getCounter() + "], Object [" + pairingTask + "] Result [" + result + "]");
            // The count is saved before the task is dropped, so onResume can continue from the
            // same tick; for example, pausing at 10 makes the resumed task fail after about 15
            // more seconds.
            savePairTimer(pairingTask.getCounter());
            pairingTask = null;
        }
    }

    private void finishDelete() {
        controller.setZoneActive(Zone.REAR_CHANNEL_ZONE);
        stopPairingTimer();

        // Search is stopped only when the controller reports no devices at all.
        if (controller.getDeviceCount() == 0) {
            controller.stopSearch();
        }
    }

    /**
     * Stored through SurroundUtils.setActiveChannel; Ea reads it back with
     * getActiveChannel.
     */
    private void savePairTimer(int counter) {
        pairTimerValue = counter;
        SurroundUtils.setActiveChannel(pairTimerValue);
    }

    public static SurroundSoundListFragment newInstance(boolean updateEntry) {
        SurroundSoundListFragment f = new SurroundSoundListFragment();
        Bundle args = new Bundle();
        args.putBoolean("UpdateEntry", updateEntry);
        f.setArguments(args);
        return f;
    }

    private void onDeleteResult(boolean result) {
        // The pending setup is cleared in both outcomes; the toast is shown only on failure.
        setDeletingSetup(null);
        setState(SurroundUtils.SurroundState.REAR_CHANNEL_DELETE_COMPLETE_STATE);
        finishDelete();

        if (!result) {
            Toast.makeText(requireContext(), "Rear Channel Delete Failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AppLog.log(getFragmentTag(), "onPause");
        // This saves the current count through savePairTimer, which onResume reads back.
        stopPairingTimer();

        controller.unregisterListener((DeviceListListener) this);

        // Undoes addPairingEventListener, the same way setDeletingSetup does when cleared.
        controller.removeAlert(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // These three values are read from SurroundUtils rather than from fields, so a newly
        // created instance picks up a flow begun by an earlier one.
        state = SurroundUtils.getSurroundState();
        deletingSetup = SurroundUtils.getRearChannelDevice();
        pairTimerValue = SurroundUtils.getActiveChannel();
        AppLog.log(getFragmentTag(), "onResume State [" + state + "], Deleting Setup [" + deletingSetup + "] Pair Timer [" + pairTimerValue + "]");

        refreshList();

        controller.registerListener((DeviceListListener) this);

        // Only the pairing and delete-in-progress states need extra work; other states get the
        // list refresh alone.
        switch (state) {
            case PAIRING_IN_PROGRESS_STATE:
                controller.addPairingEventListener(this);

                // An already active zone means pairing finished while this fragment was paused.
                if (controller.isZoneActive(Zone.REAR_CHANNEL_ZONE)) {
                    // rcn has been successfully paired
                    AppLog.log(getFragmentTag(), "onResume - Paired");
                    onPairingSucceeded();
                } else if (deletingSetup != null && pairTimerValue >= 0) {
                    AppLog.log(getFragmentTag(), "onResume - Pairing in progress");
                    startPairingTimer(pairTimerValue);
                }
                break;

            case REAR_CHANNEL_DELETE_IN_PROGRESS_STATE:
                // Set to false when the zone status shows the device is gone; the state is then
                // reset to idle and the result check is skipped.
                boolean sameEvent = true;

                ControllerEvent zoneState = controller.getZoneStatus(Zone.REAR_CHANNEL_ZONE);
                AppLog.log(getFragmentTag(), "onResume - Delete in progress, state [" + zoneState + "]");
                if (zoneState != null) {
                    switch (zoneState) {
                        case COMMUNICATION_LOST:
                        case POWER_OFF:
                        case TAKEN_OVER:
                        case STATE_UNPAIRED:
                            resetToIdle();
                            sameEvent = false;
                            break;
                    }
                }

                if (sameEvent) {
                    controller.addPairingEventListener(this);
                    // A null result means no outcome yet; the listener stays registered to receive
                    // the later delete success or failure event.
                    Boolean result = controller.isSyncEnabled();
                    AppLog.log(getFragmentTag(), "onResume - Delete in progress, Result [" + result + "]");
                    if (result != null) {
                        onDeleteResult(result);
                    }
                }
                break;
        }
    }

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> items = new ArrayList<>();

        List<HomeTheaterConfig> setups = controller.getHomeTheaterConfigs();
        // Sorted with setupComparator, so row order follows setup names.
        Collections.sort(setups, setupComparator);

        // The color index advances only when the resolver sets shouldIncrement. With three colors,
        // rows A (increments), B (does not) and C (increments) get color 0, then 1, then 1.
        int colorCounter = 0;
        for (HomeTheaterConfig setup : setups) {
            ListItem newItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            // The modulo wraps back to the first color once the palette is used up.
            int colorIndex = colorCounter % SpeakerIconResolver.publicIconColorIds.size();
            int colorId = SpeakerIconResolver.publicIconColorIds.get(colorIndex);
            AtomicBoolean shouldIncrement = new AtomicBoolean(false);
            AtomicBoolean useStringBuilder = new AtomicBoolean(false);
            StringBuilder stringBuilder = new StringBuilder();
            AtomicBoolean shouldColorText = new AtomicBoolean(false);
            AtomicBoolean shouldRedText = new AtomicBoolean(false);
            // The resolver fills the four flags and stringBuilder as output values, and they are
            // read below.
            Drawable iconDrawable = speakerHelper.getIconDrawable(setup, colorId, shouldIncrement, useStringBuilder, stringBuilder, shouldColorText, shouldRedText, listItemRules);

            boolean isImageViewGray = false;
            String subtitle = null;
            // With a null icon the subtitle stays null and no text color is set; the row still
            // gets its title.
            if (iconDrawable != null) {
                Context ctx = requireContext();
                // Move on to the next icon color when the resolver asks for it
                if (shouldIncrement.get()) {
                    colorCounter++;
                }

                // This value is only replaced when colored text is requested; otherwise it is
                // passed through unchanged, with true as the first argument.
                int textColor = -666;
                // Colored subtitle text: red or black
                if (shouldColorText.get()) {
                    textColor = shouldRedText.get() ? ContextCompat.getColor(ctx, android.R.color.holo_red_dark) : ContextCompat.getColor(ctx, android.R.color.black);
                    // Colored text also marks the row through setColored below.
                    isImageViewGray = true;
                }
                newItem.setTextColor(!shouldColorText.get(), textColor);
                if (useStringBuilder.get()) {
                    subtitle = stringBuilder.toString();
                } else {
                    // Build subtitle from the device names
                    List<ChannelInfo> channelInfos = setup.getUniqueDevices();
                    int deviceCount = channelInfos.size();
                    StringBuilder subtitleBuilder = new StringBuilder();
                    for (int i = 0; i < deviceCount; i++) {
                        subtitleBuilder.append(channelInfos.get(i).getLabel());
                        if (i < deviceCount - 1) {
                            subtitleBuilder.append(", ");
                        }
                    }
                    subtitle = subtitleBuilder.toString();
                }
            }
            newItem.setTitle(setup.getSetupName());
            newItem.setSubtitle(subtitle);
            newItem.setIcon(iconDrawable);
            newItem.setShowSubtitle(true);
            newItem.setColored(isImageViewGray);
            // onPrepareContextMenu hides the rename entry of this menu for setups whose update
            // type is UPDATE.
            newItem.setContextMenu(R.menu.playlist_rename_menu);
            newItem.setValue(setup);
            items.add(newItem);
        }

        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The arguments must exist; newInstance always sets this key.
        updateEntry = args.getBoolean("UpdateEntry");
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Surround_Sound);
    }

    @Override
    protected Drawable getHomeIcon() {
        Drawable homeDrawable = DrawableCompat.wrap(
                ApplicationSingleton.combineArtDrawables(
                        getResources(),
                        ApplicationSingleton.getThemeResourceId(
                                requireContext(),
                                R.attr.ic_arrow_back_small),
                        R.drawable.modular_icon_surround_sound).mutate());
        DrawableCompat.setTint(
                homeDrawable,
                getResources().getColor(
                        R.color.modular_menu_icon_color));
        return homeDrawable;
    }

    @Override
    protected void onPrepareContextMenu(PopupMenu contextMenu, ListItem contextItem, int selectedPosition) {
        HomeTheaterConfig setup = (HomeTheaterConfig) contextItem.getValue();
        // Setups that need an update cannot be renamed; their delete entry routes to
        // onUpdateRequested instead.
        if (isSetupUpdate(setup)) {
            MenuItem item = contextMenu.getMenu().findItem(R.id.playlist_rename);
            item.setVisible(false);
        }
    }

    @Override
    protected final void onRearDeleteRequested(PlayFiDevice2 device) {
        // The cast requires the device to be a HomeTheaterConfig.
        HomeTheaterConfig setup = (HomeTheaterConfig) device;
        deleteSetup(setup);
    }

    private boolean isSetupUpdate(final HomeTheaterConfig setup) {
        return updateManager.getUpdateType(setup) == UpdateStatus.UPDATE;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(R.string.Press_The_Add_Button_Below_To_Setup_Surround_Sound);

        // The margin is applied to the left and right sides only.
        int padding = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        emptyView.setPadding(padding, 0, padding, 0);
        return emptyView;
    }

    @Override
    public void onDeviceAdded(List<HomeTheaterConfig> homeTheaterConfigs) {
        // DO NOTHING
    }

    @Override
    public void onDeviceRemoved(List<HomeTheaterConfig> homeTheaterConfigs) {
        // DO NOTHING
    }

    @Override
    public void onDeviceUpdated(List<HomeTheaterConfig> homeTheaterConfigs) {
        // Only updates trigger a refresh here; new devices refresh through the FOUND_DEVICES event
        // in onStateChanged.
        refreshList();
    }

    @Override
    public void onDeviceListChanged(List<HomeTheaterConfig> list) {
        // DO NOTHING
    }

    private void startPairingTimer(int counter) {
        // Stopping first keeps one counter task at a time, but it also saves the old count before
        // the new counter replaces it.
        stopPairingTimer();

        pairingTask = new PairingCounterTask(counter);
        pairingTask.execute();
        AppLog.log(getFragmentTag(), "Start Pairing Timer Timeout [" + counter + "], Task Object ["
                + pairingTask + "]");
    }

    @Override
    protected void onAddClicked(View v) {
        // Starting a new setup is blocked while a delete is pending.
        if (deletingSetup != null) {
            Toast.makeText(getActivity(), String.format(getString(R.string.Setup_Being_Deleted),
                            deletingSetup.getSetupName()),
                    Toast.LENGTH_SHORT).show();
            AppLog.log(getFragmentTag(), "onFloatingActionButtonClick - Setup ["
                    + deletingSetup.getSetupName() + "] is being deleted");
        } else {
            // open the surround sound setup
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.surround_sound.setup_fragment");
            getNavigator().navigate(intent);
        }
    }

    @Override
    protected View createContentView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        speakerHelper = new SpeakerIconResolver(themedContext);
        View contentView = super.createContentView(themedContext, container, savedInstanceState);

        setFabIcon(R.drawable.generic_ic_add);

        return contentView;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        HomeTheaterConfig setup = (HomeTheaterConfig) item.getValue();
        // Passing true sends setups that need an update to the delete-for-update dialog instead of
        // the edit screen.
        if (checkSetupEditable(setup, true)) {
            // pass the setup as a serializable extra
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.surround_sound.edit_intro_fragment");
            intent.putExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg", setup);
            getNavigator().navigate(intent);
        }
    }

    /**
     * Listener registration follows the pending setup: it is registered while a setup is pending
     * and removed when cleared. The value is mirrored to SurroundUtils for Ea.
     */
    private void setDeletingSetup(HomeTheaterConfig setup) {
        if (setup == null) {
            // Adding and removing the listener track the pending setup, so the listener is only
            // held while a setup is pending.
            controller.removeAlert((PairingEventListener) this);
        } else {
            controller.addPairingEventListener(this);
        }
        deletingSetup = setup;
        SurroundUtils.setRearChannelDevice(setup);
    }

    @Override
    protected boolean onContextItemSelected(PopupMenu contextMenu, MenuItem item, ListItem contextItem, int selectedPosition) {
        boolean result = true;
        HomeTheaterConfig setup = (HomeTheaterConfig) contextItem.getValue();

        switch (item.getItemId()) {
            case R.id.playlist_rename:
                if (checkSetupEditable(setup, false)) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.surround_sound.rename_fragment");
                    // The same key string that RearChannelRenameFragment reads from its arguments.
                    intent.putExtra("com.solrovia.playfi.surround_sound.rename_serializable_arg", setup);
                    getNavigator().navigate(intent);
                }
                break;

            case R.id.playlist_delete:
                // A setup that needs an update goes straight to deleteSetup, without the delete
                // dialog or the editable check.
                if (isSetupUpdate(setup)) {
                    onUpdateRequested(setup);
                } else if (checkSetupEditable(setup, false)) {
                    showDialog(SurroundUtils.SurroundDialogType.DELETE_SETUP_DIALOG,
                            setup);
                }
                break;

            default:
                // Items this switch does not handle report false.
                result = false;
        }

        return result;
    }

    @Override
    protected final void onUpdateRequested(PlayFiDevice2 device) {
        HomeTheaterConfig setup = (HomeTheaterConfig) device;
        // An update request takes the same path as a rear delete: the setup is deleted.
        deleteSetup(setup);
    }

    private void deleteSetup(HomeTheaterConfig setup) {
        // Only one delete may be pending; a second request just reports the setup already in
        // progress.
        if (deletingSetup != null) {
            Toast.makeText(getActivity(), String.format(getString(R.string.Setup_Being_Deleted),
                            deletingSetup.getSetupName()),
                    Toast.LENGTH_SHORT).show();
            AppLog.log(getFragmentTag(), "deleteSetup - Setup ["
                    + deletingSetup.getSetupName() + "] is being deleted");
        } else {
            boolean result = false;
            try {
                // A DeviceException leaves result false, which takes the navigate branch below.
                result = controller.setSourceEnabled(setup);
            } catch (PlayFiDevice2.DeviceException e) {
                // result is already false, no additional handling for exception necessary
            }
            // On true, only a toast and a log entry follow: no pending setup is recorded and there
            // is no navigation.
            if (result) {
                Toast.makeText(getActivity(), String.format(getString(R.string.Setup_Being_Deleted),
                        setup.getSetupName()), Toast.LENGTH_SHORT).show();

                AppLog.log(getFragmentTag(), "deleteSetup - Pending delete on Setup ["
                        + setup.getSetupName() + "]");
            } else {
                // Recording the pending setup before navigating registers the pairing listener and
                // saves the setup to SurroundUtils.
                setDeletingSetup(setup);
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.surround_sound.delete_fragment");
                intent.putExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg", setup);
                intent.putExtra("UpdateEntry", updateEntry);
                getNavigator().navigate(intent);
            }
        }
    }

    @Override
    public void onStateChanged(ControllerEvent event, String setupID, Zone zone) {
        // Events arriving while isResumed() is false are dropped; Ea reconciles the state from the
        // controller instead.
        if (!isResumed()) {
            return;
        }
        // Only rear-channel zone events drive the pairing and delete flow; other zones can only
        // cause a refresh.
        switch (zone) {
            case REAR_CHANNEL_ZONE:
                switch (event) {
                    case STATE_PAIRED:
                        AppLog.log(getFragmentTag(), "Pairing successfully, Setup [" + deletingSetup + "]");
                        onPairingSucceeded();
                        break;

                    case STATE_REAR_CHANNEL_DELETE_SUCCEED:
                        AppLog.log(getFragmentTag(), "RCN Delete Successful, Setup [" + deletingSetup + "]");
                        onDeleteResult(true);
                        break;

                    case STATE_REAR_CHANNEL_DELETE_FAILED:
                        AppLog.log(getFragmentTag(), "RCN Delete Failed, Setup [" + deletingSetup + "]");
                        onDeleteResult(false);
                        break;

                    // These are the same four events that onResume treats as the device being
                    // gone.
                    case COMMUNICATION_LOST:
                    case POWER_OFF:
                    case TAKEN_OVER:
                    case STATE_UNPAIRED:
                        AppLog.log(getFragmentTag(), "Device Connection Lost [" + event + "], Setup [" + deletingSetup + "]");
                        resetToIdle();
                        break;

                    case NETWORK_HAS_CHANGED:
                        refreshList();
                        break;
                }
                break;

            default:
                // In other zones, only FOUND_DEVICES matters.
                switch (event) {
                    case FOUND_DEVICES:
                        refreshList();
                        break;
                }
                break;
        }
    }

    private class PairingCounterTask extends BackgroundTask<Void, Void, Void> {
        private int counter;

        PairingCounterTask(int counter) {
            this.counter = counter;
        }

        // Accessed from outside class to determine at which index to resume on
        int getCounter() {
            return counter;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each pass sleeps about a second and then increments. From 0 the loop ends after 25
            // passes, from 10 after 15, and a start of 25 or more returns at once and goes
            // straight to failure.
            while (!isCancelled() && counter < 25) {
                try {
                    AppLog.log(getFragmentTag(), "PairingCounterTask - Counter [" + counter + "]");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    //Ignore
                }
                counter++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            AppLog.log(getFragmentTag(), "Pairing failed, Object [" + this + "]");
            Toast.makeText(requireContext(), R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
            // Reset before stopPairingTimer, so the tick saved to SurroundUtils is 0 rather
            // than 25.
            counter = 0;
            // After the reset, stopPairingTimer saves 0 and clears pairingTask, so the second stop
            // inside finishDelete does nothing.
            setDeletingSetup(null);
            setState(SurroundUtils.SurroundState.IDLE_STATE);
            stopPairingTimer();
            finishDelete();
        }
    }

    private void setState(SurroundUtils.SurroundState state) {
        // State changes all go through here, so the field and the SurroundUtils copy stay equal.
        this.state = state;
        SurroundUtils.setSurroundState(state);
    }

    /**
     * The checks run in a fixed order and the first match wins: setting change, update in
     * progress, forced update check, then recovery or mandatory update. Each failing branch shows
     * a toast or dialog and returns false.
     */
    private boolean checkSetupEditable(HomeTheaterConfig setup, boolean forceUpdateCheck) {
        boolean editable;

        // Fetched up front but read only by the recovery and mandatory branch.
        UpdateStatus updateStatus = updateManager.getUpdateStatus((PlayFiDevice2) setup);

        if (playFiHelper.isSettingChangeInProgress(setup)) {
            editable = false;
            Toast.makeText(requireContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (controller.isUpdateInProgress(setup)) {
            editable = false;
            Toast.makeText(requireContext(), R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
        } else if (forceUpdateCheck && isSetupUpdate(setup)) {
            // ask to delete the setup before updating
            editable = false;
            showDialog(SurroundUtils.SurroundDialogType.DELETE_SURROUND_SETUP_FOR_UPDATE, setup);
        } else if (updateStatus == UpdateStatus.RECOVERY_UPDATE || updateStatus == UpdateStatus.MANDATORY_UPDATE) {
            //force user to update before editing the Surround Setup
            editable = false;
            showDialog(SurroundUtils.SurroundDialogType.MANDATORY_CAPRICA_UPDATE_DIALOG, setup);
        } else {
            editable = true;
        }
        return editable;
    }

    @Override
    protected boolean isDividerEnabled() {
        return true;
    }

    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    private static class SetupNameComparator implements Comparator<HomeTheaterConfig> {
        @Override
        public int compare(HomeTheaterConfig setup1, HomeTheaterConfig setup2) {
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because uppercase
            // letters have lower char values.
            return setup1.getSetupName().compareTo(setup2.getSetupName());
        }
    }
}
