/*
 * Wraps one pop-up cell view. It sets the cell's name text and icon, shows or hides it, and places
 * it by the top margin of its RelativeLayout parameters, with the target given in dp and converted
 * to pixels. animationMoveUpto plays a 300 ms slide of the drawing only. When the slide ends, the
 * cell, acting as its own listener, clears the animation and sets the real margin, so the layout
 * position matches what was drawn and the next move starts from the right place.
 */
package com.quatero.hedumeeting.phcall;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.util.DisplayUtility;
import com.quatero.hedumeeting.util.StringUtility;

public class PHTalkPopOverlayCell implements Animation.AnimationListener {
    private View mPHTalkPopCell = null;

    private TextView mPHTKPCellUserNameTv = null;
    private ImageView mPHTKPCellIconIv = null;

    private Context mContext = null;

    /**
     * The target of the slide in progress, in dp, or -1 when no slide is pending.
     */
    int mAnimationMoveToMarginTopDP = -1;
    boolean mIsInAnimation = false;

    public PHTalkPopOverlayCell(Context context, View phTalkPopCell) {
        mContext = context;
        mPHTalkPopCell = phTalkPopCell;
        mPHTKPCellUserNameTv = (TextView) phTalkPopCell.findViewById(
                R.id.ph_tv_talkpop_cell_username);
        mPHTKPCellIconIv = (ImageView) phTalkPopCell.findViewById(R.id.ph_iv_talkpop_cell_icon);

        mIsInAnimation = false;
    }

    public void setUserName(String displayName) {
        // A blank name leaves the previous text, which on a reused cell is the name of an earlier
        // event.
        if (!StringUtility.isBlank(displayName)) {
            mPHTKPCellUserNameTv.setText(displayName);
        }
    }

    public void setIconType(int iconType) {
        // 0 selects the raise-hand image and 1 the like image; any other value keeps the current
        // image.
        if (iconType == 0) {
            mPHTKPCellIconIv.setImageResource(R.drawable.ph_talkpop_icon_raise_hand);
        } else if (iconType == 1) {
            mPHTKPCellIconIv.setImageResource(R.drawable.ph_talkpop_icon_like);
        }

    }

    public void setCellContent(String displayName, int iconType) {
        setUserName(displayName);
        setIconType(iconType);
    }

    public void setVisibility(boolean isVisible) {
        int visibility;
        if (isVisible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE; // INVISIBLE keeps the cell's layout space, unlike GONE
        }

        mPHTalkPopCell.setVisibility(visibility);
    }

    public void moveUpto(int marginTopDP) {
        // The view's layout parameters must be RelativeLayout.LayoutParams, or the cast throws
        // ClassCastException.
        int marginTopPx = DisplayUtility.dp2px(mContext, marginTopDP);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPHTalkPopCell
                .getLayoutParams();
        layoutParams.topMargin = marginTopPx;
        mPHTalkPopCell.setLayoutParams(layoutParams);
    }

    public int getMarginTop() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPHTalkPopCell
                .getLayoutParams();

        // This value is in pixels, not dp.
        return layoutParams.topMargin;
    }

    public boolean isInAnimation() {
        return mIsInAnimation;
    }

    public void animationMoveUpto(int marginTopDP) {
        mIsInAnimation = true;

        mAnimationMoveToMarginTopDP = marginTopDP;
        int marginTopPx = DisplayUtility.dp2px(mContext, marginTopDP);
        int curMarginTopPx = getMarginTop();
        // The offset is measured from the current layout margin, which stays at its old value
        // until onAnimationEnd. For example, at density 2, a cell parked at 110 dp (220 px) moving
        // to 52 dp (104 px) gets -116 px, a move upward.
        int y = marginTopPx - curMarginTopPx;
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, y);
        animation.setDuration(300);//设置动画持续时间
        animation.setFillEnabled(true);
        // Fill-after keeps the cell drawn at the target until onAnimationEnd sets the real margin,
        // so it does not flash back to its old spot.
        animation.setFillAfter(true);
        animation.setAnimationListener(this);

        mPHTalkPopCell.setAnimation(animation);
        animation.startNow();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the animation before setting the margin stops the translation from being added
        // on top of the new margin, which would draw the cell twice as far away.
        if (mAnimationMoveToMarginTopDP != -1) {
            // when then onAnimationEnd function been called, just move the cell after animation to the specific position, and clear the animation effect, then all cell could be move up correctly
            mPHTalkPopCell.clearAnimation();
            moveUpto(mAnimationMoveToMarginTopDP);
            mAnimationMoveToMarginTopDP = -1;
        }

        mIsInAnimation = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
