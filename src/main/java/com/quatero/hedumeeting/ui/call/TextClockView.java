/*
 * Shows the current time as text, using a SimpleDateFormat pattern adjusted for the device locale.
 * setFormat builds the pattern and renders it immediately. While the view is attached, a broadcast
 * receiver redraws on every minute tick, time change or time zone change, and the receiver is
 * unregistered on detach.
 */
package com.quatero.hedumeeting.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quatero.hedumeeting.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A textual widget that displays the current time in the default timezone using a specific format string.
 */
public class TextClockView extends AppCompatTextView {
    private static String TAG = "TextClock";

    private SimpleDateFormat dateFormat;
    private String formatStr;

    public TextClockView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults to 24-hour time without leading zero, such as "9:05".
        setFormat("H:mm");
    }

    /**
     * Sets the format string used to display the time.
     * See SimpleDateFormat for documentation.
     */
    public void setFormat(String format) {
        this.formatStr = format;

        Configuration config = getResources().getConfiguration();
        // A null or empty pattern becomes 12-hour time with the AM/PM marker, placed first for
        // Japan.
        if ( formatStr == null || formatStr.isEmpty() ) {
            if( config.locale.getCountry().equals("JP") )
                formatStr = "aa h:mm";
            else
                formatStr = "h:mm aa";
        }

        // Inserts the R.string.date text right after the first 'd'. For example, "M/d H:mm"
        // becomes "M/d" + that text + " H:mm".
        if ( config.locale.getCountry().equals("CN") ) {
			//中国时间“年月日”标志
            int posDate = formatStr.indexOf('d');
            if ( posDate != -1 )
                formatStr = formatStr.substring(0, posDate+1) + getResources().getString(R.string.date)
                        + formatStr.substring(posDate+1);
        }
        else if ( config.locale.getCountry().equals("JP") ) {
            int posDate = formatStr.indexOf('d');
			//在日期后插入日期标志
            if ( posDate != -1 )
                formatStr = formatStr.substring(0, posDate+1) + getResources().getString(R.string.date)
                        + formatStr.substring(posDate+1);
			//此时间格式下，替换12小时制，并把时间修改为"aa h:mm"格式。
            int posTime = formatStr.indexOf("h:mm aa");
            // Replaces everything from "h:mm aa" onward with "aa h:mm", dropping any text that
            // followed it.
            if ( posTime != -1 )
                formatStr = formatStr.substring(0, posTime) + "aa h:mm";
        }

        // Using the configuration locale makes the AM/PM text follow the device language.
        dateFormat = new SimpleDateFormat(formatStr, config.locale);
        onTimeChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
        onTimeChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        // Registered only while attached, when getHandler is non-null, so onReceive runs on the
        // view's thread and may call setText.
        getContext().registerReceiver(mIntentReceiver, filter, null, getHandler());
    }

    private void unregisterReceiver() {
        getContext().unregisterReceiver(mIntentReceiver);
    }

    private void onTimeChanged() {
        setText(dateFormat.format(new Date()));
    }

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // The formatter keeps the time zone it was created with, so it is updated before
                // redrawing.
                dateFormat.setTimeZone(TimeZone.getDefault());
            }
            TextClockView.this.onTimeChanged();
        }
    };
}
