/*
 * Maps RepeatMode to a stored int and back for Room: REPEAT_OFF is 0, REPEAT_ONE is 1 and
 * REPEAT_ALL is 2. Any int outside 1 and 2 reads back as REPEAT_OFF.
 */
package com.solrovia.playfi.preset.data.a;

import androidx.room.TypeConverter;

import com.solrovia.playfi.sdk.controller.RepeatMode;

/**
 * Converts {@link RepeatMode} values to and from stored integers.
 */
public class RepeatModeConverter {

    @TypeConverter
    public static RepeatMode toRepeatMode(final int value) {
        // An unknown stored value such as 7 falls through to default and reads back as REPEAT_OFF
        // rather than failing.
        switch(value) {
            case 1:
                return RepeatMode.REPEAT_ONE;
            case 2:
                return RepeatMode.REPEAT_ALL;
            case 0:
            default:
                return RepeatMode.REPEAT_OFF;
        }
    }

    @TypeConverter
    public static int toIndex(final RepeatMode repeatMode) {
        // repeatMode must not be null, because a switch on a null enum throws
        // NullPointerException. Each of the three values survives a round trip through
        // toRepeatMode.
        switch (repeatMode) {
            case REPEAT_ONE:
                return 1;
            case REPEAT_ALL:
                return 2;
            case REPEAT_OFF:
            default:
                return 0;
        }
    }
}
