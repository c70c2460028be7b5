package com.solrovia.playfi.surroundsound.rearchannel;

import androidx.annotation.DrawableRes;

import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the distance and relative volume screens of a surround set share: the one- and two-rear
 * screens give the log tag and the header drawables; each speaker row is labelled with its
 * speaker's name.
 */
abstract class RearChannelEditListFragment extends RearChannelLevelFragment {

    protected abstract String getLogTag();

    @DrawableRes
    protected abstract int getAnimationBaseResId();

    @DrawableRes
    protected abstract int getEditDrawableResId();

    @Override
    protected String getSpeakerTypeLabel(SpeakerType speakerType) {
        return getString(SurroundUtils.getSpeakerNameResId(speakerType));
    }

    @Override
    protected boolean isSpeakerPresent(SpeakerType speakerType) {
        return speakerType != null;
    }

    /**
     * Nothing is kept per setup beyond the fragment's own maps, so leaving the screen clears
     * nothing here.
     */
    @Override
    protected void clearSetupState(String setupName) {
    }

    @Override
    protected int getHeaderIconResId() {
        return getAnimationBaseResId();
    }

    @Override
    protected int getHeaderIconColorId() {
        return getEditDrawableResId();
    }

    /**
     * The values as the controller takes them: each device name followed by its value.
     */
    protected static String[] namesAndValues(Map<String, String> values) {
        List<String> namesAndValues = new ArrayList<>();
        for (Map.Entry<String, String> value : values.entrySet()) {
            namesAndValues.add(value.getKey());
            namesAndValues.add(value.getValue());
        }
        return namesAndValues.toArray(new String[0]);
    }
}
