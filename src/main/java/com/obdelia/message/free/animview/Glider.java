/*
 * Sets an easing method as a ValueAnimator's type evaluator, optionally registering easing
 * listeners on it, and returns the same animator for chaining.
 */
package com.obdelia.message.free.animview;

import android.animation.ValueAnimator;

public class Glider {

    public static ValueAnimator glide(BaseEasingMethod easingMethod, float duration, ValueAnimator valueAnimator) {
        return glide(easingMethod, duration, valueAnimator, null);
    }

    public static ValueAnimator glide(BaseEasingMethod easingMethod, float duration, ValueAnimator valueAnimator,
                                      BaseEasingMethod.EasingListener... easingListeners) {
            // The shorter overload passes null here, so listeners are added only when some are
            // given.
            if (easingListeners != null) {
                easingMethod.addEasingListeners(easingListeners);
            }

            valueAnimator.setEvaluator(easingMethod);
            return valueAnimator;
    }
}
