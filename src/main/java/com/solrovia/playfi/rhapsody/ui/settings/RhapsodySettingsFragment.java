/*
 * LoadUserDetailsTask fetches the account details off the main thread and broadcasts them as a
 * success or failure intent. processLoadResult then stores them in userDetails, and getListDataSet
 * turns them into three fixed rows. onListItemClick depends on the order of those rows: row 0
 * opens the logout confirmation, and rows 1 and 2 open browser links. Whether the confirmation
 * dialog is open is kept in logoutDialog, written by saveState and reopened by restoreState
 * through LogoutDialogRunnable. LogoutConfirmListener and Ca clear it.
 */
package com.solrovia.playfi.rhapsody.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.rhapsody.ui.search.ListFragmentBase;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyUserDetials;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment which displays the logged in user's account, and provides options to
 * log out of Rhapsody, as well as some additional info links (such as the Rhapsody Privacy
 * Policy, and Rhapsody Terms &amp; Conditions).
 */
public class RhapsodySettingsFragment extends ListFragmentBase {

    /**
     * Null until a load or a restore succeeds; written by processLoadResult and restoreState, read
     * by getResultSet and LogoutDialogRunnable.
     */
    RhapsodyUserDetials userDetails;
    /**
     * Set by showLogoutDialog and cleared by LogoutConfirmListener and Ca; saveState only records
     * whether it is non-null.
     */
    AlertDialog logoutDialog;

    private RhapsodyApi rhapsodyManager;

    //****************************************************************************************
    // Rhapsody logout confirmation methods

    /**
     * Creates and shows an {@link AlertDialog} that is used to verify the user wants to
     * sign out.
     */
    final void showLogoutDialog(final String email) {
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so a back press or an outside touch cannot close the dialog; only its
        // buttons or an explicit dismiss end it.
        confirmDialogBuilder.setCancelable(false);
        confirmDialogBuilder.setOnDismissListener(new DismissListener(this));
        confirmDialogBuilder.setTitle(R.string.Sign_Out);
        // The message is the warning text, a space, the email and a question mark, for example
        // "<warning> <email>?".
        confirmDialogBuilder.setMessage(getResources().getString(R.string.Rhapsody_Logout_Warning_Message) + " " + email + "?");
        confirmDialogBuilder.setPositiveButton(R.string.OK, new LogoutConfirmListener(this));
        confirmDialogBuilder.setNegativeButton(R.string.Cancel, new CancelClickListener(this));
        // Kept in the field before showing so that Ca and saveState can find the open dialog.
        logoutDialog = confirmDialogBuilder.create();
        logoutDialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dismisses any open dialog when Ca runs and nulls the field, so a later saveState stores
        // false for LogoutDialog.
        if (logoutDialog != null) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    //****************************************************************************************
    // List item data method implementations

    @Override
    protected Object getResultSet() {
        return userDetails;
    }

    @Override
    protected CharSequence getTitle() {
        return requireContext().getResources().getString(R.string.Settings);
    }

    @Override
    protected void onLoadFailure(Intent resultIntent) {
        resultIntent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(resultIntent);
    }

    @Override
    protected int processLoadResult(Intent intent) {
        // Reads the same "ResultSet" extra that LoadUserDetailsTask puts on its success intent.
        userDetails = (RhapsodyUserDetials) intent.getSerializableExtra("ResultSet");
        // Reports one item when details arrived and zero otherwise, matching the page size of 1.
        return (userDetails != null ? 1 : 0);
    }

    //****************************************************************************************
    // Fragment lifecycle method implementations

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        View emptyView = layoutInflater.inflate(R.layout.generic_emptyview_text,
                null, false);
        ((TextView) emptyView).setText(R.string.No_Settings);
        return emptyView;
    }

    @Override
    protected void saveState(Bundle outState, String keyPrefix) {
        // The user details go under the caller's keyPrefix, but the dialog flag uses the fixed
        // "LogoutDialog" key that restoreState reads back.
        outState.putSerializable(keyPrefix, userDetails);
        outState.putBoolean("LogoutDialog", logoutDialog != null);
    }

