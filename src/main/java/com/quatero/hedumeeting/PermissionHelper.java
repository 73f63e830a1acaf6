package com.quatero.hedumeeting;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists which of the permissions the app's jobs need are not granted yet: the camera and
 * microphone for calls and the QR scanner, storage for the portrait files, and the phone for
 * callto links.
 */
public class PermissionHelper {

    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
    };

    private final Context mContext;
    public int mRequestCode;

    public PermissionHelper(Context context, int requestCode) {
        mContext = context;
        mRequestCode = requestCode;
    }

    /**
     * Returns an empty array when everything is granted.
     */
    public String[] getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }
}
