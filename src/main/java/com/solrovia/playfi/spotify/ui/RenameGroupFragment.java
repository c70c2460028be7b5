/*
 * Screen for naming a Spotify group, used both to rename an existing group passed in the arguments
 * and to name a new one. onAttach fixes the mode from the arguments, and onActivityCreated wires
 * the edit field to key, touch, focus and text listeners. The key listener then either calls
 * startRename or continues the creation flow. startRename runs RenameLoader under id 1003 through
 * RenameLoaderCallbacks, which drive the progress and failure dialogs kept here. newName,
 * loaderInitialized and whether each dialog is showing are saved, so a recreated fragment restarts
 * an unfinished rename and shows the right dialog again.
 */
package com.solrovia.playfi.spotify.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.ServiceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * This class implements the renaming of a Spotify group or creation of a new group from the Spotify->Groups flow.
 */
public class RenameGroupFragment extends Fragment {

    /**
     * Package-visible so the key listener and loader callbacks log under the same tag and prefix.
     */
    static String logTag = "com.solrovia.playfi.spotify";
    static String logPrefix = "SpotifyGroupNameFragment - ";

    /**
     * Set in onAttach and cleared in za; the progress dialog and RenameLoader are built from it,
     * so they rely on the fragment being attached.
     */
    Activity activity;
    PlayFiController controller;
    LocalBroadcastManager broadcastManager;

    // Saved State items
    private AlertDialog failureDialog;
    private ProgressDialog progressDialog;
    private String newName;
    /**
     * True from startRename until the loader result arrives; saved so onCreate can restart a
     * rename that was running when the fragment was torn down.
     */
    boolean loaderInitialized;

    // UI elements
    TextView titleView;
    EditText nameEditText;

    // Interactive elements
    ServiceGroup groupToRename;
    /**
     * True exactly when the arguments held a group to rename; false means the entered name feeds
     * the new-group flow.
     */
    boolean renaming;

