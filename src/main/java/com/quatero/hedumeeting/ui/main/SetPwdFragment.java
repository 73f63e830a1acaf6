/*
 * Screen for entering a new password. The field starts masked, a checkbox toggles between masked
 * and plain text, and typing clears any error. A value shorter than six characters shows an error
 * and the screen stays put. Otherwise the fragment records itself as the activity's previous
 * fragment and asks MainActivity to send the set-password command. Navigation goes back through
 * nPreFragmentTag, to the main fragment on cancel, or to the sign-in name fragment when onKeyDown
 * receives the back key.
 */
package com.quatero.hedumeeting.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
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
import com.quatero.hedumeeting.MainActivity.EnumTagFragment;
import com.quatero.hedumeeting.R;

public class SetPwdFragment extends Fragment {

    protected final String TAG = this.getClass().getSimpleName();
    public MainActivity mActivity;
    private EditText etSet;
    private TextView tvError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.password_fragment, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        etSet = view.findViewById(R.id.edit_set_password);
        tvError = view.findViewById(R.id.new_password_error_msg);

        ImageButton nav_back = view.findViewById(R.id.nav_back);
        nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to whichever fragment last stored itself in nPreFragmentTag; after a
                // submit, that is this password fragment.
                mActivity.switchToFragmentWithTag(mActivity.nPreFragmentTag);
            }
        });

        Button btnSignButton = (Button) view.findViewById(R.id.change_pwd_sign_btn);
        btnSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "onClick btnSign");
                SetPassword();
            }
        });

        Button btnCancelButton = (Button) view.findViewById(R.id.change_pwd_cancel_btn);
        btnCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "onClick btnCancel");
                mActivity.switchToFragmentWithTag(EnumTagFragment.MAIN_FRAGMENT);
            }
        });

        CheckBox editType = view.findViewById(R.id.set_edit_type);
        editType.setChecked(false);
        // Masking is applied here to match the unchecked box, because the listener reacts only to
        // later changes.
        etSet.setTransformationMethod(PasswordTransformationMethod.getInstance());

        editType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.i(TAG, "editType isChecked = " + b);

                // HideReturnsTransformationMethod shows the characters as typed.
                if (b)
                    etSet.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    etSet.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        etSet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tvError.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Checks length only: "12345" (5 characters) shows the error, while "123456" (6) passes;
     * content is not otherwise validated.
     */
    private void SetPassword() {
        String newPassword = etSet.getText().toString();
        Log.d(TAG, "newPassword length is " + newPassword.length());
        if (newPassword.length() < 6) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(R.string.password_error_message);
            return;
        }

        // Set before sending, so later back navigation through nPreFragmentTag targets this
        // fragment.
        mActivity.nPreFragmentTag = EnumTagFragment.PASSWORD_FRAGMENT;
        mActivity.sendSetPwdCmd("", newPassword);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Not an override, so it runs only when other code calls it; only the back key acts, and other
     * codes are ignored.
     */
    public void onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i(TAG, "KeyEvent.KEYCODE_BACK");
            mActivity.switchToFragmentWithTag(EnumTagFragment.SIGN_IN_NAME_FRAGMENT);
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
