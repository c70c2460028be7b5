/*
 * Background loader that signs a speaker out of its connected-speaker service and reports whether
 * that succeeded. A stereo pair of exactly two members is handled per member: each member that is
 * capable and currently registered is signed out, stopping at the first failure. Any other device
 * is signed out as a whole. After a successful sign-out it polls the whole device's registration
 * once a second, up to 21 checks, then waits three more seconds before returning, so the calling
 * thread blocks for several seconds.
 */
package com.solrovia.playfi.alexa;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

public class AlexaConnectedSpeakerSignOutLoader extends ResultLoader<Boolean> {

    private final PlayFiDevice2 device;
    
    public AlexaConnectedSpeakerSignOutLoader(Context context, PlayFiDevice2 device)
    {
        super(context);
        this.device = device;
    }

    @Override
    public Boolean loadInBackground()
    {
        final PlayFiController speakerController = PlayFiController.getInstance();

        // Stays false when no member of a pair was capable and registered, so a pair with nothing
        // to sign out reports false and skips the polling below.
        boolean signOutSuccess = false;

        try
        {
            // A stereo pair of two devices signs out each member that is signed in.
            if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getDevices().size() == 2)
            {
                for (int i = 0 ; i < device.getDevices().size(); i++)
                {
                    if ( device.isMemberConnectedSpeakerCapable(i) && speakerController.isMemberConnectedSpeakerRegistered(device, i) )
                    {
                        signOutSuccess = speakerController.signOutMemberConnectedSpeaker(device, i);
                        if(!signOutSuccess)
                        {
                            // Returns at once on the first failed member, skipping the wait; a
                            // later member is not attempted.
                            return false;
                        }
                    }
                }
            }
            else
            {
                signOutSuccess = speakerController.signOutConnectedSpeaker(device);
            }
        }
        catch (PlayFiDevice2.DeviceException e)
        {
            //no-op
        }

        // Once we successfully signout we loop waiting for the alexa state to reflect we are signed out.
        if (signOutSuccess)
        {
            // i runs from 0 to 20, so at most 21 checks with a one-second sleep after each that
            // still shows registered: about 21 s, plus the 3 s pause.
            for (int i = 0; i <= 20; i++)
            {
                AppLog.log("AlexaConnectedSpeakerSignOutAsyncTaskLoader", "time_loop - " + i);

                boolean alexaRegistered = false;

                try
                {
                    // A DeviceException leaves alexaRegistered false, which ends the loop just as
                    // a confirmed sign-out would.
                    alexaRegistered = speakerController.isConnectedSpeakerRegistered( device );
                }
                catch (PlayFiDevice2.DeviceException e)
                {
                    //no-op
                }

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
        return "AlexaConnectedSpeakerSignOutAsyncTaskLoader";
    }
}
