package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Told when a station or an episode fails to play on a zone.
 */
public interface RadioDotComListener {

    void onPlaybackError(RadioDotComResult result, Zone zone);
}
