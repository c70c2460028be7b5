package com.solrovia.playfi.speaker.ui.update;

import com.solrovia.playfi.widget.PermissionCallbacks;

/**
 * The storage permission that the update needs: once granted the update starts; refused, the
 * update screen closes, as no update can run without it.
 */
class DeviceOrderComparator implements PermissionCallbacks {

    final UpdatePlayFiDeviceSoftwareFragment fragment;

    DeviceOrderComparator(UpdatePlayFiDeviceSoftwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRationaleShown() {
        // The helper shows why the permission is needed and asks again; nothing to do until then.
    }

    @Override
    public void onPermissionsGranted() {
        if (fragment.isAdded()) {
            fragment.startUpdate();
        }
    }

    @Override
    public void onPermissionsDenied() {
        if (fragment.isAdded()) {
            fragment.finishCurrentFragment();
        }
    }
}
