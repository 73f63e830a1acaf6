/*
 * Same test as the camera2 filter, for legacy Camera.Size: equal aspect ratio and an area no
 * larger than the target; the local size shadows the field, so the target is this.size.
 */
package app.camera.callback;

import android.graphics.Point;
import android.hardware.Camera;

import common.filter.CellFilter;

public class CameraPreviewSizeFilter implements CellFilter {
    public final Point size;

    public CameraPreviewSizeFilter(Point size) {
        this.size = size;
    }

    @Override
    public boolean apply(Object that) {
        Camera.Size size = (Camera.Size) that;
        return ((float) this.size.x / (float) this.size.y == (float) size.width / (float) size.height) &&
                ((size.width * size.height) <= (this.size.x * this.size.y));
    }
}
