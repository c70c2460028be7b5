/*
 * Shows a fixed five-row IHeartRadio settings list and acts on a tap according to the row's
 * position. The first row depends on sign-in state: with both a stored OAuth id and a signed-in
 * check it offers log out, with the id as subtext, and otherwise it offers sign up or log in. The
 * account and reset-location rows broadcast an alert dialog request that carries a dialog type id.
 * The terms, privacy and about rows open URLs taken from the manager in a browser. onAttach loads
 * the manager and the stored id, which both building the list and the URL rows depend on.
 */
package com.solrovia.playfi.iheartradio.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.DialogType;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that serves to display a settings list for IHeartRadio functionality.
 */
public class SettingsFragment extends AbsDummyListFragment {


    /**
     * These positions must match the order in which getDummyItems adds rows; reordering rows means
     * changing these values too. They are compile-time constants, which lets them serve as switch
     * case labels.
     */
    private final int itemLogin = 0;
    private final int itemResetLocation = 1;
    private final int itemTerms = 2;
    private final int itemPrivacy = 3;
    private final int itemAbout = 4;

    /**
     * Read once in onAttach from the preference store; an empty value means no stored account.
     */
    private String oauthUuid;

    private IHeartRadioManager2 manager;

    public SettingsFragment() {

    }

    @Override
    protected String getLogTag() {
        return "IHeartRadioSettingsFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> items = new ArrayList<>();

        // The log-out row needs both a non-empty stored id and a positive isSignedIn check; if
        // either is missing, the sign-up or log-in row is shown instead.
        if(TextUtils.isEmpty(oauthUuid)|| !FragmentStackManager.isSignedIn(getActivity().getApplicationContext())){
            // need to prompt for sign in or sign up dialog
            ListItem signupOrLoginItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            signupOrLoginItem.setText((CharSequence) getResources().getString(R.string.IHeartRadio_Settings_SignUp_or_LogIn));
            items.add(signupOrLoginItem);
        } else {
            // signed in, offer to log out
            ListItem logoutItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
            logoutItem.setText((CharSequence) getResources().getString(R.string.IHeartRadio_Settings_LogOut));
            // The subtext shows the stored OAuth id under the log-out label.
            logoutItem.setSubText(oauthUuid);
            items.add(logoutItem);
        }

        // The remaining four rows are always present, so the list always holds five rows.
        ListItem resetLocationItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        resetLocationItem.setText((CharSequence) getResources().getString(R.string.IHeartRadio_Settings_Reset_Location));
        items.add(resetLocationItem);

        ListItem termsItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        termsItem.setText((CharSequence) getResources().getString(R.string.IHeartRadio_Settings_Terms_And_Conditions));
        items.add(termsItem);

        ListItem policyItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        policyItem.setText((CharSequence) getResources().getString(R.string.IHeartRadio_Settings_Privacy_Policy));
        items.add(policyItem);

        ListItem aboutItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        aboutItem.setText((CharSequence) getResources().getString(R.string.IHeartRadio_Settings_About));
        items.add(aboutItem);

        return items;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyText = (TextView) emptyView;
        emptyText.setText(R.string.No_Settings);
        return  emptyView;
    }

    @Override
    protected CharSequence getTitle() {
        return getThemedContext().getResources().getString(R.string.Settings);
    }

    @Override
    protected Drawable getNavigationIcon() {
        int attibuteId = ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small);
        return ApplicationSingleton.combineArtDrawables(getResources(), attibuteId, R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View selectedView, int position, long id, ListItem item) {
        switch(position){
            case itemLogin:
                // Nothing happens in dev builds or when the item or activity is null. The choice
                // of dialog rests on isSignedIn alone, not on the stored id.
                if(!ApplicationSingleton.isDevBuild() && item != null && getActivity() != null) {
                    if (FragmentStackManager.isSignedIn(getActivity().getApplicationContext())) {
                        Intent dialogIntent = new Intent();
                        dialogIntent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                        // Both account branches broadcast the same action and differ only in the
                        // dialog type id they send.
                        dialogIntent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.DialogTypeId.LOGOUT_DIALOG.getId());
                        getBroadcastManager().sendBroadcast(dialogIntent);
                    } else {
                        Intent dialogIntent = new Intent();
                        dialogIntent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                        dialogIntent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.DialogTypeId.SIGNIN_OR_SIGNUP_DIALOG.getId());
                        getBroadcastManager().sendBroadcast(dialogIntent);
                    }
                }
                break;
            case itemResetLocation:
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.DialogTypeId.RESET_LOCATION_DIALOG.getId());
                // Unlike the other dialog requests, this one also names the requesting fragment.
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", "SettingsFragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case itemTerms:
                ApplicationSingleton.getInstance();
                // The URL comes from the manager set in onAttach and is parsed into a Uri before
                // the browser is opened.
                ApplicationSingleton.openBrowser(getActivity(), Uri.parse(manager.getTermsUrl()));
                break;
            case itemPrivacy:
                ApplicationSingleton.getInstance();
                ApplicationSingleton.openBrowser(getActivity(), Uri.parse(manager.getPrivacyPolicyUrl()));
                break;
            case itemAbout:
                ApplicationSingleton.getInstance();
                ApplicationSingleton.openBrowser(getActivity(), Uri.parse(manager.getAboutUrl()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Load user data
        manager = IHeartRadioManager2.getInstance();
        // The preference key has an empty default, which makes getDummyItems show the sign-up or
        // log-in row.
        oauthUuid = PreferenceStore.getInstance(context).getString("iheartradio_oauthuuid", "");
    }

    @Override
    protected boolean isSearchable() {
        return true;
    }

}
