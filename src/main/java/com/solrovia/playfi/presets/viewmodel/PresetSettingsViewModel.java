/*
 * The view model of a preset's settings dialog: the preset as stored, and its switches (shuffle,
 * repeat, critical listening, transfer to speaker), each written to the preset database.
 */
package com.solrovia.playfi.presets.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetDao;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.controller.RepeatMode;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PresetSettingsViewModel extends AndroidViewModel {

    /**
     * One static single-thread executor serves all instances. Every write runs off the main
     * thread, one at a time, in the order submitted, so setShuffle followed by deletePreset on the
     * same preset happen in that order.
     */
    private static final Executor WRITER = Executors.newSingleThreadExecutor();

    private final PresetDao presetDao;

    public PresetSettingsViewModel(@NonNull final Application application) {
        super(application);
        // The DAO comes from the database of the application passed in.
        presetDao = PresetRoomDatabase.getDatabase(application).presetDao();
    }

    public LiveData<Preset> getPreset(final long presetId) {
        // Reads go straight to the DAO and not through WRITER.
        return presetDao.getPresetById(presetId, 0);
    }

    public void updatePreset(final Preset preset) {
        // Each write call returns before the write runs, so a read just after it may still see the
        // old value.
        WRITER.execute(() -> presetDao.update(preset));
    }

    public void setShuffle(final long presetId, final boolean shuffle) {
        WRITER.execute(() -> presetDao.setShuffle(presetId, shuffle));
    }

    public void setRepeatMode(final long presetId, final RepeatMode repeatMode) {
        WRITER.execute(() -> presetDao.setRepeatMode(presetId, repeatMode));
    }

    public void setCriticalListening(final long presetId, final boolean enabled) {
        WRITER.execute(() -> presetDao.setCriticalListening(presetId, enabled));
    }

    public void setTransferToSpeaker(final long presetId, final boolean enabled) {
        WRITER.execute(() -> presetDao.setTransferToSpeaker(presetId, enabled));
    }

    public void deletePreset(final Preset preset) {
        WRITER.execute(() -> presetDao.deletePreset(preset));
    }
}
