/*
 * Shows one row per member of the stereo pair given in the arguments and starts a preset load for
 * the member tapped. onAttach reads the device, preset, color index, send mode and return tag;
 * without a device it shows a toast and broadcasts a pop back to the return tag. Each row takes
 * the pair's shared color unless its presets are unsupported, and its data string Left or Right
 * sets deviceIndex on tap. The load flag, device, chosen side and dialog visibility are saved so a
 * rotation mid-load restarts the load and shows the dialog again.
 */
package com.solrovia.playfi.preset.hardware;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.m.presetinfo.HardwarePresetUtils;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.StereoChannel;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.speaker.ThemeUtils;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class HardwarePresetStereoSelectFragment extends AbsDummyListFragment {

    Preset presetData;
    private String returnFragmentTag;
    /**
     * Palette index from the previous screen; every row uses it, reduced modulo the palette size.
     */
    private int presetColorIndex;
    boolean sendMode;
    /**
     * Side of the last tap, 0 for Left and 1 for anything else; saved across rotation.
     */
    int deviceIndex;
    /**
     * Null when the arguments lack a device, which makes onAttach send the user back.
     */
    PlayFiDevice2 playFiDevice;
    LocalBroadcastManager localBroadcastManager;
    boolean loaderInitialized;
    private ProgressDialog progressDialog;

    /**
     * Builds "label (Left) " or "label (Right) ", with a trailing space, for a member of a
     * two-member pair; any other device gives its name, and a null device gives an empty string.
     */
    private String getStereoLabel(String deviceUuid) {
        if (null != playFiDevice) {
            if (playFiDevice.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && playFiDevice.getMemberIds().size() == 2) {
                String label = "" + playFiDevice.getLabelFor(deviceUuid);
                label += " (";
                // Every channel other than STEREO_LEFT is shown as Right.
                label += playFiDevice.getChannelOf(deviceUuid) == StereoChannel.STEREO_LEFT ? "Left" : "Right";
                return label + ") ";
            } else {
                return playFiDevice.getName();
            }
        }
        return "";
    }

    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Asks for a pop back to returnFragmentTag through a local broadcast; needs
     * localBroadcastManager, which onAttach sets before calling this.
     */
    private void popToSpecifiedTag() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void showProgressDialog() {
        // Created once and reused until it is dismissed or the view is destroyed; not cancellable
        // with the back key.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SearchKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> items = new ArrayList<>();
        // No rows for a null device, a non-stereo device or a null member list.
        if (null != playFiDevice) {
            if (playFiDevice.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && playFiDevice.getMemberIds() != null) {
                for (int i = 0; i < playFiDevice.getMemberIds().size(); i++) {
                    ListItem item = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT);

                    // All members share one palette color: with presetColorIndex 5 and a palette
                    // of 4, every row uses index 1.
                    int colorIndex = presetColorIndex % SpeakerIconResolver.publicIconColorIds.size();
                    int iconColorResId = SpeakerIconResolver.publicIconColorIds.get(colorIndex);

                    item.setTitle(getStereoLabel(playFiDevice.getMemberIds().get(i)));
                    // The side string stored as data is what onItemClick compares with Left.
                    item.setData(playFiDevice.getChannelOf(playFiDevice.getMemberIds().get(i)) == StereoChannel.STEREO_LEFT ? "Left" : "Right");

                    // Only isPresetSupported is consulted here, per member index, with no
                    // feature-flag switch.
                    boolean enableItem = HardwarePresetUtils.isPresetSupported(playFiDevice, i);
                    if (!enableItem) {
                        item.setDisabled(true);
                        item.setSubtext(getString(R.string.Hardware_Presets_Not_Supported));
                        // Unsupported members are disabled, given the default icon color and a Not
                        // Supported subtext.
                        iconColorResId = R.color.modular_list_item_icon_default_color;
                    }


                    // Left members get the left pair icon; all others get the right one.
                    int icon = playFiDevice.getChannelOf(playFiDevice.getMemberIds().get(i)) == StereoChannel.STEREO_LEFT ? R.drawable.ic_settings_stereo_pair_left : R.drawable.ic_settings_stereo_pair_right;
                    Drawable cachedIcon = getTintedIcon(icon, iconColorResId);

                    item.setIcon(cachedIcon);
                    item.setSubtextVisible(true);
                    item.setAccessory(true, -1);
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    protected CharSequence getTitle() {
        // Falls back to the Hardware_Presets string when no device is set.
        return null != playFiDevice ? playFiDevice.getName() : getContext().getString(R.string.Hardware_Presets);
    }

    @Override
    protected String getFragmentTag() {
        return "HardwarePresetStereoSelectFragment";
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected Drawable getIcon() {
        Drawable drawable = ApplicationSingleton.getThemedDrawable(getContext(),
                ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_presets);
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(requireContext(), R.color.modular_menu_icon_color));
        return drawable;
    }

    //--------------------------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------------------------

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState, String logTag) {
        super.onSaveInstanceState(outState, logTag);

        // Save the UI state for change across screen rotation
        outState.putBoolean("loader_initialized", loaderInitialized);
        // onRestoreState reads the device back from here.
        outState.putSerializable("playfi_device", playFiDevice);
        outState.putInt("device_index", deviceIndex);

        // The progress dialog might be showing
        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set first in onAttach because popToSpecifiedTag below broadcasts through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Cleared so missing arguments leave it null and trigger the pop below.
        playFiDevice = null;

        Bundle bundle = getArguments();
        if (bundle != null) {
            playFiDevice = (PlayFiDevice2) bundle.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device");
            presetData = (Preset) bundle.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset");
            // Without a return tag, the pop targets the same tag HardwarePresetFragment sends.
            returnFragmentTag = bundle.getString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetFragment");
            presetColorIndex = bundle.getInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_color_index", 0);
            sendMode = bundle.getBoolean("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
        }

        AppLog.log(TAG, "onAttach - mDevice: " + playFiDevice);
        // With no device there is nothing to list, so the user is told and the screen pops back.
        if (null == playFiDevice) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            popToSpecifiedTag();
        }
    }

    @Override
    protected void onRestoreState(Bundle inState, String logTag) {
        super.onRestoreState(inState, logTag);

        loaderInitialized = inState.getBoolean("loader_initialized");
        playFiDevice = (PlayFiDevice2) inState.getSerializable("playfi_device");
        deviceIndex = inState.getInt("device_index");

        // A load pending at save time is restarted for the restored device.
        if (loaderInitialized && playFiDevice != null) {
            loadPresets(playFiDevice);
        }

        // The old dialog was dismissed in onDestroyView, so a dialog that was showing is rebuilt.
        if (inState.getBoolean("please_wait_dialog", false)) {
            // Need to re-create the dialog after rotation
            showProgressDialog();
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int i, long l, ListItem item) {
        // Unsupported sides are disabled and ignore taps.
        if (item.isDisabled()) {
            return; //Do nothing
        }
        // Left maps to 0 and anything else to 1.
        deviceIndex = item.getData().equals("Left") ? 0 : 1;
        loadPresets(playFiDevice);
    }

    //--------------------------------------------------------------------------------------------
    // Presets
    //--------------------------------------------------------------------------------------------

    /**
     * Starts loading the presets of the given {@link PlayFiDevice2}.
     */
    private void loadPresets(PlayFiDevice2 playFiDevice) {
        // Marked pending before the loader starts so a save during the load restarts it.
        loaderInitialized = true;
        // Id 3010 reuses any live loader with that id in this fragment's LoaderManager.
        getLoaderManager().initLoader(3010, null, new HardwarePresetLoaderCallbacks(this, playFiDevice));
    }

    private Drawable getTintedIcon(int resId, int color){
        Drawable icon = ContextCompat.getDrawable(requireContext(), resId);
        // Null when the resource cannot be loaded; otherwise tinted with the resolved color.
        return icon!= null ? ThemeUtils.tintDrawable(icon, ContextCompat.getColor(requireContext(), color)) : null;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Presets;
    }
}
