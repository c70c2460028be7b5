/*
 * Reasons sent with a playback event report (why playback started or stopped); the value is the reason code the music service expects.
 */
package com.solrovia.playfi.sdk.amazon;

public enum GroupSettings {
    USER_SELECT_TRACK(0),
    USER_SELECT_PLAYABLE(1),
    AUTO_ADVANCE(2),
    USER_ADVANCE(3),
    USER_ADVANCE_BACKWARD(4),
    RESUME(5),
    BUFFER_UNDER_FLOW(6),
    FINISH(7),
    USER_STOP(8),
    USER_PAUSE(9),
    SYSTEM_PAUSE(10),
    SYSTEM_STOP(11),
    USER_ADVANCE_STOP(12),
    USER_ADVANCE_BACKWARD_STOP(13),
    USER_INACTIVE(14),
    ERROR_REASON(15),
    USER_SEEK(16),
    USER_SEEK_STOP(17);

    private final int value;

    GroupSettings(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
