/*
 * Hosts the track list of one playlist, passed in the launching intent as a GooglePlayPlaylist
 * under "GoogleplayPlaylistObj". Creation sets the shared layout, configures the action bar from
 * the playlist name, and adds or reattaches one GooglePlayPlaylistTracksListFragment under a tag
 * built from the container id and the PLAYLISTS_TRACKS position, forwarding the intent extras as
 * its arguments. The options menu opens search or settings, asks the fragment found by that tag to
 * reload its playlist, and hides clear search; confirming a connection error closes the screen.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;

public class GooglePlayPlaylistTracksListFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix4 = "GooglePlayPlaylistTracksListFragmentActivity - ";

    /**
     * Example: container id C and position P give "android:switcher:C:P"; setupFragment and the
     * refresh action both build the tag here so they always address the same fragment.
     */
    private String getFragmentTag(int viewId, int iPosition){
        return "android:switcher:" + viewId + ":" + iPosition;
    }

    private void setupFragment() {
        setContentView(R.layout.generic_fragment_activity_layout);

        // The whole extras bundle, playlist included, becomes the new fragment's arguments.
        Bundle extras = getIntent().getExtras();

        /**
         *    Setup references
         */
        findViews();
        setupActionBar();

        Fragment mFragment;

        /**
         *    Check if fragment manager and transaction already exist, if not, create them
         */
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        mFragment = fragmentManager.findFragmentByTag(getFragmentTag(R.id.fragmentContainerLayout, GooglePlayMusicFragmentType.PLAYLISTS_TRACKS.getPosition()));

        // A reattached fragment keeps the arguments it got when first added; the current extras go
        // only to a newly made fragment.
        if (mFragment != null) {
            fragmentTransaction.attach(mFragment);
        } else {
            // Add the fragment
            mFragment = Fragment.instantiate(this, GooglePlayPlaylistTracksListFragment.class.getName());
            mFragment.setArguments(extras);
            fragmentTransaction.add(R.id.fragmentContainerLayout, mFragment, getFragmentTag(R.id.fragmentContainerLayout, GooglePlayMusicFragmentType.PLAYLISTS_TRACKS.getPosition()));
        }
        fragmentTransaction.commit();
    }

    private void setupActionBar() {
        // The intent must carry the playlist under this key; getSerializableExtra returns null
        // when it is missing and the title line would then throw.
        GooglePlayPlaylist googlePlayPlaylist = (GooglePlayPlaylist) getIntent().getSerializableExtra("GoogleplayPlaylistObj");

        getSupportActionBar().show();

        getSupportActionBar().setTitle(googlePlayPlaylist.getPlaylistName());
        // The playlist name is set as title but its display is turned off, while the up arrow is
        // enabled.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateControls is inherited; it is rerun here because a configuration change the
        // activity handles itself does not recreate it.
        updateControls();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.google_play_music_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search: {
                Intent i = new Intent(this, GooglePlayMusicSearchFragmentActivity.class);
                startActivityForResult(i, 0);
                return true;
            }

            case R.id.action_settings: {
                Intent i = new Intent(this, GooglePlayMusicSettingsFragmentActivity.class);
                startActivityForResult(i, 0);
                return true;
            }

            case R.id.action_refresh: {
                String tagName = getFragmentTag(R.id.fragmentContainerLayout, GooglePlayMusicFragmentType.PLAYLISTS_TRACKS.getPosition());
                // Found by the same tag used in setupFragment; when none exists the reload is
                // skipped but the item still counts as handled.
                GooglePlayPlaylistTracksListFragment pneMyLibraryPlaylistTracksFragment = (GooglePlayPlaylistTracksListFragment) fragmentManager.findFragmentByTag(tagName);
                if (!(pneMyLibraryPlaylistTracksFragment == null)) {
                    pneMyLibraryPlaylistTracksFragment.refreshPlaylist();
                }
                return true;
            }

            default:
                break;
        }
        // Unhandled ids go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        /**
         *    Hide the clear search option
         */
        MenuItem clearSearchButton = menu.findItem(R.id.action_clear_search);
        // The shared menu must contain action_clear_search, since findItem returns null otherwise.
        clearSearchButton.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The connection alert was confirmed: the playlist cannot be shown.
     */
    void onConnectionErrorConfirmed() {
        // Ending the activity returns to the screen that launched it.
        finish();
    }
}
