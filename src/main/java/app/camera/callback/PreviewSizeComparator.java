/*
 * Orders camera2 sizes by area, smallest first, breaking ties by width; for example 1024x900 sorts
 * before 1280x720, both being 921600 pixels.
 */
package app.camera.callback;

import android.util.Size;

import java.util.Comparator;

public class PreviewSizeComparator implements Comparator {
    public PreviewSizeComparator() {
    }

    public final int area(Size s) {
        return s.getHeight() * s.getWidth();
    }

    @Override
    public int compare(Object o1, Object o2) {
        Size s1 = (Size) o1;
        Size s2 = (Size) o2;
        int result = area(s1) - area(s2);
        return result == 0 ? s1.getWidth() - s2.getWidth() : result;
    }
}
