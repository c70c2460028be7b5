/*
 * Configures the shared edit-level screen for two rear speakers by supplying its log tag, the
 * two-speaker animation base drawable and the two-speaker relative-volume drawable.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;

public class RearChannelTwoRearEditLevelListFragment extends RearChannelEditLevelListFragment {

    @Override
    protected String getLogTag() {
        return "RearChannelTwoRearEditLevelListFragment";
    }

    @Override
    protected int getAnimationBaseResId() {
        return R.drawable.surround_sound_two_speaker_animation_base;
    }

    @Override
    protected int getEditDrawableResId() {
        return R.drawable.surround_sound_two_speaker_edit_relative_volume;
    }

    /**
     * Stores the setup under "SetupInfo", the same argument key the intro fragment uses, and
     * returns the fragment ready to be shown.
     */
    public static RearChannelTwoRearEditLevelListFragment newInstance(HomeTheaterConfig setupInfo) {
        RearChannelTwoRearEditLevelListFragment fragment = new RearChannelTwoRearEditLevelListFragment();
        Bundle args = new Bundle();
        args.putSerializable("SetupInfo", setupInfo);
        fragment.setArguments(args);
        return fragment;
    }
}
