/*
 * Next on the distance screen (SurroundSpeakerSetupPageFragment): hands the speaker, its slot and
 * the chosen distance to the rear setup screen (tag "SurroundSoundRearSetupFragment") and goes back
 * to it.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

class NextButtonClickListener implements View.OnClickListener {

    final SurroundSpeakerSetupPageFragment fragment;

    NextButtonClickListener(SurroundSpeakerSetupPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Fragment target = fragment.getParentFragmentManager().findFragmentByTag("SurroundSoundRearSetupFragment");
        if (target instanceof RearSetupResultHandler) {
            ((RearSetupResultHandler) target).onRearSpeakerSelected(fragment.deviceType, fragment.device,
                    String.valueOf(fragment.distanceValue));
        }

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundRearSetupFragment");
        fragment.getNavigator().navigate(intent);
    }
}
