/*
 * Value node pairing a name with another node; toString joins the two with one space.
 */
package unnamed;

public final class NamedValue extends ValueNode {
    public final String name;
    public final ValueNode value;

    public NamedValue(String name, ValueNode value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final String toString() {
        return this.name + " " + this.value;
    }
}
