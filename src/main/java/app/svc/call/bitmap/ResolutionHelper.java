/*
 * Picks a capture resolution from a fixed list for a screen size divided by an integer ratio.
 * pickResolution first finds the widest entry that fits the reduced width. It then walks back
 * toward smaller entries to the first one whose height also fits. It returns that entry's {width,
 * height} array, or null when none fits.
 */
package app.svc.call.bitmap;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class ResolutionHelper {

    public static final String TAG = "b";

    public static final int[] SIZE_320X180 = new int[]{320, 180};
    public static final int[] SIZE_352X240 = new int[]{352, 240};
    public static final int[] SIZE_480X270 = new int[]{480, 270};
    public static final int[] SIZE_640X360 = new int[]{640, 360};
    public static final int[] SIZE_640X480 = new int[]{640, 480};
    public static final int[] SIZE_960X540 = new int[]{960, 540};

    //16:9
    public static final int[] SIZE_1280X720 = new int[]{1280, 720};
    public static final int[] SIZE_1920X1080 = new int[]{1920, 1080};

    //16:9
    public static final int[] SIZE_3840X2160 = new int[]{3840, 2160};

    /**
     * Order matters: the first loop in pickResolution stops at the first width that is too large,
     * so entries must stay sorted by non-decreasing width.
     */
    public static List<int[]> sizes = Arrays.asList(
                                                    SIZE_320X180,
                                                    SIZE_352X240,
                                                    SIZE_480X270,
                                                    SIZE_640X360,
                                                    SIZE_640X480,
                                                    SIZE_960X540,
                                                    SIZE_1280X720,
                                                    SIZE_1920X1080,
                                                    SIZE_3840X2160
                                                    );

    /**
     * 判断当前屏幕分辨率应该按照什么分辨率来采样
     *
     * @param screenW      当前屏幕分辨率的宽度
     * @param screenH      当前屏幕分辨率的高度
     * @param ratioOfScreenW       比例
     */
    public static int[] pickResolution(int screenW,int screenH, int ratioOfScreenW) {
        Log.d(TAG,"screenW = " + screenW + " screenH = " + screenH + " ratioOfScreenW = " + ratioOfScreenW);
        // Integer division, so ratioOfScreenW must be nonzero; e.g. 1920x1080 with ratio 2 gives
        // 960x540.
        int preferWidth = screenW / ratioOfScreenW;
        int preferHeight = screenH / ratioOfScreenW;
        Log.d(TAG, "preferWidth is " +preferWidth);
        Log.d(TAG, "preferHeight is " +preferHeight);

        int firstIndex = -1;
        // Leaves firstIndex at the last entry not wider than preferWidth; for 960 that is index 5
        // (960x540), because 1280 ends the loop.
        for (int i = 0; i < sizes.size(); i++) {
            int width = sizes.get(i)[0];
            if (width <= preferWidth) {
                firstIndex = i;
            } else {
                break;
            }
        }
        Log.d(TAG, "index is " +firstIndex);
        int index = -1;
        if (firstIndex > -1) {
            // Steps toward smaller entries until one is not taller than preferHeight; e.g. a
            // preferred 700x300 stops the first loop at 640x480, then skips heights 480 and 360
            // and settles on 480x270.
            for (int i = firstIndex; i >= 0; i--) {
                int height = sizes.get(i)[1];
                if (height <= preferHeight) {
                    index = i;
                    break;
                }
            }
        } else {
            // Even the narrowest width, 320, is wider than preferred.
            return null;
        }
        Log.d(TAG, "indexSec is " +index);

        int[] size = null;
        // Index is still -1 when preferHeight is below 180, so the result is null in that case
        // too.
        if (index > -1) {
            size = sizes.get(index);
        }
        return size;
    }
}
