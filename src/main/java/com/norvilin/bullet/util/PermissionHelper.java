package com.norvilin.bullet.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

/**
 * Checks and requests runtime permissions. Checks work from any context, a Service included;
 * requests need an Activity, and the result arrives in its onRequestPermissionsResult.
 */
public class PermissionHelper {

    public static final String TAG = "PermissionHelperTAG";
    /**
     * Used when no list is given: storage for the received folder and the file picker, Wi-Fi and
     * network state for the receive and send checks, and internet for the FTPS connection.
     */
    private static final List<String> DEFAULT_PERMISSIONS = Arrays.asList(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET);

    private Context mContext;

    public PermissionHelper(Context context) {
        mContext = context;
    }

    public boolean hasNeededPermissions() {
        return hasNeededPermissions(DEFAULT_PERMISSIONS);
    }

    /**
     * True only when every permission of the list is granted. An empty list needs nothing.
     */
    public boolean hasNeededPermissions(List<String> permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void askPermissions(int requestCode) {
        askPermissions(requestCode, DEFAULT_PERMISSIONS);
    }

    /**
     * Asks for the whole list. Does nothing when the context is not an Activity, since only an
     * Activity can show the request and receive its result.
     */
    public void askPermissions(int requestCode, List<String> permissions) {
        if (!(mContext instanceof Activity) || permissions == null || permissions.isEmpty()) {
            Flog.d(TAG, "askPermissions skipped, context is not an activity or the list is empty");
            return;
        }
        ActivityCompat.requestPermissions((Activity) mContext,
                permissions.toArray(new String[0]), requestCode);
    }

    /**
     * True only when there is at least one result and every result is PERMISSION_GRANTED. An empty
     * result means the request was cancelled.
     */
    public boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
