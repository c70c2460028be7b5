/*
 * Hosts the setup brand flow in a single fragment container and shows SetupBrandFragment on a
 * fresh start. Each screen is added by replaceFragment, which uses one string as both the fragment
 * tag and the back-stack name. This lets later code find a fragment from its back-stack entry. A
 * SetupActionReceiver is registered for five setup actions in onCreate and unregistered in
 * onDestroy. Back presses pop the stack unless the top fragment, through Expandable, says not to.
 */
package com.solrovia.playfi.setup.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.widget.Expandable;

public class SetupActivity extends PlayFiAppCompatActivityWithOptions {

    private FragmentManager fragmentManager;

    private LocalBroadcastManager broadcastManager;

    private BroadcastReceiver setupReceiver;

    /**
     * Runs when the back stack holds one entry or none.
     */
    private void handleBackPressFallback() {
        // fall back to the default implementation
        super.onBackPressed();
        // If the default handling left the activity running, finishWithReason is called.
        if (!isFinishing()) {
            finishWithReason("super.onBackPressed()");
        }
    }


    final void showBrandCheckManual() {
        Fragment fragment = new SetupBrandCheckManualFragment();
        replaceFragment(fragment, "SetupBrandCheckManualFragment");
    }

    final void showBrandSelectProduct() {
        Fragment fragment = new SetupBrandSelectProductFragment();
        replaceFragment(fragment, "SetupBrandSelectProductFragment");
    }

    final void showBrandFragment() {
        Fragment fragment = new SetupBrandFragment();
        replaceFragment(fragment, "SetupBrandFragment");
    }

    /**
     * Leaves the brand flow: the instructions activity is started, and this one is ended with a
     * reason string.
     */
    final void openSetupInstructions() {
        ActivityLauncher.launch(this, SetupInstructionsActivity.class, ActivityLauncher.TransitionType.ZOOM_IN);
        finishWithReason("setSetupPowerOnFragment()");
    }

    @Override
    public void onBackPressed() {
        boolean shouldPop = true;
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // With two or more entries, the last entry (index count - 1) decides, which is the screen
        // on top. If its fragment implements Expandable, a false from isExpanded keeps it;
        // otherwise it is popped. Example: entries [SetupBrandFragment,
        // SetupBrandSelectProductFragment] give a count of 2, so the select-product entry at index
        // 1 is read.
        if (backStackEntryCount > 1) {
            int beneathIndex = backStackEntryCount - 1;
            FragmentManager.BackStackEntry beneathBackStackEntry = fragmentManager.getBackStackEntryAt(beneathIndex);
            String fragmentTag = beneathBackStackEntry.getName();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (fragment instanceof Expandable) {
                shouldPop = ((Expandable) fragment).isExpanded();
            }

            if (shouldPop) {
                switch (fragmentTag) {
                    case "SetupPowerOnFragment":
                        break;
                }
                fragmentManager.popBackStack();
            }
        } else {
            handleBackPressFallback();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log("SetupActivity", "onCreate() + " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);

        super.initToolbar();

        // Initialize private variables.
        fragmentManager = getSupportFragmentManager();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Skipped on recreation, because the fragment manager restores the existing back stack and
        // adding the fragment again would stack a second copy.
        if (savedInstanceState == null) {
            showBrandFragment();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.setup.ui.setup_brand_fragment");
        intentFilter.addAction("com.solrovia.playfi.setup.ui.setup_brand_check_manual_fragment");
        intentFilter.addAction("com.solrovia.playfi.setup.ui.setup_brand_select_product_fragment");
        intentFilter.addAction("com.solrovia.playfi.setup.ui.setup_power_on_fragment");
        intentFilter.addAction("com.solrovia.playfi.setup.ui.pop_to_specified_tag");
        setupReceiver = new SetupActionReceiver(this);
        broadcastManager.registerReceiver(setupReceiver, intentFilter);
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public void onDestroy() {
        AppLog.log("SetupActivity", "onDestroy()");
        super.onDestroy();
        // Null only if onCreate stopped before the broadcast manager was assigned.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(setupReceiver);
        }
    }

    /**
     * Flag 0 pops the entries above the named one and keeps that one on top. With one entry or
     * fewer, nothing happens.
     */
    void popToTag(String tag) {
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack(tag, 0);
        }
    }

    /**
     * Both onBackPressed and popToTag depend on this tag serving as the fragment tag and as the
     * back-stack name. TRANSIT_NONE applies no transition animation to the swap.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
    }

}
