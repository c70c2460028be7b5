package com.solrovia.playfi.slinging.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sling.data.SlingData;

/**
 * Runs one transfer for SlingTransferFragment: once the transfer card shows, it hands the captured
 * playback to the target member of the target zone and reports the progress in percent (100 when
 * the speaker took it (code 0), -1 when it refused or could not be reached). It also keeps the service
 * sign-in request that a speaker may ask for during a transfer.
 */
class SlingTransferPresenter {

    static final int PROGRESS_FAILED = -1;

    private final SlingData slingData;
    private final Zone zone;
    private final MutableLiveData<Integer> progress = new MutableLiveData<>();
    private boolean started;

    String loginUsername;
    Zone loginZone;
    PlaybackSource loginSource;
    String loginComboDeviceId;

    SlingTransferPresenter(SlingData slingData, Zone zone) {
        this.slingData = slingData;
        this.zone = zone;
    }

    LiveData<Integer> getProgress() {
        return progress;
    }

    void onTransferDialogShown() {
        if (started) {
            return;
        }
        started = true;
        progress.setValue(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                progress.postValue(transfer() == 0 ? 100 : PROGRESS_FAILED);
            }
        }, "SlingTransfer").start();
    }

    /**
     * @return the speaker's result code, -1 when nothing could be sent
     */
    int transfer() {
        PlayFiController controller = PlayFiController.getInstance();
        String deviceId = slingData.getTargetDeviceId();
        if (deviceId == null && controller.getZoneDevice(zone) != null) {
            deviceId = controller.getZoneDevice(zone).getPrimaryMember();
        }
        if (deviceId == null) {
            return -1;
        }
        int code = controller.createSession(slingData.getServiceName(), slingData.getStreamUrl(), slingData.getStationId(),
                slingData.getTitle(), slingData.getArtist(), slingData.getAlbum(), slingData.getArtworkUrl(),
                slingData.getTrackId(), slingData.getPlaylistId(), slingData.getPosition(), slingData.getDuration(),
                slingData.getSessionToken(), slingData.getUserId(), slingData.getDeviceIds(), deviceId,
                slingData.getSourceType());
        AppLog.log("SlingTransferPresenter", "transfer to " + deviceId + " - code " + code);
        return code;
    }

    void setLoginRequest(String username, Zone zone, PlaybackSource source, String comboDeviceId) {
        loginUsername = username;
        loginZone = zone;
        loginSource = source;
        loginComboDeviceId = comboDeviceId;
    }

    void onLoginDialogShown() {
        AppLog.log("SlingTransferPresenter", "service sign-in shown for " + loginSource);
    }

    void onSlingLoginShown() {
        AppLog.log("SlingTransferPresenter", "sign-in screen shown");
    }

    void onLoginDialogCancelled() {
        setLoginRequest(null, null, null, null);
    }
}
