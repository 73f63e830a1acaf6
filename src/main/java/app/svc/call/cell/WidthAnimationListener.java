/*
 * Animation listener that acts only when an animation ends. On that event it resizes a GL cell's
 * display-name view.
 */
package app.svc.call.cell;

import android.animation.Animator;
import android.util.Log;

import rpm.thunder.app.svc.call.view.SVCOpenGLES2ViewCellProxy;

public class WidthAnimationListener implements Animator.AnimatorListener {
    public final SvcBaseCellAdapter adapter;
    
    public WidthAnimationListener(SvcBaseCellAdapter adapter) {
        this.adapter = adapter;
    }

    public void onAnimationStart(Animator animation) {
    
    }

    public void onAnimationRepeat(Animator animation) {
    
    }

    /**
     * Only GL proxy operators are handled: the name view is resized from the original, new and
     * current widths, then the new width becomes current so the next animation starts from it;
     * other operators leave currentWidth as it was.
     */
    public void onAnimationEnd(Animator animation) {
        Log.i("SvcBaseCellAdapter", "onAnimationEnd");
        if ((adapter.cellViewOperator instanceof SVCOpenGLES2ViewCellProxy)) {
            ((SVCOpenGLES2ViewCellProxy) (adapter.cellViewOperator)).resizeDisplayNameView(adapter.oriWidth, adapter.newWidth,
                    adapter.currentWidth);
            adapter.currentWidth = adapter.newWidth;
        }
    }

    public void onAnimationCancel(Animator animation) {
    
    }
    
}
