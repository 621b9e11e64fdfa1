/*
 * Marker state that reports itself removed, returns itself as its sentinel and answers false to m.
 */
package unnamed;

public final class ClosedSentinel extends kotlinx.coroutines.internal.a implements IncompleteState {
    @Override
    public final boolean isRemoved() {
        return true;
    }

    @Override
    public final ClosedSentinel asSentinel() {
        return this;
    }

    @Override
    public final boolean m() {
        return false;
    }
}
