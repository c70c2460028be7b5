/*
 * The app's Room database of presets, one per process.
 */
package com.solrovia.playfi.preset.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * With version 1 and no migrations, any change to Preset's columns needs a higher version and a
 * migration, or Room refuses to open the existing database.
 */
@Database(entities = {Preset.class}, version = 1, exportSchema = false)
public abstract class PresetRoomDatabase extends RoomDatabase {

    private static volatile PresetRoomDatabase instance;

    public abstract PresetDao presetDao();

    public static PresetRoomDatabase getDatabase(final Context context) {
        // Double-checked locking on the volatile field builds the database only once, even when
        // threads race here.
        if (instance == null) {
            synchronized (PresetRoomDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an Activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), PresetRoomDatabase.class,
                            "preset_database").build();
                }
            }
        }
        return instance;
    }
}
