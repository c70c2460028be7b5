/*
 * Shows a "no connection to media server" message with two buttons, each wired to its own click
 * listener. After the activity is created, it marks the DLNA browser state idle, fills the message
 * with the current server's name and attaches the listeners. On a configuration change it
 * reinflates the same layout into its root view and rebinds the views and listeners. The local
 * broadcast manager is obtained in onAttach, before the views are set up.
 */
package com.solrovia.playfi.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.DlnaState;

/**
 * <p/>
 * This Fragment displays the No Connection to Media Server error to the user.
 *
 */

public class NoConnectionToMediaServerFragment extends Fragment {

    /**
     * These view references are replaced on every reinflation, so they always point at the current
     * layout.
     */
    private TextView messageView;
    private Button retryButton;
    private Button selectServerButton;

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "NoConnectionToMediaServerFragment - ";

    /**
     * Obtained in onAttach from the application context.
     */
    LocalBroadcastManager broadcastManager;

    public NoConnectionToMediaServerFragment() {

    }

    /**
     * Initializes all views.
     */
    private void initViews() {

        // Marks the DLNA browser idle while this error screen is showing.
        DlnaServerManager.getInstance().setBrowser(DlnaState.MEDIA_SERVER_IDLE);

        Activity activity = getActivity();

        // Views are looked up in the activity's hierarchy, so this needs the fragment's view to be
        // attached already, which holds once onActivityCreated runs.
        messageView = (TextView) activity.findViewById(R.id.text1);
        setMessageText(messageView);

        retryButton = (Button) activity.findViewById(R.id.button1);
        selectServerButton = (Button) activity.findViewById(R.id.button2);

        // Listeners are bound after both buttons are found.
        setListeners();

    }

    /**
     * Sets the Listener for Buttons.
     */
    private void setListeners() {
        retryButton.setOnClickListener(new RetryClickListener(this));
        selectServerButton.setOnClickListener(new SelectServerClickListener(this));
    }

    /**
     * Called when the Activity is created.
     *
     * @param savedInstanceState saved instances from prior invocation
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.info(logTag, "NoConnectionToMediaServerFragment - onActivityCreated called");
        super.onActivityCreated(savedInstanceState);
        // Views can only be found here because onCreateView has run and the view is attached to
        // the activity.
        initViews();
    }

    /**
     * Method to be invoked when the Configuration of the Mobile is Changed.
     *
     * @param newConfig new Configuration value
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Depends on the fragment's root view being a ViewGroup so the layout can be inflated into
        // it.
        ViewGroup viewsContainer = (ViewGroup) getView();

        reinflateLayout(LayoutInflater.from(getActivity()), viewsContainer);

    }

    /**
     * Fragment Method to be Called Whenever Fragment constructs its view.
     *
     * @param inflater           to inflate layout
     * @param container          contanier to which view is attached to
     * @param savedInstanceState saved instances from prior invocation
     * @return the inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info(logTag, "NoConnectionToMediaServerFragment - onCreateView called");

        // Not attached here; the fragment manager adds the returned view to the container.
        View rootView = inflater.inflate(R.layout.dlna_activity_no_connection, container, false);

        // The title is set only when the host provides a support action bar.
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
            actionBarActivity.getSupportActionBar().setTitle(getString(R.string.No_Connection_To_Server_Title));
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        AppLog.info(logTag, "NoConnectionToMediaServerFragment - onAttach called");
        super.onAttach(context);

        // The application context keeps the broadcast manager independent of this activity
        // instance.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Reinflates the screen Layout
     *
     * @param inflater       layout inflator
     * @param viewsContainer parent Container to which view is attached to
     */
    private void reinflateLayout(LayoutInflater inflater, ViewGroup viewsContainer) {

        // Old children are removed first; inflating into a non-null root attaches the new layout
        // and returns that root, so the lookups below search the fresh views.
        viewsContainer.removeAllViewsInLayout();
        View view = inflater.inflate(R.layout.dlna_activity_no_connection, viewsContainer);
        messageView = (TextView) view.findViewById(R.id.text1);
        setMessageText(messageView);
        retryButton = (Button) view.findViewById(R.id.button1);
        selectServerButton = (Button) view.findViewById(R.id.button2);

        // New button instances need their listeners bound again, or they would do nothing after
        // rotation.
        setListeners();

    }

    /**
     * Sets the Message Text on Screen based on Current Media Server.
     *
     * @param localTextView instance to which text has to set
     */
    private void setMessageText(TextView localTextView) {
        String serverName;
        try {
            // With no current server, getCurrentServer returns null and the resulting
            // NullPointerException falls back to the literal "server".
            serverName = DlnaServerManager.getInstance().getCurrentServer().getDeviceName();
        } catch (NullPointerException nE) {
            AppLog.error(logTag, logPrefix + "NullPointerException while getting MediaServer");
            serverName = "server";
        }

        // The name is wrapped in bold tags, and Html.fromHtml renders it bold inside the localized
        // message.
        String htmlString = getString(R.string.No_Connection_To_Media_Server, "<b>" + serverName + "</b>");
        localTextView.setText(Html.fromHtml(htmlString));
    }
}
