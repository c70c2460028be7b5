package com.solrovia.playfi.widget;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;

/**
 * This class is a helper for runtime permissions of a {@link Fragment} or an {@link Activity}, for a single or for
 * multiple permission(s).  The results are posted on the main thread to the {@link PermissionCallbacks}, and a rationale
 * dialog can be shown when needed.  {@link #saveState(Bundle)} and {@link #restoreState(Bundle)} keep the dialog and
 * request state, {@link #dismissRationale()} dismisses the dialog, and the results of the request should be passed to
 * {@link #onRequestPermissionsResult(int, String[], int[])}.
 */
public class RuntimePermissionsHelper {

    /**
     * Request code for a single permission.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;

    /**
     * Request code for multiple permissions.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 102;

    /**
     * Log tag to identify this class.
     * @see AppLog
     */
    private final String TAG = "RuntimePermissionsHelper";

    /**
     * The {@link Activity} that requires the permissions.
     */
    final Activity activity;

    /**
     * The {@link Fragment} that requires the permission.
     */
    final Fragment fragment;

    /**
     * The permissions that are preset from the {@link Fragment} or {@link Activity}.
     */
    private final String[] permissions;

    /**
     * The callback notified of the result of the permission request.
     */
    final PermissionCallbacks callback;

    /**
     * Dialog for the explanation of why the app needs the permission.
     */
    androidx.appcompat.app.AlertDialog rationaleDialog;

    /**
     * Flag for if the callback is missing from the construction of the object.
     */
    private boolean callbackMissing;

    /**
     * Whether the preference {@link #preferenceKey} is read to know if the rationale was already shown.
     */
    private final boolean showRationale;

    /**
     * Preference key to determine if rationale was already shown.
     */
    final String preferenceKey;

    /**
     * Create a new {@link RuntimePermissionsHelper} for an {@link Fragment} with a single permission.  The callback can be null.
     *
     * @param fragment
     *         reference to the {@link Fragment}
     * @param permission
     *         permission to be requested.
     * @param callbacks
     *         callback to be sent for response from the permission request.
     * @param showRationale
     *         whether the preference of the shown rationale is used
     * @param rationaleKey
     *         the preference key of the shown rationale
     */
    public RuntimePermissionsHelper(Fragment fragment, String permission, PermissionCallbacks callbacks, boolean showRationale, String rationaleKey) {
        // Exactly one of activity or fragment is set, and every check tries the activity first.
        this.activity = null;
        this.fragment = fragment;
        this.permissions = new String[] { permission };
        this.callback = callbacks;
        this.showRationale = showRationale;
        this.preferenceKey = rationaleKey;
        // This is only recorded. Results reach the owner only when a callback is present.
        if (this.callback == null) {
            callbackMissing = true;
        }
        // 101 is used for one permission and 102 for several. The result handler picks its grant
        // rule by this code.
        requestCode = PERMISSION_REQUEST_CODE;
    }

    /**
     * Create a new {@link RuntimePermissionsHelper} for an {@link Fragment} with a multiple permissions.  The callback can be null.
     *
     * @param fragment
     *         reference to the {@link Fragment}
     * @param permissions
     *         permissions to be requested.
     * @param callback
     *         callback to be sent for response from the permission request.
     * @param showRationale
     *         whether the preference of the shown rationale is used
     * @param rationaleKey
     *         the preference key of the shown rationale
     */
    public RuntimePermissionsHelper(Fragment fragment, String[] permissions, PermissionCallbacks callback, boolean showRationale, String rationaleKey) {
        this.activity = null;
        this.fragment = fragment;
        this.permissions = permissions;
        this.callback = callback;
        this.showRationale = showRationale;
        this.preferenceKey = rationaleKey;
        if (this.callback == null) {
            callbackMissing = true;
        }
        requestCode = PERMISSIONS_REQUEST_CODE;
    }

    /**
     * Create a new {@link RuntimePermissionsHelper} for an {@link Activity} with a single permission.  The callback can be null.
     *
     * @param activity
     *         reference to the {@link Activity}
     * @param permission
     *         permission to be requested.
     * @param callback
     *         callback to be sent for response from the permission request.
     * @param showRationale
     *         whether the preference of the shown rationale is used
     * @param rationaleKey
     *         the preference key of the shown rationale
     */
    public RuntimePermissionsHelper(Activity activity, String permission, PermissionCallbacks callback, boolean showRationale, String rationaleKey) {
        this.activity = activity;
        this.fragment = null;
        this.permissions = new String[] { permission };
        this.callback = callback;
        this.showRationale = showRationale;
        this.preferenceKey = rationaleKey;
        if (this.callback == null) {
            callbackMissing = true;
        }
        requestCode = PERMISSION_REQUEST_CODE;
    }

