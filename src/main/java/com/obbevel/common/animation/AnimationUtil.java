/*
 * Builds scale animations centred on the view itself, wrapped in AnimationSet so callers always
 * get one Animation to start. There are two kinds: a two-step "bulb" pulse that grows or shrinks
 * and then returns to normal size, and an "appear" scale up from a start factor to full size that
 * can optionally loop back and forth. The no-argument getters only supply the default timings and
 * factors to the parameterised overloads.
 */
package com.obbevel.common.animation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class AnimationUtil {

    private static final long fAppearAnimationDuration = 200;
    private static final long fUpAnimationDuration = 100;
    private static final long fDownAnimationDuration = 100;


    /**
     * With a factor of 0.7 the first step goes to 0.84 rather than 1.2, so the view briefly
     * shrinks before returning to normal.
     */
    public static Animation getAntiBulbAnimation() {
        return getBulbAnimation(fDownAnimationDuration, fUpAnimationDuration, 0.7);
    }

    public static Animation getAppearAnimation() {
        return getAppearAnimation(fAppearAnimationDuration, 0f);
    }

    public static Animation getAppearAnimationInfinite() {
        return getAppearAnimation(fAppearAnimationDuration, 0f, true);
    }

    public static Animation getBulbAnimation() {
        return getBulbAnimation(fDownAnimationDuration, fUpAnimationDuration, 1.0);
    }

    public static Animation getAppearAnimation(long duration, float start) {
        return getAppearAnimation(duration, start, false);
    }

    /**
     * The peak scale is coeff times 1.2. For coeff 1.0 the view grows to 1.2 over downTime. The
     * second animation then starts at downTime and scales by 1/1.2 (about 0.833) over upTime, so
     * the product returns to 1.
     */
    public static Animation getBulbAnimation(long downTime, long upTime, double coeff) {
        float deltaSize = (float) (coeff * 1.2f);

        Animation first = new ScaleAnimation(1f, deltaSize, 1f, deltaSize, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        first.setDuration(downTime);
        // The set composes both scales, so the second one undoes the first once it is over.
        Animation second = new ScaleAnimation(1f, 1f / deltaSize, 1f, 1f / deltaSize, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        second.setStartOffset(downTime);
        second.setDuration(upTime);

        // Passing false lets each child keep its own default interpolator instead of sharing the
        // set's.
        AnimationSet result = new AnimationSet(false);
        result.addAnimation(first);
        result.addAnimation(second);
        return result;
    }

    public static Animation getAppearAnimation(long duration, float start, boolean infinity) {
        Animation a = new ScaleAnimation(start, 1f, start, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(duration);

        // The looping variant ignores the given duration and uses 300 ms per pass. With REVERSE it
        // grows from start to 1 and then shrinks back, endlessly.
        if (infinity) {
            a.setDuration(300);
            a.setRepeatCount(Animation.INFINITE);
            a.setRepeatMode(Animation.REVERSE);
        }

        AnimationSet result = new AnimationSet(false);
        result.addAnimation(a);
        return result;
    }

    public static float getDefaultLength() {
        return 200;
    }

}
