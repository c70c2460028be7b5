/*
 * Confirms the chosen network and its password before setup starts, with masking driven by the
 * view model's checked LiveData. The initial masking comes from the session's show-password flag,
 * and the checkbox writes back into the same LiveData, whose observer masks or unmasks the text
 * and syncs the checkbox. The setup button starts setup only when location services are on and
 * otherwise opens a dialog pointing to the settings. Whether that dialog is open is saved under
 * "gps_dialog" and the dialog is reopened on recreation.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.setup.caprica.dialogs.DialogFactory;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.setup.caprica.listener.DeviceFoundListener;
import com.solrovia.playfi.widget.BaseFragment;

public class ConfirmSettingsFragment extends BaseFragment
		implements DeviceFoundListener {

	TextView mNetworkName;

	TextView mPassword;

	CheckBox mShowPasswordCheckbox;

	private SetupViewModel viewModel;
	private Unbinder unbinder;
	private DeviceSearchCallback selectedNetwork;
	private DeviceRegistry setupSession;
	AlertDialog gpsDialog;

	/**
	 * @return true if location services are enabled on this device.
	 */
	public static Boolean isLocationEnabled2() {

		Context context = ApplicationSingleton.getInstance().getContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return lm.isLocationEnabled();
		} else {
			int mode = Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
			return mode != Settings.Secure.LOCATION_MODE_OFF;
		}
	}

	/**
	 * Displays a dialog about the location services needing to be enabled.
	 */
	private void showLocationDialog() {

		// Built with setCancelable(false), so the user has to pick Settings or Cancel to close it.
		gpsDialog = DialogFactory.createConfirmDialog(
				getActivity(),
				getString(R.string.Enable_Location_Services),
				getString(R.string.Location_Services_Must_Be_Enabled),
				getString(R.string.Settings),
				new OpenSettingsListener(this),
				getString(R.string.Cancel),
				new CancelLocationListener(this));

		gpsDialog.show();
	}

	/**
	 * Shows or hides the password text and syncs the checkbox.
	 *
	 * @param checked if true the password is shown
	 */
	private void setPasswordVisible(boolean checked) {
		// Without a selected network the password text is left untouched, but the checkbox is
		// still synced below.
		if (selectedNetwork != null) {
			if (checked) {
				mPassword.setText(selectedNetwork.getPassword());
				mPassword.setTransformationMethod(null);
			} else {
				mPassword.setText(selectedNetwork.getPassword());
				mPassword.setTransformationMethod(new PasswordTransformationMethod());
			}
		}
		// CompoundButton notifies its listener only on an actual change, so calling this with the
		// state the checkbox already has triggers no further callback.
		mShowPasswordCheckbox.setChecked(checked);
	}

        @Override
        protected CharSequence getSubtitle() {

                return getString(R.string.Confirm_and_Setup);
        }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only if the dialog has been created at least once.
		if (gpsDialog != null) {
			outState.putBoolean("gps_dialog", gpsDialog.isShowing());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("gps_dialog", false)) {
				showLocationDialog();
			}
		}
	}

	public void onSetupButtonClicked() {

		if (isLocationEnabled2()) {
			// Order used here: mark setup active, start it, call the view model's cancelSetup,
			// then broadcast the unregister action; location has to be enabled first.
			setupSession.setSetupActive(true);
			setupSession.startSetup();
			viewModel.cancelSetup();
			getBroadcastManager().sendBroadcast(new Intent("unregister.network.update.callback"));
		} else {
			showLocationDialog();
		}
	}

	public void onShowPasswordCheckedChanged(boolean isVisible) {

		// Feeds the checkbox state into the checked LiveData; the observer registered in
		// onViewCreated applies it.
		viewModel.setChecked(mShowPasswordCheckbox.isChecked());
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
		}
	}

	@Override
	protected View createView(Context currentContext, ViewGroup container, Bundle savedInstanceState) {

		LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.setup_fragment_confirm_settings, container, false);
		viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(SetupViewModel.class);
		unbinder = ButterKnife.bind(this, view); // ButterKnife bindings
		// The same DeviceRegistry singleton the view model uses, so setup runs on the network
		// selected on the password screen.
		setupSession = DeviceRegistry.getInstance();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		selectedNetwork = viewModel.getCurrentNetwork();
		if (selectedNetwork != null) {
			mNetworkName.setText(selectedNetwork.getName());
		}
		// isSetupComplete returns the session's show-password flag, so the password opens masked
		// or visible as last set through setSearching.
		setPasswordVisible(viewModel.isSetupComplete());
		viewModel.getChecked().observe(this, this::setPasswordVisible);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getLayoutId2() {
		return R.style.Theme_Brandable_Setup;
	}

	@Override
	protected boolean isActionBarEnabled() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getLogTag() {
		return ConfirmSettingsFragment.class.getSimpleName();
	}
}
