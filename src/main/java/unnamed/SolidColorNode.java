/*
 * Leaf element with tag "solidColor": it always reports an empty child list, and addChild discards
 * its argument.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class SolidColorNode extends CssElement implements CssParent {
    @Override
    public final String tagName() {
        return "solidColor";
    }

    @Override
    public final List<CssNode> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public final void addChild(CssNode child) {
    }
}
