/*
 * Hosts the playlist list screen: creation sets the shared fragment layout, configures the action
 * bar, and adds or reattaches one GooglePlayPlaylistListFragment under a tag built from the
 * container id and the PLAYLISTS position. The options menu hides its clear-search entry, opens
 * the search or settings screen, and on refresh finds the fragment again by that same tag and asks
 * it to reload.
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

public class GooglePlayPlaylistListFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix3 = "GooglePlayPlaylistListFragmentActivity - ";

    /**
     * Example: container id C and position P give "android:switcher:C:P"; setupFragment and the
     * refresh action both build the tag here so they address the same fragment.
     */
    private String getFragmentTag(int viewId, int iPosition){
        return "android:switcher:" + viewId + ":" + iPosition;
    }

    /**
     * Order matters: the layout must be set before findViews and before anything is added to
     * fragmentContainerLayout.
     */
    private void setupFragment() {
        setContentView(R.layout.generic_fragment_activity_layout);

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

        // After the activity is recreated the fragment manager may already hold the fragment under
        // this tag; attaching it avoids adding a second copy.
        mFragment = fragmentManager.findFragmentByTag(getFragmentTag(R.id.fragmentContainerLayout, GooglePlayMusicFragmentType.PLAYLISTS.getPosition()));

        if (mFragment != null) {
            fragmentTransaction.attach(mFragment);
        } else {
            // Add the fragment
            mFragment = Fragment.instantiate(this, GooglePlayPlaylistListFragment.class.getName());
            fragmentTransaction.add(R.id.fragmentContainerLayout, mFragment, getFragmentTag(R.id.fragmentContainerLayout, GooglePlayMusicFragmentType.PLAYLISTS.getPosition()));
        }
        fragmentTransaction.commit();
    }

    private void setupActionBar() {
        getSupportActionBar().show();

        getSupportActionBar().setTitle(getResources().getString(R.string.Playlists));
        // The title is set but its display is turned off, while the up arrow is enabled.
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
        // Inflates the shared menu; onPrepareOptionsMenu then hides the entry this screen does not
        // use.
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
                // Both search and settings are launched with request code 0.
                startActivityForResult(i, 0);
                return true;
            }

            case R.id.action_settings: {
                Intent i = new Intent(this, GooglePlayMusicSettingsFragmentActivity.class);
                startActivityForResult(i, 0);
                return true;
            }

            case R.id.action_refresh: {
                String tagName = getFragmentTag(R.id.fragmentContainerLayout, GooglePlayMusicFragmentType.PLAYLISTS.getPosition());
                // The cast assumes the tagged fragment is a GooglePlayPlaylistListFragment; when
                // none is found the refresh is skipped but the item still counts as handled.
                GooglePlayPlaylistListFragment pneMyLibraryPlaylistsFragment = (GooglePlayPlaylistListFragment) fragmentManager.findFragmentByTag(tagName);
                if (!(pneMyLibraryPlaylistsFragment == null)) {
                    pneMyLibraryPlaylistsFragment.refresh();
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        /**
         *    Hide the clear search option
         */
        MenuItem clearSearchButton = menu.findItem(R.id.action_clear_search);
        // The menu must contain action_clear_search, since findItem returns null otherwise.
        clearSearchButton.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