    /**
     * Create a new {@link RuntimePermissionsHelper} for an {@link Activity} with a multiple permissions.  The callback can be null.
     *
     * @param activity
     *         reference to the {@link Activity}
     * @param permissions
     *         permissions to be requested.
     * @param callback
     *         callback to be sent for response from the permission request.
     * @param showRationale
     *         whether the preference of the shown rationale is used
     * @param rationaleKey
     *         the preference key of the shown rationale
     */
    public RuntimePermissionsHelper(Activity activity, String[] permissions, PermissionCallbacks callback, boolean showRationale, String rationaleKey) {
        this.activity = activity;
        this.fragment = null;
        this.permissions = permissions;
        this.callback = callback;
        this.showRationale = showRationale;
        this.preferenceKey = rationaleKey;
        if (this.callback == null) {
            callbackMissing = true;
        }
        requestCode = PERMISSIONS_REQUEST_CODE;
    }

    /**
     * Based on the {@link #permissions} the {@link Activity} or {@link Fragment} is checked to see if the specified
     * permission(s) are granted or not.
     *
     * @return whether the permission(s) have been granted
     */
    public boolean hasPermissions() {
        // All permissions must be granted, and a single non-granted one is enough to return false.
        int checkPermissionsCode = PackageManager.PERMISSION_GRANTED;

        for (String permission : permissions) {
            // If neither the activity branch nor the fragment branch runs a check, this permission
            // counts as granted.
            int result = PackageManager.PERMISSION_GRANTED;
            if (activity != null) {
                result = ContextCompat.checkSelfPermission(activity, permission);
            } else if (fragment != null && fragment.isAdded()) {
                result = ContextCompat.checkSelfPermission(fragment.getActivity(), permission);
            }
            if (result != PackageManager.PERMISSION_GRANTED) {
                checkPermissionsCode = result;
            }
        }
        return (checkPermissionsCode == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checks with {@link #hasPermissions()} whether the permission(s) have been granted.  If not, and neither a request
     * nor the rationale dialog is pending, it either requests the permission(s) directly or calls
     * {@link #showRationaleDialog(int)}.
     *
     * @param permissionRationale
     *         rational for the permission(s)
     *
     * @return whether the permission(s) have been granted.
     */
    public boolean checkPermission(int permissionRationale) {
        return checkPermissions(permissionRationale);
    }

    /** Same as {@link #checkPermission(int)}; the media browser's names. */
    public boolean check(int permissionRationale) {
        return checkPermissions(permissionRationale);
    }

    public boolean requestPermissions(int permissionRationale) {
        return checkPermissions(permissionRationale);
    }

    /** Same as {@link #checkPermission(int)}; the media browser's name. */
    public boolean ensurePermission(int permissionRationale) {
        return checkPermissions(permissionRationale);
    }

    /** Same as {@link #checkPermission(int)}. */
    public boolean checkPermissions(int permissionRationale) {
        if (!hasPermissions()) {
            AppLog.log(TAG, "Permission - checkSelfPermission - NOT GRANTED");

            // While a system prompt or the rationale dialog is pending, no second request starts,
            // and repeated calls just return false.
            if (!permissionRequested && !rationaleShown) {
                boolean bShowedRational = false;
                // With showRationale false the stored flag is never read and stays false, so the
                // rationale dialog is shown before requesting.
                if (showRationale) {
                    bShowedRational = ApplicationSingleton.getInstance().getBooleanPreference(preferenceKey, false);
                }
                boolean shouldShowRational = shouldShowRationale();

                AppLog.log(TAG, "Permission - shouldShowRequestPermissionRationale: " + shouldShowRational + ", bShowedRational: " + bShowedRational);

                // If the system asks for a rationale, the dialog is shown. Otherwise the dialog is
                // shown unless the preference says it was already shown, in which case the request
                // goes out directly.
                if (shouldShowRational || !bShowedRational) {
                    showRationaleDialog(permissionRationale);
                } else {
                    requestPermissions();
                }
            }
        } else {
            AppLog.log(TAG, "Permission - checkSelfPermission - GRANTED");
            return true;
        }

        // Also false while a request or the dialog is still pending.
        return false;
    }

    /**
     * Requests the permissions for the given {@link Fragment} or {@link Activity} accordingly.  It will tell them to
     * request the permissions That are specified on {@link #permissions}.
     *
     */
    void requestPermissions() {
        // permissionRequested is set only when a request is actually issued. With no usable owner
        // nothing happens.
        if (activity != null) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else if (fragment != null && fragment.isAdded()) {
            permissionRequested = true;
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Show the rationale of why the permission(s) are needed, on the main thread.
     *
     * @param message
     *         the rationale message to be shown
     */
    private void showRationaleDialog(final int message) {
        // Posted to the main looper so the dialog is built on the main thread whichever thread
        // calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ShowDialogTask(this, message));
    }

    /**
     * Dismiss the rationale dialog, if {@link #rationaleDialog} is not null and reset the {@link #rationaleShown} and
     * {@link #permissionRequested} to false.
     */
    public void dismissRationale() {
        // rationaleShown is reset only when a dialog is present, while permissionRequested is
        // reset either way.
        if (rationaleDialog != null) {
            rationaleShown = false;
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }
        permissionRequested = false;
    }

    /**
     * Save state of the {@link RuntimePermissionsHelper}.
     *
     * @param outState
     *         bundle reference.
     */
    public void saveState(Bundle outState) {
        if (rationaleDialog != null) {
            // The dialog flag and the message are written together, and only when a dialog exists.
            outState.putBoolean("RuntimePermissionsHelper.rationale_dialog", rationaleDialog.isShowing());
            outState.putInt("RuntimePermissionsHelper.rationale_dialog_message", message);
        }
        outState.putBoolean("RuntimePermissionsHelper.permission_dialog_state", permissionRequested);
    }

    /**
     * Restore state of the {@link RuntimePermissionsHelper}.
     *
     * @param savedInstanceState
     *         bundle reference.
     */
    public void restoreState(Bundle savedInstanceState) {
        // Defaults to 0 when absent, but it is used only when the dialog flag is true, and that
        // flag is saved alongside it.
        int message = savedInstanceState.getInt("RuntimePermissionsHelper.rationale_dialog_message");
        rationaleShown = savedInstanceState.getBoolean("RuntimePermissionsHelper.rationale_dialog", false);
        permissionRequested = savedInstanceState.getBoolean("RuntimePermissionsHelper.permission_dialog_state", false);
        if (rationaleShown) {
            // The dialog is built again after a restore rather than carried over.
            showRationaleDialog(message);
        }
    }

    /**
     * Whether the rationale should be shown.  This should only return true if previously permissions has already been
     * denied and now it can ask for the permissions again.
     *
     * @return true if the permissions were denied, otherwise false.
     */
    public boolean shouldShowRationale() {
        // True as soon as any one of the permissions asks for a rationale.
        boolean checkRational = false;
        for (String permission : permissions) {
            boolean result = false;
            if (activity != null) {
                result = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            } else if (fragment != null && fragment.isAdded()) {
                result = ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permission);
            }
            if (result) {
                checkRational = true;
            }
        }
        return checkRational;
    }

    /**
     * Whether there is no callback set from the {@link Fragment} or {@link Activity}.
     *
     * @return true if there is no callback, false otherwise.
     */
    public boolean hasNoCallback() {
        return callbackMissing;
    }

    /**
     * Post a notification to the callback on the main thread, if there is a callback and an attached owner.
     */
    final void notifyPermissionsGranted() {
        // Uses the same guard as the result handler: a callback, plus either an activity or a
        // fragment that passes its check.
        if (callback != null && (activity != null || (fragment != null && fragment.isAdded()))) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ServiceCallback(this));
        }
    }

    /**
     * Whether the rationale dialog is being shown.
     */
    boolean rationaleShown;

    /**
     * Whether the Android Os permission prompt has been shown.
     */
    private boolean permissionRequested;

    /**
     * Message to be shown as the rationale message.
     */
    int message;

    /**
     * The permission(s) request code.
     */
    private final int requestCode;

    /**
     * Handle the results of the permission(s) request.
     *
     * @param requestCode
     *         the request code
     * @param permissions
     *         the permissions
     * @param grantResults
     *         the results for each permissions
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.log(TAG, "onRequestPermissionResult: " + requestCode + ", permissions: " + permissions.length + ", grantedResults: " + grantResults.length);
        // Cleared for every request code, so a new request can start even when the code matches
        // neither case below.
        permissionRequested = false;
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // An empty result array, as given when a request is interrupted, is treated as
                // denied. Only the first result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null && (activity != null || (fragment != null && fragment.isAdded()))) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Posted to the main looper, so the callback runs after this method
                        // returns.
                        handler.post(new DeferredRefreshTask(this));
                    } else {
                        // Without a callback or a usable owner, the result is dropped.
                        hasNoCallback();
                    }
                } else {
                    if (callback != null && (activity != null || (fragment != null && fragment.isAdded()))) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new DeferredLoadTask(this));
                    } else {
                        hasNoCallback();
                    }
                }
            } break;
            case PERMISSIONS_REQUEST_CODE: {
                // Starts false for an empty result, so an interrupted request counts as denied.
                // Any single non-granted entry also denies.
                boolean grantedAll = permissions.length > 0;
                for (int i = 0; i < permissions.length; i++) {
                    // Indexed up to the permissions length, so grantResults is expected to have
                    // the same length.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        grantedAll = false;
                    }
                }
                if (grantedAll) {
                    if (callback != null && (activity != null || (fragment != null && fragment.isAdded()))) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new DeferredRefreshTask(this));
                    } else {
                        hasNoCallback();
                    }
                } else {
                    if (callback != null && (activity != null || (fragment != null && fragment.isAdded()))) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new DeferredLoadTask(this));
                    } else {
                        hasNoCallback();
                    }
                }
            }
        }
    }
}
