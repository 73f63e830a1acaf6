package com.quatero.hedumeeting.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar helpers. Heights are in pixels, taken from the system's own dimens.
 */
public class StatusBarUtility {

    /**
     * Makes the status bar transparent and lets the content draw behind it; callers leave room
     * for it with getStatusHeightPx.
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static int getStatusHeightPx(Context context) {
        return getSystemDimenPx(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimenPx(context, "navigation_bar_height");
    }

    private static int getSystemDimenPx(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return (id > 0) ? res.getDimensionPixelSize(id) : 0;
    }
}
