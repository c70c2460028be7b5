/*
 * Shows one level row per speaker of a home theater setup and turns user edits into level changes
 * that subclasses send through the abstract send methods. The setup arrives as a fragment
 * argument. Each channel's label is parsed into levelValues, and getDummyItems rebuilds the rows
 * from that map and from progressVisible whenever state changes. Edits pass through applyLevel,
 * which validates the level, stores it and can record a pending change per device; controller
 * state callbacks then settle those pending changes and hide progress. onResume registers with the
 * controller, and onPause unregisters and cancels the runnables it tracks on the main-looper
 * handler.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.ChannelInfo.ChannelType;
import com.solrovia.playfi.sdk.controller.ControlResult;
import com.solrovia.playfi.sdk.controller.DeviceListListener;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.StateListener;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundUtils;
import com.solrovia.playfi.surroundsound.setup.HeaderTouchListener;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for displaying Level controller elements
 * for devices that are part of a Rear Channel Setup.
 */

abstract class RearChannelLevelFragment extends AbsDummyListFragment implements DeviceListListener, StateListener {

    /**
     * Delay before posted runnables are run.
     */
    private static final long UPDATE_DELAY_MS = 500;

    /**
     * Maps each of the four known channel types to the speaker row it fills; any other channel
     * type looks up as null and is then left to isSpeakerPresent.
     */
    private static final Map<ChannelInfo.ChannelType, SpeakerType> channelSpeakerMap = new HashMap<>();

