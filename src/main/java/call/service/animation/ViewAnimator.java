/*
 * Builds and runs property animations that scale and move one view from its previous size and
 * position to a new one. Callers first set the target fields: sizes, offsets, origins, pivots and
 * duration. Then they call buildScaleAnimation and/or buildTranslateAnimation, which add animators
 * to one shared AnimatorSet, and finally call start. snapshotAndReset turns the targets into the
 * next run's start values and drops the set. clear also forgets that snapshot and the base sizes.
 */
package call.service.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

public class ViewAnimator {
    public int durationMs = -1;
    public Integer pivotYEnd = null;
    public Integer pivotYStart = null;
    public View                    view;
    public RelativeLayout.LayoutParams layoutParams;
    public AnimatorSet animatorSet;
    public int heightTo;
    public int widthTo;
    public Integer heightFrom;
    public Integer widthFrom;
    public int heightBase;
    public int widthBase;
    public int yAdjust;
    public int xAdjust;
    public int yStart;
    public int xStart;

    public float xOrigin;
    public float yOrigin;

    /**
     * Enable scale up or down
     * @see AnimatorSet#playTogether(Animator...)
     * @return animator
     */
    public ViewAnimator buildScaleAnimation() {
        if (null != view) {

            // If both pivots are set, pivotYEnd wins because it is applied last.
            if (null != pivotYStart) {
                view.setPivotY(pivotYStart);
            }
            if (null != pivotYEnd) {
                view.setPivotY(pivotYEnd);
            }

            // The set is reused if it exists, so a scale and a translate built one after the other
            // play together.
            if (animatorSet == null) animatorSet =    new AnimatorSet();

            float[] aX = new float[2];
            float[] aY = new float[2];

            // Example: widthBase 200, widthFrom 100 and widthTo 300 give a scale X running from
            // 0.5 to 1.5.
            computeScale( widthBase,    widthFrom,    widthTo, aX );

            computeScale( heightBase,   heightFrom,   heightTo, aY );

            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, View.SCALE_X, aX),
                    ObjectAnimator.ofFloat(view, View.SCALE_Y, aY));
        }

        return this;
    }

    /**
     * INTERNAL METHOD. do not use it.
     * @param baseSize : denominator
     * @param fromSize : numerator
     * @param toSize : target numerator
     * @param scales : result gets filled by it.
     */
    public final void computeScale(int baseSize, Integer fromSize, Integer toSize, float[] scales) {
        // With no previous size or a zero base, the view grows from scale 0 to 1.
        if( null != fromSize && 0 != baseSize ){
            scales[0] = (float)fromSize / (float)baseSize;
            scales[1] = (float)toSize / (float)baseSize;
        }
        else{
            scales[0] = 0f;
            scales[1] = 1f;
        }
    }

    /**
     * Enable translate movement
     * @see AnimatorSet#playTogether(Animator...)
     * @return animator
     */
    public ViewAnimator buildTranslateAnimation() {

        if (null != view) {

            if (animatorSet == null) animatorSet =    new AnimatorSet();

            // End X is xStart + xOrigin − xAdjust plus half the width change, using integer
            // division. For example, with xStart 50, xOrigin 10, xAdjust 20, widthFrom 100 and
            // widthTo 160: 50+10−20+30 = 70. Y is built the same way from the heights.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_X, new float[]{ xOrigin, xStart + xOrigin - xAdjust +   (widthFrom !=null && widthFrom != 0  ? (widthTo-widthFrom)/2 : 0)}),
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, new float[]{ yOrigin,   yStart + yOrigin - yAdjust + (heightFrom !=null && heightFrom != 0 ? (heightTo-heightFrom)/2 : 0)}) );
        }

        return this;
    }

    /**
     * Snapshot the target values as the next start values and reset the rest.
     */
    public ViewAnimator snapshotAndReset(){
        // The old targets become the next "from" sizes and adjust offsets. This lets the next
        // animation start where this one ended.
        this.heightFrom = this.heightTo;
        this.widthFrom = this.widthTo;
        this.xAdjust = this.xStart;
        this.yAdjust = this.yStart;
        this.heightTo = 0;
        this.widthTo = 0;
        this.xStart = 0;
        this.yStart = 0;
        this.pivotYEnd = null;
        this.pivotYStart = null;
        this.durationMs = -1;

        // Dropping the set makes the next build call create a fresh one, instead of adding to
        // animators that have already run.
        this.animatorSet = null;
        this.layoutParams = null;

        xOrigin = 0;
        yOrigin = 0;

        return this;
    }

    /**
     * @return true : running
     */
    public boolean isAnimating(){
        // No built set counts as not animating.
        return null == animatorSet ? false : animatorSet.isRunning();
    }

    /**
     * Resets all values, including the snapshot and the base sizes.
     */
    public void clear(){
        // snapshotAndReset runs first. The snapshot it just took is then wiped, along with the
        // base sizes.
        this.snapshotAndReset();
        heightFrom = null;
        widthFrom = null;
        xAdjust = 0;
        yAdjust = 0;
        heightBase = 0;
        widthBase = 0;
    }
    /**
     * Finally starting the animation
     * @see #durationMs default is 800
     * @return current
     */
    public ViewAnimator start() {
        if( null != animatorSet ){

            // A negative durationMs uses the default of 800 ms. Zero is accepted as it is.
            animatorSet.setDuration(durationMs >= 0 ? durationMs : 800);
            // The interpolator is applied to every animator in the set.
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.start();
        }
        return this;
    }

    public ViewAnimator(View view) {
        this.view = view;
    }
}
