/*
 * Handles a device search that found nothing. It shows a message naming the current network and
 * offers three actions wired by DevicesNotFoundFragment_ViewBinding. Search again sends a local
 * broadcast for the searching screen. Troubleshoot opens a support page in the browser. The
 * instructions button starts SetupInstructionsActivity without animation. The view model is
 * fetched in createView, before onViewCreated reads the network from it. isExpanded has side
 * effects: it stops the registry search and clears the selected network.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.setup.caprica.listener.DeviceFoundListener;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.setup.ui.SetupInstructionsActivity;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

/**
 * This fragment shows a text explaining that the device could not be found on the network.
 * A search-again button is also displayed, which, when clicked, shows the searching fragment again.
 */
public class DevicesNotFoundFragment extends BaseFragment implements DeviceFoundListener, Expandable {

    /**
     * Null until onAttach; launchSearchingFragment sends through it.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager5;
    private SetupViewModel viewModel;
    private Unbinder unbinder;

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.No_Device_Found);
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected String getLogTag() {
        return "DevicesNotFoundFragment";
    }

    @Override
    protected Drawable createHomeIndicatorDrawable() {
        // mutate() gives this drawable its own state, so tinting it does not change other
        // drawables loaded from the same resource.
        Drawable drawableUp = androidx.core.content.ContextCompat.getDrawable(getThemedContext(), R.drawable.generic_ic_action_clear);
        Drawable wrappedDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawableUp.mutate());
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawableUp,
                androidx.core.content.ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return wrappedDrawable;
    }

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.setup_activity_devices_not_found, parent, false);
        // Fetched here, scoped to this fragment, so it exists before onViewCreated uses it.
        viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(SetupViewModel.class);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager5 = getBroadcastManager();
    }

    /* Note: This method is called from the view binding, please do not remove.*/
    public void launchSearchingFragment() {
        broadcastManager5.sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.searching_fragment"));
    }

    @Override
    public boolean isExpanded() {
        // Besides answering false, this clears the registry's searching flag and passes null as
        // the selected network.
        DeviceRegistry.getInstance().setSearching(false);
        viewModel.selectNetwork((DeviceSearchCallback) null);
        return false;
    }

   /* Note: This method is called from the view binding, please do not remove.*/
    public void proceedToCapricaSetupActivity(){
        ActivityLauncher.launchActivity(getActivity(), SetupInstructionsActivity.class, ActivityLauncher.TransitionType.NO_ANIMATION);
    }

    /* Note: This method is called from the view binding, please do not remove.*/
    public void troubleshootButtonClicked() {
        Uri supportUri = Uri.parse("https://www.vendor.example/support/trouble_shooting_3.html");
        // requireContext throws IllegalStateException if the fragment is no longer attached.
        ApplicationSingleton.openBrowser(requireContext(), supportUri);
    }

    /**
     * Assigned by DevicesNotFoundFragment_ViewBinding and nulled on unbind, so it is usable only
     * between createView and onDestroyView.
     */
    TextView mSubText;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showSubText(viewModel.getCurrentNetwork());
    }

    /**
     * Uses the same HTML construction as the connecting screen: the escaped network name sits in a
     * font tag with the highlight color. A null network leaves the layout text unchanged.
     */
    private void showSubText(DeviceSearchCallback network) {
        if (network != null) {
            int highlightColor = viewModel.resolveHighlightColor(getActivity().getTheme());
            String fmt = getContext().getString(R.string.Devices_Not_Found_Verbose,
                    "<font color=\"" + androidx.core.content.ContextCompat.getColor(getThemedContext(), highlightColor) + "\">"
                            + TextUtils.htmlEncode(String.valueOf(network.getName())) + "</font>");
            mSubText.setText(Html.fromHtml(fmt));
        }
    }
}
