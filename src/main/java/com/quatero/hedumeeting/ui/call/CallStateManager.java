/*
 * Maps call states to fragments in one container: outgoing, disconnecting and passcode each build
 * a new fragment, while ongoing removes the current fragment and hides the container. While
 * paused, a requested state is only stored; onResume applies it through changeFragment. After a
 * fragment is committed the pending type resets to INVALID, so the same state can be requested
 * again and builds a fresh fragment. The host must call onPause and onResume in step with its own
 * lifecycle.
 */
package com.quatero.hedumeeting.ui.call;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.quatero.hedumeeting.R;

/**
 * Manage call Ui views.
 *
 */
public class CallStateManager {

    protected static final String TAG = "CallStateManager";
    private static final int FRAGMENT_TYPE_INVALID = -1;
    private static final int FRAGMENT_TYPE_CALL_OUTGOING = 1;
    private static final int FRAGMENT_TYPE_CALL_ONGOING = 2;
    private static final int FRAGMENT_TYPE_CALL_DISCONNECTING = 3;
    private static final int FRAGMENT_TYPE_CALL_PASSCODE = 4;
    private ViewGroup mfragmentContainerView;
    /**
     * Holds the pending type; it stays set only while paused or for ONGOING, which returns before
     * the reset, so a second showCallOngoing is ignored by the equality check.
     */
    private int mCurrentFragmentType = FRAGMENT_TYPE_INVALID;
    private Fragment mCurrentFragment;
    private FragmentManager fragmentManager;
    private boolean paused;
    private Bundle callInfo;
    private String disConnMsg;
    /**
     * Counts passcode screens shown; the first gets 0, which MeetingPasscodeFragment shows without
     * the error line, and every later one gets a higher value that shows it.
     */
    private int requestCount;

    public CallStateManager(ViewGroup fragmentContainerView, FragmentManager fm) {
        mfragmentContainerView = fragmentContainerView;
        fragmentManager = fm;
        requestCount = 0;
        Log.i(TAG, "init requestCount = " + requestCount);
    }

    /**
     * When paused the type is stored even if unchanged; when running, an equal pending type is
     * ignored.
     */
    private void setCurrentFragment(int type) {
        if (paused) {
            mCurrentFragmentType = type;
            return;
        }

        if (mCurrentFragmentType == type) {
            return;
        }

        mCurrentFragmentType = type;
        changeFragment();
    }

    private void changeFragment() {
        Fragment fragment = null;
        // The container is shown first even for ONGOING, which then hides it again through
        // clearCallStateFragments.
        setVisible(true);
        switch (mCurrentFragmentType) {
            case FRAGMENT_TYPE_CALL_OUTGOING:
                fragment = new CallOutgoingFragment();
                fragment.setArguments(callInfo);
                break;
            case FRAGMENT_TYPE_CALL_ONGOING:
                clearCallStateFragments();
                return;
            case FRAGMENT_TYPE_CALL_DISCONNECTING:
                fragment = new DisconnectingFragment();
                Bundle bundle = new Bundle();
                bundle.putString(DisconnectingFragment.TOAST_MSG, disConnMsg);
                fragment.setArguments(bundle);
                break;
            case FRAGMENT_TYPE_CALL_PASSCODE:
                fragment =  new MeetingPasscodeFragment();
                bundle = new Bundle();
                // The count is stored before it is incremented: the first passcode fragment gets
                // 0, the second 1.
                bundle.putInt(MeetingPasscodeFragment.REQUEST_COUNT, requestCount);
                fragment.setArguments(bundle);
                requestCount++;
                break;
            default:
                break;
        }

        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // commitAllowingStateLoss lets the commit go through after the activity has saved its
            // state, at the cost of the change being lost if that state is restored.
            ft.commitAllowingStateLoss();
            mCurrentFragment = fragment;
            // Resetting to INVALID lets the next request for the same state pass the equality
            // check in setCurrentFragment.
            mCurrentFragmentType = FRAGMENT_TYPE_INVALID;
        }
    }

    /**
     * Close local ringtone.
     */
    public void closeLocalRingTone() {
        // Only the outgoing fragment owns a ring player; for any other current fragment this does
        // nothing.
        if (mCurrentFragment instanceof CallOutgoingFragment) {
            ((CallOutgoingFragment) mCurrentFragment).releaseRingtone();
        }
    }

    /**
     * Show outgoing call Ui view.
     *
     * @param bundle bundle
     */
    public void showOutGoingView(Bundle bundle) {
        // The bundle becomes the outgoing fragment's arguments, where the "number" key is read.
        setCallInfo(bundle);
        setCurrentFragment(FRAGMENT_TYPE_CALL_OUTGOING);
    }

    /**
     * Show In Progress view.
     */
    public void showCallOngoing() {
        setCurrentFragment(FRAGMENT_TYPE_CALL_ONGOING);
    }
    /**
     * Show passcode view.
     */
    public void showPasscodeFragment() {
        setCurrentFragment(FRAGMENT_TYPE_CALL_PASSCODE);
    }

    /**
     * Show call disconnected view.
     */
    public void showDisconnectingView(String str) {
        disConnMsg = str;
        setCurrentFragment(FRAGMENT_TYPE_CALL_DISCONNECTING);
    }

    /**
     * Clear call state Ui view and change state fragment.
     */
    public void clearCallStateFragments() {
        // While paused the fragment is neither removed nor forgotten, but the container is still
        // hidden.
        if (mCurrentFragment != null && !paused) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(mCurrentFragment);
            ft.commitAllowingStateLoss();
            mCurrentFragment = null;
        }
        setVisible(false);
    }

    private void setVisible(boolean visible) {
        mfragmentContainerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * changeFragment runs with whatever type is pending; with INVALID no fragment is built, but
     * the container is still made visible.
     */
    public void onResume() {
        paused = false;
        changeFragment();
    }

    public void onPause() {
        paused = true;
    }

    /**
     * Set call info bundle.
     *
     * @param bundle call parameter boundle
     */
    public void setCallInfo(Bundle bundle) {
        callInfo = bundle;
    }
    /**
     * Get current fragment.
     * @return Fragment
     */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
