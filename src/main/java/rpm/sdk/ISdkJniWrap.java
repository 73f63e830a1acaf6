/*
 * Marks the seam between Java and a native SDK library: four native methods (start, stop,
 * setCodecType and java2sdk) run in native code, while five abstract methods (sdk2java, startSdk,
 * getDeviceModel, send and stopSdk) come from a concrete subclass. Data crosses as plain Strings
 * and one int, and the Java side checks none of it. The string constants name actions and
 * notifications; their values, not their Java names, are what a caller compares or passes. The
 * only Java logic is setCodec forwarding to the private native setter.
 */
package rpm.sdk;

/**
 * Abstract, so only a subclass instance exists at run time; the native methods are instance
 * methods, so each call hands that object to native code as its receiver.
 */
public abstract class ISdkJniWrap {
    public abstract String sdk2java(String className, String action);

    /**
     * Same json-in, String-out shape as the native start, so a subclass can wrap start with its
     * own steps; nothing here enforces that pairing.
     */
    public abstract String startSdk(String json);


    /**
     * JNI links this through a symbol built from package rpm.sdk, class ISdkJniWrap and the method
     * name, so renaming or moving any of them breaks the link unless the native side registers its
     * methods explicitly. Calling it before its library is loaded throws UnsatisfiedLinkError.
     */
    public native String start(String json);

    public native String stop(String json);

    public abstract String getDeviceModel();
    /**
     * Private, so callers and subclasses reach it only through setCodec; JNI binds by name
     * regardless of access, so this modifier changes Java visibility only, not the native symbol.
     */
    private native void setCodecType(int codec);

    /**
     * Forwards the int unchanged with no range check, so any value reaches native code as is.
     */
    public void setCodec(int codec) {
        setCodecType(codec);
    }

    /**
     * Takes an action and a message in the same shape as java2sdk, which lets a subclass route it
     * there, though nothing here requires it.
     */
    public abstract String send(String action, String msg);
    public abstract String stopSdk(String json);

    /**
     * Only string values cross into native code: passing FUNCTION_DROP_CALL as action sends the
     * literal "dropCall", and renaming the Java constant leaves that literal unchanged.
     */
    public native String java2sdk(String action, String msg);

    /*
     * Constants for SDK interaction
     */

