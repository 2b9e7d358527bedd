/*
 * Stand-in for DashedCircularProgress: a layout that may hold the percent text and draws a dashed
 * ring filled to its value out of 100 in the progress colour. setValue moves there through an
 * animation that reports each step to the listener.
 */
package com.github.glomadrian.dashedcircularprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DashedCircularProgress extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progressColor = Color.DKGRAY;
    private float value;
    private ValueAnimator animator;
    private OnValueChangeListener valueChangeListener;

    public DashedCircularProgress(Context context, AttributeSet attrs) {
        // Custom XML attributes in attrs are never read in this stub, so the colours and the 0 to
        // 100 range stay fixed until a setter is called; the library reads them from its styleable
        // attributes.
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    public void setValue(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(value, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChange(value);
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(bounds, -90, 360 * value / 100, false, paint);
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }
}
