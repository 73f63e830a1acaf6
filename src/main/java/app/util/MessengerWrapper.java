/*
 * Sends requests to a remote service through a Messenger built on the given IBinder, one Message
 * per call, and every request goes through sendMessage.
 */
package app.util;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.poly.polyrtcsdk.data.SDKMsg;

import java.util.HashMap;

import rpm.sdk.data.MakeCallParam;

public class MessengerWrapper {
    public Messenger messenger;

    public MessengerWrapper(IBinder iBinder) {
        messenger = new Messenger(iBinder);
    }

    public boolean sendMessage(Message message) {
        try {
            // A RemoteException is logged and turned into false. The register, unregister and
            // make-call senders return that result, while setDevicesUuid drops it.
            messenger.send(message);
        } catch (RemoteException e) {
            Log.e("ServiceWrap", "send message failed", e);
            return false;
        }

        return true;
    }

    public boolean sendUnregister(Messenger messenger) {
        Message msg = Message.obtain();
        msg.what = SDKMsg.UNREG;
        // replyTo carries the caller's Messenger to the service; it is the only content this
        // message has besides its what code.
        msg.replyTo = messenger;
        return sendMessage(msg);
    }

    public boolean sendRegister(Messenger messenger) {
        Message message = Message.obtain();
        message.what = SDKMsg.REG;
        message.replyTo = messenger;
        return sendMessage(message);
    }

    public boolean sendMakeCall(MakeCallParam param) {
        Message message = Message.obtain();
        message.what = SDKMsg.MAKE_CALL;
        // getData creates an empty Bundle when the message has none, so the call parameters end up
        // under EXTRA_DATA in a fresh bundle.
        Bundle bundle = message.getData();
        bundle.putParcelable(SDKMsg.Keys.EXTRA_DATA, param);
        message.setData(bundle);
        return sendMessage(message);
    }

    public void setDevicesUuid(String uuid) {
        Log.d("ServiceWrap", "settDevicesUUID: devicesUUID = " + uuid);
        Message message = Message.obtain();
        message.what = SDKMsg.USER_DEVICE_UUID;
        Bundle bundle = message.getData();
        // The UUID is wrapped in a map under the key "deviceUUID" and sent as a Serializable.
        HashMap map = new HashMap(2);
        map.put("deviceUUID", uuid);
        bundle.putSerializable(SDKMsg.Keys.EXTRA_DATA, map);
        sendMessage(message);
    }
}
