/*
 * Concrete preset list that takes its data from the PlaybackSession view model and uses the grid
 * layout by default. Clicking a row opens nothing directly. Instead it broadcasts the clicked
 * preset with the preset-settings action through the broadcast manager, for a receiver to handle.
 */
package com.solrovia.playfi.preset.ui;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.dish.playfi.R;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.viewmodel.PlaybackSession;
import com.solrovia.playfi.widget.ListItem2;

import java.util.List;

/**
 * Fragment that displays the list of saved presets.
 */

public class PresetFragment extends AbstractPresetFragment {

    @Override
    protected CharSequence getSubtitle() {
        return getResources().getString(R.string.Presets);
    }

    @Override
    protected void onItemClicked(View view, ListItem2 item, int position) {
        // The position indexes the inherited presets list, so it must follow the same order the
        // rows were built in.
        Preset selectedPreset = presets.get(position);
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.preset.ui.preset_settings_fragment");
        intent.putExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", selectedPreset);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected LiveData<List<Preset>> getPresetsLiveData() {
        // The inherited view model is cast here, so this fragment must be given a PlaybackSession.
        return ((PlaybackSession) viewModel).getPresetsLiveData();
    }

    @Override
    protected String getLogTag() {
        return "PresetFragment";
    }

    @Override
    protected String getViewTypeKey() {
        return "com.solrovia.playfi.preset.ui.PresetFragment.current_view_type_key";
    }

    @Override
    protected boolean isGridDefault() {
        return true;
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.presets_illustration;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.Presets_Empty_Message;
    }
}
