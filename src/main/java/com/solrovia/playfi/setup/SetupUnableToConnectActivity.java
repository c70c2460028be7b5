/*
 * Shows the unable-to-connect screen for a hidden network and retries the connection in the
 * background. onCreate builds the message, hides the controls and calls startConnection.
 * startConnection asks DeviceRegistry to connect with the stored hidden network entries, then runs
 * UnableToConnectPollTask on a separate thread behind a non-cancelable progress dialog. Results
 * come back through ConnectionHandler on the main thread. If the shared navigateReady flag is set,
 * the screen moves on through navigateToNextScreen; otherwise the controls are shown again. A 4001
 * result from a later screen is passed back up and this screen closes.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.setup.PasswordStatus;
import com.solrovia.playfi.sdk.setup.SetupResult;
import com.solrovia.playfi.sdk.setup.WifiBand;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The primary class for the Unable to Connect Activity.
 */
public class SetupUnableToConnectActivity extends PlayFiAppCompatActivityWithOptions {

    private ApplicationSingleton app;
    private DeviceRegistry deviceSetup;

    private Context context;
    private int highlightColorResId;

    private TextView messageText;
    private Button primaryButton;
    private Button secondaryButton;


    /**
     * Built in onCreate on the main thread, so messages sent to it from the poll thread are
     * handled on the main thread, where views may be touched.
     */
    ConnectionHandler handler;
    /**
     * Static, so it is shared by every instance of this activity. onCreate resets it to false
     * before each connection attempt, and ConnectionHandler reads it to choose between moving on
     * and showing the controls again.
     */
    static boolean navigateReady;

    /**
     * Every message triggers the same check of navigateReady; no message field is ever read, so an
     * empty message is enough.
     */
    static class ConnectionHandler extends Handler {

        // Using a WeakReference avoids leaking our Activity instance
        private final WeakReference<SetupUnableToConnectActivity> activityRef;

        private ConnectionHandler(SetupUnableToConnectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Null once the activity has been garbage collected; in that case the message is
            // dropped and no view is touched.
            SetupUnableToConnectActivity activity = activityRef.get();
            if (activity != null)
            {
                if(navigateReady) activity.navigateToNextScreen();
                else activity.showButtons();
            }
        }

    }

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupUnableToConnectActivity - ";

