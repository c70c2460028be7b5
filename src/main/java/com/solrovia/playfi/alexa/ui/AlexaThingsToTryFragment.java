/*
 * Shows the closing things-to-try screen of Alexa setup and ends the flow in one of two ways. c
 * reads whether the flow came from PlayFi setup and whether Alexa setup completed. The Done button
 * and isExpanded both use these flags to broadcast either a return to the app main menu or a pop
 * back to the AlexaFragment tag. createView turns the Alexa app name inside the learn-more
 * sentence into a clickable AlexaAppLinkSpan.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Optional;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

public class AlexaThingsToTryFragment extends BaseFragment implements Expandable  {

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Decides between returning to the main menu and popping back to AlexaFragment. This flag
     * takes priority over completedAlexaSetup.
     */
    private boolean enteredFromPlayFiSetup;
    /**
     * Read only by isExpanded, where it decides the pop to AlexaFragment when the flow did not
     * come from setup.
     */
    private boolean completedAlexaSetup;

    /**
     * Assigned by the ViewBinding when createView binds, and set back to null on unbind.
     */
    TextView mLearnMoreTextView;
    Button mDoneButton;

    private Unbinder unbinder;

    /**
     * Broadcasts the pop action with the tag AlexaFragment, so the receiver can pop back to that
     * entry.
     */
    private void popToAlexaFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The boolean extra carries the refresh request. doneButton passes true and isExpanded passes
     * false.
     */
    private void navigateToMainMenu(boolean doRefreshDeviceList) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        intent.putExtra("com.solrovia.playfi.alexa.ui.extra.app_main_menu", doRefreshDeviceList);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected CharSequence getSubtitle() {
        return getThemedContext().getResources().getString(R.string.Alexa_Things_to_try);
    }

    @Override
    protected String getLogTag() {
        return "AlexaThingsToTryFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Both flags default to false when there is no bundle.
        enteredFromPlayFiSetup = false;
        Bundle intentExtras = getArguments();
        if (intentExtras != null) {
            enteredFromPlayFiSetup = intentExtras.getBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
            completedAlexaSetup = intentExtras.getBoolean("com.solrovia.playfi.alexa.ui.completed_alexa_setup", false);
        }
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alexa_fragment_things_to_try, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Format the learn more text view
        String downloadString = getString(R.string.Amazon_Alexa_App);
        // The app name goes into the sentence as a format argument and is then found again with
        // indexOf, so the span covers only that name. Example: a 14-character name starting at
        // index 60 gives a span from 60 to 74. The formatted sentence must contain the name.
        String snippetString = getString(R.string.To_learn_more_and_access_additional_features_download_the_Alexa_app, downloadString);
        SpannableString spannableString = new SpannableString(snippetString);
        AlexaAppLinkSpan clickableSpan = new AlexaAppLinkSpan(this);
        int indexStart = snippetString.indexOf(downloadString);
        spannableString.setSpan(clickableSpan, indexStart, indexStart + downloadString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        mLearnMoreTextView.setText(spannableString);
        // Without LinkMovementMethod, taps on the span would not reach AlexaAppLinkSpan.
        mLearnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Alexa;
    }

    /**
     * Returns false after starting navigation whenever the flow should exit. From PlayFi setup it
     * goes to the main menu without a refresh; otherwise, after completed setup, it pops to
     * AlexaFragment. In all other cases it returns true and sends nothing.
     */
    @Override
    public boolean isExpanded() {
        boolean expanded = true;

        if (enteredFromPlayFiSetup) {
            expanded = false;
            navigateToMainMenu(false);
        } else if (completedAlexaSetup) {
            expanded = false;
            popToAlexaFragment();
        }

        return expanded;
    }

    /**
     * From setup it returns to the main menu and asks for a device-list refresh. Otherwise it
     * always pops to AlexaFragment, whatever completedAlexaSetup holds.
     */
    @Optional
    void doneButton() {
        if (enteredFromPlayFiSetup) {
            navigateToMainMenu(true);
        } else {
            popToAlexaFragment();
        }
    }
}
