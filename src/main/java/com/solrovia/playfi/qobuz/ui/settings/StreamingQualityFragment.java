/*
 * Lets the user pick a Qobuz streaming quality from four checkable rows: MP3, CD, Hi-Res up to 96
 * kHz and Hi-Res up to 192 kHz. onAttach grabs the session and the user login, and getDummyItems
 * and onItemClick both depend on those fields. getDummyItems locks the two hi-res rows unless the
 * login's credential parameters allow hi-res streaming, and it checks the row whose tag matches
 * the session's current quality. A tap checks that row alone, writes its tagged quality to the
 * session, and refreshes the list. Picking a hi-res row while the active zone's player reports
 * standard quality also broadcasts a notice dialog.
 */
package com.solrovia.playfi.qobuz.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qobuz.ui.AlertDialogFragment;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.QualityLevel;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.StreamingQualityEnum;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Qobuz streaming quality fragment. Allows user to switch streaming quality.
 */
public class StreamingQualityFragment extends AbsDummyListFragment {
    /**
     * Captured once in onAttach, so a later change to the login is seen only after the fragment
     * attaches again.
     */
    private UserLogin userLogin;
    /**
     * Set in onAttach; building items or handling clicks before attach would dereference null.
     */
    private QobuzSession qobuzManager;

