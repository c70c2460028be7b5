/*
 * Asks the given address to stop audio redistribution through SSLSocketJNI under the manager's
 * lock, then reports the outcome as a media event carrying the device's id.
 * STATE_REDISTRIBUTION_STOP_SUCCEED is sent when the call returns true, and
 * STATE_REDISTRIBUTION_STOP_FAILED otherwise. No channel slot is used.
 */
package com.solrovia.playfi.sdk.controller;

class StopRedistributionTask implements Runnable
{
    final PlayFiSingleton manager;
    final String address;
    final PlayFiDevice2 device;

    StopRedistributionTask(PlayFiSingleton manager,
                           String address,
                           PlayFiDevice2 device)
    {
        this.manager = manager;
        this.address = address;
        this.device = device;
    }

    @Override public void run()
    {
        synchronized (manager)
        {
            boolean result = new SSLSocketJNI().stopAudioRedistributionNegotiation(
                    address,
                    manager.isReady());

            Logger.debug("sdk", "Stop Audio Redistribution [" + result + "]");

            if (result)
            {
                manager.notifyMediaEvent(ControlResult.STATE_REDISTRIBUTION_STOP_SUCCEED, device.getDeviceId());
            }
            else
            {
                manager.notifyMediaEvent(ControlResult.STATE_REDISTRIBUTION_STOP_FAILED, device.getDeviceId());
            }
        }
    }
}
