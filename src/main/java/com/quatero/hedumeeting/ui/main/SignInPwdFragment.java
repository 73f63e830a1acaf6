/*
 * Collects the sign-in password, optionally remembers it, and sends the login command through the
 * activity. When remember is on, the password is stored in CustomConfig under a key made of the
 * server address followed by the user name. It is stored as Base64 of AES-GCM output with a random
 * 12-byte nonce in front, and onCreateView decrypts it back into the field. onSignIn saves
 * settings first, then records this fragment in nPreFragmentTag and calls sendLoginCmd. A check
 * box toggles whether the password is masked, and a listener on the remember switch reverts
 * changes made while the switch is neither pressed nor the fragment resumed.
 */
package com.quatero.hedumeeting.ui.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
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
import android.widget.Switch;
import android.widget.TextView;

import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
SignInPwdFragment use ui/main to display, used for signIn password.
 */
public class SignInPwdFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    public MainActivity mActivity;
    private CustomConfig customConfig;
    private EditText etPassword;
    private TextView tvPasswordError;
    private Switch stRememberPwd;
    /**
     * Last password read by onSignIn. It is not trimmed, so leading and trailing spaces are kept
     * and sent.
     */
    private String password = "";
    private boolean rememberPwd = false;

    /**
     * Its UTF-8 bytes are used directly as the AES key, so their count must be 16, 24 or 32. With
     * any other length, cipher init throws, and both methods return their input unchanged.
     */
    public static final String PASSWORD_ENC_KEY = "KEY_PLACEHOLDER_";
    /** Length of the random GCM nonce that starts each stored value. */
    private static final int PASSWORD_IV_LENGTH = 12;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.sign_in_pwd_fragment, container, false);
        customConfig = CustomSettings.getInstance(mActivity.getApplicationContext()).getCustomConfig();
        etPassword = (EditText) view.findViewById(R.id.edit_password);
        tvPasswordError = (TextView) view.findViewById(R.id.pwd_error_msg);
        stRememberPwd = (Switch) view.findViewById(R.id.switch_remember_pwd);
        // With no config, the switch and the field keep their layout defaults.
        if (customConfig != null) {
            rememberPwd = customConfig.isRememberPwd();
            // The switch is set before setButtonsListener attaches its listener, so loading the
            // saved state here never reaches the revert check.
            stRememberPwd.setChecked(rememberPwd);
            if (rememberPwd) {
                // For example, server "srv" and user "amy" give the key "srvamy". Saving builds
                // the key the same way, so a different server or user finds no stored value, and a
                // null part concatenates as "null".
                String server = customConfig.getServer() + customConfig.getUserName();
                String encPwd = customConfig.getUserPwd(server);
                if (!TextUtils.isEmpty(encPwd)) {
                    String decPwd = decryptPassword(encPwd);
                    etPassword.setText(decPwd);
                }
            }
        }
        setButtonsListener(view);
        return view;
    }

    private void setButtonsListener(View view){
        ImageButton ib = (ImageButton) view.findViewById(R.id.imageButton_nav_back);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick back button");
                // Goes to whichever screen last set nPreFragmentTag, whereas the back key in
                // onKeyDown always goes to the name screen.
                mActivity.switchToFragmentWithTag(mActivity.nPreFragmentTag);
            }
        });

        Button btnSign = (Button) view.findViewById(R.id.pwd_sign_btn);
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick sign in button");
                onSignIn();
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.pwd_cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick cancel button");
                mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
            }
        });
        CheckBox editType = (CheckBox) view.findViewById(R.id.edit_type);
        // The box starts unchecked and the field starts masked, so the two agree. Checking the box
        // swaps in HideReturnsTransformationMethod, which shows the characters.
        editType.setChecked(false);
        etPassword.setTransformationMethod (PasswordTransformationMethod.getInstance());
        editType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "editType isChecked = " + isChecked);
                if (isChecked) {
                    etPassword.setTransformationMethod (HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod (PasswordTransformationMethod.getInstance());
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the error text but leaves its visibility unchanged.
                tvPasswordError.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Attached last, after onCreateView has already applied the saved switch state.
        stRememberPwd.setOnCheckedChangeListener(switchCheckedChangeListener);
    }

    public void onKeyDown(int keyCode){
        if (KeyEvent.KEYCODE_BACK == keyCode) {//点击“返回键”后的操作
            Log.i(TAG, "KeyEvent.KEYCODE_BACK");
            // Always returns to the name screen, whatever nPreFragmentTag holds.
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

    // Only the user may change the switch, which happens while the screen is resumed; other
    // changes are reverted.
    private final CompoundButton.OnCheckedChangeListener switchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.i(TAG, "onCheckedChanged checked = " + isChecked);
            // Reverts only when the change is neither from a press nor made while resumed. A
            // press, or any change while resumed, is kept.
            if (!buttonView.isPressed() && !isResumed()) {
                buttonView.setChecked(!isChecked);
            }
        }
    };

    private void onSignIn(){
        Log.i(TAG, "onSignIn()");
        password = etPassword.getText().toString();
        // Only the empty string is rejected; a password made only of spaces is sent as is.
        if (password.isEmpty()) {
            tvPasswordError.setVisibility(View.VISIBLE);
            tvPasswordError.setText(R.string.sign_in_password_error);
            return;
        }
        // Runs before the login command is sent, so the remember choice and the stored value are
        // written first.
        onSaveSettings(password);

        mActivity.nPreFragmentTag = MainActivity.EnumTagFragment.SIGN_IN_PWD_FRAGMENT;
        mActivity.sendLoginCmd(password);
    }

    private void onSaveSettings(String pwd) {
        if (customConfig!=null) {
            Log.i(TAG, "onSaveCallSettings()");
            // The switch is read at sign-in time, so toggling it takes effect only on the next
            // sign-in press.
            rememberPwd = stRememberPwd.isChecked();
            customConfig.setRememberPwd(rememberPwd);
            String server = customConfig.getServer()+customConfig.getUserName();
            // Called on every save, before the optional add below, whatever the remember setting.
            customConfig.clearUserPwd();
            if (rememberPwd) {
                pwd = encryptPassword(pwd);
                Log.d(TAG,"onSaveSettings() key = " + server);

                // The encrypted value is added only on API level 24 (N) and above; on older levels
                // clearUserPwd runs with no add after it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    customConfig.addUserPwd(server, pwd);
                }
            }
            // Persists the config whether or not remember is on, so the switch state is saved as
            // well.
            CustomSettings.getInstance(mActivity.getApplicationContext()).setCustomConfig(customConfig);
        }
    }

    /**
     * The result is Base64 of a random nonce followed by the AES-GCM output, so the same password
     * is stored differently each time. If anything throws, the plain text is returned unchanged.
     */
    private String encryptPassword(String plainText){
        // Starts from the plain text, so that is what comes back if any step below throws.
        String cipherText = plainText;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(PASSWORD_ENC_KEY.getBytes("UTF-8"), "AES");
            byte[] iv = new byte[PASSWORD_IV_LENGTH];
            // A fresh nonce is drawn on every call, because GCM must not reuse a nonce with the
            // same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // With a 128-bit tag, doFinal appends 16 tag bytes after the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes("UTF-8"));
            // For example, "abc" gives 3 + 16 = 19 sealed bytes, then 31 stored bytes once the
            // nonce is added, which encode to 44 Base64 characters.
            byte[] stored = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(sealed, 0, stored, iv.length, sealed.length);
            // Base64.DEFAULT wraps lines and adds a trailing newline, and decoding with the same
            // flag in decryptPassword accepts that.
            cipherText = Base64.encodeToString(stored, Base64.DEFAULT);

        } catch (Exception e) {
            Log.e(TAG, "enc E = " + e);
        }
       return cipherText;
    }

    /**
     * This reverses encryptPassword. A value that does not open as AES-GCM was saved by an earlier
     * version with the provider's default "AES" transformation, and is read that way. If anything
     * else throws, including bad Base64 or a wrong key, the input is returned unchanged and is
     * then shown in the field.
     */
    private String decryptPassword(String encryptText){
        String plainText = encryptText;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(PASSWORD_ENC_KEY.getBytes("UTF-8"), "AES");
            byte[] encryptedTextBytes = Base64.decode(encryptText, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] plainTextBytes;
            try {
                cipher.init(Cipher.DECRYPT_MODE, secretKey,
                        new GCMParameterSpec(128, encryptedTextBytes, 0, PASSWORD_IV_LENGTH));
                plainTextBytes = cipher.doFinal(encryptedTextBytes, PASSWORD_IV_LENGTH,
                        encryptedTextBytes.length - PASSWORD_IV_LENGTH);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                plainTextBytes = cipher.doFinal(encryptedTextBytes);
            }
            // Decodes with the platform default charset, which is UTF-8 on Android, matching the
            // UTF-8 bytes encryptPassword encrypts.
            plainText = new String(plainTextBytes);
        } catch (Exception e) {
            Log.e(TAG, "dec E = " + e);
        }
        return plainText;
    }
}
