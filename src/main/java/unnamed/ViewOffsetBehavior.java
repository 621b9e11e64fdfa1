/*
 * Coordinator behavior that moves a child vertically by an offset that survives relayout: after
 * each layout it records the child's laid-out top and left in a ViewOffsetHelper and reapplies the
 * target offset. An offset set before the first layout waits in pendingOffset and is applied on
 * the next layout.
 */
package unnamed;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class ViewOffsetBehavior extends CoordinatorBehavior {
    public ViewOffsetHelper viewOffsetHelper;
    public int pendingOffset;

    public ViewOffsetBehavior() {
        this.pendingOffset = 0;
    }

    public ViewOffsetBehavior(int i) {
    }

    public void layoutChildDefault(final CoordinatorLayout coordinatorLayout, final View view, final int layoutDirection) {
        coordinatorLayout.r(view, layoutDirection);
    }

    @Override
    public boolean onLayoutChild(final CoordinatorLayout coordinatorLayout, final View view, final int layoutDirection) {
        this.layoutChildDefault(coordinatorLayout, view, layoutDirection);
        // The helper is bound to the first view laid out and kept for later layouts.
        if (this.viewOffsetHelper == null) {
            final ViewOffsetHelper viewOffsetHelper = new ViewOffsetHelper();
            viewOffsetHelper.view = view;
            this.viewOffsetHelper = viewOffsetHelper;
        }
        final ViewOffsetHelper viewOffsetHelper2 = this.viewOffsetHelper;
        final View view2 = (View)viewOffsetHelper2.view;
        // Recorded after layout, so applyOffsets measures the offset from this new position.
        viewOffsetHelper2.layoutTop = view2.getTop();
        viewOffsetHelper2.layoutLeft = view2.getLeft();
        this.viewOffsetHelper.applyOffsets();
        final int pendingOffset = this.pendingOffset;
        // A pending offset is applied once and then reset to 0, so it does not override offsets
        // set later; example: pending 30 with targetTop 0 moves the child down 30 px.
        if (pendingOffset != 0) {
            final ViewOffsetHelper viewOffsetHelper3 = this.viewOffsetHelper;
            if (viewOffsetHelper3.targetTop != pendingOffset) {
                viewOffsetHelper3.targetTop = pendingOffset;
                viewOffsetHelper3.applyOffsets();
            }
            this.pendingOffset = 0;
        }
        return true;
    }

    public final int getCurrentOffset() {
        final ViewOffsetHelper viewOffsetHelper = this.viewOffsetHelper;
        int targetTop;
        // Before the first layout no helper exists, so the offset reads 0.
        if (viewOffsetHelper != null) {
            targetTop = viewOffsetHelper.targetTop;
        }
        else {
            targetTop = 0;
        }
        return targetTop;
    }
}
