/*
 * Runs the in-call screen of a meeting placed through the PolyIXVOVO SDK singleton. onCreate
 * registers the activity for the SDK's callbacks, hands the SDK the video layout views, and builds
 * the title bar, indicator bar, statistics panel and message overlays before showing the
 * outgoing-call fragment. SDK callbacks such as onCallStateChanged, onRosterStateChanged and the
 * mute notifications update local flags (isAudioMuted, isVideoMuted, audioDisabled,
 * isCallConnected) and copy them into the indicator bar and the first roster entry. User input
 * from onUserAction, touches, key events and the indicator click listener is forwarded to the SDK.
 * One Handler runs the overlay auto-hide timers and the delayed finish after a disconnect.
 */
package com.quatero.hedumeeting.ui.call;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;
import com.poly.polyrtcsdk.IPolyIXVOVOCallbacks;
import com.poly.polyrtcsdk.PolyIXVOVO;
import com.poly.polyrtcsdk.data.ChannelStatList;
import com.poly.polyrtcsdk.data.SDKCallState;
import com.poly.polyrtcsdk.data.SDKConfigKey;
import com.poly.polyrtcsdk.data.SDKLoginResult;
import com.poly.polyrtcsdk.data.SvcCallLayout;

import rpm.sdk.data.RosterParticipantInfo;

/**
 * Acts as the listener for toolbar actions, for the hang-up and unmute confirmation dialogs, and
 * for every SDK callback, so all call state for the screen lives in this one object.
 */
