/*
 * Converts between raw time values and text: formatTimestamp turns epoch milliseconds into a
 * local-time string with a colon in the zone offset, and parseDuration turns a "PT…" duration into
 * whole seconds. The two methods are independent and need no call order; the only shared state is
 * the static formatter, which only formatTimestamp uses.
 */
package com.solrovia.playfi.sdk.juke;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Used for common formatting of timestamps
 */
class TimeFormatter {
    /**
     * The pattern yields 19 characters of date and time followed by a five-character offset such
     * as "+0100", 24 in all, and formatTimestamp relies on that fixed layout.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

    /**
     *
     * Formats a given timestamp.
     *
     * @param epochTime The time as an epoch in milliseconds.
     *
     * @return The time formatted as a string in the form "yyyy-MM-dd'T'HH:mm:ss" followed by the zone offset
     *         written with a colon (e.g. "+01:00").
     *
     */
    static String formatTimestamp(long epochTime) {
        // Calendar.getInstance uses the default time zone, so the offset written is the device's
        // zone offset for that instant.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epochTime);
        String str = dateFormat.format(cal.getTime());

        // Index 22 falls between the offset's sign and hour digits and its minute digits, so a
        // formatted offset "+0100" becomes "+01:00".
        return str.substring(0, 22) + ":" + str.substring(22);
    }

    /**
     * Parses a duration string of the form "PT[n]H[n]M[n]S" (case-insensitive, seconds may carry a fraction).
     *
     * @return The duration in whole seconds.
     *
     */
    static long parseDuration (String durationString) {
        String hours = null;
        String minutes = null;
        String seconds = null;

        int durationLength = durationString.length();
        // Minimum length is 4 chars (e.g. "PT1S"), ending with an H, M or S unit
        if (durationLength < 4 || (durationString.charAt(0) != 'P' && durationString.charAt(0) != 'p')
                || (durationString.charAt(1) != 'T' && durationString.charAt(1) != 't')
                || (durationString.charAt(durationLength - 1) != 'H' && durationString.charAt(durationLength - 1) != 'h'
                && durationString.charAt(durationLength - 1) != 'M' && durationString.charAt(durationLength - 1) != 'm'
                && durationString.charAt(durationLength - 1) != 'S' && durationString.charAt(durationLength - 1) != 's')) {
            throw new IllegalArgumentException("Invalid format: \"" + durationString + "\"");
        }
        // Units are taken in H, M, S order, and each number is the text between the previous unit
        // letter (or the "PT" prefix ending at index 2) and its own letter. Upper case is searched
        // first, so if both cases of a letter appear, the upper-case one is used.
        if (durationString.contains("H") || durationString.contains("h")) {
            int idx = durationString.indexOf('H');
            if (idx == -1) {
                idx = durationString.indexOf('h');
            }
            hours = durationString.substring(2, idx);
            if (durationString.contains("M") || durationString.contains("m")) {
                if (durationString.contains("S") || durationString.contains("s")) {
                    int idx1 = durationString.indexOf('M');
                    if (idx1 == -1) {
                        idx1 = durationString.indexOf('m');
                    }
                    // For "PT1H30M15S", idx is 3 and idx1 is 6, giving hours "1", minutes "30" and
                    // seconds "15".
                    minutes = durationString.substring(idx + 1, idx1);
                    seconds = durationString.substring(idx1 + 1, durationLength - 1);
                } else {
                    // Without an S the string must end in M, so the minutes run up to the last
                    // character: "PT1H30M" gives minutes "30".
                    minutes = durationString.substring(idx + 1, durationLength - 1);
                }
            } else if (durationString.contains("S") || durationString.contains("s")) {
                seconds = durationString.substring(idx + 1, durationLength - 1);
            }
        } else if (durationString.contains("M") || durationString.contains("m")) {
            int idx = durationString.indexOf('M');
            if (idx == -1) {
                idx = durationString.indexOf('m');
            }
            minutes = durationString.substring(2, idx);
            if (durationString.contains("S") || durationString.contains("s")) {
                seconds = durationString.substring(idx + 1, durationLength - 1);
            }
        } else if (durationString.contains("S") || durationString.contains("s")) {
            int idx = durationString.indexOf('S');
            if (idx == -1) {
                idx = durationString.indexOf('s');
            }
            seconds = durationString.substring(2, idx);
        }

        long duration = 0;
        if (hours != null) {
            for (int i = 0; i < hours.length(); i++) {
                if (hours.charAt(i) < '0' || hours.charAt(i) > '9') {
                    throw new IllegalArgumentException("Invalid format: \"" + durationString + "\"");
                }
            }
            // A unit with no digits, as in "PTH", leaves an empty part that is skipped, so that
            // string returns 0 rather than throwing.
            if (!TextUtils.isEmpty(hours)) {
                duration += Long.parseLong(hours) * 3600L;
            }
        }
        if (minutes != null) {
            for (int i = 0; i < minutes.length(); i++) {
                if (minutes.charAt(i) < '0' || minutes.charAt(i) > '9') {
                    throw new IllegalArgumentException("Invalid format: \"" + durationString + "\"");
                }
            }
            if (!TextUtils.isEmpty(minutes)) {
                duration += Long.parseLong(minutes) * 60L;
            }
        }
        // Seconds may hold at most one dot, and not in first place: "PT2.5S" finds the dot at
        // index 1 and adds 2, while ".5" or "1.2.3" throw.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(seconds)) {
            int dotIdx = -1;
            for (int i = 0; i < seconds.length(); i++) {
                if (seconds.charAt(i) < '0' || seconds.charAt(i) > '9') {
                    if (i <= 0 || seconds.charAt(i) != '.' || dotIdx != -1) {
                        throw new IllegalArgumentException("Invalid format: \"" + durationString + "\"");
                    }
                    dotIdx = i;
                }
            }
            // Fractional seconds are truncated
            duration += dotIdx > 0 ? (Long.parseLong(seconds.substring(0, dotIdx))) : Long.parseLong(seconds);
        }
        // For "PT1H30M" the sum is 3600 + 1800 = 5400. Long.parseLong throws NumberFormatException
        // when a part is too large for a long.
        return duration;
    }
}
