package app.svc.call.bitmap;

import android.graphics.Bitmap;

import lib.common.util.collect.Buffers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache {

    /**
     * One shared instance for the whole process.
     */
    public static BitmapCache instance = new BitmapCache();
    public Map<Integer, Bitmap> bitmaps = new ConcurrentHashMap<Integer, Bitmap>();
    public static int count = 0;
    public List<Listener> listeners = Buffers.newList();

    /**
     * Drops the bitmaps that were recycled, so readers of bitmaps never draw a recycled one, then
     * notifies the listeners.
     */
    public void reload() {
        for (Map.Entry<Integer, Bitmap> entry : bitmaps.entrySet()) {
            if (entry.getValue().isRecycled()) {
                bitmaps.remove(entry.getKey(), entry.getValue());
            }
        }
        onUpdate();
    }

    /**
     * Notifies listeners in list order on the calling thread.
     */
    public void onUpdate() {
        for (Listener l : listeners) {
            l.onUpdate();
        }
    }

    public interface Listener {
        void onUpdate();
    }

}
