/*
 * Fills two static lookups of Pandora error text each time an instance is built; the instance
 * itself keeps nothing. The list holds the twenty strings in argument order, and the map is then
 * derived from it by walking every PandoraResult. Readers elsewhere pick the list by index and the
 * map by service code, so both hold text only after a construction.
 */
package com.solrovia.playfi.pandora;

import com.solrovia.playfi.services.pandora.PandoraResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The localized Pandora error messages, filled once by PandoraActivity: {@link #messages} in the
 * order of the constructor's arguments (a result's {@link PandoraResult#getErrorIndex()}), and
 * {@link #MESSAGES} by a result's service code.
 */
public class PandoraErrorMessages {

    public static final List<String> messages = new ArrayList<>();

    public static final Map<Integer, String> MESSAGES = new HashMap<>();

    public PandoraErrorMessages(String success, String cancelled, String maintenanceMode, String secureProtocolRequired,
                                String certificateRequired, String apiVersionNotSupported, String licensingRestrictions,
                                String readOnlyMode, String invalidLogin, String userNotActive, String maxStationsReached,
                                String stationDeleted, String callNotAllowed, String deviceNotFound, String stationNameTooLong,
                                String deviceDisabled, String connectionFailed, String loginFailed, String connectionTimeout,
                                String socketTimeout) {
        // Both collections are cleared and refilled under the list's lock, so two constructions
        // cannot interleave their fills.
        synchronized (messages) {
            messages.clear();
            // The array order is the index order: success is 0 and socketTimeout is 19.
            String[] all = {success, cancelled, maintenanceMode, secureProtocolRequired, certificateRequired,
                    apiVersionNotSupported, licensingRestrictions, readOnlyMode, invalidLogin, userNotActive,
                    maxStationsReached, stationDeleted, callNotAllowed, deviceNotFound, stationNameTooLong, deviceDisabled,
                    connectionFailed, loginFailed, connectionTimeout, socketTimeout};
            for (String message : all) {
                messages.add(message);
            }
            MESSAGES.clear();
            // Each result's error index must lie between 0 and 19, or get throws; two results with
            // the same code leave the later one's text in the map.
            for (PandoraResult result : PandoraResult.values()) {
                MESSAGES.put(result.getCode(), messages.get(result.getErrorIndex()));
            }
        }
    }
}
