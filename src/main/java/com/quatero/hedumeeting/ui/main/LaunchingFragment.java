/*
 * Shows the waiting_fragment layout, which has no controls of its own. It reads the shared
 * CustomSettings config when the view is created. The back key, when the host calls onKeyDown,
 * switches MainActivity to the main fragment.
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
import android.widget.TextView;

import com.quatero.hedumeeting.MainActivity;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.ui.config.CustomConfig;
import com.quatero.hedumeeting.ui.config.CustomSettings;

public class LaunchingFragment extends Fragment {

    public MainActivity mActivity;
    protected final String TAG = getClass().getSimpleName();
    private TextView tvUserName;
    private CustomConfig customConfig;

    public LaunchingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host is MainActivity; any other host would throw ClassCastException here.
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.waiting_fragment, container, false);
        // May be null when no config file was loaded.
        customConfig = CustomSettings.getInstance(mActivity.getApplicationContext()).getCustomConfig();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Not a Fragment callback, so it only runs when the host calls it; only the back key is
     * handled.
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
