/*
 * Video cell built on OpenGLES2View that paints its own overlay in dispatchDraw. After super
 * draws, it loads the canvas clip bounds into the shared borderRect and strokes a border
 * borderWidth pixels thick in the active or participant colour. It then centres the display name
 * near the bottom, its size divided by the last animate scale, and in mute mode draws the bitmap
 * over the whole area. animate sets that scale and places the view within its parent, and
 * setDisplayName invalidates so the overlay follows.
 */
package rpm.thunder.app.svc.call.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.poly.polyrtcsdk.R;

import camera.CameraCallback;
import app.camera.callback.SurfaceCallbackBase;
import app.svc.call.cell.CellView;
import app.svc.call.cell.CellViewOperator;
import app.layout.pip.LayoutStub;
import camera.listener.PreviewSurfaceListener;
import rpm.thunder.app.media.OpenGLES2View;

public class OpenGLES2ViewCell extends OpenGLES2View implements CellViewOperator {

    public boolean muteMode = false;

    public Bitmap bitmap = null;

    public String displayName;

    public boolean active;

    /**
     * Horizontal scale from the last animate call; dispatchDraw divides text size and margin by
     * it, and at 0 the unscaled size is used.
     */
    public float scale;

    public int activeBorderColor;

    public int participantBorderColor;

    public int borderWidth;

    public int displayNameTextSize;

    public int displayNameMarginBottom;

    public Paint borderPaint;

    public Rect borderRect;

    /**
     * Notified through onPreviewReady on destroy; a non-null value must be a SurfaceCallbackBase
     * for the cast there.
     */
    public PreviewSurfaceListener videoCallback;

    public OpenGLES2ViewCell(Context context) {
        super(context);

        Resources res = context.getResources();

        // tint color resource
        activeBorderColor = res.getColor(R.color.video_boder_active_speaker);
        participantBorderColor = res.getColor(R.color.video_boder_participant);

        // border width
        borderWidth = res.getDimensionPixelSize(R.dimen.video_border_width);

        //text size
        displayNameTextSize = res.getDimensionPixelSize(R.dimen.video_display_name_text_size);

        // margin
        displayNameMarginBottom = res.getDimensionPixelSize(R.dimen.video_display_name_margin_bottom);

        // paint
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);

        // rect
        borderRect = new Rect();
    }

    @Override
    public void animate(int parentWidth, int parentHeight, RectF rect) {
        // Same mapping as in the base cell: with top 0, bottom 0.5 and parent height 1080, scaleY
        // is 0.5 and y = (0 - 0.25) * 1080 = -270; scaled about its centre the view spans 270 to
        // 810, and the shift moves it to 0 to 540.
        float scale = rect.right - rect.left;
        float scaleY = rect.bottom - rect.top;
        float x = (rect.left - (1.0f - scale) / 2) * parentWidth;
        float y = (rect.top - (1.0f - scaleY) / 2) * parentHeight;
        animate().scaleX(scale).scaleY(scaleY)
                .x(x).y(y)
                .setDuration(500L).setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        this.scale = scale;
        invalidate();
    }

    @Override
    public void hideNameView() {

    }

    public void onCellPause() {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showContentWaterView(boolean visable, String url) {

    }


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
    public void setAudioMode(boolean audioMode) {

    }

    @Override
    public void setCallback(CameraCallback cameraCallback) {

    }

    public void setRectBorderWidth(int width) {

    }

    @Override
    public String getSourceId() {
        return getSourceID();
    }


    @Override
    public String getUuid() {
        return null;
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // clip bounds of the canvas
        Rect rect = borderRect;

        // shared reused object
        Paint paint = borderPaint;

        // canvas clip region
        if (canvas.getClipBounds(rect)) {

            // getClipBounds has filled the shared borderRect and returns false for an empty clip;
            // clipRect likewise returns false when the result is empty, and either case skips the
            // whole overlay.
            boolean chops = canvas.clipRect(rect);
            if (chops) {

                // border padding
                int padding = borderWidth;

                // border color; the border is stroked, the name filled
                paint.setColor(isActive() ? activeBorderColor : participantBorderColor);
                // The style is reset on every draw because the same Paint was left in FILL by the
                // previous name drawing.
                paint.setStyle(Paint.Style.STROKE);

                // border position
                int l = rect.left;
                // The bounds are saved here because getTextBounds later overwrites rect.
                int b = rect.bottom;
                int t = rect.top;
                int r = rect.right;

                // With the Paint's default stroke width each rectangle is a hairline, so
                // borderWidth nested rectangles make a solid border; with borderWidth 3 and bounds
                // 0,0,100,50 they are 0,0,100,50, then 1,1,99,49 and 2,2,98,48.
                for (int i = 0; i < padding; i++) {
                    // draw border
                    canvas.drawRect(l + i, t + i, r - i, b - i, paint);
                }

                // draw display name if available

                String name = displayName;
                if (name != null && !name.isEmpty()) {

                    // name color
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.FILL);

                    // text size
                    int size = displayNameTextSize;

                    // margin
                    int margin = displayNameMarginBottom;

                    // Text and margin are divided by scale so they keep their size on screen after
                    // the view is scaled: size 24 at scale 0.5 becomes 48 and shows as 24.
                    if (scale != 0.0f) {
                        // resize text size
                        paint.setTextSize(size / scale);
                        margin = (int) (margin / scale);
                    } else {
                        paint.setTextSize(size);
                    }

                    // calculate text width
                    paint.getTextBounds(displayName, 0, displayName.length(), rect);

                    // text top-left
                    float x = l + ((r - l) - rect.right) / 2 + padding;
                    // getTextBounds wrote the text bounds into rect, so its right edge serves as
                    // the text width. x centres by it with integer division and adds padding: l 0,
                    // r 200, text right 80 and padding 2 give 62. The baseline sits above the
                    // border and margin: b 100, padding 2 and margin 20 give 78.
                    float y = b - padding - margin;

                    // draw text
                    canvas.drawText(displayName, x, y, paint);
                }

                if (muteMode && bitmap != null) {
                    // The text may have left its bounds in rect: the bitmap fills the clip bounds.
                    rect.set(l, t, r, b);
                    // Drawn last, so the bitmap covers the border and name wherever it is opaque.
                    canvas.drawBitmap(bitmap, null, rect, paint);
                }
            }

        }
    }

    @Override
    public boolean getAudioMode() {
        return false;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean getSourceAvailable() {
        return false;
    }

    @Override
    public View getVideoView() {
        return this;
    }

    public LayoutStub getLayoutData() {
        return null;
    }


    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Hides and removes the view from the given parent, then reports onPreviewReady to the video
     * callback if one is set.
     */
    @Override
    public void destroy(final ViewGroup layout) {
        getVideoView().setVisibility(View.GONE);
        layout.removeView(getVideoView());
        PreviewSurfaceListener videoCallback = this.videoCallback;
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
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        // Invalidates so dispatchDraw repaints the name.
        invalidate();
    }

    @Override
    public void setLoadingPic(boolean loading) {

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
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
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

}
