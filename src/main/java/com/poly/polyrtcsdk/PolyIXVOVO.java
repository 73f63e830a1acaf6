/*
 * Connects an app to a bound call service and turns the service's events into UI, audio and
 * listener updates. It is a lazily created singleton. startup binds the service through
 * mConnection and builds the handler whose messages reach handleMessage, which fans each message
 * type out to a private handler. Those handlers keep the mute, call-state and roster fields in
 * step with the SvcSettings singleton, drive the SvcCallLayout and AudioHandler, and notify every
 * registered IPolyIXVOVOCallbacks through the dispatch methods. Public calls forward to
 * ServiceMessenger with rpmService; several of them schedule a retry task on a Timer while
 * rpmService is still null. startup must run before anything that reads mContext or handler,
 * initCallManager before makeCall or dropCall, and initCallLayout before call events arrive.
 */
package com.poly.polyrtcsdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SafeHandler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.audio.AudioHandler;
import app.ntp.NtpService;
import app.settings.SvcConfig;
import app.settings.SvcSettings;
import app.util.MessengerWrapper;

import call.service.CallTimer;
import call.service.PhoneStateReceiver;
import call.service.ServiceMessenger;
import call.service.TimeoutTask;

import ixvovo.service.LoginStatusTask;
import ixvovo.service.LoginTask;
import ixvovo.service.LoginWithTokenTask;
import ixvovo.service.MakeUrlCallTask;
import ixvovo.service.client.RpmServiceCallback;
import ixvovo.service.RpmServiceConnection;
import ixvovo.service.client.RpmServiceEvents;
import ixvovo.service.SetPasswordTask;
import ixvovo.service.VerifyUserTask;

import com.poly.polyrtcsdk.data.ChannelStatList;
import com.poly.polyrtcsdk.data.SDKCallParam;
import com.poly.polyrtcsdk.data.SDKCallState;
import com.poly.polyrtcsdk.data.SDKConfigKey;
import com.poly.polyrtcsdk.data.SDKLoginResult;
import com.poly.polyrtcsdk.data.SDKMsg;
import com.poly.polyrtcsdk.data.SvcCallLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import org.json.JSONObject;

import rpm.sdk.data.AppStatus;
import rpm.sdk.data.CallStatus;
import rpm.sdk.data.ContentStatus;
import rpm.sdk.data.DevMuteParam;
import rpm.sdk.data.RosterParticipantChangeEvent;
import rpm.sdk.data.RosterParticipantInfo;
import rpm.sdk.data.SignalStatistics;
import rpm.sdk.data.SvcLayoutChangeEvent;
import rpm.thunder.app.Consts;
import rpm.thunder.app.data.Peer;

/**
 * Handler.Callback is the interface actually driven here: CallbackMessageHandler calls
 * handleMessage with each service message. The other two interfaces are implemented by type only,
 * since no members of them are written out in this class.
 */
public class PolyIXVOVO implements RpmServiceCallback, RpmServiceEvents, Handler.Callback {
    public final String TAG = PolyIXVOVO.class.getSimpleName();

    /**
     * The bound service's messenger stays null until something outside this class assigns it.
     * login, loginWithToken, verifyUser, setPassword, makeUrlCall and getLoginStatus check it and
     * fall back to timer tasks. Most other calls pass it to ServiceMessenger unchecked.
     */
    public MessengerWrapper rpmService;

    /**
     * The credential fields keep the last arguments of login, setPassword and verifyUser on the
     * instance. That instance is what the retry tasks are constructed with when the service is not
     * yet bound.
     */
    public String iUserName;
    public String iPassword;
    public String iNewPassword;
    public String iCurrentPassword;
    public String iUserToken;

    /**
     * Mirrors SvcSettings.cameraOpenFailed. loadCallSettings resets it to false for each call, and
     * onVideoStreamRequested reads it back on each video request.
     */
    public boolean isCameraOpenFailed;
    /**
     * Assigned only by getInstance in this class, but it is public and non-final, so any write
     * elsewhere replaces the singleton that getInstance hands out.
     */
    public static PolyIXVOVO instance = null;
    public Context mContext = null;
    /**
     * Shared by every retry path. Each path stores a new Timer here, so a second pending retry
     * replaces the reference to the first timer.
     */
    public Timer timer;
    /**
     * Created in startup and set to null in shutdown. initCallManager passes it to CallTimer, so
     * initCallManager must run after startup.
     */
    public Handler handler;
    public Messenger callbackMessenger;
    public AudioHandler audioHandler;
    public SvcCallLayout callLayout;
    public SvcConfig svcConfig;
    public CallTimer callManager;
    /**
     * Static so that one phone-state receiver exists across the singleton's lifetime.
     * registerReceiver sets it, and unregisterReceiver, called at disconnect and in shutdown,
     * clears it.
     */
    public static PhoneStateReceiver mPhoneReceiver;
    public AppStatus appStatus = new AppStatus();

    /**
     * getSdkVersion joins the two version fields with a hyphen, giving "1.6.0-1101" with these
     * values.
     */
    public String iSdkMajorVersion = "1.6.0";
    public String iSdkMinorVersion = "1101";
    /**
     * Local mute flags. loadCallSettings loads them from the stored call settings, and every
     * setMuteState call sends both of them together.
     */
    public boolean isVideoMuted = false;
    public boolean isAudioMuted = false;

    /**
     * Written from the server's allowSelfUnmute flag. While it is false, muteLocalAudio ignores
     * all requests, whether they mute or unmute.
     */
    public boolean allowUnmute = true;

    /**
     * Set by onEncryptStateReport and passed with each statistics update to listeners.
     */
    public boolean isEncrypt = false;

    /**
     * True while the service reports audio-only mode. The layout event beside it keeps the latest
     * layout that arrived in that mode, so it can be replayed when the mode ends.
     */
    public boolean audioOnlyProcessing = false;
    public SvcLayoutChangeEvent layoutChangeEventDuringAudioOnly = null;

    /**
     * Every dispatch method walks this list by index. ArrayList accepts duplicates, so a listener
     * registered twice receives each event twice.
     */
    public List<IPolyIXVOVOCallbacks> callbacksList = new ArrayList<>();

    /**
     * currentCallRate starts from the stored bitRate in loadCallSettings and is then replaced by
     * each statistics report. participantNum comes from participant-count messages. Both feed the
     * picture-in-picture decision.
     */
    public boolean receivingContent;
    public int currentCallRate;
    public int participantNum;
    /**
     * Holds the last full roster. Partial roster updates change the mute fields of these objects
     * in place rather than replacing the array.
     */
    public RosterParticipantInfo[] participantInfos;
    public List<String> rosterListData = new ArrayList<>();

    /**
     * Produces a new random (version 4) UUID string on every call. Nothing is cached.
     */
    public final String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Synchronized so that two threads racing on first use cannot create two instances. The
     * constructor is the implicit default one.
     */
    public static synchronized PolyIXVOVO getInstance() {
        if (instance == null) {
            instance = new PolyIXVOVO();
        }
        return instance;
    }

    /**
     * Asks the service for registration info through the current rpmService. loadCallSettings
     * calls it as its last step.
     */
    private void getRegisterInfo() {
        ServiceMessenger.getInstance().requestRegisterInfo(this.rpmService);
    }

    /**
     * While audio-only is on, the audio-only icon is shown. When it turns off and a layout arrived
     * during the mode, the icon is hidden, that latest layout is reapplied, and the cache is
     * cleared. If no layout arrived during the mode, turning it off dispatches nothing.
     */
    private void handleAudioOnlyChanged() {
        if (audioOnlyProcessing) {
            dispatchShowAudioOnlyIcon(true);
        } else if (null != layoutChangeEventDuringAudioOnly) {
            dispatchShowAudioOnlyIcon(false);
            if (null != this.callLayout) {
                this.callLayout.onLayoutData(layoutChangeEventDuringAudioOnly);
            }
            layoutChangeEventDuringAudioOnly = null;
        }
    }


