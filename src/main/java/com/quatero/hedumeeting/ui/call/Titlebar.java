/*
 * Wraps the in-call title bar: a duration chronometer, a bridge number label and a clock view,
 * looked up once. start resets the chronometer to zero, runs it and shows the bar; stop halts it
 * and hides the bar. The bar starts INVISIBLE, so it keeps its layout space.
 */
package com.quatero.hedumeeting.ui.call;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.quatero.hedumeeting.R;

public class Titlebar {
    final View titlebarView;
    private Chronometer mChronometer;
    private TextClockView currentTime;
    private TextView mBridgeNumber;


    public Titlebar(View titlebar)
    {
        titlebarView = titlebar;
        mChronometer = (Chronometer)titlebarView.findViewById(R.id.duration);
        mBridgeNumber = (TextView)titlebarView.findViewById(R.id.bridge_number);
        currentTime = (TextClockView)titlebarView.findViewById(R.id.current_time);
        titlebarView.setVisibility(View.INVISIBLE);
    }

    public void setVisible(boolean visible) { titlebarView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE); }

    public void setBridgeNumber(String bridgeNumber) { mBridgeNumber.setText(bridgeNumber);}

    public void start() {
        // Setting the base to now makes each start count from 00:00, not from the previous call.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        titlebarView.setVisibility(View.VISIBLE);
    }

    public void stop() {
        mChronometer.stop();
        titlebarView.setVisibility(View.INVISIBLE);
    }
}
