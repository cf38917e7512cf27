/*
 * Samples the scale of AnimationUtil's animations at chosen times. A helper initialises each
 * animation for a 100x100 view and parent and reads the X scale from the resulting matrix. A new
 * animation is built for every sample.
 */
package com.obbevel.common.animation;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The button pulse grows and comes back; the appear animation lasts as long as asked. */
@RunWith(RobolectricTestRunner.class)
public class AnimationUtilTest {

    /**
     * With a start time of 0, the millis argument is the time elapsed; values[MSCALE_X] holds the
     * horizontal scale factor.
     */
    private static float scaleAt(Animation animation, long millis) {
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(millis, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void theBulbGrowsThenShrinksBack() {
        assertEquals(1.0f, scaleAt(AnimationUtil.getBulbAnimation(), 0), 0.01f);
        // The bulb peaks at 1.2 at 100 ms and is back to 1.0 at 200 ms; halfway back, at 150 ms,
        // it is near 1.1 within 0.03.
        assertEquals(1.2f, scaleAt(AnimationUtil.getBulbAnimation(), 100), 0.01f);
        assertEquals(1.1f, scaleAt(AnimationUtil.getBulbAnimation(), 150), 0.03f);
        assertEquals(1.0f, scaleAt(AnimationUtil.getBulbAnimation(), 200), 0.01f);
        assertEquals(0.84f, scaleAt(AnimationUtil.getAntiBulbAnimation(), 100), 0.01f);
        assertEquals(1.0f, scaleAt(AnimationUtil.getAntiBulbAnimation(), 200), 0.01f);
        // Built with 300, 100 and 1.0, the peak of 1.2 comes at 300 ms.
        assertEquals(1.2f, scaleAt(AnimationUtil.getBulbAnimation(300, 100, 1.0), 300), 0.01f);
    }

    @Test
    public void theAppearAnimationTakesItsTime() {
        assertEquals(200, AnimationUtil.getAppearAnimation().computeDurationHint());
        // Built with 400 and 0f, the appear animation has a scale of 0.5 at 200 ms.
        assertEquals(0.5f, scaleAt(AnimationUtil.getAppearAnimation(400, 0f), 200), 0.01f);
    }
}
