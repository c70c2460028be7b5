/*
 * Hosts the album screen: titles the action bar with the album passed as the "albumobject" extra,
 * then adds a GooglePlayMusicAlbumListFragment.
 */
package com.solrovia.playfi.googleplaymusic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;

/**
 * Shows an album ("albumobject") of the library: its tracks, to play, shuffle or queue.
 */
public class GooglePlayMusicAlbumFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_activity_layout);
        findViews();
        // The extra must be a GooglePlayAlbum. If it is missing, getAlbumTitle throws
        // NullPointerException; if it is another type, the cast throws ClassCastException.
        getSupportActionBar().setTitle(((com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum) getIntent().getSerializableExtra("albumobject")).getAlbumTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation, the fragment manager restores the existing fragment, so a second one
        // is added only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout) == null) {
            Fragment fragment = new GooglePlayMusicAlbumListFragment();
            // The fragment gets all of the intent's extras, albumobject included, as its
            // arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainerLayout, fragment).commit();
        }
    }
}
