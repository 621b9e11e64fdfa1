/*
 * Holds a fixed ClosedSentinel target and always reports itself as not active.
 */
package unnamed;

public final class FixedTargetWrapper implements CompletionState {
    public final ClosedSentinel target;

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final ClosedSentinel getTarget() {
        return this.target;
    }

    public FixedTargetWrapper(final ClosedSentinel target) {
        this.target = target;
    }
}
