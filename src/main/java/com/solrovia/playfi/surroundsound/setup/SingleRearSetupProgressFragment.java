/*
 * Runs the progress screen of a one-rear surround setup through the hooks of
 * SurroundSetupProgressFragment. newInstance packs both devices and their distance strings into
 * the arguments, and restoreState copies them into fields. So restoreState must run before
 * getCurrentDevice, getRequiredNames or initController, which read those fields and would see null
 * otherwise. initController sends the front and rear labels with their distances in one
 * setDeviceDistances call. getRequiredNames returns a one-entry list built from the rear label.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup progress of a one-rear surround set: a front device and one rear device (a speaker, or a
 * receiver driving one or two passive speakers), each paired with a distance string.
 */
public class SingleRearSetupProgressFragment extends SurroundSetupProgressFragment {

    /**
     * Set only by restoreState, from the arguments that newInstance wrote.
     */
    private PlayFiDevice2 frontDevice;
    private PlayFiDevice2 rearDevice;
    /**
     * The distance strings go to setDeviceDistances as given; nothing here parses or range-checks
     * them.
     */
    private String frontDistance;
    private String rearDistance;

    public static SingleRearSetupProgressFragment newInstance(PlayFiDevice2 frontDevice, PlayFiDevice2 rearDevice,
            String frontDistance, String rearDistance, boolean rearReceiver, int rearDeviceCount) {
        SingleRearSetupProgressFragment fragment = new SingleRearSetupProgressFragment();

        Bundle args = new Bundle();
        // Each device is stored as a Serializable, and restoreState casts it back under the same
        // key, so the keys in both methods must match.
        args.putSerializable("FrontDevice", frontDevice);
        args.putSerializable("RearDevice", rearDevice);
        args.putString("FrontDistance", frontDistance);
        args.putString("RearDistance", rearDistance);
        args.putBoolean("RearReceiverDevice", rearReceiver);
        args.putInt("RearDeviceCount", rearDeviceCount);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected PlayFiDevice2 getCurrentDevice() {
        // The front device is the one reported as current, not the rear.
        return frontDevice;
    }

    @Override
    protected List<String> getRequiredNames() {
        List<String> names = new ArrayList<>();
        // The one rear joins on the rear channel: its label followed by that channel's code.
        names.add(rearDevice.getLabel() + ChannelInfo.ChannelType.REAR_CHANNEL.getCode());
        return names;
    }

    @Override
    protected List<SpeakerType> getSpeakerList() {
        return speakerTypes;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Like the two-rear screen, all state comes from the arguments of newInstance.
        Bundle args = getArguments();

        frontDevice = (PlayFiDevice2) args.getSerializable("FrontDevice");
        rearDevice = (PlayFiDevice2) args.getSerializable("RearDevice");
        frontDistance = args.getString("FrontDistance");
        rearDistance = args.getString("RearDistance");
    }

    @Override
    protected int getSpeakerResourceId(SpeakerType type) {
        // Only the stereo rear type has a drawable here; every other type gives -1.
        return type == SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE ? R.drawable.surround_sound_one_speaker_main_rear : -1;
    }

    @Override
    protected void initController(PlayFiController controller) {
        AppLog.log("RearChannelOneRearSetupProgressFragment",
                "Send RCN Connect Front [" + frontDevice + "], Rear [" + rearDevice + "]");
        // The arguments go in front-then-rear order, each label followed by its own distance
        // string.
        controller.setDeviceDistances(
                frontDevice.getLabel(), frontDistance,
                rearDevice.getLabel(), rearDistance);
    }

    @Override
    protected String getTitleText() {
        return "surround_sound_one_speaker_animation_000";
    }

    @Override
    protected int getDefaultIconId() {
        return R.drawable.surround_sound_one_speaker_animation_base;
    }

    @Override
    protected int getCompleteImageId() {
        return R.drawable.surround_sound_one_speaker_edit_settings;
    }

    @Override
    protected String getLogTag() {
        return "RearChannelOneRearSetupProgressFragment";
    }

    @Override
    protected int getTroubleshootImageId() {
        return R.string.The_Rear_Surrounds_Are_Now_Ready_To_Try_Again;
    }

    @Override
    protected int getFailureImageId() {
        return R.string.The_Rear_Speaker_Did_Not_Reconnect_To_WiFi_Network;
    }

    /**
     * Holds one entry, the stereo rear, and getSpeakerList returns this same shared list on every
     * call.
     */
    private static final List<SpeakerType> speakerTypes;
    static {
        speakerTypes = new ArrayList<>();
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE);
    }
}
