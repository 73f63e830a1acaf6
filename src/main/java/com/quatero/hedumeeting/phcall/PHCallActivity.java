/*
 * Runs the screen for one meeting call. onCreate builds the SVC video layout, the fragment host,
 * the statistics panel, the title bar, the indicator toolbar and the message overlays. It then
 * reads the saved call settings, shows the outgoing-call view and starts watching the home key and
 * screen orientation. User taps arrive through onUserAction and dialog confirmations through
 * ConfirmDlgListener. The SDK reports call state, roster, mute and statistics changes through
 * IPolyIXVOVOCallbacks, and each handler keeps the local mute flags, the indicator bar and the SDK
 * in step. A Handler runnable hides the toolbar after a period with no input, two Timer tasks
 * delay roster and participant-count updates, and when the call ends a reason message is shown
 * before the activity finishes.
 */
package com.quatero.hedumeeting.phcall;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import com.quatero.hedumeeting.PolyHsMeetingApp;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.call.CallOutgoingFragment;
import com.quatero.hedumeeting.ui.call.CallStateManager;
import com.quatero.hedumeeting.ui.call.ConfirmDlgListener;
import com.quatero.hedumeeting.ui.call.HangUpConfirmDlg;
import com.quatero.hedumeeting.ui.call.HomeKeyReceiver;
import com.quatero.hedumeeting.ui.call.MeetingPasscodeFragment;
import com.quatero.hedumeeting.ui.call.MessageScrollView;
import com.quatero.hedumeeting.ui.call.RosterControllerDlg;
import com.quatero.hedumeeting.ui.call.StatisticsController;
import com.quatero.hedumeeting.ui.call.Titlebar;
import com.quatero.hedumeeting.ui.call.UnmuteConfirmDlg;
import com.quatero.hedumeeting.ui.call.UserActionListener;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;
import com.poly.polyrtcsdk.IPolyIXVOVOCallbacks;
import com.poly.polyrtcsdk.PolyIXVOVO;
import com.poly.polyrtcsdk.data.ChannelStatList;
import com.poly.polyrtcsdk.data.SDKCallState;
import com.poly.polyrtcsdk.data.SDKConfigKey;
import com.poly.polyrtcsdk.data.SDKLoginResult;
import com.poly.polyrtcsdk.data.SvcCallLayout;

import java.util.Timer;
import java.util.TimerTask;

import rpm.sdk.data.RosterParticipantInfo;

/**
 * Implements all three listener interfaces, so the same object is handed to the dialogs, the
 * toolbar and the SDK, and all of them change the flags declared below.
 */
public class PHCallActivity extends AppCompatActivity implements UserActionListener, ConfirmDlgListener, IPolyIXVOVOCallbacks {
  private static final String TAG = PHCallActivity.class.getSimpleName();

  private PHParticipantDlg mPHParticipantDlg = null;
  private View mPHTalkPopOverlayView = null;
  public PHTalkPopOverlay mPHTalkPopOverlay = null;
  /**
   * How long the disconnect message stays on screen before disconnectingWithDelay calls finish().
   */
  private static final int FINISH_DELAYED = 2000;    // delayed to 2000 ms before finish
  /**
   * Time without input after which mRunnable hides the title bar and switch buttons; each tap or
   * back press while connected reschedules it.
   */
  private static final int HIDE_OVERLAY_DELAY = 10000;  // 10S
  /**
   * Shared SDK instance; onCreate registers this activity as its callback and onDestroy
   * unregisters it.
   */
  public PolyIXVOVO polySDK;
  private MessageScrollView tvTop;
  /**
   * Local mute flags, shown on the indicator bar and passed to the SDK. loadCallSettings seeds
   * them from CustomConfig; user toggles and server callbacks change them later.
   */
  private boolean isVideoMuted = false;
  private boolean isAudioMuted = false;

  private boolean firstShowToolbar = true;
  /**
   * Starts true, so the first PIP tap turns picture-in-picture off.
   */
  private boolean isPIPOn = true;
  /**
   * Set by onToolbarAudioMute when the server locks the microphone and cleared by
   * onServerUnmuteAudio; while it is true, onUserAudioMute ignores taps.
   */
  private boolean audioDisabled = false;
  private boolean isCallConnected = false;  // true once the call is connected
  /**
   * Makes onCallStateChanged show the conversation view and save the server address only on the
   * first connected report.
   */
  private boolean isFirstEntered = true;      // first enter room
  /**
   * Set by onUserCancel, which already starts disconnectingWithDelay, so the later disconnected
   * callback does not start it again.
   */
  private boolean isCallCanceled = false;   // whether the user cancelled the outgoing call
  private boolean isShowingParticipant = false;

  private boolean mToolBarRaiseHandEn = false;
  private boolean mToolBarRosterBtnEn = false;
  /**
   * Latest participant count text. The timer task and setParticipantNum read it when they run, so
   * the newest value is the one shown.
   */
  private String mToolBarParticipantNumString = "1";
  /**
   * One-shot timers. Their tasks run on Timer threads and reach the UI only through runOnUiThread
   * in the public setters.
   */
  private Timer mToolBarRosterBtnEnDelayTimer = null;
  private Timer mToolBarParticipantNumDelayTimer = null;


  private View titlebarView;
  private Titlebar titlebar;
  private View indicateView;
  private PHSdkIndicateBar indicateBar;

  private CallStateManager callStateManager;
  private CustomConfig customConfig;
  private SensorManager mSensorManager;
  private Sensor oSensor;
  private SensorEventListener sensorListener;
  /**
   * -1 matches no Surface rotation constant, so the first landscape reading is always passed to
   * the SDK.
   */
  private int currentRotation = -1;

