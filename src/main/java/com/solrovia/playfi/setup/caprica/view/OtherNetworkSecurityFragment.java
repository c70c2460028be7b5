/*
 * Lets the user choose the security type of a manually entered network. The list is built from
 * SecurityType values, with the current network's type pre-checked. Tapping a row moves the check
 * mark and writes that type back into the network through the view model. The footer Next button
 * then broadcasts either the password screen or the confirm screen. The choice depends on
 * isPasswordNetwork, the chosen type and any password already set. The view model is created in
 * onViewCreated, and the list, click and Next code expect it to be set.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.setup.caprica.listener.DeviceFoundListener;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that allows the user to select the security type of a network that the device should connect to.
 */
public class OtherNetworkSecurityFragment extends AbsDummyListFragment implements DeviceFoundListener{

    /**
     * Set in onViewCreated, and only when an activity is present; every use below expects it to be
     * set.
     */
    private SetupViewModel viewModel;

    /**
     * Network type flag, read by {@link #readNetworkType(Bundle)}
     */
    boolean isPasswordNetwork;

    @Override
    protected boolean isListEnabled() {
        return true;
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected int getThemeStyle() {
        return R.style.Theme_Brandable_Setup_OtherNetworkScreen;
    }

    /**
     * Turns a color resource id into a color int using the themed context, so it needs an attached
     * fragment.
     */
    private int resolveColor(int colorRes) {
        return androidx.core.content.ContextCompat.getColor(getThemedContext(), colorRes);
    }

    @Override
    protected List<ListItem> getDummyItems() {

        // Row order is fixed: the header at index 0, then WPA2, WPA, WEP, WPA_PSK and NONE at
        // indexes 1 to 5. onItemClicked matches the tapped index against these positions.
        ArrayList<ListItem> list = new ArrayList<>();

        ListItem item;
        item = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
        // Disabled so the header cannot be chosen; onItemClicked also returns early for header
        // rows.
        item.setEnabled(false);
        item.setTitle(getString(R.string.Security_Type).toUpperCase(Locale.getDefault()));
        list.add(item);

        // Each radio row stores its SecurityType as payload, which onItemClicked writes into the
        // network. Each row starts in the disabled radio color.
        ListItem itemWpa2 = new ListItem(ListItemLayout.LIST_ITEM_TEXT_RADIO_BUTTON);
        itemWpa2.setTitle(SecurityType.WPA2.getDisplayName().toUpperCase(Locale.getDefault()));
        itemWpa2.setPayload(SecurityType.WPA2);
        itemWpa2.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_disabled));
        list.add(itemWpa2);

