/*
 * Lists scanned Wi-Fi networks for the user to pick during setup and refreshes that list about
 * every ten seconds. onCreate builds the list view and a WifiSelectionAdapter over routerList,
 * then starts NetworkPollThread. After each sleep the thread posts an empty message to
 * WifiListHandler, whose handleMessage runs refreshNetworkList. That method copies
 * DeviceRegistry's scanned networks into routerList, filters them by band and tells the adapter to
 * redraw. routerList is the one list shared by the activity and the adapter, so it is only changed
 * in place, and onDestroy ends the poll loop.
 */
package com.solrovia.playfi.setup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.setup.PasswordStatus;
import com.solrovia.playfi.sdk.setup.WifiBand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SetupSelectNetworkActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Set from the showOnly5GHzNetworks intent extra; when true, refreshNetworkList drops 2.4 GHz
     * networks and the band-type check is skipped.
     */
    private boolean showOnly5GHz;

    /**
     * Built with the no-argument Handler constructor in onCreate, so messages are handled on the
     * main thread and list updates happen on the UI thread; the activity is held weakly so a
     * queued message does not keep a destroyed activity alive.
     */
    private static class WifiListHandler extends Handler {
        private final WeakReference<SetupSelectNetworkActivity> activityRef;

        private WifiListHandler(SetupSelectNetworkActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupSelectNetworkActivity activity = activityRef.get();
            // A null reference means the activity has been collected, and the message is dropped.
            if (activity != null) {
                activity.refreshNetworkList();
            }
        }
    }

    /**
     * The scan thread to poll for new networks.
     */
    private NetworkPollThread scanThread;
    ApplicationSingleton applicationSingleton;
    /**
     * Backs wifiAdapter directly; it is created once in setupListView and refilled in place on
     * each refresh so the adapter keeps seeing the same list object.
     */
    ArrayList<PasswordStatus> routerList;
    /**
     * The adapter that is the backend to the router scroll list.
     */
    private WifiSelectionAdapter wifiAdapter;
    /**
     * Must exist before scanThread starts, because the thread's loop reads it on every pass.
     */
    private WifiListHandler scanHandler;

    /**
     * Source of scanned networks; getScannedNetworks is read again on every refresh.
     */
    DeviceRegistry routerManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4001 from a later screen is passed up with setResult and this screen
        // finishes, so each activity in the setup chain closes in turn.
        if (resultCode == 4001) {
            AppLog.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - Activity about to be finished");
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - onCreate()");
        try {
            super.onCreate(savedInstanceState);
            // A NullPointerException from base setup or inflation is only logged, and setup
            // carries on with the toolbar and the list.
            setContentView(R.layout.generic_activity_list_no_footer);
        } catch (NullPointerException e) {
            AppLog.error("com.solrovia.playfi", "SetupSelectNetworkActivity - " + e.getMessage());
        }
        initToolbar();
        configureActionBar();
        applicationSingleton = ApplicationSingleton.getInstance();
        routerManager = DeviceRegistry.getInstance();
        Bundle extras = getIntent().getExtras();
        // Defaults to showing all bands when the intent has no extras.
        showOnly5GHz = false;
        if (extras != null) {
            showOnly5GHz = extras.getBoolean("showOnly5GHzNetworks", false);
        }
        // The list is built and filled before the handler and thread exist; refreshNetworkList
        // does not use either of them.
        setupListView();
        scanHandler = new WifiListHandler(this);
        scanThread = new NetworkPollThread();
        // The first poll message arrives only after the thread's first ten-second sleep; the
        // immediate fill comes from setupListView.
        scanThread.start();
    }

    private void configureActionBar() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onDestroy() {
        AppLog.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - onDestroy()");
        // Ends the poll loop; the thread exits only after its current sleep, up to ten seconds
        // later, and then posts one last message, which is dropped if the activity has been
        // collected by then.
        scanThread.stopScanning();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void refreshNetworkList() {
        // routerList is a separate list, so the filters below remove entries from it without
        // touching the list returned here.
        List<PasswordStatus> tempRouterList = routerManager.getScannedNetworks();

        routerList.clear();
        for (int i = 0; i < tempRouterList.size(); i++) {
            routerList.add(tempRouterList.get(i));
        }

        // With showOnly5GHz, 2.4 GHz entries are removed; otherwise, for the MIXED_BAND or
        // SINGLE_BAND band types, only 2.4 GHz entries stay; any other band type shows every
        // network. Example: scanned [A 2.4, B 5, C 2.4] gives [B] in the first case and [A, C] in
        // the second.
        if (showOnly5GHz) {
            removeTwoPointFourGhzRouters(routerList);
        } else if (applicationSingleton.getBandType() == ApplicationSingleton.BandType.MIXED_BAND || applicationSingleton.getBandType() == ApplicationSingleton.BandType.SINGLE_BAND) {
            removeNonTwoPointFourGhzRouters(routerList);
        }

        // Needed because routerList was edited directly rather than through the adapter's own add
        // and remove methods.
        wifiAdapter.notifyDataSetChanged();
    }

    private void setupListView() {
        // Created only when absent, so the adapter and every refresh share one instance.
        if (routerList == null) {
            routerList = new ArrayList<>();
        }

        // Create an ArrayAdapter that will contain all list items
        wifiAdapter = new WifiSelectionAdapter(this,
                R.layout.generic_list_item_text_subtext_right_icon, routerList);

        // Add the footer view to the ListView
        ListView listView = (ListView) findViewById(android.R.id.list);
        // The footer row is added before setAdapter, as older ListView versions require; it comes
        // after all network rows and is not part of routerList.
        listView.addFooterView(View.inflate(this, R.layout.generic_list_item_other_network, null));

        // Set the adapter
        listView.setAdapter(this.wifiAdapter);

        // Set on click listener
        listView.setOnItemClickListener(new NetworkItemClickListener(this));


        // Fills the list at once instead of waiting for the first poll.
        refreshNetworkList();
    }

    private void removeTwoPointFourGhzRouters(List<PasswordStatus> tempRouterList) {
        for (int i = 0; i < tempRouterList.size(); i++) {
            AppLog.verbose("temp3", "filter2_4GHzRouter - Checking SSID: " + tempRouterList.get(i).getSsid() + ", Frequency: " + tempRouterList.get(i).getBand());
            if (tempRouterList.get(i).getBand() == WifiBand.GHZ_2_4) {
                AppLog.verbose("temp3", "filter2_4GHzRouter - REMOVING SSID: " + tempRouterList.get(i).getSsid() + ", Frequency: " + tempRouterList.get(i).getBand());
                tempRouterList.remove(i);
                // After remove, the next element shifts into index i, so i steps back to check it;
                // e.g. [A 2.4, B 2.4, C 5] removes A, rechecks index 0 (now B), removes it too,
                // and leaves [C].
                i--;
            }
        }
    }

    private void removeNonTwoPointFourGhzRouters(List<PasswordStatus> tempRouterList) {
        for (int i = 0; i < tempRouterList.size(); i++) {
            AppLog.verbose("temp3", "filterDualBandRouters - Checking SSID: " + tempRouterList.get(i).getSsid() + ", Frequency: " + tempRouterList.get(i).getBand());
            // Every entry whose band is anything other than GHZ_2_4 is removed, with the same step
            // back of i after each removal.
            if (tempRouterList.get(i).getBand() != WifiBand.GHZ_2_4) {
                AppLog.verbose("temp3", "filterDualBandRouters - REMOVING SSID: " + tempRouterList.get(i).getSsid() + ", Frequency: " + tempRouterList.get(i).getBand());
                tempRouterList.remove(i);
                i--;
            }
        }
    }

    /**
     * The thread to poll for new WiFi networks. Polls every ten seconds and posts back to the main thread
     * so the list gets refreshed.
     */
    private class NetworkPollThread extends Thread {
        /**
         * Loop flag, where 1 keeps polling and 0 stops; it is set to 1 at the top of run, so
         * stopScanning only takes effect once run has begun.
         */
        int running;

        public void stopScanning() {
            running = 0;
        }

        @Override
        public void run() {
            running = 1;
            while (running == 1) {
                try {
                    // An interrupt only logs and cuts the sleep short; the loop still posts a
                    // refresh and continues while running is 1.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    AppLog.error("com.solrovia.playfi", "SetupSelectNetworkActivity - Thread Interrupted");
                }
                AppLog.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - about to check if the theWiFiNetworksChanged()...");
                Message message = scanHandler.obtainMessage();
                scanHandler.sendMessage(message);
            }
            // One more refresh is posted after the loop ends.
            Message message = scanHandler.obtainMessage();
            scanHandler.sendMessage(message);
        }
    }

    /**
     * An array adapter to connect the view item with the data.
     */
    private static class WifiSelectionAdapter extends ArrayAdapter<PasswordStatus> {

        private final LayoutInflater inflater;
        /**
         * The same list object as the activity's routerList, so getView reads the latest refreshed
         * entries by position.
         */
        private final List<PasswordStatus> routers;
        private final int itemLayoutId;

        public WifiSelectionAdapter(Context context, int itemLayoutId,
                List<PasswordStatus> routers) {
            super(context, itemLayoutId, routers);
            AppLog.debug("com.solrovia.playfi", "SetupSelectNetworkActivity - constructor for WifiSelectionAdapter called...");
            this.routers = routers;
            this.itemLayoutId = itemLayoutId;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;

            // Check if the view is null
            if (view == null) {
                // Inflate the item layout
                view = inflater.inflate(this.itemLayoutId, null);
                // The ViewHolder caches the three child views in the row's tag, so recycled rows
                // skip the findViewById lookups.
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) view.findViewById(R.id.text1);
                viewHolder.securityText = (TextView) view.findViewById(butterknife.R.id.text2);
                viewHolder.signalIcon = (ImageView) view.findViewById(butterknife.R.id.icon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Get the router at this position
            PasswordStatus router = this.routers.get(position);

            // Signal level picks one of five icons in 10-unit steps: -45 or higher gives icon 5,
            // below -45 down to -55 gives icon 4, below -55 down to -65 gives icon 3, below -65
            // down to -75 gives icon 2, and below -75 gives icon 1; e.g. -60 shows icon 3 and -80
            // shows icon 1.
            if (router.getSignalLevel() >= -45) {
                viewHolder.signalIcon.setImageResource(R.drawable.network_connectivity_icon_5);
            } else if (router.getSignalLevel() < -45 && router.getSignalLevel() >= -55) {
                viewHolder.signalIcon.setImageResource(R.drawable.network_connectivity_icon_4);
            } else if (router.getSignalLevel() < -55 && router.getSignalLevel() >= -65) {
                viewHolder.signalIcon.setImageResource(R.drawable.network_connectivity_icon_3);
            } else if (router.getSignalLevel() < -65 && router.getSignalLevel() >= -75) {
                viewHolder.signalIcon.setImageResource(R.drawable.network_connectivity_icon_2);
            } else if (router.getSignalLevel() < -75) {
                viewHolder.signalIcon.setImageResource(R.drawable.network_connectivity_icon_1);
            }

            // Set that text
            viewHolder.nameText.setText(router.getSsid());

            // Set the security text
            if (router.getSecurity().contains("WPA2")) {
                viewHolder.securityText.setText("WPA-2");
            } else if (router.getSecurity().contains("WPA")) {
                viewHolder.securityText.setText("WPA");
            } else if (router.getSecurity().contains("WEP")) {
                viewHolder.securityText.setText("WEP");
            } else {
                viewHolder.securityText.setText("NONE");
            }

            // Return the view to be displayed
            return view;
        }

        private class ViewHolder {
            public TextView nameText;
            public TextView securityText;
            public ImageView signalIcon;
        }
    }
}
