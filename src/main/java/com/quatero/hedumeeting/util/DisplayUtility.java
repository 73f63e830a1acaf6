/*
 * Converts lengths between density-independent pixels and physical pixels using the context's
 * display density, and reads the default display's pixel dimensions into a PHSize, with width in w
 * and height in h. getScreenSize uses getMetrics, which can leave out areas taken by system
 * decorations, while getRealScreenSize uses getRealMetrics for the whole display.
 */
package com.quatero.hedumeeting.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtility {
	private static final String TAG = "DisplayUtility";

	/**
	 * Adding 0.5 before the int cast rounds half up for positive values: at density 2.75, 10 dp
	 * gives 27.5 + 0.5 = 28.0, so 28 px.
	 */
	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dp2px with the same rounding: at density 2.75, 100 px gives 36.36 + 0.5, which
	 * truncates to 36 dp.
	 */
	public  static int px2dp(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static PHSize getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();

		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;

		Log.i(TAG, "getScreenSize(), widthPixels = " + widthPixels
				+ ",heightPixels = " + heightPixels);
		PHSize displaySize = new PHSize();
		displaySize.w = widthPixels;
		displaySize.h = heightPixels;
		return displaySize;
	}

	public static PHSize getRealScreenSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();

		Display display = wm.getDefaultDisplay();
		// android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 == 17
		display.getRealMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;

		Log.i(TAG, "getRealDisplaySize(), widthPixels = " + widthPixels
				+ ",heightPixels = " + heightPixels);

		PHSize displaySize = new PHSize();
		displaySize.w = widthPixels;
		displaySize.h = heightPixels;
		return displaySize;
	}
}
