/*
 * Holds a coroutines internal node and prints as Removed[node] in toString.
 */
package unnamed;

public final class Removed {
    public final kotlinx.coroutines.internal.a node;

    public Removed(kotlinx.coroutines.internal.a node) {
        this.node = node;
    }

    public final String toString() {
        return "Removed[" + this.node + ']';
    }
}
