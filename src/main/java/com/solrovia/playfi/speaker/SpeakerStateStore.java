package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.model.SpeakerConnectionState;

/**
 * Answers the modules' questions about a speaker module's connection state, from what
 * {@link ZoneModuleStore} records for the module's tag.
 */
final class SpeakerStateStore {

    private SpeakerStateStore() { }

    private static ZoneModuleStore store() {
        return ZoneModuleStore.getInstance();
    }

    /** @return whether the module is connected to its speakers (with or without a footer) */
    static boolean isConnected(String tag) {
        if (!store().hasModuleData(tag)) {
            return false;
        }
        SpeakerConnectionState type = store().getSpeakerType(tag);
        return type == SpeakerConnectionState.CONNECTED_FOOTER || type == SpeakerConnectionState.CONNECTED_NO_FOOTER;
    }

    /** @return whether the module has a speaker or a group chosen */
    static boolean hasSelectedSpeakers(String tag) {
        return store().hasModuleData(tag) && (store().getGroup(tag) != null || store().getController(tag) != null);
    }

    /** @return whether the module's chosen speaker is a single (primary) speaker rather than a saved group */
    static boolean isPrimarySelected(String tag) {
        return store().hasModuleData(tag) && store().getGroup(tag) != null && store().getController(tag) == null;
    }

    /** @return whether the module shows a session: music being chosen or controlled */
    static boolean hasActiveSession(String tag) {
        if (!store().hasModuleData(tag)) {
            return false;
        }
        SpeakerViewState action = store().getAction(tag);
        return action == SpeakerViewState.CONNECTED_SPEAKER_CONTROL
                || action == SpeakerViewState.CONNECTED_OR_CONNECTING_SELECT_MUSIC
                || action == SpeakerViewState.CONNECTED_SPEAKER_EDIT;
    }

    /** @return whether the module has its data, so that its screens can be shown */
    static boolean isReady(String tag) {
        return store().hasModuleData(tag);
    }

    /** @return whether the module waits for its speakers to pair (connecting or switching speakers) */
    static boolean isPairingPending(String tag) {
        if (!store().hasModuleData(tag)) {
            return false;
        }
        return store().getSpeakerType(tag) == SpeakerConnectionState.CONNECTING
                || store().getAction(tag) == SpeakerViewState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE;
    }

    /** @return whether one of the device's speakers is being joined to a zone */
    static boolean isPairing(PlayFiDevice2 device) {
        return store().containsActiveMember(device);
    }

    /** Forgets the pairing state of the given speaker id; null forgets all of them. */
    static void removeState(String id) {
        if (id == null) {
            store().clearActiveZones();
        } else {
            store().removeActiveZone(id);
        }
    }
}
