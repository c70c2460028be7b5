package com.solrovia.playfi.widget;

/**
 * Callbacks for the result of a {@link RuntimePermissionsHelper} permission request.
 */
public interface PermissionCallbacks {

    void onRationaleShown();

    /**
     * The helper holds a single callback, which may be null.
     */
    void onPermissionsGranted();

    void onPermissionsDenied();
}
