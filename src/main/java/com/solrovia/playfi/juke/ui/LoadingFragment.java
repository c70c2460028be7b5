/*
 * Shows a loading layout and, when hosted by an AppCompatActivity with an action bar, blanks the
 * title, shows the up button and sets a transparent icon so only the progress view stands out.
 */
package com.solrovia.playfi.juke.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;

/**
 * A {@link androidx.fragment.app.Fragment} that shows a loading progress layout.
 */
public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The wrapper with the loading theme is used only to resolve the transparent color; the
        // layout itself is inflated with the given inflater.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Juke_LoadingProgress);

        FragmentActivity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;

            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);

                // A transparent ColorDrawable replaces any icon left by the previous screen.
                int color = ContextCompat.getColor(wrapper, android.R.color.transparent);
                actionBar.setIcon(new ColorDrawable(color));
            }
        }

        return inflater.inflate(R.layout.generic_fragment_loading, container, false);
    }
}
