/*
 * Full-screen dialog asking whether to unmute. Its Stay muted button counts down from 30 seconds,
 * and the dialog dismisses itself at zero. Unmute now calls the listener's onClickConfirmUnmute
 * and then dismisses, while Stay muted only dismisses. A Timer started in onCreate ticks once a
 * second on its own thread, and onStop cancels it.
 */
package com.quatero.hedumeeting.ui.call;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quatero.hedumeeting.R;

import java.util.Timer;
import java.util.TimerTask;

public class UnmuteConfirmDlg extends Dialog implements View.OnClickListener {
    private final String TAG = "UnmuteConfirmDlg";
    private Button btnUmmuteNow;
    private Button btnStayMuted;
    private ConfirmDlgListener mListener;

    public UnmuteConfirmDlg(Context context) {
        super(context, R.style.Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.unmute_confirm_dlg);

        btnUmmuteNow = (Button)findViewById(R.id.unmute_now);
        btnUmmuteNow.setOnClickListener(this);

        btnStayMuted = (Button) findViewById(R.id.stay_mute);
        btnStayMuted.setOnClickListener(this);

        // The label starts at the full count, such as "(30)", before the first tick.
        final String stayMuteOrg = getContext().getResources().getString(R.string.stay_muted) + "(" + timeLength + ")";
        btnStayMuted.setText(stayMuteOrg);

        timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次

    }
    private int timeLength = 30;
    private Timer timer = new Timer();
    /**
     * Runs on the Timer thread, so the label change is posted to the button. Each tick lowers the
     * count by one; the 30th tick reaches 0, cancels the timer and dismisses.
     */
    private TimerTask task = new TimerTask(){
        public void run(){
            Log.i(TAG, "TIMER ******** timeLength = " + timeLength);
            timeLength--;
            if(timeLength == 0) {
                timer.cancel();
                UnmuteConfirmDlg.this.dismiss();
            }

            final String content = getContext().getResources().getString(R.string.stay_muted) + "(" + timeLength + ")";
            btnStayMuted.post(new Runnable() {
                public void run() {
                    btnStayMuted.setText(content);
                }
            });
        }
    };

    @Override
    public void onClick(View view) {
        // Routes both buttons through this one listener by view ID; any other ID does nothing.
        switch (view.getId())
        {
            case R.id.unmute_now:
                Log.i(TAG, "onClick unmute_now");
                if (mListener != null)
                    mListener.onClickConfirmUnmute();
                UnmuteConfirmDlg.this.dismiss();
                break;

            case R.id.stay_mute:
                UnmuteConfirmDlg.this.dismiss();
                break;
        }
    }

    public void setOnDialogListener(ConfirmDlgListener listener) {
        mListener = listener;
    }

    @Override
    public void onStop()
    {
        Log.i(TAG, "onStop");
        // Stops the countdown whenever the dialog stops, including after a button press.
        if(timer !=null) timer.cancel();
    }

}
