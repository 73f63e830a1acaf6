/*
 * Wraps a video cell operator, chosen once in the constructor by render type, and drives its
 * view's size and position through one shared ViewAnimator. animateCreateView, animateChangeView
 * and setPIPView each snapshot the animator, fill in the target size and position, build translate
 * and scale animations and start them; each returns early while the animator is busy or after
 * destroy has cleared it. Touch events on the video view come back to onTouch, which counts
 * presses and calls the subclass's onViewClick. After destroy drops the animator, the resize
 * methods do nothing.
 */
package app.svc.call.cell;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import call.service.animation.ViewAnimator;
import app.layout.pip.ViewLayoutController;
import rpm.thunder.app.svc.call.view.SVCOpenGLES2ViewCellProxy;
import rpm.thunder.app.svc.call.view.SVCSurfaceViewCell;

public abstract class SvcBaseCellAdapter extends CellView implements ViewLayoutController, View.OnTouchListener {

    public final String TAG = "SvcBaseCellAdapter";

    /**
     * animateCreateView sets oriWidth and currentWidth to the created width; animateChangeView and
     * setPIPView set only newWidth, so oriWidth keeps the first width.
     */
    public int oriWidth;
    public int currentWidth;
    public int newWidth;
    private static final int TOUCH_AREA_COUNT = 2;
    private static final int TOUCH_AREA_RESET_TIME = 1000;
    /**
     * Counts ACTION_DOWN events in onTouch; destroy sets it back to 0.
     */
    public AtomicInteger touchCounter = new AtomicInteger(0);
    /**
     * Handed to the cell operator in the constructor. Field initializers run before the
     * constructor body, so the operator gets this instance, and assigning a new listener later
     * does not change the reference the operator already holds.
     */
    public CellListener listener = new NoOpAdapter();
    public ViewAnimator animationGenerator = null;
    /**
     * Added to the animator set built by animateChangeView and setPIPView, but not to the one
     * built by animateCreateView.
     */
    public Animator.AnimatorListener animatorListener = new WidthAnimationListener(this);
    public abstract void init();
    public abstract void onViewClick(CellView view);

    /**
     * The video view of whichever operator is built here is the view the animator wraps and the
     * view whose touches reach onTouch.
     */
    public SvcBaseCellAdapter(Context ctx, int videoRenderType, Map<Integer, Bitmap> bitmaps) {
        // 2 selects the OpenGL ES renderer, anything else a SurfaceView
        switch (videoRenderType) {
            case VT_GLTEXCTUREVIEW:
                cellViewOperator = new SVCOpenGLES2ViewCellProxy(ctx, bitmaps, listener);
                break;
            default:
                cellViewOperator = new SVCSurfaceViewCell(ctx, bitmaps, listener);
                break;
        }
        animationGenerator = new ViewAnimator(cellViewOperator.getVideoView());
        cellViewOperator.getVideoView().setOnTouchListener(this);
    }

    @Override
    public void destroy(ViewGroup parent) {
        // The operator is torn down first. Then the animator is cleared and nulled, which makes
        // isAnimationRunning and isViewRendered return false and makes every resize method return
        // at once.
        cellViewOperator.destroy(parent);
        if (animationGenerator != null) {
            ViewAnimator viewAnimator = this.animationGenerator;
            viewAnimator.clear();
            viewAnimator.view = null;
            this.animationGenerator = null;
        }
        touchCounter.set(0);
    }

    @Override
    public void hiddenView() {
        // A 0 by 0 layout with no translation hides the view without removing it from its parent.
        // When the animator's view is this video view, isViewRendered then reports false.
        cellViewOperator.getVideoView().setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        cellViewOperator.getVideoView().setTranslationX(0);
        cellViewOperator.getVideoView().setTranslationY(0);
        if (null != this.animationGenerator) {
            ViewAnimator viewAnimator = this.animationGenerator;
            viewAnimator.clear();
        }
    }

    public boolean isActive() {
        return cellViewOperator != null && cellViewOperator.isAvailable();
    }

    public boolean isAnimationRunning() {
        return animationGenerator == null ? false : animationGenerator.isAnimating();
    }

