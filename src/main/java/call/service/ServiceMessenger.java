/*
 * Turns app requests into Android Messages and passes them to a MessengerWrapper for the SDK
 * service. These requests cover mute, camera type, login, password change, log collection, logout
 * and calls. Most methods put an SDKMsg code in what. The payload goes in obj, or in the data
 * Bundle under SDKMsg.Keys.EXTRA_DATA as a serializable HashMap. The message is sent only if the
 * wrapper is not null. makeCall and makeUrlCall do not build a Message; they pass a MakeCallParam
 * to sendMakeCall. The login-type methods read the server address from SvcSettings and stop early
 * when it or a required value is empty. One shared instance is created lazily by getInstance.
 */
package call.service;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.poly.polyrtcsdk.data.SDKMsg;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;

import app.settings.SvcSettings;
import app.util.MessengerWrapper;
import rpm.sdk.data.AppStatus;
import rpm.sdk.data.CallType;
import rpm.sdk.data.MakeCallParam;

public class ServiceMessenger
{
    public static ServiceMessenger instance = null;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static ServiceMessenger getInstance()
    {
        if (null == instance)
        {
            instance = new ServiceMessenger();
        }
        return instance;
    }

    public ServiceMessenger()
    {
        new HashMap<>();
    }

    public void setVideoMute(MessengerWrapper messengerAPI, boolean muting) {
        Log.d("Utility", "setVideoMute isMute = " + muting);
        if (null != messengerAPI) {
            Message r = Message.obtain();
            r.what = SDKMsg.SET_VIDEO_MUTE;
            // The boolean is autoboxed, so the receiver gets a Boolean in obj.
            r.obj = muting;
            messengerAPI.sendMessage(r);
        }
    }

    /**
     * Audio and video mute are reported together in one map under the keys muteAudio and
     * muteVideo.
     */
    public void setMuteState(MessengerWrapper messengerAPI, boolean muteAudio, boolean muteVideo) {
        if (null != messengerAPI) {
            Message r = Message.obtain();
            r.what = SDKMsg.MUTE_STATE_REPORT;
            HashMap<String, Boolean> data = new HashMap<>(2);
            data.put("muteAudio", muteAudio);
            data.put("muteVideo", muteVideo);
            r.getData().putSerializable(SDKMsg.Keys.EXTRA_DATA, data);
            messengerAPI.sendMessage(r);
        }
    }

    /**
     * obj carries JSON text. For example, muting true gives { "user_audio_mute": true }.
     */
    public void setAudioMute(MessengerWrapper messengerAPI, boolean muting) {
        Log.d("Utility", "setAudioMute isMute = " + muting);
        if (null != messengerAPI) {
            Message r = Message.obtain();
            r.what = SDKMsg.USER_SWITCH_MUTE;
            r.obj = new String("{ \"user_audio_mute\": " + String.valueOf(muting) + " }" );
            messengerAPI.sendMessage(r);
        }
    }

    public void setCameraType(MessengerWrapper messengerAPI, boolean uvcCamera) {
        if (null != messengerAPI) {
            Message r = Message.obtain();
            r.what = SDKMsg.NOTIFY_CAMERA_TYPE;
            // obj is Boolean true for a UVC camera and false otherwise.
            r.obj = new Boolean(uvcCamera);
            messengerAPI.sendMessage(r);
        }
    }

    public void requestRegisterInfo(MessengerWrapper messengerAPI) {
        if (null != messengerAPI) {
            Message r = Message.obtain();
            r.what = SDKMsg.GET_REGISTER_INFO;
            messengerAPI.sendMessage(r);
        }
    }

