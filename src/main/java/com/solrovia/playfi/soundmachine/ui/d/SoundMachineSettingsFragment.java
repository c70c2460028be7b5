/*
 * Shows a settings list with a single logout row, built by getDummyItems for the
 * AbsDummyListFragment base. The base also takes its title, theme, back icon and empty view from
 * the overrides here. Tapping the row sends a local broadcast asking for a logout confirmation
 * alert that names the current user. Both state hooks are empty because the list is fixed and
 * holds nothing to save.
 */
package com.solrovia.playfi.soundmachine.ui.d;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineSession;
import com.solrovia.playfi.soundmachine.ui.AlertDialogConstants;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class SoundMachineSettingsFragment extends AbsDummyListFragment {

    /**
     * Builds the alert request from a title, a message with the session username formatted into
     * it, upper-cased OK and Cancel labels, and the LOGOUT task value; the action string matches
     * the one ResetPasswordFragment uses.
     */
    private void showLogoutDialog() {
        Intent dialogIntent = new Intent();
        dialogIntent.putExtra("alert_dialog_title", getResources().getString(R.string.SoundMachine_Logout));
        // The message resource must contain a format placeholder for the username, because
        // String.format ignores an argument that has no placeholder.
        dialogIntent.putExtra("alert_dialog_message", String.format(getResources().getString(R.string.SoundMachine_Logout_Message), SoundMachineSession.getInstance().getUsername()));
        dialogIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK).toUpperCase());
        dialogIntent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel).toUpperCase());
        dialogIntent.putExtra("alert_dialog_taskenum", AlertDialogConstants.AlertDialogTask.LOGOUT);
        dialogIntent.setAction("com.solrovia.playfi.soundmachine.alert_dialog_fragment");
        getLocalBroadcaster().sendBroadcast(dialogIntent);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
    }

    @Override
    protected void saveState(Bundle savedInstanceState, String key) {
    }

    @Override
    protected String getFragmentTag() {
        return "SoundMachineSettingsFragment";
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected Drawable getBackIcon() {
        // Loads the same back arrow that ResetPasswordFragment puts on its action bar.
        return getResources().getDrawable(R.drawable.soundmachine_arrow_back);
    }

    @Override
    protected List<ListItem> getDummyItems() {
        // The list holds exactly one item, so position 0 in onItemClick is always the logout row.
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        ListItem logout = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        logout.setText((CharSequence) getResources().getString(R.string.Siriusxm_Log_Out));
        items.add(logout);

        return items;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The root of the inflated layout must be a TextView, since it is cast directly to set the
        // no-settings text.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.No_Settings);
        return view;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Settings);
    }

    @Override
    protected void onItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {
        // Only position 0 is handled; a tap on any other position does nothing.
        switch (position) {
            case 0:
                showLogoutDialog();
                break;
        }

    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SoundMachine;
    }
}
