/*
 * Lists the Wi-Fi networks published by SetupViewModel, lets the user pick one, and moves setup on
 * by broadcasting the action for the next screen. createView inflates and binds the views, and
 * onViewCreated builds the adapter and subscribes it to the view model's LiveData. The item click
 * listener stores the choice before checking the fine-location permission. Only when that
 * permission is held does navigateNextStep choose among the password, confirm-settings and
 * other-network screens. A refresh menu item, a disconnect dialog and a permission dialog complete
 * the screen, and the two dialogs are reshown after recreation.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.setup.caprica.dialogs.DialogFactory;
import com.solrovia.playfi.setup.caprica.listener.DeviceFoundListener;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.adapter.ListItemAdapter;

/**
 * A fragment that lets the user pick the Wi-Fi network in SpeakerSetup.
 */
public class SelectNetworkFragment extends BaseFragment implements DeviceFoundListener, Expandable {

    /**
     * Fragment-scoped view model fetched in onViewCreated. It is null before then, so clicks and
     * refreshNetworks rely on the view having been created.
     */
    SetupViewModel viewModel;

    /**
     * The three view fields are filled by SelectNetworkFragment_ViewBinding in createView and set
     * back to null through unbinder in onDestroyView.
     */
    RecyclerView mRecyclerView;

    ProgressBar mProgressBar;

    TextView mTextView;

    private Unbinder unbinder;
    /**
     * Local broadcast manager obtained in onCreate and used for every navigation broadcast.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager navigator;
    /**
     * Each call to showDisconnectDialog or showPermissionDialog replaces the stored dialog, and
     * onSaveInstanceState records whether it is showing.
     */
    private androidx.appcompat.app.AlertDialog disconnectDialog;
    androidx.appcompat.app.AlertDialog permissionDialog;

    ListItemAdapter adapter;

    private final ListItemAdapter.ItemClickListener itemClickListener = (v, position, item) -> {

        // Clearing first means a row whose payload is not a DeviceSearchCallback leaves no network
        // selected, and navigateNextStep then routes to the other-network screen.
        if (viewModel.getCurrentNetwork() != null) {
            // Clears the current network selection
            viewModel.selectNetwork(null);
        }

        if (item.getPayload() instanceof DeviceSearchCallback) {
            DeviceSearchCallback network = (DeviceSearchCallback) item.getPayload();
            viewModel.selectNetwork(network);
        }

        // Navigation waits on the location permission in every case, whether or not a network was
        // selected.
        requestLocationOrContinue();
    };

