/*
 * Node of a lock-free doubly linked chain whose next and prev links are volatile fields changed
 * through compare-and-set updaters. A null next marks a tail that may still take a successor. The
 * CLOSED marker means no successor will ever be added, and getNext reports it as null. Subclasses
 * decide when a node counts as removed. removeDeleted then splices the nearest live predecessor
 * onto the first live successor.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public abstract class LockFreeLinkedNode {
    private volatile Object _next$volatile;
    private volatile Object _prev$volatile;
    public static final AtomicReferenceFieldUpdater PREV_UPDATER;
    public static final long PREV_OFFSET;
    public static final AtomicReferenceFieldUpdater NEXT_UPDATER;
    public static final long NEXT_OFFSET;

    public abstract boolean isRemoved();

    static {
        // If either field cannot be resolved, the failure is rethrown unchanged through a generic
        // cast, so the class fails to load.
        try {
            NEXT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeLinkedNode.class, Object.class, "_next$volatile");
            Unsafe unsafe = UnsafeAccess.unsafe;
            NEXT_OFFSET = unsafe.objectFieldOffset(LockFreeLinkedNode.class.getDeclaredField("_next$volatile"));
            PREV_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeLinkedNode.class, Object.class, "_prev$volatile");
            PREV_OFFSET = unsafe.objectFieldOffset(LockFreeLinkedNode.class.getDeclaredField("_prev$volatile"));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public LockFreeLinkedNode(final FragmentRef prevRef) {
        super();
        // prev is seeded from the argument and next starts null.
        this._prev$volatile = prevRef;
    }

    public final Object getNextRaw() {
        return NEXT_UPDATER.get(this);
    }

    public final void clearPrev() {
        PREV_UPDATER.set(this, null);
    }

    public final LockFreeLinkedNode getPrev() {
        Object prev = PREV_UPDATER.get(this);
        return (LockFreeLinkedNode) prev;
    }

    /**
     * Walks backwards along prev links past every removed node. It returns the first live one, or
     * null when the chain runs out.
     */
    public final LockFreeLinkedNode findNextLive() {
        Object prevObj = getPrev();
        LockFreeLinkedNode prevNode = (LockFreeLinkedNode) prevObj;

        while (prevNode != null && prevNode.isRemoved()) {
            Object newPrevObj = PREV_UPDATER.get(prevNode);
            prevNode = (LockFreeLinkedNode) newPrevObj;
        }
        return prevNode;
    }

    public final LockFreeLinkedNode getNext() {
        final Object next = this.getNextRaw();
        return next == ExportFile.CLOSED ? null : (LockFreeLinkedNode) next;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * Succeeds only by swapping null for CLOSED. The loop retries only while next is still null,
     * so it returns false once a successor or the marker is in place.
     */
    public final boolean markClosed() {
        final Marker closed = ExportFile.CLOSED;
        do {
            if (NEXT_UPDATER.compareAndSet(this, null, closed)) {
                return true;
            }
        } while (NEXT_UPDATER.get(this) == null);
        return false;
    }

    public final void removeDeleted() {
        // A tail node, whose next is null or CLOSED, has nothing to splice.
        if (this.getNext() == null) {
            return;
        }
        retry:
        while (true) {
            final LockFreeLinkedNode prev = this.findNextLive();
            final LockFreeLinkedNode next = this.getNext();
            LockFreeLinkedNode val = next;
            // Skip removed successors, stopping at the last one if the chain ends
            while (val.isRemoved()) {
                final LockFreeLinkedNode following = val.getNext();
                if (following == null) {
                    break;
                }
                val = following;
            }
            while (true) {
                final Object oldPrev = PREV_UPDATER.get(val);
                // A successor whose prev is already null keeps null; any other successor gets the
                // live predecessor found above.
                final Object newPrev = oldPrev == null ? null : (Object) prev;
                if (LockFreeLinkedNode.PREV_UPDATER.compareAndSet(val, oldPrev, newPrev)) {
                    if (prev != null) {
                        LockFreeLinkedNode.NEXT_UPDATER.set(prev, val);
                    }
                    // If the chosen successor is itself removed and not the tail, or the
                    // predecessor was removed in the meantime, the splice restarts with fresh
                    // neighbours.
                    if (val.isRemoved() && val.getNext() != null || prev != null && prev.isRemoved()) {
                        continue retry;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Installs the successor only while next is null. An existing successor or the CLOSED marker
     * makes it return false, and a lost race simply re-reads next.
     */
    public final boolean setNextIfAbsent(final Callback next) {
        while (true) {
            final AtomicReferenceFieldUpdater nextUpdater = NEXT_UPDATER;
            final Object nextObj = nextUpdater.get(this);

            if (nextObj != null) {
                return false;
            }

            if (NEXT_UPDATER.compareAndSet(this, nextObj, next)) {
                return true;
            }
        }
    }
}
