/*
 * Runs the log utility's collection on a separate thread; the service argument is not stored.
 */
package app.battery;

import app.util.LogUtils;
import rpm.service.RpmService;

public class DiagnosticsUploadThread extends Thread {
    public final LogUtils logUtils;

    public DiagnosticsUploadThread(RpmService rpmService, LogUtils utils) {
        this.logUtils = utils;
    }

    @Override
    public void run() {
        this.logUtils.startCollectLogs();
    }
}
