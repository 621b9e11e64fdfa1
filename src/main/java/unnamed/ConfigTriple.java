/*
 * Immutable grouping of one PrimaryItem, one SecondaryItem and an int count, with no checks on any
 * of them.
 */
package unnamed;

public final class ConfigTriple {
    public final PrimaryItem primary;
    public final SecondaryItem secondary;
    public final int count;

    public ConfigTriple(PrimaryItem primary, SecondaryItem secondary, int count) {
        this.primary = primary;
        this.secondary = secondary;
        this.count = count;
    }
}
