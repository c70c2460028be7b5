package com.solrovia.playfi.surroundsound.setup;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaker slots of a one-rear setup: the front speaker and one rear speaker, which may be a
 * receiver driving one or two passive speakers.
 */
public class RearSetupFragment extends SpeakerSlotListFragment {

    /**
     * Order is front, rear.
     */
    private static final List<SpeakerType> speakerTypes = new ArrayList<>();

    static {
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE);
    }

    /**
     * @param rearReceiver whether the rear speaker is a receiver
     * @param rearDeviceCount how many speakers the rear stands for
     */
    public static RearSetupFragment newInstance(boolean rearReceiver, int rearDeviceCount) {
        RearSetupFragment fragment = new RearSetupFragment();
        Bundle args = new Bundle();
        args.putBoolean("RearReceiverDevice", rearReceiver);
        args.putInt("RearDeviceCount", rearDeviceCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getFragmentTag() {
        return "RearChannelOneRearSetupFragment";
    }

    @Override
    protected SetupType getSetupType() {
        return SetupType.SETUP_TYPE_ONE_REAR;
    }

    @Override
    protected int getRearDeviceCount() {
        return getArguments() != null ? getArguments().getInt("RearDeviceCount", 1) : 1;
    }

    @Override
    protected boolean hasRearReceiver() {
        return getArguments() != null && getArguments().getBoolean("RearReceiverDevice", false);
    }

    @Override
    protected int getCustomLabelRes(SpeakerType speakerType) {
        return hasRearReceiver() && isRearSpeakerType(speakerType) ? R.string.Set_As_Receiver : -1;
    }

    @Override
    protected int getCustomNameRes(SpeakerType speakerType) {
        return hasRearReceiver() && isRearSpeakerType(speakerType) ? R.string.Receiver : -1;
    }

    @Override
    protected List<SpeakerType> getSupportedSpeakerTypes() {
        return speakerTypes;
    }

    @Override
    protected int getSpeakerDrawableRes(SpeakerType speakerType) {
        switch (speakerType) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                return R.drawable.surround_sound_two_speaker_main_front;
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                return R.drawable.surround_sound_one_speaker_main_rear;
            default:
                return -1;
        }
    }

    @Override
    protected boolean isRearSpeakerType(SpeakerType speakerType) {
        return speakerType == SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE;
    }

    @Override
    protected SpeakerType getSpeakerTypeAt(int point) {
        // Same press areas as the two-rear screen: blue is the front, and either rear area (green
        // or red) is the one rear speaker.
        if (colorsMatch(0xff0000ff, point, 25)) {
            return SpeakerType.SPEAKER_TYPE_FRONT_DEVICE;
        } else if (colorsMatch(0xff00ff00, point, 25) || colorsMatch(0xffff0000, point, 25)) {
            return SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE;
        }
        return null;
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.surround_sound_one_speaker_animation_base;
    }

    @Override
    protected int getPressHeaderImageRes() {
        return R.drawable.surround_sound_two_speaker_button_press_areas;
    }
}
