/*
 * Drives an in-call indicator bar and bottom toolbar: the constructor looks up each child view
 * inside the given root once and wires the toolbar buttons, setters then swap icons or visibility
 * from call state, and taps are forwarded to the UserActionListener as UserAction values. Button
 * visibility is decided by setSwitchButtonsVisibility from flags stored earlier by
 * setAudioCallState, setPIPVisibility and setRosterBtnVisibility, so those flags take full effect
 * only on its next call. The bar is also the Handler.Callback for its HideHandler.
 */
package com.quatero.hedumeeting.ui.call;

import android.os.Handler;
import android.os.Message;
import android.os.SafeHandler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatero.hedumeeting.R;

public class SdkIndicateBar implements Handler.Callback {

    /**
     * Speaker icon states; setSpeakerState leaves the icon unchanged for null.
     */
    enum SPEAKER_STATE {
        DISABLE, ON, OFF,
    }

    /**
     * setMuteState treats DISABLE and null alike, showing the disabled mic icon.
     */
    enum AUDIO_MUTE_STATE {
        DISABLE, MUTE, UNMUTE,
    }

    private static final String TAG = "SdkIndicateBar";
    /**
     * Root passed in by the caller; all child views are looked up within it, and setVisible
     * toggles it as a whole.
     */
    private final View indicatorBarView;

    private ImageView networkConditionView;
    private ImageView muteIndicator;
    private ImageView cameraMute;
    private ImageView alertIndicator;
    private ImageView cameraSwitch;
    private ImageView speakerSwitch;
    private ImageView videoMuteBtn;
    private ImageView muteBtn;
    private ImageView hangupBtn;
    private ImageView pipBtn;
    private FrameLayout rosterBtnLayout;
    private TextView toolbarParticipant;
    private RelativeLayout bottomToolbar;

    /**
     * Last value given to setRosterBtnVisibility; setSwitchButtonsVisibility shows the roster
     * button only while this is true.
     */
    private boolean rosterBtnShow = false;
    /**
     * Set by setAudioCallState; while true, setSwitchButtonsVisibility keeps the camera switch,
     * video mute and PiP buttons GONE whatever its argument.
     */
    private boolean isAudioOnlyCall = false;
    /**
     * Picture in Picture feature enabled during on call
     */
    private boolean pipEnabled = false;

    /**
     * Hands each message to the callback given at construction, here this bar's handleMessage.
     */
    static final class HideHandler extends SafeHandler<Handler.Callback> {

        public HideHandler(Handler.Callback obj) {
            super(obj);
        }

        @Override
        public void handleMessage(Handler.Callback obj, Message msg) {
            obj.handleMessage(msg);
        }
    }

    /*
     * Call Control
     */
    private HideHandler hideHandler;

    /*
     * Send event back to main
     */
    private UserActionListener actionListener;

    public SdkIndicateBar(UserActionListener actionListener, View indicatorView) {
        indicatorBarView = indicatorView;
        this.actionListener = actionListener;

        // Every id must exist in indicatorView; a missing wired button leaves null and its
        // setOnClickListener below throws.
        networkConditionView = (ImageView) indicatorBarView.findViewById(R.id.network_condition);
        muteIndicator = (ImageView) indicatorBarView.findViewById(R.id.mute_indicator);
        cameraMute = (ImageView) indicatorBarView.findViewById(R.id.videomute_indicator);
        alertIndicator = (ImageView) indicatorBarView.findViewById(R.id.alert_indicator);
        cameraSwitch = (ImageView) indicatorBarView.findViewById(R.id.camera_switch);
        speakerSwitch = (ImageView) indicatorBarView.findViewById(R.id.speaker_switch);
        videoMuteBtn = (ImageView) indicatorBarView.findViewById(R.id.video_mute_btn);
        muteBtn = (ImageView) indicatorBarView.findViewById(R.id.mute_btn);
        hangupBtn = (ImageView) indicatorBarView.findViewById(R.id.hangup_btn);
        pipBtn = (ImageView) indicatorBarView.findViewById(R.id.pip_btn);
        rosterBtnLayout = (FrameLayout) indicatorBarView.findViewById(R.id.roster_btn);
        toolbarParticipant = (TextView) indicatorBarView.findViewById(R.id.roster_participant_numbers);
        bottomToolbar = (RelativeLayout) indicatorBarView.findViewById(R.id.toolbar_layout);

        // toolbarListener is a field initializer, so it is already assigned when this constructor
        // body runs even though it is declared further down.
        videoMuteBtn.setOnClickListener(toolbarListener);
        muteBtn.setOnClickListener(toolbarListener);
        hangupBtn.setOnClickListener(toolbarListener);
        pipBtn.setOnClickListener(toolbarListener);
        rosterBtnLayout.setOnClickListener(toolbarListener);

        hideHandler = new HideHandler(this);
    }

