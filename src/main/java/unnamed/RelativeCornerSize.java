/*
 * Corner size given as a fraction of the shorter side of the bounds.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class RelativeCornerSize implements CornerSize {
    public final float relativeSize;

    public RelativeCornerSize(float relativeSize) {
        this.relativeSize = relativeSize;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelativeCornerSize)) {
            return false;
        }
        return this.relativeSize == ((RelativeCornerSize) obj).relativeSize;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        // For a 100 by 40 rectangle and 0.5, min gives 40 and the result is 20.
        return Math.min(bounds.width(), bounds.height()) * this.relativeSize;
    }

    @Override
    public final int hashCode() {
        // Hash of a one-element array: 31 plus the float's own hash.
        return Arrays.hashCode(new Object[]{Float.valueOf(this.relativeSize)});
    }
}
