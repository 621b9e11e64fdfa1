/*
 * Adapts an Android Handler to the Executor interface by posting each command to the handler's
 * queue. Every kind value behaves the same way.
 */
package unnamed;

import android.os.Handler;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final int kind;
    public final Handler handler;

    public HandlerExecutor(Handler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable command) {
        switch (kind) {
            case 0: {
                // A null command fails with NullPointerException before anything is posted.
                Objects.requireNonNull(command);
                // post returns false when the handler's looper is quitting; the command is then
                // rejected, not silently lost.
                if (!handler.post(command)) {
                    throw new RejectedExecutionException(handler + " is shutting down");
                }
                break;
            }
            default: {
                Objects.requireNonNull(command);
                if (!handler.post(command)) {
                    throw new RejectedExecutionException(handler + " is shutting down");
                }
                break;
            }
        }
    }
}
