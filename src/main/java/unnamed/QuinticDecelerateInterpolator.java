/*
 * Ease-out curve returning 1 + (t - 1)^5, ignoring mode: 0 maps to 0, 1 maps to 1, and 0.5 maps to
 * 0.96875.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class QuinticDecelerateInterpolator implements Interpolator {
    public final int mode;

    public QuinticDecelerateInterpolator(int mode) {
        this.mode = mode;
    }

    @Override
    public final float getInterpolation(float input) {
        switch (mode) {
            default:
                input -= 1.0f;
                return 1.0f + (input * input * input * input * input);
        }
    }
}
