/*
 * Runs an action once, just before the view's next draw, then unregisters itself. It also listens
 * for attach changes to keep its ViewTreeObserver current. On detach it removes itself without
 * running the action.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class OneShotPreDrawListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final View anchorView;
    public ViewTreeObserver observer;
    public final Runnable action;

    public OneShotPreDrawListener(View view, Runnable runnable) {
        this.anchorView = view;
        this.observer = view.getViewTreeObserver();
        this.action = runnable;
    }

    /**
     * Registers for both callbacks; a null view throws NullPointerException.
     */
    public static void install(View view, Runnable runnable) {
        if (view != null) {
            OneShotPreDrawListener listener = new OneShotPreDrawListener(view, runnable);
            view.getViewTreeObserver().addOnPreDrawListener(listener);
            view.addOnAttachStateChangeListener(listener);
            return;
        }
        throw new NullPointerException("view == null");
    }

    @Override
    public final boolean onPreDraw() {
        // The saved observer may have died since registration, so the view's current observer is
        // used instead. Removing a listener from a dead observer would throw.
        boolean isAlive = this.observer.isAlive();
        View anchor = this.anchorView;
        if (isAlive) {
            this.observer.removeOnPreDrawListener(this);
        } else {
            anchor.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        anchor.removeOnAttachStateChangeListener(this);
        // The listener unregisters before the action runs, and returning true lets the pending
        // draw go ahead.
        this.action.run();
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        this.observer = view.getViewTreeObserver();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        boolean isAlive = this.observer.isAlive();
        View anchor = this.anchorView;
        if (isAlive) {
            this.observer.removeOnPreDrawListener(this);
        } else {
            anchor.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        anchor.removeOnAttachStateChangeListener(this);
    }
}
