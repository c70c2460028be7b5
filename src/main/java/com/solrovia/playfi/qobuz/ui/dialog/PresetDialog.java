/*
 * Asks for a name and turns the current Qobuz now-playing info and the current zone's speakers
 * into a Preset stored through PresetRepository. onCreateDialog creates the repository and the
 * name field, and hands the fragment and the field to the positive button's listener.
 * SavePresetTask gathers the data in doInBackground and keeps the speaker summary in subText. In
 * onPostExecute it saves the preset and may broadcast. The task therefore relies on
 * presetRepository having been set by onCreateDialog before it finishes.
 */
package com.solrovia.playfi.qobuz.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.qobuz.ui.QobuzPresetSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a name and saves what Qobuz plays on the current zone as a preset under that name; the
 * Qobuz activity then shows the saved preset dialog.
 */
public class PresetDialog extends DialogFragment {

    /** The name typed so far; cleared once a save started. */
    String presetName = "";

    /**
     * Null until onCreateDialog runs, which is why resetDialog checks it before touching the
     * field.
     */
    private PresetNameDialog nameDialog;

    private PresetRepository presetRepository;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each dialog creation makes a new repository and a new EditText. The field starts with
        // presetName's current text.
        presetRepository = new PresetRepository(requireActivity().getApplication());
        nameDialog = new PresetNameDialog(this, new EditText(requireActivity()));
        nameDialog.nameInput.setText(presetName);
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.Save_as_Preset)
                .setView(nameDialog.nameInput)
                .setPositiveButton(R.string.OK, new PresetNameClickListener(this, nameDialog.nameInput))
                .setNegativeButton(R.string.Cancel, null)
                .create();
        // post defers the keyboard runnable to the field's message queue, so it runs after the
        // dialog has been built and returned.
        nameDialog.nameInput.post(new ShowKeyboardRunnable(nameDialog));
        return dialog;
    }

    /** Empties the name field, so that the next use starts blank. */
    void resetDialog() {
        if (nameDialog != null) {
            nameDialog.nameInput.setText("");
        }
    }

    /**
     * Saves what Qobuz plays on the current zone, with the speakers of the zone, as a preset in the
     * given slot; tells the Qobuz activity to show the saved preset dialog when showDialogs is set.
     */
    class SavePresetTask extends BackgroundTask<Void, Void, Preset> {
        private final int presetSlot;
        private final String name;
        private final boolean showDialogs;
        private final LocalBroadcastManager broadcastManager;
        /** The first speaker's name and a count of the others, for example "Kitchen (+2)". */
        private String subText;

        SavePresetTask(int presetSlot, String name, boolean showDialogs) {
            this.presetSlot = presetSlot;
            this.name = name;
            this.showDialogs = showDialogs;
            // requireContext throws when the fragment is detached, so the task has to be built
            // while the dialog fragment is attached.
            this.broadcastManager = LocalBroadcastManager.getInstance(requireContext());
        }

        @Override
        protected Preset doInBackground(Void... params) {
            NowPlayingInfo info = QobuzPresetSingleton.getInstance().getPresetSource();
            Zone zone = ApplicationSingleton.getInstance().getCurrentZone();
            List<PlayFiDevice2> devices = PlayFiController.getInstance().getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);
            // With no Qobuz now-playing info or no speakers in the zone, nothing is built and
            // onPostExecute saves nothing.
            if (info == null || devices == null || devices.isEmpty()) {
                return null;
            }
            List<String> deviceNames = new ArrayList<>();
            List<Integer> groupIndices = new ArrayList<>();
            List<Boolean> lineOutFlags = new ArrayList<>();
            // A speaker may report several friendly names. Each name gets that speaker's group
            // index and a false flag, so the three lists stay equal in length. For example, a
            // speaker with names A and B in group 2 adds A, B to the names, 2, 2 to the indices
            // and false, false to the flags.
            for (PlayFiDevice2 device : devices) {
                List<String> names = device.getFriendlyNames();
                deviceNames.addAll(names);
                int groupIndex = PlayFiController.getInstance().getDeviceGroupIndex(device);
                for (int i = 0; i < names.size(); i++) {
                    groupIndices.add(groupIndex);
                    lineOutFlags.add(false);
                }
            }
            // Stores the creation time, the slot and whether the zone is playing alongside the
            // now-playing fields; the speaker lists come from the loop above.
            Preset preset = new Preset(System.currentTimeMillis(), info.getSource(), name, info.getAlbumArtUrl(),
                    info.getSubtitle(), info.getMediaId(), info.getMediaUrl(), info.getServiceName(), info.getMetadata(),
                    deviceNames, groupIndices, lineOutFlags, ApplicationSingleton.isZonePlaying(zone), info.getExtraData(),
                    info.getStationId(), info.getPlaylistId(), info.getTrackId(), 0, presetSlot, info.getAccountId());
            // With a single speaker no suffix is added, so a lone Kitchen gives just Kitchen.
            subText = devices.get(0).getDisplayName() + (devices.size() > 1 ? " (+" + (devices.size() - 1) + ")" : "");
            return preset;
        }

        @Override
        protected void onPostExecute(Preset preset) {
            if (preset == null) {
                return;
            }
            // Saving happens only for a non-null preset and comes before any broadcast.
            presetRepository.savePreset(preset);
            if (showDialogs) {
                // The extras carry the saved preset's source, art and name, the speaker summary
                // and the Qobuz list icon, for the receiver that shows the saved preset dialog.
                Intent intent = new Intent("com.solrovia.playfi.qobuz.show_saved_preset_dialog");
                intent.putExtra("audio_content_source_enum", preset.getSource());
                intent.putExtra("album_art_url_string", preset.getImageUrl());
                intent.putExtra("service_icon_drawable_res", R.drawable.qobuz_list_icon);
                intent.putExtra("title_text_string", preset.getName());
                intent.putExtra("sub_text_string", subText);
                broadcastManager.sendBroadcast(intent);
            }
        }
    }
}
