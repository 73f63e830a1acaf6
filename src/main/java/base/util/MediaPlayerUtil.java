package base.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a raw resource with MediaPlayer and releases the player again.
 */
public final class MediaPlayerUtil {
    private MediaPlayerUtil() {
    }

    /**
     * Creates a player for the raw resource and starts it. Returns null when the resource can not
     * be played.
     */
    public static MediaPlayer create(Context context, int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player != null) {
            player.start();
        }
        return player;
    }

    public static void release(MediaPlayer player) {
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
    }
}
