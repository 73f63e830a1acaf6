/*
 * Timer task that LogUtils schedules to restart log collection through renewLogs when the log file
 * or its directory is gone.
 */
package app.util;

import android.util.Log;

import java.util.TimerTask;

public class LogCheckTask extends TimerTask {
    public final LogUtils logUtils;

    public LogCheckTask(LogUtils l) {
        logUtils = l;
    }

    @Override
    public void run() {
        if (!logUtils.isLogPresent()) {
            Log.w("LogUtils", "Log folder or file is deleted, renew it.");
            LogUtils.renewLogs(logUtils);
        }
    }
}
