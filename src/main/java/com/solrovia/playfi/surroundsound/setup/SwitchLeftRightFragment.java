/*
 * Supplies the text and image resources for a setup screen telling the user to power off and swap
 * the cables on the left and right speaker outputs, with the footer hidden. Its only action sends
 * a local broadcast asking for the back stack to be popped to the left speaker check screen, so
 * the sound check starts again from that side.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.view.View;

import com.dish.playfi.R;

/**
 * Fragment to guide user to switch the cables of the left and right speakers.
 */
public class SwitchLeftRightFragment extends SurroundSetupInfoFragment {

    @Override
    protected int getTitleRes() {
        return R.string.Switch_Left_and_Right;
    }

    @Override
    protected int getHeaderTextRes() {
        return R.string.Next;
    }

    @Override
    protected int getIllustrationRes() {
        return R.drawable.surround_sound_receiver_two_speaker_sound_check_swi1;
    }

    @Override
    protected int getIllustrationTintRes() {
        return R.drawable.surround_sound_receiver_two_speaker_sound_check_swi2;
    }

    @Override
    protected int getPrimaryTextRes() {
        return R.string.To_Reduce_Possibility_Electric_Shock_Power_Off_And_Switch_Cables_Connected_To_Left_And_Right_Speaker_Outputs;
    }

    @Override
    protected boolean shouldShowFooter() {
        return false;
    }

    /**
     * Sends a broadcast to pop back to check left speaker.
     */
    @Override
    protected void onPrimaryAction(View view) {
        Intent popToTagIntent = new Intent();
        popToTagIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        // The extra holds the tag of the screen to pop back to; changing that screen's tag without
        // changing this string would leave the broadcast pointing at a tag that no longer exists.
        popToTagIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundCheckLeftSpeakerFragment");
        getBroadcastManager().sendBroadcast(popToTagIntent);
    }
}