    public static final String FUNCTION_LOGIN                           = "login";
    /**
     * Command names. As compile-time constants these are copied into every class that uses them,
     * so changing a value needs those classes recompiled too. Several names differ from their
     * values, e.g. FUNCTION_QUERY_DIRECTORY is "queryDir" and FUNCTION_SET_SETTINGS is
     * "setSdkAppSyncSettings", so search by value when following a message.
     */
    public static final String FUNCTION_MAKE_CALL                       = "makeCall";
    /**
     * Its value starts with "on" like the notification names below, though it sits among the
     * commands, so a prefix alone does not tell which block a value belongs to.
     */
    public static final String FUNCTION_MAKE_CALL_REST                  = "onMakeCallFromRest";
    public static final String FUNCTION_UPDATE_LAYOUT                   = "updateLayout";
    public static final String FUNCTION_SET_CAPS_CONFIG                 = "setCapsConfig";
    public static final String FUNCTION_DROP_CALL                       = "dropCall";
    public static final String FUNCTION_GET_STATISTICS                  = "getStatistics";
    public static final String FUNCTION_ANSWER_CALL                     = "answerCall";
    /**
     * The name says switch mute but the value is "muteLocalAudio", matching the muteLocal prefix
     * of the video constant below.
     */
    public static final String FUNCTION_USER_SWITCH_MUTE                = "muteLocalAudio";
    public static final String FUNCTION_SET_VIDEO_MUTE                  = "muteLocalVideo";
    public static final String FUNCTION_SET_PASSCODE_RSP                = "setPasscodeResponse";
    public static final String FUNCTION_LOGOUT                          = "logout";
    public static final String FUNCTION_ADD_REMOTE_CONTACT              = "addRemoteContact";
    public static final String FUNCTION_UPDATE_REMOTE_CONTACT           = "updateRemoteContact";
    public static final String FUNCTION_QUERY_DIRECTORY                 = "queryDir";
    public static final String FUNCTION_QUERY_REMOTE_DIRECTORY          = "queryRemoteDir";
    public static final String FUNCTION_QUERY_RECENT_CALL               = "queryRecentCall";
    public static final String FUNCTION_SEND_DTMF_KEY                   = "sendDTMFKey";
    public static final String FUNCTION_START_LOOPBACK_TEST             = "startLoopbackTest";
    public static final String FUNCTION_STOP_LOOPBACK_TEST              = "stopLoopbackTest";
    public static final String FUNCTION_SET_SLEEP_TIMEOUT               = "setSleepTimeout";
    public static final String FUNCTION_PREPARE_SYSTEM_LOG              = "prepareSystemLog";
    public static final String FUNCTION_GET_ARXCNT                      = "getArxCnt";
    public static final String FUNCTION_SET_CAM_MOTION                 = "setCamMotion";
    public static final String FUNCTION_SET_CAM_ON_PARAM                = "setCamOnParam";
    public static final String FUNCTION_VERIFY_USER                     = "verifyUser";
    public static final String FUNCTION_SET_SETTINGS                    = "setSdkAppSyncSettings";
    public static final String FUNCTION_GET_SETTINGS                    = "getSdkAppSyncSettings";
    public static final String FUNCTION_CHANGE_USER_PASSWORD            = "changeUserPassword";
    public static final String FUNCTION_SEND_FECC                       = "sendFECC";
    public static final String FUNCTION_GET_REGISTER_INFO               = "getRegisterInfo";
    public static final String FUNCTION_GET_MAX_CALL_RATE               = "getMaxCallRate";
    public static final String FUNCTION_GET_IO_MICPOD_INFO              = "getIoMicpodInfo";
    public static final String FUNCTION_GET_SERVER_STATUS               = "getServerStatus";
    public static final String FUNCTION_SEND_SHUTDOWN_STATUS            = "sendShutDownStatus";
    public static final String FUNCTION_SEND_SOFT_UPDATE_STATUS         = "sendSoftUpdateStatus";
    public static final String FUNCTION_LOGIN_STATUS                    = "loginStatus";
    public static final String FUNCTION_SET_NTP_SERVER                  = "setNtpServer";
    public static final String FUNCTION_SET_TIMEZONE                    = "setTimeZone";
    public static final String FUNCTION_SET_TIME                        = "setTime";
    public static final String FUNCTION_SET_TIME_SYNC                   = "setTimeSync";
    public static final String FUNCTION_SET_MICPOD_LED                  = "setMicpodLed";
    public static final String FUNCTION_LOGIN_WITH_USER_TOKEN           = "loginWithUserToken";
    public static final String FUNCTION_SET_USER_DEVICE_UUID            = "setUserDeviceUUID";
    public static final String FUNCTION_SET_EXPORT_LOG_COMPLETE_STATUS  = "setExportLogCompleteStatus";
    public static final String FUNCTION_SET_LANGUAGE                    = "setLanguage";
    /**
     * This value and the next use a notify prefix rather than the on prefix of the callbacks, yet
     * both sit among the commands.
     */
    public static final String FUNCTION_CAMERA_TYPE_CHANGED            = "notifyCameraTypeChanged";
    public static final String FUNCTION_HDMI_STATE_CHANGED              = "notifyHDMIStateChanged";
    public static final String FUNCTION_SET_CUSTOM_BACKGROUND           = "onSetCustomBackground";
    public static final String FUNCTION_SEND_MUTE_STATE_REPORT         = "sendMuteStateReport";

