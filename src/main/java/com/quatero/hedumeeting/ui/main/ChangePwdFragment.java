/*
 * Collects the current and new passwords, each with a show/hide checkbox and an error line that
 * clears whenever its field is edited. The sign button validates locally: the current password
 * must be non-empty and the new one at least 6 characters. Only then does it set
 * MainActivity.nPreFragmentTag to this screen and pass both passwords to sendSetPwdCmd. The nav
 * arrow returns to whatever nPreFragmentTag holds, cancel goes to the main fragment, and the back
 * key, when the host calls onKeyDown, goes to the sign-in-name fragment.
 */
package com.quatero.hedumeeting.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.R;

public class ChangePwdFragment extends Fragment {

    public MainActivity mActivity;
    protected final String TAG = getClass().getSimpleName();

    private EditText editCurrent;
    private TextView tvCurrentError;
    private EditText editNew;
    private TextView tvError;

    public ChangePwdFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"onCreateView");
        // Assumes the host is MainActivity; any other host would throw ClassCastException here.
        mActivity = (MainActivity)getActivity();
        View view = inflater.inflate(R.layout.change_pwd_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        editCurrent = (EditText) v.findViewById(R.id.edit_current_password);
        tvCurrentError = (TextView) v.findViewById(R.id.current_password_error_msg);
        editNew = (EditText) v.findViewById(R.id.edit_new_password);
        tvError = (TextView) v.findViewById(R.id.new_password_error_msg);

        ImageButton btnBack = (ImageButton) v.findViewById(R.id.nav_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nPreFragmentTag is state shared with MainActivity. After a submit, SetPassword
                // has set it to this fragment, so the arrow then leads back here.
                mActivity.switchToFragmentWithTag(mActivity.nPreFragmentTag);
            }
        });

        Button btnSign = (Button) v.findViewById(R.id.change_pwd_sign_btn);
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"onClick btnSign");
                SetPassword();
            }
        });

        Button btnCancel = (Button) v.findViewById(R.id.change_pwd_cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"onClick btnCancel");
                mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
            }
        });

        // Any edit clears the stale message. Only the text is cleared; the visibility set by
        // SetPassword stays VISIBLE.
        editCurrent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvCurrentError.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvError.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The checkbox starts unchecked and the text starts masked, so the two agree.
        // setChecked(false) runs before the listener is attached, so no callback fires for it.
        CheckBox editCurrentType = (CheckBox)v.findViewById(R.id.edit_current_type);
        editCurrentType.setChecked(false);
        editCurrent.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏文本
        editCurrentType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG,"editCurrentType isChecked = " + isChecked);
                // HideReturnsTransformationMethod shows the text plainly, and
                // PasswordTransformationMethod masks it again.
                if (isChecked){
                    editCurrent.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//可见
                }else {
                    editCurrent.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏文本
                }
            }
        });

        // Same arrangement as the current-password field, applied to the new password.
        CheckBox editNewType = (CheckBox)v.findViewById(R.id.edit_new_type);
        editNewType.setChecked(false);
        editNew.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏文本
        editNewType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG,"editNewType isChecked = " + isChecked);
                if (isChecked){
                    editNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//可见
                }else {
                    editNew.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏文本
                }
            }
        });

    }

    /**
     * Validates locally before sending. Current "" with new "abc" shows both errors and returns.
     * Current "x" with new "abcdef" (6 characters) passes. Length is counted without trimming, so
     * six spaces also pass.
     */
    private void SetPassword(){
        String currentPwd = editCurrent.getText().toString();
        String newPwd = editNew.getText().toString();
        // Only lengths are logged, never the password text.
        Log.d(TAG, "currentPassword length is " + currentPwd.length());
        Log.d(TAG, "newPassword length is " + newPwd.length());

        // Both checks run before the early return, so both error lines can show at once.
        if (TextUtils.isEmpty(currentPwd) || newPwd.length() < 6){
            if (TextUtils.isEmpty(currentPwd)){
                tvCurrentError.setVisibility(View.VISIBLE);
                tvCurrentError.setText(R.string.password_error_message);
            }
            if (newPwd.length() < 6){
                tvError.setVisibility(View.VISIBLE);
                tvError.setText(R.string.password_error_message);
            }
            return;
        }
        // Set before the command is sent, so any screen switch that follows sees this fragment as
        // the previous one.
        mActivity.nPreFragmentTag = MainActivity.EnumTagFragment.CHANGE_PWD_FRAGMENT;
        mActivity.sendSetPwdCmd(currentPwd, newPwd);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Goes to the sign-in-name fragment, a different target from both the cancel button and the
     * nav arrow.
     */
    public void onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "KeyEvent.KEYCODE_BACK");
            mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.SIGN_IN_NAME_FRAGMENT);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
