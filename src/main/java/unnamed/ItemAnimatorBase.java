/*
 * Base for RecyclerView item animators that keeps add, remove, move and change durations, plus a
 * listener whose RecyclerView removeAnimatingView works on. recycleViewIfUnused passes a valid
 * holder without flag 4 to its owner RecyclerView. removeAnimatingView takes a holder's view out
 * of the RecyclerView's children and recycles the holder when it was removed. Otherwise it removes
 * the view only if it is temporarily detached. Subclasses supply the change animation, ending
 * animations and the running check.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class ItemAnimatorBase {
    public RecyclerCallback listener;
    public ArrayList finishedListeners;
    public long addDuration;
    public long removeDuration;
    public long moveDuration;
    public long changeDuration;

    public static void recycleViewIfUnused(CoordinatorBehavior coordinatorBehavior) {
        int i = coordinatorBehavior.flags;
        // Invalid holders, holders with flag 4 set and holders with no owner are all left alone.
        if (!coordinatorBehavior.isInvalid() && (i & 4) == 0) {
            RecyclerView recyclerView = coordinatorBehavior.ownerRecyclerView;
            if (recyclerView != null) {
                recyclerView.F(coordinatorBehavior);
            }
        }
    }

    public final void removeAnimatingView(CoordinatorBehavior coordinatorBehavior) {
        RecyclerCallback recyclerCallback = this.listener;
        if (recyclerCallback != null) {
            RecyclerView recyclerView = recyclerCallback.recyclerView;
            boolean removed = true;
            // The holder becomes recyclable again first, and a holder with flag 16 set stops right
            // after its shadow links are cleared.
            coordinatorBehavior.setIsRecyclable(true);
            View view = coordinatorBehavior.itemView;
            if (coordinatorBehavior.shadowedHolder != null && coordinatorBehavior.shadowingHolder == null) {
                coordinatorBehavior.shadowedHolder = null;
            }
            coordinatorBehavior.shadowingHolder = null;
            if ((coordinatorBehavior.flags & 16) != 0) {
                return;
            }
            LayoutInfo layoutInfo = recyclerView.c;
            recyclerView.c0();
            ChildViewHelper childViewHelper = recyclerView.f;
            LayoutState layoutState = (LayoutState) childViewHelper.bucket;
            RecyclerCallback callback = (RecyclerCallback) childViewHelper.callback;
            int index = callback.recyclerView.indexOfChild(view);
            // A view that isn't a child is only unhidden but still counts as removed, while a
            // child is removed only if its bit in the bucket is set.
            if (index == -1) {
                childViewHelper.unhideView(view);
            } else if (layoutState.get(index)) {
                layoutState.remove(index);
                childViewHelper.unhideView(view);
                callback.removeViewAt(index);
            } else {
                removed = false;
            }
            if (removed) {
                CoordinatorBehavior removedHolder = RecyclerView.I(view);
                layoutInfo.unscrapView(removedHolder);
                layoutInfo.recycleViewHolder(removedHolder);
            }
            // d0 receives !removed and pairs with the c0 call made before the child lookup.
            recyclerView.d0(!removed);
            if (removed || !coordinatorBehavior.isTmpDetached()) {
                return;
            }
            recyclerView.removeDetachedView(view, false);
        }
    }

    public abstract boolean animateChange(CoordinatorBehavior coordinatorBehavior, CoordinatorBehavior coordinatorBehavior2, ItemHolderInfo itemHolderInfo, ItemHolderInfo itemHolderInfo2);

    public abstract void endAnimation(CoordinatorBehavior coordinatorBehavior);

    public abstract void endAllAnimations();

    public abstract boolean isRunning();
}
