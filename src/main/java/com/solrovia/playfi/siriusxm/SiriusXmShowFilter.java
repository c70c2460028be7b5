package com.solrovia.playfi.siriusxm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SiriusXM show filter (live shows, On Demand shows, or both), kept in the app's preferences
 * so every show list uses the last choice.
 */
public class SiriusXmShowFilter {

    /**
     * The filter choices; their values are what the preferences hold.
     */
    public enum ShowFilterOption {
        BOTH_SELECTED(0),
        NOW_PLAYING_SELECTED(1),
        ON_DEMAND_SELECTED(2);

        private final int value;

        ShowFilterOption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final String PREFERENCES = "com.solrovia.playfi.siriusxm.show_filter";
    private static final String KEY = "filter";

    private final SharedPreferences preferences;

    public SiriusXmShowFilter(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public int getFilter() {
        return preferences.getInt(KEY, ShowFilterOption.BOTH_SELECTED.getValue());
    }

    public void setFilter(int filter) {
        preferences.edit().putInt(KEY, filter).apply();
    }
}
