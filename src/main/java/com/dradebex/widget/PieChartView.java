/*
 * A view that draws a pie: a full red-toned disc, a light green slice sweeping clockwise from the
 * top for the set percentage, and a black outline. setPercentage stores the value as a fraction of
 * one and requests a redraw. The paints and bounds are built once in initPaints and reused on
 * every draw.
 */
package com.dradebex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieChartView extends View {
    private Paint slicePaint, backgroundPaint, borderPaint;
    private RectF bounds;

    private float percentage = 0;

    public PieChartView(Context context) {
        super(context);
        initPaints();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints()
    {

        setPadding(4, 4, 4, 4);

        slicePaint = new Paint();
        slicePaint.setColor(Color.argb(255, 200, 243, 206));
        slicePaint.setAntiAlias(true);
        slicePaint.setStyle(Paint.Style.FILL);
        slicePaint.setStrokeWidth(1.5f);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.argb(255, 255, 102, 102));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(1.5f);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(2f);

        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int w = this.getWidth();

        // Both sides use the width, so the pie is a square of the view's width regardless of its
        // height.
        bounds.set(0, 0, 0 + w, 0 + w);
        canvas.drawArc(bounds, -90, 360, true, backgroundPaint);

        if (percentage != 0) {
            // setPercentage(25) stores 0.25, which gives a 90 degree sweep starting from -90, the
            // top of the circle.
            float portion = percentage * 360;
            canvas.drawArc(bounds, -90, portion, true, slicePaint);
        }

        // Both halvings are integer division: with w 101 the centre is 50 and the outline radius
        // 49, which keeps the 2-pixel stroke inside the bounds.
        float radius = w / 2;
        canvas.drawCircle(radius, radius, (w - 2) / 2, borderPaint);
    }

    public void setPercentage(float percentage) {
        // The value is divided by 100, so 0 to 100 maps to 0 to 1 of the full circle.
        this.percentage = 1.0f * percentage / 100;
        invalidate();
    }
}
