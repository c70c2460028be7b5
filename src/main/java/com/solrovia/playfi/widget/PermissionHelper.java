package com.solrovia.playfi.widget;

import androidx.fragment.app.Fragment;

/**
 * {@link RuntimePermissionsHelper} under the name that part of the screens use.
 */
public class PermissionHelper extends RuntimePermissionsHelper {

	public PermissionHelper(Fragment fragment, String permission, PermissionCallbacks callbacks, boolean showRationale, String rationaleKey) {
		super(fragment, permission, callbacks, showRationale, rationaleKey);
	}
}
