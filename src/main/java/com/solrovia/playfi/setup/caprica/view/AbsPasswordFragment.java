/*
 * Collects a Wi-Fi password for the network held in the setup session, validates it and leaves the
 * next step to a subclass through navigateNext. createView inflates the layout and binds views
 * with ButterKnife, and onViewCreated wires the Enter key, a text watcher and an observer on the
 * view model's checked LiveData that switches masking on and off. On Next, the trimmed input
 * either opens the empty-password dialog, or, if ApplicationSingleton accepts it for the network's
 * security code, is stored on the network and selected in the session. Whether a warning dialog
 * was open is written to the saved state and the dialog is reopened in onActivityCreated.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.google.android.material.textfield.TextInputEditText;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.setup.caprica.dialogs.DialogFactory;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseFragment;

public abstract class AbsPasswordFragment extends BaseFragment {

    /**
     * Bundle keys under which the showing state of each warning dialog is saved and read back in
     * onActivityCreated.
     */
    private static String noPasswordDialogKey = "isNoPasswordDialog"; // named key for no password dialog
    private static String minPasswordDialogKey = "isMinPasswordDialog"; // named key for short length password dialog

    /**
     * Password text restored into the field when the show-password checkbox changes.
     */
    String passwordText;

    TextView mInfoTextView;

    /**
     * Assigned by the generated binding in createView and set back to null by unbind in
     * onDestroyView, so it is only usable while the view exists.
     */
    TextInputEditText mPasswordEdittext;

    CheckBox mShowPasswordCheckbox;

    Button mNextButton;

    /**
     * Scoped to this fragment, but it delegates to the DeviceRegistry singleton, so the selected
     * network and the show-password flag are shared with the other setup screens.
     */
    protected SetupViewModel viewModel;

	/**
	 * Broadcast manager obtained when the fragment is attached.
	 */
	protected LocalBroadcastManager navigationHost;

    private Unbinder unbinder;
    private AlertDialog noPasswordDialog; // no password dialog
    private AlertDialog minPasswordDialog; // short length password dialog

