/*
 * Configures the shared edit-level screen for a single rear speaker by supplying its log tag, the
 * one-speaker animation base drawable and the one-speaker relative-volume drawable.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import android.os.Bundle;

import androidx.annotation.DrawableRes;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;

public class RearChannelOneRearEditLevelListFragment extends RearChannelEditLevelListFragment {

    @Override
    protected String getLogTag() {
        return "RearChannelOneRearEditLevelListFragment";
    }

    @DrawableRes
    @Override
    protected int getAnimationBaseResId() {
        return  R.drawable.surround_sound_one_speaker_animation_base;
    }

    @DrawableRes
    @Override
    protected int getEditDrawableResId() {
        return R.drawable.surround_sound_one_speaker_edit_relative_volume;
    }

    /**
     * Stores the setup under "SetupInfo", the same argument key the intro fragment uses, and
     * returns the fragment ready to be shown.
     */
    public static RearChannelOneRearEditLevelListFragment newInstance(HomeTheaterConfig setupInfo) {
        RearChannelOneRearEditLevelListFragment fragment = new RearChannelOneRearEditLevelListFragment();
        Bundle args = new Bundle();
        args.putSerializable("SetupInfo", setupInfo);
        fragment.setArguments(args);
        return fragment;
    }
}
