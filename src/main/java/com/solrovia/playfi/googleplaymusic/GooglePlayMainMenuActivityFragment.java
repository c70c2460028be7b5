package com.solrovia.playfi.googleplaymusic;

import android.content.Intent;
import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;

/**
 * The Google Play Music start screen: asks for the account first when none is signed in, then
 * shows the main menu (my library, playlists, settings) once the library is loaded.
 */
public class GooglePlayMainMenuActivityFragment extends PlayFiAppCompatActivityWithMasterVolume {

    static final int REQUEST_LOGIN = 1;

    private GooglePlayMainMenuListFragment menuFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_activity_layout);
        getSupportActionBar().setTitle(R.string.Google_Play_Music);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        menuFragment = (GooglePlayMainMenuListFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
        if (menuFragment == null) {
            menuFragment = new GooglePlayMainMenuListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainerLayout, menuFragment).commitNow();
        }
        if (GooglePlayMusicManager.getInstance().isLoggedIn()) {
            menuFragment.loadMainMenu();
        } else {
            startActivityForResult(new Intent(this, GooglePlayLoginFragmentActivity.class), REQUEST_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                menuFragment.loadMainMenu();
            } else {
                finish();
            }
        } else if (resultCode == 673) {
            // a screen found the session gone: sign in again
            startActivityForResult(new Intent(this, GooglePlayLoginFragmentActivity.class), REQUEST_LOGIN);
        }
    }

    /**
     * The network alert was confirmed: nothing can be shown without the library.
     */
    void onDialogConfirmed() {
        finish();
    }
}
