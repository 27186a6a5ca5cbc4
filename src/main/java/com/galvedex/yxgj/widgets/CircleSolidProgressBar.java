/*
 * Draws a filled pie-style progress indicator: a translucent disc with an opaque wedge over it
 * whose sweep follows the progress percentage. Every onDraw first recomputes center, radius and
 * sweep from the canvas size and current progress. It then paints background before foreground
 * with one shared Paint, so setProgress only has to store the value and request a redraw.
 */
package com.galvedex.yxgj.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实心圆形进度条
 *
 */
public class CircleSolidProgressBar extends View {
    private Paint paint;

    private int progress;               //进度
    private int colorBack;              //背景色
    private int colorFore;              //前景色

    private int angle;                  //前景弧度
    private int radius;                 //半径
    private int centerX, centerY;       //圆心

    public CircleSolidProgressBar(Context context) {
        this(context, null);
    }

    public CircleSolidProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSolidProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Shown until setProgress is called.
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
        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;
        // The smaller half-size keeps the disc inside the shorter side; a 200x120 canvas gives
        // center (100,60) and radius 60.
        radius = centerX < centerY ? centerX : centerY;
        // Integer math truncates: progress 28 gives 360*28/100 = 100 degrees.
        angle = 360 * progress / 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calc(canvas);
        drawBack(canvas);
        drawForeGround(canvas);
    }

    /**
     * 绘制背景
     */
    private void drawBack(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorBack);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * 绘制前景
     */
    private void drawForeGround(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorFore);
        RectF rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Starts at -90 degrees, the top, and sweeps clockwise; useCenter true closes the arc
        // through the center into a wedge.
        canvas.drawArc(rectF, -90, angle, true, paint);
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
