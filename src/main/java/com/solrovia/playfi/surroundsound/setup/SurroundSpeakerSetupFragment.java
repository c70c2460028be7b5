package com.solrovia.playfi.surroundsound.setup;

/**
 * The speaker setup question of a surround set whose rears are wireless speakers: one rear speaker
 * or two, as {@link SurroundSetupFragment} asks it.
 */
public class SurroundSpeakerSetupFragment extends SurroundSetupFragment {
}
