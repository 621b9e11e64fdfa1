/*
 * Matcher for the only-child and only-of-type selectors. An element matches when exactly one child
 * of its parent, itself included, passes the tag filter.
 */
package unnamed;

import java.util.Iterator;

public final class OnlyOfTypeSelector implements ItemMatcher {
    public final boolean ofType;
    public final String typeName;

    public OnlyOfTypeSelector(String typeName, boolean ofType) {
        this.ofType = ofType;
        this.typeName = typeName;
    }

    @Override
    public final boolean matches(final CssElement element) {
        final boolean onlyOfType = this.ofType;
        String tagName = this.typeName;

        // With ofType set and no type name, the element's own tag becomes the filter; a null name
        // counts every sibling. For example, with children a, b, a, the first a counts 2 and
        // fails.
        if (onlyOfType && tagName == null) {
            tagName = element.tagName();
        }

        // An element without a parent is counted as alone and matches.
        int sibCnt = 1;
        final CssParent node = element.parent;
        if (node != null) {
            final Iterator<CssNode> iterator = node.getChildren().iterator();
            sibCnt = 0;

            while (iterator.hasNext()) {
                CssElement sibling = (CssElement) iterator.next();
                if (tagName == null || sibling.tagName().equals(tagName)) {
                    ++sibCnt;
                }
            }
        }

        return sibCnt == 1;
    }

    @Override
    public final String toString() {
        if (this.ofType) {
            return Strings.format("only-of-type <", this.typeName, ">");
        }

        return "only-child";
    }
}
