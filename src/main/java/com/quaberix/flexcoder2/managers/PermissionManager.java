/*
 * Static permission helpers. The check passes only if every permission is granted.
 * requestPermissions hands the request to the activity. The activity's callback must pass the
 * platform's answer to onRequestPermissionsResult, which combines the results and forwards them to
 * the single static listener; a later assignment replaces that listener.
 */
package com.quaberix.flexcoder2.managers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionManager {
    /**
     * Receives the answer to the next request; the activity that asked forwards the platform's
     * answer through onRequestPermissionsResult.
     */
    public static PermissionRequestResultListener mPermissionResultListener;

    public interface PermissionRequestResultListener {
        void onPermissionResult(boolean isGranted, int requestCode, String[] permissions);
    }

    /**
     * An empty array returns true.
     */
    public static boolean isPermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Results [GRANTED, DENIED] give false, and [] also gives false. The verdict is dropped if no
     * listener is set.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request answers with no results, which grants nothing.
        boolean isGranted = grantResults.length > 0;
        for (int result : grantResults) {
            // &= does not short-circuit, but every result is still checked and one denial makes
            // the verdict false.
            isGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (mPermissionResultListener != null) {
            mPermissionResultListener.onPermissionResult(isGranted, requestCode, permissions);
        }
    }
}
