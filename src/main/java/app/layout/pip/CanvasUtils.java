/*
 * Static drawing helpers for cell views: borders, tinted fills, a selection outline, a faded icon
 * and icon scaling. drawBorder, drawTintedRect and drawFadedIcon first call getClipBounds, which
 * overwrites the caller's drawRect with the canvas's current clip bounds. They therefore draw over
 * the clip area rather than the passed rectangle, and they skip drawing when that clip is empty.
 */
package app.layout.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;

public class CanvasUtils {
    public static int duration = 300;

    public static String tag = CanvasUtils.class.getSimpleName();

    public static float textSize = 14;
    /**
     * Icon size factor for scaleIcon: the scaled size is the raw size times baseScale divided by
     * scale.
     */
    public static float baseScale = 7;

    /**
     * Converts scale-independent pixels to pixels using the display metrics, truncating toward
     * zero.
     */
    public static int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }


    /**
     * The outline is drawn as nested stroke rectangles, each inset one more pixel, one per pixel
     * of border and doubled when selected: borderWidth 2 when selected gives four rectangles inset
     * 0 to 3. A positive first roundCornerSizes value rounds the corners. The paint is left with
     * the chosen colour and the STROKE style.
     */
    public static void drawBorder(Canvas canvas, Rect drawRect,
                                  Paint backgroundPaint, boolean isSelected, int selectedFillColor,
                                  int bkFillColor, int borderWidth, int... roundCornerSizes) {
        // register clip bound
        if (!canvas.getClipBounds(drawRect)) {
            return;
        }
        if (!canvas.clipRect(drawRect)) {

            return;
        }

        if (isSelected) {
            backgroundPaint.setColor(selectedFillColor);
        } else {
            backgroundPaint.setColor(bkFillColor);
        }
        // draw highlight

        backgroundPaint.setStyle(Paint.Style.STROKE);

        int left = drawRect.left;
        int top = drawRect.top;

        int right = drawRect.right;
        int bottom = drawRect.bottom;



        int bwidth = borderWidth;

        if (isSelected) {
            // selected?
            bwidth = bwidth * 2;
        }
        for (int i = 0; i < bwidth; i++) {
            if (roundCornerSizes != null && roundCornerSizes.length > 0
                    && roundCornerSizes[0] > 0) {
                canvas.drawRoundRect(left + i, top + i, right - i, bottom - i,
                        roundCornerSizes[0], roundCornerSizes[0], backgroundPaint);

            } else {
                canvas.drawRect(left + i, top + i, right - i, bottom - i,
                        backgroundPaint);

            }

        }

    }
    /**
     * Fills with the paint's current style, so a paint left in STROKE by drawBorder outlines the
     * rectangle instead of filling it. The icon, when drawn, is stretched over the whole
     * rectangle.
     */
    public static void drawTintedRect(Canvas canvas, Rect drawRect,
                                      Paint backgroundPaint, Bitmap icon, boolean isSelected,
                                      int selectedFillColor, int bkFillColor, boolean drawPlayer) {
        if (!canvas.getClipBounds(drawRect)) {
            return;
        }
        if (!canvas.clipRect(drawRect)) {

            return;
        }
        if (!isSelected) {
            backgroundPaint.setColor(bkFillColor);
        } else {
            backgroundPaint.setColor(selectedFillColor);
        }
        canvas.drawRect(drawRect.left, drawRect.top, drawRect.right,
                drawRect.bottom, backgroundPaint);
        if (drawPlayer && icon != null) {
            canvas.drawBitmap(icon, null, drawRect, backgroundPaint);
        }
    }

    /**
     * Does nothing unless the cell is selected and has an icon. It draws the icon, then
     * 4*borderWidth nested opaque stroke rectangles in a fixed colour, without clipping.
     */
    public static void drawSelectionOutline(Canvas canvas, Paint paint, Rect drawRect, Bitmap headIcon , boolean isSelected, int borderWidth) {

        if (isSelected && headIcon != null) {

            canvas.drawBitmap(headIcon, null, drawRect, paint);

            paint.setColor(Color.parseColor("#0277bd"));
            // draw highlight

            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(255);
            int left = drawRect.left;
            int top = drawRect.top;
            int right = drawRect.right;
            int bottom = drawRect.bottom;

            int bwidth = 4 * borderWidth;

            for (int i = 0; i < bwidth; i++) {
                canvas.drawRect(left + i, top + i, right - i, bottom - i,
                        paint);
            }

        }

    }

    /**
     * icon must be non-null, since its width is read before the clip check. A quarter of that
     * width is both the left inset and the lift from the bottom: a 40-wide icon in a rectangle
     * from top 0 to bottom 200 is drawn at left+10, y 161.5.
     */
    public static void drawFadedIcon(Canvas canvas, Rect drawRect, Bitmap icon,
                                     Paint iconPaint, int alpha) {
        int offsetLeft = icon.getWidth() / 4;

        // draw faded icon with clip bound
        if (!canvas.getClipBounds(drawRect)) {
            return;
        }
        if (!canvas.clipRect(drawRect)) {


            return;
        }
        int left = drawRect.left;
        int bottom = drawRect.bottom;
        int top = drawRect.top;
        iconPaint.setAlpha(alpha);

        canvas.drawBitmap(icon, left + offsetLeft, (bottom - top - offsetLeft) * 0.85f + top, iconPaint);
    }

    /**
     * Scale 0 keeps the original size; otherwise a 70-pixel icon with scale 2 becomes 245 pixels,
     * truncated to an int.
     */
    public static Bitmap scaleIcon(Bitmap rawIcon, float scale) {
        Log.d(tag, "icon scale is " + scale);
        Log.d(tag, "original icon's width is " + rawIcon.getWidth());
        Log.d(tag, "original icon's height is " + rawIcon.getHeight());

        Log.d(tag, "scaled icon's width is " + rawIcon.getWidth() * baseScale / scale);
        Log.d(tag, "scaled icon's height is " + rawIcon.getHeight() * baseScale / scale);

        Bitmap scaledIcon = Bitmap.createScaledBitmap(rawIcon,
                (int) (scale == 0 ? rawIcon.getWidth() : (rawIcon.getWidth() * baseScale / scale)), (int) (scale == 0 ? rawIcon.getHeight()
                        : (rawIcon.getHeight() * baseScale / scale)), false);
        return scaledIcon;
    }

}
