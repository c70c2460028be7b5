package com.solrovia.playfi.surroundsound;

/**
 * The place of a speaker in a surround set: the front speaker (the sound bar or receiver), a left
 * or right rear speaker, or one stereo rear speaker. Passed between the surround screens as a
 * serializable intent extra.
 */
public enum SpeakerType {
    SPEAKER_TYPE_FRONT_DEVICE,
    SPEAKER_TYPE_SURROUND_LEFT_DEVICE,
    SPEAKER_TYPE_SURROUND_RIGHT_DEVICE,
    SPEAKER_TYPE_SURROUND_STEREO_DEVICE
}
