package app.battery;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ThreadedHandler;
import android.util.Log;

import com.poly.polyrtcsdk.data.ChannelStatList;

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

/**
 * Runs client requests on the handler thread. Each request becomes a named sdk call, and some
 * results are sent back to listeners as new messages.
 */
public class RpmAppHandler extends ThreadedHandler {
    public RpmAppHandler(HandlerThread handlerThread, RpmService component) {
        super(handlerThread, component);
    }

    @Override
    public void handleMessage(Object obj, Message msg) {
        // obj must be the RpmService; any other type makes this cast throw.
        RpmService rpmService = (RpmService) obj;
        Log.d("RpmAppHandler", "handleMessage. msg=" + msg.toString());
        String listToString = null;
        Message msg2;
        HashMap hashMap;
        switch (msg.what) {
            // Negative codes unregister (-2) or register (-1) the client messenger in replyTo.
            case -2:
                rpmService.removeListener(msg.replyTo);
                return;
            case -1:
                rpmService.addListener(msg.replyTo);
                return;
            case 1000:
                Bundle data = msg.getData();
                // Every Bundle payload in this handler uses this same key.
                String makeCallParam = "com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA";
                rpmService.launchCallWithoutSdk((MakeCallParam) data.getParcelable(makeCallParam));
                return;
            case 1001:
                CallInfo dropCallInfo = (CallInfo) msg.getData().getParcelable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA");
                // When no CallInfo is attached, dropCall is still sent, with null data.
                if (dropCallInfo != null) {
                    listToString = JsonUtil.toJson(dropCallInfo);
                }
                rpmService.sendSdkMessage("dropCall", listToString);
                return;
            case 1004:
                // 1004 is accepted but does nothing.
                break;
            case 1005:
                Log.d("RpmAppHandler", "getStatistics...");
                String statisticsRes = rpmService.sendSdkMessage("getStatistics", null);
                Log.d("RpmAppHandler", "getStatistics result:" + statisticsRes);
                // A null or empty result dispatches nothing.
                if (statisticsRes != null && !statisticsRes.isEmpty()) {
                    // Listeners get the raw JSON as 1500 before the parsed list is sent as 1005.
                    // If parsing returns null, only the 1500 message goes out.
                    Message message = Message.obtain();
                    message.what = 1500;
                    Bundle response = new Bundle();
                    response.putString("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA", statisticsRes);
                    message.setData(response);
                    rpmService.dispatchMessage(message);
                    ChannelStatList channelStatList = JsonUtil.fromJson(statisticsRes, ChannelStatList.class);
                    if (channelStatList != null) {
                        Message message2 = Message.obtain();
                        message2.what = 1005;
                        Bundle statsResponse = new Bundle();
                        statsResponse.putParcelable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA", channelStatList);
                        message2.setData(statsResponse);
                        rpmService.dispatchMessage(message2);
                        return;
                    }
                    Log.e("RpmAppHandler", "Can NOT create ChannelStatList.class, reason: args is null!");
                    return;
                }
                return;
            case 1006:
                CallInfo answerCallInfo = (CallInfo) msg.getData().getParcelable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA");
                rpmService.sendSdkMessage("answerCall", JsonUtil.toJson(answerCallInfo));
                return;
            // The inner switch continues the outer one. The codes are kept in a second switch, but
            // each case behaves as if it were in the first.
            default:
                switch (msg.what) {
                    case 1011:
                        rpmService.sendAppStatusIfReady();
                        return;
                    case 1013:
                        String paramJs = JsonUtil.toJson((RecentCallQueryParam) msg.getData().getParcelable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA"));
                        rpmService.sendSdkMessage("queryRecentCall", paramJs);
                        break;
                    case 1015:
                        String syncRequest = JsonUtil.toJson((HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA"));
                        String syncSetting = rpmService.sendSdkMessage("getSdkAppSyncSettings", syncRequest);
                        rpmService.notifySdkSettings(JsonUtil.fromJson(syncSetting, SdkSettings.class));
                        return;
                    case 1016:
                        String settingJson = JsonUtil.toJson((HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA"));
                        rpmService.sendSdkMessage("setSdkAppSyncSettings", settingJson);
                        return;
                    case 1018:
                        // 1018, 1024, 1036 and 1087 take their parameter object from msg.obj, not
                        // from the Bundle.
                        String dtmf = JsonUtil.toJson((DTMFParam) msg.obj);
                        rpmService.sendSdkMessage("sendDTMFKey", dtmf);
                        return;
                    case 1021:
                        rpmService.updateCapsConfig();
                        return;
                    case 1023:
                        String json = JsonUtil.toJson((HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA"));
                        rpmService.sendSdkMessage("queryDir", json);
                        return;
                    case 1024:
                        String paramJson = JsonUtil.toJson((FECCParam) msg.obj);
                        rpmService.sendSdkMessage("sendFECC", paramJson);
                        return;
                    case 1028:
                        msg2 = Message.obtain();
                        msg2.what = 1028;
                        // Listeners get the register map before the user name is stored, even when
                        // the map is null.
                        Object registerInfo = JsonUtil.fromJson(rpmService.sendSdkMessage("getRegisterInfo", null), JsonUtil.MAP_TYPE);
                        msg2.getData().putSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA", (Serializable) registerInfo);
                        rpmService.dispatchMessage(msg2);
                        Map registerMap = (Map) registerInfo;
                        String number = "";
                        String userName = "";

                        // A missing map or key falls back to an empty string, so setUserName and
                        // handleNoOpB always receive a non-null value.
                        if (registerMap != null) {
                            number = registerMap.get("number") != null ? registerMap.get("number").toString() : number;
                            userName = registerMap.get("username") != null ? registerMap.get("username").toString() : userName;
                        }
                        rpmService.setUserName(userName);
                        rpmService.handleNoOpB(number);
                        break;

                    case 1029:
                        msg2 = Message.obtain();
                        msg2.what = 1029;
                        msg2.getData().putSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA", (Serializable) JsonUtil.fromJson(rpmService.sendSdkMessage("getMaxCallRate", null), JsonUtil.MAP_TYPE));
                        rpmService.dispatchMessage(msg2);
                        return;
                    case 1030:

                        String orNull = rpmService.sendSdkMessage("getServerStatus", null);
                        // A null, empty or unparsable status dispatches nothing. Unlike 1005,
                        // parse errors are caught here.
                        if (orNull != null && !orNull.isEmpty()) {
                            RegisterServer serverStatus;
                            try {
                                serverStatus = JsonUtil.fromJson(orNull, RegisterServer.class);
                            } catch (Exception exc) {
                                exc.printStackTrace();
                                serverStatus = null;
                            }
                            if (serverStatus != null) {
                                Message message5 = Message.obtain();
                                message5.what = 1030;
                                Bundle array = new Bundle();
                                array.putParcelable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA", serverStatus);
                                message5.setData(array);
                                rpmService.dispatchMessage(message5);
                                return;
                            }
                            break;
                        }
                        break;

                    case 1031:
                        hashMap = new HashMap();
                        // msg.obj goes into the JSON unchanged under the key muted.
                        hashMap.put("muted", msg.obj);
                        rpmService.sendSdkMessage("muteLocalVideo", JsonUtil.toJson(hashMap));
                        return;
                    case 1032:
                        // For 1032, 1040 and 1041, msg.obj must be a String or null; any other
                        // type fails the cast.
                        rpmService.sendSdkMessage("muteLocalAudio", (String) msg.obj);
                        return;
                    case 1035:
                        rpmService.placePendingCall();
                        return;
                    case 1036:
                        rpmService.sendSdkMessage("setCamMotion", JsonUtil.toJson((FECCParam) msg.obj));
                        return;
                    case 1040:
                        rpmService.sendSdkMessage("startLoopbackTest", (String) msg.obj);
                        return;
                    case 1041:
                        rpmService.sendSdkMessage("stopLoopbackTest", (String) msg.obj);
                        // The 1210 message carries no data and is dispatched after
                        // stopLoopbackTest returns.
                        Message message6 = Message.obtain();
                        message6.what = 1210;
                        rpmService.dispatchMessage(message6);
                        return;
                    case 1045:
                        rpmService.setLanguage(msg.arg1);
                        return;
                    case 1056:
                        rpmService.sendSdkMessage("setCamOnParam", null);
                        return;
                    case 1057:
                        String orNull2 = rpmService.sendSdkMessage("getIoMicpodInfo", null);
                        Message message7 = Message.obtain();
                        message7.what = 1057;
                        message7.getData().putSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA", (Serializable) JsonUtil.fromJson(orNull2, JsonUtil.MAP_TYPE));
                        rpmService.dispatchMessage(message7);
                        return;
                    case 1060:
                        // An empty string, not null, is passed as data here and for logout and
                        // loginStatus.
                        rpmService.sendSdkMessage("sendShutDownStatus", "");
                        return;
                    case 1065:
                        // arg1 must be a valid ordinal of SoftwareUpgradeStatus; any other value
                        // throws ArrayIndexOutOfBoundsException.
                        rpmService.sendSoftUpdateStatus(Consts.SoftwareUpgradeStatus.values()[msg.arg1]);
                        return;
                    case 1066:
                        hashMap = (HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA");
                        Log.d("RpmAppHandler", "new contact = " + JsonUtil.toJson(hashMap));
                        rpmService.sendSdkMessage("addRemoteContact", JsonUtil.toJson(hashMap));
                        break;
                    case 1067:
                        rpmService.sendSdkMessage("queryRemoteDir", JsonUtil.toJson((HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA")));
                        return;
                    case 1069:
                        // 1069 is accepted but ignored.
                        return;
                    case 1078:
                        rpmService.handleNoOpC();
                        return;
                    case 1079:
                        hashMap = new HashMap();
                        hashMap.put("isUVCCamera", msg.obj);
                        rpmService.sendSdkMessage("notifyCameraTypeChanged", JsonUtil.toJson(hashMap));
                        return;
                    case 1087:
                        rpmService.sendSdkMessage("updateLayout", JsonUtil.toJson((SvcLayoutUpdateRequest) msg.obj));
                        return;
                    case 1209:
                        // Only arg1 == 1 means true; every other value means false.
                        rpmService.setXmaDownloadState(msg.arg1 == 1);
                        return;
                    case 1313:
                        if (msg.getData() != null) {
                            rpmService.sendSdkMessage("setPasscodeResponse", JsonUtil.toJson((HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA")));
                            Log.d("RpmAppHandler", "SVC_PASSCODE_SEND");
                            return;
                        }
                        return;
                    case 1318:
                        if (msg.getData() != null) {
                            HashMap triggerChangePasswordData = (HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA");
                            Log.d("RpmAppHandler", "VERIFY_USER");
                            rpmService.sendSdkMessage("verifyUser", JsonUtil.toJson(triggerChangePasswordData));
                            return;
                        }
                        return;
                    case 1319:
                        if (msg.getData() != null) {
                            HashMap triggerChangePasswordData2 = (HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA");
                            Log.d("RpmAppHandler", "CHANGE_USER_PASSWORD");
                            rpmService.sendSdkMessage("changeUserPassword", JsonUtil.toJson(triggerChangePasswordData2));
                            return;
                        }
                        return;
                    case 1320:
                        if (msg.getData() != null) {
                            HashMap loginData = (HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA");
                            Log.d("RpmAppHandler", "USER_LOGIN");
                            rpmService.sendSdkMessage("login", JsonUtil.toJson(loginData));
                            return;
                        }
                        return;
                    case 1321:
                        if (msg.getData() != null) {
                            HashMap loginData2 = (HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA");
                            Log.d("RpmAppHandler", "USER_LOGIN_WITH_USER_TOKEN");
                            rpmService.sendSdkMessage("loginWithUserToken", JsonUtil.toJson(loginData2));
                            return;
                        }
                        return;
                    case 1323:
                        Log.d("RpmAppHandler", "USER_LOGOUT");
                        rpmService.sendSdkMessage("logout", "");
                        return;
                    case 1324:
                        if (msg.getData() != null) {
                            HashMap devicesUUID = (HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA");
                            Log.d("RpmAppHandler", "SDKMsg.USER_DEVICE_UUID: devicesUUID = " + JsonUtil.toJson(devicesUUID));
                            rpmService.sendSdkMessage("setUserDeviceUUID", JsonUtil.toJson(devicesUUID));
                            return;
                        }
                        return;
                    case 1325:
                        rpmService.startLogThread();
                        return;
                    case 1332:
                        Log.d("RpmAppHandler", "USER_LOGIN_STATUS");
                        rpmService.sendSdkMessage("loginStatus", "");
                        return;
                    case 1337:
                        if (msg.getData() != null) {
                            HashMap muteStateData = (HashMap) msg.getData().getSerializable("com.poly.polyrtcsdk.data.SDKMsg.Keys.DATA");
                            rpmService.sendSdkMessage("sendMuteStateReport", JsonUtil.toJson(muteStateData));
                            Log.d("RpmAppHandler", "MUTE_STATE_REPORT");
                            return;
                        }
                        return;
                    case 1503:
                        Log.d("RpmAppHandler", "TEST_SET_MEETING_PASSCODE");
                        if (msg.getData() != null) {
                            String testMeetingPasscode = msg.getData().getString("testMeetingPasscode");
                            Log.d("RpmAppHandler", "TEST_SET_MEETING_PASSCODE testMeetingPasscode = " + testMeetingPasscode);
                            // The test passcode is wrapped under svc_passcode_input and sent as
                            // the same request as 1313.
                            hashMap = new HashMap(1);
                            hashMap.put("svc_passcode_input", testMeetingPasscode);
                            rpmService.sendSdkMessage("setPasscodeResponse", JsonUtil.toJson(hashMap));
                            Log.d("RpmAppHandler", "SVC_PASSCODE_SEND testPasscodeData = " + hashMap);
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
    }
}
