/*
 * Shows the edit-intro screen for a rear-channel surround setup. The screen has a header image
 * chosen by setup type, then a list with the speaker distances, the relative volumes and a seekbar
 * for the level of the MASTER_CHANNEL device. setupInfo is the shared state: onCreate reads it
 * from the "SetupInfo" argument, onResume reloads it from PlayFiController by id, and the
 * controller callbacks replace it and rebuild the list through getDummyItems. Tapping an Edit row
 * broadcasts a local intent naming the distance or level screen. Level changes go out through
 * sendLevel, and onState passes each device's success or failure to handleLevelResult, which
 * resends a limited number of times while a delayed LevelProgressRunnable refreshes the list.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.databinding.RearChannelEditIntroHeaderBinding;
import com.solrovia.playfi.sdk.controller.Attributes;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.ControlResult;
import com.solrovia.playfi.sdk.controller.DeviceEventListener;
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
 * Implements the controller's listener interfaces; the callbacks that act on events do so only
 * while the fragment is resumed.
 */
final public class RearChannelEditIntroFragment extends AbsDummyListFragment implements DeviceListListener,
        StateListener, Attributes, DeviceEventListener {
    /**
     * Current setup, replaced by reloadSetup, applySetup and the controller callbacks; it must be
     * set in onCreate before any view, list or request code runs.
     */
    private HomeTheaterConfig setupInfo;
    private PlayFiController controller;

    private String speakerDistancesLabel;
    private String relativeVolumeLabel;
    private String volumeAllSpeakersLabel;

    private String leftLabel;
    private String rightLabel;
    private String frontLabel;
    private String rearLabel;

    /**
     * The front device's level. It is refreshed from the MASTER_CHANNEL's level and sent to the
     * player as that channel's attribute.
     */
    private int masterChannelLevel;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Passed as the enabled flag of the seekbar item; it changes only through setProgressActive
     * for the front device type.
     */
    private boolean frontDeviceSeekActive;
    /**
     * Keyed by device full id: the last level sent and how many sends were tried; sendLevel
     * creates an entry on first use.
     */
    private final Map<String, SpeakerLevelState> levelStates = new HashMap<>();
    /**
     * Holds one LevelProgressRunnable per speaker type; a new activation replaces the stored one.
     */
    private final Map<SpeakerType, LevelProgressRunnable> progressRunnables = new HashMap<>();
    /**
     * Bound to the main looper, so the delayed list rebuilds run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no local level change is pending; onItemTypeChanged stores the time in
     * milliseconds, and canApplyLevelUpdate only compares it with -1 and resets it.
     */
    private long lastLevelChangeTime = -1;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RearChannel_Edit_Intro;
    }

    @Override
    protected String getLogTag() {
        return "RearChannelEditIntroFragment";
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    /**
     * Attached to the Edit and seekbar items so the click handlers know the row's kind;
     * speakerName holds the device full id for the seekbar and null for the two Edit rows.
     */
    private static class ItemTag {
        private final String speakerName;
        private final ItemType itemType;

        ItemTag(String speakerName, ItemType itemType) {
            this.speakerName = speakerName;
            this.itemType = itemType;
        }
    }

    /**
     * The relative-volume row and the seekbar are both ITEM_TYPE_LEVEL, so onItemSelected routes
     * both to the level screen.
     */
    enum ItemType {
        ITEM_TYPE_DISTANCE,
        ITEM_TYPE_LEVEL
    }

    /**
     * Retry bookkeeping for one device: sendLevel stores the level and increments attempts, and
     * handleLevelResult resets attempts once a result ends the cycle.
     */
    private static class SpeakerLevelState {
        private int level;
        private int attempts = 0;
        private final SpeakerType speakerType;

        SpeakerLevelState(SpeakerType speakerType) {
            this.speakerType = speakerType;
        }

        void setLevel(int level) {
            this.level = level;
        }

        int getLevel() {
            return level;
        }

        SpeakerType getSpeakerType() {
            return speakerType;
        }

        void incrementAttempts() {
            attempts++;
        }

        void resetAttempts() {
            attempts = 0;
        }

        int getAttempts() {
            return attempts;
        }
    }

    @Override
    protected void onItemClickInternal(AdapterView<?> l, View v, int position, long id, ListItem item) {
        // Do nothing.
    }

    @Override
    protected boolean isItemClickable(ListItem item, int position, int viewType) {
        // All items are clickable.
        return true;
    }


    /**
     * The item's view type is used as the level value; only when applyItemLevel accepts it is the
     * list rebuilt and progress tracking started. The long click is consumed in every case.
     */
    @Override
    protected boolean onItemLongClick(ListItem item, int position, int viewType) {
        ItemTag tag = (ItemTag) item.getTag();
        int level = viewType;
        if (applyItemLevel(item, level, true)) {
            // If the level was updated, refresh the list.
            setItems(getDummyItems());
            onItemTypeChanged(tag.itemType);
        }
        return true;
    }

    /**
     * Hands navigation to the receiver of the local broadcast, with the current setup as a
     * serializable extra. The action picks the edit-level or edit-distance screen from the row's
     * tag, so every selectable row must carry an ItemTag or the cast result is null and this
     * throws.
     */
    @Override
    protected boolean onItemSelected(ListItem item, int position) {
        ItemTag tag = (ItemTag) item.getTag();
        Intent i = new Intent();
        i.putExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg", setupInfo);
        switch (tag.itemType) {
            case ITEM_TYPE_LEVEL:
                i.setAction("com.solrovia.playfi.surround_sound.edit_level_fragment");
                break;
            case ITEM_TYPE_DISTANCE:
                i.setAction("com.solrovia.playfi.surround_sound.edit_distance_fragment");
                break;
        }

        localBroadcastManager.sendBroadcast(i);
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return setupInfo.getName();
    }

    /**
     * Combines the themed back arrow with the surround icon and tints the result; mutate keeps the
     * tint from changing other users of the same drawable state.
     */
    @Override
    protected Drawable getIcon() {
        Drawable draw = DrawableCompat.wrap(ApplicationSingleton.combineArtDrawables(
                getResources(),
                ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small),
                R.drawable.modular_icon_surround_sound
        ).mutate());
        DrawableCompat.setTint(
                draw,
                getResources().getColor(R.color.modular_menu_icon_color)
        );

        return draw;
    }

    /**
     * Bound into the header layout: the drawable picked in onCreateView and the listener for
     * touches on the header.
     */
    public static class HeaderData {
        public final int layoutResId;
        public final View.OnTouchListener touchListener;

        HeaderData(@DrawableRes int layoutResId, View.OnTouchListener touchListener) {
            this.layoutResId = layoutResId;
            this.touchListener = touchListener;
        }

    }

    /**
     * Create the fragment through this factory so that onCreate finds the setup argument; without
     * arguments, getArguments returns null and onCreate fails.
     */
    public static RearChannelEditIntroFragment newInstance(HomeTheaterConfig setupInfo) {
        RearChannelEditIntroFragment fragment = new RearChannelEditIntroFragment();
        Bundle args = new Bundle();
        args.putSerializable("SetupInfo", setupInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True when setup has the current setup's id and fullId is null, equals that id, or the
     * controller reports at least one device. Example: the ids match and fullId "x" differs; with
     * a device count of 0 the result is false, and with 2 it is true.
     */
    private boolean matchesSetupAndDevice(HomeTheaterConfig setup, String fullId) {
        String setupFullId = setupInfo.getId();
        return setup.getId().equals(setupFullId)
                && (fullId == null || fullId.equals(setupFullId) || controller.getDeviceCount() > 0);
    }

    private boolean matchesSetup(HomeTheaterConfig setup) {
        return matchesSetupAndDevice(setup, null);
    }

    /**
     * The master level is refreshed from the new setup before requestLevelUpdate, so the
     * attributes it sends carry the updated value.
     */
    @Override
    public void onAttributesChanged(HomeTheaterConfig updatedSetup, String fullId) {
        if (isResumed() && matchesSetupAndDevice(updatedSetup, fullId)) {
            if (canApplyLevelUpdate()) {
                setupInfo = updatedSetup;
                updateMasterChannelLevel();
                requestLevelUpdate();
                setItems(getDummyItems());
            }
        }
    }

    @Override
    public void onDeviceListChanged(List<HomeTheaterConfig> currentSetups) {
        if (isResumed()) {
            if (currentSetups.contains(setupInfo)) {
                showDeletedToastAndPop();
            }
        }
    }

    @Override
    public void onDeviceUpdated(List<HomeTheaterConfig> updatedDevices) {
        // Do nothing.
    }

    /**
     * Applies the first added config whose id matches the current setup; any later matches in the
     * list are ignored.
     */
    @Override
    public void onDeviceAdded(List<HomeTheaterConfig> addedDevices) {
        if (isResumed()) {
            HomeTheaterConfig setupInfo = null;
            for (HomeTheaterConfig info : addedDevices) {
                if (matchesSetup(info)) {
                    setupInfo = info;
                    break;
                }
            }
            if (setupInfo != null) {
                applySetup(setupInfo);
            }
        }
    }

    @Override
    public void onDeviceRemoved(List<HomeTheaterConfig> removedDevices) {
        // Do nothing.
    }

    /**
     * Gated like onAttributesChanged, but it only resends distances and rebuilds the list;
     * masterChannelLevel keeps its previous value.
     */
    @Override
    public void onDeviceEvent(HomeTheaterConfig devices, String fullId) {
        if (isResumed()) {
            if (matchesSetupAndDevice(devices, fullId)) {
                if (canApplyLevelUpdate()) {
                    setupInfo = devices;
                    requestLevelsAndRefresh();
                    setItems(getDummyItems());
                }
            }
        }
    }


    // After a local level change, the next update is only applied while devices are present.
    private boolean canApplyLevelUpdate() {
        boolean canApply = false;
        // A pending change time is consumed here, so only the first update after a local change is
        // gated. With a device count of 0, the first callback after a slider change returns false
        // and clears the time, and the next one returns true.
        if (lastLevelChangeTime == -1) {
            canApply = true;
        } else {
            lastLevelChangeTime = -1;
        }
        if (!canApply && controller.getDeviceCount() > 0) {
            canApply = true;
        }
        return canApply;
    }

    /**
     * Sends every device's distance string through setOptions, keyed by the setup id, with this
     * fragment passed along; callers rebuild the list themselves.
     */
    private void requestLevelsAndRefresh() {
        // Each device's full id maps to its distance.
        Map<String, String> attributes = new HashMap<>();
        String setupFullId = setupInfo.getId();
        for (ChannelInfo channelInfo : setupInfo.getDevices()) {
            String deviceFullId = channelInfo.getFullId();
            attributes.put(deviceFullId, channelInfo.getDistance());
        }
        controller.setOptions(setupFullId, this, attributes);
    }

    /**
     * Sends one level string per device through setAttributes. For example, a master level of 40
     * and a rear level of "5" send "40" and "5". A stored level that is not numeric makes parseInt
     * throw NumberFormatException.
     */
    private void requestLevelUpdate() {
        Map<String, String> attributes = new HashMap<>();
        String setupFullId = setupInfo.getId();
        for (ChannelInfo channelInfo : setupInfo.getDevices()) {
            String deviceFullId = channelInfo.getFullId();
            int level = 0;
            // Master sends masterChannelLevel, and rear, left and right send their level. Any other
            // channel type sends "0".
            switch (channelInfo.getChannelType()) {
                case MASTER_CHANNEL:
                    level = masterChannelLevel;
                    break;
                case REAR_CHANNEL:
                case LEFT_CHANNEL:
                case RIGHT_CHANNEL:
                    level = Integer.parseInt(channelInfo.getLevel());
                    break;
            }
            attributes.put(deviceFullId, level + "");
        }
        controller.setAttributes(setupFullId, this, attributes);
    }

    /**
     * A null id or an id outside the current setup is only logged. Level results for known devices
     * go to handleLevelResult while resumed, and any other state is ignored.
     */
    @Override
    public void onState(final ControlResult state, final String fullId) {
        boolean ignoreUpdate = false;
        if (fullId != null) {
            if (isNameUnused(fullId)) {
                ignoreUpdate = true;
            }
        }
        if (isResumed() && fullId != null && !ignoreUpdate) {
            switch (state) {
                case STATE_REAR_CHANNEL_LEVEL_UPDATE_SUCCEED:
                    AppLog.log(getLogTag(), "Level Update Succeeded for Setup [" + setupInfo.getName() +
                            "] Device [" + fullId + "]");
                    handleLevelResult(true, fullId);
                    break;
                case STATE_REAR_CHANNEL_LEVEL_UPDATE_FAILED:
                    AppLog.log(getLogTag(), "Level Update Failed for Setup [" + setupInfo.getName() +
                            "] Device [" + fullId + "]");
                    handleLevelResult(false, fullId);
            }
        } else {
            AppLog.log(getLogTag(), "Ignore stateChanged for [" + fullId + "], Resumed [" + isResumed() + "], Ignore [" + ignoreUpdate +"]");
        }
    }

    /**
     * Adds the bound header to the list created by the superclass. Setup types other than the
     * three handled throw IllegalStateException. localBroadcastManager is obtained here, before
     * any row can be selected.
     */
    @Override
    protected View onCreateView(Context context, ViewGroup inflater, Bundle savedInstanceState) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        final View view = super.onCreateView(context, inflater, savedInstanceState);
        int headerId;
        switch (setupInfo.getSetupType()) {
            case SINGLE_REAR_SETUP:
                headerId = R.drawable.surround_sound_one_speaker_edit_settings;
                break;
            case TWO_REAR_SETUP:
                headerId = R.drawable.surround_sound_two_speaker_edit_settings;
                break;
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                headerId = R.drawable.surround_sound_receiver_two_speaker_edit_settings;
                break;
            default:
                throw new IllegalStateException("Invalid Setup Type");
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RearChannelEditIntroHeaderBinding binding = DataBindingUtil.inflate(layoutInflater,
                R.layout.rearchannel_edit_intro_header_layout, null, false);

        binding.setData(new HeaderData(headerId, new HeaderTouchListener(this)));
        getListView().addHeaderView(binding.getRoot());
        return view;
    }

    /**
     * Shows a short toast, then asks the navigator to pop back to the entry tagged
     * SurroundSoundListFragment.
     */
    private void showDeletedToastAndPop() {
        Context ctx = getContext();
        Toast toast = Toast.makeText(ctx, "Rear Channel Setup [" +
                setupInfo.getName() + "] has been deleted", Toast.LENGTH_SHORT);
        toast.show();
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        i.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundListFragment");
        getNavigator().navigate(i);
    }

    /**
     * Finds the current setup by id in the controller's list. If it is absent, the setup is
     * treated as deleted; otherwise the fresh copy is applied.
     */
    private void reloadSetup() {
        HomeTheaterConfig requestedSetup = null;
        List<HomeTheaterConfig> setups = controller.getHomeTheaterConfigs();
        for (HomeTheaterConfig setupInfo : setups) {
            if (setupInfo.getId().equals(this.setupInfo.getId())) {
                requestedSetup = setupInfo;
                break;
            }
        }
        if (requestedSetup == null) {
            showDeletedToastAndPop();
        } else {
            applySetup(requestedSetup);
        }
    }

    /**
     * The order matters: the master level is read from the new setup before requestLevelUpdate
     * sends it, and the list is rebuilt last from the updated state.
     */
    private void applySetup(HomeTheaterConfig setupInfo) {
        this.setupInfo = setupInfo;
        updateMasterChannelLevel();
        requestLevelUpdate();
        requestLevelsAndRefresh();
        setItems(getDummyItems());
    }

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> items = new ArrayList<>();
        int leftLevel = 0, rearLevel = 0, rightLevel = 0;
        int frontDistance = 0, leftDistance = 0, rearDistance = 0, rightDistance = 0;
        ChannelInfo masterChannel = null;

        // Distances and levels come from each channel, parsed as integers. The setup is expected to have a MASTER_CHANNEL, because createLevelItem reads
        // its full id.
        for (ChannelInfo channelInfo : setupInfo.getDevices()) {
            switch (channelInfo.getChannelType()) {
                case MASTER_CHANNEL:
                    masterChannel = channelInfo;
                    frontDistance = Integer.valueOf(channelInfo.getDistance());
                    break;
                case REAR_CHANNEL:
                    rearDistance = Integer.valueOf(channelInfo.getDistance());
                    rearLevel = Integer.valueOf(channelInfo.getLevel());
                    break;
                case LEFT_CHANNEL:
                    leftDistance = Integer.valueOf(channelInfo.getDistance());
                    leftLevel = Integer.valueOf(channelInfo.getLevel());
                    break;
                case RIGHT_CHANNEL:
                    rightDistance = Integer.valueOf(channelInfo.getDistance());
                    rightLevel = Integer.valueOf(channelInfo.getLevel());
                    break;
            }
        }
        HomeTheaterConfig.SetupType setupType = setupInfo.getSetupType();

        items.add(createHeaderItem(speakerDistancesLabel));
        items.add(createDistanceItem(frontDistance, leftDistance, rightDistance, rearDistance, setupType));
        items.add(createHeaderItem(relativeVolumeLabel));
        items.add(createRelativeVolumeItem(leftLevel, rightLevel, rearLevel, setupType));
        items.add(createHeaderItem(volumeAllSpeakersLabel));
        items.add(createLevelItem(masterChannel, masterChannelLevel, frontDeviceSeekActive));
        return items;
    }

    /**
     * Reads the setup and caches the labels before any view exists. The all-speakers label is
     * formatted with 3 for the two-rear types, 2 for a single rear, and 0 for any other type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        controller = PlayFiController.getInstance();
        setupInfo = (HomeTheaterConfig) args.getSerializable("SetupInfo");
        speakerDistancesLabel = getString(R.string.Speaker_Distances);
        relativeVolumeLabel = getString(R.string.Relative_Volume);
        leftLabel = getString(R.string.Left);
        rightLabel = getString(R.string.Right);
        frontLabel = getString(R.string.Front);
        rearLabel = getString(R.string.Rear);
        int volumeLevel = 0;
        switch (setupInfo.getSetupType()) {
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
            case TWO_REAR_SETUP:
                volumeLevel = 3;
                break;
            case SINGLE_REAR_SETUP:
                volumeLevel = 2;
                break;
        }
        volumeAllSpeakersLabel = String.format(getString(R.string.Volume_All_Speakers), volumeLevel);
        updateMasterChannelLevel();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadSetup();
        controller.registerListener((DeviceListListener) this);
        controller.setObserver(this);
        requestLevelUpdate();
        requestLevelsAndRefresh();
    }

    /**
     * True when fullId matches no device of the current setup; with an empty device list, every id
     * counts as unused.
     */
    private boolean isNameUnused(String fullId) {
        for (ChannelInfo channelInfo : setupInfo.getDevices()) {
            if (fullId.equals(channelInfo.getFullId())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        for (LevelProgressRunnable levelProgressRunnable : progressRunnables.values()) {
            AppLog.log(getLogTag(), "Removing Level Progress Runnable [" + levelProgressRunnable + "]");
            handler.removeCallbacks(levelProgressRunnable);
        }
        String setupFullId = setupInfo.getId();
        controller.unregisterListener((DeviceListListener) this);
        controller.removeObserver(this);
        controller.hasNameRegistered(setupFullId);
        controller.hasName(setupFullId);
    }

    /**
     * The front distance is always on the first line. The two-rear types add left and right
     * distances, the single-rear type adds the rear distance, and any other type leaves lines two
     * and three unset.
     */
    private ListItem createDistanceItem(int frontDistance, int leftDistance, int rightDistance, int rearDistance,
                                      HomeTheaterConfig.SetupType setupType) {
        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_SUBTEXT_SUBTEXT_SUBTEXT_BUTTON);
        item.setFirstLine(frontLabel + ": " + SurroundUtils.formatDistance(frontDistance, getResources()));
        switch (setupType) {
            case TWO_REAR_SETUP:
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                item.setSecondLine(leftLabel + ": " +
                        SurroundUtils.formatDistance(leftDistance, getResources()));
                item.setThirdLine(rightLabel + ": " +
                        SurroundUtils.formatDistance(rightDistance, getResources()));
                break;
            case SINGLE_REAR_SETUP:
                item.setSecondLine(rearLabel + ": " +
                        SurroundUtils.formatDistance(rearDistance, getResources()));
                break;
        }
        item.setTag(new ItemTag(null, ItemType.ITEM_TYPE_DISTANCE));
        item.setButtonText(getString(R.string.Edit));
        return item;
    }

    /**
     * Shows left and right levels for the two-rear types and the rear level for a single rear; any
     * other type leaves the text lines unset.
     */
    private ListItem createRelativeVolumeItem(int leftLevel, int rightLevel, int rearLevel,
                                            HomeTheaterConfig.SetupType setupType) {
        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_SUBTEXT_SUBTEXT_BUTTON);
        switch (setupType) {
            case TWO_REAR_SETUP:
            case SINGLE_RECEIVER_TWO_REAR_SETUP:
                item.setFirstLine(leftLabel + ": " + SurroundUtils.formatLevel(leftLevel));
                item.setSecondLine(rightLabel + ": " + SurroundUtils.formatLevel(rightLevel));
                break;
            case SINGLE_REAR_SETUP:
                item.setFirstLine(rearLabel + ": " + SurroundUtils.formatLevel(rearLevel));
                break;
        }
        item.setTag(new ItemTag(null, ItemType.ITEM_TYPE_LEVEL));
        item.setButtonText(getString(R.string.Edit));
        return item;
    }

    private ListItem createHeaderItem(String name) {
        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
        item.setTitle(name);
        item.setSelectable(false);
        return item;
    }

    /**
     * A level of 255 shows the bar as indeterminate, at the level last remembered for this device.
     * Any other level is remembered through setSpeakerDefaultLevel so that a later 255 can fall
     * back to it. channelInfo must not be null.
     */
    private ListItem createLevelItem(ChannelInfo channelInfo, int level, boolean enabled) {
        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_SPEAKER_SEEKBAR);
        item.setColor(Color.BLACK);
        if (level == 255) {
            item.setIndeterminate(true);
            level = SurroundUtils.getSpeakerDefaultLevel(channelInfo.getFullId());
        } else {
            SurroundUtils.setSpeakerDefaultLevel(channelInfo.getFullId(), level);
        }
        item.setProgress(level);
        item.setTag(new ItemTag(channelInfo.getFullId(), ItemType.ITEM_TYPE_LEVEL));
        item.setEnabled(enabled);
        return item;
    }

    /**
     * Starts from 255, but for an indeterminate item it uses the default remembered under the
     * setup id instead. The list is rebuilt and the change time recorded only if applyItemLevel
     * accepts the value.
     */
    @Override
    protected void onItemClick(ListItem item, int position) {
        int level = 255;
        if (item.isIndeterminate()) {
            level = SurroundUtils.getSpeakerDefaultLevel(setupInfo.getId());
        }
        ItemTag tag = (ItemTag) item.getTag();
        if (applyItemLevel(item, level, true)) {
            setItems(getDummyItems());
            onItemTypeChanged(tag.itemType);
        }
    }

    /**
     * For level items it flags the front seekbar active and schedules a refresh. For every item
     * type it records the change time that canApplyLevelUpdate later consumes.
     */
    private void onItemTypeChanged(ItemType itemType) {
        switch (itemType) {
            case ITEM_TYPE_LEVEL:
                setProgressActive(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, true);
                break;
        }
        lastLevelChangeTime = System.currentTimeMillis();
    }

    /**
     * Results for devices never sent through sendLevel are ignored. The first send makes attempts
     * 1, and failures at 1 and 2 resend, raising attempts to 2 and 3. A failure at 3 resets
     * attempts, ends progress and shows the toast. A success below 3 resets attempts and ends
     * progress without a toast.
     */
    private void handleLevelResult(boolean success, String fullId) {
        SpeakerLevelState currentState = levelStates.get(fullId);
        if (currentState != null) {
            boolean hasTriesRemaining = currentState.getAttempts() < 3;
            boolean updateProgressActive = success || !hasTriesRemaining;
            if (updateProgressActive) {
                currentState.resetAttempts();
                setProgressActive(currentState.getSpeakerType(), false);
            }
            if (!hasTriesRemaining) {
                Toast.makeText(requireContext(), R.string.Unable_To_Change_Setting, Toast.LENGTH_SHORT).show();
            } else if (!success) {
                sendLevel(fullId, currentState.getLevel(), currentState.getSpeakerType());
            }
        }
    }

    /**
     * Rebuilds the list once when run and records that it ran, so that setProgressActive(false)
     * knows whether to rebuild now or cancel.
     */
    private class LevelProgressRunnable implements Runnable {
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
     * Active posts a list rebuild 500 ms later and replaces any runnable stored for the type.
     * Inactive rebuilds at once if that runnable already ran, or otherwise cancels it; this relies
     * on an earlier active call for the same type. Only the front device type changes
     * frontDeviceSeekActive.
     */
    private void setProgressActive(SpeakerType speakerType, boolean active) {
        switch (speakerType) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                frontDeviceSeekActive = active;
                break;
        }
        if (active) {
            LevelProgressRunnable levelProgressRunnable = new LevelProgressRunnable();
            progressRunnables.put(speakerType, levelProgressRunnable);
            handler.postDelayed(levelProgressRunnable, 500);
        } else {
            LevelProgressRunnable levelProgressRunnable = progressRunnables.get(speakerType);
            if (levelProgressRunnable.isFinished()) {
                setItems(getDummyItems());
            } else {
                handler.removeCallbacks(levelProgressRunnable);
            }
        }
    }

    /**
     * Only the front device type has a stored level; other types are ignored.
     */
    private void setSpeakerLevel(SpeakerType speakerType, int level) {
        switch (speakerType) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                masterChannelLevel = level;
                break;
        }
    }

    /**
     * Records the level and counts an attempt before passing the value as a string, with 3, to
     * controller.isSourceMatch, so handleLevelResult can resend the same value after a failure.
     */
    private void sendLevel(String fullId, int value, SpeakerType speakerType) {
        SpeakerLevelState state = levelStates.get(fullId);
        if (state == null) {
            state = new SpeakerLevelState(speakerType);
            levelStates.put(fullId, state);
        }
        state.setLevel(value);
        state.incrementAttempts();
        controller.isSourceMatch(setupInfo, fullId, value + "", 3);
    }

    /**
     * Handles only ITEM_TYPE_LEVEL items, and only values that SurroundUtils.isValidLevel accepts
     * for the front device; the level goes to the device named in the tag. requestLevelUpdate runs
     * before setSpeakerLevel, so that request carries the previous masterChannelLevel.
     */
    private boolean applyItemLevel(ListItem item, int value, boolean sendToPlayer) {
        boolean updated = false;
        ItemTag tag = (ItemTag) item.getTag();
        String speakerName = tag.speakerName;

        switch (tag.itemType) {
            case ITEM_TYPE_LEVEL:
                if (SurroundUtils.isValidLevel(value, SpeakerType.SPEAKER_TYPE_FRONT_DEVICE)) {
                    updated = true;
                    if (sendToPlayer) {
                        sendLevel(speakerName, value, SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
                        requestLevelUpdate();
                    }
                    setSpeakerLevel(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, value);
                }
                break;
        }
        return updated;
    }

    /**
     * Scans every channel, so with several MASTER_CHANNEL entries the last one wins; with none,
     * masterChannelLevel keeps its old value.
     */
    private void updateMasterChannelLevel() {
        for (ChannelInfo channelInfo : setupInfo.getDevices()) {
            switch (channelInfo.getChannelType()) {
                case MASTER_CHANNEL:
                    masterChannelLevel = Integer.valueOf(channelInfo.getLevel());
                    break;
            }
        }
    }
}
