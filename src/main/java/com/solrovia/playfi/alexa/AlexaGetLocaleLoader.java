/*
 * Background loader that reads the Alexa locale string of a device, or of one stereo-pair member
 * when deviceIndex is not -1, the device is a stereo pair and it has more than deviceIndex
 * members. Any other index, such as -1 or one equal to the member count, falls back to the
 * whole-device query.
 */
package com.solrovia.playfi.alexa;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

public class AlexaGetLocaleLoader extends ResultLoader<String> {

    private final PlayFiDevice2 device;
    private final int deviceIndex;

    public AlexaGetLocaleLoader(Context context, PlayFiDevice2 device, int deviceIndex)
    {
        super(context);
        this.device = device;
        this.deviceIndex = deviceIndex;
    }

    @Override
    public String loadInBackground()
    {
        final PlayFiController speakerController = PlayFiController.getInstance();

        // Returned unchanged when the controller throws DeviceException, so callers get an empty
        // string rather than an error.
        String response = "";

        try
        {
            if ( (deviceIndex != -1) && (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) && (device.getDevices().size() > deviceIndex))
            {
                response = speakerController.getMemberAlexaLocale( device, deviceIndex );
            }
            else
            {
                response = speakerController.getAlexaLocale( device );
            }
        }
        catch(PlayFiDevice2.DeviceException e)
        {
            //no-op;
        }

        return response;
    }

    @Override
    public String getLogTag() {
        return "AlexaGetLocaleAsyncTaskLoader";
    }
}
