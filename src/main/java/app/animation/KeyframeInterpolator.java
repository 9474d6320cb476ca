/*
 * Maps inputs in [0, 1] onto evenly spaced keyframes by finding the enclosing segment and the
 * fraction inside it; inputs outside that range return 0 or 1.
 */
package app.animation;

import app.click.InputHelper;

import android.view.animation.Interpolator;

/**
 * An interpolator which interpolates between a given number of keyframes.
 */
public abstract class KeyframeInterpolator implements Interpolator {

    public final float stepSize;
    public final float[] keyframes;

    public KeyframeInterpolator(float[] keyframes) {
        this.keyframes = keyframes;
        this.stepSize = (float) 1 / (keyframes.length - 1);
    }

    @Override
    public final float getInterpolation(float normalizedInput) {
        if (normalizedInput >= 1) {
            return 1f;
        } else if (normalizedInput <= 0f) {
            return 0f;
        }

        // With five keyframes (stepSize 0.25), input 0.6 gives segment min(2, 3) = 2 and relative
        // value (0.6 - 0.5) / 0.25 = 0.4; the min keeps segmentIndex + 1 in bounds.
        final int segmentIndex = Math.min((int) (normalizedInput * (keyframes.length - 1)), keyframes.length - 2);
        final float relativeInputValue = (normalizedInput - segmentIndex * stepSize) / stepSize;

        return InputHelper.scaleAndOffset(keyframes[segmentIndex + 1], keyframes[segmentIndex], relativeInputValue, keyframes[segmentIndex]);
    }
}
