/*
 * Asks for the widget's name (the preset's name is offered), then has the set-up create the
 * widget for the chosen preset.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;

/**
 * Reads the chosen preset from FirstPlayFiAppWidgetConfigActivity's selectedPreset and writes the
 * typed name to its widgetName, so it works only inside that activity.
 */
public class NameFragment extends Fragment {

    /**
     * Assigned in onCreateView; hideKeyboard and confirmName use it, so they must run only after
     * the view exists.
     */
    EditText mEditText;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.appwidget_first_name, container, false);
        mEditText = view.findViewById(R.id.appwidget_first_name_edit);
        final FirstPlayFiAppWidgetConfigActivity activity = (FirstPlayFiAppWidgetConfigActivity) getActivity();
        // Prefills only on first creation, so after recreation the text that the EditText restores
        // is not overwritten by the preset name.
        if (savedInstanceState == null && activity != null && activity.selectedPreset != null) {
            mEditText.setText(activity.selectedPreset.getName());
        }
        mEditText.setOnKeyListener(new NameFragmentKeyListener(this));
        view.findViewById(R.id.appwidget_first_name_done).setOnClickListener(v -> {
            hideKeyboard();
            confirmName();
        });
        mEditText.requestFocus();
        // Posted so that it runs once the view has been attached, not during inflation.
        mEditText.post(new ShowKeyboardRunnable(this));
        return view;
    }

    final void hideKeyboard() {
        final Activity activity = getActivity();
        if (activity != null) {
            // The window token comes from the text field, so the keyboard is hidden only if the
            // text field's window holds it.
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    final void confirmName() {
        final FirstPlayFiAppWidgetConfigActivity activity = (FirstPlayFiAppWidgetConfigActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The name is trimmed, so a name made only of spaces becomes empty, and the provider then
        // shows the preset's own name.
        activity.widgetName = mEditText.getText().toString().trim();
        final Intent intent = new Intent("com.solrovia.playfi.appwiget.first.ui.create_widget_fragment");
        // selectedPreset may be null; createWidget returns without saving when it is handed a null
        // preset.
        intent.putExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", activity.selectedPreset);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
