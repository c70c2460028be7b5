package com.solrovia.playfi.speaker;

import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.model.SpeakerInfo;

/**
 * The view of a {@link Zone} module.
 */
public interface SpeakerView {

    void onDetach();

    void onRefresh();

    /**
     * Zone-level calls take a zone id or a Zone, while the show and hide calls take a module tag,
     * so the two identifiers are not interchangeable.
     */
    void removeZoneView(String zoneId);
    void onZoneAdded(Zone zone);
    void onFocusModule(String moduleId);
    void onModuleTouched(String moduleId);
    void onModuleCollapsed(String moduleId);
    void onModuleExpanded(String moduleId);
    void onZoneUpdated(Zone zone);
    void onZoneRemoved(Zone zone);
    void onLoadStarted();
    void onLoadFinished();


    void showToast(String msg);
    void showGroupHeader(String tag);
    void showSpeakerHeader(String tag);
    void showGroupName(String tag);
    void showSpeakerInfo(SpeakerInfo speakerInfo, String tag);
    void showMute(String tag);
    void showVolume(String tag);
    void showSubtitle(String tag);
    void showEvent(PlayFiSession event);
    void showPresetEmpty(String tag);
    /**
     * The dialog listeners in this package pass ZoneModule.getModuleTag() as the tag argument for
     * showStatus and showFirmwareUpdate.
     */
    void showStatus(String tag);
    void showTitle(String tag);
    void hideZone(String tag);
    void resetViews();
    void showSource(String tag);
    void showHint(String tag);
    void showPresetList(String tag);

    boolean consumeBackPress(boolean acknowledge);
    void highlightZone(String tag);
    void onUpdateDeviceClicked(UpdateStatus update, String moduleId);
    void clearSelection();

    androidx.loader.app.LoaderManager getFragment();

    void showZoneError(String tag);

    void updateZoneName(String zoneId, String name);
}
