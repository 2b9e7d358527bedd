package com.a.c.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Applies rotation, scale, translation and alpha to a view through a zero-length, fill-after animation.
 */
public final class ViewTransformAnimation extends Animation
{
    /**
     * True below API level 11. The level is parsed from the string form of the SDK version, so a
     * non-numeric value would throw during class initialisation.
     */
    public static final boolean preHoneycomb = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;
    
    /**
     * The keys are weak, so a collected view drops its entry. Each value holds its view only
     * weakly, so the entry does not keep its own key alive.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> animatorsByView = new WeakHashMap<View, ViewTransformAnimation>();

    public static ViewTransformAnimation getOrCreate(final View view)
    {
        ViewTransformAnimation animation = animatorsByView.get(view);
        // A fresh instance is made when the view's animation has been replaced by something else.
        // That instance starts from default transform values, not from the old instance's state.
        if (animation == null || animation != view.getAnimation())
        {
            animation = new ViewTransformAnimation(view);
            animatorsByView.put(view, animation);
        }
        return animation;
    }
    
    private ViewTransformAnimation(final View view)
    {
        // Zero duration plus fill-after keeps the transformation applied after the animation ends.
        // applyTransformation rebuilds it from the fields each time it runs.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }
    
    private final Camera camera = new Camera();

    private boolean pivotSet;
    private float pivotX, pivotY;
    private float rotationX, rotationY, rotationZ;
    private float alpha = 1f;
    private float translationX, translationY;
    private float scaleX = 1f, scaleY = 1f;
    /**
     * Held weakly because the view holds this animation, and the map must not keep the view alive
     * through its value.
     */
    private final WeakReference<View> viewRef;

    private final RectF oldBounds = new RectF();
    private final RectF newBounds = new RectF();
    private final Matrix matrix = new Matrix();

    /**
     * The order is: camera rotation about the pivot, then scale about the pivot, then translation.
     * The pivot defaults to the view centre until a pivot setter is called.
     */
    private void buildMatrix(final Matrix matrix, final View view)
    {
        final float width = view.getWidth(), height = view.getHeight();
        final float pivotX = pivotSet? this.pivotX: width / 2;
        final float pivotY = pivotSet? this.pivotY: height / 2;
        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;
        if (rotationX != 0 || rotationY != 0 || rotationZ != 0)
        {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Moves the pivot to the origin before rotating and back afterwards, so the rotation
            // turns about the pivot.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        final float scaleX = this.scaleX;
        final float scaleY = this.scaleY;
        if (scaleX != 1f || scaleY != 1f)
        {
            matrix.postScale(scaleX, scaleY);
            // Scaling happens about the origin, then this shift keeps the pivot fixed. Example:
            // width 100, pivotX 50, scaleX 2 gives a shift of -(0.5 * 100) = -50, so the pivot
            // maps to 100 - 50 = 50.
            matrix.postTranslate(-(pivotX / width) * (scaleX * width - width), -(pivotY / height) * (scaleY * height - height));
        }
        matrix.postTranslate(translationX, translationY);
    }
    
    /**
     * Produces the transformed view rectangle in the parent's coordinates. It reuses the shared
     * matrix field, so calls must not overlap.
     */
    private void computeBounds(final RectF bounds, final View view)
    {
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        final Matrix m = matrix;
        m.reset();
        buildMatrix(m, view);
        m.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());
        // Normalises the rectangle so that left <= right and top <= bottom.
        if (bounds.right < bounds.left)
        {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top)
        {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }
    
    private void saveOldBounds()
    {
        final View view = viewRef.get();
        if (view != null) computeBounds(oldBounds, view);
    }

    /**
     * Setters call saveOldBounds before a change and this method after it. The union of the old
     * and new areas is invalidated so the old position is redrawn too.
     */
    private void invalidateBounds()
    {
        final View view = viewRef.get();
        // A detached or collected view has nothing to invalidate.
        if (view == null || view.getParent() == null) return;
        final RectF newBounds = this.newBounds;
        computeBounds(newBounds, view);
        newBounds.union(oldBounds);
        ((View) view.getParent()).invalidate((int) Math.floor(newBounds.left), (int) Math.floor(newBounds.top),
            (int) Math.ceil(newBounds.right), (int) Math.ceil(newBounds.bottom));
    }
    
    public float getAlpha()
    {
        return alpha;
    }

    public void setAlpha(final float value)
    {
        // Alpha does not move the bounds, so invalidating the view itself is enough.
        if (alpha == value) return;
        alpha = value;
        final View view = viewRef.get();
        if (view != null) view.invalidate();
    }
    
    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation)
    {
        final View view = viewRef.get();
        if (view == null) return;
        transformation.setAlpha(alpha);
        buildMatrix(transformation.getMatrix(), view);
    }

