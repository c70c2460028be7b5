/*
 * Configures the skill screen reached when setup finishes registered: a discover-devices button,
 * the enabled explanation and illustration, and a visible primary action.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import com.dish.playfi.R;

public class AlexaConnectedSpeakerSkillEnabledFragment extends AbsAlexaConnectedSpeakerSkillFragment {

    @Override
    protected String getLogTag() {
        return "AlexaConnectedSpeakerSkillEnabledFragment";
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.Alexa_Discover_Devices;
    }

    @Override
    protected int getIllustrationRes() {
        return R.drawable.play_fi_skill_illustration;
    }

    @Override
    protected int getExplainTextRes() {
        return R.string.Alexa_PlayFi_Skill_Instruction_Explain_Enabled;
    }

    @Override
    protected int getStepsTextRes() {
        // Both the steps and the secondary text point at the empty string resource here.
        return R.string.Empty_String;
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
