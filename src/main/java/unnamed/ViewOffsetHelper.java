/*
 * Used two ways. As an offset holder, view is a View, layoutTop and layoutLeft are its laid-out
 * position and targetTop is the wanted top offset. As a list of prefetch positions, view is an int
 * array of position and distance pairs and targetTop counts the pairs. updateLayoutState resets
 * that list and lets the RecyclerView's prefetch layout fill it through addPositionOffset, passing
 * layoutTop and layoutLeft on for adjacent collection.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

public final class ViewOffsetHelper
{
    public Object view;
    public int layoutTop;
    public int targetTop;
    public int layoutLeft;

    /**
     * Both arguments must be non-negative. Storage starts at 4 ints (2 pairs) filled with -1 and
     * doubles when full: with 2 pairs stored, index = 4 reaches length 4, so 8 ints are allocated.
     * Slots added by growth start at 0, not -1.
     */
    public void addPositionOffset(final int layoutPosition, final int pixelDistance) {
        if (layoutPosition < 0) {
            Checks.illegalArgument("Layout positions must be non-negative");
            return;
        }
        if (pixelDistance < 0) {
            Checks.illegalArgument("Pixel distance must be non-negative");
            return;
        }
        final int targetTop = this.targetTop;
        // Each pair takes two ints, so pair number targetTop starts at index targetTop * 2.
        final int index = targetTop * 2;
        final int[] array = (int[])this.view;
        if (array == null) {
            final int[] fresh = new int[4];
            this.view = fresh;
            Arrays.fill(fresh, -1);
        }
        else if (index >= array.length) {
            final int[] array2 = new int[targetTop * 4];
            System.arraycopy(array, 0, this.view = array2, 0, array.length);
        }
        final int[] positions = (int[])this.view;
        positions[index] = layoutPosition;
        positions[index + 1] = pixelDistance;
        this.targetTop++;
    }

    public void updateLayoutState(final RecyclerView recyclerView, final boolean b) {
        // Resetting the count and filling with -1 clears the previous pass while keeping the
        // array.
        this.targetTop = 0;
        final int[] array = (int[])this.view;
        if (array != null) {
            Arrays.fill(array, -1);
        }
        final PrefetchLayout n = recyclerView.n;
        if (recyclerView.m != null && n != null && n.prefetchEnabled) {
            if (b) {
                if (!recyclerView.e.hasPendingUpdates()) {
                    n.collectInitialPositions(recyclerView.m.getItemCount(), this);
                }
            }
            else if (!recyclerView.K()) {
                n.collectAdjacentPositions(this.layoutTop, this.layoutLeft, recyclerView.f0, this);
            }
            final int targetTop = this.targetTop;
            // Remembers the largest count seen and whether it came from the initial collection,
            // and only then asks for a cache size update.
            if (targetTop > n.maxPrefetchCount) {
                n.maxPrefetchCount = targetTop;
                n.maxFromInitial = b;
                recyclerView.c.updateCacheSize();
            }
        }
    }

    public void applyOffsets() {
        final View view = (View)this.view;
        // Moves by the target minus the current shift from layoutTop, so calling it again changes
        // nothing; example: layoutTop 100, top now 110, targetTop 20 moves down 10 to 120.
        ViewStateCache.offsetVertical(view, this.targetTop - (view.getTop() - this.layoutTop));
        // The horizontal target is always 0, so the view is put back at layoutLeft.
        ViewStateCache.offsetHorizontal(view, 0 - (view.getLeft() - this.layoutLeft));
    }
}