    /**
     * Switches on the ordinal of the reported call state. Ordinal 6 runs the disconnect teardown,
     * ordinal 5 the connect setup, and ordinal 4 only logs. Every other ordinal is ignored.
     */
    private void handleCallStateChanged(Message paramMessage) {
        CallStatus callStatus = paramMessage.getData().getParcelable(SDKMsg.Keys.EXTRA_DATA);
        int callEndReason = callStatus.getReason();
        Log.i(this.TAG, String.format("handleCallStateChanged, callState is: %s, reason is:%d", callStatus.getCallState(), callEndReason));
        switch (callStatus.getCallState().ordinal()) {
            case 6:
                // A repeated disconnect report returns here, so teardown runs at most once per
                // call until another state is stored.
                if (SvcSettings.getInstance(this.mContext).callState == SDKCallState.Disconnected) {
                    return;
                }
                SvcSettings.getInstance(this.mContext).callState = SDKCallState.Disconnected;

                // stop the periodic call task and drop pending statistics messages
                this.callManager.active = false;
                if (this.callManager.timer != null) {
                    this.callManager.timer.cancel();
                    this.callManager.timer = null;
                }
                if (this.callManager.handler != null) {
                    this.callManager.handler.removeMessages(SDKMsg.STATISTICS);
                }
                // Only reasons in the range [0, REASON_MAXIMUM ordinal) are stored. For example, a
                // reason of -1 keeps whatever resetReason set when the call started.
                if (callEndReason >= 0 && callEndReason < CallTimer.CallEndReason.REASON_MAXIMUM.ordinal()) {
                    this.callManager.reason = CallTimer.CallEndReason.values()[callEndReason];
                    Log.i(CallTimer.tag, "callEndCode: " + this.callManager.reason + " reason = " + callEndReason);
                }
                // The call's receivers end with it, so a later phone call or headset does not
                // reopen or reroute its audio.
                unregisterReceiver();
                // The headset receiver is set to null after unregistering, so shutdown's own null
                // check does not unregister it a second time.
                if (this.audioHandler != null && this.audioHandler.headsetReceiver != null) {
                    this.mContext.unregisterReceiver(this.audioHandler.headsetReceiver);
                    this.audioHandler.headsetReceiver = null;
                }
                // callLayout is used without a null check in both the connect and disconnect
                // paths, so initCallLayout must have run before these states arrive.
                this.callLayout.onCallDisconnected();
                // Listeners receive the integer code 2 for a disconnect and 1 for a connect, along
                // with the peer IP address from CallStatus.
                dispatchOnCallStateChanged(2, callStatus.getIpAddress());
                // The watermark flag written by onWaterMark is reset at call end.
                SvcSettings.getInstance(this.mContext).watermarkEnabled = false;
                break;

            case 5:
                SvcSettings.getInstance(this.mContext).callState = SDKCallState.Connected;
                dispatchOnCallStateChanged(1, callStatus.getIpAddress());
                // Pushes the current local mute flags as soon as the call connects, so the service
                // starts from the state loadCallSettings produced.
                ServiceMessenger.getInstance().setMuteState(this.rpmService,this.isAudioMuted, this.isVideoMuted);
                this.callLayout.onCallConnected();
                // start the periodic call task, run every 5 seconds
                if (!this.callManager.active) {
                    this.callManager.active = true;
                    this.callManager.timer = new Timer();
                    this.callManager.timerTask = new TimeoutTask(this.callManager, this.rpmService);
                    this.callManager.timer.schedule(this.callManager.timerTask, 0L, 5000L);
                }
                break;
            case 4:
                Log.i(this.TAG, "Need to close ring tone!!");
                break;
        }
    }

    /**
     * Maps content states to a value posted under "dolby.audio.HDMIaudio". Receiving and idle both
     * post "0". Sending posts "2" for local HDMI content and "0" for any other type, which is read
     * from arg1. Unsupported or unknown states post nothing.
     */
    private void handleContentStateChanged(Message paramMessage) {
        ContentStatus contentStatus = paramMessage.getData().getParcelable(SDKMsg.Keys.EXTRA_DATA);
        String contentState = contentStatus.getContentState();
        Log.i(this.TAG, "CONTENT_STATE_CHANGE : " + contentState + ", content type : " + paramMessage.arg1 + ", isHDMIContent: " + contentStatus.isHDMIContent());
        if ("CONTENT_STATE_RECEIVING".equals(contentState)) {
            this.receivingContent = true;
            NtpService.getInstance().postPair("dolby.audio.HDMIaudio", "0");
        } else if ("CONTENT_STATE_IDLE".equals(contentState)) {
            if (this.receivingContent) {
                this.receivingContent = false;
            }
            NtpService.getInstance().postPair("dolby.audio.HDMIaudio", "0");
        } else if (!"CONTENT_STATE_UNSUPPORT".equals(contentState) && "CONTENT_STATE_SENDING".equals(contentState)) {
            String str = "0";
            if (paramMessage.arg1 == Consts.LocalContentType.local_hdmi.ordinal()) {
                str = "2";
            }
            NtpService.getInstance().postPair("dolby.audio.HDMIaudio", str);
        }
    }

    /**
     * The audio part runs only when audioHandler exists. If self-unmute is not allowed, audio is
     * forced muted and the toolbar is told fromServer=true. If it is allowed and the server muted,
     * audio is muted with fromServer=false. If it is allowed and not muted, listeners only get
     * onServerUnmuteAudio; local audio stays as it is until onConfirmUnmuteAudio clears it.
     */
    private void handleServerMuteLocked(Bundle paramBundle) {
        if (null != paramBundle) {
            boolean audioMuted = paramBundle.getBoolean("audioMuted");
            this.allowUnmute = paramBundle.getBoolean("allowSelfUnmute");
            Log.i(TAG, "handleAudioMuteLocked: isAudioMuted:" + this.isAudioMuted + ", audioMuted:" + audioMuted + ", allowUnmute:" + this.allowUnmute);
            if (null != audioHandler) {
                if (!this.allowUnmute) {
                    this.isAudioMuted = true;
                    dispatchOnToolBarAudioMute(this.isAudioMuted, true);
                    ServiceMessenger.getInstance().setMuteState(this.rpmService, this.isAudioMuted, this.isVideoMuted);
                    SvcSettings.getInstance(mContext).setAudioMuted(this.isAudioMuted);
                    audioHandler.setMute(isAudioMuted);
                    setUserAudioMute(isAudioMuted);
                } else {
                    if (audioMuted) {
                        this.isAudioMuted = true;
                        SvcSettings.getInstance(mContext).setAudioMuted(this.isAudioMuted);
                        audioHandler.setMute(isAudioMuted);
                        setUserAudioMute(isAudioMuted);
                        dispatchOnToolBarAudioMute(this.isAudioMuted, false);
                        ServiceMessenger.getInstance().setMuteState(this.rpmService, this.isAudioMuted, this.isVideoMuted);
                    } else {
                        dispatchOnServerAudioUnmute();
                    }
                }
            }
            // The video part runs even without an audio handler. It only ever mutes: a server flag
            // of false, or a video track that is already muted, changes nothing.
            boolean videoMute = paramBundle.getBoolean("videoMuted");
            if (videoMute && !this.isVideoMuted) {
                Log.i(this.TAG, "dispatchOnServerVideoMuted()");
                this.isVideoMuted = true;
                dispatchOnServerVideoMuted();
                muteLocalVideo(isVideoMuted);
                ServiceMessenger.getInstance().setMuteState(this.rpmService, this.isAudioMuted, this.isVideoMuted);
            }
        }
    }

    /**
     * A missing "bMute" key reads as false under Bundle.getBoolean, so the layout is told the mute
     * finished unmuted.
     */
    private void handleVideoMuteFinished(Bundle paramBundle) {
        if (null != paramBundle) {
            Boolean bMute = paramBundle.getBoolean("bMute");
            this.callLayout.onVideoMuteFinished(bMute);
        }
    }

    /**
     * Each initCallLayout builds a new AudioHandler and drops the reference to the previous one
     * without releasing it here.
     */
    private void initAudioHandler() {
        Log.i(this.TAG, "initAudioHandler()");
        this.audioHandler = new AudioHandler(this.mContext, false);
    }

    /**
     * Builds CallTimer with the handler from startup, then resets its end reason so a fresh
     * manager reports no reason from earlier calls.
     */
    public final void initCallManager() {
        this.callManager = new CallTimer(this.mContext, this.handler);
        this.callManager.resetReason();
    }

