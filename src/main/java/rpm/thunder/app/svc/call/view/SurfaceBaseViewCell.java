/*
 * A SurfaceView that implements the cell operator interface by holding each value in a plain
 * field, with many calls left as no-ops. dispatchDraw calls drawCell after the children, and
 * subclasses replace drawCell to change what is painted. Border colors, width and text sizes are
 * read from resources once in the constructor. animate positions the cell from a rectangle given
 * in fractions of the parent, and destroy detaches the cell and signals the preview callback.
 */
package rpm.thunder.app.svc.call.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.poly.polyrtcsdk.R;

import app.camera.callback.SurfaceCallbackBase;
import app.svc.call.cell.CellView;
import app.svc.call.cell.CellViewOperator;
import app.layout.pip.CanvasUtils;
import app.layout.pip.LayoutStub;
import camera.listener.PreviewSurfaceListener;

public class SurfaceBaseViewCell extends SurfaceView implements CellViewOperator {

    // 是否静音
    public boolean muteMode = false;

    /**
     * Decoded on the first mute and reused, and released when muting is turned off.
     */
    public Bitmap muteBitmap = null;

    /**
     * Also serves as the availability flag returned by isAvailable.
     */
    public boolean active;
    public boolean audioMode = false;
    public boolean visible;

    public String displayName;
    public String sourceId;
    public volatile String uuid;

    public int activeBorderColor;
    public int participantBorderColor;
    public int borderWidth;

    public int displayNameTextSize;
    public float scale;
    public int displayNameMarginBottom;
    public Rect borderRect;
    public Paint borderPaint;
    public PreviewSurfaceListener videoCallback;

    /**
     * Hook run after the children are drawn; subclasses override it to draw their own content.
     */
    public void drawCell(Canvas canvas) {
        CanvasUtils.drawTintedRect(
                canvas,
                borderRect,
                borderPaint,
                muteBitmap,
                active,
                activeBorderColor,
                participantBorderColor,
                muteMode);
    }

    public SurfaceBaseViewCell(Context context) {
        super(context);

        Resources res = context.getResources();
        activeBorderColor = res.getColor(R.color.sdk_active_boarder);
        participantBorderColor = res.getColor(R.color.sdk_video_participant_boarder);
        borderWidth = res.getDimensionPixelSize(R.dimen.video_border_width);
        displayNameTextSize = res.getDimensionPixelSize(R.dimen.sdk_video_display_name_text_size);
        displayNameMarginBottom = res.getDimensionPixelSize(R.dimen.video_display_name_margin_bottom);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The paint starts as a stroke, so a plain draw with it outlines the border instead of
        // filling it.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderRect = new Rect();
    }

    @Override
    public boolean isAvailable() {
        return active;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        drawCell(canvas);
    }

    @Override
    public boolean getAudioMode() {
        return audioMode;
    }

    @Override
    public boolean getSourceAvailable() {
        return false;
    }

    public LayoutStub getLayoutData() {
        return null;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public View getVideoView() {
        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * This base does nothing for pause, resume or render requests, nor for the mute, pin,
     * listener, layout, loading and border-width calls below.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestRender() {

    }

    @Override
    public void setActive(boolean isSrcActive)
    {
        this.active = isSrcActive;
    }

    @Override
    public void setAudioMode(boolean enable)
    {
        this.audioMode = enable;
    }

    @Override
    public void setCellEventListener(CellView.CellStateListener listener) {
    }

    @Override
    public void setCellMuteState(boolean isMute) {

    }

    @Override
    public void setCellPinState(boolean isPin) {

    }

    @Override
    public void setDisplayName(String name)
    {
        this.displayName = name;
        invalidate();
    }

    @Override
    public void setLayoutData(LayoutStub data) {

    }

    @Override
    public void setLoadingPic(boolean showPic) {

    }


    /**
     * Unmuting only drops the reference. The bitmap is decoded again on the next mute, and
     * invalidate redraws the overlay either way.
     */
    @Override
    public void setMuteMode(boolean enable) {
        this.muteMode = enable;
        if (muteMode) {
            if (muteBitmap == null) {
                muteBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_call_camera_off);
            }
        } else {
            muteBitmap = null;
        }
        invalidate();
    }

    public void setRectBorderWidth(int borderWidth)
    {
    }

    @Override
    public void setSourceAvailable(boolean isAvailable)
    {
    }

    @Override
    public void setSourceId(String id)
    {
        this.sourceId = id;

    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void setVideoCallback(PreviewSurfaceListener callback) {
        videoCallback = callback;
        // Registers the callback for surface lifecycle events; calling this twice leaves both
        // callbacks registered.
        SurfaceHolder holder = getHolder();
        if (holder != null) {
            holder.addCallback(callback);
        }
    }

    @Override
    public void setVisible(boolean visibility)
    {
        this.visible = visibility;
    }

    @Override
    public void animate(int parentWidth, int parentHeight, RectF rect) {
        // The rectangle is in fractions of the parent. With a 1000×600 parent and rect (0.5, 0, 1,
        // 0.5), the cell is 500×300 at left margin 500 and top 0. The casts truncate toward zero.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) ((rect.right - rect.left) * parentWidth),
                (int) ((rect.bottom - rect.top) * parentHeight));
        params.setMargins((int) (rect.left * parentWidth), (int) (rect.top * parentHeight), 0, 0);
        setLayoutParams(params);
    }

    @Override
    public void destroy(ViewGroup parent) {
        getVideoView().setVisibility(GONE);
        parent.removeView(getVideoView());
        if (videoCallback != null) {
            // The callback must be a SurfaceCallbackBase, and it is told the preview is ready once
            // the cell is removed.
            SurfaceCallbackBase callback = (SurfaceCallbackBase) videoCallback;
            callback.onPreviewReady();
        }
        setCellEventListener(null);
    }

    @Override
    public void hideNameView() {}

    @Override
    public void showContentWaterView(boolean show, String name) {
        // 默认空实现
    }

}
