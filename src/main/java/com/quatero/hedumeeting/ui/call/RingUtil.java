/*
 * Plays a raw sound resource on a loop through MediaPlayer and tears it down again; beginToRing
 * hands back the player, which the caller keeps and later passes to releaseRingtone.
 */
package com.quatero.hedumeeting.ui.call;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.logging.Logger;

public final class RingUtil {

    private static final Logger LOGGER = Logger.getLogger(RingUtil.class.getName());

    public static MediaPlayer beginToRing(Context context, int resId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                LOGGER.severe(e.toString());
                // A player that failed to start is released at once and null is returned, so
                // callers get either a running player or null.
                releaseRingtone(mediaPlayer);
                mediaPlayer = null;
            }
        }

        return mediaPlayer;
    }

    public static void releaseRingtone(MediaPlayer player) {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }

}
