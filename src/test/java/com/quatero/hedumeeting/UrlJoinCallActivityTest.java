/*
 * Tests opening a meeting link, or a scanned QR code, that dials a call. openLink resolves the
 * link against the manifest's intent filters and launches whichever activity takes it.
 * appIsRunning decides the path UrlJoinCallActivity takes. When a task rooted at MainActivity is
 * reported, the join activity dials at once and finishes. Otherwise it starts MainActivity with
 * the link, minus its scheme, in the "url" extra, and MainActivity dials. Each test first points
 * the server at MainActivityTest.HERE, so the link's address matches the server the app uses. Each
 * test ends by waiting for CallActivity to reach Connected.
 */
package com.quatero.hedumeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.zxing.client.android.CaptureActivity;
import com.quatero.hedumeeting.ui.call.CallActivity;
import com.quatero.hedumeeting.ui.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** callto:// and polymeetingurl:// links and scanned QR codes, dialled through UrlJoinCallActivity. */
@RunWith(RobolectricTestRunner.class)
public class UrlJoinCallActivityTest {
    @Test
    public void linkWhileTheAppRunsIsDialledAtOnce() {
        MainActivity main = AppHost.launchFromLauncher();
        MainActivityTest.pointServerHere(main);
        // Without this report the activity would hand the link on instead of dialling it.
        appIsRunning();
        Activity join = openLink("callto://" + MainActivityTest.HERE + "/2468");
        assertTrue(join instanceof UrlJoinCallActivity);
        // The join activity finishes straight away in both paths; only what it starts differs.
        assertTrue(join.isFinishing());
        MainActivityTest.awaitConnected(CallActivity.class);
    }

    @Test
    public void linkWhileTheAppIsNotRunningIsHandedToMainActivity() {
        MainActivity main = AppHost.launchFromLauncher();
        MainActivityTest.pointServerHere(main);
        // No task is reported here, so the ActivityManager's task list stays empty and the link is
        // handed on.
        openLink("polymeetingurl://" + MainActivityTest.HERE + "/1357");
        Intent handed = MainActivityTest.started(MainActivity.class);
        assertNotNull(handed);
        assertEquals(MainActivityTest.HERE + "/1357", handed.getStringExtra("url"));
        AppHost.launch(MainActivity.class, handed);
        MainActivityTest.awaitConnected(CallActivity.class);
    }

    @Test
    public void linkOnAColdStartWhileSignedInIsDialled() {
        MainActivity first = AppHost.launchFromLauncher();
        MainActivityTest.pointServerHere(first);
        MainActivityTest.signUp(first, "dave", "secret1");
        // Finishing the first activity leaves the saved sign-in in custom.cfg. The link then meets
        // no running MainActivity, as on a cold start.
        first.finish();
        AppHost.idle();
        openLink("callto://" + MainActivityTest.HERE + "/8642");
        AppHost.launch(MainActivity.class, MainActivityTest.started(MainActivity.class));
        MainActivityTest.awaitConnected(CallActivity.class);
    }

    @Test
    public void scannedCodeIsDialledAndOtherTextIsRefused() {
        MainActivity main = AppStartTest.home();
        MainActivityTest.pointServerHere(main);
        appIsRunning();
        // Camera permission is granted so that the scan item starts the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // Text that is not a meeting link is refused with a toast and nothing is started.
        scan(main, "hello");
        assertEquals(main.getString(R.string.msg_scan_result_error), ShadowToast.getTextOfLatestToast());
        scan(main, "callto://" + MainActivityTest.HERE + "/3579");
        Intent join = MainActivityTest.started(UrlJoinCallActivity.class);
        // The scanned link reaches the join activity under MainFragment.QR_URL, also without its
        // scheme.
        assertEquals(MainActivityTest.HERE + "/3579", join.getStringExtra(MainFragment.QR_URL));
        AppHost.launch(UrlJoinCallActivity.class, join);
        MainActivityTest.awaitConnected(CallActivity.class);
    }

    /** Taps Scan and hands back what the scanner read, as the scanner screen does. */
    private static void scan(MainActivity main, String text) {
        MainActivityTest.click(main, R.id.menu_scan);
        Intent scanner = MainActivityTest.started(CaptureActivity.class);
        assertNotNull(scanner);
        // The scanner's result goes to the activity's result handling under the request the
        // scanner was started with.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.SCAN_RESULT, text));
        AppHost.idle();
    }

    /** What the system reports while the app's task runs: a task rooted at MainActivity. */
    private static void appIsRunning() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        // The shadow ActivityManager reports just this one task to the code under test.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Opens a link as Android does: the activity whose filter in the manifest takes it. */
    static Activity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("no activity takes " + link, handler);
        try {
            return AppHost.launch(Class.forName(handler.activityInfo.name).asSubclass(Activity.class), view);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
