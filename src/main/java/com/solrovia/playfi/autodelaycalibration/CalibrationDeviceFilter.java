package com.solrovia.playfi.autodelaycalibration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.os.Build;
import android.util.Pair;

import com.solrovia.playfi.sdk.controller.DeviceRole;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

import java.util.LinkedList;
import java.util.List;

/**
 * Static checks for whether the phone and a speaker can take part in automatic delay calibration.
 */
public class CalibrationDeviceFilter {
    /** Supported brands; a non-null array lists the models of that brand that are not supported */
    private static List<Pair<String, String[]>> supportedModels = new LinkedList<>();

    /** Brand and model pairs that are always supported. **/
    private static List<Pair<String, String>> unsupportedModels = new LinkedList<>();

    static {
        // Null implies any model is supported
        supportedModels.add(new Pair<>("DISH", null));

        // Once non-null, lists the models of this brand that do not support calibration
        supportedModels.add(new Pair<>("ONKYO", new String[]{"ONKYO1_AVS"}));
        supportedModels.add(new Pair<>("PIONEERELITE", new String[]{"PIONEERELITE1_AVS"}));
        supportedModels.add(new Pair<>("PhilipsTV", null));
    }

    /**
     * Maps the PCM encoding to its bits per sample.
     *
     * @param encoding
     */
    static short encodingToBits(int encoding) {
        // Only 16-bit PCM is accepted. Any other encoding throws instead of returning 0.
        short bitFormat = 0;

        switch (encoding) {
            case AudioFormat.ENCODING_PCM_16BIT:
                bitFormat = 16;
                break;
            default:
                throw new UnsupportedOperationException("Encoding [" + encoding + "] not supported");
        }
        return bitFormat;
    }

    /**
     * Encodes system PCM channel flags into D/A player protocol supported codes.
     * Dual - code value 2.
     * Mono - code value 1.
     * @param channel
     */
    static short channelToCode(int channel) {
        // Mono maps to 1 and stereo to 2. Any other channel value throws.
        short code = 0;
        switch (channel) {
            case AudioFormat.CHANNEL_IN_MONO:
                code = 1;
                break;
            case AudioFormat.CHANNEL_IN_STEREO:
                code = 2;
                break;
            default:
                throw new UnsupportedOperationException("Channel [" + channel + "] not supported");
        }
        return code;
    }

    /**
     * Checks whether on the OS level the system has a microphone installed.
     *
     * @param context A context suitable for getting system service.
     *
     * @return {@code true} if recording is supported on this device.
     *          {@code false} if the device does not support recording
     *          or runs below Android N.
     */
    public static boolean hasMicrophone(Context context) {
        // The SDK check short-circuits, so below Android N the package manager is never queried.
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE));
    }

    /**
     * Checks whether the device supports Automatic Delay Calibration
     * @param device Device to validate in {@link PlayFiDevice2}
     * @return true: Automatic calibration supported
     *         false: Automatic delay calibration NOT supported
     */
    public static boolean isDeviceSupported(PlayFiDevice2 device) {
        // Receivers qualify whatever their brand or model.
        if (device.getRole() == DeviceRole.RECEIVER) {
            return true;
        }

        // Brand and model are both matched ignoring case. A match returns true before the brand
        // list is consulted.
        for (Pair<String, String> unsupportedDevice : unsupportedModels) {
            if (device.getBrand().equalsIgnoreCase(unsupportedDevice.first)
                    && device.getModel().equalsIgnoreCase(unsupportedDevice.second)) {
                return true;
            }
        }

        for (Pair<String, String[]> supportedBrand : supportedModels) {
            // Brands are checked in insertion order and the first match decides.
            if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(device.getBrand(), supportedBrand.first)) {
                // No model list means every model of this brand is supported
                if (supportedBrand.second == null) {
                    return true;
                }

                // A listed model excludes only that model. For example, an ONKYO device reporting
                // "onkyo1_avs" is rejected, while any other ONKYO model passes.
                for (String enumeratedModel : supportedBrand.second) {
                    if (device.getModel().equalsIgnoreCase(enumeratedModel)) {
                        return false;
                    }
                }
                return true;
            }
        }

        // Any brand missing from the list is not supported.
        return false;
    }
}