    /**
     * Notification names. Values are compared exactly as written, so a change in spelling, as in
     * "onIncommingCall" or "onTempertureCheckNotify", changes which string matches. This
     * constant's name ends in CHAGE while its value reads "onCallStateChanged".
     */
    public static final String FUNCTION_ON_CALL_STATE_CHAGE             = "onCallStateChanged";
    public static final String FUNCTION_ON_LAYOUT_CHANGED               = "onLayoutChanged";
    public static final String FUNCTION_ON_USER_TOKEN_RECEIVED          = "onUserTokenReceived";
    public static final String FUNCTION_ON_MAKE_CALL                    = "onMakeCall";
    public static final String FUNCTION_ON_FECC_REQUEST_RECEIVED        = "onFeccRequestReceived";
    public static final String FUNCTION_ON_INCOMING_CALL                = "onIncommingCall";
    public static final String FUNCTION_ON_MUTE_LOCKED                  = "onMuteLocked";
    public static final String FUNCTION_ON_PASSCODE_REQ                 = "onPasscodeRequest";
    public static final String FUNCTION_ON_PASSCODE_REJECTED            = "onPasscodeRejected";
    public static final String FUNCTION_ON_REG_STATE_CHANGED            = "onRegStateChanged";
    public static final String FUNCTION_ON_QUERY_DIR_DONE               = "onQueryDirDone";
    public static final String FUNCTION_ON_QUERY_REMOTE_DIR_DONE        = "onQueryRemoteDirDone";
    public static final String FUNCTION_ON_QUERY_REMOTE_LDAP_DIR_DONE   = "onQueryRemoteLdapDirDone";
    public static final String FUNCTION_ON_VOLUME_CHANGED               = "onVolumeChanged";
    public static final String FUNCTION_ON_VERIFY_USER_STATUS           = "onVerifyUserStatus";
    /**
     * The name ends in RESULT while the value ends in "QueryRet".
     */
    public static final String FUNCTION_ON_RECENT_CALL_RESULT           = "onRecentCallQueryRet";
    public static final String FUNCTION_ON_CONTENT_STATE_CHANGED        = "onContentStateChanged";
    public static final String FUNCTION_ON_AUDIO_ONLY_CHANGED           = "onAudioOnlyFlag";
    public static final String FUNCTION_ON_AUDIO_RESUME                 = "onAudioStreamResume";
    public static final String FUNCTION_ON_VIDEO_RESUME                 = "onVideoStreamResume";
    public static final String FUNCTION_ON_VIDEO_HELD                   = "onVideoStreamHeld";
    public static final String FUNCTION_ON_AUDIO_HELD                   = "onAudioStreamHeld";
    public static final String FUNCTION_ON_VIDEO_REQUEST                = "onVideoStreamRequested";
    public static final String FUNCTION_ON_VIDEO_RECEIVED               = "onVideoStreamReceived";
    public static final String FUNCTION_ON_VIDEO_STREAM_FROZEN          = "onVideoStreamFrozen";
    public static final String FUNCTION_ON_VIDEO_REMOVED                = "onVideoStreamRemoved";
    public static final String FUNCTION_ON_AUDIO_REQUEST                = "onAudioStreamRequested";
    public static final String FUNCTION_ON_AUDIO_RECEIVED               = "onAudioStreamReceived";
    public static final String FUNCTION_ON_AUDIO_REMOVED                = "onAudioStreamRemoved";
    public static final String FUNCTION_ON_LOOPBACK_AUDIO_REQUESTED     = "onLoopbackAudioRequested";
    public static final String FUNCTION_ON_LOOPBACK_AUDIO_RECEIVED      = "onLoopbackAudioReceived";
    public static final String FUNCTION_ON_LOOPBACK_AUDIO_REMOVED       = "onLoopbackAudioRemoved";
    public static final String FUNCTION_ON_VIDEO_RELEASED               = "onVideoStreamReleased";
    public static final String FUNCTION_ON_AUDIO_RELEASED               = "onAudioStreamReleased";
    public static final String FUNCTION_ON_LOOPBACK_AUDIO_RELEASED      = "onLoopbackAudioReleased";
    public static final String FUNCTION_EEPROM_READ_ERROR               = "onEepromReadErrorNotify";
    public static final String FUNCTION_NOTIFY_SOFTWARE_UPDATE          = "onSoftwareUpdateNotify";
    /**
     * The only value in this notification block without the "on" prefix, so a prefix test on
     * notification names would miss it.
     */
    public static final String FUNCTION_BATTERY_OVERHEAT                = "batteryOverHeat";
    public static final String FUNCTION_SYSTEM_REBOOT                   = "onSystemRebootNotify";
    public static final String FUNCTION_ON_TEMPERTURE_CHECK_NOTIFY      = "onTempertureCheckNotify";
    public static final String FUNCTION_ON_SYSTEM_ERROR_NOTIFY          = "onSystemErrorNotify";
    public static final String FUNCTION_ON_LOGIN_STATUS                 = "onLoginStatus";
    public static final String FUNCTION_ON_SET_TIME                     = "onSetTime";
    /**
     * Several names here lack ON although their values start with "on": this one holds
     * "onUpdateTimeZone" and FUNCTION_DISPLAYNAME_CHANGED holds "onDisplayNameChanged", so sort by
     * value, not by name.
     */
    public static final String FUNCTION_UPDATE_TIMEZONE                 = "onUpdateTimeZone";
    public static final String FUNCTION_ON_LOCAL_CONTENT_CONNECTED      = "onLocalContentConnected";
    public static final String FUNCTION_ON_LOCAL_CONTENT_DISCONNECTED   = "onLocalContentDisconnected";
    public static final String FUNCTION_ON_PROVISION_STATE_CHANGED      = "onProvisionStateChanged";
    public static final String FUNCTION_ON_DEV_MUTE_CHANGED             = "onDevMuteChanged";
    public static final String FUNCTION_ON_DEV_SPEAKER_CHANGED          = "onDevSpeakChanged";
    public static final String FUNCTION_ON_MSG_OVERLAY_NOTIFY           = "onMsgOverlayNotify";
    public static final String FUNCTION_ON_NETWORK_SETTINGS_NOTIFY      = "onNetworkSettingsNotify";
    public static final String FUNCTION_ON_USER_TOKEN_AUTHORIZATION_STATUS = "onUserTokenAuthorizationStatus";
    public static final String FUNCTION_ON_FECC_STATE_CHANGED           = "onFECCStateChanged";
    public static final String FUNCTION_ON_ENCRYPT_STATE_REPORT         = "onEncryptStateReport";
    public static final String FUNCTION_ON_VIDEO_MUTE_FINISHED          = "onVideoMuteFinished";
    public static final String FUNCTION_DISPLAYNAME_CHANGED             = "onDisplayNameChanged";
    public static final String FUNCTION_ON_REQUEST_KEY_FRAME            = "onRequestKeyFrame";
    public static final String FUNCTION_HIDE_LOCAL_VIEW                 = "onHideLocalView";
    public static final String FUNCTION_ON_UR_MUTED_DETECTED            = "onUrMutedDetected";
    public static final String FUNCTION_ON_APP_SETTINGS_CHANGED         = "onAppSettingsChanged";
    public static final String FUNCTION_ON_APP_STATUS_NETWORK_CHANGED   = "onAppStatusNetworkChanged";

