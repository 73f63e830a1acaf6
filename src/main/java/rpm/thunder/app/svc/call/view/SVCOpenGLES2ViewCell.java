/*
 * Variant of OpenGLES2BaseViewCell that passes touches to the base handling without consuming
 * them, and lets callers set scale directly.
 */
package rpm.thunder.app.svc.call.view;

import android.content.Context;
import android.view.DragEvent;
import android.view.MotionEvent;

import app.svc.call.cell.CellListener;
import app.layout.pip.CanvasUtils;

public class SVCOpenGLES2ViewCell extends OpenGLES2BaseViewCell {

    public SVCOpenGLES2ViewCell(Context context, CellListener cellListener) {
        super(context);
        displayNameTextSize = CanvasUtils.spToPx(CanvasUtils.textSize, context);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return super.onDragEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning false leaves the gesture unclaimed, so after a down event the rest of it goes
        // to other handlers.
        return false;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
