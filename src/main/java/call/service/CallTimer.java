/*
 * Keeps the reason a call ended and sends a message through a MessengerWrapper when a timeout
 * fires. TimeoutTask calls sendTimeout from the Timer thread. sendTimeout builds a message with
 * the STATISTICS code and passes it to the callback it is given. cancelTimeout removes queued
 * messages with that code from the Handler passed to the constructor. reason starts at
 * REASON_UNKNOW, and resetReason sets it back to that value.
 */
package call.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.poly.polyrtcsdk.data.SDKMsg;

import app.util.MessengerWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class CallTimer
{
    public static final String tag = "b";

    public static enum CallEndReason {
        REASON_ABORTED,
        REASON_IGNORE,
        REASON_HANGUP,
        REASON_PEER_NOT_FOUND,
        REASON_NO_ANSWER,
        REASON_UNREACHABLE,
        REASON_ICE_OP_FAIL,
        REASON_BUSY,
        REASON_NETWORK_DISCONNECT,
        REASON_MCU_UNAVL,
        REASON_ALLOCATE_RES_FAIL,
        REASON_SECURITYDENIED,
        REASON_NO_PERMISSION,
        REASON_AUTH_FAIL,
        REASON_ADDR_INVALID,
        REASON_DEFLECTION,
        REASON_SERVER_REJECT,
        REASON_UNABLE_PROCESS,
        REASON_SERVER_ERR,
        REASON_INSUFFICIENT_BW,
        REASON_EXCEED_MAXIMUM_CALLS,
        REASON_UNKNOW,
        REASON_MEETING_NOT_EXIST,
        REASON_LOCKED,
        REASON_SERVER_UNREGISTERED,
        REASON_PASSCODE_FAILED,
        REASON_STACK_INITIALIZATION_FAIL,
        REASON_LOCAL_USER_NOT_FOUND,
        REASON_MAXIMUM;
    }

    public Timer timer = null;
    public TimerTask timerTask;
    public boolean active = false;

    /**
     * Holds the last end reason until resetReason is called.
     */
    public CallEndReason reason = CallEndReason.REASON_UNKNOW;

    public Handler handler = null;

    public CallTimer(Context context, Handler handler)
    {
        this.handler = handler;
    }

    public void resetReason()
    {
        reason = CallEndReason.REASON_UNKNOW;
    }

    // ================================================================================================================
    public final void sendTimeout(MessengerWrapper callback)
    {
        Message msg = Message.obtain();
        // timeout message
        msg.what = SDKMsg.STATISTICS;
        // A null callback means nothing is sent, and the message taken from the pool is not
        // recycled.
        if (null != callback)
        {
            callback.sendMessage(msg);
        }
    }

    public final void cancelTimeout()
    {
        // cancelTimeout does nothing if the CallTimer was built with a null handler.
        if (null != handler)
        {
            handler.removeMessages(SDKMsg.STATISTICS);
        }
    }
}
