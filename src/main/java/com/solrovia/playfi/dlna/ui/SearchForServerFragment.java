/*
 * Polls the DLNA server manager for discovered media servers and broadcasts one
 * DlnaMainActivity.DlnaResult ordinal on the search_for_server_success action through
 * LocalBroadcastManager. onActivityCreated reads the saved server UDN and the Wi-Fi info, and
 * creates the handler. onResume starts a PollingThread that messages the handler every 500 ms, and
 * onPause or onDestroy stops it. Each message runs onSearchTick, which counts attempts, decides
 * whether the list is ready to evaluate, and hands off to processSearchResults to select a server
 * and choose the result. A progress bar advances on every tick.
 */
package com.solrovia.playfi.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.MediaServer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The SearchForServerFragment searches for DLNA servers for a limited number of attempts and
 * broadcasts the result.
 */
public class SearchForServerFragment extends Fragment {

    /**
     * Receives each tick from the polling thread. Because it holds the fragment through a
     * WeakReference, a queued message does not keep a destroyed fragment reachable, and a cleared
     * reference turns the tick into a no-op.
     */
    private static class SearchHandler extends Handler {
        private final WeakReference<SearchForServerFragment> activityRef;

        @Override
        public void handleMessage(Message msg) {
            SearchForServerFragment thisActivity = activityRef.get();
            if (thisActivity != null) {
                thisActivity.onSearchTick();
            }
        }