    /**
     * Applies the stored flags: hidden items use INVISIBLE so the toolbar keeps its layout, while
     * audio-only or PiP-disabled items use GONE. E.g. not audio-only, pipEnabled true,
     * rosterBtnShow false, isVideoCall true: camera switch, video mute, PiP, speaker, mute and
     * hang-up show, the roster button stays INVISIBLE and the toolbar gets the bg_qam background.
     */
    void setSwitchButtonsVisibility(boolean isVideoCall) {

        if (isAudioOnlyCall) {
            cameraSwitch.setVisibility(View.GONE);
            videoMuteBtn.setVisibility(View.GONE);
            /**
             * Picture in Picture feature disabled during audio only call
             */
            pipBtn.setVisibility(View.GONE);
        } else {
            cameraSwitch.setVisibility(isVideoCall ? View.VISIBLE : View.INVISIBLE);
            videoMuteBtn.setVisibility(isVideoCall ? View.VISIBLE : View.INVISIBLE);
            // PiP needs both pipEnabled and isVideoCall; when hidden it is GONE, unlike the
            // INVISIBLE buttons around it.
            if(pipEnabled) {
                pipBtn.setVisibility(isVideoCall ? View.VISIBLE : View.GONE);
            } else {
                pipBtn.setVisibility(View.GONE);
            }
        }

        speakerSwitch.setVisibility(isVideoCall ? View.VISIBLE : View.INVISIBLE);

        muteBtn.setVisibility(isVideoCall ? View.VISIBLE : View.INVISIBLE);
        hangupBtn.setVisibility(isVideoCall ? View.VISIBLE : View.INVISIBLE);

        Log.i(TAG, "visible = " + isVideoCall + " rosterBtnShow = " + rosterBtnShow);
        rosterBtnLayout.setVisibility((isVideoCall && rosterBtnShow) ? View.VISIBLE : View.INVISIBLE);
        // With false the toolbar background turns transparent along with hiding the buttons.
        if (isVideoCall) {
            bottomToolbar.setBackgroundResource(R.drawable.bg_qam);
        } else {
            bottomToolbar.setBackgroundResource(R.color.transparent);
        }
    }

    
    public void setVisible(boolean barVisible) {
        Log.i(TAG, "setVisible barVisible = " + barVisible);
        // INVISIBLE, not GONE, so the bar keeps its space in the parent layout.
        indicatorBarView.setVisibility(barVisible ? View.VISIBLE : View.INVISIBLE);
    }

    void setToolbarParticipant(String number) {
        Log.i(TAG, "setToolbarParticipant = " + number);
        toolbarParticipant.setText(number);
    }

    void setMicrophoneMuteState(boolean isMicMute) {
        if (isMicMute) {
            muteIndicator.setVisibility(View.VISIBLE);
        } else {
            muteIndicator.setVisibility(View.GONE);
        }
    }

    void setCameraMuteState(boolean isMute) {
        cameraMute.setVisibility(isMute ? View.VISIBLE : View.GONE);

        // A muted camera also disables the switch button and shows its disabled image; unmuting
        // restores both.
        if (isMute) {
            cameraSwitch.setEnabled(false);
            cameraSwitch.setImageResource(R.drawable.sdk_call_camera_switch_disabled);
        } else {
            cameraSwitch.setEnabled(true);
            cameraSwitch.setImageResource(R.drawable.switch_camera_bg);
        }
    }

    void setAlertState(boolean isAlert) {
        alertIndicator.setVisibility(isAlert ? View.VISIBLE : View.GONE);
    }

    void setSpeakerState(SPEAKER_STATE state) {
        if (state == SPEAKER_STATE.ON) {
            speakerSwitch.setImageResource(R.drawable.sdk_call_speaker_on);
        } else if (state == SPEAKER_STATE.OFF) {

            speakerSwitch.setImageResource(R.drawable.sdk_call_speaker_off);
        } else if (state == SPEAKER_STATE.DISABLE) {
            speakerSwitch.setImageResource(R.drawable.sdk_call_speaker_disabled);

        }
    }

