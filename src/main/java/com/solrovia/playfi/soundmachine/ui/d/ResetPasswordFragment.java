/*
 * Hosts the reset-password screen: it inflates a themed layout, sets the action bar title and up
 * arrow, and wires the username field and reset button to three listener classes. Those listeners
 * read this fragment's package-private fields. onActivityCreated sets inputMethodManager before
 * initViews attaches the listeners, so the click listener finds it already set. Once a reset has
 * started, showResetResultDialog sends a local broadcast that asks another component to show the
 * confirmation alert.
 */
package com.solrovia.playfi.soundmachine.ui.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineSession;
import com.solrovia.playfi.soundmachine.ui.AlertDialogConstants;

public class ResetPasswordFragment extends Fragment {

    /**
     * Package-private so UsernameFieldWatcher, ClearFieldTouchListener and
     * ResetPasswordClickListener can reach them; both stay null until initViews finds them in the
     * inflated view.
     */
    EditText usernameField;
    Button resetButton;
    /**
     * Fetched from SoundMachineSession.getInstance in both onAttach and onActivityCreated.
     */
    SoundMachineSession sessionManager;
    InputMethodManager inputMethodManager;

    /**
     * Initialize the views of this fragment
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // When getView() returns null, no views are found and no listeners are attached.
        View view = getView();
        if (view != null) {

            // These views come from the layout returned by onCreateView, and getView only returns
            // it after that call, which is why initViews runs from onActivityCreated.
            usernameField = (EditText) view.findViewById(R.id.username_edittext);
            resetButton = (Button) view.findViewById(R.id.button1);

            // Each listener keeps a reference back to this fragment and reads its fields when
            // events arrive, not at construction.
            usernameField.addTextChangedListener(new UsernameFieldWatcher(this));

            usernameField.setOnTouchListener(new ClearFieldTouchListener(this));

            resetButton.setOnClickListener(new ResetPasswordClickListener(this));
        }
    }

    /**
     * Requests an alert dialog telling that the password reset has been sent
     */
    final void showResetResultDialog() {
        // Skips the broadcast when the fragment is detached or its activity is finishing, so no
        // dialog is requested for a screen that is going away.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent dialogIntent = new Intent();
            dialogIntent.putExtra("alert_dialog_title", getString(R.string.SoundMachine_Password_Sent));
            dialogIntent.putExtra("alert_dialog_message", getString(R.string.SoundMachine_Password_Reset_Message));
            // The OK label is upper-cased with the default locale before it goes into the intent.
            dialogIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK).toUpperCase());
            // SoundMachineSettingsFragment's logout alert uses the same action string and extra
            // keys; only this task value, RESET_PASSWORD here, tells the two requests apart.
            dialogIntent.putExtra("alert_dialog_taskenum", AlertDialogConstants.AlertDialogTask.RESET_PASSWORD);
            dialogIntent.setAction("com.solrovia.playfi.soundmachine.alert_dialog_fragment");
            // The broadcast is local, so it reaches only receivers registered with
            // LocalBroadcastManager inside this app process.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(dialogIntent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get a context stylized by the Theme.SoundMachine.ResetPasswordStyle theme
        ContextThemeWrapper context = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_SoundMachine_ResetPasswordStyle);
        FragmentActivity activity = getActivity();
        // Only an AppCompatActivity host gets the title and up arrow; with any other host the
        // action bar is left as it is.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setTitle(getString(R.string.Reset_Password));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.soundmachine_arrow_back);
        }
        // The string is Context.LAYOUT_INFLATER_SERVICE; inflating through the wrapped context
        // applies the reset-password theme to this layout alone, not to the host activity.
        LayoutInflater localInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return localInflater.inflate(R.layout.soundmachine_reset_password_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        sessionManager = SoundMachineSession.getInstance();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps this fragment object and its fields across configuration
        // changes such as rotation.
        setRetainInstance(true);

        sessionManager = SoundMachineSession.getInstance();

        if (getActivity() != null) {
            // inputMethodManager stays null when getActivity() returns null.
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        // initViews runs last so that every listener it attaches finds inputMethodManager already
        // set.
        initViews();
    }
}
