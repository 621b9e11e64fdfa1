/*
 * Holds a FragmentStateCallback and names it in toString as WaiterEB(...).
 */
package unnamed;

public final class WaiterEventWrapper
{
        public final FragmentStateCallback waiter;

        @Override
        public final String toString() {
            return "WaiterEB(" + this.waiter + ")";
        }

        public WaiterEventWrapper(final FragmentStateCallback waiter) {
            this.waiter = waiter;
        }
    }
