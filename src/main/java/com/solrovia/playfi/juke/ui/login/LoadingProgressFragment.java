/*
 * Shows a loading screen: it inflates the loading layout under the Juke loading theme and, on an
 * AppCompat host, blanks the action bar title and icon while keeping the Up arrow.
 */
package com.solrovia.playfi.juke.ui.login;

import android.content.Context;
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

public class LoadingProgressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = inflater.getContext();
        // Wraps the inflater's context so the layout below takes its attributes from the loading
        // theme rather than the host's.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.Theme_Juke_LoadingProgress);

        FragmentActivity activity = getActivity();
        // Only an AppCompat host has a support action bar to change; other hosts keep theirs as
        // is.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity localActivity = (AppCompatActivity) activity;

            ActionBar supportActionBar = localActivity.getSupportActionBar();
            supportActionBar.setTitle("");
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setIcon(new ColorDrawable(ContextCompat.getColor(ctw, android.R.color.transparent)));
        }

        // The inflater must come from the wrapper; the plain inflater would ignore the loading
        // theme.
        LayoutInflater ctwInflater = (LayoutInflater) ctw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Not attached here, because the fragment manager adds the returned view to the container.
        return ctwInflater.inflate(R.layout.generic_fragment_icon_loading, container, false);
    }

}
