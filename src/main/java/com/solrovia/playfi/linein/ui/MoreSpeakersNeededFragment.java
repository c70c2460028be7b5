package com.solrovia.playfi.linein.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;

/**
 * Shows the Line In no device layout and, on request, a dialog saying more speakers are needed.
 */
public class MoreSpeakersNeededFragment extends Fragment {

    /**
     * Notification dialog showing that more speakers are needed
     * to do Line In
     */
    private AlertDialog moreSpeakersDialog;

    static MoreSpeakersNeededFragment newInstance() {
        return new MoreSpeakersNeededFragment();
    }

    /**
     * Only one dialog exists at a time. Without an attached activity nothing is shown and the
     * field stays null.
     */
    private void showMoreSpeakersDialog() {

        // if we're already showing one, dismiss it...
        Dialog dialog = moreSpeakersDialog;
        if (null != dialog) {
            dialog.dismiss();
            moreSpeakersDialog = null;
        }
        FragmentActivity activity = getActivity();

        if (activity != null) {
            // build a dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);

            // set our message and the ok button
            builder.setTitle(R.string.LineIn_More_Speakers_Needed);
            builder.setMessage(R.string.More_Than_One_Speaker_Needed_Line_In);
            builder.setCancelable(true);

            // and the key listener
            builder.setOnKeyListener(new MoreSpeakersDialogKeyListener(this));

            // button listener
            builder.setPositiveButton(android.R.string.ok, null);
            moreSpeakersDialog = builder.create();

            moreSpeakersDialog.show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the activity and set the title/back bar
        FragmentActivity activity = getActivity();
        // The action bar is set up only for an AppCompatActivity that has one. The layout is
        // inflated either way.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity parentActivity = (AppCompatActivity) activity;
            ActionBar actionBar = parentActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.LineIn);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);

                int buildHomeIconId = ApplicationSingleton.getThemeResourceId(activity, R.attr.ic_arrow_back_small);
                actionBar.setHomeAsUpIndicator(ApplicationSingleton.buildHomeIcon(getResources(), buildHomeIconId, R.drawable.stream_from_ab_icon));
            }
        }

        // Not attached here; the fragment framework adds the view to container.
        return inflater.inflate(R.layout.line_in_no_device_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // if we need to show the more speakers required dialog
            if (arguments.getBoolean("com.solrovia.playfi.linein.ui.more_speakers_required_dialog_arg", false)) {
                showMoreSpeakersDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // The flag is written only when a dialog was built, and is true only if that dialog is
        // still on screen.
        Dialog dialog = moreSpeakersDialog;
        if (null != dialog) {
            // place this in the outstate
            outstate.putBoolean("more_speakers_required_dialog", dialog.isShowing());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (null != savedInstanceState) {
            // A missing key reads as false, so no dialog is shown.
            if (savedInstanceState.getBoolean("more_speakers_required_dialog")) {
                showMoreSpeakersDialog();
            }
        }
    }

}
