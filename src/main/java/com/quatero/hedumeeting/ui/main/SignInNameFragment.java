/*
 * Lets the user enter and save the sign-in user name, with the field prefilled from the stored
 * CustomConfig. Next trims and checks the name, then saves it through CustomSettings. If a server
 * address is already stored, it starts user verification through the activity; otherwise it opens
 * the server-entry fragment. On both paths it first records this fragment in the activity's
 * nPreFragmentTag, which SignInPwdFragment's back button later returns to. Cancel, the nav button
 * and the back key all go to the main fragment.
 */
package com.quatero.hedumeeting.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;

/*
SignInNameFragment use ui/main to display, used for signIn user name.
 */
public class SignInNameFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    private EditText etUserName;
    private TextView tvNameError;

    private CustomConfig customConfig;
    public MainActivity mActivity;
    /**
     * Holds the last trimmed name read by onClickNext.
     */
    private String userName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.sign_in_name_fragment, container, false);
        etUserName = (EditText) view.findViewById(R.id.edit_user_name);
        tvNameError = (TextView) view.findViewById(R.id.name_error_msg);
        customConfig = CustomSettings.getInstance(mActivity.getApplicationContext()).getCustomConfig();
        // Without a config the field starts empty, and Next always goes to the server screen.
        if (customConfig !=null){
            etUserName.setText(customConfig.getUserName());
        }
        setButtonsListener(view);
        return view;
    }

    /**
     * Called with a key code rather than by the framework. Only the back key acts, returning to
     * the main fragment.
     */
    public void onKeyDown(int keyCode){
        if (KeyEvent.KEYCODE_BACK == keyCode) {//点击“返回键”后的操作
            Log.i(TAG, "KeyEvent.KEYCODE_BACK");
            mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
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

    private void setButtonsListener(View view){
        ImageButton ib = (ImageButton) view.findViewById(R.id.imageButton_nav_back);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick...");
                mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
            }
        });

        Button btnName = (Button) view.findViewById(R.id.username_next_btn);
        btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNext();
            }
        });

        Button btnNameCancel = (Button) view.findViewById(R.id.username_cancel_btn);
        btnNameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancel();
            }
        });
        // Attached after the field was prefilled in onCreateView, so that initial text does not
        // trigger it.
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears and hides the error that an empty name showed.
                tvNameError.setText("");
                tvNameError.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onClickCancel(){
        Log.i(TAG, "onClickCancel");
        mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
    }

    private void onClickNext(){
        Log.i(TAG, "onClickNext()");
        // Trimmed, so a name of only spaces counts as empty, and "  amy " is saved as "amy".
        userName = etUserName.getText().toString().trim();
        if (userName.isEmpty()) {
            tvNameError.setVisibility(View.VISIBLE);
            tvNameError.setText(R.string.sign_in_username_error);
            return;
        }
        if (customConfig !=null) {
            customConfig.setUserName(userName);
            // Writes the whole config back, so the name is stored before verification starts.
            CustomSettings.getInstance(mActivity.getApplicationContext()).setCustomConfig(customConfig);

            String serverAddr = customConfig.getServer();
            // A null or empty server skips verification and falls through to the server-entry
            // screen.
            if (serverAddr!=null && !serverAddr.isEmpty()) {
                Log.i(TAG, "already has server address, verify user.");
                // Set before the activity is asked to verify, so it is already in place when the
                // next screen reads it.
                mActivity.nPreFragmentTag = MainActivity.EnumTagFragment.SIGN_IN_NAME_FRAGMENT;
                mActivity.setServerToSdk(serverAddr);
                mActivity.sendVerifyUserCmd(customConfig.getUserName());
                return;
            }
        }
        // Reached when the config is null or holds no server address.
        mActivity.nPreFragmentTag = MainActivity.EnumTagFragment.SIGN_IN_NAME_FRAGMENT;
        mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.SIGN_IN_SERVER_FRAGMENT);
    }
}
