/*
 * Checks that ViewTransformAnimation installs itself as the view's single animation and turns
 * property-style settings into its transformation matrix and alpha.
 */
package com.a.c.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTransformAnimationTest {

    /**
     * Maps one point through the matrix produced at time 0.
     */
    private static float[] map(ViewTransformAnimation animation, float x, float y) {
        Transformation transformation = new Transformation();
        animation.getTransformation(0, transformation);
        float[] point = {x, y};
        transformation.getMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void transformIsAppliedThroughTheViewsAnimation() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Left edge at 40 in a 100 by 100 box, so setX(100) means a translation of 100 − 40 = 60.
        view.layout(40, 0, 140, 100);
        ViewTransformAnimation animation = ViewTransformAnimation.getOrCreate(view);
        assertSame(animation, view.getAnimation());
        assertSame(animation, ViewTransformAnimation.getOrCreate(view));

        animation.setScaleX(2);
        animation.setX(100);
        assertEquals(60, animation.getTranslationX(), 0);
        assertEquals(100, animation.getX(), 0);
        // Pivot at the centre (50,50) and scale 2: x = 50 + (0 − 50) × 2 + 60 = 10, while y stays
        // 0.
        assertArrayEquals(new float[]{10, 0}, map(animation, 0, 0), 0.01f);

        animation.setPivotX(0);
        animation.setPivotY(0);
        animation.setScaleY(3);
        animation.setY(10);
        animation.setAlpha(0.5f);
        // Pivot at the origin: x = 20 × 2 + 60 = 100 and y = 5 × 3 + 10 = 25, the 10 coming from
        // setY(10) with top 0.
        assertArrayEquals(new float[]{100, 25}, map(animation, 20, 5), 0.01f);
        Transformation transformation = new Transformation();
        animation.getTransformation(0, transformation);
        assertEquals(0.5f, transformation.getAlpha(), 0);
    }
}
