/*
 * Executor that runs a submitted task during the next draw pass of an activity's window and can
 * then stop listening for draws. listenForDraw registers the draw listener only once. execute
 * stores the task and forces a redraw, and onDraw runs it. The listener is removed by posting this
 * object, whose run method does the removal.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executor;

public final class OnDrawExecutor implements ViewTreeObserver.OnDrawListener, Runnable, Executor {
    public boolean drawPending;
    /**
     * Set to 10000 ms after construction; once it has passed, a draw with no pending task
     * unregisters the listener.
     */
    public final long deadline;
    /**
     * Single slot: a second execute before the next draw replaces the first task.
     */
    public Runnable pending;
    public final AppCompatActivity owner;

    public OnDrawExecutor(AppCompatActivity activity) {
        this.owner = activity;
        this.deadline = SystemClock.uptimeMillis() + 10000;
        this.drawPending = false;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.pending = runnable;
        View decorView = this.owner.getWindow().getDecorView();
        if (this.drawPending) {
            // Force a redraw so the pending runnable runs in onDraw
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate();
                return;
            }
            decorView.postInvalidate();
            return;
        }
        decorView.postOnAnimation(new FragmentRunnable(7, this));
    }

    public final void listenForDraw(View view) {
        if (!this.drawPending) {
            this.drawPending = true;
            view.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override
    public final void onDraw() {
        Runnable runnable = this.pending;
        AppCompatActivity activity = this.owner;
        if (runnable != null) {
            runnable.run();
            this.pending = null;
            PgnWriter pgnWriter = activity.pgnWriter;
            boolean dirty = false;
            synchronized (pgnWriter.data) {
                if (pgnWriter.dirty) {
                    dirty = true;
                }
            }
            if (dirty) {
                this.drawPending = false;
                // The removal is posted rather than done here, because an OnDrawListener cannot be
                // removed while draw listeners are being dispatched.
                activity.getWindow().getDecorView().post(this);
            }
        } else if (SystemClock.uptimeMillis() > this.deadline) {
            this.drawPending = false;
            activity.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        this.owner.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
