/*
 * A Future that also takes listeners, each with the Executor to run it on.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture extends Future {
    void addListener(final Runnable listener, final Executor executor);
}
