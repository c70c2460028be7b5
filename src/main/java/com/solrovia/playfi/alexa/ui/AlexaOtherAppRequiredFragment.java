/*
 * Tells the user that a partner's app is needed for Alexa and offers to open it. c requires an
 * AlexaPartner in the argument bundle and throws without one. createView fills a generic
 * text-and-button layout with the partner's display name. The button, wired by the ViewBinding,
 * runs downloadApp, which launches the partner package with a setup flag and then broadcasts
 * clean_up_and_launch_alexa_fragment.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.widget.BaseFragment;

public class AlexaOtherAppRequiredFragment extends BaseFragment {

    private AlexaPartner partner;

    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected CharSequence getSubtitle() {
        return getThemedContext().getResources().getString(R.string.Alexa_Other_App_Required);
    }

    @Override
    protected String getLogTag() {
        return "AlexaOtherAppRequiredFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The bundle is required here. Unlike the other screens there is no null check before it
        // is read.
        Bundle intentExtras = getArguments();
        partner = (AlexaPartner) intentExtras.getSerializable("com.solrovia.playfi.alexa.extra.partner_serializable_arg");
        // The fragment cannot render without a partner, so a missing one fails immediately with
        // IllegalArgumentException.
        if (partner == null) {
            throw new IllegalArgumentException("PartnerEnum is missing!");
        }
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.generic_fragment_text_button, container, false);
        unbinder = ButterKnife.bind(this, view);

        String partnerName = partner.getDisplayName();

        // The text id is resolved through butterknife.R while button1 comes from the app's R. The
        // layout must contain both.
        TextView mMessageTextView = (TextView) view.findViewById(R.id.text);
        // Both the message and the button label take the partner's display name as their format
        // argument.
        mMessageTextView.setText(getString(R.string.Alexa_Other_App_Required_Message, partnerName));
        mMessageTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        Button mDownloadButton = (Button) view.findViewById(R.id.button1);
        mDownloadButton.setText(getString(R.string.Alexa_Download_App, partnerName));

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
     * Launches the partner package through AppSession with EXTRA_PLAYFI_LAUNCHED_FOR_ALEXA_SETUP
     * set true. It then broadcasts clean_up_and_launch_alexa_fragment with no extras, using
     * getBroadcastManager rather than a stored field.
     */
    public void downloadApp() {
        String packageName = partner.getPackageName();

        Bundle args = new Bundle();
        args.putBoolean("android.intent.action.EXTRA_PLAYFI_LAUNCHED_FOR_ALEXA_SETUP", true);

        AppSession.launchApp(getActivity(), packageName, args);

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.clean_up_and_launch_alexa_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }
}
