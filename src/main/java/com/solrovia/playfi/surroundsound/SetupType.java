package com.solrovia.playfi.surroundsound;

/**
 * The kind of surround set the user chose to set up: one rear speaker or two (left and right).
 */
public enum SetupType {
    SETUP_TYPE_ONE_REAR,
    SETUP_TYPE_TWO_REAR
}
