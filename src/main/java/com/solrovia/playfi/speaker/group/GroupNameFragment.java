/*
 * Collects a group name. If a group was passed in the arguments, it renames that group; otherwise
 * GroupNameKeyListener forwards the name to device selection. The rename runs on loader id 2003
 * with RenameGroupLoaderCallbacks, which shows and dismisses the wait dialog held here. The new
 * name, a started-rename flag and whether the dialog was showing are saved, so a recreated
 * fragment restarts the rename and the dialog.
 */
package com.solrovia.playfi.speaker.group;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ClearButtonSetup;

/**
 * Fragment used to set and update the name of a group
 */
public class GroupNameFragment extends Fragment {

    /**
     * Like the other non-private fields, this is read directly by GroupNameKeyListener,
     * ShowKeyboardRunnable or RenameGroupLoaderCallbacks.
     */
    PlayFiController manager;
    LocalBroadcastManager localBroadcastManager;
    private ProgressDialog progressDialog;
    EditText nameEditText;
    DeviceGroup groupToRename;
    /**
     * True from renameGroup until RenameGroupLoaderCallbacks.onLoadFinished. It is saved so that a
     * rename interrupted by recreation is started again.
     */
    boolean loaderInitialized;
    private String newName;
    /**
     * True exactly when groupToRename was found in the arguments; GroupNameKeyListener uses it to
     * choose a rename over device selection.
     */
    boolean renaming;

    /**
     * Does nothing on a null dialog, and clears the reference so that a second call also does
     * nothing.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private Drawable createBackIcon() {
        Context context = getContext();

        Drawable drawable = ApplicationSingleton.resolveDrawable(getResources(), ApplicationSingleton.getThemeResourceId(context, R.attr.ic_arrow_back_small), R.drawable.ic_settings_speaker_groups).mutate();
        Drawable d = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(d, ContextCompat.getColor(context, R.color.modular_menu_icon_color));

        return d;
    }

    final void showPleaseWaitDialog() {
        // Any earlier dialog is dismissed first, so a repeated call replaces the dialog instead of
        // stacking a second one.
        dismissProgressDialog();

        FragmentActivity activity = getActivity();

        ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage(getString(R.string.Please_Wait));
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(false);
        pd.setOnKeyListener(new ProgressDialogKeyListener(this));

        progressDialog = pd;

        progressDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (nameEditText != null) {
            // Skipped when the view was never created, since nameEditText is only assigned in
            // onCreateView.
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same clearing as dismissProgressDialog, so a later showPleaseWaitDialog starts from
        // null.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        manager = PlayFiController.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        renaming = false;
        groupToRename = null;

        // A rename argument, when present, switches the screen into rename mode; a missing bundle
        // or key leaves renaming false.
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupToRename = (DeviceGroup) arguments.getSerializable("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg");
        }

        if (groupToRename != null) {
            renaming = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log("PlayFiGroupNameFragment", "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            newName = savedInstanceState.getString("new_name");
            loaderInitialized = savedInstanceState.getBoolean("loader_initialized");

            // A rename that was in flight when state was saved is restarted with the saved name.
            // This needs groupToRename, which comes from the arguments, not from the saved bundle.
            if (loaderInitialized && org.apache.commons.lang3.StringUtils.isNotEmpty(newName)) {
                if (groupToRename != null) {
                    AppLog.log("PlayFiGroupNameFragment", "onCreate - RENAME for " + groupToRename.getName());
                    renameGroup(groupToRename, newName);
                }
            }

            // Defaults to false because f writes this key only while a dialog exists.
            boolean showProgressDialog = savedInstanceState.getBoolean("please_wait_dialog", false);
            if (showProgressDialog) {
                showPleaseWaitDialog();
            }
        }

        AppLog.debug("PlayFiGroupNameFragment", "onCreate - mbRenaming: " + renaming + ", mGroupToRename: " + groupToRename + ", mNewName: " + newName + ", mbLoaderInitialized: " + loaderInitialized);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // newName is stored under new_name and read back with getString; it stays null until
        // renameGroup first runs.
        outState.putSerializable("new_name", newName);
        outState.putBoolean("loader_initialized", loaderInitialized);
        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("PlayFiGroupNameFragment", "onCreateView called");
        // Inflating through a clone with this theme wrapper applies the groups theme to the
        // edit-text layout without changing the activity's own theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_Brandable_Groups);
        LayoutInflater inflaterWrapped = inflater.cloneInContext(contextThemeWrapper);

        View view = inflaterWrapped.inflate(R.layout.generic_fragment_edittext, container, false);

        nameEditText = (EditText) view.findViewById(R.id.edittext);
        ClearButtonSetup.attachClearButton(getContext(), nameEditText);

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                // In rename mode the action bar shows the current group name; otherwise it shows
                // the Speaker_Groups string.
                if (groupToRename != null) {
                    actionBar.setTitle(groupToRename.getName());
                } else {
                    actionBar.setTitle(R.string.Speaker_Groups);
                }
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);

                actionBar.setHomeAsUpIndicator(createBackIcon());
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.log("PlayFiGroupNameFragment", "onActivityCreated called");
        super.onActivityCreated(savedInstanceState);

        nameEditText.setHint(R.string.Name_Speaker_Group);
        nameEditText.setFilters(PlayFiController.getInstance().getNameFilters());
        nameEditText.setOnKeyListener(new GroupNameKeyListener(this));
        // Focus is cleared here and requested again by ShowKeyboardRunnable, which runs from the
        // root view's queue after this call returns; with no root view, no keyboard is requested.
        nameEditText.clearFocus();

        View rootView = getView();
        if (rootView != null) {
            rootView.post(new ShowKeyboardRunnable(this));
        }
    }

    void renameGroup(DeviceGroup group, String newName) {
        // The flag and name are set before the loader starts, so state saved in the middle of a
        // rename can restart it; onLoadFinished clears the flag.
        loaderInitialized = true;

        this.newName = newName;

        LoaderManager aLoderManager = getLoaderManager();
        // Id 2003 must match the id that RenameGroupLoaderCallbacks passes to a once it finishes.
        aLoderManager.initLoader(2003, null, new RenameGroupLoaderCallbacks(this, group, newName));
    }
}
