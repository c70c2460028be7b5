/*
 * Supplies the two-rear-speaker details to the shared setup progress screen: one front device plus
 * a left and a right rear device, each paired with a distance string. newInstance packs all six
 * values into the fragment arguments, and restoreState reads them back into fields. restoreState
 * must therefore run before getCurrentDevice, getRequiredNames or initController, because those
 * methods use the fields. initController sends the three label/distance pairs to the controller,
 * and getRequiredNames builds the names expected for the two rears. The remaining overrides map
 * speaker types and screen states to drawable or string resources.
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
 * Setup progress fragment showing the animation while a front device is connected
 * with a left and a right rear surround device.
 */
public class TwoRearSetupProgressFragment extends SurroundSetupProgressFragment {

    /**
     * These six fields are set only by restoreState. Until then they are null, and
     * getRequiredNames or initController would throw a NullPointerException when they call
     * getLabel.
     */
    private PlayFiDevice2 leftDevice;
    private PlayFiDevice2 rightDevice;
    private PlayFiDevice2 frontDevice;
    private String leftDistance;
    private String rightDistance;
    private String frontDistance;


    /**
     * The argument keys written here must match the keys read back in restoreState exactly.
     */
    public static TwoRearSetupProgressFragment newInstance(PlayFiDevice2 frontDevice,
            PlayFiDevice2 leftDevice, PlayFiDevice2 rightDevice, String frontDistance,
            String leftDistance, String rightDistance) {
        TwoRearSetupProgressFragment fragment = new TwoRearSetupProgressFragment();

        Bundle args = new Bundle();
        args.putSerializable("FrontDevice", frontDevice);
        args.putSerializable("LeftDevice", leftDevice);
        args.putSerializable("RightDevice", rightDevice);
        args.putString("FrontDistance", frontDistance);
        args.putString("LeftDistance", leftDistance);
        args.putString("RightDistance", rightDistance);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected PlayFiDevice2 getCurrentDevice() {
        return frontDevice;
    }

    @Override
    protected List<String> getRequiredNames() {
        List<String> names = new ArrayList<>();
        // Each expected name is a device label followed by its channel's code. The left rear is
        // added first and the right rear second.
        names.add(leftDevice.getLabel() + ChannelInfo.ChannelType.LEFT_CHANNEL.getCode());
        names.add(rightDevice.getLabel() + ChannelInfo.ChannelType.RIGHT_CHANNEL.getCode());
        return names;
    }

    @Override
    protected List<SpeakerType> getSpeakerList() {
        // Returns the single shared static list, not a copy, so a caller that changes it changes
        // it for every instance.
        return speakerTypes;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // savedInstanceState is ignored. All state is rebuilt from the arguments set in
        // newInstance, so the fragment must have been created through newInstance.
        Bundle args = getArguments();

        frontDevice = (PlayFiDevice2)args.getSerializable("FrontDevice");
        leftDevice = (PlayFiDevice2)args.getSerializable("LeftDevice");
        rightDevice = (PlayFiDevice2)args.getSerializable("RightDevice");
        frontDistance = args.getString("FrontDistance");
        leftDistance = args.getString("LeftDistance");
        rightDistance = args.getString("RightDistance");
    }

    @Override
    protected int getSpeakerResourceId(SpeakerType type) {
        int resourceId;
        // Only the two rear types have images. Any other speaker type falls through to -1, not a
        // valid resource id.
        switch (type) {
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
                resourceId = R.drawable.surround_sound_two_speaker_main_left;
                break;
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
                resourceId = R.drawable.surround_sound_two_speaker_main_right;
                break;
            default:
                resourceId = -1;
                break;
        }
        return resourceId;
    }

    @Override
    protected void initController(PlayFiController controller) {
        AppLog.log("RearChannelTwoRearSetupProgressFragment",
                "Send RCN Connect Front [" + frontDevice + "], Left [" + leftDevice + "] Right [" + rightDevice + "]");
        // Sends three label/distance pairs in front, left, right order, passing each distance
        // string unchanged as it was given to newInstance.
        controller.setDeviceDistances(
                frontDevice.getLabel(), frontDistance,
                leftDevice.getLabel(), leftDistance,
                rightDevice.getLabel(), rightDistance);
    }

    @Override
    protected String getTitleText() {
        return "surround_sound_two_speaker_animation_000";
    }

    @Override
    protected int getDefaultIconId() {
        return R.drawable.surround_sound_two_speaker_animation_base;
    }

    @Override
    protected int getCompleteImageId() {
        return R.drawable.surround_sound_two_speaker_whole_room;
    }

    @Override
    protected String getLogTag() {
        return "RearChannelTwoRearSetupProgressFragment";
    }

    @Override
    protected int getTroubleshootImageId() {
        return R.string.The_Rear_Surrounds_Are_Now_Ready_To_Try_Again;
    }

    @Override
    protected int getFailureImageId() {
        return R.string.The_Rear_Surrounds_Did_Not_Reconnect_To_WiFi_Network;
    }

    /**
     * Filled once when the class loads, left then right, and shared by every instance.
     * getSpeakerResourceId handles exactly these two types.
     */
    private static final List<SpeakerType> speakerTypes;
    static {
        speakerTypes = new ArrayList<>();
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE);
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE);
    }
}
