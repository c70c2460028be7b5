/*
 * Shows a settings list for a stereo-paired device: a header, then one row per member, tagged
 * "Left" or "Right" by channel and disabled when that member lacks AVS. onAttach reads the device
 * and color index from the arguments, and when there is no device it shows a toast and broadcasts
 * a pop back to the Alexa screen. Row clicks become local broadcasts that ask a listener elsewhere
 * to open another screen. Sign-out goes through a confirmation dialog and then loader 2030. Once
 * the view model reports device info, onCreate starts loader 2002. The progress dialog is created
 * once and reused until it is dismissed.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.alexa.ui.DeviceInfoViewModel;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.StereoChannel;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.speaker.ThemeUtils;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class AlexaConnectedSpeakerStereoSettingFragment extends AbsDummyListFragment{
    PlayFiDevice2 device;
    private LocalBroadcastManager localBroadcastManager;
    private PlayFiController controller;
    private ProgressDialog progressDialog;
    private int colorIndex;
    private boolean avsSupported;
    private boolean skillEnabled;
    private boolean signedIn;
    boolean isLocaleChanging;
    AtomicInteger pendingRequestId;
    String[] deviceNames;

    /**
     * A pair with exactly two members gets "index (Left) " or "index (Right) ", with a trailing
     * space; for example, index 1 on the left channel gives "1 (Left) ". Any channel other than
     * STEREO_LEFT is labelled Right. Any other device gets the whole device's name, and with no
     * device the label is an empty string.
     */
    private String getDeviceLabel(final String deviceName) {
        if(device != null) {
            if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getMemberNames().size() == 2) {
                String detailString = device.getIndexFor(deviceName) + " (";
                detailString += device.getChannelFor(deviceName) == StereoChannel.STEREO_LEFT ? "Left" : "Right";
                detailString += ") ";
                return detailString;
            } else {
                return device.getName();
            }
        } else {
            return "";
        }
    }

    @Override
    protected boolean hasToolbar() { return true; }

    @Override
    protected void onListItemClick(final AdapterView<?> parent, final View view,
                                   final int position, final long id, ListItem listItem) {
        // Disabled rows, which are members without AVS, ignore clicks entirely.
        if(listItem.isDisabled()) {
            return;
        }
        // The tag is cast to String and switched on, so a row with a null tag would throw a
        // NullPointerException. Tags that match no case do nothing.
        switch ((String) listItem.getTag()) {
            case "Left":
            case "Right":{
                    Intent openDeviceSettingsFragmentIntent = new Intent();
                    openDeviceSettingsFragmentIntent.setAction("com.solrovia.playfi.alexa.ui.alexa_settings_fragment");
                    openDeviceSettingsFragmentIntent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
                    // The index sent is taken from the row's channel tag, 0 for Left and 1 for
                    // Right, not from the row's position in the list.
                    openDeviceSettingsFragmentIntent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", listItem.getTag().equals("Left") ? 0 : 1);
                    localBroadcastManager.sendBroadcast(openDeviceSettingsFragmentIntent);
                }
                break;
            case "list_item_3pda_sign_out":
                showSignOutDialog();
                break;
            case "list_item_3pda_sign_in":
                Intent openSignInFragmentIntent = new Intent();
                openSignInFragmentIntent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment");
                openSignInFragmentIntent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
                localBroadcastManager.sendBroadcast(openSignInFragmentIntent);
                break;
            case "list_item_enable_playfi_skill":
                Intent openSkillSettingsFragmentIntent = new Intent();
                openSkillSettingsFragmentIntent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_settings_fragment");
                openSkillSettingsFragmentIntent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
                localBroadcastManager.sendBroadcast(openSkillSettingsFragmentIntent);
                break;
            case "list_item_remote_voice_control_not_working":
                Intent openTipsFragmentIntent = new Intent();
                openTipsFragmentIntent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_tip_fragment");
                localBroadcastManager.sendBroadcast(openTipsFragmentIntent);

        }
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside it, so only its two buttons
     * close it. Cancel just closes it, and Sign Out starts the sign-out loader.
     */
    private void showSignOutDialog() {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.Alexa_Remove_Registration);
        alertDialogBuilder.setMessage(R.string.Alexa_Remove_Registration_Message);
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.Alexa_Cancel, null);
        alertDialogBuilder.setPositiveButton(R.string.Alexa_Sign_Out, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                startSignOutTask();
            }
        });
        alertDialogBuilder.show();
    }



    /**
     * Clearing the field makes the next showProgress build a fresh dialog instead of reusing the
     * dismissed one.
     */
    void dismissProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void popToAlexaFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        localBroadcastManager.sendBroadcast(intent);
    }

    void refreshItems() {
        setItems(getDummyItems());
    }

    /**
     * The dialog is built only once, and later calls just show it again. Back cannot close it, and
     * the key listener consumes Home and Search so those keys also do nothing while it is up.
     */
    void showProgress() {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    switch (keyCode){
                        case KeyEvent.KEYCODE_HOME:
                        case KeyEvent.KEYCODE_SEARCH:
                            return true;
                    }
                    return false;
                }
            });
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    void showSignOutError() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Error, Toast.LENGTH_SHORT).show();
    }

    void showSignOutSuccess() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Successful, Toast.LENGTH_SHORT).show();
    }

    /**
     * initLoader returns an existing loader with id 2030 if one is still registered, so repeated
     * taps do not start a second sign-out. With no device, the throwable is logged and the user
     * sees the sign-out error toast.
     */
    void startSignOutTask() {
        if(device != null) {
            getLoaderManager().initLoader(2030, null, new SignOutLoaderCallbacks(this));
        } else {
            AppLog.logThrowable(new Throwable("startSignOutConnectedSpeakerTask() - mDevice was NULL!"));
            Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_Out_Error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected List<ListItem> getDummyItems() {

        ArrayList<ListItem> items = new ArrayList<>();
        // One header, then one item per stereo pair member
        boolean firstHeaderAdded = false;
        // With no device, or a device that is not a stereo pair, the list comes back empty.
        if (device != null) {

            if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                if (device.getMemberNames() != null) {
                    for (int i = 0; i < device.getMemberNames().size(); i++) {
                        ListItem item;
                        // The header is added inside the loop, so an empty member list produces no
                        // header at all.
                        if (!firstHeaderAdded) {
                            ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER_UNDERLINE);
                            header.setSelectable(false);
                            header.setTitle(getString(R.string.Alexa_Voice_Service_Settings).toUpperCase(Locale.getDefault()));
                            items.add(header);
                            firstHeaderAdded = true;
                        }
                        item = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);
                        // colorIndex wraps around the palette; for example, colorIndex 7 with 5
                        // colors picks entry 2. onAttach clamps colorIndex to zero or more, which
                        // keeps the remainder from going negative.
                        int iconColorId = SpeakerIconResolver.publicIconColorIds.get(colorIndex % SpeakerIconResolver.publicIconColorIds.size());
                        item.setTitle(getDeviceLabel((String) device.getMemberNames().get(i)));
                        item.setTag(device.getChannelFor((String) device.getMemberNames().get(i)) == StereoChannel.STEREO_LEFT ? "Left" : "Right");
                        try {
                            // A member without AVS is disabled and drawn in the default gray. A
                            // member that has AVS stays enabled, and it gets the "not set up"
                            // subtext when setDeviceSourceIndex returns false.
                            if (!device.hasAvsAt(i)) {
                                item.setDisabled(true);
                                item.setSubtext(getString(R.string.Alexa_Not_AVS_Device));
                                iconColorId = R.color.modular_list_item_icon_default_color;
                            } else if (!controller.setDeviceSourceIndex(device, i)) {
                                item.setSubtext(getString(R.string.Alexa_Not_Set_Up));
                            }
                            int iconRes = device.getChannelFor((String) device.getMemberNames().get(i)) == StereoChannel.STEREO_LEFT ? R.drawable.ic_settings_stereo_pair_left : R.drawable.ic_settings_stereo_pair_right;
                            item.setIcon(createStereoIcon(iconRes, iconColorId));
                        } catch (PlayFiDevice2.DeviceException e) {
                            e.printStackTrace();
                        }

                        item.setVisible(true);
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    private Drawable createStereoIcon(final int iconRes, final int tintColorId) {
        // The drawable is tinted with the resolved color resource, so the icon matches the
        // speaker's palette entry or the default gray.
        return ThemeUtils.tintDrawableWithColor(ContextCompat.getDrawable(requireContext(), iconRes), ContextCompat.getColor(requireContext(), tintColorId));
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return DeviceInfoViewModel.class;
    }


    @Override
    protected String getFragmentTag() {
        return "AlexaConnectedSpeakerStereoSettingFragment";
    }

    @Override
    protected CharSequence getTitle() { return device != null ? device.getName() : requireContext().getResources().getString(R.string.Amazon_Alexa); }

    @Override
    protected Drawable getIcon() {
        // The back arrow and the AVS icon are combined into one drawable. mutate() gives it its
        // own state, so the tint does not spread to other users of the same drawables.
        Drawable drawable = DrawableCompat.wrap(ApplicationSingleton.combineArtDrawables(getContext(),
                ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_avs)
                .mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(requireContext(), R.color.alexa_menu_icon_color));
        return drawable;
    }

    @Override
    protected int getThemeResId() { return R.style.Theme_Alexa; }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        controller = PlayFiController.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // The device is reset first, so a fragment attached again without arguments does not keep
        // a stale device.
        device = null;
        Bundle args = getArguments();
        if (args != null) {
            device = (PlayFiDevice2) args.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
            // A negative index from the arguments is clamped to 0 before any modulo is taken in
            // getDummyItems.
            colorIndex = args.getInt("com.solrovia.playfi.alexa.extra.playfi_device_color_index_arg", 0);
            if(colorIndex < 0) {
                colorIndex = 0;
            }
        }
        AppLog.log(logTag, "onAttach - mDevice: " + device);
        // With no device, the screen pops back, and the AVS, skill and sign-in flags are never
        // read.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            popToAlexaFragment();
            return;
        }
        try {
            avsSupported = device.isAvsSupported();
            skillEnabled = controller.isDeviceActive(device);
            signedIn = controller.isDeviceAtZone(device);
        } catch (PlayFiDevice2.DeviceException e) {
            // Flags keep their previous values
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so device already holds the argument value here. The
        // observer is tied to this fragment's lifecycle.
        if (device != null) {
            ((DeviceInfoViewModel) viewModel).getDeviceInfo(device).observe(this, (categoryItem) -> {
                // Settings load only when the view model delivers an array with at least two
                // entries and both of the first two are non-null.
                if (categoryItem != null
                        && categoryItem.length > 1
                        && categoryItem[0] != null
                        && categoryItem[1] != null) {
                    loadDeviceSettings(device);
                }
            });
        }
    }

    /**
     * isLocaleChanging is set and pendingRequestId is reset to -1 before loader 2002 starts. While
     * a loader with id 2002 is still registered, initLoader reuses it, so later view-model updates
     * do not restart the request.
     */
    private void loadDeviceSettings(PlayFiDevice2 deviceDetails) {
        if (device != null) {
            isLocaleChanging = true;
            pendingRequestId = new AtomicInteger(-1);
            getLoaderManager().initLoader(2002, null, new RemovePairingLoaderCallbacks(this, deviceDetails));
        }
    }
}
