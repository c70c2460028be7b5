/*
 * Shows a two-row Qobuz settings list. One row shows the current streaming quality label and the
 * other shows the signed-in user's name under a sign-out title. A tap is routed by its position.
 * Row 0 broadcasts a request to open the streaming quality screen. Row 1 broadcasts a request to
 * open an alert dialog tagged with the LOGOUT task. All navigation goes through the local
 * broadcast manager, so some other component must be registered for these actions. The save and
 * restore hooks are empty because the fragment holds no state of its own.
 */
package com.solrovia.playfi.qobuz.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.AlertDialogFragment;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.StreamingQualityEnum;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Qobuz settings fragment. Shows items where the user can access streaming quality and log out.
 */
public class SettingsFragment extends AbsDummyListFragment {

    /** {@inheritDoc} */
    @Override
    protected void onSaveExtras(Bundle b, String tag) {

    }

    /** {@inheritDoc} */
    @Override
    protected void onRestoreExtras(Bundle b, String tag) {

    }

    /** {@inheritDoc} */
    @Override
    protected List<ListItem> getDummyItems() {
        // The order in which items are added fixes their positions, and onItemClick relies on that
        // order: quality is 0 and sign out is 1.
        ArrayList<ListItem> items = new ArrayList<>();

        //----------------------------------------------------------------------------------------------------------
        // Add streaming quality item to the list.
        //----------------------------------------------------------------------------------------------------------
        ListItem qualityItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
        qualityItem.setTitle(getResources().getString(R.string.Streaming_Quality));
        // Read from the session singleton each time the items are built, so the subtitle reflects
        // whatever quality is stored at that moment.
        StreamingQualityEnum quality = QobuzSession.getInstance().getStreamingQuality();
        qualityItem.setSubtitle(QobuzFactory.getStreamingQualityLabel(getResources(), quality, false));
        items.add(qualityItem);

        //----------------------------------------------------------------------------------------------------------
        // Add sign out item to the list.
        //----------------------------------------------------------------------------------------------------------
        ListItem signOutItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
        signOutItem.setTitle(getResources().getString(R.string.Sign_Out));
        // Shows which account the sign-out row applies to.
        signOutItem.setSubtitle(QobuzSession.getInstance().getUserName());
        items.add(signOutItem);

        return items;
    }

    /** {@inheritDoc} */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Dispatches by position rather than by item, so reordering getDummyItems means updating
        // these cases too. Any other position is ignored.
        switch (position) {
            //----------------------------------------------------------------------------------------------------------
            // Quality item should launch streaming quality UX.
            //----------------------------------------------------------------------------------------------------------
            case 0:
                Intent streamingIntent = new Intent("com.solrovia.playfi.qobuz.streaming_quality_fragment");
                // The intent has no extras; its receiver decides how to show the streaming quality
                // screen.
                getLocalBroadcastManager().sendBroadcast(streamingIntent);
                break;

            //----------------------------------------------------------------------------------------------------------
            // Sign out item should show a prompt to sign out.
            //----------------------------------------------------------------------------------------------------------
            case 1:
                showLogOutDialog();
                break;
        }
    }

    /**
     * <p>
     * Method to show a prompt to the user if they really want to sign out.
     * </p>
     */
    private void showLogOutDialog() {
        // Sends the dialog's text, the task to run, and the launch action as one local broadcast;
        // the LOGOUT task value identifies which action the dialog is for.
        Intent intent = new Intent();
        intent.putExtra("alert_dialog_title", getResources().getString(R.string.LogOut));
        intent.putExtra("alert_dialog_message", getString(R.string.Log_Out_Message));
        // The positive and negative labels are upper-cased before they are sent.
        intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Sign_Out).toUpperCase());
        intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel).toUpperCase());
        intent.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertDialogTask.LOGOUT);
        intent.setAction("com.solrovia.playfi.qobuz.launch_alert_dialog");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    /** {@inheritDoc} */
    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Settings);
    }

    /** {@inheritDoc} */
    @Override
    protected String getFragmentName() {
        return "QobuzSettingsFragment";
    }

    /** {@inheritDoc} */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent, and the cast requires the root of that layout to be a TextView.
        View noSettingsView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) noSettingsView).setText(R.string.No_Settings);
        return noSettingsView;
    }

    /** {@inheritDoc} */
    @Override
    protected int getThemeResId() {
        // Applies the Qobuz theme to this screen.
        return R.style.Theme_Qobuz;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isUpButtonEnabled() {
        return true;
    }
}
