/*
 * Background loader that skips Alexa setup on each listed device that is not yet registered and
 * returns how many skip calls failed. For each device it works on the member at deviceIndex when
 * deviceIndex is not -1, the device is a stereo pair and it has more than deviceIndex members;
 * otherwise it works on the device as a whole. A target counts as registered only if it is
 * Alexa-capable and the controller reports it registered, so incapable targets are skipped too.
 */
package com.solrovia.playfi.alexa;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

import java.util.List;

public class AlexaSetupSkipLoader extends ResultLoader<Integer> {

    private final List<PlayFiDevice2> devices;
    private final int deviceIndex;

    public AlexaSetupSkipLoader(Context context, List<PlayFiDevice2> devices, int deviceIndex)
    {
        super(context);
        this.devices = devices;
        this.deviceIndex = deviceIndex;
    }

    @Override
    public Integer loadInBackground()
    {
        final PlayFiController speakerController = PlayFiController.getInstance();

        // Counts only skip calls that returned false; a device whose check or skip throws
        // DeviceException adds nothing. For example, three unregistered devices where one skip
        // returns false and one throws give 1, so 0 does not prove every device was handled.
        int numberFailed = 0;

        // Skip setup on every device that is not yet registered and count the failures.
        for( PlayFiDevice2 device : devices )
        {
            try
            {
                // The same deviceIndex is applied to every device in the list, so devices that are
                // not pairs, or have too few members, fall to the whole-device branch.
                if (( deviceIndex != -1 ) && (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) && (device.getDevices().size() > deviceIndex))
                {
                    boolean deviceRegistered = device.isMemberAlexaCapable( deviceIndex ) && speakerController.isMemberAlexaRegistered( device, deviceIndex );

                    AppLog.d(getLogTag(), "Device " + device.getName() + " alexaRegistered: " + deviceRegistered );

                    if( !deviceRegistered )
                    {
                        boolean success = speakerController.skipMemberAlexaSetup( device, deviceIndex );

                        AppLog.log(getLogTag(), "Device " + device.getName() + " skip success: " + success );

                        if( !success )
                        {
                            numberFailed += 1;
                        }
                    }
                }
                else
                {
                    boolean deviceRegistered = device.isAlexaCapable() && speakerController.isAlexaRegistered( device );

                    AppLog.d(getLogTag(), "Device " + device.getName() + " alexaRegistered: " + deviceRegistered );

                    if( !deviceRegistered )
                    {
                        boolean success = speakerController.skipAlexaSetup( device );

                        AppLog.log(getLogTag(), "Device " + device.getName() + " skip success: " + success );

                        if( !success )
                        {
                            numberFailed += 1;
                        }
                    }
                }
            }
            catch (PlayFiDevice2.DeviceException e)
            {
                // no-op
            }
        }
        AppLog.log(getLogTag(), "numberFailed: " + numberFailed);

        return numberFailed;
    }

    @Override
    public String getLogTag() {
        return "AlexaSetupSkipAsyncTaskLoader";
    }
}
