/*
 * Text view that draws its own text, moving right to left by speed pixels per frame and starting
 * again from the right edge up to repeatTimes times, then hides itself. When not scrolling it
 * draws the text centered horizontally. initScrollTextView must run before the first draw, since
 * onDraw uses the paint it sets. Both drawing modes call invalidate, so onDraw repeats every
 * frame.
 */
package com.quatero.hedumeeting.ui.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;

import com.quatero.hedumeeting.R;

/**
 * Scrollable line setting.
 *
 */
public class MessageScrollView extends AppCompatTextView {
  private static final String TAG = "MessageScrollView";

  private float textLength = 0f;// 文本长度
  private float viewWidth = 0f;
  private float viewHeight = 0f;// dimen layout_height
  private float tx = 0f; // 字左边离屏幕左边的距离
  private float ty = 0f; // 字直轴到屏幕距

  private boolean isStarting = false;

  private Paint paint = null;// 绘图样式
  private String text = "";// 绘制内容

  private float speed;
  private int count;
  private int repeatTimes;

  public MessageScrollView(Context context) {
    super(context);
    init();
  }

  public MessageScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * 字幕移动参数初始化.
   *
   * @return void
   * @param wm Show message window management
   * @param txt String information for scrolling display
   * @param speed scrolling display speed
   * @param repeatCount Called repeat number
   */
  public void initScrollTextView(WindowManager wm, String txt, float speed, int repeatCount) {
    paint = this.getPaint();
    this.text = txt;
    this.speed = speed;
    this.repeatTimes = repeatCount;
    // Text width in pixels with the view's paint, used to detect when the text has fully left the
    // left edge.
    textLength = paint.measureText(text);
    viewWidth = getWidth();
    viewHeight = getResources().getDimensionPixelSize(R.dimen.sdk_message_overlay_height);
    // Before layout getWidth returns 0, so the display width is used instead.
    if (viewWidth == 0) {
      viewWidth = wm.getDefaultDisplay().getWidth();
    }
    tx = viewWidth;
    count = 0;

    Paint.FontMetrics fm = paint.getFontMetrics();
    // Ascent is negative, so this centers the baseline vertically: height 60, ascent -20 and
    // descent 5 give (60 - (-15)) / 2 = 37.5.
    ty = (viewHeight - (fm.descent + fm.ascent)) / 2;
    Log.i(TAG, "viewHeight = " + viewHeight + " viewWidth = " + viewWidth + " ty = " + ty);
  }

  /**
   * 开始字幕移动.
   *
   * @return void
   */
  public void starScroll() {
    isStarting = true;
    invalidate();
  }

  /**
   * 停止字幕移动.
   *
   * @return void
   */
  public void stopScroll() {
    isStarting = false;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (isStarting) {
      //字幕显示次数达到预设值，则自动结束
      if (count == repeatTimes) {
        this.setVisibility(GONE);
        return;
      }
      paint.setColor(Color.WHITE);
      canvas.drawText(text, tx, ty, paint);
      tx -= speed;
      // A pass ends once the text's right end passes the left edge: width 1000, speed 5 and text
      // 300 wide take 261 frames before tx drops below -300 and count increases.
      if (tx < -textLength) {
        tx = viewWidth;
        count++;
      }
      // Requesting the next frame here keeps the scroll moving without any timer.
      invalidate();
    } else {
      paint.setColor(Color.WHITE);
      // Centered start x: view width 1000 and text 300 wide give x = 350.
      float x = (viewWidth - textLength) / 2;
      canvas.drawText(text, x, ty, paint);
      invalidate();
    }
    // TextView's normal drawing runs after the custom text, so any text set with setText is drawn
    // as well.
    super.onDraw(canvas);
  }

  private void init() {
  }
}