    /**
     * Marks the call Connecting right after asking the service to place the delayed call.
     * initCallLayout runs this before loadCallSettings.
     */
    private void makeCallDelay() {
        ServiceMessenger.getInstance().makeCallDelay(rpmService);
        SvcSettings.getInstance(mContext).callState = SDKCallState.Connecting;
    }

    /**
     * Repeated reports of the same audio-only value return early, so the icon and replay logic
     * only run on a real change.
     */
    private void onAudioOnlyChanged(Message message) {
        boolean audioOnly = message.getData().getBoolean(SDKMsg.Keys.EXTRA_DATA);
        if (audioOnlyProcessing == audioOnly) {
            return;
        }

        audioOnlyProcessing = audioOnly;
        handleAudioOnlyChanged();
    }


    /**
     * Each of the four audio stream handlers silently drops its event when audioHandler is null,
     * which is the case before initCallLayout and after shutdown.
     */
    private void onAudioStreamReceived(Message paramMessage) {
        if (null != audioHandler) {
            String sourceId = paramMessage.getData().getString("sourceId");
            audioHandler.handleAudioStreamReceived(sourceId);
        }
    }

    private void onAudioStreamReleased(Message paramMessage) {
        if (null != audioHandler) {
            String sourceId = paramMessage.getData().getString("sourceId");
            audioHandler.handleAudioStreamReleased(sourceId);
        }
    }

    private void onAudioStreamRemoved(Message paramMessage) {
        if (null != this.audioHandler) {
            String str = paramMessage.getData().getString("sourceId");
            this.audioHandler.handleAudioStreamRemoved(str);
        }
    }

    private void onAudioStreamRequested(Message paramMessage) {
        if (null != this.audioHandler) {
            Log.i(this.TAG, "onAudioStreamRequested");
            String str = paramMessage.getData().getString("sourceId");
            this.audioHandler.handleAudioStreamRequested(str);
            // A newly requested stream gets the current mute flag at once, both in the audio
            // handler and at the service, so it does not start unmuted while the user is muted.
            this.audioHandler.setMute(this.isAudioMuted);
            setUserAudioMute(isAudioMuted);
        }
    }

    /**
     * The requested mute is compared with the audio handler's own flag, so a repeat of the current
     * value changes nothing. For example, with muted=false and a request of true, the flag flips
     * to true and reaches capture and native input. The toolbar, isAudioMuted, the service and the
     * settings are then updated.
     */
    private void onCallMuteChanged(Message message) {
        DevMuteParam devMuteParam = (DevMuteParam)message.obj;
        Boolean muteFlag = Boolean.valueOf(devMuteParam.getMute());
        Log.i(TAG, "onCallMuteChanged muteFlag = " + muteFlag);
        if (null != audioHandler) {
            boolean isServerMuted = audioHandler.muted;
            // The Boolean is unboxed here, so the comparison is by value, not by reference.
            if (isServerMuted != muteFlag) {

                audioHandler.muted = !audioHandler.muted;
                if (audioHandler.captureStream != null)
                    audioHandler.captureStream.setMute(audioHandler.muted);
                if (audioHandler.nativeInput != null)
                    audioHandler.nativeInput.setMute(audioHandler.muted);
                dispatchOnToolBarAudioMute(muteFlag,false);
                isAudioMuted = muteFlag;
                ServiceMessenger.getInstance().setMuteState(this.rpmService,isAudioMuted, isVideoMuted);
                SvcSettings.getInstance(this.mContext).setAudioMuted(muteFlag);
            }
        }
    }

    /**
     * The statistics string is stored in SvcSettings.statistics, which getStatistics returns.
     */
    private void onCollectStatistics(Message message) {
        String strStatistic = message.getData().getString(SDKMsg.Keys.EXTRA_DATA);
        Log.d(TAG, "TEST_COLLECT_STATISTICS strStatistic = " + strStatistic);
        SvcSettings.getInstance(mContext).statistics = strStatistic;
    }

    /**
     * The encryption flag is stored in SvcSettings.callEncrypted, which isCallEncrypted returns.
     */
    private void onEncryptStateReport(Message message) {
        isEncrypt = message.getData().getBoolean("encrypted");
        SvcSettings.getInstance(mContext).callEncrypted = isEncrypt;
        Log.i(TAG, "onEncryptStateReport isEncrypt = " + isEncrypt);

    }

    /**
     * Layouts arriving in audio-only mode are applied immediately as well as cached, so the cache
     * only matters for the replay when the mode ends.
     */
    private void onLayoutChanged(Message message) {
        SvcLayoutChangeEvent svcLayoutChangeEvent = (SvcLayoutChangeEvent)message.getData().getParcelable(SDKMsg.Keys.EXTRA_DATA);
        Log.d(TAG, "onLayoutChanged: layoutData: " + svcLayoutChangeEvent);
        if (null != svcLayoutChangeEvent) {
            if (audioOnlyProcessing) {
                layoutChangeEventDuringAudioOnly = svcLayoutChangeEvent;
            }
            this.callLayout.onLayoutData(svcLayoutChangeEvent);
        }
    }

    /**
     * A missing "loginResult" key defaults to the AuthUserValid ordinal. Listeners are told first
     * and the display name is saved afterwards, so a listener that reads selfName at once may
     * still see the old value.
     */
    private void onLoginResult(Message message) {
        Bundle nameBundle = message.getData();
        int loginResultIndex= nameBundle.getInt("loginResult", SDKLoginResult.AuthUserValid.ordinal());
        String userInfo = nameBundle.getString("userInfo", "");
        // The index must lie inside SDKLoginResult's values, or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        SDKLoginResult loginResult = SDKLoginResult.values()[loginResultIndex];

        dispatchCallbackOnLoginResult(loginResult, userInfo);
        onSaveLoginName(loginResult, userInfo);
    }

    /**
     * On logout the saved display name, kept in SvcSettings.selfName, is cleared.
     */
    private void onLoginStatus(Message message) {
        Bundle nameBundle = message.getData();
        // A missing "status" key reads as false, which this method treats as a logout and so
        // clears the saved name.
        Boolean logined = nameBundle.getBoolean("status");
        Log.i(TAG, "dispatchCallbackOnLoginStatus isLogin = " + logined);

        dispatchCallbackOnLoginStatus(logined);

        if (!logined){
            Log.i(TAG, "clear self name");
            SvcSettings.getInstance(mContext).selfName = "";
        }
    }

    /**
     * Missing bundle entries come through as false, null or 0 and are forwarded to listeners
     * unchanged.
     */
    private void onMessageOverlay(Message message) {
        Log.i(TAG, "onMessageOverlay()");
        Bundle nameBundle = message.getData();
        boolean enableOverlay = nameBundle.getBoolean("enabledMessageOverlay");
        String overlayText = nameBundle.getString("content");
        int repetition = nameBundle.getInt("displayRepetition");
        String speed = nameBundle.getString("displaySpeed");
        String overlayType = nameBundle.getString("type");
        Log.i(TAG, "MessageOverlay \n enabled = " + enableOverlay
                + "\n content = " + overlayText
                + "\n repeat = " + repetition
                + "\n speed = " + speed
                + "\n type = " + overlayType);

        dispatchOnMessageOverlay(enableOverlay, overlayText, repetition, speed, overlayType);
    }

    /**
     * Uses the same rule as changePIPVisibility: exactly one participant always hides
     * picture-in-picture, and otherwise it is shown only when the call rate is above 319. For
     * example, 3 participants at rate 512 give true, and 3 at 256 give false.
     */
    private void onParticipantNumber(Message message) {
        participantNum = message.getData().getInt("participantsNum");
        if (participantNum == 1) {
            dispatchOnToolBarPIP(false);
        } else if (currentCallRate > 319) {
            dispatchOnToolBarPIP(true);
        } else {
            dispatchOnToolBarPIP(false);
        }
    }

