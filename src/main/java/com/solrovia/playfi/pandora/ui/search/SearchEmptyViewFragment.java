/*
 * Placeholder shown before any search text is entered. It inflates a plain empty-view text layout
 * and, when the host is an AppCompatActivity with a support action bar, resets the up indicator to
 * the theme's homeAsUpIndicator.
 */
package com.solrovia.playfi.pandora.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;

/**
 * The default view shown before any user input.
 * 
 */

public class SearchEmptyViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                // The icon is resolved from the activity's current theme attribute, so it follows
                // whatever theme is applied.
                bar.setHomeAsUpIndicator(AppSession.getThemeResourceId(activity, R.attr.homeAsUpIndicator));
            }
        }
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.generic_emptyview_text, container, false);
    }

}
