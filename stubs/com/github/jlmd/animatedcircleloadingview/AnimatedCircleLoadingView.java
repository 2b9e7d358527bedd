/*
 * Stand-in for AnimatedCircleLoadingView: once startDeterminate() is called, it draws a circle
 * filled to the percent that setPercent gives, with the percent in its middle.
 */
package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedCircleLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean started;
    private int percent;

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only marks the view as started; the library plays its loading animation from here on, while
     * this stub draws a still ring.
     */
    public void startDeterminate() {
        started = true;
        invalidate();
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        canvas.drawArc(bounds, -90, 360 * percent / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(stroke * 2);
        canvas.drawText(percent + "%", getWidth() / 2f, (getHeight() + stroke) / 2f, paint);
    }
}