    /**
     * A full list replaces participantInfos. A partial list copies audio and video mute flags onto
     * stored entries whose UUID matches; entries missing from the stored array are dropped.
     * Listeners then receive the stored array and the layout refreshes the cell mute icons.
     */
    private void onRosterList(Message message) {
        Bundle nameBundle = message.getData();
        RosterParticipantChangeEvent participantEventInfos = (RosterParticipantChangeEvent)nameBundle.getParcelable(SDKMsg.Keys.EXTRA_DATA);
        Log.i(TAG, "onRosterList participantEventInfos = " + participantEventInfos);
        if (participantEventInfos == null) {
            return;
        }

        String fullListState = participantEventInfos.getFullListState();
        Log.i(TAG, "fullList = " + fullListState);
        // A missing fullListState returns before any dispatch, so neither listeners nor the layout
        // hear about this event.
        if (fullListState == null) {
            return;
        }
        // Only the exact string "true" counts as a full list. Any other value, such as "TRUE", is
        // treated as a partial update.
        if (fullListState.equals("true")) {
            this.participantInfos = participantEventInfos.getRosterInfo();
            dispatchOnRostListChanged(this.participantInfos,true);
        } else {
            for (RosterParticipantInfo roster : participantEventInfos.getRosterInfo()) {
                String uuid = roster.getUuid();
                String displayName = roster.getDisplayName();
                String audioMuted = roster.getAudioMuted();
                Log.i(TAG, "uuid = " + uuid + " displayName = " + displayName + " audioMuted = " + audioMuted);

                // A partial update walks the stored array, so it relies on a full list having
                // arrived earlier in the call.
                for (RosterParticipantInfo rosterParticipantInfo : participantInfos) {
                    if (roster.getUuid().equals(rosterParticipantInfo.getUuid())) {
                        rosterParticipantInfo.setAudioMuted(roster.getAudioMuted());
                        rosterParticipantInfo.setVideoMuted(roster.getVideoMuted());
                        continue;
                    }
                }
            }
            dispatchOnRostListChanged(this.participantInfos,false);
        }

        if(null != this.callLayout) {
            this.callLayout.setCellMuteState(participantInfos);
        }
    }

    /**
     * On success, the response's "userInfo" value is itself a JSON string and is parsed a second
     * time. The name is lastName followed directly by firstName with no separator, so "Ln" and
     * "Fn" give "LnFn". Any parse failure, or a result other than success, clears selfName.
     */
    private void onSaveLoginName(SDKLoginResult loginResult, String loginResponse) {
        Log.i(TAG, "onSaveLoginName");
        if (loginResult.equals(SDKLoginResult.AuthLoginSuccess)) {
            try {
                String userInfo = new JSONObject(loginResponse).getString("userInfo");
                JSONObject json = new JSONObject(userInfo);
                String firstName = json.getString("firstName");
                String lastName = json.getString("lastName");
                String name = lastName + firstName;
                Log.i(TAG, "onSaveLoginName name = " + name);
                SvcSettings.getInstance(mContext).selfName = name;
            } catch (Exception exception) {
                SvcSettings.getInstance(mContext).selfName = "";
                exception.printStackTrace();
            }
        } else {
            Log.i(TAG, "onSaveLoginName clear");
            SvcSettings.getInstance(mContext).selfName = "";
        }
    }

    /**
     * The display name change is skipped while no layout is set.
     */
    private void onVideoDisplayNameChanged(Message message) {
        Bundle nameBundle = message.getData();
        String sourceId = nameBundle.getString("sourceId");
        String displayName = nameBundle.getString("displayName");
        if (null != this.callLayout)
        this.callLayout.onDisplayNameChanged(sourceId, displayName);
    }

    private void onVideoStreamFrozen(Message paramMessage) {
        Bundle bundle = paramMessage.getData();
        if (null != bundle) {
            String sourceId = bundle.getString("sourceId");
            Boolean bFrozen = bundle.getBoolean("bFrozen");
            Log.i(this.TAG, "onVideoStreamFrozen sourceId: " + sourceId + ", bFrozen = " + bFrozen);
            if (null != this.callLayout)
                this.callLayout.onVideoStreamFrozed(sourceId, bFrozen);
        }
    }

    /**
     * Unlike the frozen and display-name handlers, the received, released and removed video
     * handlers call callLayout without a null check, so they require initCallLayout to have run.
     */
    private void onVideoStreamReceived(Message paramMessage) {
        Bundle bundle = paramMessage.getData();
        String sourceId = bundle.getString("sourceId");
        int width = bundle.getInt("width");
        int height = bundle.getInt("height");
        this.callLayout.onVideoStreamReceived(sourceId, width, height);
    }

    private void onVideoStreamReleased(Message paramMessage) {
        String sourceId = paramMessage.getData().getString("sourceId");
        this.callLayout.onVideoStreamReleased(sourceId);
    }

    private void onVideoStreamRemoved(Message paramMessage) {
        String sourceId = paramMessage.getData().getString("sourceId");
        this.callLayout.onVideoStreamRemoved(sourceId);
    }

    /**
     * Forwards the request to the layout, then re-sends the video mute state. This always happens
     * for camera sources. For content sources it happens only when the stored camera-failed flag, read
     * here into isCameraOpenFailed, is set.
     */
    private void onVideoStreamRequested(Message paramMessage) {
        Bundle bundle = paramMessage.getData();
        String sourceId = bundle.getString("sourceId");
        int width = bundle.getInt("width");
        int height = bundle.getInt("height");
        float framerate = bundle.getFloat("framerate");
        int bitrate = bundle.getInt("bitrate");
        Boolean profile = bundle.getBoolean("profile");
        this.callLayout.onVideoStreamRequested(sourceId, width, height, framerate, bitrate, profile);

        // The flag is read from settings on every request, so a camera failure recorded after the
        // call started takes effect on the next content request.
        isCameraOpenFailed = SvcSettings.getInstance(mContext).cameraOpenFailed;
        if (!this.callLayout.isContentSource(sourceId)) {
            setVideoMute(isVideoMuted);
        } else if (isCameraOpenFailed) {
            Log.i(TAG, "= = = = = = onVideoStreamRequested isCameraOpenFailed");
            setVideoMute(isVideoMuted);
        }
    }

    /**
     * The watermark enable flag is stored in SvcSettings.watermarkEnabled and the style via setPassword.
     */
    private void onWaterMark(Message message) {
        Bundle nameBundle = message.getData();
        boolean enableWatermark = nameBundle.getBoolean("enableWatermark");
        String style = nameBundle.getString("style");
        Log.i(TAG, "onWaterMark \n enabled = " + enableWatermark + "\n style = " + style);
        SvcSettings.getInstance(mContext).watermarkEnabled = enableWatermark;
        SvcSettings.getInstance(mContext).setPassword(style);
    }

    /**
     * Each call creates a new receiver bound to the current audioHandler and overwrites the static
     * reference. It listens for the phone-state and outgoing-call broadcasts on the application
     * context.
     */
    private void registerReceiver() {
        mPhoneReceiver = new PhoneStateReceiver(audioHandler);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        mContext.registerReceiver(mPhoneReceiver, filter);
    }

    /**
     * loadCallSettings sends false here at the start of each call, and shutdown sends true.
     */
    private void setCameraType(boolean uvcCamera) {
        ServiceMessenger.getInstance().setCameraType(rpmService, uvcCamera);
    }

    /**
     * Sends the audio mute flag to the service only. Local capture is muted separately through
     * audioHandler.setMute.
     */
    private void setUserAudioMute(boolean mute) {
        ServiceMessenger.getInstance().setAudioMute(rpmService, mute);
    }

    /**
     * Updates the service and the local preview's mute mode together. Only the preview step is
     * skipped when no layout is set.
     */
    private void setVideoMute(boolean mute) {
        ServiceMessenger.getInstance().setVideoMute(rpmService, mute);
        if (null != this.callLayout)
            this.callLayout.setPreviewMuteMode(mute);

    }

    /**
     * Skips when no receiver is registered.
     */
    private void unregisterReceiver() {
        // Also called at the start of shutdown's final step, so whichever of disconnect or
        // shutdown runs second finds the receiver already null.
        Log.i(this.TAG, "unregisterReceiver");
        if (null != mPhoneReceiver) {
            this.mContext.unregisterReceiver(mPhoneReceiver);
            mPhoneReceiver = null;
        }
    }

