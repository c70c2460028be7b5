/*
 * Hosts the Chromecast screens. On a fresh start it shows an information page if the launching
 * intent carries the setup-flow flag; otherwise it shows a list of zone-0 devices whose names mark
 * them as Google Cast. Fragments send actions through LocalBroadcastManager, and
 * ChromecastIntentReceiver, registered in onCreate and unregistered in onDestroy, turns them into
 * calls on this activity. Broadcasts that arrive while the activity is not resumed are queued in
 * pendingIntents and re-sent in onResume, so fragment changes only happen while resumed. Each
 * fragment is pushed on the back stack under its tag, which onBackPressed reads to choose between
 * popping and leaving.
 */
package com.solrovia.playfi.chromecast;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.chromecast.ui.ChromecastInformationFragment;
import com.solrovia.playfi.chromecast.ui.ChromecastSpeakerListFragment;
import com.solrovia.playfi.chromecast.ui.ChromecastSpeakerSelectFragment;
import com.solrovia.playfi.chromecast.util.ChromecastDeviceUtils;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.Expandable;
import com.solrovia.playfi.widget.Selectable;

import java.util.ArrayList;

public class ChromecastActivity extends PlayFiAppCompatActivityWithOptions {

    private BroadcastReceiver intentReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private FragmentManager fragmentManager;

    /**
     * Set in onResume and cleared in onPause; the receiver reads it to decide whether to handle an
     * intent now or queue it.
     */
    boolean resumed;
    // Intents received while paused; replayed in onResume().
    final ArrayList<Intent> pendingIntents = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log("ChromecastActivity", "onCreate() + " + savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_no_footer);

        initToolbar();

        fragmentManager = getSupportFragmentManager();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        boolean enteredFromSetupFlow = false;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // This is the same key ChromecastDeviceUtils puts on its setup broadcast; when it is
            // true, the information page is shown instead of the device list.
            enteredFromSetupFlow = extras.getBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
        }

        // Only on a fresh start: after recreation the fragment manager restores the existing back
        // stack, and adding again would push a second copy.
        if (savedInstanceState == null) {
            if (enteredFromSetupFlow) {
                showInformationFragment();
            } else {
                showSpeakerListFragment();
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.chromecast.launch_chromecast_select_action");
        intentFilter.addAction("com.solrovia.playfi.chromecast.launch_alexa_activity");

        intentReceiver = new ChromecastIntentReceiver(this);
        localBroadcastManager.registerReceiver(intentReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        AppLog.log("ChromecastActivity", "onDestroy()");
        super.onDestroy();

        // Guards against onDestroy running without the onCreate assignment having happened.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(intentReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        // Re-sending through the broadcast manager routes each intent through the receiver again,
        // which now sees resumed as true and acts on it.
        for (Intent intent : pendingIntents) {
            AppLog.log("ChromecastActivity", "onResume() - Process pending intent [" + intent + "]");
            localBroadcastManager.sendBroadcast(intent);
        }
        // Cleared afterwards so the same intents are not replayed on a later resume.
        pendingIntents.clear();
    }

    @Override
    protected boolean isOptionsMenuEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {

        // With more than one entry, the top entry's name is also its fragment's tag, because
        // showFragment uses one string for both. With one entry, for example only the first page,
        // back leaves for the main menu instead of popping to an empty container.
        int numFragments = fragmentManager.getBackStackEntryCount();
        if (numFragments > 1) {
            String currentTag = fragmentManager.getBackStackEntryAt(numFragments-1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(currentTag);
            // An Expandable fragment that is not expanded consumes the back press; nothing is
            // popped.
            if (fragment instanceof Expandable ? ((Expandable) fragment).isExpanded() : true ) {
                if (fragment instanceof Selectable) {
                    if (((Selectable) fragment).isSelected()) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setDisplayShowCustomEnabled(false);
                        }
                    }
                    fragmentManager.popBackStack();
                    refreshActionBar();
                }
                else {
                    switch (currentTag) {
                    }
                    fragmentManager.popBackStack();
                }
            }
        } else {
            returnToMainMenu(false);
        }
    }
    /**
     * Called by the receiver for the launch-alexa action; it puts a true flag in the result extras
     * and finishes, leaving any follow-up to the caller.
     */
    final void finishWithAlexaLaunch() {
        Bundle args = new Bundle();
        args.putBoolean("com.solrovia.playfi.chromecast.intent_extra_launch_alexa_acitivity_post_chromecast", true);
        setResultExtras(args);
        finishAfterTransition();
    }

    private void showSpeakerListFragment() {

        // If zone 0 has no qualifying device, a toast is shown and the activity finishes instead
        // of showing an empty list.
        if (ChromecastDeviceUtils.hasChromecastDeviceInZone()) {
            ChromecastSpeakerListFragment fragment = new ChromecastSpeakerListFragment();
            showFragment(fragment, "ChromecastSpeakerListFragment");
        } else {
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.Chromecast_Devices_Not_Found), Toast.LENGTH_SHORT).show();
            finishAfterTransition();
        }
    }

    private void showInformationFragment() {
        ChromecastInformationFragment fragment = new ChromecastInformationFragment();
        showFragment(fragment, "ChromecastInformationFragment");
    }

    private void returnToMainMenu(boolean reSetupFlow) {
        Bundle args = new Bundle();
        args.putBoolean("com.solrovia.playfi.ResetToMainMenu", reSetupFlow);
        finishWithTransition(ActivityLauncher.TransitionType.ZOOM_OUT, args);

        // finishWithReason runs only if the transition finish did not already mark the activity as
        // finishing.
        if (!isFinishing()) {
            finishWithReason("goToMainMenu()");
        }
    }

    /**
     * The back-stack name and the fragment tag are kept identical; onBackPressed depends on that
     * to find the top fragment.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }

    /**
     * The device goes in as a Serializable argument under the key that
     * ChromecastSpeakerSelectFragment reads in onAttach; no index is added, so that fragment's
     * devicePosition stays -1 and its subtitle uses the device's display name.
     */
    void showSpeakerSelectFragment(PlayFiDevice2 device) {
        Fragment fragment = new ChromecastSpeakerSelectFragment();

        Bundle bundle = new Bundle();

        bundle.putSerializable("com.solrovia.playfi.chromecast.intent_extra_playfi_device", device);
        fragment.setArguments(bundle);

        showFragment(fragment, "SpeakerChromecastFragment");
    }
}
