/*
 * Configures DialogHost for a one-or-two rear speaker choice without a rear receiver. It maps the
 * choices to SETUP_TYPE_ONE_REAR and SETUP_TYPE_TWO_REAR, with thresholds 1 and 2.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.dish.playfi.R;
import com.solrovia.playfi.surroundsound.SetupType;

public class SurroundSetupFragment extends DialogHost {

    @Override
    protected SetupType getOneRearSetupType() {
        return SetupType.SETUP_TYPE_ONE_REAR;
    }

    @Override
    protected SetupType getTwoRearSetupType() {
        return SetupType.SETUP_TYPE_TWO_REAR;
    }

    @Override
    protected int getOneRearThreshold() {
        return 1;
    }

    @Override
    protected int getTwoRearThreshold() {
        return 2;
    }

    @Override
    protected int getMenuResId() {
        // Returns the one-speaker wizard drawable. The question string comes from getIconResId,
        // the two-speaker drawable from getSubtextResId and its label from getDefaultIconResId.
        return R.drawable.surround_sound_wizard_speaker_one;
    }

    @Override
    protected int getTextResId() {
        return R.string.Im_Setting_Up_One_Play_Fi_Speakers;
    }

    @Override
    protected int getIconResId() {
        return R.string.Are_You_Setting_Up_One_Or_Two_PlayFi_Speakers;
    }

    @Override
    protected int getSubtextResId() {
        return R.drawable.surround_sound_wizard_speaker_two;
    }

    @Override
    protected int getDefaultIconResId() {
        return R.string.Im_Setting_Up_Two_Play_Fi_Speakers;
    }

    @Override
    protected boolean hasRearReceiver() {
        // Reports that this variant has no rear receiver.
        return false;
    }
}
