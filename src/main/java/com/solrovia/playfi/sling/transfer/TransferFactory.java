/*
 * Contract for per-service providers that build SlingData from a zone or preset for one client ID
 * and a list of device IDs.
 */
package com.solrovia.playfi.sling.transfer;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sling.data.SlingData;

import java.util.List;

public interface TransferFactory {
    public SlingData createTransfer(Zone zone, PlaybackSource source, String clientId, List<String> deviceIds);
    public SlingData createTransfer(Preset preset, PlaybackSource playbackSource, String clientId, List<String> deviceIds);
    /**
     * SlingDialogHelper.performTransfer branches on this to either search for a transfer target or
     * report the transfer as unsupported.
     */
    public boolean isSupported(PlaybackSource playbackSource);
}