    /**
     * A missing "bOverHeat" key reads as false, so listeners are told there is no overheat.
     */
    private void dispatchAlertNotify(Message paramMessage) {
        boolean bOverHeat = paramMessage.getData().getBoolean("bOverHeat");
        if (callbacksList == null) {
            return;
        }

        for (int i = 0; i < callbacksList.size(); ++i) {
            Log.d(this.TAG, "dispatchAlertNotify bOverHeat = " + bOverHeat);
            callbacksList.get(i).onOverheatAlertNotify(bOverHeat);
        }
    }

    /**
     * Listeners hear nothing when the message carries no Peer, and otherwise receive its name and
     * ID.
     */
    private void dispatchCallInfo(Message paramMessage) {
        Peer peer = (Peer) paramMessage.getData().getParcelable(SDKMsg.Keys.EXTRA_PEER);
        if (null != peer) {
            if (callbacksList == null) {
                return;
            }

            for (int i = 0; i < callbacksList.size(); ++i) {
                callbacksList.get(i).onMeetingInfoChanged(peer.getPeerName(),peer.getPeerId());
            }
        }
    }

    private void dispatchCallbackOnLoginResult(SDKLoginResult loginResult, String userInfo) {
        if (callbacksList == null) {
            return;
        }
        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).onLoginResult(loginResult, userInfo);
        }
    }

    private void dispatchCallbackOnLoginStatus(Boolean isLogin) {
        Log.i(TAG, "dispatchCallbackOnLoginStatus(): isLogin = " + isLogin);
        if (callbacksList == null) {
            return;
        }
        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).onLoginStatus(isLogin);
        }
    }

    private void dispatchCallbackPwdRequest() {
        if (callbacksList == null) {
            return;
        }

        for (int i = 0; i < callbacksList.size(); ++i) {
            Log.i(TAG, "dispatchCallbackPwdRequest()");
            callbacksList.get(i).onPasscodeRequest();
        }
    }

    /**
     * callState is 1 for connected and 2 for disconnected, matching the values passed from
     * handleCallStateChanged.
     */
    private void dispatchOnCallStateChanged(int callState, String ipAddress) {
        Log.i(TAG, "dispatchOnCallStateChanged(): callState = " + callState + ", ipAddress = " + ipAddress);
        if (callbacksList == null) {
            return;
        }
        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).onCallStateChanged(callState, ipAddress);
        }
    }

    private void dispatchOnMessageOverlay(boolean enableOverlay, String overlayText,int repetition,String speed,String overlayType) {
        Log.i(TAG, "dispatchOnMessageOverlay()");
        if (callbacksList == null) {
            return;
        }
        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).onMessageOverlay(enableOverlay, overlayText, repetition, speed, overlayType);
        }
    }

    private void dispatchOnRostListChanged(RosterParticipantInfo[] participantInfos,boolean fullList) {
        if (callbacksList == null) {
            return;
        }
        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).onRosterStateChanged(participantInfos, fullList);
        }
    }

    private void dispatchOnServerAudioUnmute() {
        Log.i(TAG, "dispatchOnServerAudioUnmute()");
        if (callbacksList == null) {
            return;
        }
        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).onServerUnmuteAudio();
        }
    }

    private void dispatchOnServerVideoMuted() {
        Log.i(TAG, "dispatchOnServerVideoMuted()");
        if (callbacksList == null) {
            return;
        }
        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).onServerMuteVideo();
        }
    }


    /**
     * Listeners are notified even when data is null. Picture-in-picture is re-evaluated only when
     * signal statistics are present.
     */
    private void dispatchOnStatistics(Message paramMessage) {
        ChannelStatList data = (ChannelStatList) paramMessage.getData().getParcelable(SDKMsg.Keys.EXTRA_DATA);
        Log.i(this.TAG, "dispatchOnStatistics(): stat = " + data);
        if (callbacksList == null) {
            return;
        }

        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).onUpdateStatistics(data, isEncrypt);
        }
        if (data != null) {
            SignalStatistics rpmStatistics = data.signal_statistics;
            if (rpmStatistics != null) {
                changePIPVisibility(rpmStatistics.call_rate);
            }
        }
    }

    /**
     * Rates above 100000 are divided by 100000, using integer division. For example, 51200000
     * becomes 512, which is above 319, so picture-in-picture is shown unless only one participant
     * is present. 256 stays 256 and hides it.
     */
    private void changePIPVisibility(int callRateData) {
        Log.i(TAG, "changePIPVisibility callRateData = " + callRateData);
        int actualCallRate = callRateData > 100000 ? callRateData / 100000 : callRateData;
        Log.i(TAG, "changePIPVisibility actualCallRate = " + actualCallRate);
        currentCallRate = actualCallRate;
        if (participantNum == 1) {
            dispatchOnToolBarPIP(false);
        } else if (currentCallRate > 319) {
            dispatchOnToolBarPIP(true);
        } else {
            dispatchOnToolBarPIP(false);
        }
    }

    /**
     * fromServer is true only for the forced mute in handleServerMuteLocked, which lets listeners
     * tell a locked mute apart from an ordinary one.
     */
    private void dispatchOnToolBarAudioMute(Boolean isAudioMuted, boolean fromServer) {
        Log.i(TAG, "dispatchOnToolBarAudioMute(): isAudioMuted = " + isAudioMuted);
        if (callbacksList == null) {
            return;
        }
        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).onToolbarAudioMute(isAudioMuted, fromServer);
        }
    }


    private void dispatchOnToolBarPIP(boolean shouldPIP) {
        if (callbacksList == null) {
            return;
        }
        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).onToolBarPIP(shouldPIP);
        }
    }

    private void dispatchOnToolBarVideoMute(Boolean isVideoMuted) {
        Log.i(TAG, "**dispatchOnToolBarVideoMute(): isVideoMuted = " + isVideoMuted);
        if (callbacksList == null) {
            return;
        }
        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).onToolbarVideoMute(isVideoMuted);
        }
    }

    private void dispatchShowAudioOnlyIcon(boolean isAudio) {
        if (callbacksList == null) {
            return;
        }
        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).showAudioOnlyIcon(isAudio);
        }
    }

    /**
     * Public, unlike the other dispatchers, and forwards the speaker preference to every listener
     * unchanged.
     */
    public void dispatchHeadsetEnableSpeaker(boolean boolValue) {
        Log.i(TAG, "dispatchHeadsetEnableSpeaker enableSpeaker = " + boolValue);
        if (callbacksList == null) {
            return;
        }

        for (int i = 0; i < callbacksList.size(); ++i) {
            callbacksList.get(i).handleHeadsetEnableSpeaker(boolValue);
        }
    }

    /**
     * Sets Disconnecting before asking the service to drop the call. The Disconnected state and
     * receiver teardown come later, when the service reports ordinal 6 to handleCallStateChanged.
     * Requires initCallManager to have run.
     */
    public void dropCall() {
        Log.i(TAG, "dropCall()");
        SvcSettings.getInstance(mContext).callState = SDKCallState.Disconnecting;
        ServiceMessenger.getInstance().dropCall(mContext, rpmService);
        this.callManager.cancelTimeout();
        if (null != this.callLayout) {
            this.callLayout.onFinish();
        }
        // A callId of -1 marks that no call is active. shutdown stores the same value.
        SvcSettings.getInstance(mContext).callId = -1;
    }

    public SDKCallState getCallState() {
        SDKCallState testCallState = SvcSettings.getInstance(mContext).callState;
        Log.i(TAG, "getCallState() testCallState = " + testCallState);
        return testCallState;
    }

    /**
     * Both mute getters read SvcSettings rather than the local flags. The two stay in step only
     * where the mute paths write both.
     */
    public boolean getCurrentAudioMuteStatus() {
        boolean isCurrentVideoMuted = SvcSettings.getInstance(mContext).audioMuted;
        Log.i(TAG, "getCurrentAudioMuteStatus() isCurrentVideoMuted = " + isCurrentVideoMuted);
        return isCurrentVideoMuted;
    }

    public boolean getCurrentVideoMuteStatus() {
        boolean isCurrentVideoMuted = SvcSettings.getInstance(mContext).videoMuted;
        Log.i(TAG, "getCurrentVideoMuteStatus() isCurrentVideoMuted = " + isCurrentVideoMuted);
        return isCurrentVideoMuted;
    }

    /**
     * Refreshes svcConfig from settings on each call and returns its host field.
     */
    public String getDeviceUUID() {
        this.svcConfig = SvcSettings.getInstance(mContext).getConfig();
        return this.svcConfig.host;
    }

    /**
     * Returns the stored reason's ordinal when it lies from REASON_IGNORE inclusive up to
     * REASON_MAXIMUM exclusive and is not REASON_UNKNOW. Otherwise, or when no call manager
     * exists, it returns -1.
     */
    public int getDisconnectedReason() {
        if ((this.callManager != null) && (this.callManager.reason.compareTo(CallTimer.CallEndReason.REASON_IGNORE) >= 0) && (this.callManager.reason.compareTo(CallTimer.CallEndReason.REASON_MAXIMUM) < 0) && (this.callManager.reason.compareTo(CallTimer.CallEndReason.REASON_UNKNOW) != 0)) {
            return this.callManager.reason.ordinal();
        }
        return -1;
    }

    public void getLoginStatus() {
        Log.d(TAG, "getLoginStatus");
        if (this.rpmService != null) {
            ServiceMessenger.getInstance().requestLoginStatus(mContext, rpmService);
        } else {
            Log.i(TAG, "getLoginStatus: rpmService init not complete, please waiting for it...");
            // The retry task receives this instance. It is scheduled to run after 10 ms and then
            // every 100 ms on the shared timer.
            timer = new Timer();
            timer.schedule(new LoginStatusTask(this), 10L, 100L);
        }
    }

    public String getSdkVersion() {
        // Built fresh on each call from the two version fields.
        String sdkVersion = iSdkMajorVersion + "-" + iSdkMinorVersion;
        Log.d(TAG, "sdkVersion = " + sdkVersion);
        return sdkVersion;
    }

    public String getStatistics() {
        String s = SvcSettings.getInstance(mContext).statistics;
        Log.d(TAG, "getStatistics result:" + s);
        return s;
    }

    /**
     * Runs on whatever thread the handler built in startup belongs to. Message types not listed
     * are ignored.
     */
    @Override
    public boolean handleMessage(Message paramMessage) {
        Log.d(this.TAG, String.format("PolyIXVOVO->handleMessage, msg.what:%d", paramMessage.what));
        switch (paramMessage.what) {
            case SDKMsg.DEV_MUTE_CHANGED: onCallMuteChanged(paramMessage);break;
            case SDKMsg.DISPATCH_MAKE_CALL_INFO: dispatchCallInfo(paramMessage);break;
            case SDKMsg.VIDEO_MUTE_FINISHED: handleVideoMuteFinished(paramMessage.getData());break;
            case SDKMsg.ON_MUTE_LOCKED: handleServerMuteLocked(paramMessage.getData());break;
            case SDKMsg.ON_LOGIN_RESULT: onLoginResult(paramMessage);break;
            case SDKMsg.ON_VIDEO_STREAM_FROZEN: onVideoStreamFrozen(paramMessage);break;
            case SDKMsg.ON_LOGIN_STATUS: onLoginStatus(paramMessage);break;
            case SDKMsg.TEST_COLLECT_STATISTICS: onCollectStatistics(paramMessage);break;
            case SDKMsg.SVC_LAYOUT_CHANGED: onLayoutChanged(paramMessage);break;
            case SDKMsg.AUDIO_STREAM_REQUESTED: onAudioStreamRequested(paramMessage);break;
            case SDKMsg.AUDIO_STREAM_RELEASED: onAudioStreamReleased(paramMessage);break;
            case SDKMsg.AUDIO_STREAM_RECEIVED: onAudioStreamReceived(paramMessage);break;
            case SDKMsg.AUDIO_STREAM_REMOVED: onAudioStreamRemoved(paramMessage);break;
            case SDKMsg.CALL_STATE_CHANGE: handleCallStateChanged(paramMessage);break;
            case SDKMsg.VIDEO_STREAM_REQUESTED: onVideoStreamRequested(paramMessage);break;
            case SDKMsg.VIDEO_STREAM_RELEASED: onVideoStreamReleased(paramMessage);break;
            case SDKMsg.VIDEO_STREAM_RECEIVED: onVideoStreamReceived(paramMessage);break;
            case SDKMsg.VIDEO_STREAM_REMOVED: onVideoStreamRemoved(paramMessage);break;
            case SDKMsg.VIDEO_DISPLAYNAME_CHANGED: onVideoDisplayNameChanged(paramMessage);break;
            case SDKMsg.PARTICIPANT_NUMBER_REPORT: onParticipantNumber(paramMessage);break;
            case SDKMsg.MSG_OVERLAY: onMessageOverlay(paramMessage);break;
            case SDKMsg.WATER_MARK: onWaterMark(paramMessage);break;
            case SDKMsg.PARTICIPANT_MUTE_STATE_CHANGED: onRosterList(paramMessage);break;
            case SDKMsg.AUDIO_ONLY_CHANGED: onAudioOnlyChanged(paramMessage);break;
            case SDKMsg.STATISTICS:dispatchOnStatistics(paramMessage);break;
            case SDKMsg.CONTENT_STATE_CHANGE: handleContentStateChanged(paramMessage);break;
            case SDKMsg.SVC_PASSCODE_REQ: dispatchCallbackPwdRequest();break;
            case SDKMsg.ON_BATTERY_OVERHEAT: dispatchAlertNotify(paramMessage);break;
            case SDKMsg.ON_ENCRYPT_STATE_REPORT: onEncryptStateReport(paramMessage);break;
        }
        // Under the Handler.Callback contract, returning false marks the message as not fully
        // handled by this callback.
        return false;
    }

    /**
     * The layout is initialised only if the service is already bound. The audio handler is then
     * created before loadCallSettings, because registerReceiver hands that handler to the
     * phone-state receiver.
     */
    public void initCallLayout(SvcCallLayout libCallLayout, ViewGroup previewContainer, ViewGroup remoteContent, ImageView dualImageLayout) {
        Log.i(this.TAG, "initCallLayout()");
        this.callLayout = libCallLayout;

        if (this.rpmService != null) {
            this.callLayout.init(this.rpmService, previewContainer, remoteContent, dualImageLayout);
        }
        initAudioHandler();
        makeCallDelay();
        loadCallSettings();
    }

    /**
     * Reads the flag stored by onEncryptStateReport, so it reflects the last report from the
     * service.
     */
    public boolean isCallEncrypted() {
        boolean isEncryptedCall = SvcSettings.getInstance(mContext).callEncrypted;
        Log.i(TAG, "isCallEncrypted() isEncryptedCall = " + isEncryptedCall);
        return isEncryptedCall;
    }

    /**
     * Reads the settings that makeCall stored. audioOn holds not-mute-audio and videoOn holds
     * not-mute-video, so both are inverted back; audioOnly holds the audio-only flag.
     * cameraOpenFailed is reset to false for the new call. bitRate must be a decimal integer, or parseInt
     * throws NumberFormatException.
     */
    public void loadCallSettings() {
        setCameraType(false);
        // Resetting the flag in both places keeps a camera failure from a previous call from
        // affecting this one.
        this.isCameraOpenFailed = false;
        SvcSettings.getInstance(mContext).cameraOpenFailed = this.isCameraOpenFailed;
        boolean videoOn = SvcSettings.getInstance(mContext).videoOn;
        this.isAudioMuted = !SvcSettings.getInstance(mContext).audioOn;
        this.isVideoMuted = !videoOn;
        Log.i(TAG, "loadCallSettings() isVideoMuted = " + isVideoMuted + ", isAudioMuted = " + isAudioMuted);
        // In an audio-only call the preview is muted but the stored videoMuted flag is left
        // untouched.
        if (SvcSettings.getInstance(mContext).audioOnly) {
            Log.i(TAG, "is audio only call");
            if (null != callLayout) {
                callLayout.setPreviewMuteMode(true);
            }
        } else {
            Log.i(TAG, "is video call, isVideoMuted = " + isVideoMuted);
            SvcSettings.getInstance(mContext).setVideoMuted(isVideoMuted);
            if (null != this.callLayout) {
                this.callLayout.setPreviewMuteMode(isVideoMuted);
            }
        }
        // bitRate must be a decimal integer string, or parseInt throws NumberFormatException.
        this.currentCallRate = Integer.parseInt(SvcSettings.getInstance(mContext).bitRate);
        Log.i(TAG, "currentCallRate = " + this.currentCallRate);
        // Registers one phone-state receiver per call. The disconnect path or shutdown unregisters
        // it.
        registerReceiver();
        getRegisterInfo();
    }

    /**
     * If the service is not yet bound, the credentials stay in the fields above for LoginTask,
     * which is scheduled after 10 ms and then every 100 ms.
     */
    public void login(String userName, String password) {
        Log.d(TAG, "login");
        this.iUserName = userName;
        this.iPassword = password;
        if (rpmService != null) {
            ServiceMessenger.getInstance().login(mContext, rpmService, iUserName, iPassword);
        } else {
            timer = new Timer();
            timer.schedule(new LoginTask(this), 10L, 100L);
        }
    }

    public void loginWithToken(String userToken) {
        Log.d(TAG, "loginWithToken: enter");
        this.iUserToken = userToken;
        if (rpmService != null) {
            ServiceMessenger.getInstance().loginWithUserToken(mContext, rpmService, iUserToken);
        } else {
            timer = new Timer();
            timer.schedule(new LoginWithTokenTask(this), 10L, 100L);
        }
    }

    /**
     * Unlike login there is no retry: when the service is not bound, nothing happens.
     */
    public void logout() {
        Log.d(TAG, "logout");
        if (rpmService != null) {
            ServiceMessenger.getInstance().logout(mContext ,rpmService);
        }
    }

    /**
     * A null or empty number is rejected silently. callRate must parse as a decimal integer and
     * displayName must be non-null. Mute flags are stored inverted (audioOn = !muteAudio,
     * videoOn = !muteVideo) for loadCallSettings. The same rate is passed for both rate
     * arguments.
     */
    public void makeCall(SDKCallParam sDKCallParam) {
        String callNumber = sDKCallParam.getCallNumber();

        String name = sDKCallParam.getDisplayName();
        String callRate   = sDKCallParam.getCallRate();
        boolean isAudioOnly = sDKCallParam.getAudioOnly();
        boolean isMuteAudio = sDKCallParam.getMuteAudio();
        boolean isMuteVideo = sDKCallParam.getMuteVideo();

        if(null == callNumber || callNumber.isEmpty()){
            Log.d(TAG, "The number is empty.");
            return;
        }

        Log.d(TAG, "Meeting number: " + callNumber);
        Log.d(TAG, "isAudioCall: " + isAudioOnly);
        Log.d(TAG, "displayName: " + name);
        Log.d(TAG, "callRate: " + callRate);
        Log.d(TAG, "muteAudio: " + isMuteAudio);
        Log.d(TAG, "muteVideo: " + isMuteVideo);

        SvcSettings.getInstance(mContext).audioOn = !isMuteAudio;
        SvcSettings.getInstance(mContext).videoOn = !isMuteVideo;
        SvcSettings.getInstance(mContext).setUserName(callNumber);
        SvcSettings.getInstance(mContext).audioOnly = isAudioOnly;
        SvcSettings.getInstance(mContext).setServerAddress(name);
        SvcSettings.getInstance(mContext).bitRate = callRate;

        // A non-empty display name replaces the saved selfName. An empty one keeps whatever login
        // stored.
        if(!name.isEmpty()) {
            Log.i(TAG, "onSaveLoginName displayName = " + name);
            SvcSettings.getInstance(mContext).selfName = name;
        }

        // Connecting is stored before the service request is sent, so getCallState already reports
        // it during the request.
        SvcSettings.getInstance(mContext).callState = SDKCallState.Connecting;
        ServiceMessenger.getInstance().makeCall(mContext, callNumber ,name, 0 ,this.appStatus ,this.rpmService,Integer.valueOf(callRate).intValue(),Integer.valueOf(callRate).intValue());
        // Clearing the end reason keeps getDisconnectedReason from reporting the previous call's
        // reason while this call runs.
        this.callManager.resetReason();
    }


    /**
     * An empty or null display name falls back to the device model. A call is refused with a toast
     * only when the state is Connected; other states, including Connecting, go ahead.
     */
    public void makeUrlCall(String url, String displayName) {
        if (displayName == null || displayName.isEmpty()) {
            displayName = Build.MODEL;
        }
        Log.d(TAG, "makeUrlCall url = " + url + " displayName = " + displayName);

        SDKCallState callState = SvcSettings.getInstance(mContext).callState;
        Log.i(TAG, "Current call state is " + callState);
        if (callState != null && callState.equals(SDKCallState.Connected)) {
            // A duration of 0 equals Toast.LENGTH_SHORT.
            Toast.makeText(mContext, mContext.getText(R.string.polymeeting_in_progress), 0).show();
            return;
        }

        SvcSettings.getInstance(mContext).callState = SDKCallState.Connecting;
        // Storing audioOn and videoOn as false makes loadCallSettings start a URL call with both
        // audio and video muted.
        SvcSettings.getInstance(mContext).audioOn = false;
        SvcSettings.getInstance(mContext).videoOn = false;
        SvcSettings.getInstance(mContext).audioOnly = false;
        SvcSettings.getInstance(mContext).setUserName("");
        // The rate comes from whatever bitRate is already stored, so it must be numeric before the
        // first URL call. It is passed for both rate arguments.
        String bitRate = SvcSettings.getInstance(mContext).bitRate;
        int rate = Integer.valueOf(bitRate).intValue();

        if (rpmService != null) {
            ServiceMessenger.getInstance().makeUrlCall(mContext, url, displayName, 0, this.appStatus, this.rpmService, rate, rate);
        } else {
            timer = new Timer();
            // The retry task is given the URL, the resolved display name and the parsed rate, so
            // it does not read settings again.
            timer.schedule(new MakeUrlCallTask(this, url, displayName, rate), 10L, 100L);
        }
    }


    public void muteLocalAudio(boolean mute) {

        // Both mute and unmute requests are dropped while self-unmute is locked or no audio
        // handler exists.
        if (this.allowUnmute && null != audioHandler) {
            this.isAudioMuted = mute;
            SvcSettings.getInstance(mContext).setAudioMuted(this.isAudioMuted);
            audioHandler.setMute(isAudioMuted);
            ServiceMessenger.getInstance().setAudioMute(this.rpmService, isAudioMuted);
            ServiceMessenger.getInstance().setMuteState(this.rpmService, isAudioMuted,isVideoMuted);
        }
    }

    /**
     * The camera is stopped on mute and started on unmute before the service is told. The flag is
     * stored even when no layout exists.
     */
    public void muteLocalVideo(boolean mute) {
        SvcSettings.getInstance(mContext).setVideoMuted(mute);
        this.isVideoMuted = mute;
        if (null != this.callLayout) {
            if (this.isVideoMuted) {
                this.callLayout.stopCamera();
            }else{
                this.callLayout.startCamera();
            }
            this.callLayout.setCameraStatus(this.isVideoMuted);
        }
        setVideoMute(this.isVideoMuted);
        ServiceMessenger.getInstance().setMuteState(this.rpmService, isAudioMuted, isVideoMuted);
    }

    /**
     * Clears the audio mute unconditionally, without the allowUnmute check that muteLocalAudio
     * applies. It needs a non-null audioHandler.
     */
    public void onConfirmUnmuteAudio() {
        Log.d(this.TAG, "onConfirmUnmuteAudio");
        SvcSettings.getInstance(mContext).setAudioMuted(false);
        this.audioHandler.setMute(false);
        setUserAudioMute(false);
        this.isAudioMuted = false;
        ServiceMessenger.getInstance().setMuteState(this.rpmService, false, this.isVideoMuted);
    }

    /**
     * The layout resumes first, then the video mute is reapplied with the caller's value.
     */
    public void onResume(boolean mute) {
        if (null != this.callLayout) {
            this.callLayout.onResume(mute);
        }
        muteLocalVideo(mute);
    }

    /**
     * Pausing always mutes video, which also stores videoMuted=true, so a later onResume must pass
     * the value the caller wants restored.
     */
    public void onStop() {
            if (null != this.callLayout)
            this.callLayout.onPause();
        muteLocalVideo(true);
    }

    public void onUserCameraSwitch() {
        Log.i(TAG, "onUserCameraSwitch()");
        // Requires callLayout to be set.
        this.callLayout.setSwitchCameraFrontOrBack();
    }

    /**
     * Toggles the speakerphone. Without a Bluetooth headset it simply flips the speakerphone. With
     * one, the Bluetooth mono state is set to the old speaker state: if the speaker was off it
     * turns on, and if it was on it stays on and only the mono state changes. "audio" equals
     * Context.AUDIO_SERVICE.
     */
    public void onUserSpeakerSwitch() {
        Log.i(TAG, "onUserSpeakerSwitch()");
        AudioHandler audioHandler = this.audioHandler;
        AudioManager audioManager = (AudioManager) audioHandler.context.getSystemService("audio");
        boolean speakerphoneOn = audioManager.isSpeakerphoneOn();
        boolean enableSpeaker = !speakerphoneOn;
        AudioHandler.logger.info("Switch Speaker, from " + speakerphoneOn + " to " + enableSpeaker);
        if (!audioHandler.isBluetoothHeadsetConnected()) {
            audioManager.setSpeakerphoneOn(enableSpeaker);
            audioHandler.notifySpeakerState(enableSpeaker);
        } else {
            AudioHandler.logger.info("Switch Speaker, Bluetooth Headset is connected");
            audioHandler.setBluetoothMonoState(speakerphoneOn);
            if (!speakerphoneOn) {
                audioManager.setSpeakerphoneOn(enableSpeaker);
                audioHandler.notifySpeakerState(enableSpeaker);
            }
        }
    }

    public void registerCallBack(IPolyIXVOVOCallbacks cb) {
        // No duplicate check, so registering the same listener twice doubles its callbacks.
        this.callbacksList.add(cb);
    }

    public void screenOrientationChanged(int rotation) {
        Log.i(TAG, "screenOrientationChanged rotation = " + rotation);
        if (null != this.callLayout) {
            // Passes the rotation unchanged to the layout's camera. It is ignored while no layout
            // is set.
            this.callLayout.setCameraOrientation(rotation);
        }
    }

    public void sendPasscode(String passcode) {
        Log.d(TAG, "sendPasscode");
        // Sent even when rpmService is null, with no retry.
        ServiceMessenger.getInstance().sendPasscode(rpmService, passcode);
    }

    public void setConfig(SDKConfigKey sdkConfigKey, String configValue) {
        // The value is stored as the server address whatever sdkConfigKey holds.
        SvcSettings.getInstance(mContext).serverAddress = configValue;
    }

    public void setOverlayVisible(boolean visible) {
        // The stored flag is written first. callLayout must be set, because both branches call it
        // without a null check.
        SvcSettings.getInstance(mContext).overlayVisible = visible;

        if (visible) {
            callLayout.showDisplayName();
        } else {
            callLayout.hideDisplayNameView();
        }
    }

    public void setPIPMode(boolean shouldPIP) {
        if (null != this.callLayout) {
            this.callLayout.arrangePIPLayout(shouldPIP);
        }
    }

    /**
     * Like login, pending values stay in fields for SetPasswordTask when the service is not bound
     * yet.
     */
    public void setPassword(String name, String currentPwd, String newPassword) {
        Log.d(TAG, "setPassword userName = " + name);
        this.iUserName = name;
        this.iNewPassword = newPassword;
        this.iCurrentPassword = currentPwd;
        if (rpmService != null) {
            ServiceMessenger.getInstance().changeUserPassword(mContext, rpmService, iUserName ,iCurrentPassword ,iNewPassword);
        } else {
            timer = new Timer();
            timer.schedule(new SetPasswordTask(this), 10L, 100L);
        }
    }

    /**
     * Releases in order: camera type, callId, handler, service binding, listeners, audio streams
     * and receivers, then audio mode and speaker. The saved audio mode is restored before the
     * speaker state. With a Bluetooth or wired headset the speaker is forced off; otherwise its
     * earlier state returns. The singleton itself remains, so startup can build a new handler and
     * bind again.
     */
    public void shutdown() {
        setCameraType(true);
        SvcSettings.getInstance(this.mContext).callId = -1;
        // Clearing the handler and then the listener list means no listener receives callbacks
        // after shutdown.
        this.handler = null;
        mContext.unbindService(mConnection);
        callbacksList.clear();
        if (audioHandler != null) {
            if (audioHandler.captureStream != null) {
                audioHandler.captureStream.stopCapture();
                audioHandler.captureStream = null;
            }

            if (audioHandler.playbackStream != null) {
                audioHandler.playbackStream.stop();
                audioHandler.playbackStream = null;
            }
            if (audioHandler.nativeInput != null) {
                audioHandler.nativeInput = null;
            }
            AudioHandler.logger.info("uninitAudioMode");
            if (audioHandler.headsetReceiver != null) {
                audioHandler.context.unregisterReceiver(audioHandler.headsetReceiver);
                audioHandler.headsetReceiver = null;
            }

            AudioManager myAudioMgr = (AudioManager)audioHandler.context.getSystemService("audio");
            // Bluetooth mono is turned off before the audio mode is restored, while the headset is
            // still detected as connected.
            if (audioHandler.isBluetoothHeadsetConnected()) {
                audioHandler.setBluetoothMonoState(false);
            }
            myAudioMgr.setMode(audioHandler.savedAudioMode);

            if (audioHandler.isBluetoothHeadsetConnected() || myAudioMgr.isWiredHeadsetOn()) {
                myAudioMgr.setSpeakerphoneOn(false);
            } else {
                myAudioMgr.setSpeakerphoneOn(audioHandler.speakerphoneWasOn);
            }
            audioHandler = null;
        }

        unregisterReceiver();
    }

    /**
     * A null context throws NullPointerException. Only the application context is kept, so the
     * singleton does not hold on to the component that was passed in.
     */
    public boolean startup(Context context) {
        Log.i(TAG, "PolyIXVOVO version = " + iSdkMajorVersion + "-" + iSdkMinorVersion);

        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        this.mContext = context.getApplicationContext();

        if (this.mContext == null) {
            throw new NullPointerException("call getApplicationContext() from the input context returns null");
        }

        // The handler must exist before the Messenger that wraps it, and both before binding,
        // since service events are delivered through them.
        this.handler = new CallbackMessageHandler(this);
        this.callbackMessenger = new Messenger(this.handler);

        Intent rpmServiceIntent = new Intent();
        // Setting the package restricts the intent to a service inside this same app.
        // BIND_AUTO_CREATE starts the service if needed, and BIND_ABOVE_CLIENT ranks it above this
        // client. true is returned regardless of bindService's result.
        rpmServiceIntent.setAction("rpm.service.RpmService");
        rpmServiceIntent.setPackage(mContext.getPackageName());
        mContext.bindService(rpmServiceIntent, mConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
        return true;
    }

    public void unregisterCallBack(IPolyIXVOVOCallbacks cb) {
        // ArrayList.remove removes only the first occurrence, so a listener registered twice stays
        // registered once.
        callbacksList.remove(cb);
    }

    public void verifyUser(String userName) {
        Log.d(TAG, "verifyUser userName = " + userName);
        this.iUserName = userName;
        if (rpmService != null) {
            // If the service is not bound yet, the user name stays in iUserName for
            // VerifyUserTask.
            ServiceMessenger.getInstance().verifyUser(mContext, rpmService, iUserName);
        } else {
            timer = new Timer();
            timer.schedule(new VerifyUserTask(this), 10L, 100L);
        }
    }

    /**
     * Created when the instance is constructed, so bindService in startup and unbindService in
     * shutdown receive the same connection object.
     */
    public ServiceConnection mConnection = new RpmServiceConnection(this);

    /**
     * Forwards each message to the Handler.Callback it was constructed with by casting the
     * callback argument and calling its handleMessage. startup builds it with this instance.
     */
    static final class CallbackMessageHandler extends SafeHandler {
        public CallbackMessageHandler(Handler.Callback callback) {
            super(callback);
        }

        @Override
        public void handleMessage(Object callback, Message message) {
            ((Handler.Callback) callback).handleMessage(message);
        }
    }
}
