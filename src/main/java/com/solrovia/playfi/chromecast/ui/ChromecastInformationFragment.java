/*
 * Shows the introductory Chromecast page with a privacy button and a next button. The buttons are
 * bound through ButterKnife in createView and released in onDestroyView. Pressing next sends the
 * launch-alexa local broadcast, which the host activity's receiver turns into a finish that
 * carries a result flag.
 */
package com.solrovia.playfi.chromecast.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.BaseFragment;

public class ChromecastInformationFragment extends BaseFragment {

    Button mButtonViewPrivacy;
    Button mButtonNext;
    private Unbinder unbinder;


    @Override
    protected String getLogTag() {
        return "ChromecastInformationFragment";
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected CharSequence getSubtitle() {
        return getResources().getString(R.string.Chromecast_Google_Title);
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Chromecast;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fragmentView = inflater.inflate(R.layout.fragment_chromecast_information, container, false);

        // Fills both button fields through the generated binding; the returned Unbinder is kept
        // for onDestroyView.
        unbinder = ButterKnife.bind(this, fragmentView);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button fields are already set here because createView binds them before
        // onViewCreated runs.
        mButtonViewPrivacy.setOnClickListener(new PrivacyButtonListener(this));
        mButtonNext.setOnClickListener(new InformationNextClickListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls the button fields; a second unbind on the same Unbinder throws
        // IllegalStateException.
        unbinder.unbind();
    }

    final void launchAlexaActivity() {
        Intent alexaIntent = new Intent();
        alexaIntent.setAction("com.solrovia.playfi.chromecast.launch_alexa_activity");

        // If the host activity is paused, its receiver queues this intent until it resumes.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(alexaIntent);
    }
}
