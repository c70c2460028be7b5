/*
 * Configures the rear-channel delete screen for a setup with one surround-stereo speaker.
 * newInstance stores the setup and the update flag in a bundle under "RearSetup" and "UpdateEntry"
 * and hands the bundle to n(). readArguments reads both back through getArguments(), so the base onCreate has
 * the setup before pairing starts. The remaining overrides return this layout's log tag, images
 * and strings.
 */
package com.solrovia.playfi.surroundsound.delete;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.List;

public class SingleRearDeleteFragment extends RearChannelDeleteFragment {
    /**
     * Static and shared by every instance. It holds one entry and is never changed after the
     * static block.
     */
    private static final List<SpeakerType> speakers = new ArrayList<>();

    private HomeTheaterConfig rearSetup;
    private boolean updateEntry;

    static {
        speakers.add(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE);
    }

    public static SingleRearDeleteFragment newInstance(HomeTheaterConfig rearSetup,
                                                    boolean updateEntry) {
        SingleRearDeleteFragment fragment = new SingleRearDeleteFragment();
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
        return "RearChannelOneRearDeleteProgressFragment";
    }

    @Override
    protected int getSpeakerDrawableRes(SpeakerType speakerType) {
        // Any type other than the surround-stereo one yields -1, which the base showState rejects
        // with an exception.
        int drawable = -1;
        switch(speakerType) {
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                drawable = R.drawable.surround_sound_one_speaker_main_rear;
                break;
        }
        return drawable;
    }

    @Override
    protected int getAnimationBaseRes() {
        return R.drawable.surround_sound_one_speaker_animation_base;
    }

    @Override
    protected int getProgressStringRes() {
        return R.string.Please_Wait_While_We_Change_Rear_Speaker;
    }

    @Override
    protected int getCompleteStringRes() {
        return R.string.The_Rear_Speaker_Is_Now_An_Independent_Speaker;
    }

    @Override
    protected int getTroubleshootStringRes() {
        return R.string.The_Rear_Speaker_Did_Not_Reconnect_To_WiFi_Network;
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
