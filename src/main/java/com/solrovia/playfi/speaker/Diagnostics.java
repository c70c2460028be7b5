package com.solrovia.playfi.speaker;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The speaker screens' record of what happens to the zones and redistribution sessions: which
 * speakers a session has registered and which are active, the session ids (temporary ids mapped
 * to the primary speaker's name), the zones being tracked, and a short log of events. The speaker
 * screen (ModuleFragment) attaches itself so that the modules can start their loaders on it.
 */
final class Diagnostics {
    private static final String TAG = "ModularUI - Diagnostics";
    /** Only the most recent events are kept. */
    private static final int MAX_EVENTS = 100;

    private static WeakReference<Fragment> host = new WeakReference<>(null);
    private static final Set<String> registered = new LinkedHashSet<>();
    private static final Set<String> active = new LinkedHashSet<>();
    private static final Map<String, String> tempIds = new HashMap<>();
    private static final Set<Zone> trackedZones = EnumSet.noneOf(Zone.class);
    private static final List<String> events = new ArrayList<>();
    private static String sessionId;
    private static boolean loading;

    private Diagnostics() { }

    /** Called by the speaker screen when it is created. */
    static void attach(Fragment fragment) {
        host = new WeakReference<>(fragment);
    }

    /** Takes the session's module off the speaker screen again (the phone's own session, once it is hidden). */
    static void restoreModule(com.solrovia.playfi.sdk.controller.PlayFiSession session) {
        Fragment fragment = host.get();
        if (fragment instanceof ModuleFragment) {
            ((ModuleFragment) fragment).onSessionRemoved(session.getSessionId());
        }
    }

    /** @return the loader manager of the speaker screen; the screen must be attached */
    static LoaderManager getLoaderManager() {
        Fragment fragment = host.get();
        if (fragment == null) {
            throw new IllegalStateException("speaker screen not attached");
        }
        return LoaderManager.getInstance(fragment);
    }

    private static synchronized void log(String tag, String event) {
        AppLog.info(tag == null ? TAG : tag, event);
        events.add(event);
        if (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
    }

    /** @return the recorded events, oldest first */
    static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    static void logLaunch(String tag) { log(tag, "launch speaker control"); }
    static void logModuleState(String tag) { log(tag, "speakers powered off"); }
    static void logRemoteClose(String tag) { log(tag, "closed remotely"); }
    static void logMcuTakeover(String tag) { log(tag, "taken over by the speaker's controls"); }
    static void logTakeOver(String tag) { log(tag, "taken over by another controller"); }
    static void logCommLost(String tag) { log(tag, "communication lost"); }
    static void onAlbumArtClicked(String tag) { log(tag, "album art clicked"); }
    static void onPairingStarted(String tag) { log(tag, "pairing started"); }
    static void onForceSwitch(String tag) { log(tag, "forced switch to a single speaker"); }
    static void trackPairing(String tag) { log(tag, "pairing with a group"); }
    static void dismiss(String tag) { log(tag, "message dismissed"); }
    static void logVerbose(String id) { log(null, "input source set on " + id); }
    static void logNotify(String status) { log(null, "notify: " + status); }
    static void logGroup(String status) { log(null, "group: " + status); }

    static void closePandora() { log(null, "close Pandora screen"); }

    /** Forgets the events and the loading state, as when the speaker screens close. */
    static synchronized void closeAll() {
        events.clear();
        loading = false;
    }

    static synchronized void cancelLoading() {
        loading = false;
    }

    static synchronized boolean isLoading() {
        return loading;
    }

    /**
     * @param userAction whether the user asked for critical listening (logged when refused)
     * @return whether another module already holds the critical listening zone
     */
    static boolean isCriticalListeningLocked(boolean userAction) {
        boolean locked = ZoneModuleStore.getInstance().hasZoneType(ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE);
        if (locked && userAction) {
            log(null, "critical listening already used by another zone");
        }
        return locked;
    }

    static synchronized void trackZone(Zone zone) {
        trackedZones.add(zone);
    }

    static synchronized boolean isTracked(Zone zone) {
        return trackedZones.contains(zone);
    }

    static synchronized void clearZone(Zone zone) {
        trackedZones.remove(zone);
    }

    static void clearZoneState(Zone zone) {
        clearZone(zone);
    }

    static void clearZoneMarker(Zone zone) {
        clearZone(zone);
    }

    static synchronized void mapTempId(String tempId, String name) {
        tempIds.put(tempId, name);
    }

    /** @return the name a temporary session id was mapped to, or the id itself */
    static synchronized String resolveSessionId(String id) {
        String name = tempIds.get(id);
        return name != null ? name : id;
    }

    static synchronized void storeSessionId(String id) {
        sessionId = id;
    }

    static synchronized String getSessionId() {
        return sessionId;
    }

    static synchronized void register(String deviceId) {
        registered.add(deviceId);
    }

    static synchronized void unregister(String deviceId) {
        registered.remove(deviceId);
        active.remove(deviceId);
    }

    static synchronized void notifyActive(String deviceId) {
        if (registered.contains(deviceId)) {
            active.add(deviceId);
        }
    }

    /** The device leaves the session: it is neither registered nor active any more. */
    static void release(String deviceId) {
        unregister(deviceId);
    }

    static synchronized boolean isActive(String deviceId) {
        return active.contains(deviceId);
    }
}