/**
	 * Shows or hides the password text.
	 *
	 * @param checked if true the password is shown
	 */
	private void setPasswordVisible(boolean checked) {

        // The caret position is read before the input type and transformation change and put back
        // afterwards, so toggling visibility leaves the caret where the user had it.
        int selection = mPasswordEdittext.getSelectionEnd();
        if (checked) {
            mPasswordEdittext.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // A null transformation shows the characters as typed; the password branch below masks
            // them again with PasswordTransformationMethod.
            mPasswordEdittext.setTransformationMethod(null);
        } else {
            mPasswordEdittext.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordEdittext.setTransformationMethod(new PasswordTransformationMethod());
        }
        mPasswordEdittext.setSelection(selection);
    }

	@Override
	public void onAttach(Context context) {

		super.onAttach(context);
		// Kept in a protected field so subclasses can post navigation broadcasts once the fragment
		// is attached.
		navigationHost = this.getBroadcastManager();
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // The empty-password dialog takes precedence: once it has been created, its flag is the
        // one saved, even if it has since been closed.
        if (noPasswordDialog != null) {
            outState.putBoolean(noPasswordDialogKey, noPasswordDialog.isShowing());
        } else if (minPasswordDialog != null) {
            outState.putBoolean(minPasswordDialogKey, minPasswordDialog.isShowing());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Both keys default to false, so a bundle written without either key restores no
            // dialog.
            if (savedInstanceState.getBoolean(noPasswordDialogKey, false)) {
                showNoPasswordDialog();
            } else if (savedInstanceState.getBoolean(minPasswordDialogKey, false)) {
                showMinPasswordDialog();
            }
        }
    }

    /**
     * Show the dialog when the user has entered a short length password
     */
    protected void showMinPasswordDialog() {

        // Each call builds a new dialog and replaces the field, so only the most recent one is
        // tracked for saving state.
        minPasswordDialog = DialogFactory.createMinPasswordLengthDialog(getActivity());
        minPasswordDialog.show();
    }

    /**
     * Show the dialog when the user has entered no password
     */
    protected void showNoPasswordDialog() {

        noPasswordDialog = DialogFactory.createEmptyPasswordDialog(getActivity());
        noPasswordDialog.show();
    }

    public void onNextButtonClicked() {

        if (getView() != null) {
            // Trimming means input made only of spaces counts as empty and opens the
            // empty-password dialog.
            String password = mPasswordEdittext.getText().toString().trim();
            DeviceSearchCallback network = viewModel.getCurrentNetwork();
            if (password.length() == 0 && password.contentEquals("")) {
                showNoPasswordDialog();
            } else if (ApplicationSingleton.getInstance().isValidWifiPassword(network.getSecurityType().getCode(), password)) {
                network.setPassword(password);
                viewModel.selectNetwork(network);
                navigateNext();
            } else if (network.getSecurityType() != SecurityType.WEP && network.getSecurityType() != SecurityType.WEP_SHARED) {
                // the minimum length hint applies only to non-WEP networks
                if (password.length() < 8) {
                    // For example, a six-character password rejected for a non-WEP network opens
                    // this dialog; a rejected WEP password, or a rejected non-WEP one of eight or
                    // more characters, shows nothing.
                    showMinPasswordDialog();
                }
            }
        }
    }

    public void onShowPasswordCheckedChanged(boolean isVisible) {

        // Restores the field from passwordText, stores isVisible in the session, then pushes the
        // checkbox state into the checked LiveData, whose observer calls setPasswordVisible.
        mPasswordEdittext.setText(passwordText);
        viewModel.setSearching(isVisible);
        viewModel.setChecked(mShowPasswordCheckbox.isChecked());
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

	/**
     * {@inheritDoc}
     */
    @Override
    protected View createView(Context currentContext, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.setup_enter_password, container, false);
        viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(SetupViewModel.class);
        // The returned Unbinder is kept so onDestroyView can clear the bound views and listeners.
        unbinder = ButterKnife.bind(this, view); // ButterKnife bindings
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        mPasswordEdittext.setHint(R.string.Password); // set password as the hint for edittext
        mNextButton.setVisibility(getNextButtonVisibility()); // next button visibility chosen by the subclass
        // Next starts disabled whenever the view is created.
        mNextButton.setEnabled(false);
        // Writes true to the session's show-password flag each time the view is created.
        viewModel.setSearching(true);
        mPasswordEdittext.setOnKeyListener((v, keyCode, event) -> {

            // Only Enter key-down is handled; it is consumed even when the field is empty, so
            // Enter never falls through to default handling there, while Enter key-up and other
            // keys return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER) {

                if (mPasswordEdittext.getText().length() > 0) {
                    onNextButtonClicked();
                }
                return true;
            }
            return false;
        }); // set listener for enter key on keyboard
        mPasswordEdittext.addTextChangedListener(new PasswordTextWatcher(this)); // set text change listener
        // Reads the current network from the session, so a network has to be selected before this
        // screen is shown.
        setInfoText(viewModel.getCurrentNetwork());
        // Observed with the fragment as lifecycle owner, so updates stop once it is destroyed.
        viewModel.getChecked().observe(this, this::setPasswordVisible);
    }

    /**
     * Sets the info text with the name of the network.
     *
     * @param network The selected network.
     */
    private void setInfoText(DeviceSearchCallback network) {

        // The theme attribute gives a color resource id, which ContextCompat turns into a color
        // int; that int is written in decimal into a font tag around the network name before
        // Html.fromHtml renders the message.
        int highlightColor = viewModel.resolveHighlightColor(getActivity().getTheme());
        String infoText = getResources().getString(R.string.Enter_the_password_for_the_network,
                "<font color=\"" + ContextCompat.getColor(getThemedContext(), highlightColor) + "\">" + network.getName() + "</font>");
        mInfoTextView.setText(Html.fromHtml(infoText));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId2() {
        // Returns a theme style, not a layout, as this value for the base class.
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

	/**
	 * Visibility of the next button, supplied by the subclass.
	 */
	protected abstract int getNextButtonVisibility();

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

	/**
	 * Called only after a valid password has been stored and the network selected.
	 */
	protected abstract void navigateNext();
}
