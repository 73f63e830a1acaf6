/*
 * Shows the admin_fragment layout as a screen whose only actions lead back. The nav arrow, the
 * back button and onKeyDown with the back key all switch MainActivity to the main fragment.
 * onKeyDown is not a Fragment callback and runs only when the host calls it.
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

public class AdminNotifyFragment extends Fragment {
    public MainActivity mActivity;
    protected final String TAG = getClass().getSimpleName();
    private TextView tvUserName;
    private TextView tvEmailAddress;
    private TextView tvFirstName;
    private TextView tvLastName;
    private CustomConfig customConfig;

    public AdminNotifyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host is MainActivity; any other host would throw ClassCastException here.
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.admin_fragment, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View v) {

        ImageButton btnBack = (ImageButton) v.findViewById(R.id.nav_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
            }
        });

        // Does the same thing as the nav arrow, with an extra log line.
        Button btnBackHome = (Button) v.findViewById(R.id.back_btn);
        btnBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick btnBackHome button");
                mActivity.switchToFragmentWithTag(MainActivity.EnumTagFragment.MAIN_FRAGMENT);
            }
        });

    }

    /**
     * Fires when the host shows or hides this fragment instead of recreating it, so it is the
     * place to react to re-display; here it only logs.
     */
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
