/*
 * Voice-call setup screen: it loads the meeting ID, display name and switch states from the shared
 * CustomSettings config when the view is built, and writes them back whenever the user leaves or
 * places a call. onCreateView must run before anything else, because it sets mActivity, loads
 * customConfig and finds the views that every other method uses. The activity's signInVisibility
 * flag decides whether the name row is shown, saved and required. Placing a call checks the input,
 * then the server address, then the network, before it calls makeCall on the activity and opens
 * CallActivity.
 */
package com.quatero.hedumeeting.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link VoiceCallFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class VoiceCallFragment extends Fragment {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Set only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Set in onCreateView. The save, restore and call paths all read its signInVisibility flag,
     * and the navigation and call steps go through it.
     */
    public MainActivity mActivity;
    /**
     * Context from onAttach, used as the starting context when the call screen is launched.
     */
    private Context mContext;
    
    private EditText etMeetingId;
    private EditText etDeviceName;
    private TextView tvMeetingIdError;
    private TextView tvNameError;

    private ConstraintLayout displayNameItem;

    private Switch stRememberName;
    private Switch stAudio;

    private View splitView;

    /**
     * Shared settings object from CustomSettings; the four fields below are copied to and from it.
     */
    private CustomConfig customConfig = null;
    /**
     * The UI snapshot fields are refreshed by onSaveCallSettings, and callWithParam validates
     * these fields rather than the views.
     */
    private String meetingID = "";
    private String deviceName = "";
    private boolean rememberName = false;
    private boolean audioOn = false;

    public VoiceCallFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mActivity = (MainActivity) getActivity();
        // attachToRoot is false because the fragment machinery adds the view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.voice_call_fragment, container, false);

        customConfig = CustomSettings.getInstance(mActivity.getApplicationContext()).getCustomConfig();
        // initViews restores the switch states before setButtonsListener attaches the switch
        // listener, so the restored values never pass through that listener.
        initViews(rootView);
        setButtonsListener(rootView);
        setEditTextListener(rootView);

        Log.d(TAG ,"onCreateView");

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Fails the attach at once when the host does not implement the interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void initViews(View rootView) {
        Log.i(TAG, "initViews()");

        etMeetingId = (EditText) rootView.findViewById(R.id.meeting_id);
        tvMeetingIdError = (TextView)rootView.findViewById(R.id.meeting_id_error_msg);
        etDeviceName = (EditText) rootView.findViewById(R.id.device_name);
        tvNameError = (TextView)rootView.findViewById(R.id.title_your_name_error_msg);

        splitView = rootView.findViewById(R.id.split_line);
        stRememberName = (Switch)rootView.findViewById(R.id.switch_remember_name);
        stAudio = (Switch)rootView.findViewById(R.id.switch_audio);

        displayNameItem = (ConstraintLayout) rootView.findViewById(R.id.voice_call_name_item);

        getCallSettings();
    }

    private void onSaveCallSettings() {
        Log.i(TAG, "onSaveCallSettings()");
        // Only the meeting ID is trimmed: " 123 " saves "123". A name of three spaces is kept as
        // typed and counts as non-empty in callWithParam.
        meetingID = etMeetingId.getText().toString().trim();
        deviceName = etDeviceName.getText().toString();
        rememberName = stRememberName.isChecked();
        audioOn = stAudio.isChecked();

        Log.i(TAG, "onSaveCallSettings() meetingID = " + meetingID + " userName = " + deviceName);
        Log.i(TAG, "remember name is = " + rememberName + " audio is = " + audioOn);

        // With no config the fields are still updated, so callWithParam can validate them, but
        // nothing is persisted.
        if (customConfig != null) {
            customConfig.setMeetingID(meetingID);
            // The name and the remember flag are written only while the name row is shown;
            // otherwise the stored values stay as they were.
            if (mActivity.signInVisibility) {
                customConfig.setDeviceName(deviceName);
                customConfig.setRememberName(rememberName);
            }
            customConfig.setAudioOn(audioOn);
            // Every save marks the config as an audio call, including a save made by leaving
            // through back.
            customConfig.setAudioCall(true);
            CustomSettings.getInstance(mActivity.getApplicationContext()).setCustomConfig(customConfig);
        }
    }

    private void getCallSettings() {
        // Re-fetched and read without a null check, so getCustomConfig must return a config by the
        // time the view is built.
        customConfig = CustomSettings.getInstance(mActivity.getApplicationContext()).getCustomConfig();
        meetingID = customConfig.getMeetingID();
        rememberName = customConfig.isRememberName();
        audioOn = customConfig.isAudioOn();

        String name = customConfig.getDeviceName();

        Log.i(TAG, "getCallSettings() deviceName = " + name + " meetingID = " + meetingID);
        Log.i(TAG, "remember name is = " + rememberName + " audio is = " + audioOn);

        etMeetingId.setText(meetingID);
        stAudio.setChecked(audioOn);
        if (mActivity.signInVisibility) {
            displayNameItem.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            stRememberName.setVisibility(View.VISIBLE);

            stRememberName.setChecked(rememberName);
            // A stored name is shown only when the stored remember flag is on; otherwise the field
            // starts blank.
            if (rememberName) {
                etDeviceName.setText(name);
            } else {
                etDeviceName.setText("");
            }
        } else {
            // With the rows hidden the name field stays empty, and callWithParam then sends an
            // empty name.
            displayNameItem.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            stRememberName.setVisibility(View.GONE);
        }
    }

    //监听返回键事件
    public void onKeyDown(int keyCode) {
        // Other keys are ignored. Back saves the settings before it returns to the main fragment,
        // so edits are kept.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "KeyEvent.KEYCODE_BACK");
            onSaveCallSettings();
            mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
        }
    }

    private void setButtonsListener(View rootView) {
        ImageButton imgBtnBack = (ImageButton)rootView.findViewById(R.id.imageButton_nav_back);
        // Back and OK both save and return to the main fragment; neither one places a call.
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG ,"onClick btnBack");
                onClickSave();
            }
        });

        ImageButton imgBtnOk = (ImageButton)rootView.findViewById(R.id.imageButton_nav_ok);
        imgBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG ,"onClick btnOK, call");
                onClickSave();
            }
        });

        Button btnCall = (Button)rootView.findViewById(R.id.call_btn);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG ,"onClick video call button");
                callWithParam();
            }
        });

        // One listener serves both switches.
        stRememberName.setOnCheckedChangeListener(switchCheckedChangeListener);
        stAudio.setOnCheckedChangeListener(switchCheckedChangeListener);
    }

    private void setEditTextListener(View rootView) {
        // An error label is cleared when its field gains focus or its text changes. Only the text
        // is cleared; the visibility set by callWithParam stays.
        etMeetingId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    Log.i(TAG, "etMeetingId: get focus");
                    tvMeetingIdError.setText("");
                }
            }
        });
        etMeetingId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                tvMeetingIdError.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // The same clearing applies to the name field's error label.
        etDeviceName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    tvNameError.setText("");
                }
            }
        });
        etDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                tvNameError.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void callWithParam() {
        Log.i(TAG, "remember name = " + rememberName + " audio checked= " + audioOn);
        // Saves first so the fields match the views. The settings are therefore persisted even
        // when the validation below fails.
        onSaveCallSettings();
        if (mActivity.signInVisibility)
        {
            // Both checks run before returning, so an empty ID and an empty name show both errors
            // at once.
            if (meetingID.isEmpty() || deviceName.isEmpty())
            {
                if (meetingID.isEmpty()) {
                    tvMeetingIdError.setVisibility(View.VISIBLE);
                    tvMeetingIdError.setText(R.string.phone_meeting_id_error);
                }
                if (deviceName.isEmpty()) {
                    tvNameError.setVisibility(View.VISIBLE);
                    tvNameError.setText(R.string.phone_username_error);
                }
                return;
            }
        }else {
            if (meetingID.isEmpty())
            {
                tvMeetingIdError.setVisibility(View.VISIBLE);
                tvMeetingIdError.setText(R.string.phone_meeting_id_error);
                return;
            }
            // The name is cleared for the call only. The config was already saved without touching
            // the stored name.
            deviceName = "";
        }

        String serverIP = "";
        // With no config the server check is skipped and the call goes ahead.
        if (customConfig != null) {
            serverIP = customConfig.getServer();

            //如果服务器地址为空，则显示设置框
            if (serverIP == null || serverIP.isEmpty()) {
                // The call is dropped here; the user has to press call again after entering an
                // address.
                onPopInputIpDlg();
                return;
            }
        }

        // The network is checked only after a server is present, so a missing address brings up
        // the dialog even when offline.
        if (!mActivity.isNetworkAvailable()) {
            Toast.makeText(mActivity, getText(R.string.network_not_available),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Passes the meeting ID, the name (empty when the row is hidden), the fixed string "64"
        // and the inverted audio switch.
        mActivity.makeCall(meetingID, true, deviceName, "64", !audioOn, true);

        lunchCall();
    }

    private void lunchCall() {
        Log.i(TAG, "lunchCall");

        // Uses the context from onAttach as the source; setFlags replaces any flags already on the
        // intent with NEW_TASK alone.
        Intent intent = new Intent();
        intent.setClass(mContext, CallActivity.class);
        //设置activity的具体启动模式启动activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // Only the user may change the switches, which happens while the screen is resumed; other
    // changes are reverted.
    private final CompoundButton.OnCheckedChangeListener switchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // A change is undone only when the switch is not pressed and the fragment is not
            // resumed. setChecked(!b) puts back the earlier state.
            if (!compoundButton.isPressed() && !isResumed()) {
                compoundButton.setChecked(!b);
            }
        }
    };

    private void onPopInputIpDlg() {
        Log.i(TAG, "onClickIpSettings");
        // Built on the fragment's current context.
        ServerIpConfigDlg dlg = new ServerIpConfigDlg(getContext());
        dlg.show();
        // The listener is attached after show(), which works because the dismiss happens later on
        // user action.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i(TAG, "ServerIpConfigDlg dismiss");
                if(customConfig != null)
                {
                    // Passes the server value held in the fragment's config to the activity. The
                    // call is not retried.
                    mActivity.setServerToSdk(customConfig.getServer());
                }
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Shared by the back and OK buttons: it persists the settings, then switches to the main
     * fragment.
     */
    private void onClickSave() {
        onSaveCallSettings();
        Log.i(TAG, "onClickSave() remember name = " + rememberName + " audio checked= " + audioOn);
        mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
    }
}
