package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.surroundsound.SetupType;

/**
 * The setup question of a surround set whose rear is a receiver driving one or two passive
 * speakers: either answer sets up one rear device, the receiver.
 */
public class SurroundReceiverSetupFragment extends SurroundSetupFragment {

    @Override
    protected SetupType getTwoRearSetupType() {
        return SetupType.SETUP_TYPE_ONE_REAR;
    }

    @Override
    protected boolean hasRearReceiver() {
        return true;
    }
}
