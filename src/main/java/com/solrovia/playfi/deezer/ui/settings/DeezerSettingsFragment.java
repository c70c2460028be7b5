/*
 * Shows a two-row settings list: the signed-in user's name, then a sign-out entry. getDummyItems
 * reads the user name from deezerManager, which is assigned in onAttach, so it depends on the
 * fragment already being attached. Tapping the sign-out row navigates to an alert dialog whose
 * title, message, buttons and LOGOUT task are all passed as intent extras.
 */
package com.solrovia.playfi.deezer.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerDialogTask;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Fragment for displaying the Deezer settings screen.
 * </p>
 */
public class DeezerSettingsFragment extends AbsDummyListFragment {

    /**
     * Assigned in onAttach; both getDummyItems and showSignOutDialog read the user name from it.
     */
    private DeezerManager deezerManager;

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> dataSet = new ArrayList<>();

        // The user row sits at position 0 and has no click handling.
        ListItem user = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        user.setTitle((CharSequence) deezerManager.getUserName());
        dataSet.add(user);

        ListItem signOut = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        signOut.setTitle((CharSequence) getString(R.string.Deezer_Sign_Out));
        dataSet.add(signOut);

        return dataSet;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Positions follow the order in getDummyItems, 0 for the user and 1 for sign out, so
        // reordering the rows there requires changing this case.
        switch (position) {
            case 1:
                showSignOutDialog();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        deezerManager = DeezerManager.getInstance();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Settings);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getFragmentTag() {
        return DeezerSettingsFragment.class.getSimpleName();
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    private void showSignOutDialog() {
        Intent intent = new Intent();
        intent.putExtra("alert_dialog_title", getResources().getString(R.string.Deezer_Sign_Out));
        // The user name fills the format placeholder in the sign-out message.
        intent.putExtra("alert_dialog_message", String.format(getString(R.string.Deezer_Sign_Out_message), deezerManager.getUserName()));
        // The positive button text is upper-cased using the default locale.
        intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK).toUpperCase());
        intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        // The LOGOUT task type tells the dialog handler what to do when the positive button is
        // pressed.
        intent.putExtra("alert_dialog_task_enum", DeezerDialogTask.AlertTaskType.LOGOUT);
        intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
        getNavigator().navigate(intent);
    }

}
