/*
 * Accepts a camera2 Size whose aspect ratio equals the target's and whose area is no larger.
 */
package app.camera.callback;

import android.graphics.Point;
import android.util.Size;

import common.filter.CellFilter;

public class Camera2PreviewSizeFilter implements CellFilter {
    public final Point size;

    public Camera2PreviewSizeFilter(Point size) {
        this.size = size;
    }

    @Override
    public boolean apply(Object that) {
        Size s = (Size) that;
        float ratio1 = (float) size.x / (float) size.y;
        float ratio2 = (float) s.getWidth() / (float) s.getHeight();
        // Exact float equality holds for equal ratios: with target 1280x720, 960x540 passes,
        // 1920x1080 fails on area and 640x480 fails on ratio.
        return (ratio1 == ratio2) &&
                (s.getWidth() * s.getHeight() <= (size.x * size.y));
    }
}
