/*
 * Builds a fixed two-row settings list and turns taps on it into local broadcasts. getDummyItems
 * reads the current audio quality and the user id from JukeManager when the rows are built, and
 * shows them as subtexts. onItemClick picks its action by position, so it depends on the rows
 * staying in the order getDummyItems adds them: row 0 asks for the sound-quality screen, and row 1
 * asks for a sign-out confirmation dialog.
 */
package com.solrovia.playfi.juke.ui.settings;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.AlertDialogFragment;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.sdk.juke.AudioQuality;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing the Juke settings: sound quality and sign out.
 */

public class SettingsFragment extends AbsDummyListFragment {

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> list = new ArrayList<>();

        ListItem soundQuality = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
        soundQuality.setText((CharSequence) getString(R.string.Sound_Quality));
        // The subtext shows the quality stored when the rows are built, so a later change appears
        // only after they are built again.
        AudioQuality quality = JukeManager.getInstance().getPlayerState();
        soundQuality.setSubText(JukeSingleton.getQualityLabel(getResources(), quality));

        list.add(soundQuality);

        ListItem signOut = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
        signOut.setText((CharSequence) getString(R.string.Sign_Out));
        // Shows the signed-in user id, as JukeManager reports it, under Sign Out.
        signOut.setSubText(JukeManager.getInstance().getUserId());

        list.add(signOut);

        return list;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {

        // Positions follow the order of getDummyItems: 0 is Sound Quality and 1 is Sign Out; any
        // other position does nothing.
        switch (position) {
            case 0:
                Intent intent = new Intent("com.solrovia.playfi.juke.launch_sound_quality_fragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 1:
                showLogoutDialog();
                break;
        }

    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Settings);
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke;
    }

    @Override
    protected String getFragmentName() {
        return "SettingsFragment";
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    /**
     * Sends a broadcast requesting an alert dialog that asks the user to confirm signing out.
     */
    private void showLogoutDialog() {
        Intent alertDialogIntent = new Intent();
        alertDialogIntent.putExtra("alert_dialog_title", getResources().getString(R.string.LogOut));
        alertDialogIntent.putExtra("alert_dialog_message", getString(R.string.Log_Out_Message));
        // The positive button reuses the Sign Out label, uppercased with the default locale.
        alertDialogIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Sign_Out).toUpperCase());
        alertDialogIntent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        // AlertType.LOGOUT tags which kind of alert is being requested, alongside the texts above.
        alertDialogIntent.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertType.LOGOUT);
        alertDialogIntent.setAction("com.solrovia.playfi.juke.launch_alert_dialog_intent_action");
        getBroadcastManager().sendBroadcast(alertDialogIntent);
    }
}