    public float getPivotX()
    {
        return pivotX;
    }

    public void setPivotX(final float value)
    {
        // The first call always goes through, even with value 0, because it switches both axes
        // from the centre default to the explicit pivot.
        if (pivotSet && pivotX == value) return;
        saveOldBounds();
        pivotSet = true;
        pivotX = value;
        invalidateBounds();
    }

    public float getPivotY()
    {
        return pivotY;
    }

    public void setPivotY(final float value)
    {
        if (pivotSet && pivotY == value) return;
        saveOldBounds();
        pivotSet = true;
        pivotY = value;
        invalidateBounds();
    }
    
    public float getRotationZ()
    {
        return rotationZ;
    }
    
    public void setRotationZ(final float value)
    {
        if (rotationZ == value) return;
        saveOldBounds();
        rotationZ = value;
        invalidateBounds();
    }

    public float getRotationX()
    {
        return rotationX;
    }
    
    public void setRotationX(final float value)
    {
        if (rotationX == value) return;
        saveOldBounds();
        rotationX = value;
        invalidateBounds();
    }
    
    public float getRotationY()
    {
        return rotationY;
    }
    
    public void setRotationY(final float value)
    {
        if (rotationY == value) return;
        saveOldBounds();
        rotationY = value;
        invalidateBounds();
    }
    
    public float getScaleX()
    {
        return scaleX;
    }
    
    public void setScaleX(final float value)
    {
        if (scaleX == value) return;
        saveOldBounds();
        scaleX = value;
        invalidateBounds();
    }

    public float getScaleY()
    {
        return scaleY;
    }
    
    public void setScaleY(final float value)
    {
        if (scaleY == value) return;
        saveOldBounds();
        scaleY = value;
        invalidateBounds();
    }

    public int getScrollX()
    {
        final View view = viewRef.get();
        if (view == null) return 0;
        return view.getScrollX();
    }
    
    public void setTranslationX(final float value)
    {
        if (translationX == value) return;
        saveOldBounds();
        translationX = value;
        invalidateBounds();
    }

    public int getScrollY()
    {
        final View view = viewRef.get();
        if (view == null) return 0;
        return view.getScrollY();
    }
    
    public void setTranslationY(final float value)
    {
        if (translationY == value) return;
        saveOldBounds();
        translationY = value;
        invalidateBounds();
    }
    
    public float getTranslationX()
    {
        return translationX;
    }
    
    /**
     * Converts a position in the parent to a translation from the layout left. Example: left 40,
     * value 100 gives translationX 60.
     */
    public void setX(final float value)
    {
        final View view = viewRef.get();
        if (view != null) setTranslationX(value - view.getLeft());
    }
    
    public float getTranslationY()
    {
        return translationY;
    }

    public void setY(final float value)
    {
        final View view = viewRef.get();
        if (view != null) setTranslationY(value - view.getTop());
    }
    
    public float getX()
    {
        final View view = viewRef.get();
        return view == null? 0: view.getLeft() + translationX;
    }

    public float getY()
    {
        final View view = viewRef.get();
        return view == null? 0: view.getTop() + translationY;
    }
}
