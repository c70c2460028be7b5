/*
 * Builds a fixed settings list: a logout row subtitled with the manager's user name, plus a notice
 * row when SiriusXmManager reports a non-production environment. Attaching fetches the manager and
 * a LocalBroadcastManager for the context. A tap on the first row broadcasts a request for the
 * logout dialog, and no other row reacts. After the activity is created, an AppCompatActivity's
 * action bar gets the title, a back button and an up indicator taken from the theme. The overrides
 * for saving and restoring arguments are empty.
 */
package com.solrovia.playfi.siriusxm.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.siriusxm.ui.PlayerActions;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class SiriusXmSettingsFragment extends AbsDummyListFragment {
    /**
     * Set in onAttach; onItemClick depends on it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Set in onAttach; getDummyItems reads the user name and environment from it.
     */
    private SiriusXmManager siriusXm;

    public SiriusXmSettingsFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        siriusXm = SiriusXmManager.getInstance();

        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected CharSequence getTitle() {
        return requireContext().getResources().getString(R.string.Settings);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            // Change the activity's action bar to show the back button/title.
            final ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setTitle(getTitle());
            // The up indicator is resolved from the homeAsUpIndicator attribute of the current
            // theme rather than a fixed drawable.
            supportActionBar.setHomeAsUpIndicator(ApplicationSingleton.getThemeResourceId(requireContext(), R.attr
                    .homeAsUpIndicator));
        }
    }

    @Override
    protected void onRestoreArguments(final Bundle savedInstanceState, final String magicKey) {

    }

    @Override
    protected void saveArguments(final Bundle outState, final String magicKey) {

    }

    @Override
    protected String getFragmentTag() {
        return "SiriusXmSettingsFragment";
    }

    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> items = new ArrayList<>();

        ListItem logoutItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
        logoutItem.setText((CharSequence) getResources().getString(R.string.Logout));
        logoutItem.setSubtext(siriusXm.getUserName());
        items.add(logoutItem);

        // The notice row is appended after the logout row, so logout stays at index 0, the only
        // index onItemClick handles.
        if(!siriusXm.isProductionEnvironment()) {
            ListItem preProdMessageItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            preProdMessageItem.setText((CharSequence) getString(R.string.SiriusXm_PreProd_Message));
            preProdMessageItem.setStyleResId(R.style.Theme_SiriusXM_PProdMessage);

            items.add(preProdMessageItem);
        }
        
        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int index, long id, ListItem item) {
        // Rows are told apart by position, not by item, so a row inserted before logout would
        // shift which tap opens the logout dialog.
        switch (index) {
        case 0: {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
            // The dialog type is sent as an ordinal, the same way the channel dialogs request
            // theirs.
            intent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", PlayerActions.ChannelDialogType.LOGOUT.ordinal());
            broadcastManager.sendBroadcast(intent);
            break;
        }
        default:
            break;
        }
    }
}
