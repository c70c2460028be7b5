/*
 * Shows the settings chosen for a network (name, security type and a masked password) for the user
 * to confirm, and starts device setup from the footer button. The list is rebuilt from
 * SetupViewModel's current network each time the items are requested. Tapping a row sends a local
 * broadcast asking the host to open the matching edit screen. Setup starts only when location
 * services are on; otherwise a dialog with Settings and Cancel buttons appears. Whether that
 * dialog was showing is saved in the instance state, and the dialog is shown again after
 * recreation.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.setup.caprica.dialogs.DialogFactory;
import com.solrovia.playfi.setup.caprica.listener.DeviceFoundListener;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.Expandable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OtherNetworkConfirmFragment extends AbsDummyListFragment implements Expandable, DeviceFoundListener {

    private SetupViewModel viewModel;

    /**
     * Kept so onSaveInstanceState can record whether the location dialog is showing. It stays null
     * until the dialog is first created.
     */
    AlertDialog gpsDialog;

    /**
     * Set in createView from DeviceRegistry.getInstance(). The setup button uses it to mark setup
     * active and to start setup.
     */
    DeviceRegistry setupManager;

    /**
     * On API 28 and later this asks LocationManager.isLocationEnabled. Older releases read the
     * LOCATION_MODE secure setting instead, where a missing value defaults to 0, the same as
     * LOCATION_MODE_OFF, so it counts as disabled. The context comes from ApplicationSingleton, so
     * the method needs no fragment instance.
     */
    public static Boolean isLocationServiceEnabled(){
        Context context = ApplicationSingleton.getInstance().getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationService.isLocationEnabled();
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0) != Settings.Secure.LOCATION_MODE_OFF;
    }


    /**
     * Each call builds a new dialog and replaces gpsDialog, so the saved showing state follows the
     * latest dialog. Both button listeners are built with this fragment.
     */
    private void showLocationDialog() {
        gpsDialog = DialogFactory.createConfirmDialog(getActivity(),
                getString(R.string.Enable_Location_Services),
                getString(R.string.Location_Services_Must_Be_Enabled), getString(R.string.Settings), new LocationSettingsClickListener(this),
                getString(R.string.Cancel), new LocationCancelClickListener(this));
        gpsDialog.show();
    }

    /**
     * Stored as each row's tag so onItemClick can tell which setting a tapped row stands for.
     */
    enum ConfirmSettingType {
        NETWORK_NAME,
        SECURITY_TYPE,
        PASSWORD
    }

    /**
     * @return The list of settings items to be confirmed.
     */
    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> items = new ArrayList<>();

        // The header is always the first row and is not selectable. With no network yet, the list
        // holds only this row.
        ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
        header.setSelectable(false);
        String title = getString(R.string.Confirm_Settings).toUpperCase(Locale.getDefault());
        header.setTitle((CharSequence) title);
        items.add(header);

        final DeviceSearchCallback callback = viewModel.getCurrentNetwork();

        if (callback != null) {
            // Add values to the list, once we have them
            // Do not add if no settings arrives yet

            ListItem itemNetwork = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
            itemNetwork.setTitle((CharSequence) getString(R.string.Confirm_Settings_Network));
            itemNetwork.setSubtitle(callback.getNetworkName());
            itemNetwork.setTag(ConfirmSettingType.NETWORK_NAME);
            items.add(itemNetwork);

            ListItem itemSecurity = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
            itemSecurity.setTitle((CharSequence) getString(R.string.Confirm_Settings_Security));
            itemSecurity.setSubtitle(callback.getSecurityType().getDisplayName());
            itemSecurity.setTag(ConfirmSettingType.SECURITY_TYPE);
            items.add(itemSecurity);

            // Open networks get no password row. A NONE network yields the header plus two rows
            // (three items), while a secured one yields four.
            if (callback.getSecurityType() != SecurityType.NONE) {
                ListItem itemPassword = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                itemPassword.setTitle((CharSequence) getString(R.string.Password));
                itemPassword.setSubtitle(callback.getPassword());
                itemPassword.setTag(ConfirmSettingType.PASSWORD);
                itemPassword.setPasswordMasked(true);
                items.add(itemPassword);
            }
        }


        return items;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState, String tag) {
        super.onSaveInstanceState(outState, tag);
        // Written only once a dialog has been created. Otherwise the key is absent, and
        // onViewStateRestored reads its default of false.
        if (gpsDialog != null)
            outState.putBoolean("gps_dialog", gpsDialog.isShowing());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null ) {
            // Shows the location dialog again after recreation if it was showing when the state
            // was saved.
            if (savedInstanceState.getBoolean("gps_dialog", false))
                showLocationDialog();
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Other_Network);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Setup_OtherNetworkScreen;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.createView( context, parent, savedInstanceState);
        setupManager = DeviceRegistry.getInstance();
        final Button setupButton = v.findViewById(R.id.button1);
        // The button comes from the generic_loading_list_with_footer_button layout. If that id is
        // missing, no click handling is installed.
        if (setupButton != null) {
            setupButton.setText(R.string.Set_up);
            setupButton.setOnClickListener(view -> {
                // The tap acts only when a network is selected and its security type is not NONE.
                // In every other case it does nothing.
                if (viewModel.getCurrentNetwork() != null && viewModel.getCurrentNetwork().getSecurityType() != SecurityType.NONE) {
                    if (isLocationServiceEnabled()) {
                        // Order of steps: DeviceRegistry marks setup active and starts it. The
                        // view model's setup is then cancelled, and a local broadcast asks
                        // receivers to drop their network update callback.
                        setupManager.setSetupActive(true);
                        setupManager.startSetup();
                        viewModel.cancelSetup();
                        getLocalBroadcastManager().sendBroadcast(new Intent("unregister.network.update.callback"));
                    } else
                        showLocationDialog();
                }
            });
        }

        return v;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    protected boolean isDismissOnTouchOutside() {
        return true;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is fetched only when getActivity() is non-null. Until then viewModel is null, and
        // the list and the setup button both read it.
        if (getActivity() != null) {
            viewModel = ViewModelProviders.of(this).get(SetupViewModel.class);
        }
    }

    @Override
    protected String getTagName() {
        return "OtherNetworkConfirmFragment";
    }

    /**
     * Always true, so a host that checks Expandable before popping the back stack, as
     * SetupActivity.onBackPressed does, lets back pop this screen.
     */
    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Relies on the ConfirmSettingType tag that getDummyItems sets on each setting row.
        ConfirmSettingType type = (ConfirmSettingType) item.getTag();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (type) {
            // The name and security edits send a boolean extra set to true with their action. The
            // password edit sends the bare action with no extras.
            case NETWORK_NAME:
                intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_name_fragment");
                bundle.putBoolean("com.solrovia.playfi.setup.extra.network.name", true);
                intent.putExtras(bundle);
                break;
            case SECURITY_TYPE:
                intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_security_fragment");
                bundle.putBoolean("com.solrovia.playfi.setup.extra.network.type", true);
                intent.putExtras(bundle);
                break;
            case PASSWORD:
                intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_password_fragment");
                break;
        }
        // Sent through the local broadcast manager, so only receivers in this app process that
        // registered for the action react.
        getLocalBroadcastManager().sendBroadcast(intent);
    }

}
