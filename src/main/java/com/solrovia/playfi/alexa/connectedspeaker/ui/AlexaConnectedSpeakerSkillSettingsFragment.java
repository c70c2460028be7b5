/*
 * Configures the skill settings screen: the primary action is hidden, the secondary text carries
 * the sign-in label, and the subtitle names the device when one is set.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.dish.playfi.R;

public class AlexaConnectedSpeakerSkillSettingsFragment extends AbsAlexaConnectedSpeakerSkillFragment {

    @Override
    protected CharSequence getSubtitle() {
        // Without a device, the subtitle falls back to the same enable-skill text that the button
        // uses.
        if (mDevice != null) {
            return mDevice.getName();
        }

        return getThemedContext().getResources().getString(getButtonTextRes());
    }

    @Override
    protected String getLogTag() {
        return "AlexaConnectedSpeakerSkillSettingsFragment";
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.Alexa_Enable_PlayFi_Skill;
    }

    @Override
    protected int getIllustrationRes() {
        return R.drawable.play_fi_skill_illustration;
    }

    @Override
    protected int getExplainTextRes() {
        return R.string.Alexa_PlayFi_Skill_Sign_In_Description;
    }

    @Override
    protected int getStepsTextRes() {
        return R.string.Empty_String;
    }

    @Override
    protected int getSecondaryTextRes() {
        return R.string.Alexa_PlayFi_Skill_Sign_In;
    }

    @Override
    protected boolean isPrimaryActionVisible() {
        // Hidden here, unlike on the disabled and enabled skill screens.
        return false;
    }
}
