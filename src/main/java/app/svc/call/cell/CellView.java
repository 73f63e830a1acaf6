/*
 * Wraps one video cell whose drawing is done by a CellViewOperator chosen from the render type at
 * construction: surface view, texture view or OpenGL ES 2 view, with surface view as the fallback.
 * Almost every method forwards to that operator or to the Android View it returns, so the operator
 * must exist before they are used. A CellStateListener is kept both here and in the operator. The
 * tap and drag handlers pass this cell to the listener together with the event.
 */
package app.svc.call.cell;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.layout.pip.LayoutStub;
import camera.listener.PreviewSurfaceListener;
import rpm.thunder.app.svc.call.view.OpenGLES2ViewCell;
import rpm.thunder.app.svc.call.view.hw.SurfaceViewCell;
import rpm.thunder.app.svc.call.view.hw.TexctureViewCell;

public class CellView implements CellMarker {
    /**
     * Set only by the two-argument constructor; the no-argument constructor leaves it null, and
     * the methods without a null check would then throw NullPointerException.
     */
    public CellViewOperator cellViewOperator;
    /**
     * Null means the tap and drag handlers below report the event as not handled.
     */
    public CellStateListener mCellEventListener = null;
    /**
     * Render type codes for the two-argument constructor; any other value is treated like
     * VT_SURFACEVIEW.
     */
    public static final int VT_SURFACEVIEW = 0;
    public static final int VT_TEXCTUREVIW = 1;
    public static final int VT_GLTEXCTUREVIEW = 2;

    public CellView() {
    }

    /**
     * Builds the operator for rederType, e.g. 1 gives a texture view cell and 7 falls through to
     * the default surface view cell.
     */
    public CellView(Context context, int rederType) {

        switch (rederType) {
            case VT_SURFACEVIEW:
                cellViewOperator = new SurfaceViewCell(context);
                break;
            case VT_TEXCTUREVIW:
                cellViewOperator = new TexctureViewCell(context);
                break;
            case VT_GLTEXCTUREVIEW:
                cellViewOperator = new OpenGLES2ViewCell(context);
                break;
            default:
                cellViewOperator = new SurfaceViewCell(context);
                break;
        }
    }

    public String getUuid() {
        return cellViewOperator.getUuid();
    }

    public void setUuid(String uuid) {
        cellViewOperator.setUuid(uuid);
    }

    public String getSourceId() {
        return cellViewOperator.getSourceId();
    }

    public boolean isVisible() {
        return cellViewOperator.isVisible();
    }

    /**
     * Returns false instead of throwing when there is no operator.
     */
    public boolean getSourceAvailable() {
        if (cellViewOperator != null) {
            return cellViewOperator.getSourceAvailable();
        }
        return false;
    }

    public void setVideoCallback(PreviewSurfaceListener callback) {
        cellViewOperator.setVideoCallback(callback);
    }

    public void setVisible(boolean visibile) {
        cellViewOperator.setVisible(visibile);
    }

    /**
     * Sets the Android visibility of the operator's View directly, unlike setVisible, which goes
     * through the operator; it does nothing without an operator.
     */
    public void setVisibility(int visibility) {
        if (cellViewOperator != null) {
            cellViewOperator.getVideoView().setVisibility(visibility);
        }
    }

    public void setActive(boolean active) {
        cellViewOperator.setActive(active);
    }

    public View getVideoView() {
        return cellViewOperator.getVideoView();
    }

    public int getHeight() {
        return cellViewOperator.getVideoView().getHeight();
    }

    public int getWidth() {
        return cellViewOperator.getVideoView().getWidth();
    }

    public void invalidate() {
        cellViewOperator.getVideoView().invalidate();
    }

    public void layout(int l, int t, int r, int b) {
        cellViewOperator.getVideoView().layout(l, t, r, b);
    }

    /**
     * Skips invisible cells, so a render loop can call this on every cell each frame.
     */
    public void requestRender() {
        if (cellViewOperator.isVisible()) {
            cellViewOperator.requestRender();
        }
    }

    public void bringToFront() {
        cellViewOperator.getVideoView().bringToFront();
    }

    public void setLoadingPic(boolean showLoadingPic) {
        cellViewOperator.setLoadingPic(showLoadingPic);
    }

    public void setCellMuteState(boolean closeMute) {
        cellViewOperator.setCellMuteState(closeMute);
    }

    public void setCellPinState(boolean pinState) {
        cellViewOperator.setCellPinState(pinState);
    }

    public void setLayoutData(LayoutStub layoutData) {
        cellViewOperator.setLayoutData(layoutData);
    }

    /**
     * Keeps the listener for the handlers in this class and also hands it to the operator.
     */
    public void setCellEventListener(CellStateListener listener) {
        this.mCellEventListener = listener;
        cellViewOperator.setCellEventListener(listener);
    }

    public void hideNameView() {
        cellViewOperator.hideNameView();
    }

    /**
     * onPause, onResume, setSourceAvailable and getAudioMode are the methods that tolerate a null
     * operator; getAudioMode then returns false.
     */
    public void onPause() {
        if (cellViewOperator != null) {
            cellViewOperator.onPause();
        }

    }

    public void onResume() {
        if (cellViewOperator != null) {
            cellViewOperator.onResume();
        }
    }

    public void destroy(ViewGroup parent) {
        cellViewOperator.destroy(parent);
    }

    public void showContentWaterView(boolean show, String text) {
        cellViewOperator.showContentWaterView(show, text);
    }

    public void setSourceAvailable(boolean available) {
        if (cellViewOperator != null) {
            cellViewOperator.setSourceAvailable(available);
        }
    }

    public void setDisplayName(String displayName) {
        cellViewOperator.setDisplayName(displayName);
    }

    public void setSourceId(String sourceId) {
        cellViewOperator.setSourceId(sourceId);
    }

    public boolean getAudioMode() {
        return cellViewOperator != null && cellViewOperator.getAudioMode();
    }

    public void setAudioMode(boolean audioMode) {
        cellViewOperator.setAudioMode(audioMode);
    }

    /**
     * Forwards to the operator's animate.
     */
    public void animate(int parentWidth, int parentHeight, RectF rect) {
        cellViewOperator.animate(parentWidth, parentHeight, rect);
    }

    public void setMuteMode(boolean mode) {
        cellViewOperator.setMuteMode(mode);
    }

    /**
     * Returns the listener's answer for this cell, or false when no listener is set.
     */
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mCellEventListener != null) {
            return mCellEventListener.onSingleTapConfirmed(e, this);
        }
        return false;
    }

    public boolean onDoubleTap(MotionEvent e) {
        if (mCellEventListener != null) {
            return mCellEventListener.onDoubleTap(e, this);
        }
        return false;
    }

    public boolean onDragMove(float x, float y) {
        if (mCellEventListener != null) {
            return mCellEventListener.onDragMove(x, y, this);
        }
        return false;
    }

    /**
     * Each callback gets the cell the event came from, so one listener can serve many cells, and
     * returns whether it handled the event.
     */
    public interface CellStateListener {
        boolean onSingleTapConfirmed(MotionEvent e, CellView cell);

        boolean onDoubleTap(MotionEvent e, CellView cell);

        boolean onDragMove(float x, float y, CellView cell);
    }
}
