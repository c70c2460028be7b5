/*
 * Shows a loading indicator inflated with the Qobuz theme. While its view exists, it sets the
 * support action bar to an empty title, a back arrow, a transparent icon and a white background.
 * When the view is destroyed, the background is set back to the Qobuz accent color.
 */
package com.solrovia.playfi.qobuz.ui.login;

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

/**
 * A fragment that shows a loading indicator in the Qobuz theme.
 *
 */
public class LoadingFragment extends Fragment {
    
    @Override
    public void onDestroyView() {
        // The background is reset before super.onDestroyView, and only if the host is an
        // AppCompatActivity with an action bar.
        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if(actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.qobuz_material_colorAccent)));
            }
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This themed context is used both for the icon color and for inflating the layout, so the
        // loading view gets the Qobuz theme whatever the activity's own theme is.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Qobuz);

        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            // An empty title, together with the transparent icon below, leaves only the back arrow
            // on the white bar.
            actionBar.setTitle(getString(R.string.Empty_String));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_light);
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.qobuz_white)));
            actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(contextThemeWrapper, android.R.color.transparent)));
        }

        // The inflater is taken from the themed context rather than using the one passed in, so
        // the Qobuz theme applies to the inflated views.
        LayoutInflater themedInflater = (LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with attachToRoot set to false because the fragment manager adds
        // the returned view to the container itself.
        return themedInflater.inflate(R.layout.generic_fragment_icon_loading, container, false);
    }
}
