/*
 * Placeholder shown while search results load: it blanks the action bar title and background and
 * inflates the generic loading layout.
 */
package com.solrovia.playfi.amazon.ui.search;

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

public class SearchResultsLoadingFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        // The themed wrapper is used only to resolve the transparent color; the layout itself is
        // inflated with the original inflater.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(layoutInflater.getContext(), R.style.Theme_Amazon);

        // blank out the action bar while loading
        FragmentActivity activity = getActivity();
        // Without an AppCompatActivity or an action bar, the bar is left untouched and only the
        // loading layout is returned.
        if (activity instanceof AppCompatActivity)
        {
            ActionBar actionBar = ( (AppCompatActivity) activity ).getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setTitle("");
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setIcon(new ColorDrawable(ContextCompat.getColor(contextThemeWrapper, android.R.color.transparent)));
            }
        }

        // attachToRoot is false, so the container adds the returned view itself.
        return layoutInflater.inflate(R.layout.generic_fragment_loading, viewGroup, false);
    }
}