    /**
     * A null argument is ignored. An IOException is printed and swallowed, while other exceptions
     * still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable == null)
                return;
            closeable.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void dropCall(Context context, MessengerWrapper messengerAPI) {
        Log.d("Utility", "dropCall service = " + messengerAPI);
        if (null != messengerAPI) {
            Message r = Message.obtain();
            r.what = SDKMsg.DROP_CALL;
            messengerAPI.sendMessage(r);
        }
    }

    public void collectLogs(Context context, MessengerWrapper messengerAPI) {
        Log.d("Utility", "service = " + messengerAPI);
        if (null != messengerAPI) {
            Log.i("ServiceWrap", "collectLogs");
            Message r = Message.obtain();
            r.what = SDKMsg.START_COLLECT_LOG;
            messengerAPI.sendMessage(r);
        }
    }

    /**
     * Hand passcode to service
     *
     * @param messengerAPI
     * @param passcode
     */
    public void sendPasscode(MessengerWrapper messengerAPI, String passcode) {
        if (null != messengerAPI) {
            Message r = Message.obtain();
            r.what = SDKMsg.SVC_PASSCODE_SEND;
            // The map has the single key svc_passcode_input. The passcode is not checked, so null
            // or empty values are sent as they are.
            HashMap params = new HashMap<String, String>(1);
            params.put("svc_passcode_input", passcode);
            r.getData().putSerializable(SDKMsg.Keys.EXTRA_DATA, params);
            messengerAPI.sendMessage(r);
        }
    }

    public void makeCall(Context context, String meetingId, String displayName, int bitrate, AppStatus appStatus, MessengerWrapper messengerAPI, int txRate, int rxRate) {
        // Needs a non-empty meeting id. The URL slot is sent empty, mirroring makeUrlCall, which
        // fills the URL and leaves the meeting id empty.
        if (meetingId != null && !meetingId.isEmpty() && messengerAPI != null) {

            Log.d("Utility", "makeCall");
            // The call type is always the SVC ordinal.
            MakeCallParam callParam = new MakeCallParam(meetingId, "", txRate, rxRate, displayName, bitrate, CallType.CALL_TYPE_SVC.ordinal());
            // The arguments go to MakeCallParam in this order: meeting id, URL, txRate, rxRate,
            // display name, bitrate, call type.
            messengerAPI.sendMakeCall(callParam);
        }
    }

    public void requestLoginStatus(Context context, MessengerWrapper messengerAPI) {
        if (null != messengerAPI) {
            Message r = Message.obtain();
            r.what = SDKMsg.USER_LOGIN_STATUS;

            // The map stays empty, so the receiver works from the USER_LOGIN_STATUS code alone.
            HashMap<String, Object> json = new HashMap<String, Object>(2);
            r.getData().putSerializable(SDKMsg.Keys.EXTRA_DATA, json);
            messengerAPI.sendMessage(r);
        }
    }

    public void logout( Context context, MessengerWrapper service){
        if( null != service ){
            Message r = Message.obtain();
            r.what = SDKMsg.USER_LOGOUT;
            service.sendMessage( r );
        }
    }

    /**
     * makeCallDelay sends only the MAKE_CALL_DELAY code, with no payload.
     */
    public void makeCallDelay( MessengerWrapper service){
        if( null != service ){
            Message r = Message.obtain();
            r.what = SDKMsg.MAKE_CALL_DELAY;
            service.sendMessage( r );
        }
    }

    public void makeUrlCall(Context context, String url, String displayName, int bitrate, AppStatus appStatus, MessengerWrapper messengerAPI, int txRate, int rxRate) {
        // A URL call needs a non-empty URL. It sends an empty meeting id, the reverse of makeCall.
        if (url != null && url.length() != 0 && messengerAPI != null ) {
            Log.d("Utility", "makeUrlCall");

            MakeCallParam urlCallParam = new MakeCallParam( "", url, txRate, rxRate, displayName, bitrate, CallType.CALL_TYPE_SVC.ordinal());
            messengerAPI.sendMakeCall(urlCallParam);
        }
    }

