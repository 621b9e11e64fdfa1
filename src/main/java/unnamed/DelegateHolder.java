/*
 * Holds a single DelegateTarget set once at construction.
 */
package unnamed;

public final class DelegateHolder {
        public final DelegateTarget delegate;

        public DelegateHolder(final DelegateTarget delegate) {
            this.delegate = delegate;
        }
    }