    /**
     * Strong icon for SIGNAL_INTENSITY_HIGH and HIGH_SEC, poor icon for MEDIAN, MEDIAN_SEC, LOW
     * and LOW_SEC, each in its lock variant when isEncrypt is true; e.g. LOW with isEncrypt false
     * gives signal_poor. Any other value leaves the current icon.
     */
    void setNetworkConditionIcon(int state, boolean isEncrypt) {
        Log.i(TAG, "setNetworkConditionIcon status = " + state + ", isEncrypt = " + isEncrypt);
        switch (state) {
            case StatisticsController.SIGNAL_INTENSITY_HIGH_SEC:
                if (isEncrypt) {
                    networkConditionView.setImageResource(R.drawable.signal_strong_lock);
                } else {
                    networkConditionView.setImageResource(R.drawable.signal_strong);
                }
                break;
            case StatisticsController.SIGNAL_INTENSITY_MEDIAN_SEC:
                if (isEncrypt) {
                    networkConditionView.setImageResource(R.drawable.signal_poor_lock);
                } else {
                    networkConditionView.setImageResource(R.drawable.signal_poor);
                }
                break;
            case StatisticsController.SIGNAL_INTENSITY_HIGH:
                if (isEncrypt) {
                    networkConditionView.setImageResource(R.drawable.signal_strong_lock);
                } else {
                    networkConditionView.setImageResource(R.drawable.signal_strong);
                }
                break;
            case StatisticsController.SIGNAL_INTENSITY_MEDIAN:
            case StatisticsController.SIGNAL_INTENSITY_LOW_SEC:
            case StatisticsController.SIGNAL_INTENSITY_LOW:
                if (isEncrypt) {
                    networkConditionView.setImageResource(R.drawable.signal_poor_lock);
                } else {
                    networkConditionView.setImageResource(R.drawable.signal_poor);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Listen for click events from meeting control buttons
     */
    private View.OnClickListener toolbarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id, one UserAction per toolbar button; a view with any other id
            // does nothing.
            int id = v.getId();
            if (id == R.id.hangup_btn) {
                Log.i(TAG, "onClick hang up");
                actionListener.onUserAction(UserAction.USER_ACTION_HANGUP);
            } else if (id == R.id.mute_btn) {
                Log.i(TAG, "onClick audio mute");
                actionListener.onUserAction(UserAction.USER_ACTION_MUTE);
            } else if (id == R.id.video_mute_btn) {
                Log.i(TAG, "onClick video mute");
                actionListener.onUserAction(UserAction.USER_ACTION_MUTE_VIDEO);
            } else if (id == R.id.pip_btn) {
                Log.i(TAG, "onClick pip button");
                actionListener.onUserAction(UserAction.USER_ACTION_PIP);
            } else if (id == R.id.roster_btn) {
                Log.i(TAG, "onClick pip button");
                actionListener.onUserAction(UserAction.USER_ACTION_ROSTER);
            }
        }
    };

    public void setMuteState(AUDIO_MUTE_STATE state) {
        if (state == AUDIO_MUTE_STATE.MUTE) {
            muteBtn.setImageResource(R.drawable.icon_mic_off);
        } else if (state == AUDIO_MUTE_STATE.UNMUTE) {
            muteBtn.setImageResource(R.drawable.icon_mic_on);
        } else {
            muteBtn.setImageResource(R.drawable.icon_mic_disabled);
        }
    }

    public void setVideoMuteState(boolean videoMuteEnable) {
        if (videoMuteEnable) {
            videoMuteBtn.setImageResource(R.drawable.icon_camera_off);
        } else {
            videoMuteBtn.setImageResource(R.drawable.icon_camera_on);
        }
    }

    /**
     * Swaps the PiP on/off icon only; visibility is handled by setPIPVisibility.
     */
    public void setPIPState(boolean state) {
        if (state) {
            pipBtn.setImageResource(R.drawable.icon_pip_on);
        } else {
            pipBtn.setImageResource(R.drawable.icon_pip_off);
        }
    }

    /**
     * Stores the flag for setSwitchButtonsVisibility and applies it now: false hides PiP; true
     * shows it only while the mute button is VISIBLE, otherwise PiP visibility is left as is.
     */
    public void setPIPVisibility(boolean pipEnabled) {
        this.pipEnabled = pipEnabled;
        if(!this.pipEnabled) {
            pipBtn.setVisibility(View.GONE);
        }else {
            if(muteBtn.getVisibility() == View.VISIBLE) {
                pipBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set the roster button visibility
     *
     * @param visible
     */
    void setRosterBtnVisibility(boolean visible, boolean isOverlayVisible) {
        Log.i(TAG, "setRosterBtnVisibility visible = " + visible + " overlayVisible = " + isOverlayVisible);
        // Both flags are needed to show the button now, while rosterBtnShow keeps only visible so
        // a later setSwitchButtonsVisibility can bring it back.
        if (visible && isOverlayVisible) {
            rosterBtnLayout.setVisibility(View.VISIBLE);
        } else {
            rosterBtnLayout.setVisibility(View.GONE);
        }

        rosterBtnShow = visible;
    }

    void setAudioCallState(boolean isAudioCall) {
        // Only true hides buttons here; false clears the flag, and the buttons return on the next
        // setSwitchButtonsVisibility call with a true argument.
        isAudioOnlyCall = isAudioCall;
        if (isAudioOnlyCall) {
            cameraSwitch.setVisibility(View.GONE);
            videoMuteBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks every message as not handled by this callback.
        return false;
    }
}
