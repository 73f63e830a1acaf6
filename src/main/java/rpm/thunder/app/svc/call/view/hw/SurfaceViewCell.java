/*
 * A video cell drawn on a SurfaceView holds a source id, a display name, and active-speaker and
 * mute flags. On each draw it paints a border whose color marks the active speaker, centers the
 * name near the bottom, and in mute mode covers the cell with a bitmap. Its colors and sizes are
 * read from resources once, in the constructor. animate places the cell through layout params
 * taken from a fractional rectangle. setVideoCallback registers the listener on the surface
 * holder, and destroy hides and removes the view, then notifies that same listener.
 */
package rpm.thunder.app.svc.call.view.hw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import app.layout.pip.LayoutStub;
import app.svc.call.cell.CellView;
import app.svc.call.cell.CellViewOperator;
import camera.listener.PreviewSurfaceListener;

public class SurfaceViewCell extends SurfaceView implements CellViewOperator
{

    // ------------------------------------------------------------------ Fields


    public String sourceId;
    /**
     * Drawn by dispatchDraw only when non-null and non-empty.
     */
    public String displayName;
    public PreviewSurfaceListener videoCallback;
    /**
     * A plain flag reported by isVisible; setMuteMode(true) clears it.
     */
    public boolean visible;
    /**
     * Chooses the border color in dispatchDraw and is the value isAvailable reports.
     */
    public boolean active;
    public boolean muteMode = false;
    /**
     * Divides the name's text size and bottom margin in dispatchDraw; at 0 both are used unscaled.
     */
    public float scale;
    /**
     * Drawn over the whole cell only while muteMode is on; when null, that step is skipped.
     */
    public Bitmap bitmap = null;


    public int activeColor;
    public int participantColor;
    /**
     * Number of nested one-pixel rectangles drawn as the border; it also insets the name from the
     * left and bottom.
     */
    public int borderWidth;
    public int textSize;
    /**
     * Gap between the border and the name's baseline.
     */
    public int marginBottom;

    public Paint paint;
    /**
     * Scratch rectangle reused within one draw: first the clip bounds, then the text bounds, then
     * the bitmap target.
     */
    public Rect rect;

    // ------------------------------------------------------------ Constructors

    /**
     * @param context
     */
    public SurfaceViewCell(Context context)
    {
        super(context);

        // Values are read once here; later resource changes do not reach an existing cell.
        Resources res = context.getResources();

        activeColor = res.getColor(R.color.video_boder_active_speaker);
        participantColor = res.getColor(R.color.video_boder_participant);
        borderWidth = res.getDimensionPixelSize(R.dimen.video_border_width);
        textSize = res.getDimensionPixelSize(R.dimen.video_display_name_text_size);
        marginBottom = res.getDimensionPixelSize(R.dimen.video_display_name_margin_bottom);

        // The same Paint serves every draw; dispatchDraw sets color and style each time, so this
        // STROKE style is only a starting value.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        rect = new Rect();
    }

    // -------------------------------------------------------- Abstract methods

    @Override
    public void showContentWaterView(boolean isContent, String sourceId){

    }

    @Override
    public void hideNameView() {

    }