public class CallActivity extends AppCompatActivity implements UserActionListener,
        ConfirmDlgListener, IPolyIXVOVOCallbacks {
    private static final String TAG = "CallActivity";

    // polycom sdk.
    public PolyIXVOVO polySDK;

    /**
     * Milliseconds that the toolbar overlay and a personal message stay visible before their
     * runnables hide them. Each new show posts the delay again.
     */
    private static final int HIDE_OVERLAY_DELAY = 10000;
    /**
     * Milliseconds between showing the disconnecting view and finishing the activity, so the end
     * reason stays on screen for a moment.
     */
    private static final int FINISH_DELAYED = 2000;

    private SensorManager mSensorManager;
    private Sensor oSensor;
    private SensorEventListener sensorListener;
    /**
     * Last landscape rotation sent to the SDK. The value -1 matches no rotation, so the first 90
     * or 270 degree reading is always forwarded.
     */
    private int currentRotation = -1;

    /**
     * Handler created on the main thread in onCreate. The cancel methods remove runnables by
     * identity, which is why mRunnable and personalOverlayRunnable are kept in fields and not
     * rebuilt for each post.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private Runnable personalOverlayRunnable;

    /**
     * Local mute flags. loadCallSettings seeds them from CustomConfig, then user toggles and SDK
     * callbacks change them. They are mirrored into the indicator bar and into
     * participantInfos[0].
     */
    private boolean isVideoMuted = false;
    private boolean isAudioMuted = false;
    private Titlebar titlebar;
    private View titlebarView;
    private boolean firstShowToolbar = true;
    /**
     * True while the title bar and switch buttons are shown. showOverlay sets it and onHideOverlay
     * clears it. Touches, the back key and the dialogs read it to decide whether to show or hide.
     */
    private boolean overlayVisible;

    private CustomConfig customConfig;

    /**
     * PiP starts on. onUserPIP flips it and pushes the new value to both the indicator bar and the
     * SDK.
     */
    private boolean isPIPOn = true;
    /**
     * Set by onToolbarAudioMute when the SDK reports audio as disabled. While it is true,
     * onUserAudioMute ignores the user's toggle. onServerUnmuteAudio clears it during a connected
     * call.
     */
    private boolean audioDisabled = false;
    /**
     * Follows the last state passed to onCallStateChanged: true after value 1, false after value
     * 2. The server mute and unmute callbacks act only while it is true.
     */
    private boolean isCallConnected = false;
    private SdkIndicateBar indicateBar;
    private View indicateView;

    /**
     * Makes sure the conversation view and the server-address save run only on the first connected
     * callback, not when the call reports connected again.
     */
    private boolean isFirstEntered = true;
    /**
     * Set when the user cancels the outgoing call. onUserCancel already starts the delayed finish,
     * so onCallStateChanged skips a second disconnectingWithDelay on the disconnect that follows.
     */
    private boolean isCallCanceled = false;

    protected ViewGroup surfaceArea;
    protected ViewGroup pagingArea;

    private SvcCallLayout callLayout;
    private CallStateManager callStateManager;
    private StatisticsController statisticsController;

    private RelativeLayout msgOverlayView;
    private MessageScrollView tvTop;
    private RelativeLayout personalOverlayView;
    private TextView personalTextView;

    private UnmuteConfirmDlg mConfirmDlg;
    /**
     * Latest roster from onRosterStateChanged. Entry 0 is treated as the local participant, and
     * its mute fields are overwritten from the local flags.
     */
    private RosterParticipantInfo[] participantInfos;
    private RosterControllerDlg rosterDlg;

    /**
     * Indexed directly by the SDK's disconnect reason in getDisconnectString. The order of entries
     * has to follow the SDK's reason numbering, because there is no other mapping.
     */
    private int[] callEndStrings = {R.string.call_end_aborted, R.string.call_end_ignore,
            R.string.call_end_hangup, R.string.call_end_peer_not_found,
            R.string.call_end_no_answer, R.string.call_end_unreachable,
            R.string.call_end_ice_check_fail, R.string.call_end_busy,
            R.string.call_end_lost_connection, R.string.call_end_mcu_unavailable,
            R.string.call_end_alloc_res_fail, R.string.call_end_security_denied,
            R.string.call_end_no_permission,R.string.call_end_auth_fail,
            R.string.call_end_add_invalid, R.string.call_end_deflection,
            R.string.call_end_server_reject, R.string.call_end_unable_process,
            R.string.call_end_server_error, R.string.call_end_insuccicient_bw,
            R.string.call_end_exceed_max_calls, R.string.call_end_unknown,
            R.string.call_end_meeting_not_exist, R.string.call_end_meeting_locked,
            R.string.call_end_server_unregistered, R.string.call_end_passcode_failed,
            R.string.call_end_stack_init_fail, R.string.call_end_user_not_found};

    /**
     * One click handler shared by the four indicator-bar icons wired up in initIndicatorBar. It
     * picks the action from the clicked view's id.
     */
    private View.OnClickListener indicatorClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.network_condition || v.getId() == R.id.alert_indicator) {
                Log.i(TAG,"click v.getId() = " + v.getId());
                // The statistics panel toggles only during a connected call. Taps on the network
                // or alert icon in any other state do nothing.
                if(polySDK.getCallState() == SDKCallState.Connected) {
                    onUserInfo();
                }
            }
            else if(v.getId() == R.id.camera_switch) {
                polySDK.onUserCameraSwitch();
            }
            else if(v.getId() == R.id.speaker_switch) {
                Log.i(TAG,"R.id.speaker_switch");
                polySDK.onUserSpeakerSwitch();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");

        // get SDK instance.
        polySDK = PolyIXVOVO.getInstance();
        // Registered before any views exist and unregistered in onDestroy, so the activity
        // receives SDK callbacks for its whole lifetime.
        polySDK.registerCallBack(this);

        mHandler  = new Handler();
        // Runs when the overlay auto-hide delay expires. startHideOverlay posts it and
        // cancelHideOverlay removes it.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                onHideOverlay();
            }
        };

        personalOverlayRunnable = new Runnable() {
            @Override
            public void run() {
                onHidePersonalMessageOverlay();
            }
        };

        // The hardware volume keys adjust the voice-call stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // The order matters. initializeSVCLayout sets the content view that every later
        // findViewById depends on. initIndicatorBar must run before loadCallSettings, which writes
        // mute states into indicateBar. initFragmentManager must run before showOutgoingView uses
        // callStateManager.
        initializeSVCLayout();
        initFragmentManager();
        initStatistics();
        initTitleBar();
        initIndicatorBar();
        initMessageOverlay();
        loadCallSettings();

        showOutgoingView();
        // Calls the private overload below with the activity as the Context, not
        // Context.registerReceiver directly.
        registerReceiver(this);
        // Only builds the sensor listener. onStart registers it and onStop unregisters it.
        observeOrientationChanged();
    }

    /**
     * Uses orientation sensor events as a trigger to check the display rotation. The listener is
     * created here but not registered, so sensor events arrive only between onStart and onStop.
     */
    private void observeOrientationChanged() {
        Log.i(TAG,"observeOrientationChanged");
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        oSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The rotation comes from the display, not from the sensor event values. Only
                // landscape rotations that differ from the last one sent reach the SDK. For
                // example, the sequence 90, 90, 0, 270 sends 90 once, ignores 0, then sends 270.
                WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                int rotation = windowManager.getDefaultDisplay().getRotation();
                if ((rotation== Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                        && currentRotation != rotation) {
                    Log.i(TAG,"onSensorChanged rotation = " + rotation);
                    polySDK.screenOrientationChanged(rotation);
                    currentRotation = rotation;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    private void registerSensorListener() {
        Log.i(TAG,"registerSensorListener()");
        // mSensorManager is null only if this is called before observeOrientationChanged. In that
        // case registration is skipped.
        if (mSensorManager != null) {
            mSensorManager.registerListener(sensorListener, oSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unRegisterSensorListener() {
        Log.i(TAG,"unRegisterSensorListener()");
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Turns the stored settings into local mute flags and indicator states. An audio-only call
     * forces video muted and leaves the video and camera indicators untouched. Otherwise video is
     * muted when the camera setting is off. For example, audio off, not audio-only and camera on
     * gives isAudioMuted true and isVideoMuted false. Only local state and UI change here; the SDK
     * receives isVideoMuted later in onResume.
     */
    private void loadCallSettings() {
        customConfig = CustomSettings.getInstance(getApplicationContext()).getCustomConfig();
        isAudioMuted = !customConfig.isAudioOn();

        if (customConfig.isAudioCall()) {
            Log.i(TAG, "is audio only call");
            isVideoMuted = true;
            indicateBar.setAudioCallState(true);
        } else {
            isVideoMuted = !customConfig.isCameraOn();
            Log.i(TAG, "is video call, isVideoMuted = " + isVideoMuted);

            indicateBar.setAudioCallState(false);
            indicateBar.setVideoMuteState(isVideoMuted);
            indicateBar.setCameraMuteState(isVideoMuted);
        }
        indicateBar.setMuteState(isAudioMuted ? SdkIndicateBar
                .AUDIO_MUTE_STATE.MUTE : SdkIndicateBar.AUDIO_MUTE_STATE.UNMUTE);
        indicateBar.setMicrophoneMuteState(isAudioMuted);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class handles the event first and its result is returned unchanged. Only
        // ACTION_UP during a connected call toggles the overlay.
        boolean handled = super.onTouchEvent(event);
        boolean isConnected = polySDK.getCallState() == SDKCallState.Connected;
        if (isConnected && event.getAction() == MotionEvent.ACTION_UP) {
            // Cancels the pending auto-hide first, so an old timer cannot hide an overlay that is
            // about to be reshown. showOverlay posts a fresh one.
            cancelHideOverlay();
            if (overlayVisible) {
                hidePopupOverlay();
                onHideOverlay();
            } else {
                showOverlay();
            }
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG,"onStart");
        registerSensorListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"onResume() iVideoMuted = " + isVideoMuted);
        callStateManager.onResume();

        // The SDK receives the current video mute flag, so a camera muted before going to the
        // background stays muted after resuming.
        polySDK.onResume(isVideoMuted);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG,"onPause()");
        callStateManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG,"onStop()");
        // The SDK stop and the sensor unregistration run on every stop, not only when the call
        // ends.
        polySDK.onStop();
        unRegisterSensorListener();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy()");
        // In any state other than Disconnecting or Disconnected the call is dropped, so leaving
        // the screen while connecting or connected hangs up.
        SDKCallState callState = polySDK.getCallState();
        if (callState != SDKCallState.Disconnecting && callState != SDKCallState.Disconnected) {
            Log.w(TAG, "onDestroy in call state " + callState + ", drop call");
            polySDK.dropCall();
        }

        // The receiver, the unmute dialog and the SDK callback are all released before
        // super.onDestroy.
        unregisterReceiver(this);
        dismissUnmuteDialog();
        polySDK.unregisterCallBack(this);
        super.onDestroy();
    }

    /**
     * Forwards the passcode unchanged to the SDK. The passcode is also written to the debug log.
     */
    public void sendPasscode(String passcode) {
        Log.d(TAG,"sendPasscode passcode = " + passcode);
        polySDK.sendPasscode(passcode);
    }

    /**
     * Clears the old text before setting up scrolling again, then starts or stops the scroll as
     * the flag says and makes the view visible. Speed and repeat count go straight through to
     * MessageScrollView.
     */
    private void setMessageView(MessageScrollView scrollView, String message, int scrollSpeed, int repeatCount, boolean startAnimFlag) {
        scrollView.setText("");
        scrollView.initScrollTextView(getWindowManager(), message, scrollSpeed, repeatCount);
        if (startAnimFlag) {
            scrollView.starScroll();
        } else {
            scrollView.stopScroll();
        }

        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the scrolling top text and the personal overlay. msgOverlayView, the container of
     * tvTop, keeps its visibility.
     */
    private void dismissMessageView() {
        if (tvTop.getVisibility() == View.VISIBLE) {
            tvTop.setVisibility(View.GONE);
        }
        if (personalOverlayView.getVisibility() == View.VISIBLE) {
            personalOverlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the outgoing fragment for the in-call state and shows the indicator bar.
     * adjustHideOverlay then shows or re-times the toolbar overlay, unless a call-state fragment
     * is still current.
     */
    protected void showConversationView() {
        Log.i(TAG,"showConversationView start");
        callStateManager.showCallOngoing();
        titlebar.start();
        indicateBar.setVisible(true);

        adjustHideOverlay();
    }

    /**
     * Tears down the in-call UI and shows the disconnecting view with the end reason, or the
     * generic call-ended text when no reason is set. It then finishes the activity after
     * FINISH_DELAYED. Reached from onUserCancel and from onCallStateChanged with value 2.
     */
    private void disconnectingWithDelay() {
        if (titlebar != null) {
            titlebar.stop();
        }
        // Cancels the auto-hide so the overlay runnable does not run on views that are being torn
        // down.
        cancelHideOverlay();
        statisticsController.hide();
        indicateBar.setVisible(false);

        String strDisconnect = getDisconnectString();
        Log.i(TAG, "strDisconnect = " + strDisconnect);
        if (strDisconnect.isEmpty()) {
            callStateManager.showDisconnectingView(getString(R.string.call_ended));
        } else {
            callStateManager.showDisconnectingView(strDisconnect);
        }

        if (mHandler != null) {
            // This runnable is not kept in a field, so none of the cancel methods remove it. Once
            // posted, it always clears the fragments and finishes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callStateManager.clearCallStateFragments();
                    finish();
                }
            },FINISH_DELAYED);
        }
    }

    /**
     * A reason of -1 yields an empty string, which the caller replaces with the generic call-ended
     * text. Any other value indexes callEndStrings; for example, 2 selects call_end_hangup.
     */
    private String getDisconnectString() {
        int callEndReason = polySDK.getDisconnectedReason();

        Log.i(TAG, "getDisconnectString callEndReason = " + callEndReason);
        String strReason = callEndReason != -1 ? getString(callEndStrings[callEndReason]) : "";

        return strReason;
    }

    @Override
    public void onUserAction(int action) {
        SDKCallState callState = polySDK.getCallState();
        // User actions are ignored once the call is disconnecting or disconnected, so taps during
        // the finish delay cannot drop the call again or change mute state. Only those ignored
        // actions are logged.
        if (callState != SDKCallState.Disconnecting && callState != SDKCallState.Disconnected) {
            switch (action) {
                case UserAction.USER_ACTION_CANCEL:
                    onUserCancel();
                    break;
                case UserAction.USER_ACTION_HANGUP:
                    onUserHangup();
                    break;
                case UserAction.USER_ACTION_MUTE:
                    onUserAudioMute();
                    break;
                case UserAction.USER_ACTION_MUTE_VIDEO:
                    onUserVideoMute();
                    break;
                case UserAction.USER_ACTION_PIP:
                    onUserPIP();
                    break;
                case UserAction.USER_ACTION_ROSTER:
                    onUserRoster();
                    break;
                default:
                    break;
            }
            return;
        }
        Log.i(TAG, "onUserAction action = " + action + ", callState = " + callState);
    }

    /**
     * Flips the local video mute, updates both indicator icons and the SDK, then patches the local
     * roster entry so an open roster shows the change without waiting for a server update.
     */
    private void onUserVideoMute() {
        Log.i(TAG,"onUserVideoMute()");

        isVideoMuted = !isVideoMuted;

        indicateBar.setVideoMuteState(isVideoMuted);
        indicateBar.setCameraMuteState(isVideoMuted);

        polySDK.muteLocalVideo(isVideoMuted);

        if (participantInfos != null && participantInfos[0] != null)
            participantInfos[0].setVideoMuted(isVideoMuted ? "true" : "false");
    }

    private void onUserAudioMute() {
        Log.i(TAG,"onUserAudioMute()");

        // While the server has audio disabled, the toggle does nothing at all: the flag does not
        // change and the SDK is not called.
        if (audioDisabled) {
            Log.i(TAG, "audioDisabled");
            return;
        }

        isAudioMuted = !isAudioMuted;
        indicateBar.setMuteState(isAudioMuted ? SdkIndicateBar
                .AUDIO_MUTE_STATE.MUTE : SdkIndicateBar.AUDIO_MUTE_STATE.UNMUTE);
        indicateBar.setMicrophoneMuteState(isAudioMuted);

        polySDK.muteLocalAudio(isAudioMuted);

        // The local roster entry is patched only when a roster has arrived and its first entry
        // exists.
        if (participantInfos != null && participantInfos[0] != null)
            participantInfos[0].setAudioMuted(isAudioMuted ? "true" : "false");
    }

    /**
     * Flips PiP and sends the new value to both the indicator bar and the SDK.
     */
    private void onUserPIP() {
        isPIPOn = !isPIPOn;
        Log.i(TAG,"onUserPIP() isPIPOn = " + isPIPOn);
        indicateBar.setPIPState(isPIPOn);

        polySDK.setPIPMode(isPIPOn);
    }


    /**
     * Builds a new dialog on each tap and keeps it in rosterDlg, so onRosterStateChanged and
     * onServerUnmuteAudio can refresh or dismiss it.
     */
    private void onUserRoster() {
        Log.i(TAG,"onClick roster button");

        rosterDlg = new RosterControllerDlg(this, participantInfos);
        rosterDlg.show();
    }

    /**
     * Toggles the statistics panel between shown and hidden.
     */
    private void onUserInfo() {
        if (!statisticsController.isVisible()) {
            statisticsController.show();
        } else {
            statisticsController.hide();
        }
    }

    /**
     * Changes the statistics panel only when the requested visibility differs from its current
     * one.
     */
    private void setInfoVisibility(boolean visible) {
        if (visible != statisticsController.isVisible()) {
            if (visible) {
                statisticsController.show();
            } else {
                statisticsController.hide();
            }
        }
    }

    private void onUserCancel() {
        // The flag is set before dropCall, so the disconnect callback that follows does not start
        // a second delayed finish.
        isCallCanceled = true;
        polySDK.dropCall();
        disconnectingWithDelay();
    }

    /**
     * Hang-up does not drop the call directly. It opens a confirmation dialog, and
     * onClickConfirmHangUp does the drop.
     */
    private void onUserHangup() {
        Log.i(TAG,"onUserHangup()");

        onPopConfirmWindow();
    }

    @Override
    public void onClickConfirmHangUp() {
        Log.i(TAG,"onClickConfirmHangUp()");

        polySDK.dropCall();
    }

    @Override
    public void onPasscodeRequest() {
        Log.i(TAG,"onPasscodeRequest()");
        callStateManager.showPasscodeFragment();
    }

    @Override
    public void onToolbarVideoMute(boolean videoMuted) {
        Log.i(TAG,"onToolbarVideoMute videoMuted = " + videoMuted);
        isVideoMuted = videoMuted;
        indicateBar.setVideoMuteState(videoMuted);
        indicateBar.setCameraMuteState(videoMuted);
    }

    private void dismissUnmuteDialog() {
        Log.i(TAG,"dismissUnmuteDialog()");
        if (mConfirmDlg != null && mConfirmDlg.isShowing()) {
            mConfirmDlg.dismiss();
            mConfirmDlg = null;
        }
    }

    @Override
    public void onToolbarAudioMute(boolean audioMuted, boolean disabled) {
        audioDisabled = disabled;

        if(audioDisabled || audioMuted){
            dismissUnmuteDialog();
        }

        if (audioDisabled) {
            Log.i(TAG,"onToolbarAudioMute disabled");
            isAudioMuted = true;
            indicateBar.setMuteState(SdkIndicateBar.AUDIO_MUTE_STATE.DISABLE);
            indicateBar.setMicrophoneMuteState(true);
        } else {
            Log.i(TAG,"onToolbarAudioMute audioMuted = " + audioMuted);
            isAudioMuted = audioMuted;
            indicateBar.setMuteState(isAudioMuted ? SdkIndicateBar.AUDIO_MUTE_STATE.MUTE
                    : SdkIndicateBar.AUDIO_MUTE_STATE.UNMUTE);
            indicateBar.setMicrophoneMuteState(isAudioMuted);
        }
    }

    @Override
    public void onMeetingInfoChanged(String meetingName, String bridgeNumber) {
        Log.i(TAG,"onMeetingInfoChanged()");

        titlebar.setBridgeNumber(bridgeNumber);
        statisticsController.setMeetingName(meetingName);
        statisticsController.setMeetingId(getString(R.string.svc_meeting_id) + " " + bridgeNumber);

        Fragment currentFragment = callStateManager.getCurrentFragment();
        if (currentFragment instanceof CallOutgoingFragment) {
            Log.i(TAG,"current is CallOutgoingFragment");
            CallOutgoingFragment fragment = (CallOutgoingFragment) currentFragment;
            fragment.updateCallingID(bridgeNumber);
        }
    }

    @Override
    public void onOverheatAlertNotify(boolean alert) {
        if (indicateBar != null) {
            indicateBar.setAlertState(alert);
        }

        if (statisticsController != null) {
            statisticsController.setAlertRowVisibie(alert);
        }
        Log.i(TAG, "ON_BATTERY_OVERHEAT overheat = " + alert);
    }

    @Override
    public void onUpdateStatistics(ChannelStatList statList, boolean isEncrypt) {
        statisticsController.updateStatistics(statList);

        indicateBar.setNetworkConditionIcon(statisticsController.getSignalStatus(statList), isEncrypt);
    }

    @Override
    public void showAudioOnlyIcon(boolean show) {
        View audioOnlyIcon = findViewById(R.id.audio_only_icon);
        // INVISIBLE keeps the icon's layout space, so the views around it do not shift when it
        // toggles.
        audioOnlyIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void handleHeadsetEnableSpeaker(boolean enabled) {
        Log.i(TAG, "handleHeadsetEnableSpeaker: enableSpeaker: " + enabled);
        if (enabled) {
            indicateBar.setSpeakerState(SdkIndicateBar.SPEAKER_STATE.ON);
        } else {
            indicateBar.setSpeakerState(SdkIndicateBar.SPEAKER_STATE.OFF);
        }
    }

    @Override
    public void onLoginResult(SDKLoginResult loginResult, String userTag) {
    }

    @Override
    public void onLoginStatus(boolean isLoggedIn) {
    }

    @Override
    public void onToolBarPIP(boolean visibility){
        if(indicateBar != null) {
            indicateBar.setPIPVisibility(visibility);
        }
    }

    @Override
    public void onRosterStateChanged(RosterParticipantInfo[] participantList, boolean isFullList) {
        Log.i(TAG,"onRosterListChanged participantList = " + participantList + " isFullList = " + isFullList);
        if (participantList == null) {
            return;
        }

        participantInfos = participantList;
        participantInfos[0].setAudioMuted(isAudioMuted ? "true" : "false");
        participantInfos[0].setVideoMuted(isVideoMuted ? "true" : "false");

        Log.i(TAG, "isAudioMuted = " + isAudioMuted);

        if(isFullList) {
            int numParticipants = participantInfos.length;
            Log.i(TAG,"onParticipantsList number = " + numParticipants);
            if (numParticipants > 0) {
                // The roster button is shown only when participants exist. Nothing here hides it
                // again.
                indicateBar.setRosterBtnVisibility(true, overlayVisible);
            }

            indicateBar.setToolbarParticipant(Integer.toString(numParticipants));
        }

        // Refresh dialog if already opened
        if (rosterDlg != null) {
            Log.i(TAG, "onParticipantsList refreshAdapter");
            rosterDlg.refreshAdapter(participantInfos);
        }
    }

    @Override
    public void onServerUnmuteAudio() {
        Log.i(TAG,"onServerUnmuteAudio() Current status isAudioMuted = " + isAudioMuted);

        if (isFinishing()) {
            return;
        }

        if (isCallConnected) {
            audioDisabled = false;
            indicateBar.setMuteState(isAudioMuted ? SdkIndicateBar
                    .AUDIO_MUTE_STATE.MUTE : SdkIndicateBar.AUDIO_MUTE_STATE.UNMUTE);
            indicateBar.setMicrophoneMuteState(isAudioMuted);

            if (isAudioMuted) {
                if (rosterDlg != null && rosterDlg.isShowing()) {
                    Log.i(TAG, "dismiss rosterDlg if it is showing");
                    rosterDlg.dismiss();
                }

                onPopConfirmUnmute();
            }
        }
    }

    /**
     * Shows the hang-up confirmation, then cancels the auto-hide and hides the overlay and
     * statistics panel so the dialog stands alone. The dialog is not stored, so
     * dismissUnmuteDialog never closes it.
     */
    private void onPopConfirmWindow() {
        Log.i(TAG,"onPopConfirmWindow()");

        HangUpConfirmDlg dlg = new HangUpConfirmDlg(this);
        dlg.setOnDialogListener(this);
        dlg.show();
        cancelHideOverlay();
        if (overlayVisible) {
            hidePopupOverlay();
            onHideOverlay();
        }
    }

    private void onPopConfirmUnmute() {
        Log.i(TAG,"onPopConfirmUnmute()");

        // Closes any earlier unmute dialog first, so at most one is held in mConfirmDlg.
        dismissUnmuteDialog();
        mConfirmDlg = new UnmuteConfirmDlg(this);
        mConfirmDlg.setOnDialogListener(this);
        mConfirmDlg.show();
        cancelHideOverlay();
        if (overlayVisible) {
            hidePopupOverlay();
            onHideOverlay();
        }
    }
    @Override
    public void onServerMuteVideo() {
        Log.i(TAG,"onServerMuteVideo()");

        if (isFinishing()) {
            return;
        }

        if (isCallConnected) {
            isVideoMuted = true;
            indicateBar.setVideoMuteState(isVideoMuted);
            indicateBar.setCameraMuteState(isVideoMuted);
        }
    }

    @Override
    public void onMessageOverlay(boolean enable, String message, int repeatCount, String speed, String type) {
        Log.i(TAG,"onMessageOverlay type = " + type + ", enabled = " + enable + ", content = " + message);
        if (enable) {
            if (type != null && type.equals("global")) {
                msgOverlayView.setVisibility(View.VISIBLE);

                int scrollSpeed = 5;
                boolean bStartAnimation = false;

                if (speed != null && !speed.equals("static")) {
                    bStartAnimation = true;
                    if (speed.equals("slow")) {
                        scrollSpeed = 2;
                    }
                }

                setMessageView(tvTop, message, scrollSpeed, repeatCount, bStartAnimation);
                msgOverlayView.bringToFront();
            } else if (type != null && type.equals("personal")) {
                // Removes the previous hide before posting a new one, so each personal message
                // gets the full delay.
                cancelHidePersonalMessageOverlay();
                personalOverlayView.setVisibility(View.VISIBLE);
                personalTextView.setText(message);
                personalOverlayView.bringToFront();
                delayHidePersonalMessageOverlay();
            }
        } else {
            msgOverlayView.setVisibility(View.GONE);
            personalOverlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCallStateChanged(int callState, String address) {
        Log.i(TAG,"onCallStateChanged, callState = " + callState
                + ", serverAddress = " + address);

        if (callState == 1) {
            if (isFirstEntered) {
                showConversationView();
                isFirstEntered = false;

                if (customConfig != null) {
                    String serverAddr = customConfig.getServer();
                    // The address is saved only when the configured server is an empty string; a
                    // null server is left as is. The reported address then goes into both
                    // CustomConfig and the SDK configuration.
                    if (serverAddr != null && serverAddr.isEmpty()) {
                        Log.i(TAG, "onCallStateChanged save address");
                        customConfig.setServer(address);

                        polySDK.setConfig(SDKConfigKey.CFG_SERVER_ADDR, address);
                    }
                }
            }
            // Set on every value-1 callback, including ones after the first.
            isCallConnected = true;
        } else if (callState == 2){
            isCallConnected = false;
            dismissMessageView();
            if (!isCallCanceled) {
                disconnectingWithDelay();
            }
        }
    }

    @Override
    public void onClickConfirmUnmute() {
        Log.i(TAG,"onClickConfirmHangUp()");

        indicateBar.setMuteState(SdkIndicateBar.AUDIO_MUTE_STATE.UNMUTE);
        indicateBar.setMicrophoneMuteState(false);

        isAudioMuted = false;
        polySDK.onConfirmUnmuteAudio();
        if (participantInfos != null && participantInfos[0] != null)
            participantInfos[0].setAudioMuted("false");
    }

    /**
     * Only hides the statistics panel. The toolbar itself is hidden by onHideOverlay.
     */
    private void hidePopupOverlay() {
        setInfoVisibility(false);
    }

    /**
     * Does nothing while a call-state fragment is current. Otherwise it restarts the hide timer if
     * the overlay is already up, or shows the overlay.
     */
    private void adjustHideOverlay() {
        Log.i(TAG,"adjustHideOverlay() overlayVisible = " + overlayVisible);
        Fragment curFragment = callStateManager.getCurrentFragment();

        if (curFragment != null) {
            Log.i(TAG,"is not in the call state return");
            return;
        }

        if(overlayVisible) {
            delayHideOverlay();
        } else {
            showOverlay();
        }
    }

    /**
     * Brings the title bar and indicator above the video surfaces, tells the SDK the overlay is
     * visible and posts the auto-hide. It does not cancel an earlier post; callers cancel first.
     */
    private void showOverlay() {
        Log.i(TAG,"showOverlay() firstShowToolbar = " + firstShowToolbar);

        if(firstShowToolbar) {
            firstShowToolbar = false;
        }
        titlebarView.setVisibility(View.VISIBLE);

        titlebarView.bringToFront();
        indicateView.bringToFront();
        indicateBar.setSwitchButtonsVisibility(true);

        overlayVisible = true;
        polySDK.setOverlayVisible(true);

        startHideOverlay();
    }

    /**
     * Restarts the auto-hide timer by removing the pending run and posting a fresh one.
     */
    private void delayHideOverlay() {
        Log.i(TAG,"delayHideOverlay()");

        cancelHideOverlay();
        startHideOverlay();
    }

    /**
     * If posted twice, the second run does nothing, because onHideOverlay checks overlayVisible.
     */
    private void startHideOverlay() {
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable,
                    HIDE_OVERLAY_DELAY);
        }
    }

    private void delayHidePersonalMessageOverlay() {
        if (mHandler != null) {
            mHandler.postDelayed(personalOverlayRunnable,
                    HIDE_OVERLAY_DELAY);
        }
    }

    private void cancelHideOverlay() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void cancelHidePersonalMessageOverlay() {
        if (mHandler != null) {
            mHandler.removeCallbacks(personalOverlayRunnable);
        }
    }

    /**
     * Hides the title bar and switch buttons and tells the SDK. The indicator bar itself stays
     * visible.
     */
    private void onHideOverlay() {
        Log.i(TAG,"onHideOverlay() overlayVisible = " + overlayVisible);
        if(overlayVisible) {
            titlebarView.setVisibility(View.GONE);
            indicateBar.setSwitchButtonsVisibility(false);

            overlayVisible = false;
            polySDK.setOverlayVisible(false);
        }
    }

    private void onHidePersonalMessageOverlay() {
        Log.i(TAG,"onHidePersonalMessageOverlay()");

        if(personalOverlayView != null) {
            personalOverlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        Log.i(TAG,"finish()");

        super.finish();
        overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
    }

    private void initializeSVCLayout() {
        // Keeps the screen on and dismisses the keyguard for the call. This method sets the
        // content view, so it must run before every other init step.
        int layoutFlags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        getWindow().addFlags(layoutFlags);
        setContentView(R.layout.activity_svc_call);

        callLayout = (SvcCallLayout) findViewById(R.id.call_svc);
        surfaceArea = (ViewGroup) findViewById(R.id.surface_area);

        pagingArea = (ViewGroup) surfaceArea.findViewById(R.id.pagingArea);
        ImageView slideImage = (ImageView) findViewById(R.id.slide_image);

        // The SDK receives the layout, surface area, paging area and slide image views.
        polySDK.initCallLayout(callLayout,surfaceArea,pagingArea, slideImage);
    }

    private void initTitleBar() {
        titlebarView = findViewById(R.id.conversation_titlebar);

        // The title bar starts hidden. showConversationView starts it, and showOverlay and
        // onHideOverlay toggle titlebarView.
        titlebar = new Titlebar(titlebarView);
        titlebar.setVisible(false);
    }

    private void initMessageOverlay() {
        msgOverlayView = (RelativeLayout) findViewById(R.id.call_message_overlay);
        tvTop = (MessageScrollView) msgOverlayView.findViewById(R.id.message_overlay_top);

        personalOverlayView = (RelativeLayout) findViewById(R.id.personal_message_overlay);
        personalTextView = (TextView) personalOverlayView.findViewById(R.id.personal_overlay);
    }

    /**
     * The bar stays hidden until the call connects. The roster button stays hidden until a full,
     * non-empty roster arrives.
     */
    private void initIndicatorBar(){
        indicateView = findViewById(R.id.conversation_indicaterbar);

        indicateBar = new SdkIndicateBar(this, indicateView);

        indicateBar.setVisible(false);
        indicateBar.setSwitchButtonsVisibility(false);
        indicateBar.setRosterBtnVisibility(false, overlayVisible);

        ImageView networkCondition = (ImageView) indicateView.findViewById(R.id.network_condition);
        networkCondition.setOnClickListener(indicatorClickListener);

        ImageView alertIndicator = (ImageView) indicateView.findViewById(R.id.alert_indicator);
        alertIndicator.setOnClickListener(indicatorClickListener);

        ImageView cameraSwitch = (ImageView) indicateView.findViewById(R.id.camera_switch);
        cameraSwitch.setOnClickListener(indicatorClickListener);

        ImageView speakerSwitch = (ImageView) indicateView.findViewById(R.id.speaker_switch);
        speakerSwitch.setOnClickListener(indicatorClickListener);
    }

    private void initFragmentManager() {
        ViewGroup vgFragmentOverlay = (ViewGroup) findViewById(R.id.fragment_container);
        // Uses the platform FragmentManager, matching the android.app.Fragment checks elsewhere.
        callStateManager = new CallStateManager(vgFragmentOverlay, getFragmentManager());
    }

    private void initStatistics() {
        // The statistics panel starts hidden and is shown only through onUserInfo.
        statisticsController = new StatisticsController(findViewById(R.id.call_statics));
        statisticsController.hide();
    }

    private void showOutgoingView() {
        Log.i(TAG,"showOutgoingView() customConfig = " + customConfig);
        // Reads the meeting ID that loadCallSettings loaded and passes it to the outgoing view
        // under the key "number". An empty string is used if no config was loaded.
        String strCallNumber = customConfig != null ? customConfig.getMeetingID() : "";
        Log.i(TAG,"showOutgoingView() number = " + strCallNumber);

        Bundle args = new Bundle();
        args.putString("number", strCallNumber);

        callStateManager.showOutGoingView(args);
    }

    private HomeKeyReceiver mHomeKeyReceiver = null;
    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the platform broadcasts when the home or
     * recent-apps key closes system dialogs. The receiver is kept in a field so unregisterReceiver
     * can release it.
     */
    private void registerReceiver(Context context) {
        Log.i(TAG, "registerReceiver");

        mHomeKeyReceiver = new HomeKeyReceiver(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, filter);
    }

    /**
     * Id of the notification that unregisterReceiver cancels.
     */
    private static final int HOME_KEY_NOFICICATION_ID = 0x3044;

    /**
     * Acts only when registerReceiver has run. It cancels the notification with
     * HOME_KEY_NOFICICATION_ID before unregistering.
     */
    private void unregisterReceiver(Context context) {
        Log.i(TAG, "unregisterReceiver");
        if (mHomeKeyReceiver != null) {

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(HOME_KEY_NOFICICATION_ID);
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG,"press: " + event.getKeyCode() + ", event: " + event);

        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }

        int keyCode = event.getKeyCode();
        SDKCallState callState;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                callState = polySDK.getCallState();
                if (callState == SDKCallState.Connected) {
                    cancelHideOverlay();
                    if (overlayVisible) {
                        hidePopupOverlay();
                        onHideOverlay();
                    } else {
                        showOverlay();
                    }
                } else {
                    onClickConfirmHangUp();
                }
                return true;
            case KeyEvent.KEYCODE_ENDCALL:
                onUserHangup();
                return true;
            case KeyEvent.KEYCODE_DEL:
                Fragment curFragment = callStateManager.getCurrentFragment();
                if (curFragment instanceof MeetingPasscodeFragment) {
                    Log.i(TAG, "current is password fragment");
                    MeetingPasscodeFragment passwordFragment = (MeetingPasscodeFragment) curFragment;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(passwordFragment.onKeyDown())
                            Log.i(TAG, "passwordFragment deal with KEYCODE_BACK");
                    }
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
