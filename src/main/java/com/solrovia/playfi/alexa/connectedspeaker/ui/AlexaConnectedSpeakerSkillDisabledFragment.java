/*
 * Configures the skill screen shown after setup finishes without registration: an enable-skill
 * button, the disabled explanation with step-by-step instructions, the illustration and a visible
 * primary action, with an empty secondary text.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.dish.playfi.R;

public class AlexaConnectedSpeakerSkillDisabledFragment extends AbsAlexaConnectedSpeakerSkillFragment {

    @Override
    protected String getLogTag() {
        return "AlexaConnectedSpeakerSkillEnabledFragment";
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
        return R.string.Alexa_PlayFi_Skill_Instruction_Explain_Disabled;
    }

    @Override
    protected int getStepsTextRes() {
        // Unlike the enabled screen, this one supplies instruction steps.
        return R.string.Alexa_PlayFi_Skill_Instruction_Steps;
    }

    @Override
    protected boolean isPrimaryActionVisible() {
        return true;
    }

    @Override
    protected int getSecondaryTextRes() {
        return R.string.Empty_String;

    }
}