    public void verifyUser(Context context, MessengerWrapper messengerAPI, String userName) {
        // The server address always comes from settings, not from the caller.
        String ipAddress = SvcSettings.getInstance(context).serverAddress;
        Log.d("Utility", "verifyUser ipAddress is " + ipAddress);
        // The checks run in order: address, then user name, then wrapper. The first one that fails
        // logs a message and returns, so nothing is sent.
        if (ipAddress.isEmpty()) {
            Log.d("Utility", "verifyUser ipAddress is empty");
            return;
        }

        if (userName == null || userName.isEmpty()) {
            Log.d("Utility", "verifyUser userName is empty");
            return;
        }

        if (null != messengerAPI) {
            Log.d("ServiceWrap", "verifyUser: ipAddress: " + ipAddress + ", userName: " + userName );
            Message r = Message.obtain();
            r.what = SDKMsg.VERIFY_USER;
            HashMap<String, Object> json = new HashMap<String, Object>(2);
            json.put("ipAddress", ipAddress);
            json.put("userName", userName);
            r.getData().putSerializable(SDKMsg.Keys.EXTRA_DATA, json);
            messengerAPI.sendMessage(r);
        }
    }

    public void loginWithUserToken(Context context, MessengerWrapper messengerAPI, String userToken) {
        String ipAddress = SvcSettings.getInstance(context).serverAddress;
        Log.d("Utility", "login ipAddress is " + ipAddress);
        if (ipAddress.isEmpty()) {
            Log.d("Utility", "loginWithUserToken ipAddress is empty");
            return;
        }

        // An empty or null token stops the login before any message is built.
        if (userToken == null || userToken.isEmpty()) {
            Log.d("Utility", "loginWithUserToken token is empty");
            return;
        }

        if (null != messengerAPI) {
            Message r = Message.obtain();
            r.what = SDKMsg.USER_LOGIN_WITH_USER_TOKEN;
            HashMap<String, Object> json = new HashMap<String, Object>(2);
            json.put("ipAddress", ipAddress);
            json.put("userToken", userToken);
            r.getData().putSerializable(SDKMsg.Keys.EXTRA_DATA, json);
            messengerAPI.sendMessage(r);
        }
    }

    public void login(Context context, MessengerWrapper messengerAPI, String userName, String password) {
        String ipAddress = SvcSettings.getInstance(context).serverAddress;

        Log.d("Utility", "login ipAddress is " + ipAddress);
        if (ipAddress.isEmpty()) {
            Log.d("Utility", "login ipAddress is empty");
            return;
        }

        if (userName == null || userName.isEmpty()) {
            Log.d("Utility", "login userName is empty");
            return;
        }

        // All three values must be non-empty. The map holds ipAddress, userName and password.
        if (password == null || password.isEmpty()) {
            Log.d("Utility", "login password is empty");
            return;
        }

        if (null != messengerAPI) {
            Message r = Message.obtain();
            r.what = SDKMsg.USER_LOGIN;
            HashMap<String, Object> json = new HashMap<String, Object>(2);
            json.put("ipAddress", ipAddress);
            json.put("userName", userName);
            json.put("password", password);
            r.getData().putSerializable(SDKMsg.Keys.EXTRA_DATA, json);
            messengerAPI.sendMessage(r);
        }
    }

    public void changeUserPassword(Context context, MessengerWrapper messengerAPI, String userName, String currentPassword, String newPassword) {
        String ipAddress = SvcSettings.getInstance(context).serverAddress;
        Log.d("Utility", "changeUserPassword ipAddress is " + ipAddress);
        if (ipAddress.isEmpty()) {
            Log.d("Utility", "changeUserPassword ipAddress is empty");
            return;
        }

        if (userName == null || userName.isEmpty()) {
            Log.d("Utility", "changeUserPassword userName is empty");
            return;
        }

        // Only the user name and the new password are checked. currentPassword is sent as
        // oldPassword even when it is null or empty.
        if (newPassword == null || newPassword.isEmpty()) {
            Log.d("Utility", "changeUserPassword newPassword is empty");
            return;
        }

        if (null != messengerAPI) {

            Log.d("Utility", "changeUserPassword");
            Message r = Message.obtain();
            r.what = SDKMsg.CHANGE_USER_PASSWORD;
            HashMap<String, Object> json = new HashMap<String, Object>(4);
            json.put("ipAddress", ipAddress);
            json.put("userName", userName);
            json.put("oldPassword", currentPassword);
            json.put("newPassword", newPassword);
            r.getData().putSerializable(SDKMsg.Keys.EXTRA_DATA, json);
            messengerAPI.sendMessage(r);
        }
    }
}
