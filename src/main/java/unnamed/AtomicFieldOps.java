/*
 * Adapts five field updaters to the atomic node operations declared by ParcelWriter, so callers
 * change node links and values without knowing which updater does the work. The updaters are
 * supplied once at construction. The two setters do ordered lazy writes, and the three cas methods
 * delegate to CompatUtils.compareAndSet and report whether the swap happened.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicFieldOps extends ParcelWriter {

    /**
     * Each updater must target the field and holder type that the method using it passes in; the
     * constructor does not check this.
     */
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;
    public final AtomicReferenceFieldUpdater headUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;

    public AtomicFieldOps(
            AtomicReferenceFieldUpdater threadUpdater,
            AtomicReferenceFieldUpdater nextUpdater,
            AtomicReferenceFieldUpdater stateUpdater,
            AtomicReferenceFieldUpdater headUpdater,
            AtomicReferenceFieldUpdater valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.stateUpdater = stateUpdater;
        this.headUpdater = headUpdater;
        this.valueUpdater = valueUpdater;
    }

    /**
     * lazySet publishes the link without a full fence, which is enough when the node becomes
     * visible to other threads through a later CAS.
     */
    @Override
    public final void setNext(WaiterNode node, WaiterNode next) {
        nextUpdater.lazySet(node, next);
    }

    /**
     * Ordered write, like setNext; the thread reference becomes visible to others no later than
     * any later volatile write by this thread.
     */
    @Override
    public final void setThread(WaiterNode node, Thread thread) {
        threadUpdater.lazySet(node, thread);
    }

    @Override
    public final boolean casHead(AsyncResult stack, ListenerNode expect, ListenerNode update) {
        return CompatUtils.compareAndSet(headUpdater, stack, expect, update);
    }

    @Override
    public final boolean casValue(AsyncResult node, Object expect, Object update) {
        return CompatUtils.compareAndSet(valueUpdater, node, expect, update);
    }

    /**
     * Despite the name, this swaps through stateUpdater on an AsyncResult, not through nextUpdater
     * on a WaiterNode.
     */
    @Override
    public final boolean casNext(AsyncResult node, WaiterNode expect, WaiterNode next) {
        return CompatUtils.compareAndSet(stateUpdater, node, expect, next);
    }
}