    private void makeLinkSpannable() {
        String textViewString = mTextView.getText().toString();
        SpannableString spannableString = new SpannableString(textViewString);

        ClickableSpan clickableSpan = new SelectNetworkClickableSpan(this);

        // The clickable span runs from the fixed offset 158 to the end of the text, so the view's
        // text must be at least 158 characters or setSpan throws. LinkMovementMethod is needed for
        // taps on the span to reach it.
        spannableString.setSpan(clickableSpan, 158, textViewString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTextView.setText(spannableString);
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void requestLocationOrContinue() {
        FragmentActivity activity = getActivity();
        Context context = getContext();

        // Nothing happens while the fragment has no activity or context.
        if (activity != null && context != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1001 is matched in onRequestPermissionsResult, which then continues
                // or shows the permission dialog.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            } else {
                navigateNextStep();
            }
        }
    }

    /**
     * Diff callback handed to the adapter, so submitList can compute which rows changed.
     */
    private final androidx.recyclerview.widget.DiffUtil.ItemCallback<ListItem2> networkDiffCallback = new SelectNetworkDiffCallback(this);

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.Select_Network);
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Fragment;
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Drawable createHomeIndicatorDrawable() {
        Drawable exit = ContextCompat.getDrawable(getThemedContext(), R.drawable.ic_action_clear_setup);
        Drawable wrapped = DrawableCompat.wrap(exit.mutate());
        int tintColor = ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color);
        DrawableCompat.setTint(exit, tintColor);
        return wrapped;
    }

    @Override
    protected String getLogTag() {
        return "SelectNetworkFragment";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound view fields; a second unbind throws IllegalStateException, as the
        // binding class shows.
        unbinder.unbind();
        AppLog.log(this.logTag, "Destroy View");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are only written for dialogs that were created; on restore a missing key reads as
        // false.
        if (disconnectDialog != null) {
            outState.putBoolean("disconnect_dialog", disconnectDialog.isShowing());
        }

        if (permissionDialog != null) {
            outState.putBoolean("permission_dialog", permissionDialog.isShowing());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            boolean disconnectDialogIsVisible = savedInstanceState.getBoolean("disconnect_dialog", false);
            boolean permissionDialogIsVisible = savedInstanceState.getBoolean("permission_dialog", false);

            // At most one dialog is reshown, and the disconnect dialog takes precedence when both
            // were showing.
            if (disconnectDialogIsVisible) {
                showDisconnectDialog();
            }
            else if (permissionDialogIsVisible) {
                showPermissionDialog();
            }
        }
    }

    @Override
    public boolean isExpanded() {
        // Each query shows the disconnect-cancel dialog and always reports the fragment as not
        // expanded.
        showDisconnectDialog();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            refreshNetworks();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Fetched once per fragment instance, before any view exists.
        navigator = getBroadcastManager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A different request code, an empty grant array or a denial all lead to the permission
        // dialog.
        if (requestCode == 1001 &&
                grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            navigateNextStep();
        }
        else {
            showPermissionDialog();
        }
    }

    private void navigateNextStep() {
        DeviceSearchCallback network = viewModel.getCurrentNetwork();

        // Secured networks go to the password screen and open ones (SecurityType.NONE) go straight
        // to confirm settings. With no selection, the user goes to the screen for typing another
        // network name.
        if (network != null) {
            if (network.getSecurityType() != SecurityType.NONE) {
                Intent passwordIntent = new Intent("com.solrovia.playfi.setup.caprica.view.select_network_password_fragment");
                navigator.sendBroadcast(passwordIntent);
            } else {
                Intent homeIntent = new Intent("com.solrovia.playfi.setup.caprica.view.confirm_settings_fragment");
                navigator.sendBroadcast(homeIntent);
            }
        } else {
            Intent otherIntent = new Intent("com.solrovia.playfi.setup.caprica.view.other_network_name_fragment");
            navigator.sendBroadcast(otherIntent);
        }
    }

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the view is only inflated and returned.
        View view = inflater.inflate(R.layout.setup_available_network_list, parent, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an activity nothing is set up, leaving the adapter and view model unset.
        if (getActivity() == null) {
            return;
        }

        // The adapter must exist before the network-list observer below calls submitList on it.
        setupRecyclerView();

        viewModel = ViewModelProviders.of(this).get(SetupViewModel.class);

        // Observers use the fragment as lifecycle owner. The network list feeds the adapter, while
        // the enabled flag and the refreshed list go to their own observer classes.
        viewModel.getNetworkList().observe(this, networks -> adapter.submitList(networks));

        viewModel.getEnabled().observe(this, new EnabledObserver(this));

        viewModel.getRefreshedNetworkList().observe(this, new SelectNetworkListObserver(this));

        // Runs after binding, so mTextView already holds its text.
        makeLinkSpannable();
    }

    private void setupRecyclerView() {
        adapter = new ListItemAdapter(getThemedContext(), networkDiffCallback, itemClickListener);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.setup_refresh_menu, menu);

        Context context = getContext();

        if (context != null) {
            MenuItem refreshItem = menu.findItem(R.id.action_refresh);
            Drawable exit = refreshItem.getIcon();
            // The icon is mutated before wrapping, so the tint does not reach other users of the
            // same drawable.
            Drawable wrapped = DrawableCompat.wrap(exit.mutate());
            int tintColor = ContextCompat.getColor(context, R.color.modular_menu_icon_color);
            DrawableCompat.setTint(wrapped, tintColor);
            refreshItem.setIcon(wrapped);
        }
    }

    final void refreshNetworks() {
        // Enabled is set before the refresh is requested, which notifies the EnabledObserver
        // registered in onViewCreated.
        viewModel.setEnabled(true);
        viewModel.refreshNetworkList();
    }

    private void showDisconnectDialog() {
        disconnectDialog = DialogFactory.createDisconnectCancelDialog(this.getActivity());
        disconnectDialog.show();
    }

    private void showPermissionDialog() {
        // The Settings button goes to OpenSettingsClickListener and Cancel goes to
        // CancelClickListener.
        permissionDialog =
                DialogFactory.createConfirmDialog(this.getActivity(),
                        getString(R.string.Runtime_Permission_Location_Access_Needed),
                        getString(R.string.Runtime_Permission_Location_Access_Denied),
                        getString(R.string.Settings),
                        new OpenSettingsClickListener(this),
                        getString(R.string.Cancel),
                        new CancelClickListener(this));
        permissionDialog.show();
    }
}
