/*
 * Accessibility delegate for RecyclerView item views, reached through owner. Each callback first
 * looks up a view-specific ViewDelegate in delegatesByView and forwards to it when one exists.
 * Otherwise it falls back to the base class or to the delegate field. Node info and actions also
 * check the RecyclerView: only while K() is false and a layout manager is set does the layout
 * manager's V run on the node, and only then is a view delegate consulted.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class RecyclerAccessibilityDelegate extends ViewDelegate {
    public final RecyclerViewAccessibilityHost owner;
    /**
     * Keys are item views and values their ViewDelegate; keys are held weakly, so this map alone
     * does not keep a view alive.
     */
    public final WeakHashMap delegatesByView = new WeakHashMap();

    public RecyclerAccessibilityDelegate(RecyclerViewAccessibilityHost recyclerViewAccessibilityHost) {
        this.owner = recyclerViewAccessibilityHost;
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        // Lookup uses the view itself, and a missing entry falls back to the delegate field.
        ViewDelegate viewDelegate = (ViewDelegate) this.delegatesByView.get(view);
        if (viewDelegate != null) {
            return viewDelegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
        }
        return this.delegate.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    @Override
    public final ArrayBuffer getAccessibilityNodeProvider(View view) {
        ViewDelegate viewDelegate = (ViewDelegate) this.delegatesByView.get(view);
        if (viewDelegate != null) {
            return viewDelegate.getAccessibilityNodeProvider(view);
        }
        // Without a view-specific delegate, the provider comes from the base class.
        return super.getAccessibilityNodeProvider(view);
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        ViewDelegate viewDelegate = (ViewDelegate) this.delegatesByView.get(view);
        if (viewDelegate != null) {
            viewDelegate.onInitializeAccessibilityEvent(view, accessibilityEvent);
        } else {
            super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, u0 accessibilityNodeInfoCompat) {
        // The view delegate receives the compat wrapper, while the fallback delegate receives the
        // framework node taken from it.
        AccessibilityNodeInfo accessibilityNodeInfo = accessibilityNodeInfoCompat.a;
        RecyclerViewAccessibilityHost recyclerViewAccessibilityHost = this.owner;
        RecyclerView recyclerView = recyclerViewAccessibilityHost.recyclerView;
        RecyclerView recyclerView2 = recyclerViewAccessibilityHost.recyclerView;
        // When K() is true or no layout manager is set, V is skipped and only the fallback
        // delegate fills the node, even if a view delegate is registered.
        if (!recyclerView.K() && recyclerView2.getLayoutManager() != null) {
            recyclerView2.getLayoutManager().V(view, accessibilityNodeInfoCompat);
            ViewDelegate viewDelegate = (ViewDelegate) this.delegatesByView.get(view);
            if (viewDelegate != null) {
                viewDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
                return;
            } else {
                this.delegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                return;
            }
        }
        this.delegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
    }

    @Override
    public final void onPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        ViewDelegate viewDelegate = (ViewDelegate) this.delegatesByView.get(view);
        if (viewDelegate != null) {
            viewDelegate.onPopulateAccessibilityEvent(view, accessibilityEvent);
        } else {
            super.onPopulateAccessibilityEvent(view, accessibilityEvent);
        }
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        // The lookup is keyed by the parent viewGroup, not by the child that raised the event.
        ViewDelegate viewDelegate = (ViewDelegate) this.delegatesByView.get(viewGroup);
        if (viewDelegate != null) {
            return viewDelegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
        }
        return this.delegate.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
    }

    @Override
    public final boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        RecyclerViewAccessibilityHost recyclerViewAccessibilityHost = this.owner;
        RecyclerView recyclerView = recyclerViewAccessibilityHost.recyclerView;
        RecyclerView recyclerView2 = recyclerViewAccessibilityHost.recyclerView;
        // Same gate as node info; outside it, the action goes straight to the base class and any
        // view delegate is skipped.
        if (!recyclerView.K() && recyclerView2.getLayoutManager() != null) {
            ViewDelegate viewDelegate = (ViewDelegate) this.delegatesByView.get(view);
            if (viewDelegate != null) {
                // A true from the view delegate, or from the base class when there is none, ends
                // the call; otherwise the result is false.
                if (viewDelegate.performAccessibilityAction(view, i, bundle)) {
                    return true;
                }
            } else if (super.performAccessibilityAction(view, i, bundle)) {
                return true;
            }
            LayoutInfo layoutInfo = recyclerView2.getLayoutManager().b.c;
            return false;
        }
        return super.performAccessibilityAction(view, i, bundle);
    }

    @Override
    public final void sendAccessibilityEvent(View view, int i) {
        // Event type i is passed on unchanged.
        ViewDelegate viewDelegate = (ViewDelegate) this.delegatesByView.get(view);
        if (viewDelegate != null) {
            viewDelegate.sendAccessibilityEvent(view, i);
        } else {
            super.sendAccessibilityEvent(view, i);
        }
    }

    @Override
    public final void sendAccessibilityEventUnchecked(View view, AccessibilityEvent accessibilityEvent) {
        ViewDelegate viewDelegate = (ViewDelegate) this.delegatesByView.get(view);
        if (viewDelegate != null) {
            viewDelegate.sendAccessibilityEventUnchecked(view, accessibilityEvent);
        } else {
            super.sendAccessibilityEventUnchecked(view, accessibilityEvent);
        }
    }
}
