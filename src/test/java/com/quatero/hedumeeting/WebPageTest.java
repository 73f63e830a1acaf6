package com.quatero.hedumeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.poly.polyrtcsdk.PolyIXVOVO;
import com.quatero.hedumeeting.phcall.PHCallActivity;
import com.quatero.hedumeeting.ui.config.CustomSettings;
import com.quatero.hedumeeting.util.HttpClientUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import servers.WeMeetServer;
import servers.WmsServer;

/**
 * The bundled web page (assets/web/index.html), run by Debian's headless Chromium against the app's bridge, with
 * the login server and meeting WebSocket stand-ins behind the app. The tests type and click in the page as a user.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private static final Duration WAIT = Duration.ofSeconds(20);

    private PolyHsMeetingApp app;
    private WeMeetServer weMeet;
    private WmsServer wms;
    private WebViewActivity web;
    private Browser page;
    private WebUIEventHandlerTest.Page settings;

    @Before
    public void setUp() throws Exception {
        app = (PolyHsMeetingApp) RuntimeEnvironment.getApplication();
        weMeet = new WeMeetServer();
        weMeet.addUser("ann", "secret1", "Ann Lee");
        wms = WmsServer.open(0, weMeet);
        app.setCurLoginServerUrl(weMeet.url());
        app.setCurWMSServerUrl(wms.url());
        assertTrue(AppHost.await(app::getWSServerIsReady, WAIT));
    }

    @After
    public void tearDown() throws Exception {
        if (app.isInTheCall()) {
            PolyIXVOVO.getInstance().dropCall();
            AppHost.await(() -> !app.isInTheCall(), WAIT);
        }
        if (page != null) {
            page.quit();
        }
        if (settings != null) {
            settings.close();
        }
        weMeet.close();
        wms.stop();
        delete(new File("/sdcard/polySDK")); // the portrait picker's files, and their folder when the test made it
        new File("/sdcard").delete();
    }

    @Test
    public void mainPageIsReadyAndDialsTheMeetingOfAJoinLink() throws Exception {
        UrlJoinCallActivityTest.openLink("hedujointo://vces.conference.cloud/4321");
        AppHost.launchFromLauncher();
        // The conference server is pointed at this machine, as the page's confReg event does.
        settings = WebUIEventHandlerTest.Page.open();
        settings.send("{'eventType':'confReg','confProxyServer':'" + MainActivityTest.HERE + "'}");
        page = Browser.open("file:///android_asset/web/index.html#/main?port=" + app.getUsedWSPort());

        // The page says it is ready, gets the join link's meeting and dials it: the call screen opens.
        assertTrue(AppHost.await(app::isInTheCall, Duration.ofSeconds(60)));
        assertNull(app.getWillJoinToConfEvent());
        MainActivityTest.awaitConnected(PHCallActivity.class);
        assertTrue(AppHost.await(() -> "4321".equals(app.getCurConfURI()), Duration.ofSeconds(10)));
    }

    @Test
    public void signInRefusesAWrongPasswordAndKeepsTheServersTokenAndProfile() throws Exception {
        openWebView();
        typeAndSignIn("wrong", false);
        page.await("$('loginError').textContent === 'Wrong user name or password' && $('login').className === 'on'");
        assertFalse(app.hasUserLogined());

        signIn(false);
        WebUIEvent user = app.getUserLoginedDetail();
        assertEquals("ann", user.getLoginUser());
        assertEquals(weMeet.url(), user.getLoginServer());
        // The server knows the token that the app keeps as the user's, with the same UUID.
        JSONObject profile = JSON.parseObject(new HttpClientUtility().httpRequest(weMeet.url() + "/api/user/profile",
                null, null, "GET", Map.of("Authorization", user.getLoginToken()), null, null).mMessage);
        assertEquals(2000, profile.getIntValue("status"));
        assertEquals(user.getUserUUID(), profile.getJSONObject("data").getString("userUUID"));
    }

    @Test
    public void theSavedJoinSettingsMuteTheNextMeetingJoinedFromThePage() throws Exception {
        openWebView();
        signIn(false);
        page.click("settingsJoinConfCameraMuted"); // the mic stays muted on joining, the camera no longer
        page.click("saveSettings");
        page.await("$('confMicMuted').checked && !$('confCameraMuted').checked");

        PHCallActivity call = callFromThePage("1357");
        assertTrue(call.findViewById(R.id.ph_mic_btn).isSelected());
        // The engine sends no sound: its statistics, refreshed every 5 s, show the call's audio at 0 kbps.
        assertTrue(AppHost.await(() -> PolyIXVOVO.getInstance().getStatistics() != null, WAIT));
        assertEquals(0, JSONPath.eval(JSON.parse(PolyIXVOVO.getInstance().getStatistics()),
                "$.media_statistics.atx[0].rtp_actualBitRate"));
    }

    @Test
    public void inAMeetingJoinedFromThePageRaiseHandAndLikeShowWhoSentThem() throws Exception {
        weMeet.addUser("bob", "secret2", "Bob Stone");
        openWebView();
        signIn(false);
        PHCallActivity call = callFromThePage("2468");
        View raiseHand = call.findViewById(R.id.ph_raise_hand_btn);
        assertTrue(AppHost.await(raiseHand::isEnabled, WAIT));
        WebUIEvent ann = app.getUserLoginedDetail();
        assertTrue(wms.getConnections().stream()
                .anyMatch(c -> ("/websocket/" + ann.getLoginToken() + "/2468").equals(c.getResourceDescriptor())));

        // Bob, signed in on his own client, is in the same meeting; each message carries no more than its type.
        String bobsToken = JSON.parseObject(new HttpClientUtility().postURL(weMeet.url() + "/api/user/login",
                "{\"loginUser\":\"bob\",\"loginPass\":\"secret2\"}", null, null)).getJSONObject("data").getString("loginToken");
        WsPeer bob = WsPeer.connect(wms.url() + "/websocket/" + bobsToken + "/2468");
        raiseHand.performClick();
        JSONObject hand = bob.await("msgType", "RAISE_HAND");
        assertEquals(ann.getUserUUID() + " Ann Lee", hand.getString("useruuid") + " " + hand.getString("userName"));
        bob.send(new JSONObject().fluentPut("msgType", "CLICK_LIKE"));
        assertTrue(AppHost.await(() -> shows(call.findViewById(R.id.ph_talkpop_overlay), "Bob Stone"), WAIT));
        bob.closeBlocking();
    }

    @Test
    public void aTokenThatTheServerNoLongerKnowsSendsTheUserBackToSignIn() throws Exception {
        openWebView();
        signIn(true);
        // Ann signs in on another device, which ends the token that the app keeps.
        assertTrue(new HttpClientUtility().postURL(weMeet.url() + "/api/user/login",
                "{\"loginUser\":\"ann\",\"loginPass\":\"secret1\"}", null, null).contains("\"status\":2000"));

        openWebView();
        assertTrue(loadedUrl().contains("#/main"));
        assertTrue(AppHost.await(() -> loadedUrl().contains("#/login"), WAIT));
        followWebView();
        page.await("$('login').className === 'on' && $('loginUser').value === 'ann' && $('loginPass').value === 'secret1'");
    }

    @Test
    public void profileSettingsAndConferenceServerAreStoredAndShownAgain() throws Exception {
        openWebView();
        signIn(false);
        page.type("userDisplayName", "Ann B. Lee");
        page.type("userPhone", "555 0100");
        page.type("userEmail", "ann@example.org");
        page.click("saveProfile");
        page.click("settingsConfRemindEn");
        page.click("settingsJoinConfMicMuted");
        page.click("saveSettings");
        page.type("confProxyServer", MainActivityTest.HERE);
        page.click("saveServer");

        page.await("$('profileResult').textContent === 'Profile saved'");
        WebUIEvent user = app.getUserLoginedDetail();
        assertEquals("Ann B. Lee", user.getUserDisplayName());
        assertEquals("555 0100", user.getUserPhone());
        assertEquals("ann@example.org", user.getUserEmail());
        assertTrue(AppHost.await(() -> !app.getUserSettings().getSettingsConfRemindEn()
                && !app.getUserSettings().getSettingsJoinConfMicMuted(), WAIT));
        assertTrue(app.getUserSettings().getSettingsJoinConfCameraMuted());
        assertTrue(AppHost.await(() -> MainActivityTest.HERE.equals(
                CustomSettings.getInstance(app).getCustomConfig().getServer()), WAIT));

        page.eval("location.reload()");
        page.await("$('userPhone').value === '555 0100' && !$('settingsConfRemindEn').checked"
                + " && $('settingsJoinConfCameraMuted').checked");
    }

    @Test
    public void meetingLinkAndInfoAreCopied() throws Exception {
        openWebView();
        signIn(false);
        fillInvitation();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        page.click("copyLink");
        assertTrue(AppHost.await(() -> clipboard.hasPrimaryClip()
                && "hedujointo://vces.conference.cloud/4321".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()), WAIT));

        page.click("copyInfo");
        assertTrue(AppHost.await(() -> clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Weekly"), WAIT));
        String info = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(info, info.contains("9876") && info.contains("hedujointo://vces.conference.cloud/4321"));
    }

    @Test
    public void emailInviteOpensAMailAppWithTheMeeting() throws Exception {
        openWebView();
        signIn(false);
        fillInvitation();
        page.click("emailInvite");

        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Weekly"));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_HTML_TEXT).toString()
                .contains("<a href=\"hedujointo://vces.conference.cloud/4321\">"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPortraitIsUploadedUnderTheUserShownAndKept() throws Exception {
        openWebView();
        signIn(false);
        page.click("pickPortrait");
        // The picker crops the image that the user chose into the file that the app named.
        Intent pick = started(Intent.ACTION_PICK);
        File picked = new File(((Uri) pick.getParcelableExtra("output")).getPath());
        picked.getParentFile().mkdirs();
        assertTrue(ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", picked));
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent());

        String uploads = weMeet.url() + "/pic/" + app.getUserLoginedDetail().getUserUUID() + "/";
        page.await("portraitUrl.indexOf('" + uploads + "') === 0 && $('userPortrait').naturalWidth === 240");
        page.click("saveProfile");
        page.await("$('profileResult').textContent === 'Profile saved'");
        assertEquals(page.eval("portraitUrl"), app.getUserLoginedDetail().getUserPortraitUrl());
    }

    @Test
    public void aCallLinkOfThePageCallsWithThePhonePermissionAndOpensTheDialerWithout() throws Exception {
        AppHost.launchFromLauncher();
        web = AppHost.launch(WebViewActivity.class, new Intent(app, WebViewActivity.class));
        WebView view = web.findViewById(R.id.ph_webview2);
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("callto:5551234"));

        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        assertEquals(Uri.parse("tel:5551234"), started(Intent.ACTION_DIAL).getData());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        assertEquals(Uri.parse("tel:5551234"), started(Intent.ACTION_CALL).getData());
    }

    /** Opens the app's web view, as Android does, and has Chromium show the page that it loads. */
    private void openWebView() throws Exception {
        AppHost.launchFromLauncher();
        web = AppHost.launch(WebViewActivity.class, new Intent(app, WebViewActivity.class));
        followWebView();
    }

    private void followWebView() throws Exception {
        if (page == null) {
            page = Browser.open(loadedUrl());
        } else {
            page.go(loadedUrl());
        }
    }

    private String loadedUrl() {
        return shadowOf((WebView) web.findViewById(R.id.ph_webview2)).getLastLoadedUrl();
    }

    /** Signs Ann in with the page's sign-in; ends on the main view, filled with what the app holds. */
    private void signIn(boolean remember) {
        typeAndSignIn("secret1", remember);
        page.await("$('main').className === 'on' && $('user').textContent === 'Ann Lee' && $('settingsConfRemindEn').checked");
    }

    /** Types Ann's name and the password into the sign-in, ticks Remember password or not and clicks Sign in. */
    private void typeAndSignIn(String password, boolean remember) {
        // At once, so that the app's first answer to the page (the kept credentials: none) can not come in between.
        page.eval("$('loginUser').value = 'ann'; $('loginPass').value = '" + password + "';"
                + " $('loginAuthKeep').checked = " + remember + "; $('signIn').click()");
    }

    /** Points the conference server at this machine, calls the meeting from the page's join form and opens the call screen. */
    private PHCallActivity callFromThePage(String confURI) {
        page.type("confProxyServer", MainActivityTest.HERE);
        page.click("saveServer");
        page.type("confURI", confURI);
        page.click("call");
        assertTrue(AppHost.await(app::isInTheCall, WAIT));
        return AppHost.launch(PHCallActivity.class, MainActivityTest.started(PHCallActivity.class));
    }

    private void fillInvitation() {
        page.type("confURI", "4321");
        page.type("confTitle", "Weekly");
        page.type("confStartTime", "2026-12-18 10:00");
        page.type("confDurationInfo", "30");
        page.type("confPass", "9876");
    }

    /** The activity start with the action that the app asked for; forgets the app's other starts. */
    private Intent started(String action) {
        Intent[] found = new Intent[1];
        assertTrue(action, AppHost.await(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                found[0] = action.equals(next.getAction()) ? next : null;
            }
            return found[0] != null;
        }, WAIT));
        return found[0];
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void delete(File tree) {
        File[] children = tree.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        tree.delete();
    }

    /** Debian's headless Chromium showing the page; the tests type and click in it over Chromium's DevTools protocol. */
    static final class Browser {
        private final WsPeer devTools;
        private final Process chromium;
        private final File profile;
        private int ids;

        private Browser(WsPeer devTools, Process chromium, File profile) {
            this.devTools = devTools;
            this.chromium = chromium;
            this.profile = profile;
        }

        /** Starts Chromium on the page of a URL that the web view loads (file:///android_asset/web/...). */
        static Browser open(String webViewUrl) throws Exception {
            File profile = Files.createTempDirectory("chromium").toFile();
            ProcessBuilder builder = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu",
                    "--disable-quic", "--no-first-run", "--disable-background-networking", "--disable-component-update",
                    "--disable-sync", "--remote-debugging-port=0", "--user-data-dir=" + profile, local(webViewUrl))
                    .redirectErrorStream(true).redirectOutput(new File(profile, "chromium.log"));
            builder.environment().put("TMPDIR", profile.getPath());
            Process chromium = builder.start();
            // Chromium writes the port of its DevTools server into the profile; the page is its first "page" target.
            File active = new File(profile, "DevToolsActivePort");
            String[] target = new String[1];
            assertTrue("no DevTools page", AppHost.await(() -> {
                try {
                    List<String> lines = active.exists() ? Files.readAllLines(active.toPath()) : List.of();
                    if (lines.size() < 2) {
                        return false;
                    }
                    try (InputStream in = new URL("http://127.0.0.1:" + lines.get(0) + "/json/list").openStream()) {
                        for (Object each : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                            if ("page".equals(((JSONObject) each).getString("type"))) {
                                target[0] = ((JSONObject) each).getString("webSocketDebuggerUrl");
                            }
                        }
                    }
                } catch (java.io.IOException notYet) {
                    return false;
                }
                return target[0] != null;
            }, WAIT));
            Browser browser = new Browser(WsPeer.connect(target[0]), chromium, profile);
            browser.await("ws.readyState === WebSocket.OPEN");
            return browser;
        }

        /** The page's own file for a URL of the web view. */
        private static String local(String webViewUrl) {
            return webViewUrl.replace("file:///android_asset/", new File("src/main/assets").toURI().toString());
        }

        /** Runs JavaScript in the page; returns its value as text (null when it has none or fails). */
        String eval(String expression) {
            int id = ++ids;
            devTools.send(new JSONObject().fluentPut("id", id).fluentPut("method", "Runtime.evaluate").fluentPut("params",
                    new JSONObject().fluentPut("expression", expression).fluentPut("returnByValue", true)));
            Object value = JSONPath.eval(devTools.await("id", String.valueOf(id)), "$.result.result.value");
            return value == null ? null : value.toString();
        }

        void type(String id, String text) {
            eval("$('" + id + "').value = " + JSON.toJSONString(text));
        }

        void click(String id) {
            eval("$('" + id + "').click()");
        }

        /** Loads the page afresh, as the web view does, at a URL of the web view. */
        void go(String webViewUrl) {
            eval("location.href = " + JSON.toJSONString(local(webViewUrl)) + "; location.reload()");
        }

        /** Waits, running the app meanwhile, until the condition holds in the page. */
        void await(String condition) {
            assertTrue(condition, AppHost.await(() -> "true".equals(eval("String(" + condition + ")")), WAIT));
        }

        void quit() throws Exception {
            devTools.closeBlocking();
            chromium.destroy();
            if (!chromium.waitFor(10, TimeUnit.SECONDS)) {
                chromium.descendants().forEach(ProcessHandle::destroyForcibly);
                chromium.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
            }
            delete(profile);
        }
    }
}
