/*
 * Shows the recently played presets as a list that starts in grid mode and cannot be reordered,
 * backed by the view model's recents LiveData. Each item's menu offers either removal or saving a
 * copy as a new preset. Removal goes through a confirmation dialog whose Delete button runs
 * DeleteConfirmListener. The open dialog and its preset survive recreation: onSaveInstanceState
 * records them and restoreState reopens the dialog.
 */
package com.solrovia.playfi.preset.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.viewmodel.PlaybackSession;
import com.solrovia.playfi.widget.ListItem2;

import java.util.List;

public class RecentFragment extends AbstractPresetFragment {
    /**
     * Preset targeted by the delete dialog; package-visible because DeleteConfirmListener reads it
     * when Delete is pressed.
     */
    Preset preset;
    private AlertDialog deleteDialog;

    @Override
    protected String getLogTag() {
        return "RecentFragment";
    }
    @Override
    protected CharSequence getSubtitle() {
        return getResources().getString(R.string.Recents);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are written only once a dialog has been built; otherwise restoreState finds the
        // false default and reopens nothing.
        if (deleteDialog != null) {
            outState.putBoolean("delete_dialog", deleteDialog.isShowing());
            outState.putSerializable("preset", preset);
        }
    }
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState.getBoolean("delete_dialog", false)) {
            showDeleteDialog((Preset) savedInstanceState.getSerializable("preset"));
        }
    }
    @Override
    protected boolean isDragEnabled() {
        return false;
    }
    @Override
    protected LiveData<List<Preset>> getPresetsLiveData() {
        return ((PlaybackSession) viewModel).getRecents();
    }
    @Override
    protected String getViewTypeKey() {
        return "com.solrovia.playfi.preset.ui.RecentFragment.current_view_type_key";
    }
    @Override
    protected int getItemBackgroundRes() {
        return R.menu.preset_recents_menu;
    }
    @Override
    protected boolean isGridDefault() {
        return true;
    }
    @Override
    protected int getEmptyIconRes() {
        return R.drawable.recents_illustration;
    }
    @Override
    protected int getEmptyTextRes() {
        return R.string.Recents_Empty_Message;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base handling, any open delete dialog is dismissed and dropped, so a later
        // showDeleteDialog has nothing left to close.
        if (this.deleteDialog != null) {
            this.deleteDialog.dismiss();
            this.deleteDialog = null;
        }
    }
    private void showDeleteDialog(Preset preset) {
        // Closes a dialog already on screen first, so at most one delete dialog exists, for
        // example when restoreState reopens it.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        this.preset = preset;
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Are_you_sure);
        builder.setMessage(getString(R.string.This_will_remove_recent_from_your_recents, this.preset.getName()));
        builder.setCancelable(true);
        builder.setOnKeyListener(new RecentSearchKeyListener(this));
        builder.setPositiveButton(R.string.Delete, new DeleteConfirmListener(this, activity));
        // No listener here, so Cancel only closes the dialog and the recent stays in place.
        builder.setNegativeButton(R.string.Cancel, null);
        deleteDialog = builder.create();
        deleteDialog.show();
    }
    @Override
    protected boolean onItemMenuClicked(PopupMenu popup, MenuItem item, ListItem2 listItem,
            int position) {
        // Starts true; unrecognised menu ids turn it false so the caller can handle them.
        boolean handled = true;
        AppLog.d(logTag, "onContextMenuItemClick - position clicked: " + position);
        int itemId = item.getItemId();
        if (itemId == R.id.action_remove_recent) {
            showDeleteDialog((Preset) listItem.getData());
        } else if (itemId == R.id.action_save_to_preset) {
            saveToPresets((Preset) listItem.getData());
        } else {
            handled = false;
        }
        return handled;
    }
    private void saveToPresets(Preset preset) {
        // Works on a new Preset built from the recent entry, stamped with the current time,
        // position 0 and a play count of 0, and saves that instead of editing the recent itself.
        Preset copy = new Preset(preset);
        copy.setTimestamp(System.currentTimeMillis());
        copy.setPosition(0);
        copy.setPlayCount(0);
        ((PlaybackSession) viewModel).savePreset(copy);
        Toast.makeText(getActivity().getApplicationContext(), R.string.Saved_to_Presets, Toast.LENGTH_SHORT)
             .show();
    }
}
