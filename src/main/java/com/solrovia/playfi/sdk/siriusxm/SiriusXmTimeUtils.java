package com.solrovia.playfi.sdk.siriusxm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and formats the dates and durations that SiriusXM sends: dates as "yyyy-MM-dd'T'HH:mm:ss"
 * (UTC) or "yyyy-MM-dd", durations as "h:mm:ss", "mm:ss" or seconds.
 */
public final class SiriusXmTimeUtils {

    private SiriusXmTimeUtils() {
    }

    /**
     * The date, or null when it can't be read.
     */
    static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    public static long parseDurationSeconds(String duration) {
        return SiriusXMManager.parseDurationMs(duration) / 1000;
    }

    /** "Jan 10, 2026"; the text itself when it isn't a date. */
    public static String formatDate(String date) {
        return format(date, "MMM d, yyyy");
    }

    /** "Saturday, Jan 10". */
    public static String formatAirDate(String date) {
        return format(date, "EEEE, MMM d");
    }

    /** "7:30 AM". */
    public static String formatAirTime(String date) {
        return format(date, "h:mm a");
    }

    private static String format(String date, String pattern) {
        Date parsed = parseDate(date);
        return parsed == null ? date : new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
    }

    /**
     * Whether the show that started at airDate and lasts duration is on the air now.
     */
    public static boolean isLive(String airDate, String duration) {
        Date start = parseDate(airDate);
        if (start == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        return now >= start.getTime() && now < start.getTime() + SiriusXMManager.parseDurationMs(duration);
    }

    public static boolean isAiringNow(String airDate, String duration) {
        return isLive(airDate, duration);
    }

    /**
     * The time left until expiry: whole days, total hours, hours of the last day, minutes of the
     * last hour (all 0 once expired or when the date can't be read).
     */
    public static ArrayList<Object> getRemainingTime(String expiryDate, long nowMillis) {
        Date expiry = parseDate(expiryDate);
        long left = expiry == null ? 0 : Math.max(0, expiry.getTime() - nowMillis);
        long minutes = left / 60000;
        ArrayList<Object> result = new ArrayList<>();
        result.add(minutes / (24 * 60));
        result.add(minutes / 60);
        result.add((minutes / 60) % 24);
        result.add(minutes % 60);
        return result;
    }
}
