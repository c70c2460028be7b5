/*
 * Configures the shared edit-distance screen for two rear speakers by supplying its log tag, the
 * two-speaker animation base drawable and the two-speaker edit-distances drawable.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;

public class RearChannelTwoRearEditDistanceListFragment extends RearChannelEditDistanceListFragment {

    @Override
    protected String getLogTag() {
        return "RearChannelTwoRearEditDistanceListFragment";
    }

    @Override
    protected int getAnimationBaseResId() {
        return R.drawable.surround_sound_two_speaker_animation_base;
    }

    @Override
    protected int getEditDrawableResId() {
        return R.drawable.surround_sound_two_speaker_edit_distances;
    }

    /**
     * Stores the setup under "SetupInfo", the same argument key the intro fragment uses, and
     * returns the fragment ready to be shown.
     */
    public static RearChannelTwoRearEditDistanceListFragment newInstance(HomeTheaterConfig setupInfo) {
        RearChannelTwoRearEditDistanceListFragment fragment = new RearChannelTwoRearEditDistanceListFragment();
        Bundle args = new Bundle();
        args.putSerializable("SetupInfo", setupInfo);
        fragment.setArguments(args);
        return fragment;
    }
}
