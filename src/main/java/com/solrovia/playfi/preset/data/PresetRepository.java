/*
 * Keeps presets in a Room-backed store and gives callers two kinds of access. Reads return
 * LiveData or a plain list taken straight from PresetDao. Every write is handed to a small
 * BackgroundTask subclass that holds the DAO and its arguments, so the public method returns
 * before the database changes. The group 0 and group 1 LiveData lists are queried once in the
 * constructor and then shared by every caller. Saving into group 1 also rejects duplicates and
 * trims the group back to its size cap.
 */
package com.solrovia.playfi.preset.data;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.solrovia.playfi.presets.PresetHelper;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.List;

public class PresetRepository {

    private final PresetDao presetDao;
    /**
     * Built once in the constructor, so every getPresetsFirst caller observes this same LiveData
     * instead of starting a new query.
     */
    private final LiveData<List<Preset>> presetsFirst;
    /**
     * Same arrangement as presetsFirst, but for group 1.
     */
    private final LiveData<List<Preset>> presetsSecond;

    @SuppressWarnings("TypeMayBeWeakened")
    public PresetRepository(final Application application) {
        final PresetRoomDatabase db = PresetRoomDatabase.getDatabase(application);
        this.presetDao = db.presetDao();
        this.presetsFirst = this.presetDao.getPresetsByGroup(0);
        this.presetsSecond = this.presetDao.getPresetsByGroup(1);
    }

    public LiveData<List<Preset>> getPresetsFirst() {
        return this.presetsFirst;
    }

    /**
     * Runs the DAO query on the calling thread and returns a plain list, unlike the write methods,
     * which always go through a background task.
     */
    public List<Preset> getAllPresets() {
        return this.presetDao.getAllPresets();
    }

    public LiveData<List<Preset>> getPresetsSecond() {
        return this.presetsSecond;
    }

    public LiveData<Preset> getPreset(final long presetId) {
        // The group argument is fixed at 0, so this lookup only covers group 0.
        return this.presetDao.getPresetById(presetId, 0);
    }

    public void savePreset(final Preset preset) {
        // The preset travels as the varargs parameter of execute, and doInBackground reads only
        // params[0].
        new SavePresetTask(this.presetDao).execute(preset);
    }

    public void insertPreset(final Preset preset) {
        new InsertPresetTask(this.presetDao).execute(preset);
    }

    public void replacePresets(final List<Preset> presets) {
        // The list is captured by the task's constructor because this task's execute takes no
        // parameters.
        new ReplacePresetsTask(this.presetDao, presets).execute();
    }

    public void setPresetHidden(final long presetId, final boolean hidden) {
        new SetPresetHiddenTask(this.presetDao, presetId, hidden).execute();
    }

    public void setPresetLocked(final long presetId, final boolean locked) {
        new SetPresetLockedTask(this.presetDao, presetId, locked).execute();
    }

    public void update(final Preset preset) {
        new UpdatePresetTask(this.presetDao).execute(preset);
    }

    public void deletePreset(final Preset preset) {
        new DeletePresetTask(this.presetDao).execute(preset);
    }

    public void setRepeatMode(final long presetId, final RepeatMode repeatMode) {
        new SetRepeatModeTask(this.presetDao, presetId, repeatMode).execute();
    }

    public void setPresetEnabled(final long presetId, final boolean enabled) {
        new SetPresetEnabledTask(this.presetDao, presetId, enabled).execute();
    }

    /**
     * Saves one preset, with rules that depend on its group; see doInBackground for the group 0
     * and group 1 paths.
     */
    private static class SavePresetTask extends BackgroundTask<Preset, Void, Void> {

        SavePresetTask(final PresetDao dao) {
            presetDao = dao;
        }

        private final PresetDao presetDao;

