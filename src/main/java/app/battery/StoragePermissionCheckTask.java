/*
 * Polls on a Timer until the app holds storage permission, then starts the service's log thread
 * and stops polling. Each run reads the permissions afresh. While a permission is missing, a run
 * only logs a warning and the timer runs it again. The timer cancelled is the one passed in, so
 * the task must be scheduled on that same timer.
 */
package app.battery;

import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import lib.compat.content.util.PermissionHelper;
import rpm.service.RpmService;

public class StoragePermissionCheckTask extends TimerTask {
    public final RpmService service;
    public final Timer timer;

    public StoragePermissionCheckTask(RpmService rpmService, Timer timer) {
        this.service = rpmService;
        this.timer = timer;
    }

    @Override
    public void run() {
        Context applicationContext = this.service.getApplicationContext();
        boolean hasWritePermission = false;
        // When checkSdkVersion(14) is true, both READ and WRITE are needed; otherwise WRITE is
        // tested twice and alone decides.
        boolean hasStoragePermission = PermissionHelper.checkSdkVersion(14) ? PermissionHelper.hasPermission(applicationContext, "android.permission.READ_EXTERNAL_STORAGE") : PermissionHelper.hasPermission(applicationContext, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (hasStoragePermission && PermissionHelper.hasPermission(this.service.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            hasWritePermission = true;
        }
        if (hasStoragePermission && hasWritePermission) {
            Log.i("RpmService", "have ReadExternalStorage and WriteExternalStorage permission");
            // A Thread can be started only once, so the timer is cancelled right after to keep
            // this branch from running again.
            this.service.logThread.start();
            this.timer.cancel();
            return;
        }
        Log.w("RpmService", "DO NOT have ReadExternalStorage or WriteExternalStorage permission");
    }
}
