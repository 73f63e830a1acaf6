/*
 * Shows the signed-in account's user name, email, and first and last names, read from the shared
 * CustomSettings config each time the view is created. The back arrow and onKeyDown with the back
 * key both switch MainActivity to the main fragment. The logout button calls
 * MainActivity.sendLogoutCmd. onKeyDown is not a Fragment callback, so it only runs when the host
 * calls it.
 */
package com.quatero.hedumeeting.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;

public class AccountFragment extends Fragment {
    public MainActivity mActivity;
    protected final String TAG = getClass().getSimpleName();
    private TextView tvUserName;
    private TextView tvEmailAddress;
    private TextView tvFirstName;
    private TextView tvLastName;
    private CustomConfig customConfig;

    public AccountFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host is MainActivity; any other host would throw ClassCastException here.
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.account_fragment, container, false);
        // Read once per view creation. A config saved later appears only after the view is
        // recreated or getInitStatus runs again with a fresh object.
        customConfig = CustomSettings.getInstance(mActivity.getApplicationContext()).getCustomConfig();
        // initViews must run before getInitStatus, which writes into the text views it looks up.
        initViews(view);
        // With no loaded config the value is null, and the four text views keep whatever the
        // layout gives them.
        if (customConfig != null) {
            getInitStatus();
        }
        return view;
    }

    private void initViews(View v) {
        tvUserName = (TextView) v.findViewById(R.id.user_name);
        tvEmailAddress = (TextView) v.findViewById(R.id.email_address);
        tvFirstName = (TextView) v.findViewById(R.id.first_name);
        tvLastName = (TextView) v.findViewById(R.id.last_name);

        ImageButton btnBack = (ImageButton) v.findViewById(R.id.nav_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
            }
        });

        Button btnDelete = (Button) v.findViewById(R.id.logout_btn);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick logout button");
                mActivity.sendLogoutCmd();
            }
        });

    }

    /**
     * Copies the four account fields into their text views; requires initViews to have run and
     * customConfig to be non-null.
     */
    public void getInitStatus(){
        Log.i(TAG,"getInitStatus()");
        tvUserName.setText(customConfig.getUserName());
        tvEmailAddress.setText(customConfig.getEmail());
        tvFirstName.setText(customConfig.getFirstName());
        tvLastName.setText(customConfig.getLastName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.i(TAG, "fragment visible");
        } else {
            Log.i(TAG, "fragment is not visible");
        }
    }

    /**
     * Only the back key does anything here; every other key code is ignored.
     */
    public void onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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

}
