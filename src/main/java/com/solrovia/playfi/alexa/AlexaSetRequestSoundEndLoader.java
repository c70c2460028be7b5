/*
 * Background loader that enables or disables the Alexa request-end sound on a device, or on one
 * stereo-pair member when deviceIndex is not -1 and the pair has more than deviceIndex members. A
 * successful set is followed by re-reading the same target once a second until it equals enabled
 * or 21 reads have passed, then a further three-second sleep. It returns the set call's result,
 * not whether the read-back ever matched.
 */
package com.solrovia.playfi.alexa;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ResultLoader;

public class AlexaSetRequestSoundEndLoader extends ResultLoader<Boolean> {

    private final PlayFiDevice2 device;
    private final int deviceIndex;
    private final boolean enabled;

    public AlexaSetRequestSoundEndLoader(Context context, PlayFiDevice2 device, int deviceIndex, boolean enabled)
    {
        super(context);
        this.device = device;
        this.deviceIndex = deviceIndex;
        this.enabled = enabled;
    }

    @Override
    public Boolean loadInBackground()
    {
        final PlayFiController speakerController = PlayFiController.getInstance();

        boolean setSuccess = false;

        try
        {
            if ( (deviceIndex != -1) && (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) && (device.getDevices().size() > deviceIndex))
            {
                setSuccess = speakerController.setMemberAlexaRequestSoundEnd( device, deviceIndex, enabled );
            }
            else
            {
                setSuccess = speakerController.setAlexaRequestSoundEnd( device, enabled );
            }
        }
        catch(PlayFiDevice2.DeviceException e)
        {
            // No-op
        }

        // Wait until the device reports the new value.
        if (setSuccess)
        {
            // At most 21 reads, each mismatch followed by a one-second sleep, so up to about 24 s
            // with the final pause; the caller's thread blocks throughout.
            for (int i = 0; i <= 20; i++)
            {
                AppLog.log("AlexaSetRequestSoundEndAsyncTaskLoader", "time_loop - " + i);

                boolean currentValue = false;

                try
                {
                    // Uses the same member-or-whole test as the set branch so the value checked is
                    // the one just written.
                    currentValue = ( deviceIndex != -1 && (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) && (device.getDevices().size() > deviceIndex) ) ? speakerController.isMemberAlexaRequestSoundEndEnabled( device, deviceIndex ) : speakerController.isAlexaRequestSoundEndEnabled( device );
                }
                catch (PlayFiDevice2.DeviceException e)
                {
                    // no-op
                }

                // A thrown read leaves currentValue false; when enabled is false that matches and
                // the loop ends at once.
                if ( currentValue == enabled )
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

        return setSuccess;
    }

    @Override
    public String getLogTag() {
        return "AlexaSetRequestSoundEndAsyncTaskLoader";
    }
}
