package com.solrovia.playfi.speaker;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.speaker.model.SpeakerConnectionState;
import com.solrovia.playfi.speaker.model.SpeakerInfo;

import java.util.List;

/**
 * Small lookups that the speaker modules share.
 */
final class SpeakerUtils {
    /** The name the setup gives a speaker until the user names it. */
    static final String DEFAULT_DEVICE_NAME = "Unknown";
    private static final String PREFERENCE_ANALYTICS_ENABLED = "analytics_enabled";

    /** The default-name check runs once per start of the app. */
    private static boolean checkedDefaultNames;

    private SpeakerUtils() { }

    /** @return the zone of the given module index (0 to 3) */
    static Zone getSourceForIndex(int index) {
        return Zone.values()[index];
    }

    static int getZoneIndex(Zone zone) {
        return ApplicationSingleton.getInstance().getZoneIndex(zone);
    }

    static SpeakerInfo getSpeakerInfo(ApplicationSingleton.ServiceType serviceType) {
        return ApplicationSingleton.getInstance().getSpeakerInfo(serviceType);
    }

    /** @return whether the app has a music service of that type to go back to */
    static boolean isServiceSupported(ApplicationSingleton.ServiceType serviceType) {
        return serviceType != null && getSpeakerInfo(serviceType) != null;
    }

    static boolean isAnalyticsEnabled() {
        return ApplicationSingleton.getInstance().getBooleanPreference(PREFERENCE_ANALYTICS_ENABLED, false);
    }

    static boolean hasCheckedDefaultNames() {
        return checkedDefaultNames;
    }

    static void setCheckedDefaultNames(boolean checked) {
        checkedDefaultNames = checked;
    }

    /** @return whether one of the speakers still has no name of its own */
    static boolean hasDefaultDeviceNames(List<PlayFiDevice2> devices) {
        for (PlayFiDevice2 device : devices) {
            String name = device.getName();
            if (name == null || name.trim().isEmpty() || DEFAULT_DEVICE_NAME.equalsIgnoreCase(name.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether a module is joining speakers now: a new speaker search would drop the
     * speakers being paired
     */
    static boolean hasSearchBlockingActions() {
        return ZoneModuleStore.getInstance().hasSpeakerType(SpeakerConnectionState.CONNECTING)
                || ZoneModuleStore.getInstance().isSearchBlocked();
    }

    /** @return whether the speaker is in use elsewhere (linked, paired, line-in or Bluetooth), so choosing it asks first */
    static boolean isSelectable(PlayFiDevice2 device) {
        return ApplicationSingleton.isZoneAvailable(device, null);
    }
}
