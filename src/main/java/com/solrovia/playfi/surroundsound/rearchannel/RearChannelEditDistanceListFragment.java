/*
 * Fills in the distance variant of the shared counter-row screen. Each row starts from the
 * channel's distance string and is shown through SurroundUtils.formatDistance. A value must pass
 * isValidChannelNumber and the 2 to 20 bounds. Changes go out through the controller's
 * setDeviceDistances calls, and update states are matched against the distance succeed and failed
 * results.
 */
package com.solrovia.playfi.surroundsound.rearchannel;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.ControlResult;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundUtils;

import java.util.Map;

/**
 * Speaker distance screen of a surround set: one counter row per speaker, each 2 to 20 feet from
 * the listener. The one- and two-rear screens give the log tag and the header drawables.
 */
public abstract class RearChannelEditDistanceListFragment extends RearChannelEditListFragment {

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
    protected boolean isLevelValid(int value, SpeakerType speaker) {
        // The speaker argument is ignored, so every row, front or surround, is checked by the same
        // channel-number rule.
        return SurroundUtils.isValidChannelNumber(value);
    }

    @Override
    protected String getSpeakerLabel(ChannelInfo channelInfo) {
        return channelInfo.getDistance();
    }

    @Override
    protected void sendLevels(String setup, Map<String, String> levels) {
        // The setup name is not passed on. The map is flattened into name, value pairs, so {L:
        // "4", R: "6"} goes out as L, 4, R, 6, in the map's iteration order.
        controller.setDeviceDistances(namesAndValues(levels));
    }

    @Override
    protected void sendSetupLevel(HomeTheaterConfig setup, String device, String value) {
        // Sends one device and its value, again without the setup.
        controller.setDeviceDistances(device, value);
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
}
