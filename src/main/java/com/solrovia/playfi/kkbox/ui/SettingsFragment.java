/*
 * Shows a single KKBox settings row, the sign-out entry with the current user name as subtext, and
 * on any tap broadcasts a request for a confirmation dialog. onCreate gets the KKBoxManager
 * singleton, which createSettingItem needs for the user name. The dialog is described only by
 * intent extras: title, message, button labels and a SIGN_OUT task value. The receiver of the
 * launch action decides what follows.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * KKBox settings list; selecting an entry asks the user to confirm signing out.
 */

public class SettingsFragment extends AbsDummyListFragment implements Serializable {

    /**
     * Set in onCreate and read by createSettingItem, so rows cannot be built before onCreate has
     * run.
     */
    private KKBoxManager settings;


    @Override
    protected String getFragmentName() {
        return "KKBoxSettingsFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected CharSequence getTitle() {
        return "Settings";
    }

    /**
     * getUserName may throw KKBoxException; the exception passes up to getDummyItems.
     */
    private ListItem createSettingItem(String title) throws KKBoxException {
        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
        item.setText(title);
        item.setSubText(settings.getUserName());
        return item;
    }

    @Override
    protected List<ListItem> getDummyItems() {
        Resources resources = getResources();
        List<ListItem> options = new ArrayList<>();

        // If the user name cannot be read, the stack trace is printed and the list comes back
        // empty, with no sign-out row.
        try {
            // Add dummy LogOut option to the list.
            options.add(createSettingItem(resources.getString(R.string.Sign_Out)));
        } catch (KKBoxException e) {
            e.printStackTrace();
        }

        return options;
    }

    @Override
    protected View onCreateView(Context inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same action bar setup as the library list: only an attached AppCompatActivity host with
        // a support action bar is changed.
        FragmentActivity fragmentActivity = getActivity();

        if (fragmentActivity != null) {
            if (fragmentActivity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
                ActionBar actionBar = appCompatActivity.getSupportActionBar();

                if (actionBar != null) {
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setHomeButtonEnabled(true);
                }
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = KKBoxManager.getInstance();
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    private void showSignOutDialog() {
        Intent intent = new Intent();
        // The receiver reads these keys by name, so each key must match the receiver's exactly.
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", "");
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_title", getResources().getString(R.string.Sign_Out));
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_message",getResources().getString(R.string.Signout_message));
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", getResources().getString(R.string.Sign_Out));
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_negative_button_text", getResources().getString(R.string.No));
        // The task value tells the dialog handler which action the positive button stands for.
        intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", KKBoxDialogs.AlertDialogTask.SIGN_OUT);
        intent.setAction("com.solrovia.playfi.kkbox.launch_alert_dialog");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int i, long l, ListItem item) {

        // The position is ignored, so any row opens the sign-out dialog; that holds because
        // getDummyItems adds at most one row.
        showSignOutDialog();
    }
}
