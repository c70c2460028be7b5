/*
 * Fills model objects from parsed org.json values by reflection. bind chooses by target type:
 * arrays, String, int or long, primitive boolean, enums, and then classes whose non-static
 * declared fields are matched against a JSONObject's keys. List and ArrayList fields go through
 * bindList, which calls bind for each item and drops the nulls, so the two methods recurse into
 * each other for nested models. Any exception during binding returns null instead of being thrown.
 */
package com.solrovia.playfi.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/** The music-service clients' JSON binding: fills their model classes from the service's answers. */
public final class JsonBinder {

    private JsonBinder() {
    }

    /** Fills a model from JSON: each field takes the value whose key matches its name or one of the aliases (pairs of a field name and the key it also takes), ignoring case and underscores. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T bind(Object json, Class<T> type, String[][] aliases) {
        // JSONObject.NULL is org.json's JSON null, so it is handled like Java null.
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        try {
            if (type.isArray()) {
                // A single value bound to an array type is wrapped first. For example, "x" bound
                // to String[] gives {"x"}.
                JSONArray array = json instanceof JSONArray ? (JSONArray) json : new JSONArray().put(json);
                Object result = Array.newInstance(type.getComponentType(), array.length());
                for (int i = 0; i < array.length(); i++) {
                    Array.set(result, i, bind(array.get(i), type.getComponentType(), aliases));
                }
                return (T) result;
            }
            if (type == String.class) {
                return (T) String.valueOf(json);
            }
            if (type == int.class || type == Integer.class) {
                // Numbers are truncated by intValue, and text is parsed as a double and then cast.
                // For example, 3.9 or "3.9" gives 3.
                return (T) Integer.valueOf(json instanceof Number ? ((Number) json).intValue() : (int) Double.parseDouble(json.toString()));
            }
            if (type == long.class || type == Long.class) {
                return (T) Long.valueOf(json instanceof Number ? ((Number) json).longValue() : (long) Double.parseDouble(json.toString()));
            }
            if (type == boolean.class) {
                return (T) Boolean.valueOf(json instanceof Boolean ? (Boolean) json : Boolean.parseBoolean(json.toString()));
            }
            if (type.isEnum()) {
                for (Object constant : type.getEnumConstants()) {
                    // Names match without regard to case, so "rock" matches ROCK. No match gives
                    // null.
                    if (((Enum) constant).name().equalsIgnoreCase(json.toString())) {
                        return (T) constant;
                    }
                }
                return null;
            }
            // Any other class can only be filled from a JSONObject, so a plain value gives null.
            if (!(json instanceof JSONObject)) {
                return null;
            }
            JSONObject object = (JSONObject) json;
            // The type needs a no-argument constructor; without one, the exception is caught and
            // null is returned.
            T result = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Only the field name is lower-cased, while keys also lose their underscores. A
                // field albumName matches "album_name" or "AlbumName".
                String name = field.getName().toLowerCase();
                String alias = null;
                // pair[0] is compared with the lower-cased field name, so aliases must name fields
                // in lower case. If several pairs name the same field, the last one wins.
                for (String[] pair : aliases) {
                    if (pair[0].equals(name)) {
                        alias = pair[1];
                    }
                }
                Object value = null;
                for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    String k = key.replace("_", "").toLowerCase();
                    // A name match binds the value and ends the scan. An alias match binds only
                    // while nothing is bound yet, and the scan goes on so that a later name key
                    // can replace it.
                    if (k.equals(name) || (alias != null && k.equals(alias) && value == null)) {
                        Object raw = object.get(key);
                        if (field.getType() == List.class || field.getType() == ArrayList.class) {
                            // The item type comes from the field's generic type. A raw List throws
                            // here, and the whole bind returns null.
                            Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                            // A key whose value is not an array gives an empty list.
                            value = bindList(raw instanceof JSONArray ? (JSONArray) raw : null, item, aliases);
                        } else {
                            value = bind(raw, field.getType(), aliases);
                        }
                        if (k.equals(name)) {
                            break;
                        }
                    }
                }
                // A null value leaves the field as the constructor set it. setAccessible lets
                // private fields be written.
                if (value != null) {
                    field.setAccessible(true);
                    field.set(result, value);
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** The items of a JSON array, each filled as by {@link #bind}; an item that fills nothing is left out, no array gives an empty list. */
    public static <T> ArrayList<T> bindList(JSONArray array, Class<T> type, String[][] aliases) {
        ArrayList<T> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // opt gives null for a JSON null, and bind maps that to null, so such items are
                // dropped.
                T item = bind(array.opt(i), type, aliases);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }
}
