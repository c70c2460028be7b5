/*
 * Runs a tips screen for Alexa remote voice control. It enables the action bar, takes its subtitle
 * from the Alexa_Remote_Voice_Control_Tips string, and inflates
 * alexa_fragment_connected_speaker_tips with ButterKnife bindings that are released in
 * onDestroyView.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.BaseFragment;

public class AlexaConnectedSpeakerTipsFragment extends BaseFragment {
    private Unbinder unbinder;

    @Override
    protected String getLogTag() {
        return "AlexaConnectedSpeakerTipsFragment";
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected CharSequence getSubtitle() {
        // getContext() is only non-null while the fragment is attached, so the subtitle must be
        // requested then.
        return getContext().getResources().getString(R.string.Alexa_Remote_Voice_Control_Tips);
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.alexa_fragment_connected_speaker_tips, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on createView having set unbinder; unbinding twice throws IllegalStateException.
        unbinder.unbind();
    }
}
