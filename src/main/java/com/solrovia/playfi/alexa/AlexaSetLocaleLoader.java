/*
 * Background loader that asks the controller to set an Alexa locale on a device, or on one
 * stereo-pair member when deviceIndex is not -1 and below the pair's member count, and returns the
 * controller's success flag. Unlike the sound setters in this package, it does not poll for the
 * new value or pause afterwards.
 */
package com.solrovia.playfi.alexa;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

public class AlexaSetLocaleLoader extends ResultLoader<Boolean> {

    private final PlayFiDevice2 device;
    private final int deviceIndex;
    private final String locale;

    public AlexaSetLocaleLoader(Context context, PlayFiDevice2 device, int deviceIndex, String locale)
    {
        super(context);
        this.device = device;
        this.deviceIndex = deviceIndex;
        this.locale = locale;
    }

    @Override
    public Boolean loadInBackground()
    {
        final PlayFiController speakerController = PlayFiController.getInstance();

        // A DeviceException leaves this false, so a thrown error and a refused set look the same
        // to the caller.
        boolean success = false;

        try
        {
            if ( (deviceIndex != -1) && (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) && (device.getDevices().size() > deviceIndex))
            {
                success = speakerController.setMemberAlexaLocale( device, deviceIndex, locale );
            }
            else
            {
                success = speakerController.setAlexaLocale( device, locale );
            }

        }
        catch(PlayFiDevice2.DeviceException e)
        {
            //no-op;
        }

        return success;
    }

    @Override
    public String getLogTag() {
        return "AlexaSetLocaleAsyncTaskLoader";
    }
}
