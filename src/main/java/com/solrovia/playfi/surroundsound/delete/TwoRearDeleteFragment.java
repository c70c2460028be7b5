/*
 * Configures the rear-channel delete screen for a setup with separate left and right surround
 * speakers. newInstance stores the setup and the update flag in a bundle under "RearSetup" and
 * "UpdateEntry" and hands the bundle to n(). readArguments reads both back through getArguments(), so the
 * base onCreate has the setup before pairing starts. The remaining overrides return the
 * two-speaker log tag, images and strings.
 */
package com.solrovia.playfi.surroundsound.delete;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.List;

public class TwoRearDeleteFragment extends RearChannelDeleteFragment {
    /**
     * Holds left then right, but showState layers the pulse drawables in HashMap order, not in
     * this list's order.
     */
    private static final List<SpeakerType> speakers = new ArrayList<>();

    private HomeTheaterConfig rearSetup;
    private boolean updateEntry;

    static {
        speakers.add(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE);
        speakers.add(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE);
    }

    public static TwoRearDeleteFragment newInstance(HomeTheaterConfig rearSetup,
                                                           boolean updateEntry) {
        TwoRearDeleteFragment fragment = new TwoRearDeleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("RearSetup", rearSetup);
        bundle.putBoolean("UpdateEntry", updateEntry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void readArguments(Bundle args) {
        // Ignores args, which the base class passes as savedInstanceState; that value is null on
        // first creation.
        Bundle fragArgs = getArguments();
        rearSetup = (HomeTheaterConfig) fragArgs.getSerializable("RearSetup");
        updateEntry = fragArgs.getBoolean("UpdateEntry");
    }

    @Override
    protected String getLogTag() {
        return "RearChannelTwoRearDeleteProgressFragment";
    }

    @Override
    protected int getSpeakerDrawableRes(SpeakerType speakerType) {
        // Only the left and right types have drawables. Any other type yields -1, and the base
        // showState throws for it.
        int drawable = -1;
        switch(speakerType) {
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
                drawable = R.drawable.surround_sound_two_speaker_main_left;
                break;
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
                drawable = R.drawable.surround_sound_two_speaker_main_right;
                break;
        }
        return drawable;
    }

    @Override
    protected int getAnimationBaseRes() {
        return R.drawable.surround_sound_two_speaker_animation_base;
    }

    @Override
    protected int getProgressStringRes() {
        return R.string.Please_Wait_While_We_Change_Rear_Surrounds;
    }

    @Override
    protected int getCompleteStringRes() {
        return R.string.The_Rear_Surrounds_Are_Now_Independent_Speakers;
    }

    @Override
    protected int getTroubleshootStringRes() {
        return R.string.The_Rear_Surrounds_Did_Not_Reconnect_To_WiFi_Network;
    }

    @Override
    protected List<SpeakerType> getSpeakers() {
        return speakers;
    }

    @Override
    protected HomeTheaterConfig getRearSetup() {
        return rearSetup;
    }

    @Override
    protected boolean isUpdateEntry() {
        return updateEntry;
    }

}