    /**
     * Starts connecting with the hidden access point credentials.
     * Then a progressDialog pops up while a background task runs.
     */
    final void startConnection()
    {
        // The first and second entries of the hidden network list and the stored security setting
        // are passed in that order, and the connection is requested before the dialog appears.
        deviceSetup.connectToNetwork(app.getHiddenAccessPointInfo().get(0), app.getHiddenAccessPointInfo().get(1), app.getHiddenAccessPointSecurity());
        // Indeterminate and not cancelable, so the back button does not dismiss it; the poll task
        // receives the dialog along with this activity.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.Connecting), true, false);
        Runnable task = new UnableToConnectPollTask(this, progressDialog);
        // Polling runs on a plain new thread, so the main thread stays free to draw the dialog and
        // handle messages.
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Returns true if the setup was succcessful or false otherwise;
     */
    final boolean isSetupSuccessful()
    {
        // This method and isSetupFailed both return false when the result is any other value, so a
        // caller can tell an undecided result apart from a failure.
        return deviceSetup.getSetupResult() == SetupResult.SUCCESS;
    }

    /**
     * Returns true if the setup failed or false otherwise;
     */
    final boolean isSetupFailed()
    {
        return deviceSetup.getSetupResult() == SetupResult.FAILURE;
    }

    /**
     * Interacts with our app and decides what screen to bring the user to next.
     * Might vary depending on the type of WiFi band detected.
     */
    private void navigateToNextScreen()
    {
        // Example: a 5 GHz connection with SINGLE_BAND or MIXED_BAND goes to
        // Setup5GHzDetectedActivity. A 5 GHz connection with DUAL_BAND, or any 2.4 GHz connection,
        // goes to SetupConnectingActivity. A 5 GHz connection with any other band type, or any
        // other band, falls through to SetupSelectNetworkActivity.
        ApplicationSingleton.BandType bandCombo = app.getBandType();
        PasswordStatus apInfo = app.findCurrentNetwork(this.deviceSetup.getAccessPoints());

        //we connected to a 5Ghz network
        if(apInfo.getBand() == WifiBand.GHZ_5) {
            if(bandCombo == ApplicationSingleton.BandType.SINGLE_BAND || bandCombo == ApplicationSingleton.BandType.MIXED_BAND) {
                Intent rIntent = new Intent(context, Setup5GHzDetectedActivity.class);
                // FORWARD_RESULT hands the next screen's result to whoever started this one, which
                // matters because this screen finishes right after.
                rIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(rIntent);
                finish();
                // Each branch returns after finish so the select-network fallback below is not
                // also started.
                return;
            }
            //we connected to a 5Ghz of a dual band router
            else if(bandCombo == ApplicationSingleton.BandType.DUAL_BAND) {
                Intent rIntent = new Intent(context, SetupConnectingActivity.class);
                rIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(rIntent);
                finish();
                return;
            }

        }
        //we connected to a 2.4Ghz endpoint of any type of router
        else if(apInfo.getBand() == WifiBand.GHZ_2_4) {
            Intent rIntent = new Intent(context, SetupConnectingActivity.class);
            rIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(rIntent);
            finish();
            return;
        }
        //no known band or band combination, let the user pick a network
        Intent intent = new Intent(context, SetupSelectNetworkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the action bar, the message and the buttons while the connection attempt runs.
     */
    private void hideButtons()
    {
        getSupportActionBar().hide();
        messageText.setVisibility(View.INVISIBLE);
        primaryButton.setVisibility(View.INVISIBLE);
        secondaryButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the action bar options on this class.
     */
    private void setActionBarOptions()
    {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Resolves the resource id of the theme's highlight text color.
     */
    private void loadHighlightColor()
    {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.getTheme();
        // resolveRefs is true, so references are followed and the final resource id is kept for
        // getColor in onCreate.
        theme.resolveAttribute(R.attr.highlight_text_color, typedValue, true);
        highlightColorResId = typedValue.resourceId;
    }

    /**
     * Shows the action bar, the message and the buttons again.
     */
    private void showButtons()
    {
        getSupportActionBar().show();
        messageText.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppLog.debug(logTag, logPrefix + "onActivityResult called " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves this screen open.
        if(resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppLog.debug(logTag, logPrefix + "onCreate()");

        // If the superclass onCreate throws a NullPointerException, it is only logged and setup
        // continues with the layout.
        try {
            super.onCreate(savedInstanceState);
        }
        catch (NullPointerException e) {
            AppLog.error(logTag, logPrefix + e.getMessage());
        }

        // The layout must be set before setupToolbar and the findViewById calls below.
        setContentView(R.layout.setup_activity_unable_to_connect);
        initToolbar();
        setActionBarOptions();
        // Must run before the message is built, because the message reads highlightColorResId.
        loadHighlightColor();
        app = ApplicationSingleton.getInstance();
        deviceSetup = DeviceRegistry.getInstance();

        context = this;
        handler = new ConnectionHandler(this);

        messageText = (TextView)findViewById(R.id.text1);
        String ssid = "";
        if (app.getUsingHiddenAccessPoint())
        {
            final List<String> credentials = app.getHiddenAccessPointInfo();
            // The first entry of the hidden network list is its name (the second its password).
            ssid = credentials.get(0);
        }
        else
        {
            // Log error, this should always be true
            AppLog.error(logTag, logPrefix + "ERROR! mApp.getUsingHiddenAccessPoint returned false " +
                    "in situation it should not have!!!");
        }

        String text = getString(R.string.Unable_to_Connect_Verbose);
        // Convert newline character to html break character
        text = text.replace("\n", "<br />");
        int colorInt = getResources().getColor(highlightColorResId);
        // Escape the network name before inserting it into html
        String safeSsid = ssid != null ? TextUtils.htmlEncode(ssid) : null;
        // The resource string takes the product and the network; the colored, escaped name fills
        // the second.
        text = String.format(text, deviceSetup.getProductName(), "<font color=\"" + colorInt + "\">" + safeSsid + "</font>");
        Spanned spannedText = Html.fromHtml(text);
        messageText.setText(spannedText);

        primaryButton = (Button) findViewById(R.id.button1);
        primaryButton.setOnClickListener(new UnableToConnectClickListener(this));

        secondaryButton = (Button) findViewById(R.id.button2);
        secondaryButton.setOnClickListener(new SelectNetworkClickListener(this));

        // Reset before the attempt so a value left by an earlier instance does not skip straight
        // to the next screen.
        navigateReady = false;

        // The controls stay hidden while the attempt runs. They come back only through
        // showButtons, when the handler sees navigateReady false.
        hideButtons();
        startConnection();
    }
}
