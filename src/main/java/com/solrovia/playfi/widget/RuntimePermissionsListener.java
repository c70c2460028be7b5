package com.solrovia.playfi.widget;

/**
 * {@link PermissionCallbacks} under the names that part of the screens use: the declined
 * rationale is told as onRationaleCanceled.
 */
public interface RuntimePermissionsListener extends PermissionCallbacks {

	void onRationaleCanceled();

	@Override
	default void onRationaleShown() {
		onRationaleCanceled();
	}
}