  /**
   * getDisconnectString indexes this array directly with the SDK's disconnect reason code, so
   * entry order must follow the code order; for example, reason 7 shows call_end_busy.
   */
  private int[] callEndStrings = {
      R.string.call_end_aborted,
      R.string.call_end_ignore,
      R.string.call_end_hangup,
      R.string.call_end_peer_not_found,
      R.string.call_end_no_answer,
      R.string.call_end_unreachable,
      R.string.call_end_ice_check_fail,
      R.string.call_end_busy,
      R.string.call_end_lost_connection,
      R.string.call_end_mcu_unavailable,
      R.string.call_end_alloc_res_fail,
      R.string.call_end_security_denied,
      R.string.call_end_no_permission,
      R.string.call_end_auth_fail,
      R.string.call_end_add_invalid,
      R.string.call_end_deflection,
      R.string.call_end_server_reject,
      R.string.call_end_unable_process,
      R.string.call_end_server_error,
      R.string.call_end_insuccicient_bw,
      R.string.call_end_exceed_max_calls,
      R.string.call_end_unknown,
      R.string.call_end_meeting_not_exist,
      R.string.call_end_meeting_locked,
      R.string.call_end_server_unregistered,
      R.string.call_end_passcode_failed,
      R.string.call_end_stack_init_fail,
      R.string.call_end_user_not_found,
  };

