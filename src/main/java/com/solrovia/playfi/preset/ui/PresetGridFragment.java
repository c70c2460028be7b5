/*
 * Shows saved presets from PresetManager as a draggable grid, plays a preset through a loader and
 * removes a preset after confirmation. Playing goes through loadPlayPreset, which starts loader
 * 6000 with PlayPresetLoaderCallbacks; those callbacks show and dismiss the progress dialog here
 * and clear loaderInitialized when done. Removal goes from the item menu to confirmRemovePreset,
 * which stores the preset and position that RemovePresetClickListener reads. onSaveInstanceState
 * and restoreState carry both flows across recreation by reopening the confirm dialog,
 * reconnecting the loader and showing the progress dialog again as needed.
 */
package com.solrovia.playfi.preset.ui;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.presets.PresetManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.widget.ItemViewType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.RecyclerListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows all saved presets in a grid. Presets can be reordered by dragging, and each preset
 * has its own context menu allowing the user to remove it. Pressing the preset will play it.
 */
@Deprecated
public class PresetGridFragment extends RecyclerListFragment {

    /**
     * Package-visible so RemovePresetClickListener can read it; set by confirmRemovePreset and
     * saved across recreation.
     */
    PlayFiPreset removePreset;
    int removePresetPosition;
    /**
     * Null whenever no progress dialog exists, which tells showProgressDialog to build a new one.
     */
    private ProgressDialog progressDialog;
    private AlertDialog removeDialog;
    /**
     * Saved and restored together with loaderInitialized; restoreState reconnects the loader only
     * when both are set.
     */
    private PlayFiPreset playPreset;
    // Used to track the state of the loader so we can receive the callback after our fragment has been recreated
    boolean loaderInitialized;
    // Code for dealing with presets
    PresetManager presetManager;

    /**
     * Also called by PlayPresetLoaderCallbacks when loading finishes.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Called from PlayPresetLoaderCallbacks.onCreateLoader and from restoreState. An existing
     * dialog is reused and just shown again. The dialog cannot be cancelled, and its key listener
     * consumes the first search key press.
     */
    final void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    @Override
    protected CharSequence getSubtitle() {
        return getResources().getString(R.string.Presets);
    }

    @Override
    protected Drawable createHomeIndicatorDrawable() {
        Drawable badgableDrawable = ApplicationSingleton.combineArtDrawables(
                getResources(),
                ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_presets
        );

        // mutate gives this drawable its own state, so tinting it does not change other drawables
        // loaded from the same resource.
        Drawable iconDrawable = DrawableCompat.wrap(badgableDrawable.mutate());
        DrawableCompat.setTint(iconDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));

