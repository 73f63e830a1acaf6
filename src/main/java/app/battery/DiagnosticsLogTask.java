/*
 * Runs on its own thread to gather device log files into one timestamped zip and give its file
 * name back to the service. Shell steps go through the zipper's exec. Between the copy and move
 * steps, the zip itself is written in Java by ZipUtils. All paths hang off the parent of the
 * service's files folder, so staging, the temporary debutlog.zip and the export folder share that
 * root. Only the zip step is checked: later shell steps run whatever earlier ones returned, and a
 * zip failure ends the run before any export is touched.
 */
package app.battery;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.ZipUtils;
import rpm.service.RpmService;
import rpm.thunder.app.util.LogZipper;

/**
 * Builds the diagnostics zip in the app's data folder with shell commands run in order: clear
 * staging, recreate it, copy logs, zip, create the export folder, delete older exports, move,
 * chmod. The listener is then notified with the file name.
 */
public class DiagnosticsLogTask extends Thread {
    /**
     * The owning service supplies the display name, the files folder and the completion callback.
     */
    public final RpmService service;

    public DiagnosticsLogTask(RpmService rpmService) {
        this.service = rpmService;
    }

    @Override
    public void run() {
        String str;
        LogZipper zipper = new LogZipper(LogZipper.WorkMode.DIAGNOSTICS, this.service.myDisplayName);
        Log.d("LogZipper", "createZipFile");
        // The parent of the files folder is the app's data folder, e.g. a files folder
        // /data/user/0/pkg/files gives /data/user/0/pkg/ once the slash is added.
        String dataDir = this.service.getFilesDir().getParent() + "/";
        // The zipper was built in DIAGNOSTICS mode above, so staging goes to diagnostics_log/
        // under the data folder.
        if (zipper.mode == LogZipper.WorkMode.DIAGNOSTICS) {
            str = dataDir + "diagnostics_log/";
        } else {
            str = dataDir + "auto_backup_log/";
        }
        StringBuilder removeDirBuilder = new StringBuilder();
        removeDirBuilder.append("rm -rf ");
        removeDirBuilder.append(str);
        String removeDirCmd = removeDirBuilder.toString();
        // Removing the staging folder first keeps logs left from an earlier run out of this zip.
        zipper.exec(removeDirCmd);
        Log.d("LogZipper", removeDirCmd);
        StringBuilder makeDirBuilder = new StringBuilder();
        makeDirBuilder.append("mkdir -p ");
        makeDirBuilder.append(str);
        String makeDirCmd = makeDirBuilder.toString();
        // mkdir -p recreates the folder and does not fail if it already exists.
        zipper.exec(makeDirCmd);
        Log.d("LogZipper", makeDirCmd);
        // This handle to the staging folder is what ZipUtils compresses below.
        File file = new File(str);
        StringBuilder copyLogsBuilder = new StringBuilder();
        copyLogsBuilder.append("cp /data/*log* ");
        copyLogsBuilder.append(str);
        String copyLogsCmd = copyLogsBuilder.toString();
        // Copies files in /data whose names contain log into the staging folder.
        zipper.exec(copyLogsCmd);
        Log.d("LogZipper", copyLogsCmd);
        StringBuilder copyLogDirBuilder = new StringBuilder();
        // The recursive copy keeps the subfolders of /data/logs in the same structure inside
        // staging.
        copyLogDirBuilder.append("cp -r /data/logs/* ");
        copyLogDirBuilder.append(str);
        String copyLogDirCmd = copyLogDirBuilder.toString();
        zipper.exec(copyLogDirCmd);
        Log.d("LogZipper", copyLogDirCmd);
        try {
            // The zip is written first under the fixed name debutlog.zip and only moved to its
            // final name after it is complete.
            new ZipUtils().zipToFile(file, dataDir + "debutlog.zip");
        } catch (Exception e) {
            // A zip failure ends the export: earlier exports stay and no completion is reported.
            e.printStackTrace();
            return;
        }
        Date date = new Date();
        // Locale.US keeps the digits ASCII whatever the device language; the pattern orders year,
        // month, day, hour, minute and second, so names sort by time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH-mm-ss", Locale.US);
        StringBuilder zipNameBuilder = new StringBuilder();
        zipNameBuilder.append("Polycom_Debut_");
        zipNameBuilder.append(zipper.displayName);
        zipNameBuilder.append("_");
        zipNameBuilder.append(simpleDateFormat.format(date));
        zipNameBuilder.append(".zip");
        // The name is the fixed prefix, the display name, an underscore, the timestamp and .zip;
        // e.g. display name Room1 gives the prefix plus Room1_ plus the timestamp plus .zip.
        String zipName = zipNameBuilder.toString();
        if (zipper.mode == LogZipper.WorkMode.DIAGNOSTICS) {
            // In DIAGNOSTICS mode exports land in files/restweb/ under the data folder.
            str = dataDir + "files/restweb/";
        } else {
            str = "/sdcard/";
        }
        // The export folder must exist before old exports are removed and the new zip is moved in.
        zipper.exec("mkdir -p " + str);
        StringBuilder removeOldZipBuilder = new StringBuilder();
        removeOldZipBuilder.append("rm -rf ");
        removeOldZipBuilder.append(str);
        removeOldZipBuilder.append("Polycom_Debut_*.zip");
        String removeOldZipCmd = removeOldZipBuilder.toString();
        // Deletes every earlier export with the same prefix; it runs before the mv, so the new zip
        // is never matched and ends up the only one.
        zipper.exec(removeOldZipCmd);
        Log.d("LogZipper", removeOldZipCmd);
        // For a display name such as A'B, the quoting below turns each ' into '\'' , closing the
        // quoted string, adding an escaped quote and reopening it.
        StringBuilder moveZipBuilder = new StringBuilder();
        // The zip's path is single-quoted for the shell, as the display name in it may hold any character.
        String zipPath = "'" + (str + zipName).replace("'", "'\\''") + "'";
        moveZipBuilder.append("mv " + dataDir + "debutlog.zip ");
        moveZipBuilder.append(zipPath);
        String moveZipCmd = moveZipBuilder.toString();
        zipper.exec(moveZipCmd);
        Log.d("LogZipper", moveZipCmd);
        StringBuilder chmodBuilder = new StringBuilder();
        chmodBuilder.append("chmod 777 ");
        chmodBuilder.append(zipPath);
        String chmodCmd = chmodBuilder.toString();
        // chmod 777 gives read, write and execute to every user on the exported file.
        zipper.exec(chmodCmd);
        Log.d("LogZipper", chmodCmd);
        if (zipName != null) {
            // The service receives the bare file name, not the folder path.
            this.service.sendExportLogComplete(zipName);
        }
    }
}
