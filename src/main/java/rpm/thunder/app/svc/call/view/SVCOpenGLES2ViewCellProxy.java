/*
 * Wraps an OpenGL ES video cell in a FrameLayout and adds overlays on top of it: a loading panel,
 * a name label with pin and mute icons, and a rotated watermark. Most CellViewOperator calls are
 * forwarded to the inner cell when it exists and return a default otherwise. dispatchDraw draws a
 * border, and while the stream is available it draws a tinted background image. The image is drawn
 * in a timed cycle: the cacheReady flag gates the work, and each pass posts both a redraw and a
 * reset task. A scaled copy of the image is kept, and it is recycled when the stream stops, the
 * scale changes, or the view is destroyed.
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.poly.polyrtcsdk.R;

import app.svc.call.bitmap.BitmapCache;
import app.svc.call.cell.CellListener;
import app.svc.call.cell.CellView;
import app.svc.call.cell.CellViewOperator;
import app.svc.call.cell.GlProxyResetTask;
import app.svc.call.cell.GlRoundedOutline;
import app.layout.pip.CanvasUtils;
import app.layout.pip.ColorConfig;
import app.layout.pip.LayoutStub;
import camera.listener.PreviewSurfaceListener;

import java.util.Collections;
import java.util.Map;

public class SVCOpenGLES2ViewCellProxy extends FrameLayout implements CellViewOperator {
    /**
     * Shared by the border and faded-icon drawing calls in dispatchDraw.
     */
    public Rect borderRect;
    public Paint borderPaint;


    public Drawable muteIcon;
    public Drawable pinIcon;
    public Drawable pinMuteIcon;

    public TextView displayNameView;
    public TextView contentWaterView;
    public TextView loadingView;

    public int participantBorderColor;
    public int activeBorderColor;
    public int borderWidth;

    /**
     * Size factor applied to the name text, its padding and the status icons;
     * resizeDisplayNameView sets it to 2, 0.5 or 1.
     */
    public float nameScale = 1.0f;
    public Context context;
    public Bitmap defaultBitmap;
    public Bitmap cachedBitmap = null;
    /**
     * Factor used to build cachedBitmap from defaultBitmap; setScale changes it and drops the old
     * copy.
     */
    public float scale;

    public ColorConfig frameSequence = null;

    /**
     * Volatile, so a write from any thread is seen by the next draw; while true, dispatchDraw
     * skips the image and timer work.
     */
    public volatile boolean cacheReady = false;

    public SVCOpenGLES2ViewCellProxy(Context context) {
        super(context);
    }

    // 为本视图安装圆角轮廓
    {
        // An instance initializer runs in every constructor right after super(...), so all three
        // constructors get the rounded outline.
        setOutlineProvider(new GlRoundedOutline(this));
    }

    public SVCOpenGLES2ViewCellProxy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 设置缓存标志并返回该值
    public static boolean setCacheReady(SVCOpenGLES2ViewCellProxy proxy, boolean ready) {
        // Lets code outside the instance set the flag and use the value in the same expression.
        proxy.cacheReady = ready;
        return ready;
    }

    @Override
    public void requestRender()
    {
        // The field is read into a local once, so the null check and the call use the same
        // reference; the forwarding methods below follow this pattern.
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.requestRender();
        }
    }

    @Override
    public void onPause()
    {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.onPause();
        }
    }

    @Override
    public boolean isAvailable() {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell == null) {
            return false;
        }

        return cell.isAvailable();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children, including the video cell, are drawn first, so the border and the faded image
        // are painted over them.
        super.dispatchDraw(canvas);

        invalidateOutline();
        getDisplayName();
        CanvasUtils.drawBorder(
                canvas,
                borderRect,
                borderPaint,
                isAvailable(),
                activeBorderColor,
                participantBorderColor,
                borderWidth,
                0);

        if (isAvailable()) {

            // Only the first draw after the flag is cleared reloads the image, draws it and
            // schedules timers; later draws in the same cycle draw only the border.
            if (!cacheReady) {
                cacheReady = true;

                // The image is swapped for the cache entry at BitmapCache.count only if the
                // current one is still usable. Reading through an unmodifiable view means this
                // lookup cannot change the cache, and the result may be null.
                if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
                    BitmapCache.instance.reload();
                    defaultBitmap = Collections.unmodifiableMap(BitmapCache.instance.bitmaps).get(BitmapCache.count);
                }

                // The scaled copy is built once and reused; recycleCachedBitmap nulls it so that a
                // later pass rebuilds it at the current scale.
                if (cachedBitmap == null && defaultBitmap != null && !defaultBitmap.isRecycled()) {
                        cachedBitmap = CanvasUtils.scaleIcon(defaultBitmap, scale);
                }

                if (frameSequence == null) {
                    frameSequence = new ColorConfig();
                }

                if (cachedBitmap != null) {

                    // The mode counter walks the color array and wraps: with four colors, mode 5
                    // picks index 1 and leaves mode at 6.
                    int tintColor = frameSequence.colors[frameSequence.mode++ % frameSequence.colors.length];

                    CanvasUtils.drawFadedIcon(
                            canvas,
                            borderRect,
                            cachedBitmap,
                            borderPaint,
                            tintColor);
                }

                postInvalidateDelayed(CanvasUtils.duration); // 重绘整个视图

                // The reset task runs a tenth of the duration before the redraw, for example at
                // 900 ms against a 1000 ms redraw.
                postDelayed(
                        new GlProxyResetTask(this),
                        CanvasUtils.duration - CanvasUtils.duration / 10); // 延迟重置
            }
        } else {
            // When the stream is unavailable, the color sequence is dropped so the next available
            // pass starts a new one, and the scaled copy is freed.
            if (frameSequence != null) {
                frameSequence = null;
            }
            recycleCachedBitmap();
        }
    }

    /**
     * Can be called repeatedly: recycle is skipped for an already recycled bitmap, and the field
     * is nulled either way.
     */
    public final void recycleCachedBitmap() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }

        cachedBitmap = null;
    }

    @Override
    public boolean getAudioMode() {
        OpenGLES2BaseViewCell cell = this.cell;
        return cell != null ? cell.getAudioMode() : false;
    }

    @Override
    public boolean getSourceAvailable() {
        // Always false, whatever was passed to setSourceAvailable, which ignores its argument.
        return false;
    }

    public String getDisplayName() {
        OpenGLES2BaseViewCell cell = this.cell;
        return cell != null ? cell.getDisplayName() : null;
    }

    public LayoutStub getLayoutData() {
        OpenGLES2BaseViewCell cell = this.cell;
        return cell != null ? cell.getLayoutData() : null;
    }

    @Override
    public String getSourceId() {
        OpenGLES2BaseViewCell cell = this.cell;
        return cell != null ? cell.getSourceId() : null;
    }

    @Override
    public String getUuid() {
        OpenGLES2BaseViewCell cell = this.cell;
        return cell != null ? cell.getUuid() : null;
    }

    /**
     * Returns {@link View} containing the video.
     *
     * @return the {@code View} containing the video.
     */
    @Override
    public View getVideoView() {
        // Returns the proxy, not the inner cell, so callers position and remove the whole stack of
        // overlays together.
        return this;
    }

    @Override
    public boolean isVisible() {
        OpenGLES2BaseViewCell cell = this.cell;
        return cell != null ? cell.isVisible() : false;
    }

    @Override
    public void onResume()
    {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.onResume();
        }
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Runs the default handling but returns false, so the event is not consumed here and goes
        // back up to the parent.
        super.onTouchEvent(e);
        return false;
    }

    @Override
    public void setActive(boolean isSrcActive) {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.setActive(isSrcActive);
        }
    }

    @Override
    public void setAudioMode(boolean enable) {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.setAudioMode(enable);
        }
    }


    @Override
    public void setCellEventListener(CellView.CellStateListener listener) {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.setCellEventListener(listener);
        }
    }

    @Override
    public void setCellMuteState(boolean isMute) {
        Log.i("SVCCellProxy", "setCellMuteState audioMuted = " + isMute);
        // Stores the flag, then rebuilds the label icon at the current name scale; setCellPinState
        // works the same way.
        audioMuted = isMute;
        updateIconState(nameScale);
    }

    @Override
    public void setCellPinState(boolean isPin) {
        pinned = isPin;
        updateIconState(nameScale);
    }

    @Override
    public void setDisplayName(String name) {
        Log.d("SVCCellProxy", "setDisplayName displayName = " + name);
        OpenGLES2BaseViewCell cell = this.cell;
        // Both the name label and the loading panel show the name, and neither is updated when
        // there is no inner cell.
        if (cell != null) {
            cell.setDisplayName(name);
            Log.d("SVCCellProxy", " displayView.setText displayName = " + name);
            if (displayNameView != null) {
                displayNameView.setText(name);
            }

            if (loadingView != null) {
                loadingView.setText(name);
            }
        }
    }

    @Override
    public void setLayoutData(LayoutStub data) {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.setLayoutData(data);
        }
    }

    // 是否显示loading图片
    public boolean loadingPicShown = false;


    @Override
    public void setLoadingPic(boolean shown) {
        Log.i("SVCCellProxy", "setLoadingPic showPic = " + shown);
        // INVISIBLE keeps the panel's layout space, so showing it again does not trigger a
        // relayout.
        loadingPicShown = shown;
        if (loadingPicShown) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
        }
        invalidate();
    }

    @Override
    public void setMuteMode(boolean enable) {
        cell.setMuteMode(enable);
    }

    public void setRectBorderWidth(int borderWidth) {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.setRectBorderWidth(borderWidth);
        }
    }

    public int cellSlot;

    // 设置背景缩放
    public void setScale(float s) {
        this.scale = s;
        // Clearing the copy here makes the next pass with cacheReady false rescale from
        // defaultBitmap.
        recycleCachedBitmap(); // 清除旧缓存
    }

    @Override
    public void setSourceId(String id) {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.setSourceId(id);
        }
    }

    @Override
    public void setSourceAvailable(boolean isAvailable) {

    }

    @Override
    public void setUuid(String uuid) {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.setUuid(uuid);
        }
    }

    @Override
    public void setVideoCallback(PreviewSurfaceListener callback) {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.setVideoCallback(callback);
        }
    }

    @Override
    public void setVisible(boolean visibility) {
        OpenGLES2BaseViewCell  cell = this.cell;
        if (cell != null) {
            cell.setVisible(visibility);
        }
    }

    // 是否固定
    public boolean pinned = false;


    // 是否禁音
    public boolean audioMuted = false;

    public int paddingLeft = 10;
    public int paddingBottom = 7;

    /**
     * Only oriWidth and newWidth choose the factor, and currentWidth is just logged. A shrink from
     * 1280 to 640 gives scale 2: 28sp name text, 20 px left and 14 px bottom padding, and 56sp
     * loading text. A grow gives scale 0.5.
     */
    public void resizeDisplayNameView(int oriWidth, int newWidth, int currentWidth) {
        Log.i("SVCCellProxy", "resizeDisplayNameView() oriWidth = " + oriWidth + " newWidth = " + newWidth + " currentWidth = " + currentWidth);
        if (oriWidth > newWidth) {
            nameScale = 2;
        } else if (oriWidth < newWidth) {
            nameScale = 0.5f;
        } else {
            nameScale = 1;
        }

        // New layout params are built on each call, with the name anchored bottom-left and the
        // loading panel filling the cell.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        if (displayNameView != null) {
            displayNameView.setTextSize(14 * nameScale);
            displayNameView.setLayoutParams(params);
            displayNameView.setPadding((int) (paddingLeft * nameScale), 0, 0, (int) (paddingBottom * nameScale));
            updateIconState(nameScale);
            showDisplayName(true);
        }

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (loadingView != null) {
            loadingView.setTextSize(28 * nameScale);
            loadingView.setLayoutParams(params);
        }
    }

    public void showDisplayName(boolean showDisplayName) {
        Log.i("SVCCellProxy", "showDisplayName isShow = " + showDisplayName);
        if (displayNameView != null) {
            displayNameView.setVisibility(showDisplayName ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Icon choice: pinned and muted uses pinMuteIcon, muted only uses muteIcon, pinned only uses
     * pinIcon, and neither removes the icon. The bounds must be set for setCompoundDrawables; a
     * 24×24 icon at scale 0.5 becomes 12×12. displayNameView is dereferenced directly, so it must
     * already exist.
     */
    public final void updateIconState(float scale) {
        Log.i("SVCCellProxy", "resizeIconState() isPinState = " + pinned + ", audioMutedStatus = " + audioMuted + ", nameScale = " + scale);
        Drawable drawable = null;
        if (pinned && audioMuted) {
            drawable = pinMuteIcon;
        } else if (!pinned && audioMuted) {
            drawable = muteIcon;
        } else if (pinned) {
            drawable = pinIcon;
        }

        if (drawable != null) {
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale));
            displayNameView.setCompoundDrawables(drawable, null, null, null);
        } else {
            displayNameView.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void hideNameView() {
        showDisplayName(false);
    }

    @Override
    public void animate(int parentWidth, int parentHeight, RectF rect) {
        OpenGLES2BaseViewCell cell = this.cell;
        if (cell != null) {
            cell.animate(parentWidth, parentHeight, rect);
        }
    }

    /**
     * Children are added in the order video cell, loading panel, name label, watermark, and later
     * children draw on top. The image for BitmapCache.count is taken from the map if one is given,
     * otherwise none.
     */
    public SVCOpenGLES2ViewCellProxy(Context context, Map<Integer, Bitmap> cachedImages, CellListener cellListener) {
        super(context);
        Log.i("SVCCellProxy", "SVCOpenGLES2ViewCellProxy");
        cell = new SVCOpenGLES2ViewCell(context, cellListener);
        addView(cell, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // 如果有预加载图片（来自 BitmapCache），取 count 索引的图
        this.defaultBitmap = (cachedImages != null) ?
                cachedImages.get(BitmapCache.count) : null;

        Resources res = context.getResources();
        activeBorderColor = res.getColor(R.color.sdk_active_boarder);
        participantBorderColor = res.getColor(R.color.sdk_video_participant_boarder);
        borderWidth = res.getDimensionPixelSize(R.dimen.video_border_width);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderRect = new Rect();
        // The context field must be set before addLoadingView, which builds its TextView from this
        // field.
        this.context = context;

        // The icons are loaded once here and shared by every updateIconState call.
        muteIcon = res.getDrawable(R.drawable.status_mute_white);
        pinMuteIcon = res.getDrawable(R.drawable.status_pin_mute);
        pinIcon = res.getDrawable(R.drawable.status_pin);


        // 添加 LoadingView
        addLoadingView();


        displayNameView = new TextView(this.context);
        displayNameView.setBackgroundResource(R.drawable.bg_name);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        displayNameView.setTextSize(14);
        displayNameView.setLayoutParams(params);
        displayNameView.setTextColor(Color.WHITE);
        displayNameView.setSingleLine();
        displayNameView.setEllipsize(TextUtils.TruncateAt.END);
        displayNameView.setGravity(Gravity.CENTER_VERTICAL);
        displayNameView.setPadding(paddingLeft, 0, 0, paddingBottom);
        addView(displayNameView);

        // The watermark stays GONE until showContentWaterView shows it. It is centered, rotated
        // −30°, bold and 50sp.
        contentWaterView = new TextView(this.context);
        contentWaterView.setBackgroundResource(R.color.transparent);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        contentWaterView.setTextSize(50);
        contentWaterView.setLayoutParams(params);
        contentWaterView.setSingleLine();
        contentWaterView.setEllipsize(TextUtils.TruncateAt.END);
        contentWaterView.setGravity(Gravity.CENTER_VERTICAL);
        contentWaterView.setVisibility(GONE);
        contentWaterView.setPadding(paddingLeft, 0, 0, paddingBottom);
        contentWaterView.setText("");
        contentWaterView.setTextColor(ContextCompat.getColor(getContext(), R.color.content_water_color));
        contentWaterView.setRotation(-30);
        contentWaterView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addView(contentWaterView);
    }

    private void addLoadingView() {
        Log.i("SVCCellProxy", "addLoadingView()");
                loadingView = new TextView(context);
                loadingView.setBackgroundResource(R.drawable.bg_audio_only);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                loadingView.setTextSize(28);
                loadingView.setEllipsize(TextUtils.TruncateAt.END);
                loadingView.setTextColor(Color.WHITE);
                loadingView.setSingleLine();
                loadingView.setGravity(Gravity.CENTER);
                loadingView.setVisibility(INVISIBLE);
                loadingView.setLayoutParams(params);
                addView(loadingView);
    }

    /**
     * 显示/更新水印文字
     */
    @Override
    public void showContentWaterView(boolean isShow, String name) {
        Log.i("SVCCellProxy", "showContentWaterView show = " + isShow + ", name = " + name);
                if (isShow) {
                    // A null name while showing returns early and leaves the watermark's
                    // visibility and text as they were.
                    if (name == null) return;

                    contentWaterView.setVisibility(VISIBLE);
                    StringBuilder str = new StringBuilder(name);
                    // Names of 1 to 20 characters get 20/length extra copies, each after a space.
                    // "Alice" gets four extra copies, five in all. An empty name shows empty text,
                    // and names over 20 characters appear once.
                    if (str.length() < 21 && str.length() != 0) {
                        int nRepeatTimes = 20 / name.length();
                        Log.i("SVCCellProxy", "nRepeatTimes = " + nRepeatTimes);
                        for (int i = 0; i < nRepeatTimes; i++) {
                            str.append(" ").append(name);
                        }
                    }
                    contentWaterView.setText(str.toString());
                } else {
                    contentWaterView.setVisibility(GONE);
                }
    }



    /**
     * Set only by the three-argument constructor; the other constructors leave it null, which is
     * why most forwarding methods check it.
     */
    public SVCOpenGLES2ViewCell cell;

    /**
     * 销毁：清理缓冲图并移除视图
     */
    @Override
    public void destroy(ViewGroup parent) {
        // Drops the color sequence and scaled copy, lets the inner cell clean up against this
        // proxy, then hides and detaches the proxy. Both parent and cell must be non-null.
        if (frameSequence != null) {
            frameSequence = null;
        }
        recycleCachedBitmap();


        cell.destroy(this);
        setVisibility(GONE);
        parent.removeView(this);
    }


}
