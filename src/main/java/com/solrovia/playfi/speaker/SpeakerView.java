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
    void onFocusModule(String moduleId);
    void onModuleTouched(String moduleId);
    void onModuleCollapsed(String moduleId);
    void onModuleExpanded(String moduleId);
    void onLoadFinished();


    void showSpeakerHeader(String tag);
    void showSpeakerInfo(SpeakerInfo speakerInfo, String tag);
    void showPresetEmpty(String tag);
    /**
     * The dialog listeners in this package pass ZoneModule.getModuleTag() as the tag argument for
     * showStatus and showFirmwareUpdate.
     */
    void showStatus(String tag);
    void showUpdateProgress(String tag);
    void resetViews();

    void onUpdateDeviceClicked(UpdateStatus update, String moduleId);

    androidx.loader.app.LoaderManager getFragment();

    /** The zone's speakers were let go: the zone is no longer the current one. */
    void onZoneReleased(Zone zone);

    /** Removes the module from the screen; returns the module, or null for an unknown id. */
    Object removeModule(String moduleId);


}
