/*
 * Dialog for choosing Repeat All, Repeat One or Repeat Off for a preset; SaveClickListener saves
 * the choice. The current choice lives in repeatMode: it starts from the arguments, getStaticItems
 * rebuilds it into three radio items, and tapping an item replaces it. When hardwarePresetData is
 * present, the choice is stored in that object as an index from getRepeatModeIndex; otherwise it
 * is written to PresetRepository for presetId. Mode, hardware data and callback are carried across
 * recreation by onSaveState and onRestoreState.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;

import com.dish.playfi.R;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetCallback;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.widget.AbsStaticListViewAdapterFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class RepeatModeDialogFragment extends AbsStaticListViewAdapterFragment {
    /**
     * A non-null value selects the hardware path in SaveClickListener, which then notifies
     * hardwarePresetCallback after the change.
     */
    HardwarePresetData hardwarePresetData;
    HardwarePresetCallback hardwarePresetCallback;
    long presetId;
    PresetRepository presetRepository;
    RepeatMode repeatMode;

    @Override
    protected String getDialogTag() {
        return "SettingsRepeatModeDialogFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        this.presetRepository = new PresetRepository(activity.getApplication());
        Bundle extras = getArguments();
        // The arguments seed mode and hardware data only on first creation. After recreation,
        // onRestoreState supplies them instead, so an unsaved pick is kept.
        if (savedInstanceState == null) {
            this.repeatMode = (RepeatMode) extras.getSerializable(
                    "com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra");
            this.hardwarePresetData = (HardwarePresetData) extras.getSerializable(
                    "com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
            this.hardwarePresetCallback = (HardwarePresetCallback) extras.getSerializable(
                    "com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
        }
        // Read on every creation because presetId is not part of the saved state.
        this.presetId = extras
                .getLong("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra");
    }

    @Override
    protected void onSaveState(Bundle outState, String prefix) {
        super.onSaveState(outState, prefix);
        outState.putSerializable("repeat_mode_enum", this.repeatMode);
        outState.putSerializable("hardware_preset_data", this.hardwarePresetData);
        outState.putSerializable("hardware_preset_data_interface", this.hardwarePresetCallback);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String prefix) {
        super.onRestoreState(savedInstanceState, prefix);
        this.repeatMode = (RepeatMode) savedInstanceState.getSerializable("repeat_mode_enum");
        this.hardwarePresetData = (HardwarePresetData) savedInstanceState.getSerializable(
                "hardware_preset_data");
        this.hardwarePresetCallback = (HardwarePresetCallback) savedInstanceState.getSerializable(
                "hardware_preset_data_interface");
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Presets;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_dialog_with_alert_buttons;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // getWindow may return null, so the feature request is guarded; it must happen here,
        // before the dialog's content is set.
        if (window != null) {
            window.requestFeature(1);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // When no dialog is returned, the window layout is left alone.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(-1, -2);
            }
        }
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context, container, savedInstanceState);
        Button positiveButton = (Button) view.findViewById(R.id.button_positive);
        // The layout's positive button is made visible and wired to SaveClickListener, which does
        // the actual persistence.
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(getString(R.string.Save)
                .toUpperCase());
        positiveButton.setOnClickListener(new SaveClickListener(this));
        return view;
    }

    @Override
    protected List<ListItem> getStaticItems() {
        List<ListItem> items = new ArrayList<>();
        ListItem repeatAllItem = new ListItem(ListItemLayout.LIST_ITEM_RADIO_BUTTON_TEXT);
        repeatAllItem.setTitle(getText(R.string.Repeat_All_Without_Title));
        // Each radio item is checked only when its tag matches repeatMode, so exactly one is
        // checked whenever repeatMode holds one of the three modes.
        repeatAllItem.setChecked(this.repeatMode == RepeatMode.REPEAT_ALL);
        repeatAllItem.setTag(RepeatMode.REPEAT_ALL);
        items.add(repeatAllItem);
        ListItem repeatOneItem = new ListItem(ListItemLayout.LIST_ITEM_RADIO_BUTTON_TEXT);
        repeatOneItem.setTitle(getText(R.string.Repeat_One_Without_Title));
        repeatOneItem.setChecked(this.repeatMode == RepeatMode.REPEAT_ONE);
        repeatOneItem.setTag(RepeatMode.REPEAT_ONE);
        items.add(repeatOneItem);
        ListItem repeatOffItem = new ListItem(ListItemLayout.LIST_ITEM_RADIO_BUTTON_TEXT);
        repeatOffItem.setTitle(getText(R.string.Repeat_Off_Without_Title));
        repeatOffItem.setChecked(this.repeatMode == RepeatMode.REPEAT_OFF);
        repeatOffItem.setTag(RepeatMode.REPEAT_OFF);
        items.add(repeatOffItem);
        return items;
    }

    @Override
    protected void onListItemClick(AdapterView<?> adapterView, View view, int position, long id,
            ListItem listItem) {
        // The tag holds the mode set in getStaticItems; rebuilding the items moves the check mark
        // to the tapped row.
        this.repeatMode = (RepeatMode) listItem.getTag();
        updateItems(getStaticItems());
    }

    final int getRepeatModeIndex() {
        // Maps the mode to the hardware index: REPEAT_ONE gives 1, REPEAT_ALL gives 2, and any
        // other mode, such as REPEAT_OFF, keeps the default 0.
        int index = 0;
        switch (this.repeatMode) {
            case REPEAT_ONE:
                index = 1;
                break;
            case REPEAT_ALL:
                index = 2;
                break;
        }
        return index;
    }
}
