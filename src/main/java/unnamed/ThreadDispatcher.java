/*
 * Executor that either hands tasks to an ExecutorService, each wrapped in a DispatchRunnable, or
 * posts them to a handler on the main looper. Which of the two it does is fixed by the constructor
 * used.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ThreadDispatcher implements Executor {
    // 0: run on the given executor service, 1: post to the main thread
    public final int mode;
    public final Object target;

    public ThreadDispatcher() {
        this.mode = 1;
        this.target = new MainThreadHandler(Looper.getMainLooper());
    }

    @Override
    public final void execute(Runnable runnable) {
        // Every mode other than 0 falls through to the main-thread handler.
        switch (this.mode) {
            case 0:
                ((Executor) this.target).execute(new DispatchRunnable(16, runnable));
                return;
            default:
                ((MainThreadHandler) this.target).post(runnable);
                return;
        }
    }

    public ThreadDispatcher(ExecutorService executorService) {
        this.mode = 0;
        this.target = executorService;
    }
}
