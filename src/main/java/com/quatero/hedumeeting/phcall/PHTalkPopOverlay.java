/*
 * Shows a short stack of pop-up cells, each with a user name and an icon, in four fixed vertical
 * slots 26 dp apart, using six reusable cells that move between a spare (source) list and a shown
 * (presented) list. onOverlayIconMsg may run on any thread: it waits 400 ms, stops the removal
 * timer and posts the event to a main-looper handler. The handler takes a spare cell, fills it,
 * slides it into the next free slot and restarts the timer. Every 5 s the timer, through the same
 * handler, runs presentedCellsMoveUp, which hides the top cell, returns it to the spare list and
 * slides the others up one slot. mNextCellYPosDP tracks the next free slot.
 */
package com.quatero.hedumeeting.phcall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.WMSEvent;
import com.quatero.hedumeeting.util.StringUtility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PHTalkPopOverlay {
    private final String mTAG = "PHTalkPopOverlay";

    private View mPHTalkPopOverlayView = null;

    private View mCell0View = null;
    private View mCell1View = null;
    private View mCell2View = null;
    private View mCell3View = null;
    private View mCell4View = null;
    private View mCell5View = null;

    private PHTalkPopOverlayCell mCell0 = null;
    private PHTalkPopOverlayCell mCell1 = null;
    private PHTalkPopOverlayCell mCell2 = null;
    private PHTalkPopOverlayCell mCell3 = null;
    private PHTalkPopOverlayCell mCell4 = null;
    private PHTalkPopOverlayCell mCell5 = null;


    private Context mContext = null;

    /* the origin position of cells, and the actually position computed then */
    private final int CELL0_Y_POS_DP=0;
    private final int CELL1_Y_POS_DP=26;
    private final int CELL2_Y_POS_DP=52;
    private final int CELL3_Y_POS_DP=78;
    /**
     * Cells parked here, below the lowest slot, are hidden and wait to slide up into a slot.
     */
    private final int PHTPOL_INIT_Y_POS_DP=110; // Position of PHTalkPopOverlay

    // next free cell position, -1 if no position is available
    private int mNextCellYPosDP;

    /**
     * Spare cells, taken from the front; all six start here.
     */
    private ArrayList<PHTalkPopOverlayCell> mSourceCellViewList = new ArrayList<PHTalkPopOverlayCell>();
    /**
     * Shown cells in slot order, the front one at the top slot. addCellToDisplay frees a slot
     * before adding to a full stack, so this holds at most four and the spare list keeps at least
     * one cell when a new one is taken.
     */
    private ArrayList<PHTalkPopOverlayCell> mPresentedCellViewList = new ArrayList<PHTalkPopOverlayCell>();

    private UIThreadHandler mHandler = new UIThreadHandler();
    private Timer mDisplayCellsTimer = null;

    public PHTalkPopOverlay(Context context, View view) {
        mPHTalkPopOverlayView = view;
        mContext = context;

        mCell0View = view.findViewById(R.id.ph_talkpop_cell0);
        mCell1View = view.findViewById(R.id.ph_talkpop_cell1);
        mCell2View = view.findViewById(R.id.ph_talkpop_cell2);
        mCell3View = view.findViewById(R.id.ph_talkpop_cell3);
        mCell4View = view.findViewById(R.id.ph_talkpop_cell4);
        mCell5View = view.findViewById(R.id.ph_talkpop_cell5);

        mCell0 = new PHTalkPopOverlayCell(mContext, mCell0View);
        mCell1 = new PHTalkPopOverlayCell(mContext, mCell1View);
        mCell2 = new PHTalkPopOverlayCell(mContext, mCell2View);
        mCell3 = new PHTalkPopOverlayCell(mContext, mCell3View);
        mCell4 = new PHTalkPopOverlayCell(mContext, mCell4View);
        mCell5 = new PHTalkPopOverlayCell(mContext, mCell5View);

        initCellViewList();
    }

    private void initCellViewList() {
        mSourceCellViewList.add(mCell0);
        mSourceCellViewList.add(mCell1);
        mSourceCellViewList.add(mCell2);
        mSourceCellViewList.add(mCell3);
        mSourceCellViewList.add(mCell4);
        mSourceCellViewList.add(mCell5);

        // Starting at slot 0 makes the first added cell go to the top slot.
        mNextCellYPosDP = CELL0_Y_POS_DP;
    }

    private PHTalkPopOverlayCell popCellFromPresentedList() {
        synchronized (mPresentedCellViewList) {
            PHTalkPopOverlayCell cell = mPresentedCellViewList.get(0);
            mPresentedCellViewList.remove(0);

            return cell;
        }
    }

    private void pushCellToPresentedList(PHTalkPopOverlayCell cell) {
        synchronized (mPresentedCellViewList) {
            if (cell != null) {
                mPresentedCellViewList.add(cell);
            }
        }
    }

    private PHTalkPopOverlayCell popCellFromSourceList() {
        synchronized (mSourceCellViewList) {
            PHTalkPopOverlayCell cell = mSourceCellViewList.get(0);
            mSourceCellViewList.remove(0);

            return cell;
        }
    }

    private void pushCellToSourceList(PHTalkPopOverlayCell cell) {
        synchronized (mSourceCellViewList) {
            if (cell != null) {
                mSourceCellViewList.add(cell);
            }
        }
    }

    public void presentedCellsMoveUp() {
        /* We assume, there exist at most 4 cells. The top one is hidden and moved back to the initial position, and the others move a bit up. */
        PHTalkPopOverlayCell cell0 = null;
        PHTalkPopOverlayCell cell1 = null;
        PHTalkPopOverlayCell cell2 = null;
        PHTalkPopOverlayCell cell3 = null;
        // The new free slot is where the last shown cell sits now, because every shown cell moves
        // up one slot; with three shown it becomes 52 dp.
        int presentedCellNum = mPresentedCellViewList.size();
        // An empty stack is the only case that stops the timer, so the 5 s ticks go on until every
        // cell has been removed.
        if (presentedCellNum == 0) {
            mNextCellYPosDP = CELL0_Y_POS_DP;
            displayCellsTimerStop(); // stop the timer
            return;
        } else if (presentedCellNum == 1) {
            cell0 = mPresentedCellViewList.get(0);
            mNextCellYPosDP = CELL0_Y_POS_DP;
        } else if (presentedCellNum == 2) {
            cell0 = mPresentedCellViewList.get(0);
            cell1 = mPresentedCellViewList.get(1);
            mNextCellYPosDP = CELL1_Y_POS_DP;
        } else if (presentedCellNum == 3) {
            cell0 = mPresentedCellViewList.get(0);
            cell1 = mPresentedCellViewList.get(1);
            cell2 = mPresentedCellViewList.get(2);
            mNextCellYPosDP = CELL2_Y_POS_DP;
        } else if (presentedCellNum == 4) {
            cell0 = mPresentedCellViewList.get(0);
            cell1 = mPresentedCellViewList.get(1);
            cell2 = mPresentedCellViewList.get(2);
            cell3 = mPresentedCellViewList.get(3);
            mNextCellYPosDP = CELL3_Y_POS_DP;
        }

        if (cell0 != null) {
            // The top cell is hidden first and then jumps, without animation, back to the parked
            // position, ready for reuse.
            cell0.setVisibility(false);
            cell0.moveUpto(PHTPOL_INIT_Y_POS_DP);
        }

        if (cell1 != null) {
            cell1.animationMoveUpto(CELL0_Y_POS_DP);
        }

        if (cell2 != null) {
            cell2.animationMoveUpto(CELL1_Y_POS_DP);
        }

        if (cell3 != null) {
            cell3.animationMoveUpto(CELL2_Y_POS_DP);
        }

        if (cell0 != null) {
            // The front of the presented list is the same cell held in cell0, so this removes
            // exactly the cell just hidden.
            cell0 = popCellFromPresentedList();
            pushCellToSourceList(cell0); // the top cell (cell0) been move up, so add it into the source cell list
        }
    }

    public void addCellToDisplay(PHTalkPopOverlayCell cell) {
        if (cell != null) {
            // When all four slots are full, the oldest cell is removed first, which frees slot 78
            // for the new cell.
            if (mNextCellYPosDP == -1) { // if is has no position available, then move cells up
                presentedCellsMoveUp();
            }

            cell.setVisibility(true);

            // The cell slides from where it sits, normally the parked position, to the free slot.
            // For example, with two cells shown it goes to 52 dp, and the next slot becomes 78.
            cell.animationMoveUpto(mNextCellYPosDP);
            pushCellToPresentedList(cell); // the bottom cell has been add, so add it into the presented cell list

            switch (mNextCellYPosDP) {
                case CELL0_Y_POS_DP:
                    mNextCellYPosDP = CELL1_Y_POS_DP;
                    break;
                case CELL1_Y_POS_DP:
                    mNextCellYPosDP = CELL2_Y_POS_DP;
                    break;
                case CELL2_Y_POS_DP:
                    mNextCellYPosDP = CELL3_Y_POS_DP;
                    break;
                case CELL3_Y_POS_DP:
                    // After the fourth slot is filled, -1 marks the stack as full, so the next add
                    // moves the cells up first.
                    mNextCellYPosDP = -1;
                    break;
                default:
                    mNextCellYPosDP = -1;
                    break;
            }
        }
    }

    /**
     * First tick after 5 s, then every 5 s. Each tick removes one cell until none are left. A
     * timer still running is stopped first, so only one ever ticks.
     */
    public void displayCellsTimerStart() {
        displayCellsTimerStop();
        mDisplayCellsTimer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer's own thread, so it only posts a message and leaves the
                // views and lists to the main-thread handler.
                displayTimerRunFunc();
            }
        };

        mDisplayCellsTimer.schedule(timerTask, 5000, 5000);
    }

    public void displayTimerRunFunc() {
        mHandler.sendDisplayTimerRunFuncMsg();
    }

    public void displayCellsTimerStop() {
        if (mDisplayCellsTimer != null) {
            mDisplayCellsTimer.cancel();
            mDisplayCellsTimer = null;
        }
    }

    /**
     * Because the method is synchronized, a second caller waits until the first has returned and
     * then sleeps 400 ms itself, so posted events come at least 400 ms apart. The calling thread
     * is blocked for that time.
     */
    public synchronized void onOverlayIconMsg(WMSEvent eventData, int iconType) {
        if (null == eventData) {
            return;
        }

        /* last message's animation duration is 300, just sleep a while */
        Log.i(mTAG, "onOverlayIconMsg()");
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Stopping the timer here keeps a tick from removing a cell while this event is still
        // waiting in the handler; doOnOverlayEvent starts the timer again.
        displayCellsTimerStop(); // stop the timer first

        String displayName = eventData.getUserName();
        if (StringUtility.isBlank(displayName)) {
            // if displayName is null, then use an ellipsis to avoid a blank space
            displayName = "...";
        }

        PHTPEventData eData = new PHTPEventData();
        eData.displayName = displayName;
        eData.iconType = iconType;
        mHandler.sendOnOverlayEventMsg(eData);
    }

    /**
     * Runs a fixed demo on the handler that works on cell 0 and cell 1 directly and bypasses both
     * lists and mNextCellYPosDP. At 6 s, two tasks hide cell 0 and slide cell 1 into the top slot.
     */
    public void moveTest() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCell0.setVisibility(true);
                mCell0.animationMoveUpto(CELL0_Y_POS_DP);
            }
        }, 2000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCell1.setVisibility(true);
                mCell1.animationMoveUpto(CELL1_Y_POS_DP);
            }
        }, 4000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCell0.setVisibility(false);
                mCell0.moveUpto(PHTPOL_INIT_Y_POS_DP);
            }
        }, 6000);


        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCell1.setVisibility(true);
                mCell1.animationMoveUpto(CELL0_Y_POS_DP);
            }
        }, 6000);
    }

    /**
     * Handles both kinds of message on the looper it is given, the main looper by default, so cell
     * view changes and list updates run on that one thread and in the order the messages were
     * posted.
     */
    public class UIThreadHandler extends Handler {
        /**
         * These are only distinct what codes that tell the two messages apart.
         */
        private static final int EVENT_WHAT_ON_OVERLAY_MSG = 9001;
        private static final int EVENT_WHAT_DISPLAY_TIMER_RUN_FUNC = 9002;

        public UIThreadHandler(Looper looper) {
            super(looper);
        }

        public UIThreadHandler() {
            this(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case EVENT_WHAT_ON_OVERLAY_MSG:
                doOnOverlayEvent((PHTPEventData)msg.obj);
                break;
            case EVENT_WHAT_DISPLAY_TIMER_RUN_FUNC:
                doDisplayTimerRunFunc();
                break;
            }
        }

        private void doOnOverlayEvent(PHTPEventData eData) {
            if (null == eData) {
                return;
            }

            String displayName = eData.displayName;
            int iconType = eData.iconType;
            // The spare cell's old name and icon stay unless the new values replace them; the name
            // is never blank here, since onOverlayIconMsg puts in an ellipsis.
            PHTalkPopOverlayCell cell = popCellFromSourceList();
            cell.setCellContent(displayName, iconType);
            addCellToDisplay(cell);

            // Restarting the timer means the first removal comes a full 5 s after the latest
            // arrival, however long the earlier cells have been shown.
            displayCellsTimerStart();
        }

        private void doDisplayTimerRunFunc() {
            presentedCellsMoveUp();
        }

        public void sendOnOverlayEventMsg(PHTPEventData eData) {
            sendMessage(obtainMessage(EVENT_WHAT_ON_OVERLAY_MSG, eData));
        }

        public void sendDisplayTimerRunFuncMsg() {
            sendMessage(obtainMessage(EVENT_WHAT_DISPLAY_TIMER_RUN_FUNC));
        }
    }

    /**
     * Carries one event's name and icon from the calling thread to the handler as the message
     * object.
     */
    public class PHTPEventData {
        public String displayName = "";
        int iconType = 0;
    }
}
