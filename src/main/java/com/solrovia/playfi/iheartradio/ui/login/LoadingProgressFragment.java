/*
 * Builds the loading view in the iHeartRadio theme and, while creating that view, sets the host's
 * action bar title.
 */
package com.solrovia.playfi.iheartradio.ui.login;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;

/**
 * Shows that iHeartRadio starts (the sign-in with the kept user runs) in the iHeartRadio theme.
 */
public class LoadingProgressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wrapping the inflater's context applies Theme_IHeartRadio to this layout alone, whatever
        // theme the host activity has.
        ContextThemeWrapper themed = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_IHeartRadio);
        // The title is set only when the host is an AppCompatActivity that has a support action
        // bar; otherwise the bar is left untouched.
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.IHeartRadio);
            }
        }
        return inflater.cloneInContext(themed).inflate(R.layout.generic_fragment_icon_loading, container, false);
    }
}