        return iconDrawable;
    }

    @Override
    protected List<ListItem2> getItems() {
        final List<ListItem2> items = new ArrayList<>();
        for (final PlayFiPreset preset : presetManager.getPresets()) {
            final ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(PlaybackSource.fromDescription(preset.getAudioContentSourceDescription()));
            // Presets whose source description maps to no service type are logged and left out of
            // the grid.
            if (serviceType == null) {
                AppLog.warning(logTag, "serviceEnum from preset is null! Preset: " + preset.toString());
                continue;
            }
            SpeakerInfo speakerInfo = ApplicationSingleton.getInstance().buildServiceInfo(serviceType);

            ListItem2 item = new ListItem2(ItemViewType.GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU, Long.toString(preset.getTimeCreated()));

            String stationArtUrl = preset.getStationArtUrl();
            // Art is set only when the station art URL is non-empty.
            if (!TextUtils.isEmpty(stationArtUrl)) {
                item.setLabel(stationArtUrl);
            }
            // The subtitle is the primary device name plus a count of linked devices. For example,
            // "Kitchen" with 2 linked devices becomes "Kitchen + 2"; with none it is just the
            // name.
            int extraSpeakers = preset.getLinkedDeviceIds().size();
            item.setSubtext(speakerInfo.getHint());
            // Uses the service's display name when the preset has no station name.
            item.setTitle((TextUtils.isEmpty(preset.getStationName()) ? speakerInfo.getDisplayName() : preset.getStationName()));
            String deviceName = preset.getPrimaryDeviceName();
            if (extraSpeakers > 0) {
                deviceName += (" + " + extraSpeakers);
            }
            item.setSubtitle(deviceName);
            item.setPayload(preset);
            // Attaches the remove menu that onItemMenuClicked handles.
            item.setSelectionIndex(R.menu.preset_remove_menu);

            items.add(item);
        }

        return items;
    }

    @Override
    protected LayoutType getLayoutType() {
        return LayoutType.GRID;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        removePreset = (PlayFiPreset) savedInstanceState.getSerializable("remove_preset");
        removePresetPosition = savedInstanceState.getInt("remove_preset_position");
        // The confirm dialog is rebuilt only if it was showing when state was saved; the key is
        // absent, and so reads as false, when no dialog existed.
        if (savedInstanceState.getBoolean("remove_preset_dialog", false)) {
            confirmRemovePreset(removePreset, removePresetPosition);
        }
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        playPreset = (PlayFiPreset) savedInstanceState.getSerializable("play_preset");
        // Because initLoader is called with the same id, it reattaches to a loader still running
        // from before recreation instead of starting another, so the result still reaches this
        // fragment.
        if (loaderInitialized) {
            if (playPreset != null) {
                loadPlayPreset(playPreset);
            }
        }
        // Shows the wait dialog again on its own, separate from the loader, because the dialog
        // object is not kept across recreation.
        if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showProgressDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog windows from outliving the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (removeDialog != null) {
            removeDialog.dismiss();
            removeDialog = null;
        }
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected boolean isDragEnabled() {
        return true;
    }

    @Override
    protected void onItemRangeMoved(int fromPosition, int toPosition) {
        // Moves are persisted only while a themed context exists.
        if (getThemedContext() != null) {
            presetManager.movePreset(getThemedContext(), fromPosition, toPosition);
        }
    }

    @Override
    protected String getLogTag() {
        return "PlayFiPresetGridFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getItems, onItemRangeMoved and the remove listener all go through this singleton.
        presetManager = PresetManager.getInstance();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("remove_preset", removePreset);
        outState.putInt("remove_preset_position", removePresetPosition);
        // The dialog flags are written only when the dialog object exists; restoreState reads a
        // missing flag as false.
        if (removeDialog != null) {
            outState.putBoolean("remove_preset_dialog", removeDialog.isShowing());
        }
        outState.putBoolean("loader_initialized", loaderInitialized);
        outState.putSerializable("play_preset", playPreset);
        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    public void onBindItemView(View view, int position, ListItem2 item) {
        // Starts the play loader for the preset held in the item's payload.
        loadPlayPreset((PlayFiPreset) item.getPayload());
    }

    @Override
    protected boolean onItemMenuClicked(PopupMenu menu, MenuItem menuItem, ListItem2 item, int position) {
        AppLog.debug(logTag, "onContextMenuItemClick - position clicked: " + position);
        switch (menuItem.getItemId()) {
            case R.id.action_remove_preset:
                // Returning true marks the remove action as handled; any other menu id is reported
                // as unhandled.
                confirmRemovePreset((PlayFiPreset) item.getPayload(), position);
                return true;
            default:
                return false;
        }
    }

    /** The preset that the remove confirmation acts on. */
    final PlayFiPreset getCurrentPreset() {
        return removePreset;
    }

    private void confirmRemovePreset(final PlayFiPreset preset, final int position) {
        // Any earlier confirm dialog is dismissed first, so at most one is open at a time.
        if (removeDialog != null) {
            removeDialog.dismiss();
            removeDialog = null;
        }
        // Stored on the fragment so the OK listener and onSaveInstanceState can reach them; Cancel
        // just closes the dialog and leaves them set.
        removePreset = preset;
        removePresetPosition = position;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Are_you_sure);
        builder.setCancelable(true);
        builder.setOnKeyListener(new PresetGridKeyListener(this));
        builder.setPositiveButton(android.R.string.ok, new RemovePresetClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        removeDialog = builder.create();
        removeDialog.show();
    }

    private void loadPlayPreset(final PlayFiPreset preset) {
        // load preset
        loaderInitialized = true;
        // Id 6000 is shared with PlayPresetLoaderCallbacks, which destroys the loader when it
        // finishes. While a loader with this id still exists, initLoader reuses it rather than
        // starting a new one.
        getLoaderManager().initLoader(6000, null, new PlayPresetLoaderCallbacks(this, preset));
    }
}
