package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.DeviceGroup;

class DialogClickListener implements DialogInterface.OnClickListener
{
  final ZoneModule owner;
  final boolean replace;
  final DeviceGroup device;

  DialogClickListener( ZoneModule owner, boolean replace, DeviceGroup device )
  {
    this.owner = owner;
    this.replace = replace;
    this.device = device;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // The group is taken with its update and device questions answered (both true).
    owner.selectGroup( device, true, true );
  }
}
