/*
 * Keeps per-zone module state in one process-wide instance: a map from zone id to a record holding
 * group, controller, preset, view state, zone type, connection state and three flags, plus a
 * current zone id and a sorted set of active ids. A module must be registered with addModuleData
 * before its id is used. Without that, getters log an exception and return a fixed fallback, and
 * setters log and change nothing. The has-queries, isSearchBlocked and expandAll scan every
 * record, while the expand/collapse switch lives in app preferences rather than in this store.
 */
package com.solrovia.playfi.speaker;

import android.graphics.Color;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.speaker.model.SpeakerConnectionState;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * Stores the state of each ZoneModule, keyed by zone id.
 *
 * Usage:     1.   addModuleData              - Call for each ZoneModule that is created
 *            2.   removeModuleData           - Call for each ZoneModule that is destroyed
 */
public class ZoneModuleStore {
    private static final String TAG = "ModuleSingleton";
    private static final String PREFERENCE_MODULE_EXPAND_COLLAPSE_ENABLED = "com.solrovia.playfi.preference.module_expand_collapse_enabled";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and never makes a
     * second store.
     */
    private static ZoneModuleStore instance = new ZoneModuleStore();

    /**
     * A fresh record is what addModuleData stores, and its defaults are also what most getters
     * fall back to for an unknown id. isFlagged is the exception and falls back to true.
     */
    private class ModuleData {
        private PlayFiDevice2 group;
        private DeviceGroup controller;
        private Preset preset;
        private SpeakerViewState action = SpeakerViewState.LAUNCH_A_SPEAKER_OR_GROUP;
        private ZoneModule.ZoneType zoneType = ZoneModule.ZoneType.DEFAULT_ZONE;
        private SpeakerConnectionState speakerType = SpeakerConnectionState.NONE;

        private boolean expanded = true;
        private boolean searchEnabled = true;
        private boolean flagged = false;
    }

    /**
     * Keys are the ids modules register with; renameModuleData is the only method that moves an
     * entry to another key.
     */
    private final HashMap<String, ModuleData> moduleDataByZone = new HashMap<>();
    /**
     * Null until setCurrentZoneId is first called; clearAll leaves it unchanged.
     */
    private String currentZoneId;
    /**
     * containsActiveMember compares device ids against this set, so the entries are matched as
     * device ids; the TreeSet keeps them sorted and without duplicates.
     */
    private final TreeSet<String> activeZoneIds = new TreeSet<>();

    //private constructor.
    private ZoneModuleStore() { }

    //Get instance
    public static ZoneModuleStore getInstance() {
        return instance;
    }

    /**
     * Empties the records and active ids but keeps currentZoneId and the expand/collapse
     * preference, so every module must call addModuleData again before its state is read or
     * written.
     */
    public void clearAll() {
        activeZoneIds.clear();
        moduleDataByZone.clear();
    }

    /** ZoneModule Data Modification Methods **/

    public void addModuleData(String zoneId) {
        // Replaces any record already held for the id, so a second call for a live module resets
        // all of its state to the defaults.
        moduleDataByZone.put(zoneId, new ModuleData());
    }

    public void removeModuleData(String zoneId) {
        // Afterwards, getters for this id log an exception and return fallbacks; removing an
        // absent id does nothing.
        moduleDataByZone.remove(zoneId);
    }

    void renameModuleData(String zoneId, String newName) {
        // Moves the record, with its state intact, to the new key. A record already under newName
        // is overwritten; if zoneId has no record, nothing changes and no entry is created.
        ModuleData moduleData = moduleDataByZone.remove(zoneId);
        if (moduleData != null) {
            moduleDataByZone.put(newName, moduleData);
        }
    }

    public boolean hasModuleData(String zoneId) {
        return moduleDataByZone.containsKey(zoneId);
    }

