/*
 * Builds and refreshes an on-screen table of per-channel call statistics, and separately rates the
 * connection from packet loss. updateStatistics is the entry point: on its first call it reads the
 * sizes of the header cells declared in the layout, then replaces the header with a programmatic
 * CallStatRow. Whenever the channel count of any of the six media lists changes, it clears the
 * value table and creates one CallStatRow per channel. It then writes every row's text. The six
 * row lists must stay the same length as the matching lists of the last ChannelStatList, because
 * the refresh step indexes them in parallel. getSignalStatus uses no views and averages loss per
 * channel type; show, hide and the close button only toggle visibility.
 */
package com.quatero.hedumeeting.ui.call;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quatero.hedumeeting.R;
import com.poly.polyrtcsdk.data.ChannelStatList;
import com.poly.polyrtcsdk.data.ChannelStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatisticsController {
    private static final String TAG = "StatisticsController";
    // Weak network thresholds in percentages
    private static final int WEAK_NETWORK_AUDIO_LOSS_THRESHOLD_1 = 15;
    private static final int WEAK_NETWORK_AUDIO_LOSS_THRESHOLD_2 = 30;
    /**
     * The video thresholds are also applied to the content receive channel in getSignalStatus:
     * below the _1 value counts toward HIGH, and at or above the _2 value forces LOW.
     */
    private static final int WEAK_NETWORK_VIDEO_LOSS_THRESHOLD_1 = 3;
    private static final int WEAK_NETWORK_VIDEO_LOSS_THRESHOLD_2 = 8;

    /**
     * Public so callers can compare the result of getSignalStatus, which returns only 1, 3 or 5.
     */
    public static final int SIGNAL_INTENSITY_LOW = 1
            ,SIGNAL_INTENSITY_LOW_SEC = 2
            ,SIGNAL_INTENSITY_MEDIAN = 3
            ,SIGNAL_INTENSITY_MEDIAN_SEC = 6
            ,SIGNAL_INTENSITY_HIGH = 5
            ,SIGNAL_INTENSITY_HIGH_SEC = 10;

    private TextView vdd_mpu;
    private TextView vdd_ivahd;
    private TextView meetingId;
    private TextView meetingName;
    private TextView lowFree;
    private TextView slab;
    private Button closeBtn;
    private TextView alertView;
    private TextView separator;
    final View parent;
    private ScrollView scrollView;
    /**
     * Set once the header row has been rebuilt from measured sizes. Before that, hide leaves the
     * view INVISIBLE rather than GONE, so it is still laid out and its header cells still have
     * sizes to read.
     */
    private boolean titleBuilt = false;

    /**
     * Header cell IDs in column order; entry i matches cell i of each CallStatRow and entry i of
     * TextViewDimens, so the length must equal colCount.
     */
    private int IDs[] = {
            R.id.participant
            , R.id.channel
            , R.id.protocol
            , R.id.format
            , R.id.rate
            , R.id.rate_used
            , R.id.frame_rate
            , R.id.packet_lost
            , R.id.jitter
            , R.id.error_conceal
    };

    /**
     * Cell sizes captured once from the header and shared by every row, so all cells in a column
     * get the same width as the header cell.
     */
    private static class TextViewDimens{
        public static int widths[] = new int[10];
        public static int heights[] = new int[10];
        static final int colCount = 10;
    };

    /**
     * One row list per media direction, parallel to arx, atx, pvrx, pvtx, cvrx and cvtx of
     * ChannelStatList, in that table order.
     */
    private List<CallStatRow> audioRx = new ArrayList<CallStatRow>();
    private List<CallStatRow> audioTx = new ArrayList<CallStatRow>();
    private List<CallStatRow> videoRx = new ArrayList<CallStatRow>();
    private List<CallStatRow> videoTx = new ArrayList<CallStatRow>();
    private List<CallStatRow> contentRx = new ArrayList<CallStatRow>();
    private List<CallStatRow> contentTx = new ArrayList<CallStatRow>();

    // Handler for the scroll runnables
    private Handler handler = new Handler();
    /**
     * hide and the close button remove any pending posts of both scroll runnables from this
     * handler.
     */
    private Runnable downRunnable = new Runnable()
    {
        @Override
        public void run() {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };
    private Runnable upRunnable = new Runnable()
    {
        @Override
        public void run() {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    };

    /**
     * Looks up every child view once; statisticsView must contain all these IDs. The close button
     * hides the whole view and drops pending scroll runnables, as hide does.
     */
    public StatisticsController(final View statisticsView) {
        parent = statisticsView;
        lowFree = (TextView) parent.findViewById(R.id.lowFree);
        slab = (TextView)parent.findViewById(R.id.slab);
        vdd_mpu = (TextView)parent.findViewById(R.id.vdd_mpu);
        vdd_ivahd = (TextView)parent.findViewById(R.id.vdd_ivahd);

        meetingName = (TextView) parent.findViewById(R.id.call_room_name);
        separator = (TextView)parent.findViewById(R.id.separator);
        meetingId = (TextView)parent.findViewById(R.id.call_room_id);

        closeBtn = (Button) parent.findViewById(R.id.close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statisticsView.setVisibility(View.GONE);
                handler.removeCallbacks(upRunnable);
                handler.removeCallbacks(downRunnable);
            }
        });

        alertView = (TextView)parent.findViewById(R.id.alert_row);
        scrollView = (ScrollView) parent.findViewById(R.id.scroll_statistic);
        scrollView.requestFocus();
    }

    public void hide() {
        // GONE once the header is built; INVISIBLE before that, so the view keeps its layout for
        // measuring.
        parent.setVisibility(titleBuilt ? View.GONE : View.INVISIBLE);
        handler.removeCallbacks(upRunnable);
        handler.removeCallbacks(downRunnable);
    }

    // Shows the statistics dialog
    public void show() {
        parent.setVisibility(View.VISIBLE);
        parent.bringToFront();
    }

    public void setMeetingId(String mid)
    {
        meetingId.setVisibility(View.VISIBLE);
        meetingId.setText(mid);
    }

    public void setMeetingName(String mname)
    {
        meetingName.setVisibility(View.VISIBLE);
        meetingName.setText(mname);
    }

    public void setAlertRowVisibie(boolean visible)
    {
        if(visible)
            alertView.setVisibility(View.VISIBLE);
        else
            alertView.setVisibility(View.GONE);
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both return false.
     */
    public boolean isVisible() {
        return parent.getVisibility() == View.VISIBLE;
    }

    public void updateStatistics(ChannelStatList stat)
    {
        // First call only: widths and heights are copied before removeAllViews, because removing
        // first would discard the layout-declared cells they are read from.
        if(!titleBuilt) {
            TableLayout stat_title = (TableLayout) parent.findViewById(R.id.call_stat_title);

            for(int i = 0; i < TextViewDimens.colCount; i++){
                TextView tv = (TextView) stat_title.findViewById(IDs[i]);
                if(tv != null) {
                    TextViewDimens.widths[i] = tv.getWidth();
                    TextViewDimens.heights[i] = tv.getHeight();
                }
            }
            stat_title.removeAllViews();
            // The replacement header is sized from TextViewDimens and titled from
            // R.array.call_stat_columns.
            new CallStatRow(parent, true).SetColumnNames();

            titleBuilt = true;
        }

        boolean reBuild = false;
        // If the layout of statistics views is changed, it needs to rebuild the structure.
        if(audioRx.size() != stat.media_statistics.arx.size() ||
                audioTx.size() != stat.media_statistics.atx.size() ||
                videoRx.size() != stat.media_statistics.pvrx.size() ||
                videoTx.size() != stat.media_statistics.pvtx.size() ||
                contentRx.size() != stat.media_statistics.cvrx.size() ||
                contentTx.size() != stat.media_statistics.cvtx.size()) {
            reBuild = true;
            // Only the counts are compared, not the content. For example, pvrx growing from 2 to 3
            // channels drops and recreates the rows of all six lists, which keeps table order arx,
            // atx, pvrx, pvtx, cvrx, cvtx.
            TableLayout stat_value = (TableLayout) parent.findViewById(R.id.call_stat_value);
            stat_value.removeAllViews();
            audioRx = new ArrayList<CallStatRow>();
            audioTx = new ArrayList<CallStatRow>();
            videoRx = new ArrayList<CallStatRow>();
            videoTx = new ArrayList<CallStatRow>();
            contentRx = new ArrayList<CallStatRow>();
            contentTx = new ArrayList<CallStatRow>();
        }

        android.util.Log.i(TAG, "reBuild = " + reBuild);

        if(reBuild) {
            BuildChanRow(stat.media_statistics.arx, audioRx);
            BuildChanRow(stat.media_statistics.atx, audioTx);
            BuildChanRow(stat.media_statistics.pvrx, videoRx);
            BuildChanRow(stat.media_statistics.pvtx, videoTx);
            BuildChanRow(stat.media_statistics.cvrx, contentRx);
            BuildChanRow(stat.media_statistics.cvtx, contentTx);

            // After a rebuild the header table is emptied and built again from the same stored
            // cell sizes.
            TableLayout stat_title = (TableLayout) parent.findViewById(R.id.call_stat_title);
            stat_title.removeAllViews();
            new CallStatRow(parent, true).SetColumnNames();
        }

        lowFree.setText("lowFree: " + stat.system_statistics.low_free + " kB");
        slab.setText("slab:  " + stat.system_statistics.slab + " kB");

        // When ducati_resource is null, these two fields keep whatever text they last had.
        if(stat.ducati_resource != null) {
            vdd_mpu.setText("vdd_mpu:  " + stat.ducati_resource.VDD_MPU + " MHz");
            vdd_ivahd.setText("vdd_ivahd:  " + stat.ducati_resource.VDD_IVAHD + " MHz");
        }

        // Values above 100000 hold two rates, shown as quotient and remainder of 100000. For
        // example, 76801536 shows as "768 / 1536 Kbps", while 768 shows as "768 Kbps". Locale.US
        // keeps the digits ASCII.
        String calltype = stat.signal_statistics.call_rate > 100000 ?
                parent.getResources().getString(R.string.call_type)
                        + String.format(Locale.US, ": %s", stat.signal_statistics.call_type) + "    " +
                        parent.getResources().getString(R.string.call_rate)
                        + String.format(Locale.US, ": %d", stat.signal_statistics.call_rate/100000) + " / "
                        + String.format(Locale.US, "%d", stat.signal_statistics.call_rate%100000)+ " Kbps"
                :
                parent.getResources().getString(R.string.call_type)
                        + String.format(Locale.US, ": %s", stat.signal_statistics.call_type) + "    " +
                        parent.getResources().getString(R.string.call_rate)
                        + String.format(Locale.US, ": %d", stat.signal_statistics.call_rate) + " Kbps";

        ((TextView) parent.findViewById(R.id.call_info_title)).setText(calltype);
        // Runs after any rebuild, so every row list is at least as long as its stats list.
        UpdateChanRow(stat.media_statistics.arx, audioRx);
        UpdateChanRow(stat.media_statistics.atx, audioTx);
        UpdateChanRow(stat.media_statistics.pvrx, videoRx);
        UpdateChanRow(stat.media_statistics.pvtx, videoTx);
        UpdateChanRow(stat.media_statistics.cvrx, contentRx);
        UpdateChanRow(stat.media_statistics.cvtx, contentTx);
    }

    /**
     * Each new CallStatRow adds itself to the value table as it is created. An empty list adds
     * nothing.
     */
    private void BuildChanRow(List<ChannelStatistics> stats, List<CallStatRow> tvs){
        if(stats.size() <= 0)
            return;

        for(int i = 0; i < stats.size(); i++)
            tvs.add(new CallStatRow(parent, false));
    }

    /**
     * Row i is refreshed from channel i; this relies on tvs having been built to the same size in
     * updateStatistics.
     */
    private void UpdateChanRow(List<ChannelStatistics> stats, List<CallStatRow> tvs){
        if(stats.size() <= 0)
            return;

        for(int i = 0; i < stats.size(); i++){
            ChannelStatistics stat = stats.get(i);
            tvs.get(i).Refresh(stat);
        }
    }

    // returns one of the SIGNAL_INTENSITY_LOW, SIGNAL_INTENSITY_MEDIAN, SIGNAL_INTENSITY_HIGH values
    // depending on the packet lost rate thresholds
    public int getSignalStatus(ChannelStatList stat) {
        // Trace: an average video receive loss of 5% with all else 0 is under 8 but not under 3,
        // giving MEDIAN (3). Video send at 8% gives LOW (1). The content send list (cvtx) is not
        // part of the rating.
        int signal_intensity = SIGNAL_INTENSITY_MEDIAN;
        int percentLostAudioRx = getChannelAvgLostRate(stat.media_statistics.arx);
        int percentLostAudioTx = getChannelAvgLostRate(stat.media_statistics.atx);
        int percentLostVideoRx = getChannelAvgLostRate(stat.media_statistics.pvrx);
        int percentLostVideoTx = getChannelAvgLostRate(stat.media_statistics.pvtx);
        int percentLostContentRx = getChannelAvgLostRate(stat.media_statistics.cvrx);
        // if any channel has a packet lost rate higher than HIGH threshold, return Low signal
        if (percentLostVideoTx >= WEAK_NETWORK_VIDEO_LOSS_THRESHOLD_2 ||
                percentLostVideoRx >= WEAK_NETWORK_VIDEO_LOSS_THRESHOLD_2 ||
                percentLostAudioTx >= WEAK_NETWORK_AUDIO_LOSS_THRESHOLD_2 ||
                percentLostAudioRx >= WEAK_NETWORK_AUDIO_LOSS_THRESHOLD_2 ||
                percentLostContentRx >= WEAK_NETWORK_VIDEO_LOSS_THRESHOLD_2) {
            signal_intensity = SIGNAL_INTENSITY_LOW;
        }
        else {
            // if all channels (video & audio) have a packet lost rate lower than LOW threshold, return High signal
            if (percentLostVideoTx < WEAK_NETWORK_VIDEO_LOSS_THRESHOLD_1 &&
                    percentLostVideoRx < WEAK_NETWORK_VIDEO_LOSS_THRESHOLD_1 &&
                    percentLostAudioRx < WEAK_NETWORK_AUDIO_LOSS_THRESHOLD_1 &&
                    percentLostAudioTx < WEAK_NETWORK_AUDIO_LOSS_THRESHOLD_1 &&
                    percentLostContentRx < WEAK_NETWORK_VIDEO_LOSS_THRESHOLD_1) {
                signal_intensity = SIGNAL_INTENSITY_HIGH;
            }
            else
                signal_intensity = SIGNAL_INTENSITY_MEDIAN;
        }
        return signal_intensity;
    }

    // gets the average lost rate of the channels of the type passed by parameter,
    // ie "Audio Receive", "Video Receive", etc.
    private int getChannelAvgLostRate(List<ChannelStatistics> stat) {
        // An empty list yields 0, which counts as no loss. The average uses integer division, so
        // two channels summing to 7 give 3.
        int avgTotalPercentLost = 0;
        int count = stat.size();
        if (count > 0) {
            int percentLostSum = 0;
            // iterates through all channels and sums the lost rate of each
            for(int i = 0; i < count; i++)
                percentLostSum += stat.get(i).packageLostRate;
            // calculates the average lost rate of the channel type
            avgTotalPercentLost = percentLostSum / count;
        }
        return avgTotalPercentLost;
    }

    /**
     * One table row of colCount text cells. Its constructor attaches the row to either the header
     * or the value table, so creating an instance changes the layout.
     */
    private class CallStatRow {
        private TextView[] tv;
        private final View parent;
        private final float scale;

        /**
         * Rounds to the nearest pixel: at density 1.5, one dp gives 1.5 + 0.5, which is 2.
         */
        private int Dp2px(double dp){
            return (int)(dp * this.scale + 0.5);
        }

        public CallStatRow(final View parent, boolean isTitleLayout) {
            this.parent = parent;

            this.tv = new TextView[TextViewDimens.colCount];
            this.scale = this.parent.getResources().getDisplayMetrics().density;

            TableLayout stat_table;
            if(isTitleLayout) {
                stat_table = (TableLayout) this.parent.findViewById(R.id.call_stat_title);
            } else {
                stat_table = (TableLayout) this.parent.findViewById(R.id.call_stat_value);
            }

            TableRow tr = new TableRow(this.parent.getContext());
            tr.setBackgroundColor(Color.rgb(0, 38, 62));

            LinearLayout.LayoutParams params;
            int margin = Dp2px(1.0f);

            for(int i = 0; i < TextViewDimens.colCount; i++) {
                tv[i] = new TextView(this.parent.getContext());

                // These are 0 if the header was never measured, since the static arrays start
                // zeroed.
                tv[i].setWidth(TextViewDimens.widths[i]);
                tv[i].setHeight(TextViewDimens.heights[i]);
                tv[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                tv[i].setTextColor(Color.rgb(0xff, 0xff, 0xff));
                // Only value cells get their own background. With the 1dp margins, the darker row
                // color shows between them as grid lines, while header cells show the row color.
                if(!isTitleLayout)
                    tv[i].setBackgroundColor(Color.rgb(49, 87, 112));
                tv[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT
                );

                params.setMargins(margin, margin, margin, margin);

                tv[i].setGravity(Gravity.CENTER);

                tr.addView(tv[i], params);
            }
            // Long participant names are cut with an ellipsis instead of wrapping and changing the
            // row height.
            tv[0].setSingleLine();
            tv[0].setEllipsize(TextUtils.TruncateAt.END);

            stat_table.addView(tr, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT
            ));
        }

        /**
         * Fills the cells in IDs order. Packet loss shows as count and rate together, such as "12
         * (3%)".
         */
        public void Refresh(ChannelStatistics stat){
            tv[0].setText(stat.participantName);
            tv[1].setText(stat.pipeName);
            tv[2].setText(stat.codec);
            tv[3].setText(stat.resolution);
            Log.i(TAG, "stat.pipeName = " + stat.pipeName );
            //对于ARX、PVRX、CVRX，不使用呼叫速率，使用实际带宽
            if(stat.pipeName != null && (stat.pipeName.equals("ARX") ||
                    stat.pipeName.equals("PVRX") || stat.pipeName.equals("CVRX")))
                tv[4].setText("N/A");
            else
                tv[4].setText(""+stat.rtp_settingBitRate);
            // The numbers are concatenated to strings because setText(int) would treat an int as a
            // string resource ID.
            tv[5].setText(""+stat.rtp_actualBitRate);
            tv[6].setText(""+stat.frameRate);
            tv[7].setText(stat.packageLost + " (" + stat.packageLostRate + "%" + ")");
            tv[8].setText(""+stat.jitter);
            tv[9].setText(""+stat.lprState);
        }

        /**
         * Fills as many cells as the string array has entries; cells past its length stay empty.
         */
        public void SetColumnNames(){
            Resources res = this.parent.getResources();
            String[] columns = res.getStringArray(R.array.call_stat_columns);

            for(int i = 0; i < columns.length; i++)
                tv[i].setText(columns[i]);
        }
    }
}
