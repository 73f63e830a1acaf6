/*
 * Drives an in-call bottom toolbar built from views found under one given root view. It centres
 * each text label under its button, forwards button presses to a UserActionListener as
 * PHUserAction codes, and lets callers change visibility, selection and enabled flags as the call
 * state changes. setSwitchButtonsVisibility shows or hides the whole row, keeping video controls
 * hidden for audio-only calls and closing the secondary raise-hand/like row. setMoreBtnState
 * toggles that secondary row. The constructor fills every view field through initControlWidget
 * before it attaches listeners, so all other methods assume those fields are set.
 */
package com.quatero.hedumeeting.phcall;

import android.os.Handler;
import android.os.Message;
import android.os.SafeHandler;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.call.StatisticsController;
import com.quatero.hedumeeting.ui.call.UserActionListener;

public class PHSdkIndicateBar implements Handler.Callback {

    //底部控制条
    private RelativeLayout bottomToolbar;

    private FrameLayout rosterBtnLayout;
    private TextView toolbarParticipantNum;
    private ImageView rosterBtnIcon;
    private ImageView phMoreBtn;
    private ImageView phRaiseHandBtn;
    private ImageView phLikeBtn;
    private TextView phMicMuteTv;
    private TextView phCameraOffTv;
    private TextView phPIPTv;
    private TextView phCameraSwitchTv;
    private TextView phRosterTv;
    private TextView phMoreTv;
    private TextView phRaiseHandTv;
    private TextView phLikeTv;
    private TextView phHangUpTv;

    private static final String TAG = "SdkIndicateBar";
    /**
     * Combined with showSwitches in setSwitchButtonsVisibility; no method here assigns it, so the
     * roster button follows showSwitches alone.
     */
    private boolean rosterBtnShow = true;
    /**
     * Set by setAudioCallState; while true, setSwitchButtonsVisibility keeps the camera switch,
     * camera and PIP buttons GONE whatever showSwitches is.
     */
    private boolean isAudioOnlyCall = false;
    private ImageView cameraSwitch;
    private ImageView muteBtn;
    private ImageView pipBtn;
    private ImageView videoMuteBtn;
    private boolean pipEnabled = true;

    enum SPEAKER_STATE {
        DISABLE,
        ON,
        OFF
    }

    /**
     * Read by setMuteState. ENABLE turns the button on but keeps its current selection, whereas
     * MUTE and UNMUTE also set the selection.
     */
    enum AUDIO_MUTE_STATE {
        DISABLE, // no mute function
        ENABLE,
        MUTE,
        UNMUTE
    }

    // control bar ui
    private ImageView networkConditionView;
    private ImageView hangupBtn;
    private ImageView muteIndicator;
    private ImageView cameraMute;
    private ImageView alertIndicator;

    /**
     * Root view passed to the constructor; every widget is looked up beneath it, and setVisible
     * shows or hides it as a whole.
     */
    private final View indicatorBarView;

    private HideHandler hideHandler;

    private UserActionListener actionListener;

    /**
     * Passes each message on to the callback given at construction, which here is the bar itself.
     */
    static final class HideHandler extends SafeHandler<Handler.Callback> {
        public HideHandler(Handler.Callback callback) {
            super(callback);
        }

