package com.solrovia.playfi.surroundsound.rearchannel;

import androidx.annotation.DrawableRes;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.ControlResult;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Speaker distance screen of a surround set: one counter row per speaker, each 2 to 20 feet from
 * the listener. The one- and two-rear screens give the log tag and the header
 * drawables.
 */
public abstract class RearChannelEditDistanceListFragment extends RearChannelLevelFragment {

    protected abstract String getLogTag();

    @DrawableRes
    protected abstract int getAnimationBaseResId();

    @DrawableRes
    protected abstract int getEditDrawableResId();

    @Override
    protected boolean isUpdateSuccess(ControlResult state) {
        return state == ControlResult.STATE_REAR_CHANNEL_DISTANCE_UPDATE_SUCCEED || isUpdateFailure(state);
    }

    @Override
    protected boolean isUpdateFailure(ControlResult state) {
        return state == ControlResult.STATE_REAR_CHANNEL_DISTANCE_UPDATE_FAILED;
    }

    @Override
    protected String formatLevel(int value) {
        return SurroundUtils.formatDistance(value, getResources());
    }

    @Override
    protected String getSpeakerTypeLabel(SpeakerType speakerType) {
        return getString(SurroundUtils.getSpeakerNameResId(speakerType));
    }

    @Override
    protected boolean isSpeakerPresent(SpeakerType speakerType) {
        return speakerType != null;
    }

    @Override
    protected boolean isLevelValid(int value, SpeakerType speaker) {
        return SurroundUtils.isValidChannelNumber(value);
    }

    @Override
    protected String getSpeakerLabel(ChannelInfo channelInfo) {
        return channelInfo.getDistance();
    }

    @Override
    protected void sendLevels(String setup, Map<String, String> levels) {
        List<String> namesAndDistances = new ArrayList<>();
        for (Map.Entry<String, String> level : levels.entrySet()) {
            namesAndDistances.add(level.getKey());
            namesAndDistances.add(level.getValue());
        }
        controller.setDeviceDistances(namesAndDistances.toArray(new String[0]));
    }

    @Override
    protected void sendSetupLevel(HomeTheaterConfig setup, String device, String value) {
        controller.setDeviceDistances(device, value);
    }

    /**
     * Nothing is kept per setup beyond the fragment's own maps, so leaving the screen clears
     * nothing here.
     */
    @Override
    protected void clearSetupState(String setupName) {
    }

    @Override
    protected int getMinLevel() {
        return 2;
    }

    @Override
    protected int getMaxLevel() {
        return 20;
    }

    @Override
    protected int getHeaderTextResId() {
        return R.string.Speaker_Distances;
    }

    @Override
    protected int getHeaderIconResId() {
        return getAnimationBaseResId();
    }

    @Override
    protected int getHeaderIconColorId() {
        return getEditDrawableResId();
    }
}