        ListItem itemWpa = new ListItem(ListItemLayout.LIST_ITEM_TEXT_RADIO_BUTTON);
        itemWpa.setTitle(SecurityType.WPA.getDisplayName().toUpperCase(Locale.getDefault()));
        itemWpa.setPayload(SecurityType.WPA);
        itemWpa.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_disabled));
        list.add(itemWpa);

        ListItem itemWep = new ListItem(ListItemLayout.LIST_ITEM_TEXT_RADIO_BUTTON);
        itemWep.setTitle(SecurityType.WEP.getDisplayName().toUpperCase(Locale.getDefault()));
        itemWep.setPayload(SecurityType.WEP);
        itemWep.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_disabled));
        list.add(itemWep);

        ListItem itemWpaPsk = new ListItem(ListItemLayout.LIST_ITEM_TEXT_RADIO_BUTTON);
        itemWpaPsk.setTitle(SecurityType.WPA_PSK.getDisplayName().toUpperCase(Locale.getDefault()));
        itemWpaPsk.setPayload(SecurityType.WPA_PSK);
        itemWpaPsk.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_disabled));
        list.add(itemWpaPsk);

        ListItem itemOpenNetwork = new ListItem(ListItemLayout.LIST_ITEM_TEXT_RADIO_BUTTON);
        itemOpenNetwork.setTitle(SecurityType.NONE.getDisplayName().toUpperCase(Locale.getDefault()));
        itemOpenNetwork.setPayload(SecurityType.NONE);
        itemOpenNetwork.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_disabled));
        list.add(itemOpenNetwork);

        // A null network or a null type checks the open-network row. Otherwise the switch checks
        // the matching row. A type outside these five cases leaves every row in the disabled
        // color.
        DeviceSearchCallback currentNetwork = viewModel.getCurrentNetwork();
        if (currentNetwork == null || currentNetwork.getSecurityType() == null) {
            itemOpenNetwork.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_enabled));
            itemOpenNetwork.setChecked(true);
        } else {
            switch (currentNetwork.getSecurityType()) {
                case WPA2:
                    itemWpa2.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    itemWpa2.setChecked(true);
                    break;
                case WPA:
                    itemWpa.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    itemWpa.setChecked(true);
                    break;
                case WEP:
                    itemWep.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    itemWep.setChecked(true);
                    break;
                case WPA_PSK:
                    itemWpaPsk.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    itemWpaPsk.setChecked(true);
                    break;
                case NONE:
                    itemOpenNetwork.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    itemOpenNetwork.setChecked(true);
                    break;
            }
        }

        return list;
    }

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.createView(context, parent, savedInstanceState);

        // The footer button comes from the base layout and may be absent. Without it there is no
        // Next action at all.
        Button nextButton = (Button) view.findViewById(R.id.button1);
        if(nextButton != null){
            nextButton.setText(R.string.Next);
            nextButton.setOnClickListener(v -> {
                Intent intent = new Intent();
                // getCurrentNetwork() must not be null on this path. For example, WPA2 with an
                // empty password leads to the password screen. WPA2 with "abc" already set goes
                // straight to confirm. NONE clears the password and goes to confirm.
                if (isPasswordNetwork) {
                    DeviceSearchCallback currentNetworkManual = viewModel.getCurrentNetwork();
                    if (currentNetworkManual.getSecurityType() == SecurityType.NONE) {
                        // Blanking the password keeps a previously typed one from being sent along
                        // with an open network.
                        currentNetworkManual.setPassword("");
                        intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment");
                    } else if (currentNetworkManual.getPassword().equals("")) {
                        intent.setAction(
                                "com.solrovia.playfi.setup.caprica.view.other_network_password_fragment");
                    } else {
                        intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment");
                    }
                } else if (viewModel.getCurrentNetwork() != null
                        && viewModel.getCurrentNetwork().getSecurityType() != SecurityType.NONE) {
                    intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_password_fragment");
                } else {
                    intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment");
                }
                getBroadcastManager().sendBroadcast(intent);
            });
        }


        return view;
    }

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.Other_Network);
    }

    @Override
    protected String getLogTag() {
        return "OtherNetworkSecurityFragment";
    }

    /**
     * Reads the network type from the given bundle, defaulting to false when there is none.
     *
     * @param savedInstanceState bundle holding the network type, may be null
     */
    public void readNetworkType(Bundle savedInstanceState) {
        if(savedInstanceState!=null){
            isPasswordNetwork = savedInstanceState.getBoolean("com.solrovia.playfi.setup.extra.network.type",false);
        } else {
            isPasswordNetwork = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // Scoped to this fragment; when there is no activity this is skipped and viewModel
            // stays null.
            viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(SetupViewModel.class);
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> adapterView, View view, int index, long id, ListItem item) {
        // Header taps are ignored, so the check mark and the network type stay unchanged.
        if(item.isHeader()) return;
        // Walks every row: the tapped one is checked with the enabled color, and all others are
        // unchecked and dimmed. For example, tapping WEP at index 3 checks row 3, clears rows 1,
        // 2, 4 and 5, and sets the current network's type to WEP.
        for (int i = 0; i < getItemCount(); i++) {
            ListItem listItem = getItemAt(i);
            if (listItem != null) {
                if (i == index) {
                    listItem.setChecked(true);
                    listItem.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_enabled));
                    DeviceSearchCallback currentNetwork = viewModel.getCurrentNetwork();
                    // With no current network, only the radio state changes. Otherwise the type is
                    // written into the network, and the network is selected again so the view
                    // model holds the update.
                    if (currentNetwork != null) {
                        currentNetwork.setSecurityType((SecurityType) item.getPayload());
                        viewModel.selectNetwork(currentNetwork);
                    }
                } else {
                    listItem.setRadioButtonColor(resolveColor(R.color.generic_material_radio_button_color_disabled));
                    listItem.setChecked(false);
                }
            }
        }
        // Refreshes the list so the new check states and colors are drawn.
        notifyItemsChanged(true);
    }

}
