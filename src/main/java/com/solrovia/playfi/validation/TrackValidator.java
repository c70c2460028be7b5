package com.solrovia.playfi.validation;

import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * An interface which defines the behavior of a {@link Song} validator.
 */
public interface TrackValidator {
    /**
     * Gets the error code for the respective zone.
     * @param zone The {@link Zone} for which the error code has to be fetched.
     * @return The integer error code for the zone.
     */
    int getErrorCode(Zone zone);

    /**
     * Validates the provided track on the given zone.
     * @param track The {@link Song} which has to be validated.
     * @param zone The {@link Zone} on which the track has to be validated.
     * @return {@link ValidationResult}
     */
    ValidationResult validate(Song track, Zone zone);

    /**
     * Checks if the track format is valid for the provided zone.
     * @param zone The {@link Zone} for which the track format is checked.
     * @return Boolean which is true if the format is valid for the zone; false otherwise.
     */
    boolean isFormatValid(Zone zone);

    /**
     * Checks if the track duration is valid for the provided zone.
     * @param zone The {@link Zone} for which the track duration is checked.
     * @return Boolean which is true if the duration is valid for the zone; false otherwise.
     */
    boolean isDurationValid(Zone zone);

    /**
     * Checks whether the PlayFi is busy or not.
     * @param zone The {@link Zone} for which the busy status has to be checked.
     * @return Boolean which is true if the PlayFi is busy; false otherwise.
     */
    boolean isBusy(Zone zone);

    /**
     * Callback to notify {@link TrackValidator} that validation is about to begin.
     * @param zone The {@link Zone} for which the track validation has to begin.
     */
    void onValidationStart(Zone zone);

    /**
     * Callback to notify {@link TrackValidator} that validation is complete.
     * @param zone The {@link Zone} for which the track validation is complete.
     */
    void onValidationFinish(Zone zone);

    /**
     * Callback to notify {@link TrackValidator} that validation has failed.
     * @param zone The {@link Zone} for which the track validation has failed.
     */
    void onValidationError(Zone zone);
}
