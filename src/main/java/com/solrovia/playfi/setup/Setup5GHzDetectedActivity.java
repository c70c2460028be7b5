/*
 * Shows a notice that the network picked for setup is a 5GHz network, with the network name
 * highlighted inside a formatted message. onCreate builds the layout and action bar and resolves
 * the theme colour. It takes the name of the typed-in network when there is one, and that of the
 * selected network otherwise. The button passes control to
 * PairingDialogClickListener, and a 4001 result from a screen started here is passed back up so
 * that the chain of setup screens closes together.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.setup.PasswordStatus;

/**
 * This Activity is the status screen informing the user that the currently
 * detected network for setup is a 5GHz network.
 */
public class Setup5GHzDetectedActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Log tag and message prefix shared by every log call in this class.
     */
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "Setup5GHzDetectedActivity - ";

    private ApplicationSingleton controller;
    private int highlightColor;
    private TextView messageView;
    private Button actionButton;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppLog.info(packageName, logPrefix+"onCreate()");

        try{
            super.onCreate(savedInstanceState);
        }catch(NullPointerException ex){
            AppLog.error(packageName, logPrefix+ex.getMessage());
        }

        setContentView(R.layout.setup_activity_5ghz_detected);

        initToolbar();
        configureActionBar();
        resolveHighlightColor();

        controller = ApplicationSingleton.getInstance();

        // Stays empty when alternate setup is not active and there is no pending route, so the
        // message then shows an empty highlighted name.
        String hintMsg = "";
        if (controller.isManualNetwork()) {
            // The typed-in network's details are its security and then its name.
            hintMsg = controller.getManualNetworkDetails().get(1);
        }else{
            PasswordStatus pendingRoute = controller.getSelectedNetwork();
            if (pendingRoute!=null){
                hintMsg = pendingRoute.getNetworkName();
            }
        }

        messageView = (TextView)findViewById(R.id.text1);
        // The network name is escaped before it is placed into the HTML markup
        String safeHintMsg = hintMsg != null ? TextUtils.htmlEncode(hintMsg) : null;
        // getColor turns the resource id into a packed ARGB int, which goes into the font tag as a
        // plain decimal number. The format string's placeholder receives the whole tag.
        String message = String.format(getString(R.string.GHz5_Network_Detected_Verbose), "<font color=\"" + getResources().getColor(highlightColor) + "\">" + safeHintMsg + "</font>");
        messageView.setText(Html.fromHtml(message));
        actionButton = (Button)findViewById(R.id.button1);
        actionButton.setOnClickListener(new PairingDialogClickListener(this));

    }

    /**
     * Sets the actionbar display options
     */
    private void configureActionBar(){
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Find the highlight color and assign it to highlightColor
     * 
     */
    private void resolveHighlightColor() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.highlight_text_color, typedValue, true);
        // Stores the colour resource id that the attribute points to, not a colour value, so the
        // message has to resolve it again with getColor.
        highlightColor = typedValue.resourceId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        AppLog.info(packageName, logPrefix + "onActivityResult called " + String.valueOf(
                resultCode));

        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code leaves this screen open.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

}
