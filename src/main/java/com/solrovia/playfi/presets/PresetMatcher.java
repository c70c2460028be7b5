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

    PresetSource getPresetSource();

    boolean isPresetSupported();

}
