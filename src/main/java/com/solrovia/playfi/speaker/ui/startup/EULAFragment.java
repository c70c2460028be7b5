package com.solrovia.playfi.speaker.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.widget.BaseFragment;

/**
 * First-run screen with the licence agreement. The user ticks the agreement and the privacy
 * option; then the accept button is enabled. Accepting stores the agreement and announces that
 * this startup step is done.
 */
public class EULAFragment extends BaseFragment {

	static final String PREFERENCE_AGREED = "userAlreadyAgreedToEULA_0";
	static final String ACTION_COMPLETE = "com.solrovia.playfi.speaker.startup.eula_fragment_complete";

	/** Set by {@link EulaCheckListener}. */
	boolean eulaChecked;
	/** Set by {@link EulaOptionListener}. */
	boolean optionChecked;

	private Button acceptButton;

	@Override
	protected String getLogTag() {
		return "EULAFragment";
	}

	@Override
	protected int getLayoutId2() {
		return R.style.Theme_Brandable_Fragment;
	}

	@Override
	protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(context).inflate(R.layout.startup_fragment_eula, container, false);
		CheckBox eulaBox = view.findViewById(R.id.eula_checkbox);
		CheckBox optionBox = view.findViewById(R.id.eula_option_checkbox);
		acceptButton = view.findViewById(R.id.eula_accept_button);
		eulaChecked = eulaBox.isChecked();
		optionChecked = optionBox.isChecked();
		eulaBox.setOnCheckedChangeListener(new EulaCheckListener(this));
		optionBox.setOnCheckedChangeListener(new EulaOptionListener(this));
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accept();
			}
		});
		checkStateChanged();
		return view;
	}

	/** The accept button is enabled only while both boxes are ticked. */
	void checkStateChanged() {
		if (acceptButton != null) {
			acceptButton.setEnabled(eulaChecked && optionChecked);
		}
	}

	void accept() {
		if (!eulaChecked || !optionChecked) {
			return;
		}
		ApplicationSingleton.getInstance().putBoolean(PREFERENCE_AGREED, true);
		getBroadcastManager().sendBroadcast(new Intent(ACTION_COMPLETE));
	}
}
