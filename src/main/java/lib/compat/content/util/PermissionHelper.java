package lib.compat.content.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Static permission and platform-version checks.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * True when the device runs the given API level or a later one.
     */
    public static boolean checkSdkVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
