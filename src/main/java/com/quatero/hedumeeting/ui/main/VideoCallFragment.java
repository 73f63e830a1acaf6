/*
 * Screen for setting up and starting a video call. Saved meeting ID, audio and camera choices and,
 * when the activity's signInVisibility is set, the display name and remember-name switch are
 * loaded from the stored custom config into the widgets. The back, OK and hardware-back paths save
 * the widget values and return to the main fragment. The call button saves, validates the input,
 * requires a server address and a network, then asks the activity to make the call and opens
 * CallActivity. The value fields mirror the widgets and are refreshed only by onSaveCallSettings,
 * so it must run before they are read.
 */
package com.quatero.hedumeeting.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.call.CallActivity;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;

public class VideoCallFragment extends Fragment {
    protected final String TAG=this.getClass().getSimpleName();
    public MainActivity mActivity;
    private CustomConfig customConfig;
    private EditText etMeetingId;
    private TextView tvMeetingIdError;
    private EditText etDeviceName;
    private TextView tvNameError;
    private Switch stAudio;
    private Switch stCamera;
    private Switch stRememberName;
    /**
     * Taken in onAttach and used as the intent's context when the call screen is opened.
     */
    private Context mContext;
    private ConstraintLayout displayNameItem;
    private View splitView;

    /**
     * These mirror the widgets. getCallSettings fills them, onSaveCallSettings refreshes them from
     * the screen, and callWithParam reads them after a save.
     */
    private String meetingID="";
    private String deviceName="";
    private boolean rememberName=false;
    private boolean audioOn = false;
    private boolean cameraOn = false;

