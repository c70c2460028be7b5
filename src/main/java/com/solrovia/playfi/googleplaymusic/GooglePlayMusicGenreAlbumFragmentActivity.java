/*
 * Hosts the albums of one genre: titles the action bar from the "genreobject" extra and adds a
 * GooglePlayMusicGenreAlbumListFragment. retry can later swap in a fresh copy.
 */
package com.solrovia.playfi.googleplaymusic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;

/**
 * Shows the albums of a genre ("genreobject") of the library.
 */
public class GooglePlayMusicGenreAlbumFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_activity_layout);
        findViews();
        // The extra must be a GooglePlayGenre, or this line throws before a fragment exists.
        getSupportActionBar().setTitle(((com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre) getIntent().getSerializableExtra("genreobject")).getGenreName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only an empty container gets a fragment, so recreation keeps the one the fragment
        // manager restored.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout) == null) {
            Fragment fragment = new GooglePlayMusicGenreAlbumListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainerLayout, fragment).commit();
        }
    }

    /**
     * The connection alert was confirmed: loads the genre again in a new fragment.
     */
    void retry() {
        Fragment fragment = new GooglePlayMusicGenreAlbumListFragment();
        fragment.setArguments(getIntent().getExtras());
        // replace removes the current fragment before adding the new one, so a retry never stacks
        // lists. It skips the empty-container check on purpose, and the commit runs
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainerLayout, fragment).commit();
    }
}
