/*
 * Shows a disconnect message, taken from the TOAST_MSG argument, over the call background.
 */
package com.quatero.hedumeeting.ui.call;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatero.hedumeeting.R;

/**
 * Display of call disconnecting.
 *
 */
public class DisconnectingFragment extends Fragment {

    private String toastMsg;
    private TextView tvToast;
    public static final String TOAST_MSG = "toast_msg";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.disconnecting_fragment, container, false);
        rootView.setBackgroundResource(R.drawable.sdk_call_bg);
        tvToast = rootView.findViewById(R.id.disconnecting_text);
        tvToast.setText(toastMsg);
        return rootView;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        toastMsg = (String)bundle.get(TOAST_MSG);
        //for fragment is not valid, the tvToast is null and return this function
        if (tvToast != null) {
            tvToast.setText(toastMsg);
        }
    }
}
