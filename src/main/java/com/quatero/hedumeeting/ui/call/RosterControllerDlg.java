/*
 * Shows the meeting participant list in a full-screen, titleless dialog backed by
 * RosterListAdapter, with a heading that appends the participant count. The array given to the
 * constructor is bound in onCreate; refreshAdapter later swaps in a new array and must run only
 * after onCreate, since the adapter and title view are assigned there.
 */
package com.quatero.hedumeeting.ui.call;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatero.hedumeeting.R;

import rpm.sdk.data.RosterParticipantInfo;

public class RosterControllerDlg extends Dialog {

    private static final String TAG = "RosterControllerDlg";
    /*
     * Display participant list
     */
    private TextView rosterTitle;
    private ListView mListView;
    private RosterListAdapter mAdapter;
    private RosterParticipantInfo[] rosterListData;

    public RosterControllerDlg(Context context, RosterParticipantInfo[] participantInfo) {
        super(context, R.style.Transparent);
        // Must run before setContentView; onCreate requests it again at that point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         rosterListData = participantInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            // setFlags with the same value as mask turns full-screen on for this dialog's window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.roster_window_layout);

        ImageView closeBtn = (ImageView) findViewById(R.id.close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RosterControllerDlg.this.dismiss();
            }
        });

        mListView = (ListView) findViewById(R.id.roster_list_view);
        mListView.setFooterDividersEnabled(true);

        // A null array is accepted here; the adapter then shows no rows.
        mAdapter = new RosterListAdapter(getContext(), R.layout.roster_listview_item, rosterListData);
        mListView.setAdapter(mAdapter);
        rosterTitle = (TextView) findViewById(R.id.roster_title);
        // With null data the title keeps the layout's text; three participants give the
        // meeting_participant string followed by " (3)".
        if (rosterListData != null) {
            String title = getContext().getString(R.string.meeting_participant) + " (" + rosterListData.length + ")";
            rosterTitle.setText(title);
        }
    }

    public void refreshAdapter(RosterParticipantInfo[] rosterParticipantInfo) {
        Log.i(TAG, "refreshAdapter participantInfoMap = " + rosterParticipantInfo);
        this.rosterListData = rosterParticipantInfo;
        // setData notifies the list so it redraws from the new array; the title uses the onCreate
        // format and is left as it was when the new array is null.
        mAdapter.setData(this.rosterListData);
        if (rosterListData != null) {
            String title = getContext().getString(R.string.meeting_participant) + " (" + rosterListData.length + ")";
            rosterTitle.setText(title);
        }
    }
}