  /**
   * The network and alert icons toggle the statistics panel, but only while the call is connected.
   * The camera and speaker ids go straight to the SDK.
   */
  private View.OnClickListener indicatorClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.network_condition || v.getId() == R.id.alert_indicator) {
        Log.i(TAG, "click v.getId() = " + v.getId());
        if (polySDK.getCallState() == SDKCallState.Connected) {
          onUserInfo();
        }
      } else if (v.getId() == R.id.camera_switch) {
        polySDK.onUserCameraSwitch();
      } else if (v.getId() == R.id.speaker_switch) {
        Log.i(TAG, "R.id.speaker_switch");
        polySDK.onUserSpeakerSwitch();
      }
    }
  };

  private HomeKeyReceiver mHomeKeyReceiver = null;

  /**
   * Toggles the statistics panel, based on its current visibility.
   */
  private void onUserInfo() {
    if (!statisticsController.isVisible()) {
      statisticsController.show();
    } else {
      statisticsController.hide();
    }
  }

  /**
   * Calls show or hide only when the requested state differs from the current one, so repeated
   * calls do nothing.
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

  /**
   * Set in onCreate and returned by getInstance.
   */
  private static PHCallActivity phCallActivity = null;

  /**
   * Forces fontScale to 1.0 each time resources are fetched, so the call layout ignores the system
   * font-size setting. The configuration is rewritten only when the scale differs; a user scale of
   * 1.3 is reset on the first call, and later calls skip the update.
   */
  @Override
  public Resources getResources() {
    Resources res = super.getResources();
    if (res != null) {
      Configuration config = res.getConfiguration();
      if (config != null && config.fontScale != 1.0f) {
        config.fontScale = 1.0f;
        res.updateConfiguration(config, res.getDisplayMetrics());
      }
    }

    return res;
  }


  /**
   * Returns the activity that was created most recently, or null before any onCreate.
   */
  public static PHCallActivity getInstance() {
    return phCallActivity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(TAG, "PHCallActivity.onCreate()");
    phCallActivity = this;

    polySDK = PolyIXVOVO.getInstance();
    // Registered before any view exists, so SDK callbacks can arrive while setup is still running.
    polySDK.registerCallBack(this);
    mHandler = new Handler();
    // Runs after HIDE_OVERLAY_DELAY when posted by startHideOverlay; cancelHideOverlay removes it.
    mRunnable = new Runnable() {
      @Override
      public void run() {
        onHideOverlay();
      }
    };
    personalOverlayRunnable = new Runnable() {
      @Override
      public void run() {

      }
    };

    // Makes the hardware volume keys adjust the voice-call stream instead of the ringer or media
    // stream.
    setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

    // Order matters here. initializeSVCLayout calls setContentView, which every later findViewById
    // needs. initIndicatorBar must run before loadCallSettings, which writes to indicateBar, and
    // loadCallSettings must run before showOutgoingView, which reads customConfig for the meeting
    // ID.
    initializeSVCLayout();
    initFragmentManager();
    initStatistics();
    initTitleBar();
    initIndicatorBar();
    initMessageOverlay();
    initTalkPopOverlay();
    loadCallSettings();

    showOutgoingView();
    registerReceiver(this);
    // Only builds the listener; registerSensorListener attaches it in onStart.
    observeOrientationChanged();
  }

  private void observeOrientationChanged() {
    Log.i(TAG, "observeOrientationChanged");
    mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    oSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    sensorListener = new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent event) {
        // Reads the display rotation, not the sensor values; a sensor event only triggers the
        // check. Only landscape rotations that differ from the last one sent reach the SDK. For
        // example, readings of 90 then 90 send once, and a portrait reading is ignored and leaves
        // currentRotation unchanged.
        int screenRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay().getRotation();
        if ((screenRotation == Surface.ROTATION_90 || screenRotation == Surface.ROTATION_270) && (currentRotation != screenRotation)) {
          Log.i(TAG, "onSensorChanged rotation = " + screenRotation);
          polySDK.screenOrientationChanged(screenRotation);
          currentRotation = screenRotation;
        }
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {
      }
    };
  }

  /**
   * Paired with unRegisterSensorListener in onStop, so orientation events are handled only while
   * the activity is visible.
   */
  private void registerSensorListener() {
    Log.i(TAG, "registerSensorListener()");
    if (mSensorManager != null) {
      mSensorManager.registerListener(sensorListener, oSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
  }

  private void unRegisterSensorListener() {
    Log.i(TAG, "unRegisterSensorListener()");
    if (mSensorManager != null) {
      mSensorManager.unregisterListener(sensorListener);
    }
  }

  /**
   * Copies the saved audio, camera and call-type settings into the mute flags and the indicator
   * bar before the call connects.
   */
  private void loadCallSettings() {
    customConfig = CustomSettings.getInstance(getApplicationContext()).getCustomConfig();

    isAudioMuted = !customConfig.isAudioOn();
    // An audio-only call forces video muted and does not set the video or camera mute icons.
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

    PHSdkIndicateBar.AUDIO_MUTE_STATE audioMuteState = isAudioMuted ? PHSdkIndicateBar.AUDIO_MUTE_STATE.MUTE
        : PHSdkIndicateBar.AUDIO_MUTE_STATE.UNMUTE;

    indicateBar.setMuteState(audioMuteState);
    indicateBar.setMicrophoneMuteState(isAudioMuted);
  }

  /**
   * While connected, a finger lift on the activity toggles the overlay. Hiding it also closes the
   * statistics panel; showing it restarts the hide timer.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = super.onTouchEvent(event);
    boolean isInCall = (polySDK.getCallState() == SDKCallState.Connected);
    if (isInCall && event.getAction() == MotionEvent.ACTION_UP) {
      // Removes any pending hide first; otherwise showOverlay would queue a second one beside it.
      cancelHideOverlay();
      if (overlayVisible) {
        hidePopupOverlay();
        onHideOverlay();
      } else {
        showOverlay();
      }
    }
    return result;
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.i(TAG, "onStart");
    registerSensorListener();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.i(TAG, "onResume() iVideoMuted = " + isVideoMuted);
    callStateManager.onResume();
    // Gives the SDK the current video mute flag each time the activity resumes.
    polySDK.onResume(isVideoMuted);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.i(TAG, "onPause()");
    callStateManager.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.i(TAG, "onStop()");
    polySDK.onStop();
    unRegisterSensorListener();
  }

  @Override
  protected void onDestroy() {
    Log.i(TAG, "onDestroy()");
    SDKCallState callState = polySDK.getCallState();
    // If the activity is destroyed while the call is still active, the call is dropped so it does
    // not outlive the screen.
    if (callState != SDKCallState.Disconnecting && callState != SDKCallState.Disconnected) {
      Log.w(TAG, "onDestroy in call state " + callState + ", drop call");
      polySDK.dropCall();
    }
    // Cleanup runs before super.onDestroy. It releases the receiver, dialogs and timers, and
    // unregisters the SDK callback last so no further callbacks reach this instance.
    unregisterReceiver(this);
    dismissUnmuteDialog();
    toolBarRosterBtnEnDelayTimerStop();
    toolBarParticipantNumDelayTimerStop();
    closePHParticipantDlg();
    polySDK.unregisterCallBack(this);
    super.onDestroy();
  }

  private Handler mHandler;
  private Runnable mRunnable;
  private Runnable personalOverlayRunnable;
  private RelativeLayout msgOverlayView;

  private boolean overlayVisible;

  /**
   * Passes the passcode the user entered straight to the SDK.
   */
  public void sendPasscode(String passcode) {
    Log.d(TAG, "sendPasscode passcode = " + passcode);
    polySDK.sendPasscode(passcode);
  }

  /**
   * The text is cleared before re-initialising. startScroll decides whether the text
   * scrolls or stays still.
   */
  private void setMessageView(MessageScrollView tv,
                              String content,
                              int speed,
                              int loops,
                              boolean startScroll) {
    tv.setText("");
    // The window manager is passed in so the scroll view can measure the screen width for
    // scrolling.
    tv.initScrollTextView(this.getWindowManager(), content, speed, loops);
    if (startScroll) {
      tv.starScroll();
    } else {
      tv.stopScroll();
    }
    tv.setVisibility(View.VISIBLE);
  }


  /**
   * Hides only the top message text; msgOverlayView itself keeps its visibility.
   */
  private void dismissMessageView() {
    if (tvTop.getVisibility() == View.VISIBLE) {
      tvTop.setVisibility(View.GONE);
    }
  }

  /**
   * Switches from the outgoing or passcode fragment to the in-call UI, starts the title bar, shows
   * the toolbar and starts the overlay timing.
   */
  protected void showConversationView() {
    Log.i(TAG, "showConversationView start");
    callStateManager.showCallOngoing();
    titlebar.start();
    indicateBar.setVisible(true);
    adjustHideOverlay();
  }

  /**
   * Tears down the in-call UI and shows the disconnect reason. It then finishes after
   * FINISH_DELAYED, so the message stays visible for 2 seconds.
   */
  private void disconnectingWithDelay() {
    if (titlebar != null) {
      titlebar.stop();
    }
    cancelHideOverlay();
    statisticsController.hide();
    indicateBar.setVisible(false);
    String strDisconnect = getDisconnectString();
    Log.i(TAG, "strDisconnect = " + strDisconnect);
    // An empty string means the SDK reported no reason (-1), so the generic call_ended text is
    // used.
    if (strDisconnect.isEmpty()) {
      callStateManager.showDisconnectingView(getString(R.string.call_ended));
    } else {
      callStateManager.showDisconnectingView(strDisconnect);
    }

    if (mHandler != null) {
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Clears the state fragments before finishing, so none of them remains attached when the
          // activity leaves.
          callStateManager.clearCallStateFragments();
          finish();
        }
      }, FINISH_DELAYED);
    }
  }

  /**
   * A reason of -1 yields an empty string. Any other value indexes callEndStrings; for example, 0
   * gives call_end_aborted and 4 gives call_end_no_answer.
   */
  private String getDisconnectString() {
    String defaultStr = "";
    int callEndReason = polySDK.getDisconnectedReason();
    Log.i(TAG, "getDisconnectString callEndReason = " + callEndReason);
    if (callEndReason != -1) {
      defaultStr = getString(callEndStrings[callEndReason]);
    }
    return defaultStr;
  }

  @Override
  public void onUserAction(int id) {
    // Ignores every toolbar action once the call is disconnecting or disconnected, so a late tap
    // cannot act on a call that is ending.
    SDKCallState callState = polySDK.getCallState();
    if (callState == SDKCallState.Disconnecting || callState == SDKCallState.Disconnected) {
      Log.i(TAG, "onUserAction action = " + id + ", callState = " + callState);
      return;
    }
    switch (id) {
      case PHUserAction.USER_ACTION_CANCEL:
        onUserCancel();
        break;
      case PHUserAction.USER_ACTION_HANGUP:
        onUserHangup();
        break;
      case PHUserAction.USER_ACTION_MUTE:
        onUserAudioMute();
        break;
      case PHUserAction.USER_ACTION_MUTE_VIDEO:
        onUserVideoMute();
        break;
      case PHUserAction.USER_ACTION_PIP:
        onUserPIP();
        break;
      case PHUserAction.USER_ACTION_ROSTER:
        onUserRoster();
        break;
      case PHUserAction.USER_ACTION_CAMERA_SWITCH:
        onUserCameraSwitch();
        break;
      case PHUserAction.USER_ACTION_MORE:
        onUserMore();
        break;
      case PHUserAction.USER_ACTION_RAISE_HAND:
        onUserRaiseHand();
        break;
      case PHUserAction.USER_ACTION_LIKE:
        onUserLike();
        break;
      default:
        break;
    }
  }

  /**
   * The latest roster from the SDK. Entry 0 is handled as the local user, and its audio-muted
   * field is updated by the mute handlers.
   */
  private RosterParticipantInfo[] participantInfos;

  private RosterControllerDlg rosterDlg;

  /**
   * Builds a new PHParticipantDlg on each tap and replaces the reference to any earlier one.
   */
  private void onUserRoster() {
    Log.i(TAG, "onClick roster button");

    mPHParticipantDlg = new PHParticipantDlg(this);

    mPHParticipantDlg.show();

    isShowingParticipant = true;
  }

  /**
   * Can be called from any thread: the dismiss is posted to the UI thread, and the null check
   * inside the runnable covers a dialog that was closed between posting and running.
   */
  public void closePHParticipantDlg() {
    if (mPHParticipantDlg == null) {
      return;
    }

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mPHParticipantDlg != null) {
          mPHParticipantDlg.dismiss();
          mPHParticipantDlg = null;
        }
      }
    });
  }

  /**
   * Flips the flag, then updates the toolbar icon and the SDK to the new value.
   */
  private void onUserPIP() {
    isPIPOn = !isPIPOn;
    Log.i(TAG, "onUserPIP() isPIPOn = " + isPIPOn);
    indicateBar.setPIPState(isPIPOn);
    polySDK.setPIPMode(isPIPOn);
  }

  private void onUserAudioMute() {
    Log.i(TAG, "onUserAudioMute()");
    // While the server has locked the microphone, taps change neither the flag nor the SDK.
    if (audioDisabled) {
      Log.i(TAG, "audioDisabled");
      return;
    }
    // Flips the local flag, then applies it to the toolbar icon, the microphone icon and the SDK
    // in that order.
    isAudioMuted = !isAudioMuted;
    PHSdkIndicateBar.AUDIO_MUTE_STATE audioMuteState = isAudioMuted ? PHSdkIndicateBar.AUDIO_MUTE_STATE.MUTE
        : PHSdkIndicateBar.AUDIO_MUTE_STATE.UNMUTE;
    indicateBar.setMuteState(audioMuteState);
    indicateBar.setMicrophoneMuteState(isAudioMuted);
    polySDK.muteLocalAudio(isAudioMuted);
    // keep our own roster entry in step with the local mute state
    if (participantInfos != null && participantInfos[0] != null) {
      participantInfos[0].setAudioMuted(isAudioMuted ? "true" : "false");
    }
  }

  private void onUserCameraSwitch() {
    polySDK.onUserCameraSwitch();
  }

  private void onUserMore() {
    indicateBar.setMoreBtnState();
  }

  /**
   * Raise-hand and like are passed on to the application object and are not handled in this
   * activity.
   */
  private void onUserRaiseHand() {
    ((PolyHsMeetingApp) PolyHsMeetingApp.getContext()).onRaiseHand();
  }

  private void onUserLike() {
    ((PolyHsMeetingApp) PolyHsMeetingApp.getContext()).onLike();
  }

  /**
   * Only ACTION_DOWN is handled here; key-up and other actions go to the default dispatch. Handled
   * keys return true, so the default back handling does not run for them.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int keyCode;
    Log.d(TAG, "press: " + event.getKeyCode() + ", event: " + event);
    if (event.getAction() != KeyEvent.ACTION_DOWN) {
      return super.dispatchKeyEvent(event);
    }
    keyCode = event.getKeyCode();
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // While connected, back toggles the overlay the same way a tap does. In any other state it
        // drops the call at once, with no confirmation dialog.
        if (polySDK.getCallState() == SDKCallState.Connected) {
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
        break;
      case KeyEvent.KEYCODE_ENDCALL:
        // The end-call key goes through the hang-up confirmation dialog.
        onUserHangup();
        break;
      // In the passcode fragment, delete is forwarded so it can remove a digit. The key is
      // consumed whatever the current fragment is.
      case KeyEvent.KEYCODE_DEL:
        Fragment fragment = callStateManager.getCurrentFragment();
        if (fragment instanceof MeetingPasscodeFragment) {
          Log.i(TAG, "current is password fragment");
          MeetingPasscodeFragment passwordFragment = (MeetingPasscodeFragment) fragment;
          if (event.getAction() == KeyEvent.ACTION_DOWN && passwordFragment.onKeyDown()) {
            Log.i(TAG, "passwordFragment deal with KEYCODE_BACK");
          }
        }
        break;
      default:
        return super.dispatchKeyEvent(event);
    }
    return true;
  }

  /**
   * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system broadcasts when the home or
   * recent-apps key closes system dialogs.
   */
  private void registerReceiver(Context context) {
    Log.i(TAG, "registerReceiver");
    mHomeKeyReceiver = new HomeKeyReceiver(this);
    final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    context.registerReceiver(mHomeKeyReceiver, homeFilter);
  }

  /**
   * Also cancels the notification posted under HomeKeyReceiver.NOTIFY_ID before the receiver is
   * removed.
   */
  private void unregisterReceiver(Context context) {
    Log.i(TAG, "unregisterReceiver");
    if (mHomeKeyReceiver != null) {
      NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      mNotificationManager.cancel(HomeKeyReceiver.NOTIFY_ID);
      context.unregisterReceiver(mHomeKeyReceiver);
    }
  }

  /**
   * Hides the statistics panel, which overlays the call view, whenever the toolbar overlay is
   * hidden.
   */
  private void hidePopupOverlay() {
    setInfoVisibility(false);
  }

  /**
   * Any current state fragment (outgoing or passcode) means the call view is not showing yet, so
   * the overlay is left alone. Otherwise a visible overlay gets a fresh hide timer and a hidden
   * one is shown.
   */
  private void adjustHideOverlay() {
    Log.i(TAG, "adjustHideOverlay() overlayVisible = " + overlayVisible);
    Fragment fragment = callStateManager.getCurrentFragment();
    if (fragment != null) {
      Log.i(TAG, "is not in the call state return");
      return;
    }
    if (overlayVisible) {
      delayHideOverlay();
    } else {
      showOverlay();
    }
  }

  private void showOverlay() {
    Log.i(TAG, "showOverlay() firstShowToolbar = " + firstShowToolbar);
    if (firstShowToolbar) {
      firstShowToolbar = false;
    }
    titlebarView.setVisibility(View.VISIBLE);
    // Brings the title bar and then the indicator bar to the front, so both sit above the video
    // surfaces.
    titlebarView.bringToFront();
    indicateView.bringToFront();
    indicateBar.setSwitchButtonsVisibility(true);

    overlayVisible = true;
    // Tells the SDK about the overlay so it can use the state in its own layout.
    polySDK.setOverlayVisible(true);
    startHideOverlay();
  }

  /**
   * Restarts the hide countdown from zero.
   */
  private void delayHideOverlay() {
    Log.i(TAG, "delayHideOverlay()");
    cancelHideOverlay();
    startHideOverlay();
  }

  /**
   * Posts without removing earlier posts; callers cancel first when they restart the timer.
   */
  private void startHideOverlay() {
    if (mHandler != null) {
      mHandler.postDelayed(mRunnable, HIDE_OVERLAY_DELAY);
    }
  }

  private void delayHidePersonalMessageOverlay() {
    if (mHandler != null) {
      mHandler.postDelayed(personalOverlayRunnable, HIDE_OVERLAY_DELAY);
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
   * Does nothing when the overlay is already hidden, so the timer and manual hides can both call
   * it.
   */
  private void onHideOverlay() {
    Log.i(TAG, "onHideOverlay() overlayVisible = " + overlayVisible);
    if (overlayVisible) {
      titlebarView.setVisibility(View.GONE);
      indicateBar.setSwitchButtonsVisibility(false);

      overlayVisible = false;
      polySDK.setOverlayVisible(false);
    }
  }

  /**
   * Applies the zoom animation each time the activity finishes, including the delayed finish after
   * a disconnect.
   */
  @Override
  public void finish() {
    Log.i(TAG, "finish()");
    super.finish();
    overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
  }

  //Svc layout sdk dispalyed
  private SvcCallLayout callLayout;
  /**
   * The video tile container and its paging child, handed to the SDK with the call layout.
   */
  protected ViewGroup surfaceArea;
  protected ViewGroup pagingArea;

  /**
   * Sets flags that keep the screen on and dismiss the keyguard during the call, inflates the
   * layout and gives the SDK its render views.
   */
  private void initializeSVCLayout() {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.ph_activity_svc_call);
    callLayout = (SvcCallLayout) findViewById(R.id.call_svc);
    surfaceArea = (ViewGroup) findViewById(R.id.surface_area);
    pagingArea = (ViewGroup) surfaceArea.findViewById(R.id.pagingArea);
    ImageView slideImageView = (ImageView) findViewById(R.id.slide_image);
    polySDK.initCallLayout(callLayout, surfaceArea, pagingArea, slideImageView);
  }

  /**
   * The title bar stays hidden until showConversationView starts it.
   */
  private void initTitleBar() {
    titlebarView = findViewById(R.id.conversation_titlebar);
    titlebar = new Titlebar(titlebarView);
    titlebar.setVisible(false);
  }

  private void initMessageOverlay() {
    msgOverlayView = (RelativeLayout) findViewById(R.id.call_message_overlay);
    tvTop = (MessageScrollView) msgOverlayView.findViewById(R.id.message_overlay_top);
  }

  private void initTalkPopOverlay() {
    mPHTalkPopOverlayView = findViewById(R.id.ph_talkpop_overlay);
    mPHTalkPopOverlay = new PHTalkPopOverlay(this, mPHTalkPopOverlayView);
  }

  /**
   * The toolbar, its switch buttons and the roster button start hidden. The roster button's enable
   * step is delayed by a 10-second timer started here.
   */
  private void initIndicatorBar() {
    indicateView = findViewById(R.id.ph_conversation_indicaterbar);
    indicateBar = new PHSdkIndicateBar(this, indicateView);
    indicateBar.setVisible(false);
    indicateBar.setSwitchButtonsVisibility(false);

    // overlayVisible is still false at this point.
    indicateBar.setRosterBtnVisibility(false, overlayVisible);

    ImageView statusImage = (ImageView) indicateView.findViewById(R.id.network_condition);
    statusImage.setOnClickListener(indicatorClickListener);
    ImageView alertImage = (ImageView) indicateView.findViewById(R.id.alert_indicator);
    alertImage.setOnClickListener(indicatorClickListener);

    toolBarRosterBtnEnDelayTimerStart();
  }

  private void initFragmentManager() {
    ViewGroup fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
    callStateManager = new CallStateManager(fragmentContainer, getFragmentManager());
  }

  private StatisticsController statisticsController;

  private void initStatistics() {
    statisticsController = new StatisticsController(findViewById(R.id.call_statics));
    statisticsController.hide();
  }

  /**
   * Uses an empty number when no config is loaded; otherwise it shows the saved meeting ID on the
   * outgoing view.
   */
  private void showOutgoingView() {
    Log.i(TAG, "showOutgoingView() customConfig = " + customConfig);
    String callNumber = "";
    if (customConfig != null) {
      callNumber = customConfig.getMeetingID();
    }
    Log.i(TAG, "showOutgoingView() number = " + callNumber);
    Bundle args = new Bundle();
    args.putString("number", callNumber);
    callStateManager.showOutGoingView(args);
  }

  private void onUserCancel() {
    // The flag is set before dropping the call, so the disconnected callback does not start a
    // second disconnect sequence.
    isCallCanceled = true;
    polySDK.dropCall();
    disconnectingWithDelay();
  }

  /**
   * Hang-up always asks for confirmation first; the call drops only from onClickConfirmHangUp.
   */
  private void onUserHangup() {
    Log.i(TAG, "onUserHangup()");
    onPopConfirmWindow();
  }

  /**
   * Only drops the call. The UI teardown runs when the SDK reports the disconnected state.
   */
  @Override
  public void onClickConfirmHangUp() {
    Log.i(TAG, "onClickConfirmHangUp()");
    polySDK.dropCall();
  }

  /**
   * Clears the local mute on every view, tells the SDK, and marks the local roster entry as
   * unmuted.
   */
  @Override
  public void onClickConfirmUnmute() {
    Log.i(TAG, "onClickConfirmHangUp()");
    indicateBar.setMuteState(PHSdkIndicateBar.AUDIO_MUTE_STATE.UNMUTE);
    indicateBar.setMicrophoneMuteState(false);
    isAudioMuted = false;
    polySDK.onConfirmUnmuteAudio();
    // set myself's audioMuted status to false
    if (participantInfos != null && participantInfos[0] != null) {
      participantInfos[0].setAudioMuted("false");
    }
  }

  private void onPopConfirmWindow() {
    Log.i(TAG, "onPopConfirmWindow()");
    HangUpConfirmDlg hangUpConfirmDlg = new HangUpConfirmDlg(this);
    hangUpConfirmDlg.setOnDialogListener(this);
    hangUpConfirmDlg.show();

    // The overlay is hidden while the dialog is shown, and its pending hide is cancelled so it
    // cannot fire behind the dialog.
    cancelHideOverlay();
    if (overlayVisible) {
      hidePopupOverlay();
      onHideOverlay();
    }
  }

  private UnmuteConfirmDlg mConfirmDlg;

  /**
   * Any earlier unmute dialog is dismissed first, so mConfirmDlg refers to at most one shown
   * dialog.
   */
  private void onPopConfirmUnmute() {
    Log.i(TAG, "onPopConfirmUnmute()");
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

  /**
   * Toggles the flag and applies it to both video icons and the SDK.
   */
  private void onUserVideoMute() {
    Log.i(TAG, "onUserVideoMute()");
    isVideoMuted = !isVideoMuted;
    indicateBar.setVideoMuteState(isVideoMuted);
    indicateBar.setCameraMuteState(isVideoMuted);
    polySDK.muteLocalVideo(isVideoMuted);
  }

  @Override
  public void onPasscodeRequest() {
    Log.i(TAG, "onPasscodeRequest()");
    callStateManager.showPasscodeFragment();
  }

  @Override
  public void onToolbarVideoMute(boolean videoMuted) {
    Log.i(TAG, "onToolbarVideoMute videoMuted = " + videoMuted);
    Log.i(TAG, "onToolbarVideoMute(), force video muted!");
    isVideoMuted = true;
    indicateBar.setVideoMuteState(true);
    indicateBar.setCameraMuteState(true);
  }

  /**
   * Dismisses and drops the reference only when the dialog is showing.
   */
  private void dismissUnmuteDialog() {
    Log.i(TAG, "dismissUnmuteDialog()");
    if (mConfirmDlg != null && mConfirmDlg.isShowing()) {
      mConfirmDlg.dismiss();
      mConfirmDlg = null;
    }
  }

  @Override
  public void onToolbarAudioMute(boolean audioMuted, boolean audioDisabled) {
    // Stored first, because onUserAudioMute reads it to decide whether taps are ignored.
    this.audioDisabled = audioDisabled;
    if (this.audioDisabled) {
      Log.i(TAG, "onToolbarAudioMute disabled");
      // While the microphone is disabled, the local flag is forced to muted and the button shows
      // the DISABLE state instead of MUTE.
      isAudioMuted = true;
      indicateBar.setMuteState(PHSdkIndicateBar.AUDIO_MUTE_STATE.DISABLE);
      indicateBar.setMicrophoneMuteState(true);

    } else {
      Log.i(TAG, "onToolbarAudioMute enabled");
      isAudioMuted = audioMuted;
      indicateBar.setMuteState(isAudioMuted ? PHSdkIndicateBar.AUDIO_MUTE_STATE.MUTE
          : PHSdkIndicateBar.AUDIO_MUTE_STATE.UNMUTE);
      indicateBar.setMicrophoneMuteState(isAudioMuted);
    }
  }

  @Override
  public void onMeetingInfoChanged(String meetingName, String bridgeNumber) {
    Log.i(TAG, "onMeetingInfoChanged()");
    titlebar.setBridgeNumber(bridgeNumber);
    statisticsController.setMeetingName(meetingName);
    // The meeting ID row is built from a localized prefix, a space and the bridge number.
    String meetingID = getString(R.string.svc_meeting_id) + " " + bridgeNumber;
    statisticsController.setMeetingId(meetingID);

    Fragment fragment = callStateManager.getCurrentFragment();
    // If the bridge number arrives before the call connects, the outgoing view updates the number
    // it displays.
    if (fragment instanceof CallOutgoingFragment) {
      Log.i(TAG, "current is CallOutgoingFragment");
      ((CallOutgoingFragment) fragment).updateCallingID(bridgeNumber);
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

  /**
   * Signal quality is derived from the same statistics list by the controller, then shown with the
   * encryption flag on the network icon.
   */
  @Override
  public void onUpdateStatistics(ChannelStatList statsList, boolean isEncrypt) {
    statisticsController.updateStatistics(statsList);
    indicateBar.setNetworkConditionIcon(statisticsController.getSignalStatus(statsList), isEncrypt);
  }


  @Override
  public void showAudioOnlyIcon(boolean isVideoTxLocked) {
    // INVISIBLE rather than GONE, so the icon keeps its layout space when hidden.
    findViewById(R.id.audio_only_icon).setVisibility(isVideoTxLocked ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void handleHeadsetEnableSpeaker(boolean enableSpeaker) {
    Log.i(TAG, "handleHeadsetEnableSpeaker: enableSpeaker: " + enableSpeaker);
    if (enableSpeaker) {
      indicateBar.setSpeakerState(PHSdkIndicateBar.SPEAKER_STATE.ON);
    } else {
      indicateBar.setSpeakerState(PHSdkIndicateBar.SPEAKER_STATE.OFF);
    }
  }

  @Override
  public void onToolBarPIP(boolean isVisible) {
    if (indicateBar != null) {
      indicateBar.setPIPVisibility(isVisible);
    }
  }

  /**
   * Stores the roster and copies the local mute flag into entry 0. A full list also shows the
   * roster button and schedules the participant count update.
   */
  @Override
  public void onRosterStateChanged(RosterParticipantInfo[] participant, boolean fullList) {
    Log.i(TAG, "onRosterListChanged participantList = " + participant + " isFullList = " + fullList);
    if (participant == null) {
      return;
    }

    participantInfos = participant;
    participantInfos[0].setAudioMuted(isAudioMuted ? "true" : "false");
    Log.i(TAG, "isAudioMuted = " + isAudioMuted);

    if (fullList) {
      int count = participantInfos.length;
      Log.i(TAG, "onParticipantsList number = " + count);
      if (count > 0) {
        indicateBar.setRosterBtnVisibility(true, overlayVisible);
      }
      // Each full list restarts the 3-second timer, so a burst of lists produces one toolbar
      // update carrying the latest count.
      setParticipantNumPrivate(Integer.toString(count));
    }

    if (rosterDlg != null) {
      Log.i(TAG, "onParticipantsList refreshAdapter");
      rosterDlg.refreshAdapter(participantInfos);
    }
  }


  /**
   * The server lifts its lock: the mic can be toggled again, and the local mute state stays.
   */
  @Override
  public void onServerUnmuteAudio() {
    Log.i(TAG, "onServerUnmuteAudio()");
    audioDisabled = false;
    indicateBar.setMuteState(isAudioMuted ? PHSdkIndicateBar.AUDIO_MUTE_STATE.MUTE
        : PHSdkIndicateBar.AUDIO_MUTE_STATE.UNMUTE);
  }

  /**
   * Ignored while the activity is finishing or the call is not connected. Otherwise video is
   * forced muted on both icons.
   */
  @Override
  public void onServerMuteVideo() {
    Log.i(TAG, "onServerMuteVideo()");
    if (isFinishing()) {
      return;
    }
    if (isCallConnected) {
      isVideoMuted = true;
      indicateBar.setVideoMuteState(true);
      indicateBar.setCameraMuteState(true);
    }
  }

  @Override
  public void onLoginStatus(boolean loggedIn) {
  }

  @Override
  public void onLoginResult(SDKLoginResult result, String reason) {
  }

  /**
   * Only global messages are shown. A position of static or null shows still text at speed 5, slow
   * scrolls at speed 2, and any other position scrolls at speed 5. A disable request hides the
   * whole overlay, whatever the type.
   */
  @Override
  public void onMessageOverlay(boolean enable, String content, int repeat, String position, String type) {
    Log.i(TAG, "onMessageOverlay type = " + type + ", enabled = " + enable + ", content = " + content);
    if (enable) {
      if (type != null && type.equals("global")) {
        msgOverlayView.setVisibility(View.VISIBLE);
        boolean startScroll = false;
        int speed = 5;
        if (position != null) {
          if (!position.equals("static")) {
            startScroll = true;
          }
          if (position.equals("slow")) {
            speed = 2;
          }
        }
        setMessageView(tvTop, content, speed, repeat, startScroll);
        msgOverlayView.bringToFront();
      } else if (type != null && type.equals("personal")) {
        // personal messages are not shown
      }
    } else {
      msgOverlayView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onCallStateChanged(int state, String serverAddress) {
    Log.i(TAG, "onCallStateChanged, callState = " + state + ", serverAddress = " + serverAddress);
    // State 1 means connected and 2 means disconnected; other values are logged only.
    if (state == 1) {
      if (isFirstEntered) {
        showConversationView();
        isFirstEntered = false;
        if (customConfig != null) {
          String strServerAddress = customConfig.getServer();
          // The server address is saved to both the config and the SDK only when the configured
          // server is an empty string.
          if (strServerAddress != null && strServerAddress.isEmpty()) {
            Log.i(TAG, "onCallStateChanged save address");
            customConfig.setServer(serverAddress);
            polySDK.setConfig(SDKConfigKey.CFG_SERVER_ADDR, serverAddress);
          }
        }
      }
      isCallConnected = true;
    } else if (state == 2) {
      isCallConnected = false;
      dismissMessageView();
      // After a user cancel, disconnectingWithDelay has already run, so it is skipped here.
      if (!isCallCanceled) {
        disconnectingWithDelay();
      }
    }
  }

  /**
   * Callable from any thread. The value is stored in a field and applied on the UI thread, and the
   * runnable reads the field when it runs, so the latest value wins.
   */
  public void setToolBarRaiseHandAndLikeEnable(boolean enable) {
    mToolBarRaiseHandEn = enable;

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (indicateBar != null) {
          indicateBar.setToolBarRaiseHandAndLikeEnable(mToolBarRaiseHandEn);
        }
      }
    });

  }

  /**
   * Called by the 10-second timer task from its own thread; the toolbar update is posted to the UI
   * thread.
   */
  public void setToolBarRosterBtnEn(boolean enable) {
    mToolBarRosterBtnEn = enable;

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (indicateBar != null) {
          indicateBar.setRosterBtnEnable(mToolBarRosterBtnEn);
        }
      }
    });

  }

  /**
   * Public entry point for the count. The timer task also uses it to apply the stored count on the
   * UI thread.
   */
  public void setParticipantNum(String num) {
    mToolBarParticipantNumString = num;

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (indicateBar != null) {
          indicateBar.setToolbarParticipant(mToolBarParticipantNumString);
        }
      }
    });

  }

  /**
   * Stores the count and restarts the delay, so the toolbar shows it 3 seconds after the last
   * call.
   */
  private void setParticipantNumPrivate(String num) {
    mToolBarParticipantNumString = num;

    toolBarParticipantNumDelayTimerStop();

    toolBarParticipantNumDelayTimerStart();
  }

  /**
   * Enables the roster button 10 seconds after the indicator bar is set up. The task runs on the
   * Timer thread and reaches the UI through setToolBarRosterBtnEn.
   */
  private void toolBarRosterBtnEnDelayTimerStart() {
    mToolBarRosterBtnEnDelayTimer = new Timer();

    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        setToolBarRosterBtnEn(true);
      }
    };
    mToolBarRosterBtnEnDelayTimer.schedule(timerTask, 10000);
  }

  /**
   * Cancelling discards the task if it has not run yet; the reference is cleared, and the method
   * does nothing when no timer exists.
   */
  private void toolBarRosterBtnEnDelayTimerStop() {
    if (mToolBarRosterBtnEnDelayTimer != null) {
      mToolBarRosterBtnEnDelayTimer.cancel();
      mToolBarRosterBtnEnDelayTimer = null;
    }
  }

  /**
   * A new Timer is created on each restart; the stop method has already cancelled the previous
   * one.
   */
  private void toolBarParticipantNumDelayTimerStart() {
    mToolBarParticipantNumDelayTimer = new Timer();

    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        setParticipantNum(mToolBarParticipantNumString);
      }
    };
    mToolBarParticipantNumDelayTimer.schedule(timerTask, 3000);
  }

  private void toolBarParticipantNumDelayTimerStop() {
    if (mToolBarParticipantNumDelayTimer != null) {
      mToolBarParticipantNumDelayTimer.cancel();
      mToolBarParticipantNumDelayTimer = null;
    }
  }
}
