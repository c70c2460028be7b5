package com.solrovia.playfi.googleplaymusic.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The rows of the Google Play Music main menu: one title each, in the given row layout.
 */
public class MainMenuAdapter extends ArrayAdapter<String> {

    public MainMenuAdapter(Context context, int layout, List<String> items) {
        super(context, layout, android.R.id.text1, items);
    }
}
