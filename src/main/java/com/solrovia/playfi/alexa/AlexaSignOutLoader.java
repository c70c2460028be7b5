/*
 * Background loader that signs a device, or one member of a stereo pair, out of Alexa and returns
 * whether the sign-out call succeeded. The member branch is taken only when deviceIndex is not -1,
 * the device is a stereo pair and it has more than deviceIndex members. After success it checks
 * registration once a second, up to 21 times, then sleeps three seconds before returning, so it
 * must not run on the main thread.
 */
package com.solrovia.playfi.alexa;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

public class AlexaSignOutLoader extends ResultLoader<Boolean> {

    private final PlayFiDevice2 device;
    private final int deviceIndex;

    public AlexaSignOutLoader(Context context, PlayFiDevice2 device, int deviceIndex)
    {
        super(context);
        this.device = device;
        this.deviceIndex = deviceIndex;
    }

    @Override
    public Boolean loadInBackground()
    {
        final PlayFiController speakerController = PlayFiController.getInstance();

        // A DeviceException during sign-out leaves this false, which also skips the polling below.
        boolean signOutSuccess = false;

        try
        {
            if ( (deviceIndex != -1) && (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) && (device.getDevices().size() > deviceIndex))
            {
                signOutSuccess = speakerController.signOutMemberAlexa( device, deviceIndex );
            }
            else
            {
                signOutSuccess = speakerController.signOutAlexa( device );
            }
        }
        catch (PlayFiDevice2.DeviceException e)
        {
            // No-op
        }

        // Once we successfully signout we loop waiting for the alexa state to reflect we are signed out.
        if (signOutSuccess)
        {
            // At most 21 reads, sleeping a second after each that still shows registered, so up to
            // about 24 s in all with the final pause.
            for (int i = 0; i <= 20; i++)
            {
                AppLog.log("AlexaSignOutAsyncTaskLoader", "time_loop - " + i);

                boolean alexaRegistered = false;

                try
                {
                    alexaRegistered = ( deviceIndex != -1 ) ? speakerController.isMemberAlexaRegistered( device, deviceIndex ) : speakerController.isAlexaRegistered( device );
                }
                catch (PlayFiDevice2.DeviceException e)
                {
                    // no-op
                }

                // A DeviceException leaves alexaRegistered false, so a failed read ends the wait
                // just as an unregistered result does.
                if (!alexaRegistered)
                {
                    break;
                }

                try{Thread.sleep(1000);}
                catch(InterruptedException ie){ie.printStackTrace();}
            }

            // Now that we made it through the loop we sleep 3 seconds to make sure all our Alexa state variables update.
            try{Thread.sleep(3000);}
            catch(InterruptedException ie){ie.printStackTrace();}
        }

        return signOutSuccess;

    }

    @Override
    public String getLogTag() {
        return "AlexaSignOutAsyncTaskLoader";
    }
}
