/*
 * Turns messages from the app and its clients into calls on the service, most of them named SDK
 * requests with their arguments converted to JSON. The handler runs on the thread passed in, and
 * handleMessage casts its first argument to the service also given to the base class. Queries for
 * statistics, register info, call rate, server status and micpod status read the synchronous SDK
 * reply, parse it and post it back through dispatchMessage. Other requests do not read the reply.
 * Codes with nothing to do, and unknown codes, return without effect.
 */
package app.battery;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ThreadedHandler;
import android.util.Log;

import com.poly.polyrtcsdk.data.ChannelStatList;
import com.poly.polyrtcsdk.data.SDKMsg;

import common.json.JsonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import rpm.sdk.data.CallInfo;
import rpm.sdk.data.DTMFParam;
import rpm.sdk.data.FECCParam;
import rpm.sdk.data.MakeCallParam;
import rpm.sdk.data.RecentCallQueryParam;
import rpm.sdk.data.RegisterServer;
import rpm.service.RpmService;
import rpm.thunder.app.Consts;
import rpm.thunder.app.svc.call.source.SvcLayoutUpdateRequest;
import rpm.thunder.config.SdkSettings;

public class RpmAppHandler extends ThreadedHandler {
    public RpmAppHandler(HandlerThread handlerThread, RpmService component) {
        super(handlerThread, component);
    }