        @Override
        protected Void doInBackground(final Preset... params) {
            final Preset preset = params[0];

            // Group 0 is saved without any duplicate check. A preset whose group is neither 0 nor
            // 1 is not written at all, and the task just returns null.
            if (preset.getGroup() == 0) {
                this.presetDao.savePreset(preset);
                // Sets group 0 again on the stored id right after the save, so the row stays in
                // group 0.
                this.presetDao.setPresetGroup(preset.getId(), 0);
            } else if (preset.getGroup() == 1) {
                // Group 1 path: the new preset is compared against every preset already in group 1
                // before anything is written.
                List<Preset> presets = this.presetDao.getPresetListByGroup(1);
                boolean canSave = true;
                final PlaybackSource playbackSource = PlaybackSource.fromCode(preset.getSourceCode());
                // The matcher is picked once from the new preset's source, so every existing
                // preset is compared using that source's matching rule.
                final PresetMatcher matcher = PresetHelper.getPresetMatcher(playbackSource);
                for (final Preset existingPreset : presets) {
                    if (playbackSource == PlaybackSource.fromCode(preset.getSourceCode())) {
                        if (matcher.matchesPreset(preset, existingPreset)) {
                            // The first match stops the scan, and the duplicate is dropped
                            // entirely: nothing is saved or updated.
                            canSave = false;
                            break;
                        }
                    }
                }

                if (canSave) {
                    this.presetDao.savePreset(preset);
                    // this group holds at most 10 presets
                    if (this.presetDao.countByGroup(1) > 10) {
                        // The trim runs only after a successful save and makes one delete call.
                        // Example: with 10 presets already in group 1, saving an 11th gives a
                        // count of 11, which is over 10, so one delete is issued.
                        this.presetDao.deleteLeastRecentInGroup(1);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Inserts the preset as given, skipping the group handling and duplicate check that
     * SavePresetTask does.
     */
    private static class InsertPresetTask extends BackgroundTask<Preset, Void, Void> {

        InsertPresetTask(final PresetDao dao) {
            presetDao = dao;
        }

        private final PresetDao presetDao;

        @Override
        protected Void doInBackground(final Preset... params) {
            final Preset preset = params[0];
            this.presetDao.insertPreset(preset);
            return null;
        }
    }

    /**
     * Passes the whole list to the DAO in one replacePresets call.
     */
    private static class ReplacePresetsTask extends BackgroundTask<Void, Void, Void> {

        ReplacePresetsTask(final PresetDao dao,
                           final List<Preset> list) {
            presetDao = dao;
            presets = list;
        }

        private final PresetDao presetDao;
        private final List<Preset> presets;

        @Override
        protected Void doInBackground(final Void... voids) {
            this.presetDao.replacePresets(presets);
            return null;
        }
    }

    private static class UpdatePresetTask extends BackgroundTask<Preset, Void, Void> {

        UpdatePresetTask(final PresetDao dao) {
            presetDao = dao;
        }

        private final PresetDao presetDao;

        @Override
        protected Void doInBackground(final Preset... params) {
            this.presetDao.update(params[0]);
            return null;
        }
    }

    private static class DeletePresetTask extends BackgroundTask<Preset, Void, Void> {

        DeletePresetTask(final PresetDao dao) {
            presetDao = dao;
        }

        private final PresetDao presetDao;

        @Override
        protected Void doInBackground(final Preset... params) {
            this.presetDao.deletePreset(params[0]);
            return null;
        }
    }

    /**
     * Passes the RepeatMode enum through to the DAO unchanged. Like the other tasks, its arguments
     * are fixed when the task is created.
     */
    private static class SetRepeatModeTask extends BackgroundTask<Void, Void, Void> {

        SetRepeatModeTask(final PresetDao dao,
                          final long pId,
                          final RepeatMode rMode) {
            presetDao = dao;
            presetId = pId;
            repeatMode = rMode;
        }

        private final PresetDao presetDao;
        private final long presetId;
        private final RepeatMode repeatMode;

        @Override
        protected Void doInBackground(final Void... params) {
            this.presetDao.setRepeatMode(this.presetId, this.repeatMode);
            return null;
        }
    }

    private static class SetPresetHiddenTask extends BackgroundTask<Void, Void, Void> {

        SetPresetHiddenTask(final PresetDao dao,
                            final long pId,
                            final boolean pHidden) {
            presetDao = dao;
            presetId = pId;
            hidden = pHidden;
        }

        private final PresetDao presetDao;
        private final long presetId;
        private final boolean hidden;

        @Override
        protected Void doInBackground(final Void... params) {
            this.presetDao.setPresetHidden(this.presetId, this.hidden);
            return null;
        }
    }

    private static class SetPresetLockedTask extends BackgroundTask<Void, Void, Void> {

        SetPresetLockedTask(final PresetDao dao,
                            final long pId,
                            final boolean pLocked) {
            presetDao = dao;
            presetId = pId;
            locked = pLocked;
        }

        private final PresetDao presetDao;
        private final long presetId;
        private boolean locked;

        @Override
        protected Void doInBackground(final Void... params) {
            this.presetDao.setPresetLocked(this.presetId, this.locked);
            return null;
        }
    }

    private static class SetPresetEnabledTask extends BackgroundTask<Void, Void, Void> {

        SetPresetEnabledTask(final PresetDao dao,
                             final long pId,
                             final boolean enabled) {
            presetDao = dao;
            presetId = pId;
            this.enabled = enabled;
        }

        private final PresetDao presetDao;
        private final long presetId;
        private boolean enabled;

        @Override
        protected Void doInBackground(final Void... params) {
            this.presetDao.setPresetEnabled(this.presetId, this.enabled);
            return null;
        }
    }

}
