/*
 * Starts the app from the launcher with a WeMeetServer that holds one user and a WmsServer joined
 * to it. It follows every activity the app starts in turn, prints the visible texts of the top
 * activity and saves its window as a PNG. Nothing is asserted; the output is for a person to read.
 */
package com.quatero.hedumeeting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.poly.polyrtcsdk.PolyIXVOVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import servers.WeMeetServer;
import servers.WmsServer;

/**
 * Starts the app as Android starts it (README: mvn -B test -Dtest=AppLauncher), prints what the
 * top activity shows and saves a screenshot of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        AppHost.idle();
        PolyHsMeetingApp app = (PolyHsMeetingApp) RuntimeEnvironment.getApplication();
        WeMeetServer weMeet = new WeMeetServer(); // the login server and the meeting WebSocket server, with one user
        weMeet.addUser("demo", "demo1234", "Demo User");
        // Both server URLs are set on the application before any activity is launched.
        app.setCurLoginServerUrl(weMeet.url());
        app.setCurWMSServerUrl(WmsServer.open(0, weMeet).url());
        System.out.println("PolyIXVOVO connected to RpmService: "
                + (PolyIXVOVO.getInstance().rpmService != null));
        Activity top = AppHost.launchFromLauncher();
        Activity next;
        // Each followNextStart launches the activity that was asked for last. The loop ends when
        // an activity asks for none, leaving top as the last screen shown.
        while ((next = AppHost.followNextStart()) != null) {
            top = next;
        }
        View root = top.getWindow().getDecorView();
        System.out.println("Top activity: " + top.getClass().getSimpleName());
        printTexts(root);
        // launch has laid out the decor view, so its width and height size the bitmap; the NATIVE
        // graphics mode lets draw render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any parent is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Only text views that hold text are printed, which includes buttons, since Button extends
        // TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
