package com.solrovia.playfi.widget;

/**
 * {@link PermissionCallbacks} under the names that part of the screens use.
 */
public interface RuntimePermissionsCallback extends PermissionCallbacks {

	void onRuntimePermissionsGranted();

	void onRuntimePermissionsDenied();

	void onRuntimePermissionsRationaleCanceled();

	@Override
	default void onPermissionsGranted() {
		onRuntimePermissionsGranted();
	}

	@Override
	default void onPermissionsDenied() {
		onRuntimePermissionsDenied();
	}

	@Override
	default void onRationaleShown() {
		onRuntimePermissionsRationaleCanceled();
	}
}
