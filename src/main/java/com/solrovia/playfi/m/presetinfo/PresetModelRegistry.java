/*
 * Static lookup tables filled once when the class loads. channelCounts maps model names to a
 * number, and specialModels holds a subset of names. Callers upper-case a model name before
 * checking it, so every key must be stored in upper case to match.
 */
package com.solrovia.playfi.m.presetinfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PresetModelRegistry {

    /**
     * Models that support hardware presets, keyed by upper-case model name.
     */
    public static final Map<String, Integer> channelCounts = new HashMap<String, Integer>();

    static {
        // Only the keys are checked by HardwarePresetUtils.isPresetSupported; the Integer values
        // are not read there.
        channelCounts.put("RS200", 4);
        channelCounts.put("HELO_OAWL_AVS", 4);
        channelCounts.put("HELO1_OAWL_AVS", 4);
        channelCounts.put("ONKYO1_AVS", 4);
        channelCounts.put("PIONEERELITE1_AVS", 4);
        channelCounts.put("ROTEL1_BR", 10);
        channelCounts.put("WSPKR", 6);
        channelCounts.put("WAMP", 6);
        channelCounts.put("IAGNPLAY", 6);
        channelCounts.put("PLAYSOLO", 4);
        channelCounts.put("CAP5XL_GC_AVS", 4);
    }

    /**
     * Public and mutable like channelCounts. Its one entry, ROTEL1_BR, is also a key of
     * channelCounts.
     */
    public static final Set<String> specialModels = new HashSet<String>();

    static {
        specialModels.add("ROTEL1_BR");
    }
}