    /**
     * A change made while the screen is resumed is the user's (a press, a drag, a key or an
     * accessibility click) and is kept. Any other change is flipped back right away.
     */
    private final CompoundButton.OnCheckedChangeListener switchCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    // isPressed covers a touch. isResumed covers every other change while the
                    // screen is active. A change is reverted only when both are false.
                    if (!view.isPressed() && !isResumed()) {
                        view.setChecked(!isChecked);
                    }
                }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.video_call_fragment, container, false);
        // initViews runs before any listener is attached, so the saved values set by
        // getCallSettings neither clear error labels nor pass through the switch listener.
        initViews(view);
        setButtonsListener(view);
        setEditTextListener(view);
        Log.d(TAG,"onCreateView");
        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void initViews(View view) {
        Log.i(TAG,"initViews()");
        etMeetingId =(EditText)view.findViewById(R.id.meeting_id);
        tvMeetingIdError=(TextView)view.findViewById(R.id.meeting_id_error_msg);
        etDeviceName =(EditText)view.findViewById(R.id.device_name);
        tvNameError=(TextView)view.findViewById(R.id.title_your_name_error_msg);
        stRememberName = (Switch)view.findViewById(R.id.switch_remember_name);
        splitView =view.findViewById(R.id.split_line);
        stAudio = (Switch)view.findViewById(R.id.switch_audio);
        stCamera = (Switch)view.findViewById(R.id.switch_camera);
        displayNameItem = (ConstraintLayout)view.findViewById(R.id.video_call_name_item);
        getCallSettings();
    }

    /**
     * Copies the widget values into the fields and then into the stored config, so the config
     * reflects the screen at the time of the save.
     */
    private void onSaveCallSettings(){
        Log.i(TAG,"onSaveCallSettings()");
        // The meeting ID is trimmed, so "  " is stored as "". The name below is taken as typed.
        meetingID=etMeetingId.getText().toString().trim();
        audioOn=stAudio.isChecked();
        cameraOn=stCamera.isChecked();

        Log.i(TAG,"onSaveCallSettings() meetingID = "
                +meetingID+" userName = "+deviceName);
        Log.i(TAG,"remember name is = "+rememberName+
                " audio is = "+audioOn+" camera is = "+cameraOn);
        // The name and remember flag are read and stored only when the name section is shown.
        // Otherwise deviceName keeps its earlier value.
        if(mActivity.signInVisibility){
            deviceName=etDeviceName.getText().toString();
            if(stRememberName.getVisibility() == View.VISIBLE) {
                rememberName = stRememberName.isChecked();
                Log.i(TAG, "Set rememberName = "+rememberName);
                customConfig.setRememberName(rememberName);
                customConfig.setDeviceName(deviceName);
            }
        }

        if(customConfig!=null){
            customConfig.setMeetingID(meetingID);
            customConfig.setAudioOn(audioOn);
            customConfig.setCameraOn(cameraOn);
            customConfig.setAudioCall(false);
            // The whole config object is written back, including the server and name fields that
            // were left unchanged.
            CustomSettings.getInstance(mActivity.getApplicationContext()).setCustomConfig(customConfig);
        }
    }

    /**
     * Requires getCustomConfig to return a config, because its fields are read directly.
     */
    private void getCallSettings(){
        customConfig = CustomSettings.getInstance(mActivity.getApplicationContext()).getCustomConfig();
        meetingID=customConfig.getMeetingID();
        rememberName=customConfig.isRememberName();
        audioOn=customConfig.isAudioOn();
        cameraOn=customConfig.isCameraOn();
        String uName = customConfig.getDeviceName();
        Log.i(TAG, "getCallSettings() deviceName = "+uName+" meetingID = "+meetingID);
        Log.i(TAG,"remember name is = "+rememberName+
                " audio is = "+audioOn+" camera is = "+cameraOn);
        etMeetingId.setText(meetingID);
        stAudio.setChecked(audioOn);
        stCamera.setChecked(cameraOn);
        if(mActivity.signInVisibility){
            displayNameItem.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            stRememberName.setVisibility(View.VISIBLE);
            stRememberName.setChecked(rememberName);
            // A stored name is shown only when remember-name was on. Otherwise the box starts
            // empty even if a name is stored.
            if(rememberName)
                etDeviceName.setText(uName);
            else
                etDeviceName.setText("");
        }else{
            // With the name section hidden, callWithParam never asks for a name and sends an empty
            // one.
            displayNameItem.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            stRememberName.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the screen the same way the on-screen back and OK buttons do before it returns to the
     * main fragment.
     */
    public void onKeyDown(final int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "KeyEvent.KEYCODE_BACK");
            onSaveCallSettings();
            mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
        }
    }


    private void setButtonsListener(View view) {
        final ImageButton btnBack = (ImageButton) view.findViewById(R.id.imageButton_nav_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"onClick btnBack");
                // Back and OK both only save and leave. Neither one places a call.
                onClickSave();
            }
        });

        final ImageButton btnOK = (ImageButton) view.findViewById(R.id.imageButton_nav_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"onClick btnOK, call");
                onClickSave();
            }
        });

        Button btnCall=(Button)view.findViewById(R.id.call_btn);
        btnCall.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"onClick video call button");
                callWithParam();
            }
        });

        // Only the remember-name and audio switches get this listener. The camera switch has none.
        stRememberName.setOnCheckedChangeListener(switchCheckedChangeListener);
        stAudio.setOnCheckedChangeListener(switchCheckedChangeListener);
    }

    private void setEditTextListener(View view) {
        etMeetingId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean gain) {
                if (gain){
                    Log.i(TAG,"etMeetingId: get focus");
                    // The label is cleared on focus gain only. Losing focus leaves it untouched.
                    tvMeetingIdError.setText("");
                }
            }
        });

        etMeetingId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvMeetingIdError.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //user name
        etDeviceName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean gain) {
                if (gain){
                    tvNameError.setText("");
                }
            }
        });

        etDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvNameError.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * The call proceeds only past each check in order: input, server, network.
     */
    private void callWithParam(){
        Log.i(TAG,"callWithParam()"+
                " name = "+rememberName+" audio checked= "+audioOn+" camera = "+cameraOn);
        // Saving first makes the fields hold the current input. It also means input that then
        // fails validation is still stored.
        onSaveCallSettings();
        if(mActivity.signInVisibility){
            // Both labels can show at once. For example, an empty ID and an empty name display two
            // errors before the return.
            if (meetingID.isEmpty() || deviceName.isEmpty()){
                if (meetingID.isEmpty()){
                    tvMeetingIdError.setVisibility(View.VISIBLE);
                    tvMeetingIdError.setText(R.string.phone_meeting_id_error);
                }
                if (deviceName.isEmpty()){
                    tvNameError.setVisibility(View.VISIBLE);
                    tvNameError.setText(R.string.phone_username_error);
                }
                return;
            }
        }else {
            if (meetingID.isEmpty()){
                tvMeetingIdError.setVisibility(View.VISIBLE);
                tvMeetingIdError.setText(R.string.phone_meeting_id_error);
                return;
            }
            // With no name section, the call is made with an empty name.
            deviceName=""; //reset to empty
        }

        // check server setting:
        if(customConfig!=null){
            String server=customConfig.getServer();
            if(server==null || server.isEmpty()){
                // The call is not placed. The dialog's dismiss handler only pushes the server to
                // the SDK, so the user has to press call again.
                onPopInputIpDlg();
                return;
            }
        }

        //check internet connection:
        if(!mActivity.isNetworkAvailable()){
            Toast.makeText(mActivity,getText(R.string.network_not_available),
                    Toast.LENGTH_SHORT).show();
            return;
        }



        //set some parameters from user:
        String callRate=customConfig.getCallRate();
        // The mute flags are the inverse of the switches. For example, audioOn true with cameraOn
        // false gives audioMute false and videoMute true.
        boolean audioMute=false;
        boolean videoMute=false;
        if(!audioOn)
            audioMute=true;

        if(!cameraOn)
            videoMute = true;

        mActivity.makeCall(meetingID, false, deviceName, callRate, audioMute, videoMute);
        // CallActivity is opened right after makeCall returns, without waiting for any result.
        lunchCall();
        Log.d(TAG,"callWithParam()");
    }

    private void lunchCall(){
        Log.i(TAG,"lunchCall");
        Intent intent = new Intent();
        intent.setClass(mContext, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onPopInputIpDlg(){
        Log.i(TAG,"onClickIpSettings");
        ServerIpConfigDlg dlg = new ServerIpConfigDlg(getContext());
        dlg.show();
        // On dismiss, the server held in this fragment's config object is passed to the SDK. The
        // call is not retried.
        dlg.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i(TAG,"ServerIpConfigDlg dismiss");
                if(customConfig!=null){
                    //need set server address:
                    mActivity.setServerToSdk(customConfig.getServer());
                }
            }
        });
    }

    /**
     * Saves, then returns to the main fragment without validating or calling.
     */
    private void onClickSave(){
        onSaveCallSettings();
        Log.i(TAG,"onClickSave()"+
                " remember name = "+rememberName+" audio checked= "+audioOn+" camera = "+cameraOn);
        mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
    }
}
