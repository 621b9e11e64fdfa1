/*
 * Widget that keeps its children in an array starting at four slots, with childCount telling how
 * many are in use.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ParentNode extends Widget
{
    public int childCount;
    public Widget[] children;

    public final void addChildrenToGroup(final int orientation, final WidgetGroup group, final ArrayList dependencyLists) {
        // Adds each child to the group's list once, skipping ones already there; all children are
        // added before the second loop searches for dependents.
        for (int i = 0; i < this.childCount; ++i) {
            final Widget child = this.children[i];
            final ArrayList widgets = group.widgets;
            if (!widgets.contains(child)) {
                widgets.add(child);
            }
        }
        for (int j = 0; j < this.childCount; ++j) {
            CollectionsBase.findDependents(this.children[j], orientation, dependencyLists, group);
        }
    }

    public void onDetach() {
    }

    public ParentNode() {
        this.children = new Widget[4];
        this.childCount = 0;
    }
}