    // SDK function call related constants
    public static final String SUCCESS                                  = "success";
    /**
     * Content state values repeat their constant names except CONTENT_STATE_UNSUPPORTED, whose
     * value ends in UNSUPPORT, so a test with the name typed out as a literal would not match; use
     * the constant.
     */
    public static final String CONTENT_STATE_IDLE                       = "CONTENT_STATE_IDLE";
    public static final String CONTENT_STATE_RECEIVING                  = "CONTENT_STATE_RECEIVING";
    public static final String CONTENT_STATE_SENDING                    = "CONTENT_STATE_SENDING";
    public static final String CONTENT_STATE_UNSUPPORTED                = "CONTENT_STATE_UNSUPPORT";
    /**
     * Placed with the content states, but its value "onHDMICapabilityChanged" has the notification
     * form.
     */
    public static final String HDMI_CONTENT_CAPABILITY_CHANGED          = "onHDMICapabilityChanged";

    /**
     * Further notification names, all on-prefixed. Two names are spelled differently from their
     * values: PARTICIPANTS_NUM_REPROT holds "onParticipantsNumReport" and MODIFIY_PASSWORD_RESULT
     * holds "onModifyPasswordResult".
     */
    public static final String FUNCTION_ON_SVC_LAYOUT_CHANGED           = "onSvcLayoutChanged";
    public static final String FUNCTION_ON_SVC_AUDIO_ONLY_RECEIVED      = "onSvcAudioOnlyReceived";
    public static final String FUNCTION_ON_SVC_AUDIO_ONLY_REMOVED       = "onSvcAudioOnlyRemoved";
    public static final String FUNCTION_ON_PARTICIPANTS_NUM_REPROT      = "onParticipantsNumReport";
    /**
     * This value and the watermark one below insert "Receive" after "on", which their constant
     * names leave out.
     */
    public static final String FUNCTION_ON_PARTICIPANT_MUTE_STATE_NOTIFY = "onReceiveParticipantMuteStateNotify";
    public static final String FUNCTION_ON_MODIFIY_PASSWORD_RESULT      = "onModifyPasswordResult";
    public static final String FUNCTION_ON_WATER_MARK_NOTIFY            = "onReceiveWaterMarkNotify";
    public static final String FUNCTION_ON_CALENDAR_SETTINGS_CHANGED    = "onCalendarSettingsChanged";
    /**
     * These last values mirror their names in camel case, as most constants here do.
     */
    public static final String FUNCTION_ON_DIAL_IN_CALL_STATUS          = "onDialInCallStatus";
    public static final String FUNCTION_ON_UPDATE_BIT_RATE              = "onUpdateBitRate";

}
