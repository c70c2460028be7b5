/*
 * Lets the user type a new name for a home theater setup and sends it to the controller on a
 * background task. When the task finishes, a local broadcast asks the host to pop back to the
 * surround sound list. The setup comes in as a serializable argument read in onCreate. onAttach
 * stores the activity and broadcast manager, onCreateView inflates the field and styles the action
 * bar, and onActivityCreated then configures that field, so the view must exist before it runs. A
 * separate key listener starts RenameSetupTask, and a please-wait dialog shows for the task's
 * whole duration.
 */
package com.solrovia.playfi.surroundsound;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.BackgroundTask;

/**
 * this fragment will ask the user to give the rear channel a name
 *
 */
public class RearChannelRenameFragment extends Fragment {
    private static String logTag = "RearChannelRenameFragment";
    Activity activity;
    EditText nameField;
    HomeTheaterConfig setup;
    /**
     * The one dialog this fragment owns; dismissProgress sets it back to null, so null means
     * nothing is showing.
     */
    private ProgressDialog progressDialog;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;


    /**
     * method used to dismiss the progress dialog
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * show the please wait dialog
     *
     */
    private void showProgress() {
        // Dismissing first means a second call replaces the earlier dialog instead of leaving it
        // on screen with no reference to close it.
        dismissProgress();
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the back key cannot close it while the rename is still running; key
        // events go to the listener set on the next line.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
        this.progressDialog = progressDialog;
        this.progressDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This runs before onDestroy clears the activity, so the activity reference is still
        // usable here.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (nameField != null) {
            imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // dismiss progress dialog if it was showing
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the instance retained, this field is set again by the next onAttach.
        activity = null;
    }

    /**
     * method to return an instance of the rear channel rename fragment
     *
     * @return instance of rear channel rename fragment
     */
    public static RearChannelRenameFragment newInstance(HomeTheaterConfig setup) {
        RearChannelRenameFragment f = new RearChannelRenameFragment();
        Bundle args = new Bundle();
        // The same key string is read back in onCreate and used for the rename extra in
        // SurroundSoundListFragment.
        args.putSerializable("com.solrovia.playfi.surround_sound.rename_serializable_arg", setup);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current setup name is the hint, so an untouched field shows the existing name; setup
        // was set in onCreate, which runs earlier.
        nameField.setHint(setup.getSetupName());
        nameField.setFilters(PlayFiController.getInstance().getNameFilters());
        // plain text without suggestions
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // set the edit text to accept the done button on keyboard
        nameField.setOnKeyListener(new RearChannelRenameKeyListener(this));

        // set the ontouch listener for when the user touches outside the
        // keyboard
        nameField.setOnTouchListener(new NameFieldTouchListener(this));
        // Focus is cleared here; the runnable below is posted so that it runs from the view's
        // message queue after this callback returns.
        nameField.clearFocus();

        View containerView = getView();
        if (containerView != null) {
            containerView.post(new ShowKeyboardRunnable(this));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must hold the setup, since onActivityCreated dereferences it without a
        // null check.
        setup = (HomeTheaterConfig) args.getSerializable("com.solrovia.playfi.surround_sound.rename_serializable_arg");

        // A retained instance keeps setup and the other fields when the activity is recreated, so
        // onCreate is not run again for the new activity.
        setRetainInstance(true);
    }

    // Save whether the please wait dialog is showing so it can be shown again
    // when the view is recreated.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (progressDialog != null) {
            // The key is written only when a dialog object exists; when it is absent, the lookup
            // in onCreateView defaults to false.
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity actvt) {
        AppLog.log(logTag, "onAttach [" + this + "]");
        super.onAttach(actvt);
        //Save the activity
        this.activity = actvt;
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.generic_fragment_edittext,
                container, false);


        //The text field where the name can be input by the user
        nameField = (EditText) rootView.findViewById(R.id.edittext);

        // The cast requires the host to be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) activity)
                .getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.Surround_Sound);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            Drawable homeDrawable = DrawableCompat.wrap(ApplicationSingleton.combineArtDrawables(getResources(), ApplicationSingleton.getThemeResourceId(activity, R.attr.ic_arrow_back_small), R.drawable.modular_icon_surround_sound).mutate());
            DrawableCompat.setTint(homeDrawable, getResources().getColor(R.color.modular_menu_icon_color));
            actionBar.setHomeAsUpIndicator(homeDrawable);
        }

        // Restores the please-wait dialog when the saved state says it was showing at save time.
        if (savedInstanceState != null && savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showProgress();
        }

        return rootView;
    }

    /**
     * Inner class, so it reaches the fragment's showProgress, dismissProgress and
     * broadcastManager; the key listener creates it with the setup and the trimmed, non-empty
     * name.
     */
    class RenameSetupTask extends BackgroundTask<Void, Void, Boolean> {
        private final String newName;
        private final HomeTheaterConfig setup;

        RenameSetupTask(HomeTheaterConfig setup, String newName) {
            this.newName = newName;
            this.setup = setup;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return (Boolean) PlayFiController.getInstance().dispatchCommand(4000011,
                    "COMMAND_KEY_PLACEHOLDER", setup, newName);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is closed before navigating, so it is not left behind for the list
            // screen.
            dismissProgress();

            // go back to original fragment
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
            // The tag matches SurroundSoundListFragment.getFragmentTag, which is how the list
            // screen is targeted.
            intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundListFragment");
            broadcastManager.sendBroadcast(intent);
        }
    }
}
