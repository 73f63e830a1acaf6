/*
 * A surface-backed video cell that adds, on top of the base cell's fields, a cached background
 * image drawn with a cycling tint while the stream is active. drawCell replaces the base drawing:
 * it draws the border, does the timed image pass gated by cacheReady, and draws the mute overlay
 * last. The scaled image is freed when the stream goes inactive, the scale changes, or the cell is
 * destroyed, and the listener is reset on detach.
 */
package rpm.thunder.app.svc.call.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.poly.polyrtcsdk.R;

import app.svc.call.bitmap.BitmapCache;
import app.camera.callback.SurfaceCallbackBase;
import app.svc.call.cell.CellListener;
import app.svc.call.cell.NoOpAdapter;
import app.svc.call.cell.SurfaceResetTask;
import app.svc.call.cell.SurfaceRoundedOutline;
import app.layout.pip.CanvasUtils;
import app.layout.pip.ColorConfig;

import java.util.Collections;
import java.util.Map;

public class SVCSurfaceViewCell extends SurfaceBaseViewCell {

    public CellListener cellListener;

    /**
     * 背景原图（来自 BitmapCache）
     */
    public Bitmap sourceBitmap = null;

    /**
     * 缩放并带淡入逻辑绘制用的缓存 Bitmap
     */
    public Bitmap cachedBitmap = null;

    /**
     * 背景重绘色彩序列
     */
    public ColorConfig frameSequence = null;

    /**
     * Cache 刷新标志：false 表示需要从缓存中重新获取背景
     */
    public volatile boolean cacheReady = false;

    public SVCSurfaceViewCell(Context context, Map<Integer, Bitmap> cachedImages, CellListener cellListener) {
        super(context);
        // Install an outline provider for this view
        setOutlineProvider(new SurfaceRoundedOutline(this));

        // Reads the same dimension as the base constructor, so the value is the same either way.
        displayNameTextSize = context.getResources().getDimensionPixelSize(R.dimen.sdk_video_display_name_text_size);

        // 如果有预加载图片（来自 BitmapCache），取 count 索引的图
        this.sourceBitmap = (cachedImages != null) ?
                cachedImages.get(BitmapCache.count) : null;

        this.cellListener = cellListener;
    }

    // 设置缓存标志并返回该值
    public static boolean setCacheReady(SVCSurfaceViewCell cell, boolean ready) {
        cell.cacheReady = ready;
        return ready;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // On detach the listener is reset and dropped, so it gets no calls afterwards. The cast
        // requires it to be a NoOpAdapter.
        if (cellListener != null) {
            ((NoOpAdapter) cellListener).reset();
            cellListener = null;
        }
    }

    @Override
    public boolean onDragEvent(DragEvent dragEvent) {
        return super.onDragEvent(dragEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves the touch unconsumed, so the parent handles it.
        super.onTouchEvent(e);
        return false;
    }

    /**
     * 设置背景缩放
     */
    public void setScale(float s) {
        this.scale = s;
        recycleCachedBitmap(); // 清除旧缓存
    }

    /**
     * 负责在画面上绘制背景 + 边框
     */
    @Override
    public void drawCell(Canvas canvas) {
        // The outline is refreshed and the elevation set on every draw, so the rounded shadow
        // follows the current size.
        invalidateOutline();

        setElevation(10f);

        // The border uses the active flag, the same value isAvailable returns in the base class.
        CanvasUtils.drawBorder(
                canvas,
                borderRect,
                borderPaint,
                active,
                activeBorderColor,
                participantBorderColor,
                borderWidth,
                0
        );

        // 如果流可用，才进行背景图绘制
        if (isAvailable()) {
            // 第一次调用，先从 BitmapCache 拉取原图
            if (!cacheReady) {
                // The image reload, tint cycle and timers work as in the OpenGL proxy: only the
                // first pass after cacheReady is cleared draws the image and posts the redraw and
                // reset task.
                cacheReady = true;

                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    BitmapCache.instance.reload();
                    sourceBitmap = Collections.unmodifiableMap(BitmapCache.instance.bitmaps).get(BitmapCache.count);
                }

                if (cachedBitmap == null && sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    cachedBitmap = CanvasUtils.scaleIcon(sourceBitmap, scale);
                }

                if (frameSequence == null) {
                    frameSequence = new ColorConfig();
                }

                if (cachedBitmap != null) {

                    int tintColor = frameSequence.colors[frameSequence.mode++ % frameSequence.colors.length];

                    CanvasUtils.drawFadedIcon(
                            canvas,
                            borderRect,
                            cachedBitmap,
                            borderPaint,
                            tintColor);
                }

                postInvalidateDelayed(CanvasUtils.duration); // 重绘整个视图

                postDelayed(
                        new SurfaceResetTask(this),
                        CanvasUtils.duration - CanvasUtils.duration / 10); // 延迟重置
            }
        } else {
            // 如果流不可用，释放缓存和清除序列
            if (frameSequence != null) {
                frameSequence = null;
            }
            recycleCachedBitmap();
        }

        // 静音图标
        CanvasUtils.drawSelectionOutline(
                canvas,
                borderPaint,
                borderRect,
                muteBitmap,
                muteMode,
                borderWidth);
    }

    /**
     * 回收并释放当前缩放缓存
     */
    public final void recycleCachedBitmap() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }

        cachedBitmap = null;
    }

    /**
     * 销毁：清理缓冲图并移除视图
     */
    @Override
    public void destroy(ViewGroup parent) {
        // Replaces the base destroy rather than calling it. It also drops the color sequence and
        // scaled copy, then hides the cell, removes it and clears the listener.
        if (frameSequence != null) {
            frameSequence = null;
        }
        recycleCachedBitmap();

        getVideoView().setVisibility(GONE);
        parent.removeView(getVideoView());
        if (videoCallback != null) {
            SurfaceCallbackBase callback = (SurfaceCallbackBase) videoCallback;
        }
        this.setCellEventListener(null);
    }
}
