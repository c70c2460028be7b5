/*
 * Asks the user to grant the system write-settings permission and moves on once it is held. Each
 * run of Ea() checks Settings.System.canWrite; if it is granted, the check requests a Wi-Fi
 * network and broadcasts the main-menu action to PermissionsActivity. The OK button, wired by the
 * ViewBinding, calls launchPermissionScreen, which opens the system screen. If no activity can
 * show that screen, it broadcasts the action that swaps in WriteSettingsMissingFragment.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;

public class WriteSettingsPermissionFragment extends Fragment {

    private final String TAG = "WriteSettingsPermissionFragment";

    TextView mTextView;

    Button mButton;

    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.generic_fragment_text_button, container, false);

        unbinder = ButterKnife.bind(this, view);

        mTextView.setText(R.string.Runtime_Permission_Write_Settings);
        mButton.setText(android.R.string.ok);

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checked on every Ea() call; while the permission is missing nothing happens and this
        // screen stays up.
        checkWriteSettingsPermission2();
    }

    public void launchPermissionScreen() {

        // Below API 23 the button does nothing at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Activity activity = getActivity();

            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package URI makes the system screen open on this app's own setting.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent newIntent = new Intent();
                newIntent.setAction(PermissionsReceiver.ACTION_WRITE_SETTINGS_MISSING_FRAGMENT);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(newIntent);
            }

        }

    }

    private void checkWriteSettingsPermission2() {

        if (AppSession.isMarshmallowOrLater()) {

            Activity activity = getActivity();

            boolean canWrite = Settings.System.canWrite(activity.getApplicationContext());

            AppLog.d(TAG, "checkWriteSettingsPermission() - canWrite: " + canWrite);

            if (canWrite) {

                NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
                requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

                // The request is not awaited: the main-menu broadcast below is sent at once, and
                // this callback may fire only afterwards.
                connectivityManager.requestNetwork(requestBuilder.build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        //bind this process to the WiFi network once it is available
                        boolean result = ConnectivityManager.setProcessDefaultNetwork(network);

                        AppLog.d(TAG, "onAvailable/setProcessDefaultNetwork(WiFi Network) result: " + result);

                    }
                });

                // Leaves the permission flow; PermissionsReceiver routes this action to
                // transitionToMainMenu.
                Intent intent = new Intent();
                intent.setAction(PermissionsReceiver.ACTION_TRANSITION_TO_MAIN_MENU);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            }

        }

    }

}
