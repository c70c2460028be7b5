/*
 * Decides whether all of a rear setup's non-master devices are back, by matching their group ids
 * against a list of seen device ids.
 */
package com.solrovia.playfi.surroundsound.delete;

import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;

import java.util.ArrayList;
import java.util.List;

public class RearRestoreChecker {
    static boolean isRestored(List<String> deviceIds, HomeTheaterConfig setup) {
        boolean restored = false;
        List<String> slaves = getSlaveNames(setup);

        int foundCount = 0;
        for(String id : slaves) {
            if(deviceIds.contains(id)) {
                foundCount++;
            }
        }

        // Needs at least one non-master device. For slaves [L, R] with only L seen, 1 ≠ 2 gives
        // false.
        if(foundCount > 0 && foundCount == slaves.size()) {
            restored = true;
        }
        return restored;
    }

    private static List<String> getSlaveNames(HomeTheaterConfig setup) {
        List<String> slaveNames = new ArrayList<>();
        List<ChannelInfo> infos = setup.getUniqueDevices();
        for(ChannelInfo info : infos) {
            if (info.getChannelType() != ChannelInfo.ChannelType.MASTER_CHANNEL) {
                slaveNames.add(info.getGroupId());
            }
        }
        return slaveNames;
    }
}
