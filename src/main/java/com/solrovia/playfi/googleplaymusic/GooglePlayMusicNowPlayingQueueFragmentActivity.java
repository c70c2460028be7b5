/*
 * Hosts the Google Play Music play queue in a GooglePlayMusicNowPlayingQueueFragment, titled Now
 * Playing. clearQueue empties the manager's queue and leaves the screen.
 */
package com.solrovia.playfi.googleplaymusic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;

/**
 * Shows the Google Play Music play queue.
 */
public class GooglePlayMusicNowPlayingQueueFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_activity_layout);
        findViews();
        getSupportActionBar().setTitle(R.string.Now_Playing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only once; after recreation the restored one stays, and it gets
        // the intent's extras as arguments.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout) == null) {
            Fragment fragment = new GooglePlayMusicNowPlayingQueueFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainerLayout, fragment).commit();
        }
    }

    /**
     * Empties the play queue and closes the screen.
     */
    void clearQueue() {
        // The queue is cleared through the manager before finishing, so the screen never closes
        // with the queue left in place.
        com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager.getInstance().clearQueue();
        finish();
    }
}
