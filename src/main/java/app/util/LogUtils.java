/*
 * Keeps a logcat process writing to a log file on shared external storage. startCollectLogs runs
 * collectLogs once and schedules LogCheckTask on the shared Timer; the task calls renewLogs, and
 * so collectLogs again, whenever the file or directory is missing. collectLogs makes sure the
 * directory exists, asks the media scanner to index the file, kills every process that ps logcat
 * lists, and then starts a new logcat writing to the file.
 */
package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class LogUtils {
    public static final String logFilePath;
    public static final File logDir;
    public static final String[] NO_PIDS;
    private static final Pattern SPACE_SEP_MATCHER;
    public Context context;

    static {
        SPACE_SEP_MATCHER = Pattern.compile("\\s+");
        logDir = Environment.getExternalStoragePublicDirectory("exampleSdk");
        logFilePath = logDir.getAbsolutePath() + "/exampleAndroidSDK.log";
        NO_PIDS = new String[0];
    }

    public final Runtime runtime = Runtime.getRuntime();
    public final Timer timer = new Timer();
    /**
     * Each LogUtils has one task instance, and Timer rejects scheduling a task twice, so a second
     * startCollectLogs call on the same object throws IllegalStateException.
     */
    public final TimerTask logCheckTask = new LogCheckTask(this);

    public LogUtils(Context context) {
        this.context = context;
    }

    public static void renewLogs(LogUtils logUtils) {
        logUtils.collectLogs();
    }

    public boolean isLogPresent() {
        return new File(logFilePath).exists() && logDir.exists();
    }

    public void startCollectLogs() {
        Log.i("LogUtils", "startCollectLogs, logFilePath = " + logFilePath);
        collectLogs();
        // The first check runs after 1 second, then every 30 seconds.
        timer.schedule(logCheckTask, 1000, 30000);
    }

    public final void collectLogs() {
        boolean isSuccess = true;
        // If mkdirs fails, the method stops before any process is killed or started.
        if (!logDir.exists()) {
            boolean successful = logDir.mkdirs();
            if (!successful) {
                Log.e("LogUtils", "create log dir failed");
                isSuccess = false;
            } else {
                Log.i("LogUtils", "create log dir successfully");
                String dest[] = {logFilePath};
                MediaScannerConnection.scanFile(context, dest, null, null);
            }
        } else {
            Log.i("LogUtils", "logDir = " + logDir);
            String dest[] = {logFilePath};
            MediaScannerConnection.scanFile(context, dest, null, null);
        }

        if (!isSuccess) {
            return;
        }

        Process ps = null;
        try {
            // Lists logcat processes so that a copy started by an earlier call can be killed
            // before a new one starts. If exec fails, no process is killed.
            ps = runtime.exec("ps logcat");
        } catch (IOException e) {
            Log.e("LogUtils", "Query logcat error: ", e);
        }
        String[] pids;
        // Kill the previous logcat process
        if (ps == null) {
            pids = NO_PIDS;
        } else {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            final ArrayList<String> lines = new ArrayList<String>();
            try {
                reader.readLine(); // skip the header
                for (; ; ) {
                    final String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    lines.add(line);
                }
            } catch (IOException e) {
                Log.w("LogUtils", "parse command line error: ", e);
            } finally {
                ps.destroy();
                try {
                    reader.close();
                } catch (IOException e) {
                    // IGNORE
                }
            }

            if (lines.size() == 0) {
                pids = NO_PIDS;
            } else if (lines.size() == 0) {
                pids = NO_PIDS;
            } else {
                final Pattern sepPattern = SPACE_SEP_MATCHER;
                final List<String> idList = new ArrayList<String>(lines.size());
                for (String line : lines) {
                    // The PID is the second whitespace-separated column; a line "shell 1234 1 ..."
                    // yields "1234".
                    idList.add(sepPattern.split(line)[1]);
                }
                pids = idList.toArray(new String[0]);

            }
        }

        if (pids.length > 0) {
            // All PIDs go into one kill command, such as "kill 1234 5678", and the method waits
            // for it to finish before starting the new logcat.
            final StringBuilder cmdLine = new StringBuilder().append("kill");
            for (String pid : pids) {
                cmdLine.append(' ').append(pid);
            }
            final String cmd = cmdLine.toString();
            try {
                final Process rm = runtime.exec(cmd);
                try {
                    rm.waitFor();
                } catch (InterruptedException e) {
                    // IGNORE
                }
                rm.destroy();
            } catch (IOException e) {
                Log.e("LogUtils", e.getMessage());
            }
        }

        try {
            // Start logging in background, rotating at 51200 KB and keeping 3 files
            final String logcatCmd = joinArgs("logcat", "-v threadtime -f",
                    logFilePath, " -r", "51200", " -n ", "3", " -s *:I");
            // Runtime.exec(String) splits the command on whitespace, so the doubled spaces
            // joinArgs produces around tokens such as " -r" do no harm. The method does not wait
            // for the new process.
            runtime.exec(logcatCmd);
        } catch (Exception e) {
            Log.e("LogUtils", "collectLogs logcat error: " + e.getMessage());
        }
    }

    /**
     * Joins the command and tokens with single spaces; joinArgs("kill", "1", "2") gives "kill 1
     * 2".
     */
    public static String joinArgs(final String cmd, final String... tokens) {
        final StringBuilder sbr = new StringBuilder().append(cmd);
        for (String s : tokens) {
            sbr.append(' ').append(s);
        }
        return sbr.toString();
    }
}
