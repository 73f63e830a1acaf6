/*
 * Video cell that adds per-cell state to OpenGLES2BaseView: display name, active, mute and audio
 * flags, source id and uuid. GL drawing stays in the base view. After super.dispatchDraw, the cell
 * passes borderRect, borderPaint, the bitmap and the active and mute flags to
 * CanvasUtils.drawTintedRect. animate moves and scales the view into a fractional rectangle of its
 * parent. destroy hides it, takes it out of its parent and signals the video callback.
 */
package rpm.thunder.app.svc.call.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.poly.polyrtcsdk.R;

import camera.CameraCallback;
import app.camera.callback.SurfaceCallbackBase;
import app.svc.call.cell.CellView;
import app.svc.call.cell.CellViewOperator;
import app.layout.pip.CanvasUtils;
import app.layout.pip.LayoutStub;
import camera.listener.PreviewSurfaceListener;

public class OpenGLES2BaseViewCell extends OpenGLES2BaseView implements CellViewOperator {

    public boolean muteMode = false;

    /**
     * Passed with muteMode to CanvasUtils.drawTintedRect on every overlay draw; it stays null
     * unless assigned through the public field.
     */
    public Bitmap bitmap = null;

    public String displayName;

    public boolean audioMode = false;

    /**
     * Volatile so the value written by setActive is seen wherever isActive and isAvailable read
     * it; it picks the active or participant border colour.
     */
    public volatile boolean active;

    /**
     * Horizontal scale factor from the last animate call.
     */
    public float scale;

    /**
     * Colours and sizes are read from resources once in the constructor and kept for every draw.
     */
    public int activeBorderColor;

    public int participantBorderColor;

    public int borderWidth;

    public int displayNameTextSize;

    public int displayNameMarginBottom;

    /**
     * One Paint and one Rect are created in the constructor and reused by every draw, so drawing
     * allocates nothing per frame.
     */
    public Paint borderPaint;

    public Rect borderRect;

    /**
     * Notified through onPreviewReady when the cell is destroyed.
     */
    public PreviewSurfaceListener videoCallback;

    public OpenGLES2BaseViewCell(Context context) {
        super(context);

        Resources res = context.getResources();
        Log.i("OpenGLES2ViewCell", "OpenGLES2BaseViewCell");
        // tint color resource
        activeBorderColor = res.getColor(R.color.sdk_active_boarder);
        participantBorderColor = res.getColor(R.color.sdk_video_participant_boarder);
        // border width
        borderWidth = res.getDimensionPixelSize(R.dimen.video_border_width);
        //text size
        displayNameTextSize = CanvasUtils.spToPx(CanvasUtils.textSize, context);
        // margin
        displayNameMarginBottom = res.getDimensionPixelSize(R.dimen.video_display_name_margin_bottom);
        // paint
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        // rect
        borderRect = new Rect();


    }

    /**
     * Paints the overlay with the Canvas API; called from dispatchDraw on every view draw.
     */
    public void executeDraw(Canvas canvas) {
        Log.d("OpenGLES2ViewCell", "executeDraw displayName = "+displayName);
        CanvasUtils.drawTintedRect(canvas, borderRect, borderPaint,
                bitmap,
                isActive(), activeBorderColor,
                participantBorderColor, muteMode);
    }

    /**
     * Queues a GL frame; with the base view's on-request render mode, this is what makes
     * onDrawFrame run.
     */
    public void requestRedraw() {
        requestRender();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * As for the other cells, available means active, not TextureView's "surface ready".
     */
    @Override
    public boolean isAvailable() {
        return active;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void onCellPause() {

    }


    /**
     * super.dispatchDraw runs first, so the overlay from executeDraw is painted after it.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        executeDraw(canvas);
    }

    public void setRectBorderWidth(final int width) {
    }

    @Override
    public boolean getAudioMode() {
        return audioMode;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getSourceId() {
        return getSourceID();
    }


    @Override
    public String getUuid() {
        return getUUID();
    }

    @Override
    public View getVideoView() {
        return this;
    }


    public LayoutStub getLayoutData() {
        return null;
    }

    @Override
    public boolean getSourceAvailable() {
        return false;
    }


    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Hides the view before removing it from the given parent, then reports onPreviewReady to the
     * video callback if one was set.
     */
    @Override
    public void destroy(final ViewGroup layout) {
        getVideoView().setVisibility(View.GONE);
        layout.removeView(getVideoView());
        // Copied to a local so the null check and the call use the same reference.
        PreviewSurfaceListener videoCallback = this.videoCallback;
        // A non-null callback must be a SurfaceCallbackBase, or the cast throws
        // ClassCastException.
        if (videoCallback != null) {
            ((SurfaceCallbackBase) videoCallback).onPreviewReady();
        }
        setCellEventListener(null);
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setAudioMode(boolean audioMode) {
        this.audioMode = audioMode;
    }

    @Override
    public void setCallback(CameraCallback cameraCallback) {

    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;

        Log.d("OpenGLES2ViewCell", "setDisplayName displayName = "+displayName);

        // Invalidates so the overlay is drawn again with the new name.
        invalidate();
    }

    @Override
    public void setLoadingPic(boolean loadingPic) {

    }

    @Override
    public void setLayoutData(LayoutStub layoutStub) {

    }


    @Override
    public void setMuteMode(boolean mute) {
        this.muteMode = mute;
    }

    @Override
    public void setCellPinState(boolean pin) {
    }

    @Override
    public void setCellMuteState(boolean mute) {

    }

    @Override
    public void setCellEventListener(final CellView.CellStateListener cellStateListener) {

    }

    @Override
    public void setSourceAvailable(boolean available) {
    }

    @Override
    public void setSourceId(String sourceId) {
        setSourceID(sourceId);
    }

    @Override
    public void setVideoCallback(PreviewSurfaceListener callback) {
        this.videoCallback = callback;
    }

    @Override
    public void setUuid(String uuid) {
        setUUID(uuid);
    }

    @Override
    public void setVisible(boolean visible) {
        // Writes the base view's volatile visible field, which gates drawing in onDrawFrame.
        this.visible = visible;
    }

    @Override
    public void animate(int width, int height, RectF rectF) {
        // rectF is a fraction of the parent and scaling is about the view centre, so x is shifted
        // by (1 - scale) / 2. For example, with left 0.5, right 1.0 and width 1920, scale is 0.5 and x
        // = (0.5 - 0.25) * 1920 = 480. A 1920-wide view then shows from 960 to 1920.
        float scale = rectF.right - rectF.left;
        float scaleY = rectF.bottom - rectF.top;
        float x = (rectF.left - (1.0f - scale) / 2) * width;
        float y = (rectF.top - (1.0f - scaleY) / 2) * height;
        animate().scaleX(scale).scaleY(scaleY)
                .x(x).y(y)
                .setDuration(500L).setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        // Only the horizontal factor is kept; scaleY is not stored.
        this.scale = scale;
        invalidate();
    }

    @Override
    public void hideNameView() {

    }

    @Override
    public void showContentWaterView(boolean visable, String url) {

    }
}
