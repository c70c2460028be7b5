/*
 * Shows a loading layout while the Home screen data loads. A theme wrapper is built first so that
 * both the transparent colour and the inflated view come from the Rhapsody Home theme rather than
 * the host's theme. When the host is an AppCompatActivity with a support action bar, the bar gets
 * an empty string, true, and a transparent drawable before the layout is returned.
 */
package com.solrovia.playfi.rhapsody.ui.login;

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
 * Fragment to display a loading indicator while the Home screen data is loading.
 *
 * */
public class HomeLoadingFragment extends Fragment {

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container,
                              final Bundle savedInstanceState ) {

        // Everything below resolves through this wrapper, so the loading layout picks up the
        // Rhapsody Home theme even if the host uses another theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( inflater.getContext(), R.style.Theme_Rhapsody_Home );

        final FragmentActivity activity = getActivity();
        // The action bar calls are skipped entirely for other activity types or when no support
        // action bar exists.
        if ( activity instanceof AppCompatActivity ) {

            final AppCompatActivity aca = (AppCompatActivity) activity;
            final ActionBar ab = aca.getSupportActionBar();
            if ( ab != null ) {

                ab.setTitle( "" );
                ab.setDisplayHomeAsUpEnabled( true );
                ab.setIcon( new ColorDrawable( ContextCompat.getColor( contextThemeWrapper, android.R.color.transparent ) ) );
            }
        }

        // The inflater is taken from the themed wrapper rather than using the passed inflater,
        // which carries only the host's theme; attachToRoot is false because the fragment manager
        // attaches the view.
        return ((LayoutInflater) contextThemeWrapper.getSystemService( Context.LAYOUT_INFLATER_SERVICE ))
                .inflate( R.layout.generic_fragment_icon_loading , container, false );
    }
}
