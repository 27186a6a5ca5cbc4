/*
 * Draws a ring progress indicator: a translucent full ring, an opaque arc over it sized by the
 * progress percentage, and the percentage as centered text. Each onDraw recomputes all geometry
 * from the canvas size and progress, then draws ring, arc and text in that order with one shared
 * Paint. Each step resets the stroke width and style it needs, but the text takes the foreground
 * color left by the arc step, so that order matters.
 */
package com.galvedex.yxgj.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * 空心圆形进度条
 *
 */
public class CircleStrokeProgressBar extends View {

    private Paint paint;

    private int progress;               //进度
    private int colorBack;              //背景色
    private int colorFore;              //前景色

    private int angle;                  //前景弧度
    private int radius;                 //半径
    private int strokeCircle;           //1/8圆形画笔宽度
    private int strokeText;             //文字画笔宽度
    private int centerX, centerY;       //圆心

    private String percent;             //文字
    private int textBottom;             //文字底部高度
    private int textSize;               //字体大小

    public CircleStrokeProgressBar(Context context) {
        this(context, null);
    }

    public CircleStrokeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleStrokeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        progress = 28;
        colorBack = Color.parseColor("#4034C9FF");
        colorFore = Color.parseColor("#FF34C9FF");
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 初始化绘制参数
     *
     * @param canvas 画布
     */
    private void calc(Canvas canvas) {
        //中心点
        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;
        //半径
        radius = centerX < centerY ? centerX : centerY;
        //1/8圆形画笔宽度
        strokeCircle = radius / 8;
        // A stroke is centered on its path, so shrinking the radius by half the stroke keeps the
        // ring inside the view; a 200x200 canvas gives stroke 12 and radius 100 - 6 = 94, whose
        // outer edge lands at 100.
        radius = radius - strokeCircle / 2;
        //前景弧度
        angle = 360 * progress / 100;
        //百分比文字
        percent = String.format(Locale.CHINA, "%d%%", progress);
        //文字画笔宽度
        strokeText = 3;
        //字体大小
        textSize = radius / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calc(canvas);
        drawBack(canvas);
        drawForeGround(canvas);
        drawText(canvas);
    }

    /**
     * 绘制背景
     */
    private void drawBack(Canvas canvas) {
        paint.setStrokeWidth(strokeCircle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorBack);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * 绘制前景
     */
    private void drawForeGround(Canvas canvas) {
        paint.setStrokeWidth(strokeCircle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorFore);
        RectF rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // useCenter false draws only the arc stroke, not a wedge; it starts at the top and sweeps
        // clockwise.
        canvas.drawArc(rectF, -90, angle, false, paint);
    }

    /**
     * 绘制文字
     */
    private void drawText(Canvas canvas) {
        paint.setStrokeWidth(strokeText);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        // With ascent negative, centerY - (descent + ascent) / 2 places the baseline so the middle
        // of the text's ascent-to-descent box lands on centerY; textSize is radius / 2, so radius
        // 94 gives 47.
        textBottom = (int) (paint.descent() + paint.ascent());
        canvas.drawText(percent, centerX, centerY - textBottom / 2f, paint);
    }

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
