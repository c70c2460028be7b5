package com.solrovia.playfi.presets;

import com.solrovia.playfi.preset.data.Preset;

/**
 * <p>
 *          Used to validate if a preset matches a certain Media Source
 *
 * </p>
 */
public interface PresetMatcher {

	/**
	 * Implemented by the per-source singletons that PresetHelper.getPresetMatcher returns.
	 */
	boolean matchesPreset(Preset localPreset, Preset testPreset);

    NowPlayingInfo getPresetSource();

    /** The current playback to save, as {@link #getPresetSource()} reads it. */
    default PresetSaveData getPresetSaveData() {
        return getPresetSource();
    }

    boolean isPresetSupported();

}
