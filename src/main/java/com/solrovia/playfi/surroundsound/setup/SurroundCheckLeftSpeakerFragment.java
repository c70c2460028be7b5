/*
 * Shows the left-speaker sound check in the surround setup flow and turns its three buttons into
 * actions. The device and a follow-up intent travel in the fragment arguments: newInstance writes
 * them and d(Bundle) reads them back. The primary button sends the left channel code to the device
 * through SetChannelTask. No broadcasts the switch_left_right_speaker_fragment action, and Yes
 * broadcasts the stored intent.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * A subclass of {@link SurroundSetupInfoFragment} displaying the left speaker test ui and allow the user to test the
 * left channel of his speaker.
 */
public class SurroundCheckLeftSpeakerFragment extends SurroundSetupInfoFragment {

    /**
     * Null until d(Bundle) runs; the action handlers use it, so they rely on the arguments having
     * been read first.
     */
    private PlayFiDevice2 device;
    private Intent launchIntent;

    /**
     * Creates and returns a new instance of {@link SurroundCheckLeftSpeakerFragment}.
     *
     * @param launchIntent {@link Intent} broadcast when the user confirms that the left speaker made sound
     * @param device selected {@link PlayFiDevice2} for doing surround check
     * @return new instance of {@link SurroundCheckLeftSpeakerFragment}
     */
    public static SurroundCheckLeftSpeakerFragment newInstance(Intent launchIntent, PlayFiDevice2 device) {
        SurroundCheckLeftSpeakerFragment instance = new SurroundCheckLeftSpeakerFragment();
        Bundle arguments = new Bundle();
        // These keys must match the ones read in d(Bundle); the device goes in as a Serializable
        // and the intent as a Parcelable.
        arguments.putParcelable("com.solrovia.playfi.surround_sound.distance_launch_intent_arg", launchIntent);
        arguments.putSerializable("Device", device);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Sets the device to the left channel so the left speaker plays.
     *
     * {@inheritDoc}
     */
    @Override
    protected void onPrimaryAction(View view) {
        // Passing the channel code as the speaker id makes SetChannelTask call setDeviceLabel
        // rather than setDeviceIndex; the outcome is not reported back here.
        new SetChannelTask(device, ChannelInfo.ChannelType.LEFT_CHANNEL.getCode()).execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSecondaryAction(View view) {
        Intent intent = new Intent();
        // Fired when the user answers No to the sound question; a fresh empty Intent carries only
        // this action.
        intent.setAction("com.solrovia.playfi.surround_sound.switch_left_right_speaker_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Extract the fragment arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes the arguments exist; a null bundle would throw NullPointerException here.
        device = (PlayFiDevice2) args.getSerializable("Device");
        launchIntent = args.getParcelable("com.solrovia.playfi.surround_sound.distance_launch_intent_arg");
    }

    /**
     * Posts a broadcast of the intent passed in the fragment arguments.
     *
     * {@inheritDoc}
     */
    @Override
    protected void onFooterAction(View view) {
        // Sends the same intent that was given to newInstance when the user answers Yes.
        getBroadcastManager().sendBroadcast(this.launchIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleRes() {
        return R.string.Check_Left_Right_Connection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getHeaderTextRes() {
        return R.string.Left_Speaker;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getIllustrationRes() {
        return R.drawable.surround_sound_receiver_two_speaker_sound_check_base_image;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getIllustrationTintRes() {
        return R.drawable.surround_sound_receiver_two_speaker_sound_check_waves;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getPrimaryTextRes() {
        return R.string.Does_The_Left_Speaker_Make_Sound_Upon_Button_Press;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSecondaryTextRes() {
        return R.string.No;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getFooterTextRes() {
        return R.string.Yes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldShowFooter() {
        return true;
    }
}
