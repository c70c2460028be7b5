/*
 * Stores the preset's lists (speaker names, group indices, flags, volumes) as JSON text for Room.
 */
package com.solrovia.playfi.preset.data.a;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ListConverter {

    /**
     * One Gson instance serves every call; Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromStrings(final List<String> list) {
        // A list becomes JSON such as ["Kitchen","Den"]; a null list becomes the text "null".
        return GSON.toJson(list);
    }

    @TypeConverter
    public static List<String> toStrings(final String json) {
        // The TypeToken carries the element type that erasure would lose. For example, "[1,2]"
        // reads back as a list of two Integers, 1 and 2.
        final List<String> list = GSON.fromJson(json, new TypeToken<List<String>>() { }.getType());
        // A null column, or the text "null", parses to null and is turned into an empty list, so
        // the entity's @NonNull list fields get a value.
        return list == null ? new ArrayList<>() : list;
    }

    @TypeConverter
    public static String fromIntegers(final List<Integer> list) {
        return GSON.toJson(list);
    }

    @TypeConverter
    public static List<Integer> toIntegers(final String json) {
        final List<Integer> list = GSON.fromJson(json, new TypeToken<List<Integer>>() { }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    @TypeConverter
    public static String fromBooleans(final List<Boolean> list) {
        return GSON.toJson(list);
    }

    @TypeConverter
    public static List<Boolean> toBooleans(final String json) {
        final List<Boolean> list = GSON.fromJson(json, new TypeToken<List<Boolean>>() { }.getType());
        return list == null ? new ArrayList<>() : list;
    }
}
