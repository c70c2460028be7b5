package com.solrovia.playfi.sdk.player;

import androidx.media.VolumeProviderCompat;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ResultCallback;

/**
 * Follows the answers of a speaker session: the media session's volume shows the session's volume,
 * and the session's media state is shown again.
 */
class SessionCommandListener implements ResultCallback {

    private final PlayFiPlayer player;
    private final PlayFiController controller;
    private final VolumeProviderCompat volumeProvider;
    private final PlayFiSession session;

    SessionCommandListener(PlayFiPlayer player, PlayFiController controller, VolumeProviderCompat volumeProvider,
            PlayFiSession session) {
        this.player = player;
        this.controller = controller;
        this.volumeProvider = volumeProvider;
        this.session = session;
    }

    @Override
    public void onResult(String function, String errorMessage) {
        final int volume = controller.getSessionVolume(session.getSessionId());
        if (volume != 255) {
            volumeProvider.setCurrentVolume(volume);
        }
        player.updateMediaSession(session);
    }
}