        private SearchHandler(SearchForServerFragment activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    private final String tag = "com.solrovia.playfi";
    private final String logPrefix = "SearchForServerFragment - ";

    // Number of search ticks so far.
    private int searchAttempts;

    private DlnaServerManager dlnaManager;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;

    private SearchHandler searchHandler;
    private PollingThread searchThread;

    private LocalBroadcastManager broadcastManager;
    /**
     * UDN the search prefers. It starts as the manager's saved server and is replaced when a
     * different single server is accepted.
     */
    private String selectedServerUdn;

    private TextView messageText;
    private ProgressBar progressBar;
    /**
     * Accumulated progress value. Each tick adds 3, so after 40 ticks it reaches 120.
     */
    private int progress;

    /**
     * Process the search results and broadcast the outcome:
     *
     * 1) No server list available
     *       Report that no servers were found
     * 2) Exactly 1 server found (only after 20 attempts)
     *       Select it and report whether it is the saved server or a new single server
     * 3) More than 1 server found
     *       If the saved server is among them, select it and report it as found,
     *       otherwise report that several servers were found
     */
    private void processSearchResults()  {

        int foundDevices;
        DlnaServerManager mgr = DlnaServerManager.getInstance();
        // The list is fetched again here rather than passed in from onSearchTick, so a null result
        // from this call alone produces NOSERVERSFOUND.
        ArrayList<MediaServer> deviceList = mgr.getMediaServers(false);
        MediaServer device;

        // If no media servers have been found, simply notify that no servers were found
        if (deviceList == null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.dlna.search_for_server_success");
            intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.DlnaResult.NOSERVERSFOUND.ordinal());
            broadcastManager.sendBroadcast(intent);
        } else if (searchAttempts < 20 || deviceList.size() != 1) {
            // Multiple Servers Found
            if (deviceList.size() > 1) {
                // Multiple devices discovered, set the preferred server
                for (int i = 0; i < deviceList.size(); i++) {
                    device = deviceList.get(i);
                    // Compares against the saved UDN ignoring case. The first match is selected
                    // and reported, and the return skips the multiple-servers broadcast below.
                    if (device.getDeviceUdn().equalsIgnoreCase(selectedServerUdn)) {
                        dlnaManager.setSelectedServer(device);
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.dlna.search_for_server_success");
                        intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.DlnaResult.FOUNDSAVEDSERVER.ordinal());
                        broadcastManager.sendBroadcast(intent);
                        return;
                    }
                }
                // Reached only when no listed server matches the saved UDN, and no server is
                // selected.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.dlna.search_for_server_success");
                intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.DlnaResult.FOUNDSERVERS.ordinal());
                broadcastManager.sendBroadcast(intent);
            }
        } else {
            // Exactly 1 Device Found
            foundDevices = deviceList.size();
            // Reached only with searchAttempts at 20 or more and exactly one server. With one
            // server before the 20th tick no branch broadcasts, so polling continues; for example,
            // one server seen on tick 5 stays silent until tick 20 selects it.
            if (foundDevices == 1)
            {
                dlnaManager.setSelectedServer(deviceList.get(0));
                // The lone server is selected in both cases. The UDN comparison only decides
                // whether listeners receive FOUNDSAVEDSERVER or FOUNDSINGLESERVER.
                if (selectedServerUdn.equals(deviceList.get(0).getDeviceUdn())) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.dlna.search_for_server_success");
                    intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.DlnaResult.FOUNDSAVEDSERVER.ordinal());
                    broadcastManager.sendBroadcast(intent);
                } else {
                    // Storing the new UDN makes later ticks report this server as the saved one.
                    selectedServerUdn = deviceList.get(0).getDeviceUdn();
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.dlna.search_for_server_success");
                    intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.DlnaResult.FOUNDSINGLESERVER.ordinal());
                    broadcastManager.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Triggered by our timer.  When the maximum number of attempts is reached without any
     * server, the search is deemed a failure.
     */
    private void onSearchTick() {

        // Fetch the DLNA servers that were discovered
        searchAttempts++;
        // Servers are checked on every tick, but results are only processed once something is
        // found or the 40-tick limit is reached.
        ArrayList<MediaServer> deviceList = dlnaManager.getMediaServers(true);
        // Before tick 40, an empty or null list only advances the progress bar.
        if (searchAttempts < 40 && deviceList != null && deviceList.size() > 0) {
            processSearchResults();
        } else if (searchAttempts >= 40) {
            // From tick 40 on, every tick broadcasts: NOSERVERSFOUND while the list is still
            // empty, otherwise whatever processSearchResults decides. With the 500 ms interval set
            // in onResume, tick 40 comes about 20 seconds after polling starts.
            deviceList = dlnaManager.getMediaServers(true);
            if (deviceList == null || deviceList.size() <= 0) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.dlna.search_for_server_success");
                intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.DlnaResult.NOSERVERSFOUND.ordinal());
                broadcastManager.sendBroadcast(intent);
            } else {
                processSearchResults();
            }

        }
        // Runs after every tick, including ticks that broadcast a result.
        updateProgress();
    }

    /**
     * Updates the progress bar.
     */
    private void updateProgress() {
        progress += 3;
        progressBar.setProgress(progress);
    }

    @Override
    public void onPause() {
        AppLog.log(tag, logPrefix + "onPause called");

        // Stop the timer thread if we are currently running
        if (searchThread != null) {
            // Stopping the thread and nulling the field lets onResume start a fresh thread.
            // searchAttempts is not reset, so the count continues across pause and resume.
            searchThread.stopPolling();
            searchThread = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.log(tag, logPrefix + "onResume called");

        // Poll the search results every 500 ms
        if (searchThread == null) {
            // searchHandler is already set here because onActivityCreated runs before onResume.
            searchThread = new PollingThread(searchHandler, 500L, "DLNA SearchThread");
            searchThread.start();
        }

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        AppLog.log(tag, logPrefix + "onActivityCreated called");
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        // Get handle to the DlnaManager
        dlnaManager = DlnaServerManager.getInstance();
        // Read once when the activity is created, so the search compares against the UDN saved at
        // that moment.
        selectedServerUdn = dlnaManager.getSavedServerUdn();

        // Fetch the WifiInfo which gets the SSID.
        wifiManager = (WifiManager) activity.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        // WifiInfo is captured once and reused by showSsidMessage, including after configuration
        // changes.
        wifiInfo = wifiManager.getConnectionInfo();

        messageText = (TextView) activity.findViewById(R.id.text1);
        progressBar = (ProgressBar) activity.findViewById(R.id.progress);
        showSsidMessage(messageText);

        // Initialize the timer information
        searchAttempts = 0;
        // Ticks can only arrive after onResume starts the thread with this handler.
        searchHandler = new SearchHandler(SearchForServerFragment.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Replaces the children of the fragment's root with a new copy of the layout and finds the
        // text and progress views again. The progress bar shows its layout default until the next
        // tick sets the accumulated value.
        rebuildView(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    @Override
    public void onDestroy() {

        AppLog.log(tag, logPrefix + "onDestroy called");

        // Also stopped here in case the fragment is destroyed while the thread field is still set.
        if (searchThread != null) {
            searchThread.stopPolling();
            searchThread = null;
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLog.log(tag, logPrefix + "onCreateView called");
        View content = inflater.inflate(R.layout.dlna_fragment_search_for_server, container, false);
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.Searching);
        }

        return content;
    }

    @Override
    public void onAttach(Context context) {

        AppLog.log(tag, logPrefix + "onAttach called");
        super.onAttach(context);

        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }

    private void rebuildView(LayoutInflater inflater, ViewGroup container) {
        container.removeAllViewsInLayout();

        View content = inflater.inflate(R.layout.dlna_fragment_search_for_server, container);

        messageText = (TextView) content.findViewById(R.id.text1);
        progressBar = (ProgressBar) content.findViewById(R.id.progress);
        showSsidMessage(messageText);
    }

    private void showSsidMessage(TextView messageTextView) {
        String message = getString(R.string.Search_Media_Server, "<b>" +
                ApplicationSingleton.getInstance().stripQuotes(wifiInfo.getSSID()) + "</b>");
        messageTextView.setText(Html.fromHtml(message));
    }
}