    /** Whether the module lets the speaker search run (it is off while the module joins speakers). */
    void setSearchEnabled(boolean enabled, String zoneId) {
        // Unknown ids are ignored without logging here, unlike the setters further down, which log
        // them.
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData != null) {
            moduleData.searchEnabled = enabled;
        }
    }

    /** @return whether a module keeps the speaker search off */
    boolean isSearchBlocked() {
        // A single record with search disabled is enough to block; with no records nothing is
        // blocked. Example: zones A (enabled) and B (disabled) give true until B is enabled again
        // or removed.
        for (ModuleData moduleData : moduleDataByZone.values()) {
            if (moduleData != null && !moduleData.searchEnabled) {
                return true;
            }
        }
        return false;
    }

    /** @return whether some module has the given zone type */
    boolean hasZoneType(ZoneModule.ZoneType zoneType) {
        // HashMap iteration order is unspecified, but it cannot change the boolean result; with no
        // records this returns false.
        for (ModuleData moduleData : moduleDataByZone.values()) {
            if (moduleData != null && moduleData.zoneType == zoneType) {
                return true;
            }
        }
        return false;
    }

    /** @return whether some module is in the given connection state */
    boolean hasSpeakerType(SpeakerConnectionState speakerType) {
        // Same scan as hasZoneType, over the connection state instead.
        for (ModuleData moduleData : moduleDataByZone.values()) {
            if (moduleData != null && moduleData.speakerType == speakerType) {
                return true;
            }
        }
        return false;
    }

    /** ZoneModule Data Get Methods **/

    SpeakerViewState getAction(String zoneId) {
        // In this and the getters below, a missing record is reported through AppLog.logException
        // with a message naming the id, and a log line is also written. A missing addModModuleData
        // call therefore shows up in the logs without crashing the caller.
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.w(TAG, message);
            return SpeakerViewState.LAUNCH_A_SPEAKER_OR_GROUP;
        }
        return moduleData.action;
    }

    ZoneModule.ZoneType getZoneType(String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.w(TAG, message);
            return ZoneModule.ZoneType.DEFAULT_ZONE;
        }
        return moduleData.zoneType;
    }

    SpeakerConnectionState getSpeakerType(String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.w(TAG, message);
            return SpeakerConnectionState.NONE;
        }
        return moduleData.speakerType;
    }

    /**
     * Null comes back both for an unknown id and for a known one with no group set yet; only the
     * log tells the two apart.
     */
    PlayFiDevice2 getGroup(String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.w(TAG, message);
            return null;
        }
        return moduleData.group;
    }

    public DeviceGroup getController(String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.w(TAG, message);
            return null;
        }
        return moduleData.controller;
    }

    /**
     * From here through isFlagged, and in the matching setters, the missing-record message is
     * logged at error level; the other accessors use warning level.
     */
    Preset getPreset(String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.e(TAG, message);
            return null;
        }
        return moduleData.preset;
    }

    //Getter for isExpanded
    boolean isExpanded(String zoneId) {
        // An unknown id reads as expanded, matching the default of a fresh record.
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.e(TAG, message);
            return true;
        }
        return moduleData.expanded;
    }

    /**
     * An unknown id reads as flagged (true), while a fresh record starts unflagged.
     */
    boolean isFlagged(String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.e(TAG, message);
            return true;
        }
        return moduleData.flagged;
    }

    /**
     * Returns true as soon as any device id of the group is in the active set; a null group, or
     * one with no device ids, gives false. Example: active ids {a, c} and group ids [b, c] give
     * true at c.
     */
    boolean containsActiveMember(PlayFiDevice2 group) {
        if (group != null) {
            for (String id : group.getDeviceIds()) {
                if (activeZoneIds.contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** ZoneModule Data Set Methods **/

    void setAction(SpeakerViewState action, String zoneId) {
        // Each setter uses the same guard as the getters: for an unknown id it logs and returns
        // without creating a record.
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.w(TAG, message);
            return;
        }
        moduleData.action = action;
    }

    void setZoneType(ZoneModule.ZoneType zoneType, String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.w(TAG, message);
            return;
        }
        moduleData.zoneType = zoneType;
    }

    void setSpeakerType(SpeakerConnectionState speakerType, String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.w(TAG, message);
            return;
        }
        moduleData.speakerType = speakerType;
    }

    void setGroup(PlayFiDevice2 group, String zoneId){
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.w(TAG, message);
            return;
        }
        moduleData.group = group;
    }

    public void setController(DeviceGroup deviceGroupController, String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.w(TAG, message);
            return;
        }
        moduleData.controller = deviceGroupController;
    }

    //Setter for isExpanded
    void setExpanded(boolean expanded, String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.e(TAG, message);
            return;
        }
        moduleData.expanded = expanded;
    }

    void setPreset(Preset preset, String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.e(TAG, message);
            return;
        }
        moduleData.preset = preset;
    }

    void setFlagged(boolean flagged, String zoneId) {
        ModuleData moduleData = moduleDataByZone.get(zoneId);
        if (moduleData == null) {
            String message = "ModuleData for " + zoneId + " was NULL. Call addModuleData when creating new Modules";
            AppLog.logException(new Throwable(message));
            AppLog.e(TAG, message);
            return;
        }
        moduleData.flagged = flagged;
    }

    /**
     * Stored as given, with no check that a record exists for that id.
     */
    void setCurrentZoneId(String currentZoneId) {
        this.currentZoneId = currentZoneId;
    }

    /** ZoneModuleStore Data Get/Set Methods **/

    String getCurrentZoneId() {
        return this.currentZoneId;
    }

    public boolean isExpandCollapseEnabled() {
        // The switch is kept in app-wide preferences under the constant key, not per zone, so
        // clearAll and removeModuleData leave it untouched.
        return ApplicationSingleton.getInstance().getBooleanPreference(PREFERENCE_MODULE_EXPAND_COLLAPSE_ENABLED, true);
    }

    public void setExpandCollapseEnabled(boolean enabled) {
        ApplicationSingleton.getInstance().putBooleanPreference(PREFERENCE_MODULE_EXPAND_COLLAPSE_ENABLED, enabled);
    }

    public void expandAll() {
        // Only records held now are changed. Ids registered later start expanded anyway from the
        // record defaults.
        for (ModuleData moduleData : moduleDataByZone.values()) {
            if (moduleData != null) {
                moduleData.expanded = true;
            }
        }
    }

    /**
     * Use this to add zones to a list of active zones.
     */
    void addActiveZone(String zoneId) {
        // Ids must not be null, because a TreeSet in natural order throws NullPointerException on
        // a null. Adding an id already present changes nothing.
        if (!activeZoneIds.contains(zoneId)) {
            activeZoneIds.add(zoneId);
        }
    }

    /**
     * Use this to remove zones from the list of active zones.
     */
    void removeActiveZone(String zoneId) {
        // Removing an absent id is a no-op.
        activeZoneIds.remove(zoneId);
    }

    /**
     * Clear active zones
     */
    void clearActiveZones() {
        activeZoneIds.clear();
    }

    /** ZoneModuleStore Data Utility Methods **/

    /**
     * Method for determining whether the provided color is light or dark.
     *
     * @param color
     * @return true if the color is dark (inverted luma of 0.5 or more), false if it is light
     */
    boolean isLightColor(final int color) {
        /*
        *  Luma calculation is for calculating how dark or light a color is.
        *  Convert RGB to Y, then take the inverse of that, scaled to 0-1.
        * */
        final double luma = 1-((Color.red(color) * 0.2126 + Color.green(color) * 0.7152 + Color.blue(color) * 0.0722) / 255);
        // Writes a debug line on every call.
        AppLog.d("temp3", "luma: " + luma + ", color: " + color);
        // Worked values: white gives Y = 1 and luma 0, so false; black gives luma 1, so true. Pure
        // green (0,255,0) gives 1 - 0.7152 = 0.2848, so false. Pure blue (0,0,255) gives 1 -
        // 0.0722 = 0.9278, so true. The alpha channel is not read.
        return luma >= 0.5;
    }
    
    /** The id under which the module of this zone is kept (see ModuleFragment.refreshModule(String)). */
    public static String getModuleForZone(Zone zone) {
        // Delegates to describeZone, so for any zone the module id and the zone description are
        // the same string.
        return describeZone(zone);
    }

    public static String describeZone(Zone zone) {
        // Concatenation uses the zone's toString, so a null zone yields "ZoneModule - null"
        // instead of throwing. Example: a zone that prints as Kitchen gives "ZoneModule -
        // Kitchen".
        return "ZoneModule - " + zone;
    }
}
