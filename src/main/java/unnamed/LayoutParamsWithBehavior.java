/*
 * Margin layout params that also carry a CoordinatorBehavior, a reusable Rect and two drag flags:
 * allowDrag starts true and isDragging starts false. Each constructor forwards to the matching
 * MarginLayoutParams constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class LayoutParamsWithBehavior extends ViewGroup.MarginLayoutParams {
    public CoordinatorBehavior behavior;
    public final Rect tempRect = new Rect();
    public boolean allowDrag = true;
    public boolean isDragging = false;

    public LayoutParamsWithBehavior(int width, int height) {
        super(width, height);
    }

    public LayoutParamsWithBehavior(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public LayoutParamsWithBehavior(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }

    public LayoutParamsWithBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LayoutParamsWithBehavior(LayoutParamsWithBehavior layoutParams) {
        // The cast selects the plain LayoutParams constructor, so only width and height are
        // copied; margins, behavior and flags keep their defaults.
        super((ViewGroup.LayoutParams) layoutParams);
    }
}
