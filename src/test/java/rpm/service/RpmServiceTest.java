/*
 * Tests RpmService by binding to it in process. bind registers a reply Messenger whose handler
 * records each message 1003 as the CallStatus it carries. Tests either send requests to the
 * service's Messenger or feed engine events through sdk2java. One test runs the network check task
 * by hand until it drops the call. One wraps the engine's send to catch the log export report,
 * then compares the exported zip with the log files found on disk. Three wait for the device
 * settings bind and check that engine events reach its fields or the default time zone.
 */
package rpm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.quatero.hedumeeting.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import app.ntp.NtpService;
import app.sdk.jni.SdkJniWrapImpl;
import app.settings.SvcSettings;
import call.service.CallTimer.CallEndReason;
import rpm.sdk.ISdkJniWrap;
import rpm.sdk.data.CallState;
import rpm.sdk.data.CallStatus;
import rpm.sdk.data.CallType;
import rpm.sdk.data.MakeCallParam;
import rpm.sdk.data.NetworkInfoParcelable;
import settings.DeviceSettingsService;

/**
 * RpmService as a client that binds it sees it (requests to its Messenger, events back to ours),
 * and the engine's events that it handles on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class RpmServiceTest {
    /**
     * Bundle key under which request and event messages carry their parcelable payload.
     */
    private static final String DATA = "com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA";
    private static final Duration WAIT = Duration.ofSeconds(5);

    /**
     * Built and created anew for each test, because JUnit makes a new instance of the class for
     * each test method.
     */
    private final RpmService service = Robolectric.buildService(RpmService.class).create().get();
    /**
     * Filled in step by the reply handler, one entry per status message in each list, so equal
     * indexes belong to the same status.
     */
    private final List<CallState> states = new CopyOnWriteArrayList<>();
    private final List<Integer> reasons = new CopyOnWriteArrayList<>();
    private Messenger messenger;

    @Before
    public void bind() throws RemoteException {
        // The binder returned by onBind is wrapped in a Messenger, so requests reach the service's
        // handler as messages.
        messenger = new Messenger(service.onBind(new Intent("rpm.service.RpmService")));
        // Message -1 carries our reply Messenger. It is sent before any test request, so later
        // events come back to the handler below.
        Message register = Message.obtain(null, -1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only status messages are kept; any other event the service sends is ignored.
                if (msg.what == 1003) {
                    CallStatus status = msg.getData().getParcelable(DATA);
                    states.add(status.getCallState());
                    reasons.add(status.getReason());
                }
            }
        });
        messenger.send(register);
    }

    /**
     * The network check runs every 10 s and drops the call after six checks whose audio packet
     * count did not grow. A growing count clears the silent checks; here five have passed when
     * the sixth finds the count where it was.
     */
    @Test
    public void callWhoseAudioStopsArrivingIsDropped() throws RemoteException {
        // Set on the settings singleton before the call request is sent.
        SvcSettings.getInstance(service).serverAddress = "localhost";
        Message call = Message.obtain(null, 1000);
        call.getData().putParcelable(DATA, new MakeCallParam("1234", "", 1024, 1024, "Ann", 0,
                CallType.CALL_TYPE_SVC.ordinal()));
        messenger.send(call);
        // Message 1035 follows the call request; the test then waits until the service has started
        // its network check timer.
        messenger.send(Message.obtain(null, 1035));
        assertTrue(AppHost.await(() -> service.networkCheckTimer != null, WAIT));

        // The test's own task instance, run directly rather than waiting out the timer's 10 s
        // period. Being an inner class, it is created through the service instance.
        RpmService.NetworkCheckTask check = service.new NetworkCheckTask();
        service.noPacketCount = 1;
        // Repeated because one run resets the count only when audio packets arrived since the
        // previous run; the loop ends on the first run that sees the count grow.
        assertTrue(AppHost.await(() -> {
            check.run();
            return service.noPacketCount == 0;
        }, WAIT));

        // Sets one silent check short of the limit, with the last count at Integer.MAX_VALUE so no
        // new reading can exceed it. With a limit of 6, the count goes from 5 to 6 on this run and
        // the call is dropped.
        service.noPacketCount = service.noPacketLimit - 1;
        service.lastArxCount = Integer.MAX_VALUE;
        check.run();
        // The drop reaches the client as a disconnected status, and its reason is the last one
        // recorded.
        assertTrue(AppHost.await(() -> states.contains(CallState.CALL_STATE_DISCONNECTED), WAIT));
        assertEquals(CallEndReason.REASON_HANGUP.ordinal(), (int) reasons.get(reasons.size() - 1));
    }

    @Test
    public void logExportLeavesTheReportedZipInTheAppsDataFolder() throws Exception {
        // The original engine is kept so the wrapper below can forward to it and the test can
        // still feed events into it.
        ISdkJniWrap engine = service.sdk;
        List<String> sent = new CopyOnWriteArrayList<>();
        // Each send is recorded as the action, a space and the data, then passed on unchanged.
        service.sdk = new SdkJniWrapImpl(service) { // keeps what RpmService sends the engine
            @Override
            public String send(String action, String data) {
                sent.add(action + " " + data);
                return engine.send(action, data);
            }
        };
        // The display name, which has a space and an apostrophe, must appear unaltered in the
        // exported file name.
        engine.sdk2java("onMakeCall", "{\"meetingId\":\"1234\",\"displayName\":\"Ann O'Lee\"}");
        engine.sdk2java("prepareSystemLog", "");
        // join returns after at most WAIT even if the thread is still running; if no export report
        // was sent by then, findFirst().get() throws NoSuchElementException.
        service.prepareLogThread.join(WAIT.toMillis());
        String report = sent.stream().filter(s -> s.startsWith("setExportLogCompleteStatus "))
                .findFirst().get().substring("setExportLogCompleteStatus ".length());
        String name = new JSONObject(report).getString("exportLogFileName");
        assertTrue(name, name.startsWith("Polycom_Debut_Ann O'Lee_"));
        // The zip is looked for in restweb under the app's files directory.
        File zip = new File(service.getFilesDir(), "restweb/" + name);
        Set<String> entries = new TreeSet<>();
        // try-with-resources closes the zip once its entry names are in a sorted set, so entry
        // order does not affect the comparison.
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(entry -> entries.add(entry.getName()));
        }
        assertEquals(gathered(), entries);
    }

    /** The zip entries of what cp /data/*log* and cp -r /data/logs/* gather on this machine. */
    private static Set<String> gathered() {
        Set<String> names = new TreeSet<>();
        // As with the shell glob, hidden names are skipped. listFiles returns null when /data is
        // missing or unreadable, and that counts as no files.
        File[] logs = new File("/data").listFiles((dir, name) -> name.contains("log") && !name.startsWith("."));
        for (File log : logs == null ? new File[0] : logs) {
            // Only plain files are kept, because cp without -r skips directories.
            if (log.isFile()) {
                names.add(log.getName());
            }
        }
        addTree(new File("/data/logs"), "", names);
        return names;
    }

    private static void addTree(File dir, String path, Set<String> names) {
        // Hidden names are skipped only directly under /data/logs, where the glob expands; cp -r
        // copies hidden entries further down. For a/b.txt under it, the set gets a/ and a/b.txt,
        // with folders ending in a slash as zip directory entries do.
        File[] files = dir.listFiles((d, name) -> !path.isEmpty() || !name.startsWith("."));
        for (File file : files == null ? new File[0] : files) {
            names.add(path + file.getName() + (file.isDirectory() ? "/" : ""));
            if (file.isDirectory()) {
                addTree(file, path + file.getName() + "/", names);
            }
        }
    }

    /** The device's settings service once RpmService's bind to it is done. */
    private DeviceSettingsService.Settings settingsService() {
        assertTrue(AppHost.await(() -> NtpService.getInstance().callback != null, WAIT));
        // The cast works only while the callback's binder is the in-process Settings object, not a
        // proxy.
        return (DeviceSettingsService.Settings) NtpService.getInstance().callback.asBinder();
    }

    @Test
    public void timeZoneEventSetsTheDeviceTimeZone() {
        // Called only to wait for the bind; the settings object itself is not needed here.
        settingsService();
        service.sdk.sdk2java("setTimeZone", "{\"timeZone\":\"Asia/Kathmandu\"}");
        // TimeZone.getDefault is the JVM-wide default, which the event is expected to change.
        assertTrue(AppHost.await(() -> TimeZone.getDefault().getID().equals("Asia/Kathmandu"), WAIT));
    }

    @Test
    public void ntpServerAndLanguageEventsReachTheDeviceSettings() {
        DeviceSettingsService.Settings settings = settingsService();
        service.sdk.sdk2java("setNtpServer", "{\"ntpServer\":\"ntp.example.org\"}");
        assertTrue(AppHost.await(() -> "ntp.example.org".equals(settings.ntpServer), WAIT));
        // The test expects language code 1 to set language zh and country CN together.
        service.sdk.sdk2java("setLanguage", "{\"language\":\"1\"}");
        assertTrue(AppHost.await(() -> "zh CN".equals(settings.language + " " + settings.country), WAIT));
    }

    @Test
    public void networkSettingsEventReachesTheDeviceSettings() {
        DeviceSettingsService.Settings settings = settingsService();
        service.sdk.sdk2java("onNetworkSettingsNotify", "{\"dhcpMode\":\"0\",\"ipAddress\":\"192.0.2.7\","
                + "\"gateway\":\"192.0.2.1\",\"netmask\":\"255.255.255.0\",\"dns1\":\"192.0.2.53\"}");
        assertTrue(AppHost.await(() -> settings.network != null, WAIT));
        NetworkInfoParcelable n = settings.network;
        // dns2 is absent from the event, so that field stays null; the other values, dhcpMode
        // included, arrive as the strings sent.
        assertEquals("0 192.0.2.7 192.0.2.1 255.255.255.0 192.0.2.53 null",
                n.dhcpMode + " " + n.ipAddress + " " + n.gateway + " " + n.netmask + " " + n.dns1 + " " + n.dns2);
    }
}
