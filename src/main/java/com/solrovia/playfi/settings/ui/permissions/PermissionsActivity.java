/*
 * Hosts the write-settings permission flow and hands off to the main activity. onCreate registers
 * a PermissionsReceiver for two local actions and, only on a fresh start, shows
 * WriteSettingsPermissionFragment. The fragments then broadcast those actions, and the receiver
 * calls transitionToMainMenu or showWriteSettingsMissingFragment back on this activity. Leaving
 * always launches MainActivity, with an optional result value, and finishes this activity.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.MainActivity;

public class PermissionsActivity extends AppCompatActivity {

    private final String TAG = "PermissionsActivity";

    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver;

    /** LocalBroadcastManager instance used for subscribing and unsubscribing to broadcasts */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    /** FragmentManager instance */
    private FragmentManager fragmentManager;

    /** Flag to determine if the activity result value is passed to the main activity **/
    private boolean addFlagToBack;

    /**
     * Launches the main activity and finishes this one. The activity result value is added to the
     * Bundle when addFlagToBack is set.
     */
    final void transitionToMainMenu() {

        Bundle bundle = new Bundle();

        // Example: opened without the add-flag-to-back extra, the flag stays true and the bundle
        // carries 681 under ActivityResultValue; with that extra set to false, the bundle goes out
        // empty.
        if (addFlagToBack) {
            bundle.putInt("com.solrovia.playfi.ActivityResultValue", 681);
        }

        launchMainActivity(bundle);

        finish();

    }

    /**
     *  Capture back presses to transition to main menu.
     */
    @Override
    public void onBackPressed() {
        AppLog.info(TAG, "onBackPressed() [" + this + "]");
        // super.onBackPressed() is not called, so back never pops a fragment or closes this
        // activity without launching MainActivity.
        transitionToMainMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.info(TAG, "onCreate() [" + this + "]");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_no_footer);

        // Must follow setContentView, because setupToolbar looks the toolbar up in that layout and
        // throws if it is absent.
        setupToolbar();

        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setTitle(R.string.Permission_Required);
        }

        //IntentFilters for broadcasted ACTIONs we want to receive
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PermissionsReceiver.ACTION_TRANSITION_TO_MAIN_MENU);
        intentFilter.addAction(PermissionsReceiver.ACTION_WRITE_SETTINGS_MISSING_FRAGMENT);

        //register ourself with the LocalBroadcastManager, and provide filters we want to listen for
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        receiver = new PermissionsReceiver(this);
        // Broadcasts reach this activity only between this registration and the unregister in
        // onDestroy.
        broadcastManager.registerReceiver(receiver, intentFilter);

        //Fragment related variables
        fragmentManager = getSupportFragmentManager();

        // Defaults to true; the intent extra can override it only when the intent carries extras.
        addFlagToBack = true;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            addFlagToBack = bundle.getBoolean("com.solrovia.playfi.settings.ui.permissions.extra_add_flag_to_back", true);
        }

        //when savedInstanceState is not null, Android is handling recreating the Activity's state (like after a device rotation)
        if (savedInstanceState == null) {
            // Skipped on recreation so that a second permission fragment is not added over the one
            // restored from saved state.
            showWriteSettingsPermissionFragment();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //cleanup the BroadcastReceiver
        broadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Attach the toolbar declared in the layout as the action bar.
     */
    protected final void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new IllegalArgumentException("toolbar is not declared in this layout");
        } else {
            setSupportActionBar(toolbar);
        }

    }

    protected void launchMainActivity(Bundle bundle) {
        ActivityLauncher.launch(this, MainActivity.class,
                ActivityLauncher.TransitionType.DEVICE_DEFAULT, bundle);
    }

    final void showWriteSettingsMissingFragment() {
        showFragment(new WriteSettingsMissingFragment(), "WriteSettingsMissingFragment");
    }

    private void showWriteSettingsPermissionFragment() {
        showFragment(new WriteSettingsPermissionFragment(), "WriteSettingsPermissionFragment");
    }

    private void showFragment(Fragment fragment, String tag) {
        // The same tag string names the fragment and is passed to transaction.a(tag), so each
        // screen shown is identified by its class name.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.fragment_container, fragment, tag);

        transaction.addToBackStack(tag);
        transaction.setTransition(0);

        transaction.commit();
    }

}