    @Override
    public void handleMessage(Object obj, Message msg) {
        // The object argument must be the service; any other type throws ClassCastException.
        RpmService rpmService = (RpmService) obj;
        Log.d("RpmAppHandler", "handleMessage. msg=" + msg.toString());
        String callInfoJson = null;
        Message msg2;
        HashMap hashMap;
        // Codes are split over two switches: the outer one handles registration, calls and
        // statistics, and every other code falls to the inner switch.
        switch (msg.what) {
            case SDKMsg.UNREG:
                // msg.replyTo is the sender's Messenger and is what gets added or removed as a
                // listener.
                rpmService.removeListener(msg.replyTo);
                return;
            case SDKMsg.REG:
                rpmService.addListener(msg.replyTo);
                return;
            case SDKMsg.MAKE_CALL:
                Bundle data = msg.getData();
                // The parcelable under EXTRA_DATA must be a MakeCallParam; this call goes straight
                // to the service, not through sendSdkMessage.
                rpmService.launchCallWithoutSdk((MakeCallParam) data.getParcelable(SDKMsg.Keys.EXTRA_DATA));
                return;
            case SDKMsg.DROP_CALL:
                CallInfo dropCallInfo = (CallInfo) msg.getData().getParcelable(SDKMsg.Keys.EXTRA_DATA);
                // With no CallInfo, dropCall is sent with a null payload instead of JSON.
                if (dropCallInfo != null) {
                    callInfoJson = JsonUtil.toJson(dropCallInfo);
                }
                rpmService.sendSdkMessage("dropCall", callInfoJson);
                return;
            case SDKMsg.SET_CONFIG:
                // SET_CONFIG does nothing: break leaves the outer switch and the method ends.
                break;
            case SDKMsg.STATISTICS:
                Log.d("RpmAppHandler", "getStatistics...");
                // The statistics JSON comes back as the return value of sendSdkMessage.
                String statisticsRes = rpmService.sendSdkMessage("getStatistics", null);
                Log.d("RpmAppHandler", "getStatistics result:" + statisticsRes);
                // A null or empty reply sends nothing; otherwise the raw JSON goes out first as
                // TEST_COLLECT_STATISTICS, then parsed as ChannelStatList under STATISTICS.
                if (statisticsRes != null && !statisticsRes.isEmpty()) {
                    Message message = Message.obtain();
                    message.what = SDKMsg.TEST_COLLECT_STATISTICS;
                    Bundle response = new Bundle();
                    response.putString(SDKMsg.Keys.EXTRA_DATA, statisticsRes);
                    message.setData(response);
                    rpmService.dispatchMessage(message);
                    ChannelStatList channelStatList = JsonUtil.fromJson(statisticsRes, ChannelStatList.class);
                    if (channelStatList != null) {
                        Message message2 = Message.obtain();
                        message2.what = SDKMsg.STATISTICS;
                        Bundle statsResponse = new Bundle();
                        statsResponse.putParcelable(SDKMsg.Keys.EXTRA_DATA, channelStatList);
                        message2.setData(statsResponse);
                        rpmService.dispatchMessage(message2);
                        return;
                    }
                    // Reached when fromJson yields null; the raw-JSON message has already been
                    // dispatched.
                    Log.e("RpmAppHandler", "Can NOT create ChannelStatList.class, reason: args is null!");
                    return;
                }
                return;
            case SDKMsg.ANSWER_CALL:
                CallInfo answerCallInfo = (CallInfo) msg.getData().getParcelable(SDKMsg.Keys.EXTRA_DATA);
                // The CallInfo goes to toJson as found, without the null check used for dropCall.
                rpmService.sendSdkMessage("answerCall", JsonUtil.toJson(answerCallInfo));
                return;
            default:
                switch (msg.what) {
                    case SDKMsg.GET_APP_STATUS:
                        rpmService.sendAppStatusIfReady();
                        return;
                    case SDKMsg.QUERY_RECENT_CALL:
                        String paramJs = JsonUtil.toJson((RecentCallQueryParam) msg.getData().getParcelable(SDKMsg.Keys.EXTRA_DATA));
                        rpmService.sendSdkMessage("queryRecentCall", paramJs);
                        // break ends the inner switch and so the method, acting the same as
                        // return.
                        break;
                    case SDKMsg.GET_SETTING:
                        // The EXTRA_DATA value must be a HashMap; any other Serializable throws
                        // ClassCastException.
                        String syncRequest = JsonUtil.toJson((HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA));
                        String syncSetting = rpmService.sendSdkMessage("getSdkAppSyncSettings", syncRequest);
                        // The reply JSON is parsed into SdkSettings and handed straight to the
                        // service.
                        rpmService.notifySdkSettings(JsonUtil.fromJson(syncSetting, SdkSettings.class));
                        return;
                    case SDKMsg.SET_SETTING:
                        String settingJson = JsonUtil.toJson((HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA));
                        rpmService.sendSdkMessage("setSdkAppSyncSettings", settingJson);
                        return;
                    case SDKMsg.DTMF_KEY:
                        // DTMF and FECC parameters arrive in msg.obj, not in the Bundle used by
                        // most other cases.
                        String dtmf = JsonUtil.toJson((DTMFParam) msg.obj);
                        rpmService.sendSdkMessage("sendDTMFKey", dtmf);
                        return;
                    case SDKMsg.SET_CAPABILITIES:
                        rpmService.updateCapsConfig();
                        return;
                    case SDKMsg.QUERY_DIRECTORY:
                        String json = JsonUtil.toJson((HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA));
                        rpmService.sendSdkMessage("queryDir", json);
                        return;
                    case SDKMsg.SEND_FECC:
                        String paramJson = JsonUtil.toJson((FECCParam) msg.obj);
                        rpmService.sendSdkMessage("sendFECC", paramJson);
                        return;
                    case SDKMsg.GET_REGISTER_INFO:
                        msg2 = Message.obtain();
                        msg2.what = SDKMsg.GET_REGISTER_INFO;
                        // The reply is parsed as a generic map; the same object is both sent to
                        // listeners and read for number and username below.
                        Object registerInfo = JsonUtil.fromJson(rpmService.sendSdkMessage("getRegisterInfo", null), JsonUtil.MAP_TYPE);
                        // Message.getData() creates an empty Bundle when none is set, so
                        // putSerializable works on a freshly obtained Message.
                        msg2.getData().putSerializable(SDKMsg.Keys.EXTRA_DATA, (Serializable) registerInfo);
                        rpmService.dispatchMessage(msg2);
                        Map registerMap = (Map) registerInfo;
                        String number = "";
                        String userName = "";

                        // A missing map or key falls back to an empty string, so setUserName and
                        // setRegisteredNumber always receive a non-null value.
                        if (registerMap != null) {
                            number = registerMap.get("number") != null ? registerMap.get("number").toString() : number;
                            userName = registerMap.get("username") != null ? registerMap.get("username").toString() : userName;
                        }
                        rpmService.setUserName(userName);
                        rpmService.setRegisteredNumber(number);
                        break;

                    case SDKMsg.GET_MAX_CALL_RATE:
                        msg2 = Message.obtain();
                        msg2.what = SDKMsg.GET_MAX_CALL_RATE;
                        // The max call rate reply is parsed to a map and dispatched under the same
                        // code, with no further checks.
                        msg2.getData().putSerializable(SDKMsg.Keys.EXTRA_DATA, (Serializable) JsonUtil.fromJson(rpmService.sendSdkMessage("getMaxCallRate", null), JsonUtil.MAP_TYPE));
                        rpmService.dispatchMessage(msg2);
                        return;
                    case SDKMsg.GET_SERVER_STATUS:

                        String serverStatusJson = rpmService.sendSdkMessage("getServerStatus", null);
                        // A null or empty reply, a parse exception and a null parse result all end
                        // the method without dispatching anything.
                        if (serverStatusJson != null && !serverStatusJson.isEmpty()) {
                            RegisterServer serverStatus;
                            try {
                                // This is the only fromJson call in the handler wrapped in try, so
                                // here a bad reply is logged rather than thrown.
                                serverStatus = JsonUtil.fromJson(serverStatusJson, RegisterServer.class);
                            } catch (Exception exc) {
                                exc.printStackTrace();
                                serverStatus = null;
                            }
                            if (serverStatus != null) {
                                Message message5 = Message.obtain();
                                message5.what = SDKMsg.GET_SERVER_STATUS;
                                Bundle statusBundle = new Bundle();
                                statusBundle.putParcelable(SDKMsg.Keys.EXTRA_DATA, serverStatus);
                                message5.setData(statusBundle);
                                rpmService.dispatchMessage(message5);
                                return;
                            }
                            break;
                        }
                        break;

                    case SDKMsg.SET_VIDEO_MUTE:
                        // msg.obj becomes the muted value of a one-key map, e.g. obj true is sent
                        // as {"muted":true}.
                        hashMap = new HashMap();
                        hashMap.put("muted", msg.obj);
                        rpmService.sendSdkMessage("muteLocalVideo", JsonUtil.toJson(hashMap));
                        return;
                    case SDKMsg.USER_SWITCH_MUTE:
                        // Here msg.obj must already be the String payload; it is sent as is, not
                        // converted to JSON.
                        rpmService.sendSdkMessage("muteLocalAudio", (String) msg.obj);
                        return;
                    case SDKMsg.MAKE_CALL_DELAY:
                        rpmService.placePendingCall();
                        return;
                    case SDKMsg.SET_CAM_MOTION:
                        rpmService.sendSdkMessage("setCamMotion", JsonUtil.toJson((FECCParam) msg.obj));
                        return;
                    case SDKMsg.START_LOOPBACK_TEST:
                        rpmService.sendSdkMessage("startLoopbackTest", (String) msg.obj);
                        return;
                    case SDKMsg.STOP_LOOPBACK_TEST:
                        // Once stop is sent, POST_STOP_LOOPBACK_TEST is dispatched carrying only
                        // its what code.
                        rpmService.sendSdkMessage("stopLoopbackTest", (String) msg.obj);
                        Message message6 = Message.obtain();
                        message6.what = SDKMsg.POST_STOP_LOOPBACK_TEST;
                        rpmService.dispatchMessage(message6);
                        return;
                    case SDKMsg.SET_LOCALE:
                        // arg1 carries the language as an int.
                        rpmService.setLanguage(msg.arg1);
                        return;
                    case SDKMsg.SET_CAM_ON_PARAM:
                        rpmService.sendSdkMessage("setCamOnParam", null);
                        return;
                    case SDKMsg.GET_MICPOD_STATUS:
                        String micpodInfo = rpmService.sendSdkMessage("getIoMicpodInfo", null);
                        Message message7 = Message.obtain();
                        message7.what = SDKMsg.GET_MICPOD_STATUS;
                        message7.getData().putSerializable(SDKMsg.Keys.EXTRA_DATA, (Serializable) JsonUtil.fromJson(micpodInfo, JsonUtil.MAP_TYPE));
                        rpmService.dispatchMessage(message7);
                        return;
                    case SDKMsg.SEND_SHUT_DOWN_STATUS:
                        // An empty string, not null, is sent as the payload; logout and
                        // loginStatus do the same.
                        rpmService.sendSdkMessage("sendShutDownStatus", "");
                        return;
                    case SDKMsg.SEND_SOFTWARE_UPGRADE_STATUS:
                        // arg1 is an ordinal into SoftwareUpgradeStatus.values(); a value outside
                        // that range, such as -1, throws ArrayIndexOutOfBoundsException.
                        rpmService.sendSoftUpdateStatus(Consts.SoftwareUpgradeStatus.values()[msg.arg1]);
                        return;
                    case SDKMsg.ADD_REMOTE_CONTACT:
                        hashMap = (HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA);
                        Log.d("RpmAppHandler", "new contact = " + JsonUtil.toJson(hashMap));
                        // The map is converted to JSON twice, once for the log line and once for
                        // the request; break then ends the method.
                        rpmService.sendSdkMessage("addRemoteContact", JsonUtil.toJson(hashMap));
                        break;
                    case SDKMsg.QUERY_REMOTE_DIRECTORY:
                        rpmService.sendSdkMessage("queryRemoteDir", JsonUtil.toJson((HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA)));
                        return;
                    case SDKMsg.UPDATE_REMOTE_CONTACTS:
                        // UPDATE_REMOTE_CONTACTS is accepted with no action.
                        return;
                    case SDKMsg.SET_CALLACTIVITY_FINISH:
                        rpmService.onCallActivityFinish();
                        return;
                    case SDKMsg.NOTIFY_CAMERA_TYPE:
                        hashMap = new HashMap();
                        // msg.obj becomes the isUVCCamera value in the same one-key-map form used
                        // for video mute.
                        hashMap.put("isUVCCamera", msg.obj);
                        rpmService.sendSdkMessage("notifyCameraTypeChanged", JsonUtil.toJson(hashMap));
                        return;
                    case SDKMsg.SVC_LAYOUT_UPDATE:
                        // The layout request in msg.obj is converted to JSON whole.
                        rpmService.sendSdkMessage("updateLayout", JsonUtil.toJson((SvcLayoutUpdateRequest) msg.obj));
                        return;
                    case SDKMsg.XMA_DOWNLOAD_STATE:
                        // arg1 equal to 1 means true; any other value, including 0, means false.
                        rpmService.setXmaDownloadState(msg.arg1 == 1);
                        return;
                    case SDKMsg.SVC_PASSCODE_SEND:
                        if (msg.getData() != null) {
                            // A missing EXTRA_DATA key gives a null map, which is passed to toJson
                            // as is.
                            rpmService.sendSdkMessage("setPasscodeResponse", JsonUtil.toJson((HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA)));
                            Log.d("RpmAppHandler", "SVC_PASSCODE_SEND");
                            return;
                        }
                        return;
                    case SDKMsg.VERIFY_USER:
                        // The same pattern serves verifyUser, changeUserPassword, login,
                        // loginWithUserToken and setUserDeviceUUID: the map from the Bundle is
                        // sent as JSON under each action name.
                        if (msg.getData() != null) {
                            HashMap verifyUserData = (HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA);
                            Log.d("RpmAppHandler", "VERIFY_USER");
                            rpmService.sendSdkMessage("verifyUser", JsonUtil.toJson(verifyUserData));
                            return;
                        }
                        return;
                    case SDKMsg.CHANGE_USER_PASSWORD:
                        if (msg.getData() != null) {
                            HashMap changePasswordData = (HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA);
                            Log.d("RpmAppHandler", "CHANGE_USER_PASSWORD");
                            rpmService.sendSdkMessage("changeUserPassword", JsonUtil.toJson(changePasswordData));
                            return;
                        }
                        return;
                    case SDKMsg.USER_LOGIN:
                        if (msg.getData() != null) {
                            HashMap loginData = (HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA);
                            Log.d("RpmAppHandler", "USER_LOGIN");
                            rpmService.sendSdkMessage("login", JsonUtil.toJson(loginData));
                            return;
                        }
                        return;
                    case SDKMsg.USER_LOGIN_WITH_USER_TOKEN:
                        if (msg.getData() != null) {
                            HashMap tokenLoginData = (HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA);
                            Log.d("RpmAppHandler", "USER_LOGIN_WITH_USER_TOKEN");
                            rpmService.sendSdkMessage("loginWithUserToken", JsonUtil.toJson(tokenLoginData));
                            return;
                        }
                        return;
                    case SDKMsg.USER_LOGOUT:
                        Log.d("RpmAppHandler", "USER_LOGOUT");
                        rpmService.sendSdkMessage("logout", "");
                        return;
                    case SDKMsg.USER_DEVICE_UUID:
                        if (msg.getData() != null) {
                            HashMap devicesUUID = (HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA);
                            Log.d("RpmAppHandler", "SDKMsg.USER_DEVICE_UUID: devicesUUID = " + JsonUtil.toJson(devicesUUID));
                            rpmService.sendSdkMessage("setUserDeviceUUID", JsonUtil.toJson(devicesUUID));
                            return;
                        }
                        return;
                    case SDKMsg.START_COLLECT_LOG:
                        // Log collection is started through the service, not through an SDK
                        // action.
                        rpmService.startLogThread();
                        return;
                    case SDKMsg.USER_LOGIN_STATUS:
                        Log.d("RpmAppHandler", "USER_LOGIN_STATUS");
                        rpmService.sendSdkMessage("loginStatus", "");
                        return;
                    case SDKMsg.MUTE_STATE_REPORT:
                        if (msg.getData() != null) {
                            HashMap muteStateData = (HashMap) msg.getData().getSerializable(SDKMsg.Keys.EXTRA_DATA);
                            rpmService.sendSdkMessage("sendMuteStateReport", JsonUtil.toJson(muteStateData));
                            Log.d("RpmAppHandler", "MUTE_STATE_REPORT");
                            return;
                        }
                        return;
                    case SDKMsg.TEST_SET_MEETING_PASSCODE:
                        Log.d("RpmAppHandler", "TEST_SET_MEETING_PASSCODE");
                        if (msg.getData() != null) {
                            // The passcode read from testMeetingPasscode is re-sent under
                            // svc_passcode_input with the action SVC_PASSCODE_SEND uses, e.g. 1234
                            // gives {"svc_passcode_input":"1234"}.
                            String testMeetingPasscode = msg.getData().getString("testMeetingPasscode");
                            Log.d("RpmAppHandler", "TEST_SET_MEETING_PASSCODE testMeetingPasscode = " + testMeetingPasscode);
                            hashMap = new HashMap(1);
                            hashMap.put("svc_passcode_input", testMeetingPasscode);
                            rpmService.sendSdkMessage("setPasscodeResponse", JsonUtil.toJson(hashMap));
                            Log.d("RpmAppHandler", "SVC_PASSCODE_SEND testPasscodeData = " + hashMap);
                            return;
                        }
                        return;
                    default:
                        // Unknown codes are ignored.
                        return;
                }
        }
    }
}
