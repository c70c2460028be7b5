package com.solrovia.playfi.surroundsound;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.TypedValue;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.DeviceRole;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.update.UpdateManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Static helpers and shared state used by the surround sound setup screens.
 */
public class SurroundUtils {

    //  the default distance format object for the decimal values used in this class.
    private static final DecimalFormat distanceFormat = new DecimalFormat("#.#");

    // Device that is configured at the moment as the rear channel.
    private static HomeTheaterConfig rearChannelDevice = null;

    /**
     * Process-wide state shared by the setup screens. Each value lasts until its setter changes
     * it.
     */
    private static SurroundState surroundState = SurroundState.IDLE_STATE;
    private static Map<SpeakerType, Integer> speakerNameResIds = new HashMap<>();
    private static Map<SpeakerType, Integer> speakerIconResIds = new HashMap<>();
    /**
     * Empty until setSpeakerDefaultLevel is called. Lookups of names without an entry fall back to
     * 25.
     */
    private static Map<String, Integer> speakerDefaultLevels = new HashMap<>();
    /**
     * -1 means no channel has been set. It is outside the 2 to 20 range accepted by
     * isValidChannelNumber.
     */
    private static int activeChannel = -1;

    // Static initializations
    static {
        // With "#.#" and CEILING, meters are rounded up to one decimal and a trailing .0 is
        // dropped. For example, 3.048 becomes "3.1" and 0.9144 becomes "1".
        distanceFormat.setRoundingMode(RoundingMode.CEILING);
        // Only these four speaker types have a name or an icon. Any other type has no entry.
        speakerNameResIds.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.string.Front_Speaker);
        speakerNameResIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.string.Left_Surround);
        speakerNameResIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.string.Right_Surround);
        speakerNameResIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.string.Rear_Speaker);

        speakerIconResIds.put(SpeakerType.SPEAKER_TYPE_FRONT_DEVICE, R.drawable.ic_settings_surround_set_center);
        speakerIconResIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_LEFT_DEVICE, R.drawable.ic_settings_surround_set_left);
        speakerIconResIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_RIGHT_DEVICE, R.drawable.ic_settings_surround_set_right);
        speakerIconResIds.put(SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE, R.drawable.ic_settings_surround_set_rear);
    }

    // A set of dialogs possible to display in the Surround Sound section
    public enum SurroundDialogType {
        NO_MASTER_SPEAKER_FOUND_DIALOG,
        ADDITIONAL_SPEAKER_SINGLE_REAR_NEEDED_DIALOG,
        ADDITIONAL_SPEAKER_TWO_REAR_NEEDED_DIALOG,
        ADDITIONAL_SPEAKERS_TWO_REAR_NEEDED_DIALOG,
        BREAK_STEREO_PAIR_DIALOG,
        DELETE_SETUP_DIALOG,
        MCU_UPDATE_DIALOG,
        MANDATORY_CAPRICA_UPDATE_DIALOG,
        LEAVE_SETUP_DIALOG,
        SOURCE_SWITCH_WARNING_DIALOG,
        MASTER_CONNECTED_24_WARNING_DIALOG,
        DELETE_SURROUND_SETUP_FOR_UPDATE
    }

    // A set of states of the surround setup
    public enum SurroundState {
        IDLE_STATE,
        PAIRING_IN_PROGRESS_STATE,
        REAR_CHANNEL_DELETE_IN_PROGRESS_STATE,
        REAR_CHANNEL_DELETE_COMPLETE_STATE
    }

    /**
     * Validates a level for the provided speaker type.
     *
     * @param levelValue the {@link int} with the speaker level value to validate
     * @return true if the level is valid based on the speaker type, false otherwise
     */
    public static boolean isValidLevel(int levelValue, SpeakerType speakerType) {
        boolean validLevel = false;

        // Front levels are 0 to 100 inclusive, or 255. Surround levels are -10 to 10 inclusive.
        // Any other type is never valid.
        switch (speakerType) {
            case SPEAKER_TYPE_FRONT_DEVICE:
                // The front device also accepts the value 255
                if ((levelValue >= 0 && levelValue <= 100) || levelValue == 255) {
                    validLevel = true;
                }
                break;
            case SPEAKER_TYPE_SURROUND_LEFT_DEVICE:
            case SPEAKER_TYPE_SURROUND_RIGHT_DEVICE:
            case SPEAKER_TYPE_SURROUND_STEREO_DEVICE:
                if (levelValue >= -10 && levelValue <= 10) {
                    validLevel = true;
                }
                break;
            default:
                break;
        }

        return validLevel;
    }

    /**
     * Gets the rear channel device.
     *
     * @return the {@link HomeTheaterConfig} rear channel device
     */
    static HomeTheaterConfig getRearChannelDevice() {
        return rearChannelDevice;
    }

    /**
     * Sets the currently active channel.
     *
     * @param channel the active channel
     */
    public static void setActiveChannel(int channel) {
        // Not validated: any int is stored, including values isValidChannelNumber rejects.
        activeChannel = channel;
    }

    /**
     * Get the currently active channel.
     *
     * @return an {@link int} identifying the currently active channel
     */
    static int getActiveChannel() {
        return activeChannel;
    }

    /**
     * Gets the state the surround setup is currently in.
     *
     * @return the current {@link SurroundState}
     */
    static SurroundState getSurroundState() {
        return surroundState;
    }

    /**
     * Stores the default level for the provided speaker name.
     *
     * @param speakerName  the {@link String} with the SpeakerName to map
     * @param defaultLevel the {@link int} with the default speaker level to assign to this name
     */
    public static void setSpeakerDefaultLevel(String speakerName, int defaultLevel) {
        // A later call for the same name overwrites the earlier level.
        speakerDefaultLevels.put(speakerName, defaultLevel);
    }

    /**
     * Set the state in which the setup is running.
     *
     * @param state the new {@link SurroundState} the setup is or will be on
     */
    public static void setSurroundState(SurroundState state) {
        surroundState = state;
    }

    /**
     * Sets the rear channel device for the surround setup.
     *
     * @param homeTheaterConfig the new rear channel device, may be null
     */
    public static void setRearChannelDevice(HomeTheaterConfig homeTheaterConfig) {
        rearChannelDevice = homeTheaterConfig;
    }

    /**
     * Asks the {@link UpdateManager} whether an update is required.
     *
     * @return true if an update is required
     */
    public static boolean isUpdateRequired() {
        return UpdateManager.getInstance().isUpdateRequired();
    }

    /**
     * @return whether a surround sound set is set up: a front speaker plays to rear speakers
     * (the rear channel zone is active)
     */
    public static boolean hasSurroundSetup() {
        return PlayFiController.getInstance().isZoneActive(com.solrovia.playfi.sdk.controller.Zone.REAR_CHANNEL_ZONE);
    }

    /**
     * Checks whether the channel number is within the valid range of 2 to 20.
     *
     * @param channelNumber an {@link int} that identifies a specific channel number
     * @return true if the channel number is valid
     */
    public static boolean isValidChannelNumber(int channelNumber) {
        // Both ends are inclusive: 2 and 20 are valid, while 1 and 21 are not.
        return (channelNumber >= 2 && channelNumber <= 20);
    }

    /**
     * Gets the icon resource id for the provided {@link SpeakerType}.
     *
     * @param speakerType representing the requested {@link SpeakerType} to get the icon from.
     * @return the drawable resource id of the icon
     */
    public static int getSpeakerIconResId(SpeakerType speakerType) {
        // The type must be one of the four mapped in the static block. A missing entry unboxes
        // null and throws NullPointerException.
        return speakerIconResIds.get(speakerType);
    }

    /**
     * Gets the resource id for the provided {@link SpeakerType}.
     *
     * @param speakerType representing the requested {@link SpeakerType}.
     * @return the SpeakerName resource id for the requested {@link SpeakerType}
     */
    public static int getSpeakerNameResId(SpeakerType speakerType) {
        // Same rule as the icon map: an unmapped type throws NullPointerException on unboxing.
        return speakerNameResIds.get(speakerType);
    }

    /**
     * Formats a distance in feet followed by the same distance in meters.
     *
     * @param distance    the {@link int} distance in feet to be formatted
     * @param pResources the {@link Resources} to for string resource values lookup
     * @return the formatted {@link String} containing the distance information
     */
    public static String formatDistance(int distance, Resources pResources) {
        int feet = distance;
        String footUnit = pResources.getString(R.string.FT);
        String metricUnit = pResources.getString(R.string.M);
        // Meters are feet times 0.3048, rounded up to one decimal. For example, 10 feet is 3.048
        // m, shown as "3.1".
        String meters = distanceFormat.format((float) (feet * 0.3048));
        // The layout is feet, a space, the foot unit, then the meters and the metric unit in
        // parentheses with no space between them.
        return "" + feet + ' ' + footUnit + " (" + meters + metricUnit + ')';
    }

    /**
     * Gets the default speaker level stored for the provided name.
     *
     * @param surroundConfigurationName the {@link String} with the name to look up
     * @return the stored default level, or 25 if none is stored for the name
     */
    public static int getSpeakerDefaultLevel(String surroundConfigurationName) {
        final Integer defaultValue = speakerDefaultLevels.get(surroundConfigurationName);
        // 25 is returned for any name that was never stored.
        return defaultValue != null ? defaultValue : 25;
    }

    /**
     * Format a level value to be a human-readable string.
     *
     * @param levelValue the {@link int} with the current level value of a speaker
     * @return the {@link String} representing the speaker level value as human-readable
     */
    public static String formatLevel(int levelValue) {

        return levelValue + "";
    }

    /**
     * Run through a string token with the '$' symbol as separator, and obtain the list as a string array.
     *
     * @param tokenString the {@link String} to split in a list of string if it contains the $ symbol
     * @return a list of strings, for each substring between 2 consecutive $
     */
    public static List<String> splitByDollar(String tokenString) {
        // initializing our array list to return the tokens.
        List<String> tokens = new ArrayList<>();

        // creating the string tokenizer to split the token.
        final StringTokenizer tokenizer = new StringTokenizer(tokenString, "$");

        // extracting the tokens
        while (tokenizer.hasMoreTokens()) {
            // StringTokenizer skips empty tokens. "a$$b" gives [a, b], leading and trailing $ are
            // ignored, "" or "$" gives an empty list, and a string without $ gives one element.
            tokens.add(tokenizer.nextToken());
        }

        // returning tokens array list.
        return tokens;
    }

    /**
     * Returns a transition from the drawable to a copy of it tinted with the theme's pulse color.
     */
    public static TransitionDrawable createPulseTransition(Context context, int drawableResId) {
        final TypedValue pulseColor = new TypedValue();
        // pulse_color must reference a color resource, because its resourceId is used, not its
        // data value.
        context.getTheme().resolveAttribute(R.attr.pulse_color, pulseColor, true);
        return createTintedTransition(context, drawableResId, pulseColor.resourceId);
    }

    /**
     * Creates a transition from a drawable to the same drawable tinted with the color at colorId.
     *
     * @param context    the current context
     * @param drawableId the resource-id associated to the drawable that will hold the transition
     * @param colorId    the color resource-id that will be used to create the tinted image in the transition
     * @return the {@link TransitionDrawable} with the transformation applied to the drawable and the tint specified
     */
    private static TransitionDrawable createTintedTransition(Context context, int drawableId, int colorId) {
        // Get the right color for the tinted drawable
        final int finalColor = androidx.core.content.ContextCompat.getColor(context, colorId);

        // Get the initial drawable and apply the tint
        final Drawable tintedDrawable = androidx.core.content.ContextCompat.getDrawable(context, drawableId).mutate();
        // The drawable was mutated first, so the tint below does not change other users of the
        // same drawable resource.
        final Drawable wrappedDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(tintedDrawable);
        androidx.core.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, finalColor);

        return createTransitionDrawable(context, drawableId, wrappedDrawable);
    }

    /**
     * Creates a {@link TransitionDrawable} from the drawable resource to the target drawable.
     */
    private static TransitionDrawable createTransitionDrawable(Context context, int drawableId, Drawable targetDrawable) {
        // Layer order matters: a TransitionDrawable starts on the untinted first layer and moves
        // to the tinted target.
        Drawable[] layers = {androidx.core.content.ContextCompat.getDrawable(context, drawableId), targetDrawable};
        return new TransitionDrawable(layers);
    }

    /**
     * Returns a background with the drawable tinted in the theme's pulse color on top, optionally as a transition.
     */
    public static LayerDrawable createLayerDrawable(Context context, int backgroundResId, int drawableResId, boolean applyTransition) {
        // -1 means no front image layer is added.
        return createLayerDrawable(context, backgroundResId, drawableResId, -1, applyTransition);
    }

    /**
     * Returns a background with the drawable tinted in the theme's pulse color on top, optionally as a transition, and an
     * optional front image when frontImageResId is not -1.
     */
    public static LayerDrawable createLayerDrawable(Context context, int backgroundResId, int drawableResId, int frontImageResId, boolean applyTransition) {
        final TypedValue pulseColor = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.pulse_color, pulseColor, true);
        return buildLayerDrawable(context, backgroundResId, drawableResId, frontImageResId, pulseColor.resourceId, applyTransition);
    }

    /**
     * Composes a background + tinted image (+ optional front image) drawable, with the choice of a color
     * transition on the image.
     */
    private static LayerDrawable buildLayerDrawable(Context context, int backgroundResId, int drawableResId, int frontImageResId, int colorId, boolean applyTransition) {
        // Get the right color for the tinted drawable
        final int finalColor = androidx.core.content.ContextCompat.getColor(context, colorId);

        // Get the initial drawable and apply the tint
        final Drawable tintedDrawable = androidx.core.content.ContextCompat.getDrawable(context, drawableResId).mutate();
        final Drawable wrappedDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(tintedDrawable);
        androidx.core.graphics.drawable.DrawableCompat.setTint(wrappedDrawable, finalColor);

        // With a transition, the image layer shows the untinted image until the transition is
        // started.
        final Drawable testDrawable = applyTransition ? createTransitionDrawable(context, drawableResId, wrappedDrawable) : wrappedDrawable;
        // Layers are drawn bottom to top: background, image, then the optional front image.
        final Drawable[] layers = frontImageResId != -1 ? new Drawable[3] : new Drawable[2];
        layers[0] = androidx.core.content.ContextCompat.getDrawable(context, backgroundResId);
        layers[1] = testDrawable;

        if (frontImageResId != -1) {
            layers[2] = androidx.core.content.ContextCompat.getDrawable(context, frontImageResId);
        }

        return new LayerDrawable(layers);
    }

    /**
     * Checks whether the device is known to the controller and has the speaker role.
     *
     * @param playFiDevice the {@link PlayFiDevice2} to check
     * @param controllerManager the {@link PlayFiController} to check the device against
     * @return true if the controller accepts the device and its role is {@link DeviceRole#SPEAKER}
     */
    public static boolean isSpeakerDevice(PlayFiDevice2 playFiDevice, PlayFiController controllerManager) {
        // Availability is checked first, so the role is read only for devices the controller
        // accepts.
        try {
            return controllerManager.isDeviceAvailable(playFiDevice) && DeviceRole.SPEAKER == playFiDevice.getDeviceRole();
        } catch (PlayFiDevice2.DeviceException e) {
            // A device the controller can't check is not offered as a speaker.
            return false;
        }
    }

    /**
     * Determines whether the provided device is a {@link HomeTheaterConfig}.
     *
     * @param playFiDevice the {@link PlayFiDevice2} device to check
     * @return {@code true} if the device is a HomeTheaterConfig, {@code false} otherwise
     */
    public static boolean isRearChannelDevice(PlayFiDevice2 playFiDevice) {
        // A null device is not an instance, so it returns false.
        return playFiDevice instanceof HomeTheaterConfig;
    }
}
