/*
 * Configures the shared speaker slot list screen for a setup with one front device and two
 * surround rears and no rear receiver. It supplies the three slot types, an image for each, and
 * the background and press area images. It maps a touched point to a slot by comparing colours, so
 * the colour checks below must stay in step with the press area image.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.dish.playfi.R;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for Two Rear setup.
 */
public class TwoRearSetupFragment extends SpeakerSlotListFragment {

    @Override
    protected String getFragmentTag() {
        return "RearChannelTwoRearSetupFragment";
    }

    @Override
    protected SetupType getSetupType() {
        return SetupType.SETUP_TYPE_TWO_REAR;
    }

    @Override
    protected int getRearDeviceCount() {
        return 2;
    }

    @Override
    protected boolean hasRearReceiver() {
        return false;
    }

    /**
     * Shared by every instance and filled once when the class loads, in the order front, surround
     * left, surround right.
     */
    private static final List<SpeakerType> speakerTypes = new ArrayList<>();

    static {
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE);
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE);
        speakerTypes.add(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE);
    }

    @Override
    protected List<SpeakerType> getSupportedSpeakerTypes() {
        return speakerTypes;
    }

    @Override
    protected int getSpeakerDrawableRes(SpeakerType speakerType) {
        // Stays -1 for any speaker type other than the three listed, since the switch has no
        // default branch.
        int drawableRes = -1;
        switch (speakerType) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                drawableRes = R.drawable.surround_sound_two_speaker_main_front;
                break;
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
                drawableRes = R.drawable.surround_sound_two_speaker_main_left;
                break;
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
                drawableRes = R.drawable.surround_sound_two_speaker_main_right;
                break;
        }
        return drawableRes;
    }

    @Override
    protected boolean isRearSpeakerType(SpeakerType speakerType) {
        return speakerType == SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE || speakerType
                == SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE;
    }

    @Override
    protected SpeakerType getSpeakerTypeAt(int point) {
        SpeakerType speakerType = null;
        // Colours are opaque ARGB ints: blue selects front, green surround left and red surround
        // right, all checked with the same tolerance argument. Checks run in that order, so the
        // first match wins. A point matching none of them returns null.
        if (colorsMatch(0xff0000ff, point, 25)) {
            speakerType = SpeakerType.SPEAKER_TYPE_FRONT_DEVICE;
        } else if (colorsMatch(0xff00ff00, point, 25)) {
            speakerType = SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE;
        } else if (colorsMatch(0xffff0000, point, 25)) {
            speakerType = SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE;
        }
        return speakerType;
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.surround_sound_two_speaker_main_base_image;
    }

    @Override
    protected int getPressHeaderImageRes() {
        // Colour-coded image read by getSpeakerTypeAt to find which slot was pressed.
        return R.drawable.surround_sound_two_speaker_button_press_areas;
    }
}
