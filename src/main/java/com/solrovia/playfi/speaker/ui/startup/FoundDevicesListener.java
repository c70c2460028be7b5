/*
 * Waits for a FOUND_DEVICES event after which the default zone holds at least one device. It then
 * removes itself from deviceManager and calls popToModuleFragment. Other event types are ignored.
 */
package com.solrovia.playfi.speaker.ui.startup;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;

import java.util.List;

class FoundDevicesListener implements PairingEventListener {
  final SearchFragment fragment;

  /**
   * Makes the hand-off happen at most once, even if more events arrive after removeAlert.
   */
  boolean devicesFound;

  FoundDevicesListener(final SearchFragment fragment) {
    this.fragment = fragment;
    devicesFound = false;
  }

  @Override
  public void onStateChanged(ControllerEvent eventName, String message, Zone newZone) {
    if (eventName == ControllerEvent.FOUND_DEVICES) {
      List<PlayFiDevice2> devices = fragment.deviceManager.getDefaultZoneDevices();
      // A null or empty device list keeps the listener waiting for the next event.
      if (!devicesFound && devices != null && devices.size() > 0) {
        devicesFound = true;
        fragment.deviceManager.removeAlert(this);
        fragment.popToModuleFragment();
      }
    }
  }
}