    @Override
    public void animate(int parentWidth, int parentHeight, RectF newCellLayout) {

        // newCellLayout holds fractions of the parent: with a 1000x800 parent and (0.5, 0, 1,
        // 0.5), the cell is 500x400 with margins 500 left and 0 top.
        float width = (newCellLayout.right - newCellLayout.left) * parentWidth;
        float height = (newCellLayout.bottom - newCellLayout.top) * parentHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)width, (int)height);
        layoutParams.setMargins((int) (newCellLayout.left * parentWidth), (int) (newCellLayout.top * parentHeight), 0, 0);
        this.setLayoutParams(layoutParams);
    }

    @Override
    public void destroy(ViewGroup parent) {

        // The view is hidden before removal; afterwards the listener is told the preview is ready.
        this.getVideoView().setVisibility(View.GONE);
        parent.removeView(this.getVideoView());
        // A non-null videoCallback must be a SurfaceCallbackBase, or this cast throws
        // ClassCastException.
        if(null != videoCallback){
            ((SurfaceCallbackBase) videoCallback).onPreviewReady();
        }
        setCellEventListener(null);
    }

    @Override
    public boolean isAvailable() {

        // Availability is the active flag set through setActive.
        return active;
    }

    public void setRectBorderWidth(int borderWidth){}

    /**
     * Sets the call back the cell used to notify the parent activity
     *
     * @param callback
     *            a PreviewSurfaceListener instance to be notified
     */
    @Override
    public void setVideoCallback(PreviewSurfaceListener callback)
    {
        videoCallback = callback;

        // Each call adds to the holder's callbacks without removing an earlier listener, while
        // videoCallback keeps only the latest.
        final SurfaceHolder holder = getHolder();

        if (holder != null)
        {
            holder.addCallback(callback);
        }

    }

    public String getDisplayName()
    {
        return displayName;
    }

    @Override
    public void setCellPinState(boolean state){

    }
    @Override
    public void setCellMuteState(boolean muteState){

    }
    /**
     * Returns the sourceId of the video displayed on this cell.
     *
     * @return the id of the video source displayed
     */
    @Override
    public String getSourceId()
    {
        return sourceId;
    }


    @Override
    public View getVideoView() {

        return this;
    }

    @Override
    public boolean isVisible()
    {
        return visible;
    }

    @Override
    public void setActive(boolean isActive)
    {
        this.active = isActive;
    }


    @Override
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
        // Requests a redraw so dispatchDraw paints the new name.
        invalidate();
    }

    @Override
    public void setMuteMode(boolean muteMode)
    {
        this.muteMode = muteMode;
        // Only the visible flag changes; the view's Android visibility is left as it is.
        this.setVisible(!muteMode);
    }

    @Override
    public void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }

    @Override
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // The border, name and mute bitmap are drawn after the children, so they sit on top.
        super.dispatchDraw(canvas);

        final Rect rect = this.rect;
        final Paint paint = this.paint;

        // getClipBounds returns false when the clip is empty; nothing is then drawn.
        if (!canvas.getClipBounds(rect))
        {
            // Bail out if the canvas clip bounds cannot be obtained.
            return;
        }

        // Bail out if the bounds are not to be drawn for any reason.
        if (!canvas.clipRect(rect))
        {
            return;
        }

        // The border color marks the active speaker; the border is stroked, the name filled.
        paint.setColor(active ? activeColor : participantColor);
        paint.setStyle(Paint.Style.STROKE);

        // Copied now because getTextBounds later overwrites rect.
        final int left = rect.left;
        final int bottom = rect.bottom;
        final int top = rect.top;
        final int right = rect.right;

        // Draw the bounds.
        for (int i = 0; i < borderWidth; ++i)
        {
            // With the paint's default hairline stroke, each pass draws a one-pixel outline. For
            // bounds (0, 0, 200, 100) and borderWidth 3, it draws (0, 0, 200, 100), (1, 1, 199,
            // 99) and (2, 2, 198, 98).
            canvas.drawRect(left + i, top + i, right - i, bottom - i, paint);
        }


        if(displayName != null && !displayName.isEmpty()){
            // Draw the text.
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            int _marginBottom = marginBottom;
            // For example, textSize 30 at scale 2 gives 15, and marginBottom 10 becomes 5.
            if (scale!=0) {
                paint.setTextSize(textSize / scale);
                _marginBottom = (int) (_marginBottom / scale);
            }
            else
                paint.setTextSize(textSize);
            // Writes the text's bounds into rect relative to the origin, so rect.right is about
            // the text width.
            paint.getTextBounds(displayName, 0, displayName.length(), rect);

            // Centers the text in the cell: left 0, right 200 and text width 80 give textX 60.
            final int textX = ((right - left) - rect.right) / 2 + left;
            // The x shifts by borderWidth, giving 63 for a border of 3. The baseline sits above
            // the border and margin: bottom 100, border 3 and margin 10 put it at 87.
            canvas.drawText(displayName, borderWidth + textX, bottom - borderWidth - _marginBottom, paint);
        }

        if (muteMode && null != bitmap) {
            // The text may have left its bounds in rect: the bitmap fills the clip bounds.
            rect.set(left, top, right, bottom);
            // The bitmap is scaled to the whole clip bounds and drawn after the name, covering it.
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }

    @Override
    public void setCellEventListener(CellView.CellStateListener listener) {

    }

    @Override
    public void setLayoutData(LayoutStub layout) {

    }

    public LayoutStub getLayoutData() {
        return null;
    }

    @Override
    public boolean getSourceAvailable(){return false;}

    @Override
    public void setSourceAvailable(boolean available){}

    @Override
    public void setAudioMode(boolean enable){}

    @Override
    public boolean getAudioMode(){return false;}

    @Override
    public void setLoadingPic(boolean enable) {

    }

    @Override
    public String getUuid() {
        return null;
    }

    @Override
    public void setUuid(String uuid) {

    }

    @Override
    public void onResume(){

    }

    @Override
    public void onPause(){

    }

    @Override
    public void requestRender(){

    }
}
