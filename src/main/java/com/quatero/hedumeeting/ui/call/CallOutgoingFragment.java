/*
 * Shows the outgoing-call screen: the dialed address from the "number" argument, a looping ring
 * sound and a cancel button. Both the cancel button and a 60-second timeout send
 * USER_ACTION_CANCEL to the host activity, which must implement UserActionListener. onDestroyView
 * stops the ring and removes the pending timeout, so no cancel is sent after the view is gone.
 */
package com.quatero.hedumeeting.ui.call;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quatero.hedumeeting.R;

/**
 * Display of outgoing call.
 *
 */
public class CallOutgoingFragment extends Fragment {

    protected static final String TAG = "CallOutgoingFragment";

    private TextView mTextViewAddress;
    private Button mButtonCancel;
    private MediaPlayer mMediaPlayer;
    private UserActionListener mUserActionListener;
    private String mAddress;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
     * timeout runs on that thread.
     */
    private Handler handler = new Handler();
    private Context context;
    /**
     * Call time expires runnable.
     */
    private Runnable autoDisconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "send cancel action when time out");
            mUserActionListener.onUserAction(UserAction.USER_ACTION_CANCEL);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement UserActionListener.
        mUserActionListener = (UserActionListener) activity;
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.calloutgoing_fragment, container, false);

        mButtonCancel = rootView.findViewById(R.id.conn_mt_hang_btn);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick cancel button");
                mUserActionListener.onUserAction(UserAction.USER_ACTION_CANCEL);
            }
        });
        mButtonCancel.requestFocus();
        mTextViewAddress = rootView.findViewById(R.id.conn_mt_dial_to_text);
        Bundle bundle = getArguments();
        // Without arguments mAddress stays null, and setText(null) leaves the address text empty.
        if (bundle != null) {
            mAddress = bundle.getString("number");
        }
        Log.i(TAG, "DialString is " + mAddress);
        mTextViewAddress.setText(mAddress);
        beginToRing(R.raw.ring);
        /* 定时1分钟拨号超时自动挂断 */
        handler.postDelayed(autoDisconnectRunnable, 60*1000);
        return rootView;
    }

    /**
     * Before the view is first built the field is null and the call does nothing.
     */
    public void updateCallingID(String id) {
        if (mTextViewAddress != null) {
            mTextViewAddress.setText(id);
        }
    }
    @Override
    public void onDestroyView() {
        // Ring release and timeout removal both happen here, before the base class tears the view
        // down.
        releaseRingtone();
        handler.removeCallbacks(autoDisconnectRunnable);
        super.onDestroyView();
    }

    protected void beginToRing(int audioResid) {
        mMediaPlayer = RingUtil.beginToRing(getActivity(), audioResid);
    }

    /**
     * Nulling the field makes repeated calls, including those from
     * CallStateManager.closeLocalRingTone, release the player only once.
     */
    public void releaseRingtone() {
        if (mMediaPlayer != null) {
            RingUtil.releaseRingtone(mMediaPlayer);
            mMediaPlayer = null;
        }
    }
}
