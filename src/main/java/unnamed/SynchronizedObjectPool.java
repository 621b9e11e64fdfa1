/*
 * SimplePool made usable from several threads by holding a private lock around both acquire and
 * release. acquire returns null when the pool is empty.
 */
package unnamed;

import androidx.core.util.Pools;

public final class SynchronizedObjectPool extends Pools.SimplePool<Object> {
    public final Object lock = new Object();

    public SynchronizedObjectPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public final Object acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }

    @Override
    public final boolean release(Object instance) {
        synchronized (this.lock) {
            return super.release(instance);
        }
    }
}
