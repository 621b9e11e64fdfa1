/*
 * Immutable holder for one boolean fixed at construction.
 */
package unnamed;

public final class ToggleState {
    public final boolean value;

    public ToggleState(boolean value) {
        this.value = value;
    }
}
