/*
 * Hosts the speaker network setup flow as a stack of fragments inside one activity. Screens change
 * through direct calls or through local broadcasts that CapricaReceiver maps to the show methods,
 * and broadcasts that arrive while the activity is paused are queued and replayed on resume. Every
 * screen goes through replaceFragment, which names its back-stack entry after the fragment tag, so
 * back handling and focus forwarding can find the top fragment by that name. The activity also
 * listens for pairing events from PlayFiController, and either returns to the main menu or
 * rechecks the network through NetworkUpdateViewModel.
 */
package com.solrovia.playfi.setup.caprica;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.linein.ui.WindowFocusListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.setup.caprica.view.ConfirmSettingsFragment;
import com.solrovia.playfi.setup.caprica.view.ConnectingFragment;
import com.solrovia.playfi.setup.caprica.view.CustomNameFragment;
import com.solrovia.playfi.setup.caprica.view.DevicesNotFoundFragment;
import com.solrovia.playfi.setup.caprica.view.OtherNetworkConfirmFragment;
import com.solrovia.playfi.setup.caprica.view.OtherNetworkNameFragment;
import com.solrovia.playfi.setup.caprica.view.OtherNetworkPasswordFragment;
import com.solrovia.playfi.setup.caprica.view.OtherNetworkSecurityFragment;
import com.solrovia.playfi.setup.caprica.view.RenameChooseFragment;
import com.solrovia.playfi.setup.caprica.view.SearchingFragment;
import com.solrovia.playfi.setup.caprica.view.SelectNetworkFragment;
import com.solrovia.playfi.setup.caprica.view.SelectedNetworkPasswordFragment;
import com.solrovia.playfi.setup.caprica.view.UnableToConnectFragment;
import com.solrovia.playfi.setup.networkupdate.NetworkUpdateViewModel;
import com.solrovia.playfi.widget.Expandable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class CapricaSetupActivity extends PlayFiAppCompatActivityWithOptions implements PairingEventListener {

    public static final String TAG = "CapricaSetupActivity";

    private BroadcastReceiver capricaReceiver;
    private FragmentManager fragmentManager;

    /**
     * False between onPause and onResume; CapricaReceiver queues broadcasts while it is false,
     * because committing a fragment transaction after state has been saved throws
     * IllegalStateException.
     */
    boolean resumed;
    /**
     * Package-private, like setupManager, so the receiver and NetworkChangeObserver can use it; it
     * is assigned in onCreate and is null before that.
     */
    LocalBroadcastManager localBroadcastManager;
    DeviceRegistry setupManager;

    /**
     * Broadcasts held while paused, in arrival order; onResume re-sends them and empties the list.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * Each of these show methods reuses the fragment found under its tag, such as one still on the
     * back stack, or makes a new one, then hands it to replaceFragment; the tag string also
     * becomes the back-stack entry name.
     */
    final void showConfirmSettings() {
        String tag = "ConfirmSettingsFragment";

        Fragment frag = fragmentManager.findFragmentByTag(tag);

        if(frag == null) {
            frag = new ConfirmSettingsFragment();
        }

        replaceFragment(frag, tag);
    }
    final void showConnecting() {
        String tag = "ConnectingFragment";

        Fragment frag = fragmentManager.findFragmentByTag(tag);

        if(frag == null) {
            frag = new ConnectingFragment();
        }

        replaceFragment(frag, tag);
    }
    final void showDevicesNotFound() {
        String tag = "DevicesNotFoundFragment";

        Fragment frag = fragmentManager.findFragmentByTag(tag);

        if(frag == null) {
            frag = new DevicesNotFoundFragment();
        }

        replaceFragment(frag, tag);
    }
    final void showOtherNetworkConfirm() {
        String tag = "OtherNetworkConfirmFragment";

        Fragment frag = fragmentManager.findFragmentByTag(tag);

        if(frag == null) {
            frag = new OtherNetworkConfirmFragment();
        }

        replaceFragment(frag, tag);
    }
    final void showOtherNetworkPassword() {
        String tag = "OtherNetworkPasswordFragment";

        Fragment frag = fragmentManager.findFragmentByTag(tag);

        if(frag == null) {
            frag = new OtherNetworkPasswordFragment();
        }

        replaceFragment(frag, tag);
    }
    final void showSearching() {
        String tag = "SearchingFragment";

        Fragment frag = fragmentManager.findFragmentByTag(tag);

        if(frag == null) {
            frag = new SearchingFragment();
        }

        replaceFragment(frag, tag);
    }
    final void showSelectNetwork() {
        String tag = "SelectNetworkFragment";

        Fragment frag = fragmentManager.findFragmentByTag(tag);

        if(frag == null) {
            frag = new SelectNetworkFragment();
        }

        replaceFragment(frag, tag);
    }
    final void showSelectedNetworkPassword() {
        String tag = "SelectedNetworkPasswordFragment";

        Fragment frag = fragmentManager.findFragmentByTag(tag);

        if(frag == null) {
            frag = new SelectedNetworkPasswordFragment();
        }

        replaceFragment(frag, tag);
    }
    final void showUnableToConnect() {
        String tag = "UnableToConnectFragment";

        Fragment frag = fragmentManager.findFragmentByTag(tag);

        if(frag == null) {
            frag = new UnableToConnectFragment();
        }

        replaceFragment(frag, tag);
    }

    @Override
    public void onBackPressed() {

        int backStackCount = fragmentManager.getBackStackEntryCount();
        boolean shouldPopBackStack = true;

        // With an empty back stack the press does nothing, so the activity stays open.
        if (backStackCount >= 1) {
            // This lookup works only because replaceFragment names each back-stack entry with the
            // same tag it gives the fragment.
            String fragmentName = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
            Fragment backFragment = fragmentManager.findFragmentByTag(fragmentName);

            if (backFragment instanceof Expandable) {
                // An Expandable top fragment is popped only when isExpanded() returns true.
                shouldPopBackStack = ((Expandable) backFragment).isExpanded();
            }

            //Back on these screens closes the setup activity
            if(backFragment instanceof DevicesNotFoundFragment ||
                    backFragment instanceof UnableToConnectFragment ||
                    backFragment instanceof RenameChooseFragment) {
                // These three screens end the whole flow, and the pop below still runs when
                // shouldPopBackStack is true.
                finishAfterTransition();
            }

            if (shouldPopBackStack) {
                fragmentManager.popBackStack();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreate() + " + savedInstanceState);
        super.onCreate(savedInstanceState);

        //Main Layout
        setContentView(R.layout.generic_activity_no_footer);

        initToolbar();

        //Initialize the fragment manager.
        fragmentManager = getSupportFragmentManager();

        setupManager = DeviceRegistry.getInstance();

        // start with network selection on a fresh launch
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the existing back stack, so adding the
            // first screen again would stack a duplicate.
            showSelectNetwork();
        }

        // Every action handled in CapricaReceiver's switch must also be added here, or it never
        // reaches the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.setup.caprica.view.other_network_password_fragment");
        filter.addAction("com.solrovia.playfi.setup.caprica.view.select_network_password_fragment");
        filter.addAction("com.solrovia.playfi.setup.caprica.view.other_network_name_fragment");
        filter.addAction("com.solrovia.playfi.setup.caprica.view.other_network_security_fragment");
        filter.addAction("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment");
        filter.addAction("com.solrovia.playfi.setup.caprica.view.confirm_settings_fragment");
        filter.addAction("com.solrovia.playfi.setup.caprica.view.unable_to_connect_fragment");
        filter.addAction("com.solrovia.playfi.setup.caprica.view.devices_not_found_fragment");
        filter.addAction("com.solrovia.playfi.setup.caprica.view.searching_fragment");
        filter.addAction("com.solrovia.playfi.setup.caprica.view.connecting_fragment");
		filter.addAction("com.solrovia.playfi.setup.caprica.rename_fragment");
		filter.addAction("unregister.network.update.callback");
		filter.addAction("com.solrovia.playfi.setup.caprica.view.setup_custom_name_fragment");

        capricaReceiver = new CapricaReceiver(this);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver is registered for the activity's whole lifetime and unregistered in
        // onDestroy, so broadcasts also arrive while paused and get queued.
        localBroadcastManager.registerReceiver(capricaReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(capricaReceiver);
        // The pairing listener is added on every onResume but removed only here and by the
        // unregister broadcast.
        PlayFiController.getInstance().removePairingEventListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the replay so the re-sent intents are handled rather than queued again;
        // LocalBroadcastManager delivers them later on the main thread, so clearing the list right
        // after does not drop them.
        resumed = true;
        for(Intent intent : pendingIntents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        pendingIntents.clear();

        PlayFiController.getInstance().addPairingEventListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Forwards focus changes only to the top back-stack fragment, found by its entry name in
        // the same way as in onBackPressed.
        int backStackCount = fragmentManager.getBackStackEntryCount();

        if (backStackCount >= 1) {
            String fragmentName = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
            Fragment newFragment = fragmentManager.findFragmentByTag(fragmentName);

            //Notify the top fragment of changes in window focus.
            if (newFragment instanceof WindowFocusListener) {
                WindowFocusListener windowFocusListener = (WindowFocusListener) newFragment;
                windowFocusListener.onWindowFocusChanged(hasFocus);
            }
        }
    }

    /**
     * Launches the main menu with a zoom-out transition and passes withResetOption under the
     * ResetToMainMenu extra, then closes this activity unless it is already finishing.
     */
    private void returnToMainMenu(boolean withResetOption) {
        Bundle extras = new Bundle();
        extras.putBoolean("com.solrovia.playfi.ResetToMainMenu", withResetOption);
        launchMainMenu(ActivityLauncher.TransitionType.ZOOM_OUT, extras);
        if(!isFinishing()) {
            closeActivity("goToMainMenu()");
        }
    }

    /**
     * Always builds a new CustomNameFragment with the device, which may be null, in its arguments
     * under "DeviceToSetup"; its tag does not follow the class-name pattern of the other screens.
     */
    void showSetupCustomName(PlayFiDevice2 deviceToSetup) {
        Fragment nextFrag = new CustomNameFragment();
        Bundle args = new Bundle();
        args.putSerializable("DeviceToSetup", deviceToSetup);
        nextFrag.setArguments(args);
        String nextTag = "SetupCustomNameFragment";
        replaceFragment(nextFrag, nextTag);
    }

    /**
     * The bundle reaches only a fragment that already exists, through restoreState; a newly
     * created one starts without it.
     */
    void showOtherNetworkName(Bundle bundle) {
        Fragment frag = fragmentManager.findFragmentByTag("OtherNetworkNameFragment");
        if(frag == null) {
            frag = new OtherNetworkNameFragment();
        } else {
            ((OtherNetworkNameFragment) frag).restoreState(bundle);
        }

        replaceFragment(frag, "OtherNetworkNameFragment");
    }

    @Override
    public void onStateChanged(ControllerEvent event, String deviceId, Zone zone) {
        AppLog.log(TAG, "StateChanged In CapricaSetupActivity Value : " + event.name());
        switch (event) {
            case FOUND_DEVICES:
                // Found devices send the user back to the main menu with the reset option, unless
                // DeviceRegistry reports a setup in progress.
                if(!this.setupManager.isSetupInProgress()) {
                    returnToMainMenu(true);
                }
                break;
            case NETWORK_HAS_CHANGED: {
                // The view model is scoped to this activity, so repeated events get the same
                // instance; each event still registers it with DeviceRegistry again and attaches
                // one more NetworkChangeObserver bound to this activity's lifecycle.
                NetworkUpdateViewModel viewModel = ViewModelProviders.of(this).get(NetworkUpdateViewModel.class);

                viewModel.startNetworkCheck();
                viewModel.getNetworkChanged().observe(this, new NetworkChangeObserver(this));
                break;
            }
            default:
                break;
        }
    }

    /**
     * As with the name screen, only an existing fragment reads the network type from the bundle.
     */
    void showOtherNetworkSecurity(Bundle bundle) {
        Fragment frag = fragmentManager.findFragmentByTag("OtherNetworkSecurityFragment");
        if(frag == null) {
            frag = new OtherNetworkSecurityFragment();
        } else {
            ((OtherNetworkSecurityFragment) frag).readNetworkType(bundle);
        }

        replaceFragment(frag, "OtherNetworkSecurityFragment");
    }

    private void replaceFragment(Fragment nextFragment, String nextTag) {
        FragmentTransaction ftc = fragmentManager.beginTransaction();
        // Replacing in R.id.fragment_container and naming the back-stack entry with nextTag lets
        // onBackPressed and onWindowFocusChanged find the top fragment by that name.
        ftc.replace(R.id.fragment_container, nextFragment, nextTag);
        ftc.addToBackStack(nextTag);
        // Transition 0 means no transition animation.
        ftc.setTransition(0);
        ftc.commit();
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    /**
     * A null device, as when the broadcast carried no extras, shows a short No_PlayFi_Devices
     * toast and leaves the current screen in place.
     */
    void startRenameForDevice(PlayFiDevice2 deviceToRename) {
        if (deviceToRename != null) {
            showRenameFragment(deviceToRename, null);
        } else { // case when the intent carried no device
            Toast.makeText(this.getApplicationContext(), R.string.No_PlayFi_Devices, Toast.LENGTH_SHORT).show();
        }
    }

    private void showRenameFragment(PlayFiDevice2 deviceToSetup, String returnFragment) {
        Fragment nextFrag = new RenameChooseFragment();
        Bundle args = new Bundle();
        args.putSerializable("DeviceToSetup", deviceToSetup);
        // The return tag is stored even when it is null, which it always is when called from
        // startRenameForDevice.
        args.putString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragment);
        nextFrag.setArguments(args);
        String nextTag = "SetupRenameFragment";
        replaceFragment(nextFrag, nextTag);
    }
}
