package com.quatero.hedumeeting;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.poly.polyrtcsdk.PolyIXVOVO;
import com.quatero.hedumeeting.phcall.PHCallActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

/** The bundled web page (assets/web/index.html), run by Debian's headless Chromium against the app's bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private WebUIEventHandlerTest.Page settings;
    private Process chromium;
    private File profile;

    @After
    public void tearDown() throws Exception {
        if (chromium != null) {
            chromium.destroy();
            if (!chromium.waitFor(10, TimeUnit.SECONDS)) {
                chromium.descendants().forEach(ProcessHandle::destroyForcibly);
                chromium.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            }
        }
        if (profile != null) {
            Files.walk(profile.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile)
                    .forEach(File::delete);
        }
        if (settings != null) {
            settings.close();
        }
    }

    @Test
    public void mainPageIsReadyAndDialsTheMeetingOfAJoinLink() throws Exception {
        UrlJoinCallActivityTest.openLink("hedujointo://vces.conference.cloud/4321");
        AppHost.launchFromLauncher();
        // The conference server is pointed at this machine, as the page's confReg event does.
        settings = WebUIEventHandlerTest.Page.open();
        settings.send("{'eventType':'confReg','confProxyServer':'" + MainActivityTest.HERE + "'}");
        PolyHsMeetingApp hs = (PolyHsMeetingApp) RuntimeEnvironment.getApplication();
        int port = hs.getSharedPreferences("spName_AppDefault", Context.MODE_PRIVATE).getInt("Key_WSServerPort", 0);

        profile = Files.createTempDirectory("chromium").toFile();
        String page = new File("src/main/assets/web/index.html").getAbsolutePath();
        ProcessBuilder browser = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu",
                "--disable-quic", "--no-first-run", "--disable-background-networking", "--disable-component-update",
                "--disable-sync", "--user-data-dir=" + profile, "file://" + page + "#/main?port=" + port)
                .redirectErrorStream(true).redirectOutput(new File(profile, "chromium.log"));
        browser.environment().put("TMPDIR", profile.getPath());
        chromium = browser.start();

        // The page says it is ready, gets the join link's meeting and dials it: the call screen opens.
        assertTrue(AppHost.await(hs::isInTheCall, Duration.ofSeconds(60)));
        assertNull(hs.getWillJoinToConfEvent());
        MainActivityTest.awaitConnected(PHCallActivity.class);
        assertTrue(AppHost.await(() -> "4321".equals(hs.getCurConfURI()), Duration.ofSeconds(10)));

        PolyIXVOVO.getInstance().dropCall();
        assertTrue(AppHost.await(() -> !hs.isInTheCall(), Duration.ofSeconds(10)));
    }
}
