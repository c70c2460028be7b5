/*
 * Lists three audio quality choices as checkbox rows and stores the one the user taps as the Juke
 * player state. getDummyItems builds the rows with their AudioQuality as data and checks the row
 * matching jukeManager.getPlayerState(). jukeManager is set in onAttach, which must run before the
 * rows are built or tapped. onItemClick moves the check to the tapped row, saves its quality
 * through setPlayerState, and refreshes the rows. Picking Ultra may then request a warning dialog
 * when the current zone supports only standard quality.
 */
package com.solrovia.playfi.juke.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.ui.AlertDialogFragment;
import com.solrovia.playfi.sdk.juke.AudioQuality;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.QualityLevel;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lets the user pick the Juke sound quality.
 */

public class SoundQualityFragment extends AbsDummyListFragment {
    /**
     * A reference to the JukeManager.
     */
    private JukeManager jukeManager;

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> list = new ArrayList<>();

        ListItem min = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        min.setText((CharSequence) getString(R.string.Optimized));
        min.setSubText(getString(R.string.Optimized_Description));
        // Each row carries its AudioQuality, so onItemClick saves the row's own value rather than
        // mapping positions to qualities.
        min.setData(AudioQuality.LOW);
        list.add(min);

        ListItem medium = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        medium.setText((CharSequence) getResources().getString(R.string.Normal));
        medium.setSubText(getString(R.string.Normal_Description));
        medium.setData(AudioQuality.MEDIUM);
        list.add(medium);

        ListItem max = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_CHECKBOX);
        max.setText((CharSequence) getString(R.string.Ultra));
        max.setSubText(getString(R.string.Ultra_Description));
        max.setData(AudioQuality.HIGH);
        list.add(max);


        // The stored quality decides which row starts checked; LOW, MEDIUM and HIGH each check
        // exactly one row.
        AudioQuality quality = jukeManager.getPlayerState();
        switch (quality) {
            case LOW:
                min.setChecked(true);
                break;
            case MEDIUM:
                medium.setChecked(true);
                break;
            case HIGH:
                max.setChecked(true);
                break;
        }

        return list;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Tapping the row that is already checked does nothing, so the quality is not saved again
        // and no warning is shown.
        if(item.isChecked()){
            return;
        }else{
            // Walks every row so only the tapped one ends up checked; for example, tapping
            // position 1 checks Normal, saves MEDIUM and unchecks rows 0 and 2.
            for(int i=0; i<getItemCount(); i++){
                ListItem li =getItemAt(i);
                if(li!=null){
                    if(position == i){
                    li.setChecked(true);
                    jukeManager.setPlayerState((AudioQuality)li.getData());}
                    else{
                        li.setChecked(false);
                    }
                }
            }
            // Redraws the rows so the moved check mark becomes visible.
            notifyItemsChanged(true);
        }
        // Position 2 is the Ultra row, the third one added in getDummyItems, which carries HIGH.
        if(position==2&&item.isChecked())
        {
            showUltraWarning();
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Sound_Quality);
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke;
    }

    @Override
    protected String getFragmentName() {
        return "SoundQualityFragment";
    }

    @Override
    public void onAttach(Context context) {
        // jukeManager is fetched after the base attach; getDummyItems and onItemClick both use it,
        // so they need the fragment to be attached first.
        super.onAttach(context);
        // Get a reference to the JukeManager.
        jukeManager = JukeManager.getInstance();
    }

    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    /**
     * Requests an alert dialog about the Ultra setting when the current zone only supports standard quality.
     */
    private void showUltraWarning(){
        // Warns only when PlayerManager reports QualityLevel.STANDARD for the current zone;
        // otherwise Ultra is kept without a dialog.
        if (PlayerManager.getInstance().getQualityLevel(ApplicationSingleton.getInstance().getCurrentZone()) == QualityLevel.STANDARD) {

            Intent alertDialogIntent = new Intent();
            alertDialogIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Ultra));
            alertDialogIntent.putExtra("alert_dialog_message", getString(R.string.Ultra_Quality_Message));
            // Sets a single uppercased OK button and no negative button, unlike the sign-out
            // dialog in SettingsFragment.
            alertDialogIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK).toUpperCase());
            alertDialogIntent.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertType.HI_RES_QUALITY);
            alertDialogIntent.setAction("com.solrovia.playfi.juke.launch_alert_dialog_intent_action");
            getBroadcastManager().sendBroadcast(alertDialogIntent);
        }
    }

}
