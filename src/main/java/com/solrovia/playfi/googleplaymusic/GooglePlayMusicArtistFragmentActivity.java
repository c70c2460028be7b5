package com.solrovia.playfi.googleplaymusic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;

/**
 * Shows an artist ("artistobject") of the library: the albums and a row for all the artist's songs.
 */
public class GooglePlayMusicArtistFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_activity_layout);
        findViews();
        getSupportActionBar().setTitle(((com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist) getIntent().getSerializableExtra("artistobject")).getArtistName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout) == null) {
            Fragment fragment = new GooglePlayMusicAlbumListFragment2();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainerLayout, fragment).commit();
        }
    }

    /**
     * The connection alert was confirmed: the artist cannot be shown.
     */
    void onConnectionErrorConfirmed() {
        finish();
    }
}
