/*
 * Shows a dialog screen where the user picks which Play-Fi device fills one surround role: front,
 * left, right, or rear (which may be a receiver). Factory methods pack the role, the devices
 * already chosen, the receiver flag, the rear speaker count and a distance into the arguments, and
 * onCreate reads them back. onCreateView adds a list header with a prompt and a layered image;
 * onResume starts its delayed animation and registers for pairing events, and onPause undoes both.
 * getDummyItems builds one list item per eligible device, disabling blocked ones with a reason. A
 * click runs onDeviceSelected's chain of checks, and only if all pass does it broadcast a local
 * intent that opens distance setup or a check-left-speaker step.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ConnectionType;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.speaker.tasks.AudioCueTask;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.AbsSurroundDialogFragment;
import com.solrovia.playfi.surroundsound.SurroundUtils;
import com.solrovia.playfi.surroundsound.SurroundUtils.SurroundDialogType;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.solrovia.playfi.surroundsound.SpeakerType.SPEAKER_TYPE_FRONT_DEVICE;
import static com.solrovia.playfi.surroundsound.SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE;
import static com.solrovia.playfi.surroundsound.SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE;
import static com.solrovia.playfi.surroundsound.SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE;

public class RearChannelSpeakerSelectionFragment extends AbsSurroundDialogFragment implements PairingEventListener {

    /**
     * Each map holds exactly the four roles put in the static block below, and callers unbox the
     * looked-up value to int, so lookups need one of those four roles.
     */
    private static Map<SpeakerType, Integer> labelResIds = new HashMap<>();
    private static Map<SpeakerType, Integer> promptResIds = new HashMap<>();
    private static Map<SpeakerType, Integer> baseImageResIds = new HashMap<>();
    private static Map<SpeakerType, Integer> selectImageResIds = new HashMap<>();

    static {
        // Label used as list subtext for a device that is already assigned to that role.
        labelResIds.put(SPEAKER_TYPE_FRONT_DEVICE, com.dish.playfi.R.string.Set_As_Front);
        labelResIds.put(SPEAKER_TYPE_SURROUND_LEFT_DEVICE, com.dish.playfi.R.string.Set_As_Left);
        labelResIds.put(SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, com.dish.playfi.R.string.Set_As_Right);
        labelResIds.put(SPEAKER_TYPE_SURROUND_STEREO_DEVICE, com.dish.playfi.R.string.Set_As_Rear);

        // Prompt text shown in the list header for the role being chosen.
        promptResIds.put(SPEAKER_TYPE_FRONT_DEVICE, com.dish.playfi.R.string.Select_The_Front_Speaker_From_The_List_Below);
        promptResIds.put(SPEAKER_TYPE_SURROUND_LEFT_DEVICE, com.dish.playfi.R.string.Select_The_Left_Surround);
        promptResIds.put(SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, com.dish.playfi.R.string.Select_The_Right_Surround);
        promptResIds.put(SPEAKER_TYPE_SURROUND_STEREO_DEVICE, com.dish.playfi.R.string.Select_The_Rear_Speaker);

        // Base and select images are layered together in the header by createHeaderDrawable.
        baseImageResIds.put(SPEAKER_TYPE_FRONT_DEVICE, com.dish.playfi.R.drawable.surround_sound_front_select_speaker_base_image);
        baseImageResIds.put(SPEAKER_TYPE_SURROUND_LEFT_DEVICE, com.dish.playfi.R.drawable.surround_sound_left_base_image);
        baseImageResIds.put(SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, com.dish.playfi.R.drawable.surround_sound_right_base_image);
        baseImageResIds.put(SPEAKER_TYPE_SURROUND_STEREO_DEVICE, com.dish.playfi.R.drawable.surround_sound_rear_base_image);

        selectImageResIds.put(SPEAKER_TYPE_FRONT_DEVICE, com.dish.playfi.R.drawable.surround_sound_front_select_speaker);
        selectImageResIds.put(SPEAKER_TYPE_SURROUND_LEFT_DEVICE, com.dish.playfi.R.drawable.surround_sound_left_select_speaker);
        selectImageResIds.put(SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, com.dish.playfi.R.drawable.surround_sound_right_select_speaker);
        selectImageResIds.put(SPEAKER_TYPE_SURROUND_STEREO_DEVICE, com.dish.playfi.R.drawable.surround_sound_rear_select_speaker);
    }

    /**
     * Role being chosen on this screen; it drives the title, icon, header prompt and images, which
     * devices are listed, and whether surround-only checks apply.
     */
    private SpeakerType deviceType;
    /**
     * Devices already assigned per role, read from the arguments; values can be null, since
     * newInstance passes no rear device and newInstanceForReceiver passes no left or right device.
     */
    private Map<SpeakerType, PlayFiDevice2> devicesByType = new HashMap<>();
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private SetupType setupType;
    /**
     * Created in onCreateView and used by getDummyItems to derive each device's icon and status
     * flags.
     */
    private SpeakerIconResolver speakerStatus;

    private final PlayFiController deviceController = PlayFiController.getInstance();
    private final UpdateManager updateManager2 = UpdateManager.getInstance();
    private final ApplicationSingleton deviceHelper = ApplicationSingleton.getInstance();

    /**
     * The receiver flag is true when the rear role is filled by a receiver; the count of rear
     * speakers behind it selects between the one- and two-speaker header images.
     */
    private boolean rearReceiverDevice;
    private int rearDeviceCount;
    /**
     * Forwarded to distance setup only when the chosen device is the one already assigned to this
     * role.
     */
    private String distance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments built by createInstance; the keys read here must match the keys it
        // writes.
        Bundle args = getArguments();
        setupType = (SetupType) args.getSerializable("SetupType");
        deviceType = (SpeakerType) args.getSerializable("DeviceType");
        devicesByType.put(SPEAKER_TYPE_FRONT_DEVICE, (PlayFiDevice2) args.getSerializable("FrontDevice"));
        devicesByType.put(SPEAKER_TYPE_SURROUND_LEFT_DEVICE, (PlayFiDevice2) args.getSerializable("LeftDevice"));
        devicesByType.put(SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, (PlayFiDevice2) args.getSerializable("RightDevice"));
        devicesByType.put(SPEAKER_TYPE_SURROUND_STEREO_DEVICE, (PlayFiDevice2) args.getSerializable("RearDevice"));
        rearReceiverDevice = args.getBoolean("RearReceiverDevice");
        rearDeviceCount = args.getInt("RearDeviceCount");
        distance = args.getString("Distance");
    }

    @Override
    protected CharSequence getTitleText() {
        // Example: choosing the rear slot with the receiver flag set shows "Receiver"; any other
        // case shows the role's own name.
        return getString(rearReceiverDevice && deviceType == SPEAKER_TYPE_SURROUND_STEREO_DEVICE ? com.dish.playfi.R.string.Receiver : SurroundUtils.getSpeakerNameResId(deviceType));
    }

    @Override
    protected Drawable getIcon() {
        int iconId = SurroundUtils.getSpeakerIconResId(deviceType);
        // Stacks the themed back-arrow art with the role icon; mutate() gives the drawable its own
        // state so the tint below does not spread to other users of the same resource.
        Drawable d = DrawableCompat.wrap(ApplicationSingleton.combineArtDrawables(getResources(), ApplicationSingleton.getThemeResourceId(requireContext(), com.dish.playfi.R.attr.ic_arrow_back_small), iconId).mutate());
        DrawableCompat.setTint(d, getResources().getColor(com.dish.playfi.R.color.modular_menu_icon_color));
        return d;
    }

    /**
     * Single place where arguments are written; both public factories go through it.
     */
    private static RearChannelSpeakerSelectionFragment createInstance(SpeakerType deviceType, SetupType setupType,
                                                                      PlayFiDevice2 master, PlayFiDevice2 left, PlayFiDevice2 right, PlayFiDevice2 rear, boolean rearReceiver, String distance, int rearDeviceCount) {
        RearChannelSpeakerSelectionFragment frag = new RearChannelSpeakerSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("SetupType", setupType);
        args.putSerializable("DeviceType", deviceType);
        args.putSerializable("FrontDevice", master);
        args.putSerializable("LeftDevice", left);
        args.putSerializable("RightDevice", right);
        args.putSerializable("RearDevice", rear);
        args.putBoolean("RearReceiverDevice", rearReceiver);
        args.putInt("RearDeviceCount", rearDeviceCount);
        args.putString("Distance", distance);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void onDeleteRequested(PlayFiDevice2 device) {
        // A delete request goes through the same checks as a click, but with the 2.4 GHz warning
        // turned off.
        onDeviceSelected(device, false);
    }

    private static int getSetAsTextResId(SpeakerType deviceType, boolean isRearReceiver) {
        // Unlike getSelectTextResId, the receiver flag alone picks the receiver label, whatever
        // the role.
        return isRearReceiver ? com.dish.playfi.R.string.Set_As_Receiver : labelResIds.get(deviceType);
    }

    private static int getSelectTextResId(SpeakerType deviceType, boolean isRearReceiver) {
        return isRearReceiver && deviceType == SPEAKER_TYPE_SURROUND_STEREO_DEVICE ? com.dish.playfi.R.string.Select_The_Receiver : promptResIds.get(deviceType);
    }

    /**
     * Example: rear role with the receiver flag and a count of 2 gives the two-speaker receiver
     * image; a count of 3 throws UnsupportedOperationException, which would surface from
     * onCreateView.
     */
    private int getSetAsImageResId(SpeakerType deviceType, boolean isRearReceiver, int rearDeviceCount) {
        if (deviceType == SPEAKER_TYPE_SURROUND_STEREO_DEVICE && isRearReceiver) {
            switch(rearDeviceCount) {
                case 1:
                    return com.dish.playfi.R.drawable.surround_sound_receiver_one_speaker_select_receiver;
                case 2:
                    return com.dish.playfi.R.drawable.surround_sound_receiver_two_speaker_select_receiver_device;
                default:
                    throw new UnsupportedOperationException("Unsupported rear devices ["+rearDeviceCount+"]");
            }
        }
        return selectImageResIds.get(this.deviceType);
    }

    /**
     * Mirrors getSetAsImageResId, returning the base layer that sits under the select image.
     */
    private int getBaseImageResId(SpeakerType deviceType, boolean isRearReceiver, int rearDeviceCount) {
        if (deviceType == SPEAKER_TYPE_SURROUND_STEREO_DEVICE && isRearReceiver) {
            switch(rearDeviceCount) {
                case 1:
                    return com.dish.playfi.R.drawable.surround_sound_receiver_one_speaker_select_receiver_base;
                case 2:
                    return com.dish.playfi.R.drawable.surround_sound_receiver_two_speaker_select_receiver_base;
                default:
                    throw new UnsupportedOperationException("Unsupported rear devices ["+rearDeviceCount+"]");
            }
        }
        return baseImageResIds.get(this.deviceType);
    }

    public static RearChannelSpeakerSelectionFragment newInstance(SpeakerType deviceType,
                                                                  SetupType setupType,
                                                                  PlayFiDevice2 master,
                                                                  PlayFiDevice2 left,
                                                                  PlayFiDevice2 right,
                                                                  String distance) {
        // The count of 2 has no effect here: the receiver flag is false, and every use of the
        // count also requires that flag.
        return createInstance(deviceType, setupType, master, left, right, null, false, distance, 2);
    }

    public static RearChannelSpeakerSelectionFragment newInstanceForReceiver(SpeakerType deviceType,
                                                                             SetupType setupType,
                                                                             PlayFiDevice2 master, PlayFiDevice2 rear,
                                                                             boolean rearReceiver, String distance,
                                                                             int rearDeviceCount) {
        // Receiver setup carries only the front and rear devices, so the left and right entries in
        // devicesByType stay null.
        return createInstance(deviceType, setupType, master, null, null, rear, rearReceiver, distance, rearDeviceCount);
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Both objects must exist before selection broadcasts are sent and before getDummyItems
        // runs.
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        speakerStatus = new SpeakerIconResolver(context);

        View rootView = super.onCreateView(context, container, savedInstanceState);

        // Resolved up front; an unsupported rear count throws here, before the header is built.
        int baseId = getBaseImageResId(deviceType, rearReceiverDevice, rearDeviceCount);
        int selectId = getSetAsImageResId(deviceType, rearReceiverDevice, rearDeviceCount);

        // Inflated with no parent because the ListView takes ownership through addHeaderView.
        View header = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(com.dish.playfi.R.layout.rearchannel_list_header_layout, null);
        header.setOnTouchListener(new HeaderTouchListener(this));

        ((TextView) header.findViewById(com.dish.playfi.R.id.header_text)).setText(getSelectTextResId(deviceType, rearReceiverDevice));
        // Kept in a field because onPause and onResume post and cancel the animation runnable on
        // this view.
        headerImage = (ImageView) header.findViewById(com.dish.playfi.R.id.header_image);
        // createHeaderDrawable also stores headerTransition; the tag starts false, and onPause
        // sets it back to false together with resetting that transition.
        headerImage.setImageDrawable(createHeaderDrawable(context, baseId, selectId));
        headerImage.setTag(false);
        // The header becomes the first row of the ListView; onItemClick works from the ListItem it
        // is given rather than from the position.
        getListView().addHeaderView(header);

        return rootView;
    }

    /**
     * Set in onCreateView, so onPause and onResume depend on the view having been created.
     */
    ImageView headerImage;
    @Override
    public void onPause() {
        super.onPause();

        // Cancels any pending animation step and returns the transition to its first state, so
        // each resume replays the header animation from the start.
        headerImage.removeCallbacks(headerRunnable);
        headerImage.setTag(false);
        headerTransition.resetTransition();
        // Balances the registration in onResume so pairing events stop arriving while paused.
        deviceController.removePairingListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The header animation starts one second after every resume.
        headerImage.postDelayed(headerRunnable, 1000);
        deviceController.addPairingListener(this);
    }

    TransitionDrawable headerTransition;
    /**
     * Created with the fragment itself and posted on headerImage, so it runs on that view's
     * thread.
     */
    private Runnable headerRunnable = new HeaderAnimationRunnable(this);

    private LayerDrawable createHeaderDrawable(Context context, int baseId, int selectId) {
        LayerDrawable drawable = SurroundUtils.createLayerDrawable(context, baseId, selectId, true);
        // Layer 1 of the result must be a TransitionDrawable; any other type would make this cast
        // throw ClassCastException.
        headerTransition = (TransitionDrawable) drawable.getDrawable(1);
        return drawable;
    }

    private void launchDistanceSetup(PlayFiDevice2 device, SpeakerType displayDeviceType) {
        // proceedToPreview is true here; the copy built for the left-speaker check passes false.
        Intent intent = createDistanceIntent(device, displayDeviceType, true);
        broadcastManager.sendBroadcast(intent);
    }

    private Intent createDistanceIntent(PlayFiDevice2 device, SpeakerType displayDeviceType, boolean proceedToPreview) {
        Intent intent = new Intent();
        // Example: front already assigned to device A with distance "d"; choosing A again forwards
        // "d", while choosing B forwards null so the new device starts without a distance.
        String dist = device.equals(devicesByType.get(deviceType)) ? distance : null;
        // Carries both the role being set up and a display role; the two differ only when
        // launchCheckLeftSpeaker asks for the left display type while the role stays rear.
        intent.setAction("com.solrovia.playfi.surround_sound.select_distance_setup_fragment")
                .putExtra("com.solrovia.playfi.surround_sound.device_serializable_arg", device)
                .putExtra("com.solrovia.playfi.surround_sound.distance_string_arg", dist)
                .putExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg", deviceType)
                .putExtra("com.solrovia.playfi.surround_sound.display_device_type_serializable_arg", displayDeviceType)
                .putExtra("com.solrovia.playfi.surround_sound.setup_type_serializable_arg", setupType)
                .putExtra("RearProceedToSetupPreview", proceedToPreview)
                .putExtra("com.solrovia.playfi.surround_sound.distance_fragment_tag_string_arg", "SurroundSoundSelectDistanceFragment");
        return intent;
    }

    /**
     * Returns true unless a surround setting change is pending; a DeviceException leaves
     * changePending false, so it also yields true.
     */
    private boolean isInEstablishedSurroundSetup(HomeTheaterConfig device) {
        boolean changePending = false;
        try {
            changePending = deviceController.isSurroundSettingChangePending(device);
        } catch (PlayFiDevice2.DeviceException ignored) {
        }
        return !changePending;
    }

    /**
     * Runs the checks in order, and each failing check shows a toast or a dialog and returns; only
     * input that passes all of them is broadcast onward.
     */
    private void onDeviceSelected(PlayFiDevice2 device, boolean checkWireless24G) {
        boolean surroundMode;
        // Left, right and rear are surround roles that add stricter checks; the front role and any
        // other value do not.
        switch (deviceType) {
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                surroundMode = true;
                break;
            case SPEAKER_TYPE_FRONT_DEVICE:
            default:
                surroundMode = false;
                break;
        }

        // A stereo pair cannot fill any role until it is broken up.
        if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
            Toast.makeText(requireContext(), com.dish.playfi.R.string.Break_Stereo_Pair_To_Use_Here, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only surround roles reject devices that isUnsupportedSurroundDevice reports.
        if (surroundMode && PlayFiUtils.isUnsupportedSurroundDevice(device)) {
            Toast.makeText(requireContext(), com.dish.playfi.R.string.Device_Is_Not_Powerful_Surround_Speaker, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ApplicationSingleton.isMiniJackConnected(device)) {
            Toast.makeText(requireContext(), com.dish.playfi.R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
            return;
        } else if (SurroundUtils.isRearChannelDevice(device)) {
            if (isInEstablishedSurroundSetup((HomeTheaterConfig) device)) {
                Toast.makeText(requireContext(), com.dish.playfi.R.string.Delete_Surround_Setup_To_Use, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), com.dish.playfi.R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (deviceController.isUpdateInProgress(device)) {
            Toast.makeText(requireContext(), com.dish.playfi.R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
            return;
        }

        // The MCU update dialog takes priority over the mandatory update dialog; for surround
        // roles, any status other than NO_UPDATE, including an optional update, also leads to the
        // mandatory dialog.
        if (deviceHelper.hasMcuUpdate(device, true)) {
            showDialog(SurroundDialogType.MCU_UPDATE_DIALOG, device);
            return;
        }

        if (ApplicationSingleton.isUpdateRequired(device)) {
            showDialog(SurroundDialogType.MANDATORY_CAPRICA_UPDATE_DIALOG, device);
            return;
        }
        if (surroundMode) {
            if (updateManager2.getUpdateStatus(device) != UpdateStatus.NO_UPDATE) {
                showDialog(SurroundDialogType.MANDATORY_CAPRICA_UPDATE_DIALOG, device);
                return;
            }
        }

        // A DeviceException leaves notGrouped true, so the device is treated as not being set up
        // elsewhere.
        boolean notGrouped = true;
        try {
            notGrouped = !deviceController.isDeviceBeingSetup(device);
        } catch (PlayFiDevice2.DeviceException ignored) {
        }

        if (!notGrouped) {
            Toast.makeText(requireContext(), String.format(getString(com.dish.playfi.R.string.Device_Being_Setup), device.getName()), Toast.LENGTH_SHORT).show();
            return;
        }

        // Check if needs to ask about using a device connected to 2.4Ghz for surround
        boolean isValid = true;
        // Warns only for the front role, only when called from a click, and only when the 2.4 GHz
        // device differs from the front device already assigned; re-picking the current front
        // device skips the dialog.
        if (checkWireless24G && !surroundMode && isWireless24G(device)) {
            PlayFiDevice2 front = devicesByType.get(SPEAKER_TYPE_FRONT_DEVICE);
            if (front == null || !front.equals(device)) {
                isValid = false;
            }
        }

        if (isValid) {
            // Example: rear role with the receiver flag and a count of 2 goes to the left-speaker
            // check, while a count of 1 goes straight to distance setup.
            if (isRearReceiver()) {
                // Rear receiver with more than one rear speaker: check the left speaker first
                launchCheckLeftSpeaker(device);
            } else {
                launchDistanceSetup(device, deviceType);
            }
        } else {
            showDialog(SurroundDialogType.MASTER_CONNECTED_24_WARNING_DIALOG, device);
        }
    }

    private boolean isRearReceiver() {
        // All three conditions are needed; the rear role alone with a single rear speaker does not
        // count.
        return deviceType == SPEAKER_TYPE_SURROUND_STEREO_DEVICE && rearReceiverDevice && rearDeviceCount > 1;
    }

    private void launchCheckLeftSpeaker(PlayFiDevice2 device) {
        // The distance intent is built now but only packed inside the check-left-speaker intent,
        // so that step can launch it later; it uses the left display role and does not proceed to
        // preview.
        Intent distance = createDistanceIntent(device, SPEAKER_TYPE_SURROUND_LEFT_DEVICE, false);
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.surround_sound.check_left_speaker_fragment")
                .putExtra("com.solrovia.playfi.surround_sound.device_serializable_arg", device)
                .putExtra("com.solrovia.playfi.surround_sound.distance_launch_intent_arg", distance);
        broadcastManager.sendBroadcast(intent);
    }

    private boolean isWireless24G(PlayFiDevice2 device) {
        Map<?, ?> connectionTypes = device.getConnectionTypes();
        // Reads only the first entry the map's iterator returns; an empty map makes next() throw
        // NoSuchElementException.
        ConnectionType type = (ConnectionType) connectionTypes.entrySet().iterator().next().getValue();
        return type == ConnectionType.WIRELESS_2_4_G;
    }

    @Override
    protected List<ListItem> getDummyItems() {
        // The flags and message are out-parameters filled by getIconDrawable; they are created
        // once and shared by every device in the loop.
        List<PlayFiDevice2> devices = new ArrayList<>();
        AtomicBoolean playing = new AtomicBoolean(false);
        AtomicBoolean hasMessage = new AtomicBoolean(false);
        AtomicBoolean disable = new AtomicBoolean(false);
        AtomicBoolean error = new AtomicBoolean(false);
        StringBuilder message = new StringBuilder();
        Resources resources = getResources();
        boolean canRearDevice = false;

        switch (deviceType) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                // The front role lists only devices offering the rear-channel source, plus any
                // with an MCU update so they appear with their update state.
                for (PlayFiDevice2 device : deviceController.getDevicesBySourceSorted(InputSource2.PLAY_FI, SortOrder.ALPHABETICAL)) {
                    if (device.hasSource(InputSource2.REAR_CHANNEL)) {
                        devices.add(device);
                    } else if (deviceHelper.hasMcuUpdate(device, true)) {
                        devices.add(device);
                    }
                }
                break;
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                // Surround roles start from every Play-Fi device, and canRearDevice turns on the
                // unsupported check and the canBeRearDevice filter below.
                devices = deviceController.getDevicesBySourceSorted(InputSource2.PLAY_FI, SortOrder.ALPHABETICAL);
                canRearDevice = true;
                break;
        }

        List<ListItem> items = new ArrayList<>();
        int count = 0;
        for (PlayFiDevice2 device : devices) {
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_AUDIO_CUE);
            // Colors cycle through the palette by count, which advances only when a device is
            // reported playing. Example: with three colors and a count of 4, index 1 is used.
            int color = SpeakerIconResolver.publicIconColorIds.get(count % SpeakerIconResolver.publicIconColorIds.size());
            String name = device.getName();
            item.setData(device);

            boolean hasMcuUpdate = deviceHelper.hasMcuUpdate(device, true);
            boolean hasOptionalUpdate = false;
            boolean isMandatoryUpdate = false;
            // UPDATE counts as optional, while MANDATORY_UPDATE and RECOVERY_UPDATE count as
            // mandatory; every other status sets neither flag.
            switch (updateManager2.getUpdateStatus(device)) {
                case UPDATE:
                    hasOptionalUpdate = true;
                    break;
                case MANDATORY_UPDATE:
                case RECOVERY_UPDATE:
                    isMandatoryUpdate = true;
                    break;
                default:
                    break;
            }

            // Blocking reasons are checked in priority order, so a device shows only the first
            // that applies: stereo pair, rear-channel device without a pending change, unsupported
            // for surround, pending updates.
            if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                item.setDisabled(true);
                item.setSubtext(getString(com.dish.playfi.R.string.Break_Stereo_Pair_To_Use_Here));
                item.setIcon(getResources().getDrawable(com.dish.playfi.R.drawable.modular_icon_speaker_in_use_blocking));
            } else if (SurroundUtils.isRearChannelDevice(device) && isInEstablishedSurroundSetup((HomeTheaterConfig) device)) {
                item.setDisabled(true);
                item.setSubtext(getString(com.dish.playfi.R.string.Delete_Surround_Setup_To_Use));
                item.setIcon(getResources().getDrawable(com.dish.playfi.R.drawable.modular_icon_speaker_in_use_blocking));
            } else if (canRearDevice && PlayFiUtils.isUnsupportedSurroundDevice(device)) {
                item.setDisabled(true);
                item.setSubtext(getString(com.dish.playfi.R.string.Unsupported_Device));
                item.setIcon(getResources().getDrawable(com.dish.playfi.R.drawable.modular_icon_speaker_in_use_blocking));
            } else if (hasMcuUpdate || hasOptionalUpdate || isMandatoryUpdate) {
                int iconResId;
                String messageText;
                boolean isError;

                if (hasMcuUpdate) {
                    // Example: an MCU update plus a mandatory update gives "required" with a count
                    // of 2; an MCU update plus an optional update on the front role counts 1,
                    // because optional updates count only for surround roles.
                    int updates = 1;
                    if (isMandatoryUpdate || (canRearDevice && hasOptionalUpdate)) {
                        updates++;
                    }
                    isError = true;
                    iconResId = com.dish.playfi.R.drawable.modular_icon_speaker_update_mcu;
                    messageText = getResources().getQuantityString(com.dish.playfi.R.plurals.Updates_Required, updates, updates);
                } else {
                    // Without an MCU update, a mandatory update or any surround role makes the
                    // item an error with "required"; only the front role with an optional update
                    // shows "available" and stays enabled.
                    isError = isMandatoryUpdate || canRearDevice;
                    iconResId = com.dish.playfi.R.drawable.modular_icon_speaker_update;
                    int updates = isMandatoryUpdate || canRearDevice ?
                            com.dish.playfi.R.plurals.Updates_Required :
                            com.dish.playfi.R.plurals.Updates_Available;
                    messageText = getResources().getQuantityString(updates, 1, 1);
                }

                item.setDisabled(isError);
                item.setSubtext(messageText);
                item.setIcon(getResources().getDrawable(iconResId));
                // Error subtexts are red, and the rest are black.
                if (isError) {
                    item.setSubtextColor(false, resources.getColor(android.R.color.holo_red_dark));
                } else {
                    item.setSubtextColor(false, resources.getColor(android.R.color.black));
                }
            } else {
                if (canRearDevice) {
                    boolean canRear;
                    try {
                        // A DeviceException counts as able to be rear, so the device stays listed;
                        // devices that cannot be rear are left out of the list entirely rather
                        // than disabled.
                        canRear = deviceController.canBeRearDevice(device);
                    } catch (PlayFiDevice2.DeviceException ignored) {
                        canRear = true;
                    }

                    if (!canRear) {
                        AppLog.d(getFragmentName(), "Device ["+device.getName()+"] can't be a rear device");
                        continue;
                    }
                }

                // Fills playing, hasMessage, message, disable and error for this device as a side
                // effect.
                item.setIcon(speakerStatus.getIconDrawable(device, color, playing, hasMessage, message, disable, error));
                if (playing.get()) {
                    count++;
                }

                item.setDisabled(disable.get());
                int textColor = -666;
                // A color is only chosen for disabled items, red on error and black otherwise;
                // enabled items pass true as the first argument instead.
                if (disable.get()) {
                    textColor = error.get() ?
                            resources.getColor(android.R.color.holo_red_dark) : resources.getColor(android.R.color.black);
                }
                item.setSubtextColor(!disable.get(), textColor);

                // A flagged message becomes the subtext; otherwise any non-empty message is
                // appended to the name. Example: "Kitchen" with message "m" shows as "Kitchen
                // (m)".
                if (hasMessage.get()) {
                    item.setSubtext(message.toString());
                } else if (message.length() > 0) {
                    name = name + " (" + message + ")";
                }

                // With no status message, a device already assigned to some role gets that role's
                // "Set as" label, or the receiver label when the receiver flag is set.
                if (!hasMessage.get()) {
                    SpeakerType type = findDeviceType(device);
                    if (type != null) {
                        item.setSubtext(getString(getSetAsTextResId(type, rearReceiverDevice)));
                    }
                }
            }

            item.setText(name);
            item.setAudioCueEnabled(true);
            items.add(item);
        }

        return items;
    }

    /**
     * Returns the first role whose stored device equals this one; null values in the map do not
     * match.
     */
    private SpeakerType findDeviceType(PlayFiDevice2 device) {
        for (Map.Entry<SpeakerType, PlayFiDevice2> entry : devicesByType.entrySet()) {
            if (device.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    protected String getFragmentName() {
        return "RearChannelSpeakerSelectionFragment";
    }

    @Override
    protected int getThemeId() {
        return com.dish.playfi.R.style.Theme_RearChannel;
    }

    @Override
    protected boolean showsHeader() {
        return true;
    }

    @Override
    protected boolean onItemLongClick(ListItem item, int position) {
        // Plays an audio cue on the device unless its update status is blocking; the log line is
        // the only effect for blocked devices, and the long click is consumed either way.
        PlayFiDevice2 device = (PlayFiDevice2) item.getData();
        if (device != null) {
            UpdateStatus updateStatus = updateManager2.getUpdateStatus(device);
            if (updateStatus == UpdateStatus.MANDATORY_UPDATE ||
                    updateStatus == UpdateStatus.NO_LONGER_SUPPORTED ||
                    updateStatus == UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY ||
                    updateStatus == UpdateStatus.RECOVERY_UPDATE) {
                AppLog.e(getFragmentName(), "audio cue clicked for MANDATORY_UPDATE device!");
            } else {
                AudioCueTask task = new AudioCueTask(getFragmentName(), deviceController);
                task.execute(device);
            }
        }
        return true;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (item != null) {
            // Clicks pass true so that the front role can raise the 2.4 GHz warning.
            onDeviceSelected((PlayFiDevice2) item.getData(), true);
        }
    }

    @Override
    public void onStateChanged(ControllerEvent updateEvent, String ip, Zone zone) {
        // Events that arrive while the screen is not resumed are dropped; the list is rebuilt on
        // the next matching event after resume.
        if (!isResumed()) {
            return;
        }

        // Only network changes and newly found devices rebuild the list; other events are ignored.
        switch (updateEvent) {
            case NETWORK_HAS_CHANGED:
            case FOUND_DEVICES:
                setItems(getDummyItems());
                break;
        }
    }
}
