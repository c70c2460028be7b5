/*
 * Abstract base for a static information screen. Subclasses supply resource IDs for the title,
 * icon, header, subtitle and description, plus one flag that turns on a done menu.
 * createContentView inflates the layout and fills the views from those IDs. The done flag drives
 * three things: whether the done menu is inflated, the expanded state, and whether the home-as-up
 * arrow shows (the last two are its inverse). Pressing done broadcasts a request to pop back to
 * the fragment tagged "AlexaFragment". The target device is read from the arguments on attach.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

public abstract class AbsAlexaConnectedSpeakerSkillFragment extends BaseFragment implements Expandable {
	/**
	 * Assigned in c(Context); popToAlexaFragment uses it, so c must have run before the done item
	 * can be handled.
	 */
	private androidx.localbroadcastmanager.content.LocalBroadcastManager mBroadcastManager;

	/**
	 * Stays null when there are no arguments or when the serializable key is absent.
	 */
	protected PlayFiDevice2 mDevice;

	/**
	 * Wired as the button1 click handler by the matching view-binding class; it hands the fixed
	 * package name to AppSession.launchApp.
	 */
	public void launchAlexaAppButton() {
        AppSession.launchApp(getActivity(), "com.amazon.dee.app");
	}

    @Override
    protected View createView(final Context context, final ViewGroup parent, final Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alexa_fragment_connected_speaker_skill, parent, false);
        // The returned Unbinder is kept for Ba(), which calls unbind on it, so this view must be
        // created before Ba runs.
        unbinder = ButterKnife.bind(this, view);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(getIllustrationRes());

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getSecondaryTextRes());

        TextView text1 = (TextView) view.findViewById(R.id.text1);
        text1.setText(getExplainTextRes());

        TextView text2 = (TextView) view.findViewById(R.id.text2);
        text2.setText(getStepsTextRes());

        return view;
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Alexa;
    }

    protected boolean shouldApplyTheme(){
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        AppLog.d(logTag, "onCreateOptionsMenu [" + this + "] - isPrimaryActionVisible(): " + isPrimaryActionVisible());

        // With the flag off, no menu items are added, and the action_done case in b(MenuItem)
        // cannot be reached.
        if (isPrimaryActionVisible()) {
            menuInflater.inflate(R.menu.alexa_done_text_menu, menu);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);

        // Cleared first so that, when the arguments carry no device, an earlier value is not kept.
        mDevice = null;
        Bundle args = getArguments();
        if (args != null) {
            mDevice = (PlayFiDevice2) args.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
        }
        setHasOptionsMenu(isPrimaryActionVisible());
    }

    @Override
    protected CharSequence getSubtitle() {
        return getThemedContext().getResources().getString(getButtonTextRes());
    }

    protected abstract int getButtonTextRes();

    protected abstract int getIllustrationRes();

    protected abstract int getExplainTextRes();

    protected abstract int getStepsTextRes();

    protected abstract int getSecondaryTextRes();

    protected abstract boolean isPrimaryActionVisible();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // Consumes the done item by returning true; every other item falls through to the
                // superclass.
                popToAlexaFragment();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void popToAlexaFragment() {
        Intent intent = new Intent();
        // The pop target is always the same tag; the receiver is expected to match this action and
        // read the tag extra.
        intent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        mBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public boolean isExpanded() {
        // A screen with the done menu counts as not expanded, and isHomeAsUpEnabled uses the same
        // inverse, so it also shows no up arrow.
        return !isPrimaryActionVisible();
    }

    private Unbinder unbinder;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return !isPrimaryActionVisible();
    }
}
