/*
 * Room queries over the "presets" table, as PresetRepository and the preset screens call them.
 */
package com.solrovia.playfi.preset.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.TypeConverters;
import androidx.room.Update;

import com.solrovia.playfi.preset.data.a.RepeatModeConverter;
import com.solrovia.playfi.sdk.controller.RepeatMode;

import java.util.List;

@Dao
@TypeConverters(RepeatModeConverter.class)
public abstract class PresetDao {

    /**
     * LiveData re-emits whenever the table changes. Rows with equal sortPosition come out in
     * timestamp order, oldest first.
     */
    @Query("SELECT * FROM presets WHERE `group` = :group ORDER BY sortPosition, timestamp")
    public abstract LiveData<List<Preset>> getPresetsByGroup(int group);

    /**
     * Same query, answered at once. The database is built without allowMainThreadQueries, so this
     * and the other non-LiveData calls must run off the main thread.
     */
    @Query("SELECT * FROM presets WHERE `group` = :group ORDER BY sortPosition, timestamp")
    public abstract List<Preset> getPresetListByGroup(int group);

    /**
     * Every group, group 0 first, each in its display order.
     */
    @Query("SELECT * FROM presets ORDER BY `group`, sortPosition, timestamp")
    public abstract List<Preset> getAllPresets();

    /**
     * Emits null while no row has both this id and this group, so a preset moved to another group
     * reads as absent.
     */
    @Query("SELECT * FROM presets WHERE id = :presetId AND `group` = :group")
    public abstract LiveData<Preset> getPresetById(long presetId, int group);

    /** Inserts the preset, or replaces the row with the same id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insertPreset(Preset preset);

    /** Inserts the preset and keeps the id that the row got on the object. */
    public void savePreset(final Preset preset) {
        preset.id = insertPreset(preset);
    }

    /**
     * Room matches the row by id, so a preset whose id is still 0 updates nothing.
     */
    @Update
    public abstract void update(Preset preset);

    @Delete
    public abstract void deletePreset(Preset preset);

    @Query("DELETE FROM presets WHERE `group` = :group")
    abstract void deleteGroup(int group);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertPresets(List<Preset> presets);

    /** Replaces the presets of the groups in the list by the list, in its order. */
    @Transaction
    public void replacePresets(final List<Preset> presets) {
        // Numbers the list 0, 1, 2 and so on, so reading group 0 back in sortPosition order gives
        // the list's order. For example, [A, B, C] stores A at 0 and C at 2.
        for (int i = 0; i < presets.size(); i++) {
            presets.get(i).sortPosition = i;
        }
        // Only group 0 is cleared. A list entry that still holds the id of a row in another group
        // overwrites that row through REPLACE. The transaction rolls the delete back if the insert
        // fails.
        deleteGroup(0);
        insertPresets(presets);
    }

    @Query("UPDATE presets SET `group` = :group WHERE id = :presetId")
    public abstract void setPresetGroup(long presetId, int group);

    @Query("SELECT COUNT(*) FROM presets WHERE `group` = :group")
    public abstract int countByGroup(int group);

    /**
     * Deletes a single row, the one with the lowest timestamp in the group. On an empty group the
     * subquery yields NULL, which matches no id, so nothing is deleted.
     */
    @Query("DELETE FROM presets WHERE id = (SELECT id FROM presets WHERE `group` = :group ORDER BY timestamp LIMIT 1)")
    public abstract void deleteLeastRecentInGroup(int group);

    /**
     * The mode goes through RepeatModeConverter, the same converter the entity uses, so the column
     * holds the same form as an inserted row.
     */
    @Query("UPDATE presets SET repeatMode = :repeatMode WHERE id = :presetId")
    public abstract void setRepeatMode(long presetId, RepeatMode repeatMode);

    /**
     * This and the other single-column updates change only the stored row. A Preset object already
     * in memory keeps its old value, while the LiveData queries re-emit.
     */
    @Query("UPDATE presets SET hidden = :hidden WHERE id = :presetId")
    public abstract void setPresetHidden(long presetId, boolean hidden);

    @Query("UPDATE presets SET locked = :locked WHERE id = :presetId")
    public abstract void setPresetLocked(long presetId, boolean locked);

    @Query("UPDATE presets SET enabled = :enabled WHERE id = :presetId")
    public abstract void setPresetEnabled(long presetId, boolean enabled);

    @Query("UPDATE presets SET shuffle = :shuffle WHERE id = :presetId")
    public abstract void setShuffle(long presetId, boolean shuffle);

    @Query("UPDATE presets SET criticalListening = :enabled WHERE id = :presetId")
    public abstract void setCriticalListening(long presetId, boolean enabled);

    @Query("UPDATE presets SET transferToSpeaker = :enabled WHERE id = :presetId")
    public abstract void setTransferToSpeaker(long presetId, boolean enabled);
}
