/*
 * Hosts the transfer screen. onCreate reads the SlingData and the target Zone from the launch
 * extras, blurs the content behind a BlurView, and on a fresh start places a SlingTransferFragment
 * in the container. A local receiver for the exit action is registered in onCreate and removed in
 * onDestroy. Intents in pendingIntents survive a saved state and are broadcast, then cleared, on
 * the next resume. Back presses do nothing. onResumeFragments asks for the transfer dialog by
 * local broadcast when the login flag is set or playback is paused.
 */
package com.solrovia.playfi.slinging.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.widget.Selectable;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;

public class SlingActivity extends AppCompatActivity {

    private FragmentManager fragmentManager;
    private BroadcastReceiver slingReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Package-private, so other classes in this package can read it. It is set in onResume and
     * cleared in onPause.
     */
    boolean resumed;
    /**
     * Broadcasts held until the next onResume, which sends each one and then empties the list. The
     * list is kept across recreation through the saved instance state.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * Hands resultValue to MainActivity in the launch bundle and starts it with a fade-out
     * transition.
     */
    private void startMainActivity(int resultValue) {
        Bundle args = new Bundle();
        args.putInt("com.solrovia.playfi.ActivityResultValue",resultValue);
        ActivityLauncher.launchActivity(this, MainActivity.class,
                ActivityLauncher.TransitionType.FADE_OUT,args);
    }

    /**
     * MainActivity is started first. finishAfterTransition then closes this activity once its exit
     * transition has run.
     */
    final void finishToMain() {
        startMainActivity(-666);
        finishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sling_activity_no_footer);
        // Must follow setContentView, because setupToolbar looks up the toolbar in that layout.
        setupToolbar();
        fragmentManager = getSupportFragmentManager();
        Bundle bundle = getIntent().getExtras();

        SlingData slingData = (SlingData) bundle.getSerializable("extra_sling_data");
        Zone slingTargetZone = (Zone) bundle.getSerializable("extra_zone");

        View view = getWindow().getDecorView();
        ViewGroup group = (ViewGroup)view.findViewById(android.R.id.content);
        Drawable windowBackground = view.getBackground();

        // The blur source is the content root, and the window decor's background clears each frame
        // before it is blurred.
        BlurView blurView = (BlurView) findViewById(R.id.blurView);
        blurView.setupWith(group)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new eightbitlab.com.blurview.RenderScriptBlur(this))
        .setBlurRadius(20.0f)
        .setHasFixedTransformationMatrix(true);


        // Only on a fresh start. After recreation the fragment manager restores the transfer
        // fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            if(slingData != null && slingTargetZone != null) {
                showTransferFragment(slingData, slingTargetZone);
            } else {
                AppLog.logError("SlingActivity",
                        "onCreate - slingData or zoneEnum was NULL! Check calling location for any issues.");
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.slinging.ui.exit_sling_activity");

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        slingReceiver = new SlingExitReceiver(this);
        localBroadcastManager.registerReceiver(slingReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(slingReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that onResumeFragments reads its login flag instead of the flag
        // from the first launch.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the list with the one that onSaveInstanceState stored under the same key.
        pendingIntents = (ArrayList<Intent>) savedInstanceState.get("pending_intent_key");
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Queued broadcasts go out in order, and only once the activity is resumed. Clearing the
        // list afterwards keeps a later resume from sending them again.
        for(Intent intent : pendingIntents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        pendingIntents.clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("pending_intent_key", pendingIntents);
    }

    //suppress back button
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Intent intent = getIntent();
        ApplicationSingleton appInstance = ApplicationSingleton.getInstance();

        if(intent.getBooleanExtra("slingCapricaServiceLoginRequestOk",false)
                || appInstance.isPlaybackPaused()) {
            appInstance.setNotificationsMuted(false);
            localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.slinging.ui.show_transfer_dialog"));
            // Without this reset, every later resume with the same intent would request the dialog
            // again.
            intent.putExtra("slingCapricaServiceLoginRequestOk", false); //Reset
        }
    }

    /**
     * Throws when the current layout has no R.id.toolbar, so it must be called after
     * setContentView.
     */
    protected final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null)
            throw new IllegalArgumentException("R.id.toolbar is not defined in this layout");
        setSupportActionBar(toolbar);
    }

    /**
     * Reuses a fragment already tagged TransferPlaybackFragment if one exists, or creates a new
     * one. Either way, it gets the data and the zone as arguments and is shown through
     * showFragment.
     */
    private void showTransferFragment(SlingData slingData, Zone zone) {
        Bundle args = new Bundle();
        args.putSerializable("extra_sling_data", slingData);
        args.putSerializable("extra_zone", zone);
        Fragment transferFragment = getSupportFragmentManager().findFragmentByTag("TransferPlaybackFragment");
        if(transferFragment== null) {
            transferFragment = new SlingTransferFragment();
        }
        transferFragment.setArguments(args);
        showFragment(transferFragment, "TransferPlaybackFragment");
    }

    private void showFragment(Fragment fragment, String tag) {
        //Determine if a custom ActionBar View was created from a previously visible fragment, if so clean it up
        int backstackCount = fragmentManager.getBackStackEntryCount();
        if(backstackCount > 0) {
            // The top back-stack entry's name is the tag it was added with, which is how the
            // fragment now visible is found.
            String prevFragmentTag = fragmentManager.getBackStackEntryAt(backstackCount - 1).getName();
            Fragment visibleFragment = fragmentManager.findFragmentByTag(prevFragmentTag);
            //If we're hiding 'this' fragment...
            if(visibleFragment instanceof Selectable
                    && ((Selectable) visibleFragment).isSelected()) {
                ActionBar actionBar = getSupportActionBar();
                if(actionBar != null) {
                    View customView =getSupportActionBar().getCustomView();
                    if(customView instanceof SearchView) {
                        //Make sure we clear focus
                        customView.clearFocus();
                    }
                    actionBar.setDisplayShowCustomEnabled(false);
                }
            }
        }

        // Replacing the fragment and adding it to the back stack under the same tag lets a later
        // call find it through its back-stack entry name.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
    }
}
