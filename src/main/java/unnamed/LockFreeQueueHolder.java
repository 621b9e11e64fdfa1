/*
 * Holds the current segment of a lock-free task queue and moves to a successor segment whenever
 * the current one reports that it is frozen. Each operation reads the segment with a volatile
 * Unsafe load and calls the segment's own method. On a frozen result it swings the field to
 * cur.next() and loops, so callers only see success, empty or closed. size reads the segment's
 * packed state word directly.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public class LockFreeQueueHolder {

    /**
     * Both an updater and a raw offset exist for the same field; the methods here read and swap
     * through the offset.
     */
    public static final AtomicReferenceFieldUpdater curUpdater;
    public static final long curOffset;
    /**
     * The first segment starts with room for eight tasks; larger segments appear only through
     * next().
     */
    private volatile Object _cur$volatile = new LockFreeTaskQueueCore(8, false);

    static {
        // Any reflection failure is rethrown unchanged, which makes the class fail to initialize.
        try {
            curUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueueHolder.class, Object.class, "_cur$volatile");
            curOffset = UnsafeAccess.unsafe.objectFieldOffset(LockFreeQueueHolder.class.getDeclaredField("_cur$volatile"));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns true once the task is stored and false if the queue is closed; it never blocks.
     */
    public final boolean addLast(Runnable element) {
        while (true) {
            LockFreeTaskQueueCore cur;

            curUpdater.getClass();
            Unsafe unsafe = UnsafeAccess.unsafe;
            long offset = curOffset;

            cur = (LockFreeTaskQueueCore) unsafe.getObjectVolatile(this, offset);

            // 0 means added, 1 means this segment is frozen and a successor must be used, 2 means
            // closed; any other value just retries.
            int state = cur.addLast(element);

            if (state == 0) return true;
            else if (state == 1) {
                LockFreeTaskQueueCore next = cur.next();
                // Retry the swap while the frozen core is still installed
                Unsafe unsafe2;
                // The loop ends when this thread's swap succeeds or another thread has already
                // replaced cur, so each thread advances the field at most one step per pass.
                do {
                    unsafe2 = UnsafeAccess.unsafe;
                } while (!unsafe2.compareAndSwapObject(this, curOffset, cur, next)
                        && unsafe2.getObjectVolatile(this, offset) == cur);
            } else if (state == 2) return false;
        }
    }

    /**
     * Repeats until a segment accepts the close, advancing past frozen segments in the same way as
     * addLast.
     */
    public final void close() {
        while (true) {
            LockFreeTaskQueueCore cur;

            curUpdater.getClass();
            Unsafe unsafe = UnsafeAccess.unsafe;
            long offset = curOffset;

            cur = (LockFreeTaskQueueCore) unsafe.getObjectVolatile(this, offset);

            if (cur.close()) break;
            LockFreeTaskQueueCore next = cur.next();

            Unsafe unsafe2;
            do {
                unsafe2 = UnsafeAccess.unsafe;
            } while (!unsafe2.compareAndSwapObject(this, curOffset, cur, next)
                    && unsafe2.getObjectVolatile(this, offset) == cur);
        }
    }

    /**
     * Unsynchronized snapshot, so the count can be stale under concurrent use.
     */
    public final int size() {
        curUpdater.getClass();
        LockFreeTaskQueueCore cur = (LockFreeTaskQueueCore) UnsafeAccess.unsafe.getObjectVolatile(this, curOffset);
        cur.getClass();

        // The low 30 bits hold the head index and bits 30 to 59 the tail. The mask is applied to
        // the difference, so a wrapped tail still counts right: head 0x3ffffffe and tail 1 give (1
        // - 0x3ffffffe) & 0x3fffffff = 3.
        long state = LockFreeTaskQueueCore.stateUpdater.get(cur);

        // Tail index minus head index, both packed into the state word
        return 0x3fffffff & ((int) ((0xfffffffc0000000L & state) >> 30)) - ((int) (0x3fffffff & state));

    }

    /**
     * Returns whatever the segment yields, including null, unless it is the frozen marker; in that
     * case the holder advances and tries the next segment.
     */
    public final Object removeFirstOrNull() {
        while (true) {
            LockFreeTaskQueueCore cur;

            curUpdater.getClass();
            Unsafe unsafe = UnsafeAccess.unsafe;
            long offset = curOffset;

            cur = (LockFreeTaskQueueCore) unsafe.getObjectVolatile(this, offset);

            Object result = cur.removeFirstOrNull();
            if (result != LockFreeTaskQueueCore.REMOVE_FROZEN) return result;
            else {
                LockFreeTaskQueueCore next = cur.next();
                Unsafe unsafe2;
                do {
                    unsafe2 = UnsafeAccess.unsafe;
                } while (!unsafe2.compareAndSwapObject(this, curOffset, cur, next)
                        && unsafe2.getObjectVolatile(this, offset) == cur);
            }
        }
    }

    /**
     * The unchecked cast lets a checked Throwable escape without wrapping, and the declared return
     * type lets callers write throw rethrow(t) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