    @Override
    public void onAttach(Activity activity) {
        AppLog.log(logTag, "onAttach [" + this + "]");
        super.onAttach(activity);

        this.activity = activity;
        this.controller = PlayFiController.getInstance();
        this.broadcastManager = LocalBroadcastManager.getInstance(activity);

        // Both fields are reset on every attach, so the mode always reflects the current
        // arguments.
        this.renaming = false;
        this.groupToRename = null;

        Bundle args = getArguments();
        if (args != null) {
            this.groupToRename = (ServiceGroup) args.getSerializable("com.solrovia.playfi.spotify.spotify_group_rename_serializable_arg");
        }
        if (this.groupToRename != null) {
            this.renaming = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restore the new name and loader state, and restart the rename if the loader was running
            this.newName = savedInstanceState.getString("new_name");
            this.loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
            // groupToRename is filled in onAttach, which runs before onCreate, so only a
            // rename-mode fragment with a saved name restarts its rename.
            if (this.loaderInitialized && this.groupToRename != null && this.newName != null) {
                AppLog.log(logTag, "onCreate - RENAME for " + this.groupToRename.getName());
                startRename(this.groupToRename, this.newName);
            }

            // Check if we need to show the please wait dialog
            boolean showLoadingDialog = savedInstanceState.getBoolean("please_wait_dialog", false);

            // Check if we need to show the failure dialog
            boolean showFailureDialog = savedInstanceState.getBoolean("rename_failed_dialog", false);

            // Display dialog if necessary
            if (showLoadingDialog) {
                // A pending wait dialog takes precedence, so the failure dialog is restored only
                // when no rename was in progress.
                showProgressDialog();
            } else if (showFailureDialog) {
                showFailureDialog();
            }
        }
        AppLog.d(logTag, logPrefix + "mbRenaming: " + this.renaming + ", mGroupToRename: " + this.groupToRename + ", mNewName: " + this.newName + ", mbLoaderInitialized: " + this.loaderInitialized);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log(logTag, logPrefix + "onCreateView called");
        View view = inflater.inflate(R.layout.generic_fragment_edittext, container, false);

        this.titleView = view.findViewById(butterknife.R.id.text);
        this.nameEditText = view.findViewById(R.id.edittext);

        // Show the back paddle and set the appropriate title
        if (activity instanceof AppCompatActivity) {
            // Grab the action bar
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            // Set the title
            if (actionBar != null) {
                actionBar.setTitle(R.string.Spotify_Speaker_Groups);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setHomeAsUpIndicator(AppSession.getUpIndicator(getResources(), AppSession.getResourceIdFromAttribute(activity, R.attr.ic_arrow_back_small), R.drawable.spotify_ab_icon));
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.log(logTag, logPrefix + "onActivityCreated called");
        super.onActivityCreated(savedInstanceState);

        // Set the hint
        if (this.groupToRename != null) {
            this.nameEditText.setHint(this.groupToRename.getName());
        } else {
            this.nameEditText.setHint(R.string.Name_Spotify_Group);
        }

        // Setup the edit text filters
        this.nameEditText.setFilters(PlayFiController.getInstance().getInputFilters());

        // Disable suggestions so that auto-correct won't be activated while the user enters the group name
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        this.nameEditText.setInputType(inputType);

        // Setup the key listener
        this.nameEditText.setOnKeyListener(new GroupNameKeyListener(this));

        // Setup the touch listener
        this.nameEditText.setOnTouchListener(new GroupNameTouchListener(this));

        // Clear the focus and then post to the view
        this.nameEditText.clearFocus();
        View view = getView();
        if (view != null) {
            // Clearing focus first and posting GroupNameFocusRunnable defers its work until after
            // the current message, once the view has been set up.
            view.post(new GroupNameFocusRunnable(this));
        }

        // Add a TextWatcher
        this.nameEditText.addTextChangedListener(new GroupNameTextWatcher(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hide the soft keyboard just to be safe
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The guard covers a fragment whose view was never created, where there is no field to
        // take a window token from.
        if (this.nameEditText != null) {
            inputManager.hideSoftInputFromWindow(this.nameEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // newName stays null until a rename starts, so the creation flow saves and restores a
        // null.
        outState.putSerializable("new_name", this.newName);
        outState.putBoolean("loader_initialized", this.loaderInitialized);

        // Dialog flags are written only when the dialog object exists; onCreate reads missing
        // flags as false.
        if (this.progressDialog != null) {
            outState.putBoolean("please_wait_dialog", this.progressDialog.isShowing());
        }
        if (this.failureDialog != null) {
            outState.putBoolean("rename_failed_dialog", this.failureDialog.isShowing());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed and dropped here because they were built on the activity that this
        // method then forgets.
        super.onDestroy();

        // Dismiss any dialogs
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.failureDialog != null) {
            this.failureDialog.dismiss();
            this.failureDialog = null;
        }

        // Clear the activity field
        this.activity = null;
    }

    /**
     * Method that will show the failure dialog.
     */
    final void showFailureDialog() {
        // Dismiss any existing dialog
        if (this.failureDialog != null) {
            // Dismissing first keeps at most one failure dialog, even when both the restore path
            // and a loader result ask for one.
            this.failureDialog.dismiss();
            this.failureDialog = null;
        }

        Activity activity = this.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.Operation_Failed);
        builder.setCancelable(true);
        builder.setOnDismissListener(new FailureDialogListener(this));
        builder.setPositiveButton(R.string.OK, null);
        this.failureDialog = builder.create();
        this.failureDialog.show();
    }

    /**
     * Method that will show the progress dialog.
     */
    final void showProgressDialog() {
        // Dismissing first means a restart after restore or a second rename never stacks two wait
        // dialogs.
        dismissProgressDialog();

        // Show please wait dialog
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(this.getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so taps outside do not close it; ProgressDialogKeyListener receives its
        // key events instead.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
        this.progressDialog = progressDialog;
        this.progressDialog.show();
    }

    /**
     * Method that will dismiss the progress dialog.
     */
    final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Method that kicks off a loader to rename the specified group to the specified name.
     *
     * @param group   group to be renamed
     * @param newName new name for the specified group
     */
    void startRename(ServiceGroup group, final String newName) {
        // The flag is set before the loader starts so a save during the rename records it;
        // RenameLoaderCallbacks clears it when the result arrives.
        this.loaderInitialized = true;
        this.newName = newName;
        // The fixed id 1003 matches the id the callbacks use once the rename finishes, tying this
        // start to that cleanup.
        this.getLoaderManager().initLoader(1003, null, new RenameLoaderCallbacks(this, group, newName));
    }

    /**
     * Loader implementation that renames the specified group to the specified new name.
     */
    static class RenameLoader extends ResultLoader<Boolean> {

        /**
         * RenameLoader is static, so it keeps no reference to the fragment, only the group and
         * name it was given.
         */
        private final ServiceGroup group;
        private final String newName;

        RenameLoader(Context context, ServiceGroup group, String newName) {
            super(context);
            this.group = group;
            this.newName = newName;
        }

        @Override
        public Boolean loadInBackground() {
            // negotiateName receives 30 as its last argument, and its result becomes the loader's
            // outcome.
            try {
                // Return whether the rename succeeded
                return PlayFiController.getInstance().negotiateName(group, newName, 30);
            } catch (PlayFiDevice2.DeviceException e) {
                // A DeviceException becomes a false result, so the callbacks show the failure
                // dialog instead of the exception propagating out of loadResult.
                return false;
            }
        }

        @Override
        public String getLogTag() {
            return "SpotifyGroupRenameAsyncTaskLoader";
        }
    }

}
