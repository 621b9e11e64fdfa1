/*
 * Works out a corner size from a shape's bounding rectangle.
 */
package unnamed;

import android.graphics.RectF;

public interface CornerSize {
    float getCornerSize(RectF bounds);
}