    @Override
    public boolean isViewRendered() {
        boolean ret = false;
        if (this.animationGenerator != null) {
            ViewAnimator viewAnimator = this.animationGenerator;
            // Rendered means the animator still has a view with layout params whose width and
            // height are both non-zero; the 0 by 0 layout set by hiddenView gives false.
            if (viewAnimator.view != null && viewAnimator.view.getLayoutParams() != null
                    && viewAnimator.view.getLayoutParams().height != 0 && viewAnimator.view.getLayoutParams().width != 0) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each press posts its own reset task 1000 ms later, and the click fires only when the
        // count reaches exactly 2. A third press before any reset makes the count 3 and does not
        // fire again. The method returns false in every case, so the view's own touch handling
        // still runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getVideoView().postDelayed(new TouchCounterResetTask(this), TOUCH_AREA_RESET_TIME);
            if (touchCounter.incrementAndGet() == TOUCH_AREA_COUNT) {
                onViewClick(this);
                return false;
            }
        }
        return false;
    }
    @Override
    public void animateCreateView(int width, int height, int x,
                                  int y, boolean... enable) {
        // Calls made while an animation runs are dropped, not queued.
        if (this.animationGenerator == null
                || this.animationGenerator.isAnimating()) {
            return;
        }

        this.animationGenerator.snapshotAndReset();
        ViewAnimator viewAnimator = this.animationGenerator;
        if (enable != null && enable.length > 0 && enable[0] == true) {
            this.animationGenerator.durationMs = 0;
        }
        this.animationGenerator.widthTo = width;
        this.animationGenerator.heightTo = height;
        this.animationGenerator.xStart = x;
        this.animationGenerator.yStart = y;
        this.animationGenerator.xOrigin = this.getVideoView().getTranslationX();
        this.animationGenerator.yOrigin = this.getVideoView().getTranslationY();

        // Remember the current size, then apply the target size right away
        if (viewAnimator.view != null) {
            // The cast needs the view's parent to give it RelativeLayout.LayoutParams; any other
            // params type throws ClassCastException here.
            viewAnimator.layoutParams = (RelativeLayout.LayoutParams) viewAnimator.view.getLayoutParams();
            viewAnimator.widthFrom = viewAnimator.layoutParams.width;
            viewAnimator.heightFrom = viewAnimator.layoutParams.height;
        }
        // The target size is applied at once. widthBase and heightBase record what was set.
        if (viewAnimator.view != null && viewAnimator.layoutParams != null) {
            viewAnimator.layoutParams.width = viewAnimator.widthTo;
            viewAnimator.layoutParams.height = viewAnimator.heightTo;
            viewAnimator.view.setLayoutParams(viewAnimator.layoutParams);
            viewAnimator.heightBase = viewAnimator.heightTo;
            viewAnimator.widthBase = viewAnimator.widthTo;
        }
        viewAnimator.durationMs = 0;

        // The translate animation starts with duration 0, and its animator set is then dropped
        // before the scale step is built and given a 400 ms duration.
        ViewAnimator translateAnimator = viewAnimator.buildTranslateAnimation().start();
        if (translateAnimator.animatorSet != null) {
            translateAnimator.animatorSet = null;
        }
        ViewAnimator scaleAnimator = translateAnimator.buildScaleAnimation();
        scaleAnimator.durationMs = 400;
        scaleAnimator.start();
        invalidate();
        // Width 320, for example, leaves oriWidth and currentWidth both at 320; later resizes
        // change only newWidth.
        this.oriWidth = width;
        this.currentWidth = this.oriWidth;
        Log.i(TAG, "oriWidth = " + oriWidth);
    }

    @Override
    public void animateChangeView(int width, int height, int x,
                                  int y, boolean... enable) {
        if (this.animationGenerator == null
                || this.animationGenerator.isAnimating()) {
            return;
        }

        this.animationGenerator.snapshotAndReset();
        if (enable != null && enable.length > 0 && enable[0] == true) {
            this.animationGenerator.durationMs = 0;
        }
        this.animationGenerator.widthTo = width;
        this.animationGenerator.heightTo = height;
        this.animationGenerator.xStart = x;
        this.animationGenerator.yStart = y;
        this.animationGenerator.xOrigin = this.getVideoView().getTranslationX();
        this.animationGenerator.yOrigin = this.getVideoView().getTranslationY();
        ViewAnimator builtAnimator = this.animationGenerator.buildTranslateAnimation().buildScaleAnimation();
        builtAnimator.durationMs = -1;
        // The listener is added to the built set so that its animation callbacks reach
        // WidthAnimationListener.
        if (builtAnimator.animatorSet != null) {
            builtAnimator.animatorSet.addListener(animatorListener);
        }
        builtAnimator.start();
        invalidate();
        // Only newWidth changes here, so oriWidth still holds the width from animateCreateView.
        this.newWidth = width;
    }

    @Override
    public void setPIPView(int width, int height, int x, int y) {
        Log.i(TAG, "marginTop = " + y);

        if (this.animationGenerator == null || this.animationGenerator.isAnimating()) {
            return;
        }

        // Follows the same sequence as animateChangeView, except that it takes no enable flag and
        // gives the built animator durationMs 10.
        this.animationGenerator.snapshotAndReset();
        ViewAnimator viewAnimator = this.animationGenerator;
        viewAnimator.widthTo = width;
        viewAnimator.heightTo = height;
        viewAnimator.xStart = x;
        viewAnimator.yStart = y;
        viewAnimator.xOrigin = getVideoView().getTranslationX();
        viewAnimator.yOrigin = getVideoView().getTranslationY();
        ViewAnimator builtAnimator = viewAnimator.buildTranslateAnimation().buildScaleAnimation();

        builtAnimator.durationMs = 10;
        if (builtAnimator.animatorSet != null) {
            builtAnimator.animatorSet.addListener(animatorListener);
        }
        builtAnimator.start();
        invalidate();
        this.newWidth = width;
    }

    @Override
    public void setScale(float s) {
        Log.i(TAG, "setScale scale = " + s);
        // Operators of any other type ignore the scale.
        if (cellViewOperator instanceof SVCSurfaceViewCell) {
            ((SVCSurfaceViewCell) cellViewOperator).setScale(s);
        } else if (cellViewOperator instanceof SVCOpenGLES2ViewCellProxy) {
            ((SVCOpenGLES2ViewCellProxy) cellViewOperator).setScale(s);
        }

    }
}
