/*
 * Hosts the songs of one artist: titles the action bar with the artist name from the
 * "artistobject" extra, then adds a GooglePlayMusicTracksFragment.
 */
package com.solrovia.playfi.googleplaymusic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;

/**
 * Shows all the songs of an artist ("artistobject") of the library.
 */
public class GooglePlayMusicArtistTracksFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_activity_layout);
        findViews();
        // A missing extra, or one that is not a GooglePlayArtist, throws here before any fragment
        // is added.
        getSupportActionBar().setTitle(((com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist) getIntent().getSerializableExtra("artistobject")).getArtistName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A restored fragment is kept; a new one is added only into an empty container, with all
        // the intent's extras as arguments.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout) == null) {
            Fragment fragment = new GooglePlayMusicTracksFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainerLayout, fragment).commit();
        }
    }
}
