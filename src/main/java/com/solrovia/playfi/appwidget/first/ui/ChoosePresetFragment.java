/*
 * Shows the presets passed in through the fragment arguments as a vertical list, so the user can
 * pick one for a widget. onAttach reads the preset list, and onCreateView and removePreset rebuild
 * the rows through refreshPresets and addPresetItems. Each row shows the preset name, its matching
 * device names, its art and its source. Selecting a row sends a local broadcast carrying the
 * preset, and the hosting activity's receiver turns that into navigation. When there are no
 * presets, an empty view with an open-app button is shown instead.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.appwidget.AppWidgetTracker;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.PresetHelper;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.ItemViewType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.RecyclerListFragment;

import java.util.ArrayList;
import java.util.List;

public class ChoosePresetFragment extends RecyclerListFragment {

    /**
     * Presets shown as rows. They are set from the fragment arguments in onAttach, and
     * removePreset removes from this list in place, so the list it holds must allow removal.
     */
    private List<Preset> presets;

    /**
     * Session singleton fetched in onAttach and used by addPresetItems to look up source display
     * names, so rows can only be built after attach.
     */
    private AppSession playFi;

    /**
     * Synchronized so that refreshes from view creation and from removePreset don't interleave. A
     * null or empty list clears all rows; otherwise the rows are rebuilt from scratch rather than
     * patched.
     */
    private synchronized void refreshPresets() {
        if (this.presets == null || this.presets.size() == 0) {
            clearItems();
        } else {
            List<ListItem2> mItems = new ArrayList<>();
            addPresetItems(mItems, this.presets);
            setItems(mItems);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppWidgetTracker.getInstance().track(getScreenName(), "");
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.App_Preset_Widget_Create_Widget);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        playFi = AppSession.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            // The key must match the one PresetBroadcastReceiver reads for the choose-preset
            // action. A missing arguments bundle leaves presets null.
            presets = (List<Preset>) args.getSerializable("com.solrovia.playfi.appwiget.first.ui.intent_extra_preset_data_list");
        }
    }

    @Override
    protected AddMode getAddMode() {
        return AddMode.NO_ADD;
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> mItems = new ArrayList<>();
        // Add presets
        if (presets.size() > 0) {
            addPresetItems(mItems, this.presets);
        }
        return mItems;
    }

    @Override
    protected LayoutType getLayoutType() {
        return LayoutType.LIST_VERTICAL;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(context, container, savedInstanceState);
        // Rows are filled only after the base view exists, so the first preset list appears as
        // soon as the view is created.
        refreshPresets();
        return view;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_icon_text_button, null, false);

        // Set the text
        TextView emptyText = (TextView) emptyView.findViewById(butterknife.R.id.text);
        emptyText.setText(getString(R.string.App_Preset_Widget_Empty));

        // Set the icon
        ImageView emptyIcon = (ImageView) emptyView.findViewById(butterknife.R.id.icon);
        emptyIcon.setImageResource(R.drawable.widget_illustration_no_saved_presets);
        //Button to open the app
        Button changeDevicesButton = (Button) emptyView.findViewById(R.id.button);
        changeDevicesButton.setText(R.string.App_Preset_Widget_Open_App);
        changeDevicesButton.setOnClickListener(new OpenAppClickListener(this));

        return emptyView;
    }

    @Override
    protected boolean isDuplicateItem(ListItem2 p1, ListItem2 p2) {

        boolean isDuplicate = super.isDuplicateItem(p1, p2);

        //Both image and subtext are equal (considered equal if their references are equal or
        //if the equals() method returns true
        boolean isImageEqual = (p1.getImage() == p2.getImage()) || (p1.getImage() != null) && p1.getImage().equals(p2.getImage());
        boolean isSubTextEqual = (p1.getSubText() == p2.getSubText()) || (p1.getSubText() != null) && p1.getSubText().equals(p2.getSubText());

        // A row is a duplicate only if the base check, the image and the subtext all agree. The
        // checks above treat two nulls as equal and a null against a value as unequal. For
        // example, the same preset whose device subtext changed from "Kitchen" to "Kitchen, Den"
        // is not a duplicate.
        return (isDuplicate && isImageEqual && isSubTextEqual);

    }

    @Override
    protected void onBindItemView(View convertView, int position, ListItem2 item) {
        Preset preset = (Preset) item.getData();
        //Set up the intent to create the widget for this preset
        Intent writeIntent = new Intent();
        writeIntent.setAction("com.solrovia.playfi.appwiget.first.ui.create_widget_fragment");
        writeIntent.putExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", preset);
        getBroadcastManager().sendBroadcast(writeIntent);
    }

    @Override
    protected void onItemSelected(ListItem2 item, int position) {
        Preset preset = (Preset) item.getData();

        //Set up the intent to show the next fragment
        Intent nextActionIntent = new Intent();
        // The action string must match a case in PresetBroadcastReceiver, which passes the preset
        // extra to showPresetSettings.
        nextActionIntent.setAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_fragment");
        nextActionIntent.putExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", preset);

        getBroadcastManager().sendBroadcast(nextActionIntent);

    }

    /**
     * Removes the preset with the same id and refreshes the list
     */
    public void removePreset(Preset preset) {
        // Presets are matched by id, not by object identity. The break right after remove ends the
        // loop before the for-each iterator advances over the changed list, so only the first
        // match is removed.
        for (Preset eachPreset : presets) {
            if (eachPreset.getId() == preset.getId()) {
                presets.remove(eachPreset);
                break;
            }
        }
        // Rows are rebuilt even when no preset matched.
        refreshPresets();
    }

    private void addPresetItems(List<ListItem2> items, List<Preset> presetList) {
        for (Preset eachPreset : presetList) {
            // The row id is the preset id as a string; for example, id 42 becomes "42".
            ListItem2 item = new ListItem2(ItemViewType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_SETTING, Long.toString(eachPreset.getId()));
            item.setText(eachPreset.getName());

            List<PlayFiDevice2> matchingDevices = PresetHelper.findMatchingDevices(eachPreset);
            StringBuilder sb = new StringBuilder();
            // The subtext joins the matching device names with ", ", so devices Kitchen and Den
            // give "Kitchen, Den". When no device matches, the no-devices string is used.
            if (matchingDevices.size() > 0) {
                sb.append(matchingDevices.get(0).getName());
                for (int i = 1; i < matchingDevices.size(); i++) {
                    sb.append(", ");
                    sb.append(matchingDevices.get(i).getName());
                }
            } else {
                sb.append(getString(R.string.No_PlayFi_Devices));
            }
            item.setSubText((CharSequence) sb.toString());
            item.setArt(eachPreset.getArt());

            // The source art and the display name both come from this one PlaybackSource, which is
            // derived from the preset's source id.
            PlaybackSource source = PlaybackSource.fromId(eachPreset.getSourceId());

            item.setSourceArt(AppSession.getSourceArt(source));

            AppSession.ServiceType sourceType = AppSession.getSourceType(source);
            item.setSourceName(playFi.getSourceInfo(sourceType).getDisplayName());
            // The preset itself is stored as row data; onItemSelected and onBindItemView cast it
            // back to Preset.
            item.setData(eachPreset);

            items.add(item);
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Preset_Widget;
    }

    @Override
    protected String getLogTag() {
        return "ChoosePresetFragment";
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }
}
