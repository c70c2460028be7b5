/*
 * Handles taps in SetupSelectNetworkActivity's network list. The row after the last entry of
 * routerList opens SetupOtherNetworkActivity. Any other row stores that access point on
 * routerManager and opens either the password screen, for a secured network, or the connecting
 * screen, for an open one. Each screen is started for a result.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.setup.PasswordStatus;

class NetworkItemClickListener implements AdapterView.OnItemClickListener
{

    final SetupSelectNetworkActivity activity;
    NetworkItemClickListener(final SetupSelectNetworkActivity owner) {
        activity = owner;
    }

    public void onItemClick(final AdapterView<?> arg0, final View view, final int position, final long arg3) {
        final String mcPrefix = "A list item was clicked.";
        AppLog.debug("com.solrovia.playfi", mcPrefix);
        // Example: with three networks, rows 0 to 2 map to routerList entries and row 3 is the
        // other-network row. This relies on the list showing exactly one row after the networks.
        if(position == activity.routerList.size()) {
            AppLog.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - clicked on " + position + " which is Other Network!");
            final Intent intent = new Intent(view.getContext(), SetupOtherNetworkActivity.class);
            activity.startActivityForResult(intent, 0);
        }
        else {
            final PasswordStatus iItem = activity.routerList.get(position);

            // A secured network also sets the password-required flag before the password screen
            // opens.
            if(iItem.isSecured()) {
                activity.routerManager.setSelectedAccessPoint(iItem);
                activity.routerManager.setPasswordRequired(true);

                final Intent intent = new Intent(view.getContext(), SetupEnterPasswordActivity.class);
                activity.startActivityForResult(intent, 0);
            }
            else {
                activity.routerManager.setSelectedAccessPoint(iItem);
                final Intent intent = new Intent(view.getContext(), SetupConnectingActivity.class);
                activity.startActivityForResult(intent, 0);
            }
        }
    }
}
