/*
 * Shows a generic setup prompt with a single Next button during startup. Pressing Next, or any
 * call to isExpanded, sends the same completion action that NagFragment sends, so the startup flow
 * advances the same way for both screens. onAttach supplies the broadcast manager that
 * onNextButtonClicked needs. createView binds mNextButton before onViewCreated makes it visible.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

public class PhilipsTVSetupFragment extends BaseFragment implements Expandable {

    Button mNextButton;

    private Unbinder unbinder;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Does nothing beyond calling the base class.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the button reference and the click listener that were bound in createView.
        unbinder.unbind();
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected Drawable createBackgroundDrawable(){
        return ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo);
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.generic_setup_prompt_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed by onNextButtonClicked, and isExpanded calls that method, so both depend on the
        // fragment being attached.
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public boolean isExpanded() {
        // A call to isExpanded finishes the screen as if Next were pressed, and the result is
        // always false.
        onNextButtonClicked();
        return false;
    }

    public void onNextButtonClicked() {
        Intent i = new Intent();
        // Carries no extras; receivers see only the action.
        i.setAction("com.solrovia.playfi.speaker.startup.nag_fragment_complete");
        broadcastManager.sendBroadcast(i);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forces the button to be visible, whatever visibility the shared layout gives it.
        mNextButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getLogTag() {
        return "PhilipsTVSetupFragment";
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
