/*
 * Listens for telephony broadcasts and tells an AudioHandler when a cellular call begins or ends.
 * A latch flag makes sure each change is reported only once. Ringing or off-hook reports the
 * start. Idle restores the audio mode and then reports the end.
 */
package call.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.audio.AudioHandler;

public class PhoneStateReceiver extends BroadcastReceiver {
    public final String tag = PhoneStateReceiver.class.toString();
    public AudioHandler listener = null;
    /**
     * Latch flag: true from the first ringing or off-hook state until the phone is idle again.
     */
    public boolean m_bOffHooked = false;

    public PhoneStateReceiver(AudioHandler listener) {
        // If listener is null, the field stays null.
        if( null != listener ){
            this.listener = listener;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Outgoing-call broadcasts are only logged. Every other action reads the current state
        // from TelephonyManager.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            Log.i( tag, "new outgoing call");
        } else {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE);

            Log.i( tag, "current phone call state is " + telephony.getCallState() + " m_bOffHooked = " + m_bOffHooked);

            switch (telephony.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                     // A ringing state followed by off-hook for the same call arrives here twice.
                     // The flag lets only the first one call handlePhoneCall(true).
                     if (!m_bOffHooked) {
                         m_bOffHooked = true;
                         listener.handlePhoneCall(true);
                     }
                     break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Idle without an earlier ringing or off-hook state does nothing.
                    if (m_bOffHooked) {
                        m_bOffHooked = false;
                        // The audio mode is set for a plugged headset before the listener is told
                        // that the call has ended.
                        listener.setAudioModeIfHeadsetPlugged();
                        listener.handlePhoneCall(false);
                    }
                    break;
            }
        }
    }
}
