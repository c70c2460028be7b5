/*
 * Shows a message that the current Wi-Fi network has no media server, with the SSID in bold, and
 * sets up a retry button and a Wi-Fi settings button. onCreateView inflates the layout and sets
 * the action bar title. onActivityCreated then sets the DLNA manager state to idle and finds the
 * views through the activity. On a configuration change, the fragment's root is cleared and the
 * same layout is inflated again, so the view fields and listeners are bound to the new views.
 */
package com.solrovia.playfi.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.DlnaState;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Shown when no media server is available on the current Wi-Fi network.
 */
public class NoConnectionFragment extends Fragment {

    private final String tag = "com.solrovia.playfi";
    private final String logPrefix = "NoConnectionToMediaServerFragment - ";

    LocalBroadcastManager broadcastManager;

    private Button retryButton;
    private Button settingsButton;
    private TextView messageText;

    /**
     * Initialize layout views.
     */
    private void initViews() {
        // Puts the shared DLNA manager into the idle state whenever this screen's views are set
        // up.
        DlnaServerManager mgr = DlnaServerManager.getInstance();
        mgr.setState(DlnaState.MEDIA_SERVER_IDLE);

        Activity activity = getActivity();

        // The views are found through the activity. This works because onCreateView has already
        // returned the fragment's view by the time onActivityCreated runs.
        messageText = (TextView) activity.findViewById(R.id.text1);
        showSsidMessage(messageText);
        retryButton = (Button) activity.findViewById(R.id.button1);
        settingsButton = (Button) activity.findViewById(R.id.button2);

        bindListeners();
    }

    /**
     * Set click listeners for both buttons.
     */
    private void bindListeners() {
        retryButton.setOnClickListener(new SearchMediaServerClickListener(this));
        settingsButton.setOnClickListener(new WifiSettingsClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        AppLog.log(tag, logPrefix + "onActivityCreated called");
        super.onActivityCreated(savedInstanceState);

        // Initialize the layout
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // getView() is the root returned by onCreateView. It is cast to ViewGroup so its children
        // can be replaced with a freshly inflated copy of the layout.
        rebuildView(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLog.log(tag, logPrefix + "onCreateView called");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View content = inflater.inflate(R.layout.dlna_fragment_no_media_server, container, false);
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.No_Media_Servers_Title);
        }

        return content;
    }

    @Override
    public void onAttach(Context context) {

        AppLog.log(tag, logPrefix + "onAttach called");
        super.onAttach(context);

        // Initialize BroadcastManager
        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }

    private void rebuildView(LayoutInflater inflater, ViewGroup container) {
        // Clears the old children before inflating; without this, the new layout would sit beside
        // the previous one.
        container.removeAllViewsInLayout();

        // Given a container and no attachToRoot flag, inflate adds the layout to the container and
        // returns the container, so the lookups below search the new children.
        View content = inflater.inflate(R.layout.dlna_fragment_no_media_server, container);

        messageText = (TextView) content.findViewById(R.id.text1);
        showSsidMessage(messageText);

        retryButton = (Button) content.findViewById(R.id.button1);
        settingsButton = (Button) content.findViewById(R.id.button2);

        bindListeners();
    }

    private void showSsidMessage(TextView messageTextView) {
        WifiManager mgr = (WifiManager) getActivity().getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mgr.getConnectionInfo();
        // getSSID() returns the network name in double quotes when it decodes as UTF-8, and
        // stripQuotes is applied to it before display.
        String ssid = info.getSSID();
        // The SSID is wrapped in bold tags and placed into the string resource, and Html.fromHtml
        // turns that markup into bold styled text.
        String message = getString(R.string.No_Media_Server, "<b>" +
                ApplicationSingleton.getInstance().stripQuotes(ssid) + "</b>");
        messageTextView.setText(Html.fromHtml(message));
    }
}
