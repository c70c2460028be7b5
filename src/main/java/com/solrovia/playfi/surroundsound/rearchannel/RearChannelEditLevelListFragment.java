/*
 * Fills in the relative-volume variant of the shared counter-row screen. Each row starts from the
 * channel's level string and is shown through SurroundUtils.formatLevel. A value is validated per
 * speaker type by isValidLevel, and the counter runs from -10 to 10. Changes go out through the
 * controller's setDeviceLevels calls, and update states are matched against the level succeed and
 * failed results.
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
 * Relative volume screen of a surround set: one counter row per speaker, front 0 to 100 (or 255,
 * its default), surrounds -10 to 10. The one- and two-rear screens give the log tag and the header drawables.
 */
public abstract class RearChannelEditLevelListFragment extends RearChannelEditListFragment {

    @Override
    protected boolean isUpdateSuccess(ControlResult state) {
        return state == ControlResult.STATE_REAR_CHANNEL_LEVEL_UPDATE_SUCCEED || isUpdateFailure(state);
    }

    @Override
    protected boolean isUpdateFailure(ControlResult state) {
        return state == ControlResult.STATE_REAR_CHANNEL_LEVEL_UPDATE_FAILED;
    }

    @Override
    protected String formatLevel(int value) {
        return SurroundUtils.formatLevel(value);
    }

    @Override
    protected boolean isLevelValid(int value, SpeakerType speaker) {
        // Unlike the distance screen, the speaker type is passed on, so the validity check can
        // depend on which speaker the row is for.
        return SurroundUtils.isValidLevel(value, speaker);
    }

    @Override
    protected String getSpeakerLabel(ChannelInfo channelInfo) {
        return channelInfo.getLevel();
    }

    @Override
    protected void sendLevels(String setup, Map<String, String> levels) {
        // The setup name is not sent. The map is flattened into pairs, so {C: "-2", L: "3"} goes
        // out as C, -2, L, 3.
        controller.setDeviceLevels(namesAndValues(levels));
    }

    @Override
    protected void sendSetupLevel(HomeTheaterConfig setup, String device, String value) {
        controller.setDeviceLevels(device, value);
    }

    @Override
    protected int getMinLevel() {
        // With a minimum of -10, the popup position p maps to level -10 + p, so position 12
        // selects level 2 and position 20 selects the maximum of 10.
        return -10;
    }

    @Override
    protected int getMaxLevel() {
        return 10;
    }

    @Override
    protected int getHeaderTextResId() {
        return R.string.Relative_Volume;
    }
}