    @Override
    public void onAttach(Context mainActivity) {
        super.onAttach(mainActivity);

        // Initialize connections to RhapsodyApi instances
        rhapsodyManager = RhapsodyApi.getInstance();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String keyPrefix) {
        userDetails = (RhapsodyUserDetials) savedInstanceState.getSerializable(keyPrefix);

        // Re-display the logout dialog if it existed before.
        if (savedInstanceState.getBoolean("LogoutDialog")) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new LogoutDialogRunnable(this));
        }
    }

    //****************************************************************************************
    // UI callbacks

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new LoadUserDetailsTask();
    }

    @Override
    protected List<ListItem> getListDataSet(@NonNull Object resultSet) {
        if (resultSet instanceof RhapsodyUserDetials) {
            // Rows are built in the order Sign Out, Privacy Policy, Terms; onListItemClick
            // switches on positions 0, 1 and 2, so any reordering here must be matched there.
            List<ListItem> lineItemList = new ArrayList<>();
            RhapsodyUserDetials userDetails = (RhapsodyUserDetials) resultSet;

            ListItem user = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
            user.setTitle((CharSequence) getResources().getString(R.string.Sign_Out));
            // The email is the row label, and onListItemClick passes that label on to
            // showLogoutDialog.
            user.setLabel(userDetails.getEmail());
            lineItemList.add(user);

            ListItem privacy = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            privacy.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_Privacy_Policy));
            lineItemList.add(privacy);

            ListItem terms = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            terms.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_Terms_Conditions));
            lineItemList.add(terms);

            return lineItemList;

        } else {
            // Any other result type is a programming error, since getResultSet only ever returns
            // userDetails.
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyUserDetials");
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position,
                                         long id, ListItem item) {
        switch (position) {
            case 0: // Log out
                // Dev builds ignore the Sign Out row, and a null item also shows nothing.
                if (!AppSession.isDevBuild()) {
                    if (item != null) {
                        showLogoutDialog(item.getLabel());
                    }
                }
                break;
            case 1: // Privacy Policy
                AppSession.getInstance().openBrowser(getActivity(), Uri.parse(rhapsodyManager.getPrivacyPolicyUrl()));
                break;
            case 2: // Terms and Conditions
                AppSession.getInstance().openBrowser(getActivity(), Uri.parse(rhapsodyManager.getTermsUrl()));
                break;
            default:
                // Only reached if the list has more rows than the three built in getListDataSet.
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected int getPageSize() {
        return 1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.rhapsody.settings_load_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.rhapsody.settings_load_success";
    }

    @Override
    protected int getChoiceMode() {
        return -1;
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodySettingsFragment";
    }

    @Override
    protected boolean isListEnabled() {
        return true;
    }

    private class LoadUserDetailsTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {

        private RhapsodyUserDetials userDetails;

        @Override
        @WorkerThread
        protected RhapsodyErrorCode doInBackground(Void... voids) {
            RhapsodyErrorCode errorEnum = RhapsodyErrorCode.SUCCESS;
            try {
                // Stored on the task rather than the fragment; the fragment's userDetails is set
                // only when processLoadResult reads the broadcast.
                userDetails = rhapsodyManager.getUserDetails();
            } catch (RhapsodyException e) {
                errorEnum = e.getErrorEnum();
            }
            return errorEnum;
        }

        @Override
        @MainThread
        protected void onPostExecute(RhapsodyErrorCode error) {
            if (error == RhapsodyErrorCode.SUCCESS) {
                Intent loadNewsTaskUpdate = new Intent();
                loadNewsTaskUpdate.setAction(getLoadSuccessAction());
                loadNewsTaskUpdate.putExtra("ResultSet", userDetails);
                // NoMoreData is always true because the account is a single result that fills the
                // one-item page.
                loadNewsTaskUpdate.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(loadNewsTaskUpdate);

            } else {
                Intent loadNewsTaskUpdate = new Intent();
                loadNewsTaskUpdate.setAction(getLoadFailAction());
                // On failure no details are sent, only the error code from the caught
                // RhapsodyException.
                loadNewsTaskUpdate.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", error);
                getBroadcastManager().sendBroadcast(loadNewsTaskUpdate);
            }
        }
    }
}