        @Override
        public void handleMessage(Handler.Callback callback, Message msg) {
            callback.handleMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Tracks whether the raise-hand/like row is shown. setMoreBtnState flips it, hiding the bar
     * forces it to false, and the More button's selected state mirrors it.
     */
    private boolean subToolBarShow = false;

    /**
     * Centres a label under its button by setting the label's start margin. Both views must have
     * RelativeLayout params, because the params are cast. The button width is read from its layout
     * params rather than measured, so it is the width declared in the layout.
     */
    private void relayoutTextLable(TextView textView, ImageView btn) {
        if((null == textView) || (null == btn)) {
            return;
        }

        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        int btnWidth= btnParams.width;
        int btnMarginStart = btnParams.getMarginStart();

        RelativeLayout.LayoutParams textLableParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        final int textLableWidth = getLableTextWidth(textView);
        // Example: btnWidth 96 and marginStart 40 give a centre of 88; a label 50 wide gives a
        // margin of 88 - 25 = 63. Integer halving rounds down, and a label wider than twice the
        // centre gives a negative margin.
        final int textLableCenterX = btnWidth/2 + btnMarginStart;
        final int textLableMarginStart = textLableCenterX - textLableWidth/2;
        textLableParams.setMarginStart(textLableMarginStart);
        textView.setLayoutParams(textLableParams);

        String detail = "relayoutTextLable(), btnWidth:" +btnWidth +"\n"+
                "btnMarginStart:"+btnMarginStart+"\n"+
                "textLableWidth:"+textLableWidth+"\n"+
                "textLableCenterX:"+textLableCenterX+"\n"+
                "textLableMarginStart:"+textLableMarginStart+"\n";
        Log.d(TAG, detail);

    }

    /**
     * Measures the current text with the view's own paint, so its text size and typeface count,
     * then truncates to int. A null view or empty text yields 0.
     */
    private int getLableTextWidth(TextView textView) {
        if(null == textView){
            return 0;
        }

        String str = textView.getText().toString();
        TextPaint paint = textView.getPaint();
        float textLableWidth = paint.measureText(str);
        return (int)textLableWidth;
    }

    /**
     * Same centring as relayoutTextLable, for the roster control, which is a FrameLayout holding
     * an icon and a participant count.
     */
    private void relayoutRosterLable(TextView textView, FrameLayout btn) {
        if((null == textView) || (null == btn)) {
            return;
        }

        RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        int btnWidth= btnParams.width;
        int btnMarginStart = btnParams.getMarginStart();

        RelativeLayout.LayoutParams textLableParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
        final int textLableWidth = getLableTextWidth(textView);
        final int textLableCenterX = btnWidth/2 + btnMarginStart;
        final int textLableMarginStart = textLableCenterX - textLableWidth/2;
        textLableParams.setMarginStart(textLableMarginStart);
        textView.setLayoutParams(textLableParams);

        String detail = "relayoutRosterLable(), btnWidth:" +btnWidth +"\n"+
                "btnMarginStart:"+btnMarginStart+"\n"+
                "textLableWidth:"+textLableWidth+"\n"+
                "textLableCenterX:"+textLableCenterX+"\n"+
                "textLableMarginStart:"+textLableMarginStart+"\n";
        Log.d(TAG, detail);
    }

    public PHSdkIndicateBar(UserActionListener actionListener, View indicatorView) {

        indicatorBarView = indicatorView;
        this.actionListener = actionListener;

        // Must run first: it fills every view field that the listener lines below dereference.
        initControlWidget(indicatorBarView);

        videoMuteBtn.setOnClickListener(toolbarListener);
        muteBtn.setOnClickListener(toolbarListener);
        hangupBtn.setOnClickListener(toolbarListener);
        pipBtn.setOnClickListener(toolbarListener);
        cameraSwitch.setOnClickListener(toolbarListener);
        rosterBtnLayout.setOnClickListener(toolbarListener);
        phMoreBtn.setOnClickListener(toolbarListener);
        phRaiseHandBtn.setOnClickListener(toolbarListener);
        phLikeBtn.setOnClickListener(toolbarListener);
        // Roster, raise-hand and like controls start disabled until a caller enables them.
        setRosterBtnEnable(false);
        setToolBarRaiseHandAndLikeEnable(false);

        hideHandler = new HideHandler(this);
    }

    /**
     * Labels are centred once, using the text they hold at this moment; a later text change is not
     * re-centred by this class.
     */
    private void initControlWidget(View topView) {
        networkConditionView = (ImageView) topView.findViewById(R.id.network_condition);
        muteIndicator = (ImageView) topView.findViewById(R.id.mute_indicator);
        cameraMute = (ImageView) topView.findViewById(R.id.videomute_indicator);
        alertIndicator = (ImageView) topView.findViewById(R.id.alert_indicator);
        videoMuteBtn = (ImageView) topView.findViewById(R.id.ph_camera_btn);
        muteBtn = (ImageView) topView.findViewById(R.id.ph_mic_btn);
        hangupBtn = (ImageView) topView.findViewById(R.id.ph_hangup_btn);
        pipBtn = (ImageView) topView.findViewById(R.id.ph_pip_btn);
        rosterBtnLayout = (FrameLayout) topView.findViewById(R.id.ph_roster_btn);
        rosterBtnIcon = (ImageView) topView.findViewById(R.id.ph_roster_btn_icon);
        toolbarParticipantNum = (TextView) topView.findViewById(R.id.ph_roster_participant_numbers);
        cameraSwitch = (ImageView) topView.findViewById(R.id.ph_camera_switch_btn);

        phMoreBtn = (ImageView) topView.findViewById(R.id.ph_more_btn);
        phRaiseHandBtn = (ImageView) topView.findViewById(R.id.ph_raise_hand_btn);
        phLikeBtn = (ImageView) topView.findViewById(R.id.ph_like_btn);

        phMicMuteTv = (TextView) topView.findViewById(R.id.textView_ph_mic);
        phCameraOffTv = (TextView) topView.findViewById(R.id.textView_ph_camera);
        phPIPTv = (TextView) topView.findViewById(R.id.textView_ph_pip);
        phCameraSwitchTv = (TextView) topView.findViewById(R.id.textView_camera_switch);
        phRosterTv = (TextView) topView.findViewById(R.id.textView_ph_participant);
        phMoreTv = (TextView) topView.findViewById(R.id.textView_ph_more);
        phRaiseHandTv = (TextView) topView.findViewById(R.id.textView_ph_raise_hand);
        phLikeTv = (TextView) topView.findViewById(R.id.textView_ph_like);
        phHangUpTv = (TextView) topView.findViewById(R.id.textView_ph_hangup);

        relayoutTextLable(phMicMuteTv,muteBtn);
        relayoutTextLable(phCameraOffTv,videoMuteBtn);
        relayoutTextLable(phPIPTv,pipBtn);
        relayoutTextLable(phCameraSwitchTv,cameraSwitch);
        relayoutRosterLable(phRosterTv, rosterBtnLayout);
        relayoutTextLable(phMoreTv,phMoreBtn);
        relayoutTextLable(phRaiseHandTv,phRaiseHandBtn);
        relayoutTextLable(phLikeTv,phLikeBtn);
        relayoutTextLable(phHangUpTv,hangupBtn);


        bottomToolbar = (RelativeLayout) topView.findViewById(R.id.ph_toolbar_layout);
    }

    void setToolbarParticipant(String num) {
        Log.i(TAG, "setToolbarParticipant = " + num);
        toolbarParticipantNum.setText(num);
    }


    void setSpeakerState(SPEAKER_STATE speakerState) {

    }

    void setMicrophoneMuteState(boolean muted) {
        if (muted) {
            muteIndicator.setVisibility(View.VISIBLE);
        } else {
            muteIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * The camera-switch button is disabled while the camera is muted and enabled again when it is
     * unmuted.
     */
    void setCameraMuteState(boolean muted) {
        if (muted) {
            cameraMute.setVisibility(View.VISIBLE);
        } else {
            cameraMute.setVisibility(View.GONE);
        }

        if (muted) {
            cameraSwitch.setEnabled(false);
        } else {
            cameraSwitch.setEnabled(true);
        }
    }

    void setAlertState(boolean showAlert) {
        alertIndicator.setVisibility(showAlert ? View.VISIBLE : View.GONE);
    }

    //set network icon
    void setNetworkConditionIcon(int netCondition, boolean isEncrypt) {
        Log.i(TAG, "setNetworkConditionIcon status = " + netCondition + ", isEncrypt = " + isEncrypt);
        // HIGH and HIGH_SEC select the strong icon, and the other four listed levels all select
        // the poor icon. isEncrypt picks the lock variant in each case, and an unlisted level
        // leaves the current icon unchanged.
        switch (netCondition) {
            case StatisticsController.SIGNAL_INTENSITY_LOW_SEC:
                if (isEncrypt) {
                    networkConditionView.setImageResource(R.drawable.signal_poor_lock);
                } else {
                    networkConditionView.setImageResource(R.drawable.signal_poor);
                }
                break;
            case StatisticsController.SIGNAL_INTENSITY_MEDIAN:
                if (isEncrypt) {
                    networkConditionView.setImageResource(R.drawable.signal_poor_lock);
                } else {
                    networkConditionView.setImageResource(R.drawable.signal_poor);
                }
                break;
            case StatisticsController.SIGNAL_INTENSITY_LOW:
                if (isEncrypt) {
                    networkConditionView.setImageResource(R.drawable.signal_poor_lock);
                } else {
                    networkConditionView.setImageResource(R.drawable.signal_poor);
                }
                break;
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
            default:
                break;
        }

    }


    /**
     * Hidden buttons use INVISIBLE, which keeps their layout space. For audio-only calls the video
     * controls use GONE instead.
     */
    void setSwitchButtonsVisibility(boolean showSwitches) {

        if(isAudioOnlyCall){
            cameraSwitch.setVisibility(View.GONE);
            videoMuteBtn.setVisibility(View.GONE);
            pipBtn.setVisibility(View.GONE);
        }else {
            cameraSwitch.setVisibility(showSwitches ?View.VISIBLE : View.INVISIBLE);
            videoMuteBtn.setVisibility(showSwitches ? View.VISIBLE : View.INVISIBLE);
            pipBtn.setVisibility(showSwitches ? View.VISIBLE : View.INVISIBLE);
        }

        muteBtn.setVisibility(showSwitches ? View.VISIBLE : View.INVISIBLE);
        hangupBtn.setVisibility(showSwitches ? View.VISIBLE : View.INVISIBLE);

        Log.i(TAG, "visible = " + showSwitches + " rosterBtnShow = " + rosterBtnShow);
        // The roster control appears only when both the bar is shown and rosterBtnShow is true.
        rosterBtnLayout.setVisibility(showSwitches && rosterBtnShow ? View.VISIBLE : View.INVISIBLE);

        phMoreBtn.setVisibility(showSwitches ? View.VISIBLE : View.INVISIBLE);

        // Hiding the bar also closes the secondary row and clears the More button's selection, so
        // the row starts closed when the bar is shown again.
        if (!showSwitches) {
            subToolBarShow = false;
            phMoreBtn.setSelected(subToolBarShow);
            setSubToolBarVisibility(false);
        }

        // The raise-hand and like labels are not part of this set; setSubToolBarVisibility
        // controls them along with their buttons.
        setToolBarTextViewsVisibility(showSwitches);

        if(showSwitches){
            bottomToolbar.setBackgroundResource(R.drawable.bg_qam);
        }else {
            bottomToolbar.setBackgroundResource(R.color.transparent);
        }

    }

    /**
     * Toggles the whole indicator view, leaving each button's own visibility, selection and
     * enabled state as they were.
     */
    public void setVisible(boolean barVisible) {
        Log.i(TAG, "setVisible barVisible = " + barVisible);
        indicatorBarView.setVisibility(barVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A selected button means muted. DISABLE disables the button; every other state enables it.
     */
    public void setMuteState(AUDIO_MUTE_STATE audioMuteState) {
        if (audioMuteState == AUDIO_MUTE_STATE.MUTE) {
            muteBtn.setEnabled(true);
            muteBtn.setSelected(true);
        } else if (audioMuteState == AUDIO_MUTE_STATE.UNMUTE) {
            muteBtn.setEnabled(true);
            muteBtn.setSelected(false);
        } else if (audioMuteState == AUDIO_MUTE_STATE.ENABLE) {
            muteBtn.setEnabled(true);
        } else {
            muteBtn.setEnabled(false);
        }
    }

    /**
     * A selected camera button means video is muted.
     */
    public void setVideoMuteState(boolean videoMuted) {
        if (videoMuted) {
            videoMuteBtn.setSelected(true);
        } else {
            videoMuteBtn.setSelected(false);
        }
    }

    /**
     * Selection is the inverse of the argument: a selected PIP button means PIP is off.
     */
    public void setPIPState(boolean enabled) {
        if(enabled){
            pipBtn.setSelected(false);
        }else {
            pipBtn.setSelected(true);
        }
    }

    // no-op
    public void setPIPVisibility(boolean visible){
    }

    void setRosterBtnVisibility(boolean rosterBtnShow, boolean otherOverlayWindowVisible) {
        Log.i(TAG, "setRosterBtnVisibility visible = " + rosterBtnShow + " overlayVisible = " + otherOverlayWindowVisible);
    }

    //启用或禁用参会者列表按钮
    void setRosterBtnEnable(boolean enable) {
        // Both the container and its icon are set, because View.setEnabled does not pass down to
        // child views.
        rosterBtnLayout.setEnabled(enable);
        rosterBtnIcon.setEnabled(enable);
    }

    /**
     * Only the camera switch and camera buttons are hidden here. Passing false does not show them
     * again; the next setSwitchButtonsVisibility call restores them.
     */
    void setAudioCallState(boolean isAudioOnlyCall) {
        this.isAudioOnlyCall = isAudioOnlyCall;
        if (this.isAudioOnlyCall) {

            cameraSwitch.setVisibility(View.GONE);
            videoMuteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves every button and chooses the action by view id; an id not listed does
     * nothing. Field initialisers run before the constructor body, so the listener exists when the
     * constructor attaches it.
     */
    private View.OnClickListener toolbarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ph_hangup_btn) {
                Log.i(TAG, "onClick hang up");
                actionListener.onUserAction(PHUserAction.USER_ACTION_HANGUP);
            } else if (id == R.id.ph_mic_btn) {
                Log.i(TAG, "onClick audio mute");
                actionListener.onUserAction(PHUserAction.USER_ACTION_MUTE);
            } else if (id == R.id.ph_camera_btn) {
                Log.i(TAG, "onClick video mute");
                actionListener.onUserAction(PHUserAction.USER_ACTION_MUTE_VIDEO);
            } else if (id == R.id.ph_pip_btn) {
                Log.i(TAG, "onClick pip button");
                actionListener.onUserAction(PHUserAction.USER_ACTION_PIP);
            } else if (id == R.id.ph_roster_btn) {
                Log.i(TAG, "onClick pip button");
                actionListener.onUserAction(PHUserAction.USER_ACTION_ROSTER);
            } else if (id == R.id.ph_camera_switch_btn) {
                Log.i(TAG, "onClick camera switch button");
                actionListener.onUserAction(PHUserAction.USER_ACTION_CAMERA_SWITCH);
            } else if (id == R.id.ph_more_btn) {
                Log.i(TAG, "onClick more button");
                actionListener.onUserAction(PHUserAction.USER_ACTION_MORE);
            } else if (id == R.id.ph_raise_hand_btn) {
                Log.i(TAG, "onClick raise hand button");
                actionListener.onUserAction(PHUserAction.USER_ACTION_RAISE_HAND);
            } else if (id == R.id.ph_like_btn) {
                Log.i(TAG, "onClick like button");
                actionListener.onUserAction(PHUserAction.USER_ACTION_LIKE);
            }
        }
    };

    private void setToolBarTextViewsVisibility(boolean toolbarVisible) {
        phMicMuteTv.setVisibility(toolbarVisible?View.VISIBLE:View.INVISIBLE);
        phCameraOffTv.setVisibility(toolbarVisible?View.VISIBLE:View.INVISIBLE);
        phPIPTv.setVisibility(toolbarVisible?View.VISIBLE:View.INVISIBLE);
        phCameraSwitchTv.setVisibility(toolbarVisible?View.VISIBLE:View.INVISIBLE);
        phRosterTv.setVisibility(toolbarVisible?View.VISIBLE:View.INVISIBLE);
        phMoreTv.setVisibility(toolbarVisible?View.VISIBLE:View.INVISIBLE);

        phHangUpTv.setVisibility(toolbarVisible?View.VISIBLE:View.INVISIBLE);
    }

    private void setSubToolBarVisibility(boolean visible){
        phRaiseHandBtn.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        phLikeBtn.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        phRaiseHandTv.setVisibility(visible?View.VISIBLE:View.INVISIBLE);

        phLikeTv.setVisibility(visible?View.VISIBLE:View.INVISIBLE);

    }

    /**
     * Changes only whether the two buttons respond; their visibility follows the secondary row.
     */
    public void setToolBarRaiseHandAndLikeEnable(boolean enable){
        phRaiseHandBtn.setEnabled(enable);
        phLikeBtn.setEnabled(enable);
    }

    /**
     * Each call flips the row: starting hidden, the first call shows it and the second hides it.
     * The More button's selected state mirrors the row.
     */
    void setMoreBtnState(){
        subToolBarShow = !subToolBarShow;
        phMoreBtn.setSelected(subToolBarShow);
        setSubToolBarVisibility(subToolBarShow);
    }

}
