package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Told whether a TuneIn playback request started on its zone.
 */
public interface ServiceFilter {

    void onPlaybackResult(boolean started, Zone zone);
}
