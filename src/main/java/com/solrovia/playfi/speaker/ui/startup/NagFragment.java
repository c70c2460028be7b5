/*
 * Shows a brand-specific registration prompt during startup and records the user's answer in
 * ApplicationSingleton settings. createView uses AppBrand.brand to pick the title, the message,
 * the button labels and the registration URL. The two button handlers and isExpanded update a skip
 * counter or a completion flag, then broadcast one completion action over LocalBroadcastManager.
 * onAttach must run before any handler, because it supplies settings and broadcastManager.
 * createView must run before positiveButton, because it sets registrationUrl.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

public class NagFragment extends BaseFragment implements Expandable{

    /**
     * Filled in by the ButterKnife binding from the inflated layout and set back to null by unbind
     * in onDestroyView.
     */
    TextView mTextView;
    TextView mTextView1;
    Button mButton1;
    Button mButton2;

    private Unbinder unbinder;
    private LocalBroadcastManager broadcastManager;
    private ApplicationSingleton settings;
    /**
     * Chosen together with the texts in createView and opened by positiveButton.
     */
    private String registrationUrl;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references and click listeners that ButterKnife.bind set up in
        // createView.
        unbinder.unbind();
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo);
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.startup_fragment_nag, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Resource ids for the four texts; each brand branch sets all four together with
        // registrationUrl.
        int title = 0;
        int message = 0;
        int negativeButtonText = 0;
        int positiveButtonText = 0;

        if (AppBrand.brand == AlexaPartner.DEFINITIVE) {
            title = R.string.Definitive_Nag_Screen_Title;
            message = R.string.Definitive_Nag_Screen_Message;
            negativeButtonText = R.string.Later;
            positiveButtonText = R.string.Quick_Register;
            registrationUrl = "http://registration.example/quickregistration-a";
        } else if (AppBrand.brand == AlexaPartner.POLK_OMNI) {
            title = R.string.Polk_Nag_Screen_Title;
            message = R.string.Polk_Nag_Screen_Message;
            negativeButtonText = R.string.Not_Now;
            positiveButtonText = R.string.Quick_Register;
            registrationUrl = "http://registration.example/quickregistration-b";
        }

        mTextView.setText(title);
        mTextView1.setText(message);
        mButton1.setText(negativeButtonText);
        mButton2.setText(positiveButtonText);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settings = ApplicationSingleton.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void negativeButton(){
        AppLog.debug(getLogTag(), "negativeButton()");
        // Counts how many times the prompt has been dismissed, kept in settings under this key
        // across launches. Example: a stored 2 becomes 3, which reaches the limit and sets
        // NAG_SCREEN_DISPLAY_COMPLETE; a stored 0 becomes 1 and leaves the flag as it was.
        int skipCount = settings.getInt("com.solrovia.playfi.preference.NAG_SCREEN_SKIP_COUNT", 0);
        skipCount++;
        AppLog.info(logTag, "NAG SCREEN - LATER - skip count: " + skipCount);
        settings.putInt("com.solrovia.playfi.preference.NAG_SCREEN_SKIP_COUNT", skipCount);
        if(skipCount >= 3)
            settings.putBoolean("com.solrovia.playfi.preference.NAG_SCREEN_DISPLAY_COMPLETE", true);
        // Sent on every dismissal, whether or not the limit was reached.
        broadcastFragmentComplete();
    }

    @Override
    public boolean isExpanded() {
        // Handled exactly like a dismissal: the skip is counted and completion is broadcast; the
        // result is always false.
        negativeButton();
        return false;
    }

    public void positiveButton(){
        AppLog.debug(getLogTag(), "positiveButton()");
        // Registering ends the prompt at once, whatever the skip count is.
        settings.putBoolean("com.solrovia.playfi.preference.NAG_SCREEN_DISPLAY_COMPLETE", true);
        ApplicationSingleton.openBrowser(getActivity(), Uri.parse(registrationUrl));
        broadcastFragmentComplete();
    }

    private void broadcastFragmentComplete(){
        Intent completeIntent = new Intent();
        // PhilipsTVSetupFragment sends the same action, so receivers cannot tell which screen
        // finished or which button was pressed.
        completeIntent.setAction("com.solrovia.playfi.speaker.startup.nag_fragment_complete");
        broadcastManager.sendBroadcast(completeIntent);
    }

    @Override
    protected String getLogTag() {
        return "NagFragment";
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Modular;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }
}