    static {
        channelSpeakerMap.put(ChannelType.LEFT_CHANNEL, SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE);
        channelSpeakerMap.put(ChannelType.RIGHT_CHANNEL, SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE);
        channelSpeakerMap.put(ChannelType.MASTER_CHANNEL, SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
        channelSpeakerMap.put(ChannelType.REAR_CHANNEL, SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE);
    }

    /**
     * Popup listing the selectable level values.
     */
    ListPopupWindow popupWindow;

    /**
     * Setup being edited; it is replaced whenever a newer copy with the same name is applied, so
     * every lookup reads the latest devices and name.
     */
    private HomeTheaterConfig setupInfo;

    /**
     * Last runnable posted by handleLevelChange, kept so that onPause and scheduleIncrement can
     * remove it from the handler.
     */
    private Runnable pendingValueRunnable;

    protected PlayFiController controller;

    /**
     * Time of the last local level change, or -1 when none is outstanding; shouldSkipRefresh reads
     * it and resets it back to -1.
     */
    private long lastChangeTime = -1;

    /**
     * Current level per speaker; getDummyItems unboxes these values, so each shown speaker must
     * have an entry, which refreshLevelValues provides.
     */
    private final Map<SpeakerType, Integer> levelValues = new HashMap<>();

    /**
     * Whether each speaker row shows a progress indicator; onCreate seeds every SpeakerType with
     * false so unboxing in getDummyItems cannot meet a missing key.
     */
    private final Map<SpeakerType, Boolean> progressVisible = new HashMap<>();

    /**
     * Pending change per device, keyed by the channel full id that also appears as deviceName in
     * onState.
     */
    private final Map<String, PendingLevelChange> pendingUpdates = new HashMap<>();

    /**
     * Progress runnable per speaker; a new one replaces the old entry each time progress is shown.
     */
    private final Map<SpeakerType, ProgressTimeoutRunnable> progressRunnables = new HashMap<>();

    /**
     * Queued increment runnable per speaker, removed and cancelled when a direct value change for
     * that speaker arrives.
     */
    final Map<SpeakerType, Runnable> speakerRunnables = new HashMap<>();

    /**
     * Handler on the main looper, so posted work can touch views and the maps without further
     * locking.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected final List<ListItem> getDummyItems() {
        // Rows are gathered per speaker first and then added in a fixed front, left, right, rear
        // order, whatever order the setup lists its channels in; when two channels map to the same
        // speaker, the later one wins.
        List<ListItem> items = new ArrayList<>();
        List<ChannelInfo> channels = setupInfo.getDevices();

        Map<SpeakerType, ListItem> listItems = new HashMap<>();

        for (ChannelInfo channel : channels) {
            SpeakerType speakerType = channelSpeakerMap.get(channel.getChannelType());
            if (isSpeakerPresent(speakerType)) {

                // Unboxes the stored level; refreshLevelValues fills this map for every channel of
                // the setup.
                int levelValue = levelValues.get(speakerType);

                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INC_DEC_COUNTERBOX);
                item.setTitle(getSpeakerTypeLabel(speakerType) + ":");
                item.setSubtitle(formatLevel(levelValue));
                // The tag carries the device id, the level and the speaker, so later callbacks can
                // work from the item alone.
                item.setTag(new SpeakerItemTag(channel.getFullId(), levelValue, speakerType));
                item.setShowProgress(progressVisible.get(speakerType));
                listItems.put(speakerType, item);
            }
        }


        ListItem frontItem = listItems.get(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
        ListItem leftItem = listItems.get(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE);
        ListItem rightItem = listItems.get(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE);
        ListItem rearItem = listItems.get(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE);

        if (frontItem != null) {
            items.add(frontItem);
        }
        if (leftItem != null) {
            items.add(leftItem);
        }
        if (rightItem != null) {
            items.add(rightItem);
        }
        if (rearItem != null) {
            items.add(rearItem);
        }

        return items;
    }

    @Override
    protected boolean onIncrementPressed(ListItem item, int position) {
        // Edits are ignored unless the fragment is resumed; the event is still reported as
        // handled.
        if (isResumed()) {
            scheduleIncrement(item);
        }

        return true;
    }

    @Override
    protected boolean onDecrementPressed(ListItem item, int position) {
        if (isResumed()) {
            scheduleIncrement(item);
        }

        return true;
    }

    @Override
    protected void onItemClicked(ListItem item, int position) {
        // Uses the setup's default level when the item allows it and the literal 255 otherwise;
        // the level is then validated and saved through applyLevel.
        int value = item.isDefaultLevelAllowed() ? SurroundUtils.getSpeakerDefaultLevel(setupInfo.getName()) : 255;
        SpeakerType speaker =
                ((SpeakerItemTag) item.getTag()).speaker;

        if (applyLevel(item, speaker, value, true)) {

            // The list is rebuilt only when the level was accepted, and then progress is started
            // for that speaker.
            setItems(getDummyItems());

            beginLevelChange(speaker);
        }
    }

    @Override
    protected Drawable createNavigationIcon() {

        // mutate() gives this icon its own drawable state, so the tint below does not spread to
        // other users of the same resource.
        Drawable icon = DrawableCompat.wrap(ApplicationSingleton.getThemedDrawable(getAppContext(),
                ApplicationSingleton.getThemeResourceId(getThemeContext(), R.attr.ic_arrow_back_small),
                R.drawable.modular_icon_surround_sound).mutate());
        DrawableCompat.setTint(icon, getAppContext().getColor(R.color.modular_menu_icon_color));

        return icon;
    }

    @Override
    protected boolean onItemLongClicked(ListItem item, int position, TextView value) {
        if (isResumed()) {
            handleValueClick(item, value, true);
        }

        return true;
    }

    @Override
    protected boolean onItemValueClicked(ListItem item, int position, TextView value) {
        if (isResumed()) {
            handleValueClick(item, value, false);
        }

        return true;
    }

    /**
     * Shows a popup listing every level between the min and max level.
     */
    @Override
    protected void onCounterValueClicked(ListItem item, int position, TextView value) {
        SpeakerItemTag speakerItemTag = (SpeakerItemTag) item.getTag();
        // Example: with a minimum of -10 and a maximum of 10 the popup lists 21 entries, and the
        // current level 3 is selected at index 3 - (-10) = 13.
        int minLevel = getMinLevel();
        int maxLevel = getMaxLevel();
        Context context = value.getContext();

        List<String> levels = new ArrayList<>();
        for (int level = minLevel; level <= maxLevel; level++) {
            levels.add(formatLevel(level));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.popup_list_item_text, levels);
        popupWindow = new ListPopupWindow(context);
        // The listener receives minLevel so that it can turn a clicked position back into a level.
        popupWindow.setOnItemClickListener(new ValueSelectedListener(this, minLevel, speakerItemTag, item, value));
        popupWindow.setModal(true);
        popupWindow.setAnchorView(value);
        popupWindow.setInputMethodMode(2);
        popupWindow.setAdapter(adapter);
        popupWindow.setWidth(ApplicationSingleton.getInstance().dpToPx(240));
        popupWindow.show();
        popupWindow.setSelection(speakerItemTag.level - minLevel);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RearChannel_Edit;
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }

    @Override
    protected void onItemSelected(AdapterView<?> parent, View view, int position, long id, ListItem item) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The setup must come as a serializable argument under this key; without it the fragment
        // fails at once instead of running with no setup.
        setupInfo = (HomeTheaterConfig) getArguments().getSerializable("SetupInfo");
        if (setupInfo == null) {
            throw new IllegalStateException("Fragment should be created with a bundle having SETUP_INFO");
        }

        controller = PlayFiController.getInstance();

        // Levels must be loaded before the first getDummyItems call, which unboxes them.
        refreshLevelValues();

        for (SpeakerType speakerType : SpeakerType.values()) {
            progressVisible.put(speakerType, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Syncing first may swap in a newer setup or leave the screen when the setup is gone,
        // before listeners are registered.
        syncSetupWithController();
        controller.registerListener((DeviceListListener) this);
        controller.setObserver(this);

        // Pushes the full level map for the present speakers through the subclass after each
        // resume.
        saveLevelsToSetup();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pending work is removed so that no runnable rebuilds the list while the fragment is
        // paused.
        if (pendingValueRunnable != null) {
            AppLog.log(LOG_TAG, "Removing IncDec Runnable [" + pendingValueRunnable + "]");
            mainHandler.removeCallbacks(pendingValueRunnable);
        }

        for (ProgressTimeoutRunnable progress : progressRunnables.values()) {
            AppLog.log(LOG_TAG, "Removing Progress Runnable [" + progress + "]");
            mainHandler.removeCallbacks(progress);
        }

        for (Runnable speakerRunnable : speakerRunnables.values()) {
            AppLog.log(LOG_TAG, "Removing Speaker Runnable [" + speakerRunnable + "]");
            mainHandler.removeCallbacks(speakerRunnable);
        }

        // The name is captured before unregistering and is then handed to the subclass to clear
        // that setup's state.
        String oldName = setupInfo.getName();
        controller.unregisterListener((DeviceListListener) this);
        controller.removeObserver(this);
        clearSetupState(oldName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (popupWindow != null) {
            // The popup is tied to the views being destroyed, so it is dismissed and dropped here.
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Used by subclasses to apply an updated setup.
     *
     * @param setup   Updated setup
     * @param oldName Setup name to compare to the current Setup, or null
     */
    protected final void onSetupUpdated(HomeTheaterConfig setup, String oldName) {
        // The update is applied only when resumed and when the names match; shouldSkipRefresh may
        // also hold back the first update after a local change.
        if (isResumed() && matchesCurrentSetup(setup, oldName)) {
            if (shouldSkipRefresh()) {
                setupInfo = setup;

                refreshLevelValues();

                saveLevelsToSetup();

                setItems(getDummyItems());
            }
        }
    }

    @Override
    public void onDeviceAdded(final List<HomeTheaterConfig> rearChannelSetups) {
        if (isResumed()) {
            HomeTheaterConfig newSetup = null;
            // Takes the first setup in the list whose name matches the one being edited.
            for (HomeTheaterConfig setup : rearChannelSetups) {
                if (isSameSetup(setup)) {
                    newSetup = setup;
                    break;
                }
            }

            if (newSetup != null) {
                applySetup(newSetup);
            }
        }
    }

    @Override
    public void onDeviceRemoved(final List<HomeTheaterConfig> rearChannelSetups) {
        // NO-OP
    }

    @Override
    public void onDeviceUpdated(final List<HomeTheaterConfig> rearChannelSetups) {
        // NO-OP
    }

    @Override
    public void onDeviceListChanged(List<HomeTheaterConfig> rearChannelSetups) {
        // Our setup was deleted
        if (isResumed() && rearChannelSetups.contains(setupInfo)) {
            notifySetupDeleted();
        }
    }

    @Override
    public void onState(ControlResult state, String deviceName) {
        // Ignore devices that are not part of this setup
        boolean ignore = deviceName != null && isNameAvailable(deviceName);

        if (!isResumed() || deviceName == null || ignore) {
            AppLog.log(LOG_TAG, "Ignore stateChanged for [" + deviceName + "], Resumed [" + isResumed() + "], Ignore [" + ignore +
                    "]");
            return;
        }

        if (isUpdateSuccess(state)) {
            AppLog.log(LOG_TAG, "Update for Setup [" + setupInfo.getId() + "] Device [" + deviceName + "] State [" +
                    state + "]");
            // Both checks come from the subclass; the result decides whether handleUpdateResult
            // treats the report as a failure.
            boolean onFailed = isUpdateFailure(state);
            handleUpdateResult(onFailed, deviceName);
        }
    }

    protected abstract boolean isUpdateSuccess(ControlResult state);

    protected abstract boolean isUpdateFailure(ControlResult state);

    protected abstract String formatLevel(int value);

    protected abstract String getSpeakerTypeLabel(SpeakerType speakerType);

    protected abstract boolean isSpeakerPresent(SpeakerType speakerType);

    protected abstract boolean isLevelValid(int value, SpeakerType speaker);

    protected abstract String getSpeakerLabel(ChannelInfo channelInfo);

    protected abstract void sendLevels(String setup, Map<String, String> levels);

    protected abstract void sendSetupLevel(HomeTheaterConfig setup, String device, String value);

    protected abstract void clearSetupState(String setupName);

    protected abstract int getMinLevel();

    protected abstract int getMaxLevel();

    protected abstract int getHeaderTextResId();

    protected abstract int getHeaderIconResId();

    protected abstract int getHeaderIconColorId();

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.createView(context, parent, savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent and then added to the list view as a header
        // view.
        View header = inflater.inflate(R.layout.rearchannel_list_header_layout, null);
        header.setOnTouchListener(new HeaderTouchListener(this));

        ((TextView) header.findViewById(R.id.header_text)).setText(getHeaderTextResId());
        ((ImageView) header.findViewById(R.id.header_image)).setImageDrawable(SurroundUtils.createLayerDrawable(context,
                getHeaderIconResId(), getHeaderIconColorId(), false));
        getListView().addHeaderView(header);

        return view;
    }

    /**
     * Attempts to match a Setup to the current Setup being edited.
     *
     * @param setupInfo Setup to match against the edited Setup
     * @return True if setupInfo matches the edited Setup. False otherwise.
     */
    private boolean isSameSetup(HomeTheaterConfig setupInfo) {
        return matchesCurrentSetup(setupInfo, null);
    }

    private boolean isNameAvailable(String otherSetupName) {
        List<ChannelInfo> channelInfo = setupInfo.getDevices();
        // Starts as true and turns false only when a channel's full id equals the given name, so a
        // true result means the name is not in the setup.
        boolean ignore = true;
        for (final ChannelInfo channel : channelInfo) {
            if (otherSetupName.equals(channel.getFullId())) {
                ignore = false;
                break;
            }
        }
        return ignore;
    }

    private void notifySetupDeleted() {
        // Tells the user, then sends a navigation intent that names a fragment tag to pop back to,
        // so the screens for this setup are closed.
        Toast.makeText(getActivityContext(), "Rear Channel Setup [" + setupInfo.getId() + "] has been deleted", Toast.LENGTH_SHORT)
                .show();
        // Remove this Fragment and all other related Setup fragments of the deleted Setup
        Intent notifyIntent = new Intent();
        notifyIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        notifyIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundListFragment");
        getNavigator().navigate(notifyIntent);
    }

    private void refreshLevelValues() {
        List<ChannelInfo> channels = setupInfo.getDevices();

        for (ChannelInfo channel : channels) {
            SpeakerType speakerType = channelSpeakerMap.get(channel.getChannelType());
            // Each channel's label is parsed as a decimal integer, so a label that is not a number
            // makes Integer.valueOf throw NumberFormatException.
            levelValues.put(speakerType, Integer.valueOf(getSpeakerLabel(channel)));
        }
    }

    private void saveLevelsToSetup() {
        // Keys are channel full ids and values are levels as strings, and only speakers the
        // subclass reports as present are included.
        Map<String, String> deviceLevels = new HashMap<>();

        String setupName = setupInfo.getName();
        List<ChannelInfo> channels = setupInfo.getDevices();

        for (ChannelInfo channel : channels) {
            SpeakerType speakerType = channelSpeakerMap.get(channel.getChannelType());
            if (isSpeakerPresent(speakerType)) {
                deviceLevels.put(channel.getFullId(), String.valueOf(levelValues.get(speakerType)));
            }
        }

        sendLevels(setupName, deviceLevels);
    }

    private boolean shouldSkipRefresh() {
        // With no outstanding local change the result is true. Otherwise the marker is cleared and
        // the result is true only while the controller reports devices. For example,
        // lastChangeTime 1000 with 0 devices gives false once, and the next call gives true.
        boolean updated = lastChangeTime == -1;
        if (!updated) {
            lastChangeTime = -1;
        }

        return updated || (controller.getDeviceCount() > 0);
    }

    private boolean matchesCurrentSetup(HomeTheaterConfig setupInfo, String oldName) {
        String setupName = this.setupInfo.getName();
        // Names must match. Beyond that, the setup matches when no old name is given, when the old
        // name equals the current name, or whenever the controller reports at least one device.
        return setupInfo.getName().equals(setupName) && (oldName == null || oldName.equals(setupName) ||
                (controller.getDeviceCount() > 0));
    }

    /**
     * Syncs up the setup with the current state of the Controller.
     */
    private void syncSetupWithController() {
        String currentName = this.setupInfo.getName();
        HomeTheaterConfig update = null;

        List<HomeTheaterConfig> setups = controller.getHomeTheaterConfigs();
        for (HomeTheaterConfig setup : setups) {
            if (setup.getName().equals(currentName)) {
                update = setup;
                break;
            }
        }

        // No setup with this name exists in the controller, so the screen is left. A differing
        // copy is applied, and an equal one changes nothing.
        if (update == null) {
            notifySetupDeleted();
        } else if (!update.equals(setupInfo)) {
            applySetup(update);
        }
    }

    /**
     * Updates this Fragment to use a provided setup at any point.
     *
     * @param setup Setup to replace current values
     */
    private void applySetup(HomeTheaterConfig setup) {
        // Replaces the setup, reloads levels from its labels, pushes them through the subclass and
        // rebuilds the rows, in that order, so the rows show the new values.
        setupInfo = setup;

        refreshLevelValues();

        saveLevelsToSetup();

        setItems(getDummyItems());
    }

    private void handleUpdateResult(boolean onFailed, String deviceName) {
        // Reports for devices with no pending change are ignored.
        PendingLevelChange pendingChange = pendingUpdates.get(deviceName);

        if (pendingChange != null) {
            // Every send counts one attempt. When a report arrives after three or more attempts,
            // the count is reset, progress is hidden and a toast is shown; a report that is not a
            // failure and comes with fewer attempts sends the stored value again.
            boolean onError = pendingChange.getCount() >= 3;

            if (onFailed || onError) {
                pendingChange.resetCount();
                setProgressVisible(pendingChange.getSpeaker(), false);
            }

            if (onError) {
                Toast.makeText(getThemeContext(), R.string.Unable_To_Change_Setting, Toast.LENGTH_SHORT).show();
            } else if (!onFailed) {
                saveLevel(deviceName, pendingChange.getValue(), pendingChange.getSpeaker());
            }
        }
    }

    /**
     * Records a pending level change and sends it for the device.
     *
     * @param deviceName Name of the device that changed levels
     * @param level      New level for the device desginated by deviceName
     * @param speaker    SpeakerType for the UI element
     */
    private void saveLevel(String deviceName, int level, SpeakerType speaker) {
        // The attempt is recorded before the send, so a state report that arrives for this device
        // already finds the pending change.
        recordPendingLevel(deviceName, level, speaker);

        sendSetupLevel(setupInfo, deviceName, String.valueOf(level));
    }

    /**
     * Records pending level changes and counts the attempts.
     *
     * @param deviceName Name of the device that changed levels
     * @param level      New level for the device desginated by deviceName
     * @param speaker    SpeakerType for the UI element
     */
    private void recordPendingLevel(String deviceName, int level, SpeakerType speaker) {
        PendingLevelChange pendingChange = pendingUpdates.get(deviceName);
        // One entry per device is created on first use and reused afterwards; it keeps the speaker
        // from that first call.
        if (pendingChange == null) {
            pendingChange = new PendingLevelChange(speaker);
            pendingUpdates.put(deviceName, pendingChange);
        }

        pendingChange.setValue(level);
        pendingChange.incrementCount();
    }

    /**
     * Shows progress for a speaker and remembers when the change started.
     *
     * @param speaker Speaker level display for which progress should be visible
     */
    void beginLevelChange(SpeakerType speaker) {
        setProgressVisible(speaker, true);
        // Marks a local change as outstanding, which shouldSkipRefresh checks when the next setup
        // update comes in.
        lastChangeTime = System.currentTimeMillis();
    }

    /**
     * Stores the visibility of progress bars for devices.
     *
     * @param speaker Speaker level display for which progress should be visible
     * @param visible If true shows the progress bar. If false hides the progress bar.
     */
    private void setProgressVisible(SpeakerType speaker, boolean visible) {
        // The map is updated before any rebuild, so getDummyItems reads the new visibility.
        progressVisible.put(speaker, visible);
        scheduleProgress(speaker, visible);
    }

    /**
     * Schedules showing a progress bar when a change is sent to the device.
     *
     * @param speaker Speaker level display for which progress should be visible
     * @param visible If true schedules showing the progress bar. If false
     *                removes the progress bar and displays the changed state.
     */
    private void scheduleProgress(SpeakerType speaker, boolean visible) {
        // Showing is delayed by UPDATE_DELAY_MS: the runnable rebuilds the rows, which makes the
        // indicator appear. Hiding before it has run cancels it, so the indicator never appears;
        // hiding after it has run rebuilds the rows to remove the indicator.
        if (visible) {
            ProgressTimeoutRunnable progress = new ProgressTimeoutRunnable();
            progressRunnables.put(speaker, progress);
            mainHandler.postDelayed(progress, UPDATE_DELAY_MS);
        } else {
            ProgressTimeoutRunnable progress = progressRunnables.get(speaker);
            if (progress.isFinished()) {
                setItems(getDummyItems());
            } else {
                mainHandler.removeCallbacks(progress);
            }
        }
    }

    /**
     * Schedules an increment to update the UI and general state of the object.
     *
     * @param item Item that has been incremented/decremented
     */
    private void scheduleIncrement(ListItem item) {

        SpeakerItemTag speakerItemTag = (SpeakerItemTag) item.getTag();
        // Removes the last posted value-update runnable before queuing the increment, so that
        // runnable does not also run.
        mainHandler.removeCallbacks(pendingValueRunnable);

        // Each press posts a new runnable after UPDATE_DELAY_MS and records it as the speaker's
        // queued increment.
        IncrementRunnable increment = new IncrementRunnable(this, item, speakerItemTag);
        speakerRunnables.put(speakerItemTag.speaker, increment);
        mainHandler.postDelayed(increment, UPDATE_DELAY_MS);
    }

    /**
     * Updates the listview and setup for a change in levels
     *
     * @param item          Item that has changed
     * @param value         TextView of the new value
     * @param showProgress  Flag handed to the posted runnable
     * @param runImmediate  If true, a runnable handling the change is posted. Otherwise updatedLevel is applied directly.
     * @param updatedLevel  New level for this item
     */
    private void handleLevelChange(ListItem item, TextView value, boolean showProgress,
                                   boolean runImmediate, int updatedLevel) {

        SpeakerItemTag speakerItemTag = (SpeakerItemTag) item.getTag();

        // Any increment still queued for this speaker is cancelled, so it cannot overwrite the
        // value chosen here.
        Runnable pendingUpdate = speakerRunnables.remove(speakerItemTag.speaker);
        if (pendingUpdate != null) {
            mainHandler.removeCallbacks(pendingUpdate);
        }

        // The immediate path hands the work to a posted runnable. The other path applies
        // updatedLevel without saving, and changes the tag and the shown text only if the level is
        // valid.
        if (runImmediate) {
            pendingValueRunnable = new ValueUpdateRunnable(this, showProgress, speakerItemTag, item, value);
            mainHandler.post(pendingValueRunnable);
        } else if (applyLevel(item, speakerItemTag.speaker, updatedLevel, false)) {
            speakerItemTag.level = updatedLevel;

            AppLog.log(LOG_TAG, "Handle Update [" + this + "], Value [" + speakerItemTag.level + "]");

            value.setText(formatLevel(speakerItemTag.level));
        }
    }

    void handleValueClick(ListItem item, TextView value, boolean showProgress) {
        // Passes -1 as the level because the immediate path does not use it.
        handleLevelChange(item, value, showProgress, true, -1);
    }

    void handleValueUpdate(ListItem item, TextView value, int updatedLevel) {
        // Passes showProgress false and runImmediate false, so the level is applied directly.
        handleLevelChange(item, value, false, false, updatedLevel);
    }

    /**
     * Verifies a level can be applied to a speaker, stores it in the
     * levels map, and records the change.
     *
     * @param item         Item that has changed
     * @param speakerType  Speaker that has changed
     * @param updatedLevel New value for the change
     * @param saveLevel    If true, the changed level will be saved
     * @return True if the level was applied. Otherwise false.
     */
    boolean applyLevel(ListItem item, SpeakerType speakerType, int updatedLevel, boolean saveLevel) {
        SpeakerItemTag speakerItemTag = (SpeakerItemTag) item.getTag();
        String deviceName = speakerItemTag.deviceName;

        boolean result = false;
        // An invalid level leaves every map untouched and returns false.
        if (isLevelValid(updatedLevel, speakerType)) {
            if (saveLevel) {
                // Only a saving call records a pending change and sends levels; the in-memory
                // level is stored either way.
                saveLevel(deviceName, updatedLevel, speakerType);
                saveLevelsToSetup();
            }

            levelValues.put(speakerType, updatedLevel);
            result = true;
        }
        return result;
    }

    /**
     * Per-row state attached to a ListItem. deviceName is the channel full id, and level is the
     * value currently shown, updated in place by handleLevelChange.
     */
    static final class SpeakerItemTag {

        private final String deviceName;

        int level;

        final SpeakerType speaker;

        private SpeakerItemTag(String deviceName, int level, SpeakerType speakerType) {
            this.deviceName = deviceName;
            this.level = level;
            this.speaker = speakerType;
        }
    }

    /**
     * Posted by scheduleProgress; it rebuilds the rows to show progress and marks itself finished,
     * which tells a later hide whether a rebuild is needed.
     */
    private final class ProgressTimeoutRunnable implements Runnable {

        boolean finished = false;

        boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            setItems(getDummyItems());
            finished = true;
        }
    }

    /**
     * Pending level for one device with the number of send attempts, which handleUpdateResult
     * compares against three.
     */
    private static final class PendingLevelChange {

        private int value;

        private int count = 0;

        private final SpeakerType speaker;

        PendingLevelChange(SpeakerType speakerType) {
            this.speaker = speakerType;
        }

        void setValue(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }

        SpeakerType getSpeaker() {
            return speaker;
        }

        void incrementCount() {
            count++;
        }

        void resetCount() {
            count = 0;
        }

        int getCount() {
            return count;
        }
    }
}
