/*
 * Shows the screen reached when setup could not connect, naming the product and the selected
 * network in a highlighted message. createView inflates the layout, fetches the SetupViewModel and
 * DeviceRegistry, and binds mSubText. onViewCreated then fills the text from the view model's
 * current network. Two public launch methods send local broadcasts that go back to searching or
 * move to the devices-not-found screen. Back handling through Expandable clears the selected
 * network and marks setup inactive.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.setup.caprica.listener.DeviceFoundListener;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

public class UnableToConnectFragment extends BaseFragment implements DeviceFoundListener, Expandable {

    /**
     * Holds the binding returned by ButterKnife.bind, which is released in onDestroy.
     */
    private Unbinder unbinder;

    private SetupViewModel viewModel;

    DeviceRegistry setupManager;

    /**
     * Set in onAttach, so both launch methods need the fragment to be attached first.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Filled by UnableToConnectFragment_ViewBinding and set back to null by its unbind.
     */
    TextView mSubText;

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.No_Device_Found);
    }

    @Override
    protected Drawable createHomeIndicatorDrawable() {
        Drawable drawable = ContextCompat.getDrawable(requireActivity(),R.drawable.generic_ic_action_clear);

        // mutate gives this drawable its own state, so tinting it does not change other users of
        // the same resource.
        Drawable tintedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(requireActivity(), R.color.modular_menu_icon_color));

        return tintedDrawable;
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.setup_activity_unable_to_connect, parent, false);
        // ViewModelProviders.of(this) scopes the view model to this fragment.
        viewModel = ViewModelProviders.of(this).get(SetupViewModel.class);
        unbinder = ButterKnife.bind(this, v);

        setupManager = DeviceRegistry.getInstance();
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = getBroadcastManager();
    }

    public void launchSearchingFragment() {
        // Restart searching view
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.setup.caprica.view.searching_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    public void launchDeviceNotFound() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.setup.caprica.view.devices_not_found_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Answering the back-press question has side effects: every call clears the selection and
     * deactivates setup. Returning false tells a host such as SetupActivity.onBackPressed not to
     * pop the back stack.
     */
    @Override
    public boolean isExpanded() {
        // back button pressed: clear the selected network
        viewModel.selectNetwork((DeviceSearchCallback) null);
        setupManager.setSetupActive(false);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because unbinder is set only in createView.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Show network name and product name details
        DeviceSearchCallback currentNetwork = viewModel.getCurrentNetwork();
        showNetworkDetails(currentNetwork);
    }

    private void showNetworkDetails(DeviceSearchCallback currentNetwork) {
        // With no current network, the text keeps whatever the layout set.
        if (currentNetwork != null) {
            // The theme yields a color resource id. ContextCompat.getColor turns it into the value
            // written into each font tag.
            final int highlightColor = viewModel.resolveHighlightColor(getActivity().getTheme());
            String production = setupManager.getProductName();
            // The network name is escaped so characters like < or & are not read as markup by
            // Html.fromHtml; "A&B" becomes "A&amp;B". The product name is inserted as is.
            String networkName = TextUtils.htmlEncode(currentNetwork.getNetworkName());
            production = "<font color=\"" + ContextCompat.getColor(requireActivity(), highlightColor) + "\">" + production + "</font>";
            networkName = "<font color=\"" + ContextCompat.getColor(requireActivity(), highlightColor) + "\">" + networkName + "</font>";
            // The string resource takes the product as its first format argument and the network
            // as its second.
            String verbose = getResources().getString(R.string.Unable_to_Connect_Verbose, production, networkName);
            mSubText.setText(Html.fromHtml(verbose));
        }
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "UnableToConnectFragment";
    }

}