    /** {@inheritDoc} */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        qobuzManager = QobuzSession.getInstance();
        userLogin = qobuzManager.getUserLogin();
    }

    /** {@inheritDoc} */
    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> items = new ArrayList<>();

        //----------------------------------------------------------------------------------------------------------
        // Check to see if the user's subscription offers Hi-Res streaming.
        //----------------------------------------------------------------------------------------------------------
        boolean streamingEnabled = (userLogin != null && userLogin.getUserDetails() != null && userLogin.getUserDetails().getCredential() != null && userLogin.getUserDetails().getCredential().getParameters() != null && userLogin.getUserDetails().getCredential().getParameters().isHiresPurchasesStreaming());

        //----------------------------------------------------------------------------------------------------------
        // Add Streaming Quality List Items
        //----------------------------------------------------------------------------------------------------------

        // MP3 Streaming Quality Item
        ListItem listItemMp3 = new ListItem(ListItemLayout.LIST_ITEM_TEXT_CHECKBOX);
        // The rows are added in the order MP3, CD, 96 kHz, 192 kHz, which gives positions 0 to 3;
        // onItemClick hard-codes 2 and 3 as the hi-res rows.
        listItemMp3.setTitle(getString(R.string.Mp3_320_kbps));
        // The enum kept in the tag is what onItemClick reads back and stores as the new quality.
        listItemMp3.setTag(StreamingQualityEnum.MP3);
        items.add(listItemMp3);

        // CD Streaming Quality Item
        ListItem listItemCd = new ListItem(ListItemLayout.LIST_ITEM_TEXT_CHECKBOX);
        listItemCd.setTitle(getString(R.string.CD_16_bits_44kHz));
        listItemCd.setTag(StreamingQualityEnum.CD);
        items.add(listItemCd);

        // Hi-Res 96 Streaming Quality Item
        ListItem listItemHiRes96 = new ListItem(ListItemLayout.LIST_ITEM_TEXT_CHECKBOX);
        listItemHiRes96.setTitle(getString(R.string.Hi_Res_Upto_96kHz));
        listItemHiRes96.setTag(StreamingQualityEnum.HIGH_RES_96);
        // The hi-res rows are locked, dimmed and disabled unless the whole chain login, user
        // details, credential and parameters is non-null and reports hi-res purchases streaming. A
        // null anywhere in that chain counts as not allowed.
        listItemHiRes96.setLocked(!streamingEnabled);
        listItemHiRes96.setDimmed(!streamingEnabled);
        listItemHiRes96.setEnabled(streamingEnabled);
        items.add(listItemHiRes96);

        // Hi-Res 192 Streaming Quality Item
        ListItem listItemHiRes192 = new ListItem(ListItemLayout.LIST_ITEM_TEXT_CHECKBOX);
        listItemHiRes192.setTitle(getString(R.string.Hi_Res_Upto_192kHz));
        listItemHiRes192.setTag(StreamingQualityEnum.HIGH_RES_192);
        listItemHiRes192.setLocked(!streamingEnabled);
        listItemHiRes192.setDimmed(!streamingEnabled);
        listItemHiRes192.setEnabled(streamingEnabled);
        items.add(listItemHiRes192);

        //----------------------------------------------------------------------------------------------------------
        // Set the local streaming quality state.
        //----------------------------------------------------------------------------------------------------------
        StreamingQualityEnum streamingQuality = qobuzManager.getStreamingQuality();
        // Checks at most one row; a quality value outside these four cases leaves every row
        // unchecked.
        switch (streamingQuality) {
            case MP3:
                listItemMp3.setChecked(true);
                break;
            case CD:
                listItemCd.setChecked(true);
                break;
            case HIGH_RES_96:
                listItemHiRes96.setChecked(true);
                break;
            case HIGH_RES_192:
                listItemHiRes192.setChecked(true);
                break;
        }
        return items;
    }

    /** {@inheritDoc} */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {

        //----------------------------------------------------------------------------------------------------------
        // Don't do anything if an already checked item is selected.
        //----------------------------------------------------------------------------------------------------------
        if (item.isChecked()) {
            // Tapping the row that is already checked changes nothing, so the quality is not set
            // again and no notice is shown.
            return;
        }

        //----------------------------------------------------------------------------------------------------------
        // Iterate through the list items and set the clicked one as checked.
        //----------------------------------------------------------------------------------------------------------
        for (int i = 0; i < getListItemCount(); i++) {
            // Null entries are skipped and keep their checked state.
            ListItem listItem = getListItem(i);
            if (listItem != null) {
                if (position == i) {
                    listItem.setChecked(true);
                    // The quality is written to the session at tap time, before the list refreshes
                    // or any notice appears.
                    qobuzManager.setStreamingQuality((StreamingQualityEnum) listItem.getTag());
                } else {
                    listItem.setChecked(false);
                }
            }
        }

        //----------------------------------------------------------------------------------------------------------
        // Update the list view with the new data.
        //----------------------------------------------------------------------------------------------------------
        refreshList(true);

        //----------------------------------------------------------------------------------------------------------
        // If the user selected a hi-res quality and the player only reports standard quality, show a notice
        // about hi-res quality.
        //----------------------------------------------------------------------------------------------------------
        if ((position == 2 || position == 3) && item.isChecked()) {
            // The new quality is stored even when the player cannot play it. Example: starting
            // from CD, a tap on position 3 stores HIGH_RES_192, and if the active zone's quality
            // level is STANDARD the hi-res notice is broadcast as well.
            if (PlayerManager.getInstance().getQualityLevel(ApplicationSingleton.getInstance().getActiveZone()) == QualityLevel.STANDARD) {
                showHiResQualityDialog();
            }
        }
    }

    /**
     * <p>
     * Method to show a prompt to the user about hi-res streaming quality.
     * </p>
     */
    private void showHiResQualityDialog() {
        Intent hiresDialogIntent = new Intent();
        hiresDialogIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Hi_Res_Quality));
        hiresDialogIntent.putExtra("alert_dialog_message", getString(R.string.Hi_Res_Quality_Message));
        hiresDialogIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK).toUpperCase());
        // The dialog gets only a positive button, so it acts as an acknowledgement rather than a
        // choice.
        hiresDialogIntent.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertDialogTask.HI_RES_QUALITY);
        hiresDialogIntent.setAction("com.solrovia.playfi.qobuz.launch_alert_dialog");
        // Shares its launch action with the sign-out prompt, and the task enum tells the two
        // apart.
        getLocalBroadcastManager().sendBroadcast(hiresDialogIntent);
    }

    /** {@inheritDoc} */
    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Streaming_Quality);
    }

    /** {@inheritDoc} */
    @Override
    protected String getFragmentName() {
        return "QobuzStreamingQuality";
    }

    /** {@inheritDoc} */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isUpButtonEnabled() {
        return true;
    }
}
