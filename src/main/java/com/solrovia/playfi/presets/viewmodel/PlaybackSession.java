/*
 * The preset screens' view model: the saved presets (and their order) and recents of
 * PresetRepository, and the playback request that is being prepared (which preset, on which
 * speakers and zone, through which service's PresetPlayback), kept across a recreate of the screen.
 */
package com.solrovia.playfi.presets.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

public class PlaybackSession extends AndroidViewModel {

    private final PresetRepository repository;
    /**
     * Both getPresetPlayback and getPlayback return this field; it stays null until
     * setPresetPlayback is called.
     */
    private PresetPlayback presetPlayback;
    /**
     * Starts as an empty list, not null. setDevices keeps the caller's list object, so later
     * changes to that list show here.
     */
    private ArrayList<PlayFiDevice2> devices = new ArrayList<>();
    private PlayFiDevice2 primaryDevice;
    private Zone zone;
    private Preset preset;
    /**
     * Only stored and returned here; this class never reads it.
     */
    private boolean unpair;

    public PlaybackSession(@NonNull final Application application) {
        super(application);
        // One repository per view model, made from the application, so it outlives a recreate of
        // the screen along with the view model.
        repository = new PresetRepository(application);
    }

    public LiveData<List<Preset>> getPresetsLiveData() {
        // Saved presets come from getPresetsFirst and recents from getPresetsSecond of the same
        // repository.
        return repository.getPresetsFirst();
    }

    public LiveData<List<Preset>> getRecents() {
        return repository.getPresetsSecond();
    }

    public void savePreset(final Preset preset) {
        repository.savePreset(preset);
    }

    public void removeRecent(final Preset recent) {
        // A recent is removed with the same deletePreset call as any other preset.
        repository.deletePreset(recent);
    }

    /** Stores the saved presets in the order of the list. */
    public void setPresets(final List<Preset> presets) {
        // A copy is handed over, so later changes to the caller's list do not reach the
        // repository.
        repository.replacePresets(new ArrayList<>(presets));
    }

    /**
     * Asks the service whether the primary speaker is signed in as the preset's user, on a
     * background thread, and broadcasts the answer for the preset screen to start the playback.
     */
    public void beginPlayback(final LocalBroadcastManager broadcastManager, final PresetPlayback playback,
                              final PlayFiDevice2 device, final Preset presetToPlay) {
        // Each call starts its own task and sends its own broadcast. Only the arguments are used;
        // the session's fields are neither read nor changed.
        new SignInTask(broadcastManager, playback, device, presetToPlay).execute();
    }

    public PresetPlayback getPresetPlayback() {
        return presetPlayback;
    }

    public PresetPlayback getPlayback() {
        return presetPlayback;
    }

    public void setPresetPlayback(final PresetPlayback presetPlayback) {
        this.presetPlayback = presetPlayback;
    }

    public ArrayList<PlayFiDevice2> getDevices() {
        return devices;
    }

    public void setDevices(final ArrayList<PlayFiDevice2> devices) {
        this.devices = devices;
    }

    public PlayFiDevice2 getPrimaryDevice() {
        return primaryDevice;
    }

    public void setPrimaryDevice(final PlayFiDevice2 primaryDevice) {
        this.primaryDevice = primaryDevice;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(final Zone zone) {
        this.zone = zone;
    }

    public Preset getPreset() {
        return preset;
    }

    public void setPreset(final Preset preset) {
        this.preset = preset;
    }

    public boolean isUnpair() {
        return unpair;
    }

    public void setUnpair(final boolean unpair) {
        this.unpair = unpair;
    }

    /**
     * Static, so it holds no reference to the view model; everything it needs is passed in.
     */
    private static class SignInTask extends BackgroundTask<Void, Void, PresetPlayback.SignInState> {

        private final LocalBroadcastManager broadcastManager;
        private final PresetPlayback playback;
        private final PlayFiDevice2 device;
        private final Preset preset;

        SignInTask(final LocalBroadcastManager broadcastManager, final PresetPlayback playback,
                   final PlayFiDevice2 device, final Preset preset) {
            this.broadcastManager = broadcastManager;
            this.playback = playback;
            this.device = device;
            this.preset = preset;
        }

        @Override
        protected PresetPlayback.SignInState doInBackground(final Void... params) {
            // Runs on the task's background side. presetToPlay must be non-null, since its
            // username is read here.
            return playback.signIn(device, preset.getUsername());
        }

        @Override
        protected void onPostExecute(final PresetPlayback.SignInState state) {
            // The preset screen must listen for this action and read the SignInState under the
            // extra name below; both strings must match exactly.
            final Intent intent = new Intent("com.solrovia.playfi.preset.sign_in_required_result_intent_action");
            intent.putExtra("com.solrovia.playfi.preset.sign_in_required_result_intent_extra", state);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
