/*
 * Holds the set of destination ids that count as top level and the drawer to open, and tests a
 * destination against that set.
 */
package unnamed;

import androidx.customview.widget.Openable;
import androidx.navigation.NavDestination;

import java.util.Set;

/** Kind 4: the app bar's configuration, its top-level destinations and the drawer. */
public final class AppBarConfiguration {
    public final int kind;
    public Set<Integer> topLevelDestinations;
    public Openable openable;

    public AppBarConfiguration(Set<Integer> topLevelDestinations, int kind, Openable openable) {
        this.kind = kind;
        this.topLevelDestinations = topLevelDestinations;
        this.openable = openable;
    }

    public boolean isTopLevel(NavDestination destination) {
        // Walks up through enclosing graphs, so a destination counts as top level when it or any
        // parent's id is in the set; a null destination gives false.
        for (NavDestination d = destination; d != null; d = d.getParent()) {
            if (topLevelDestinations.contains(d.getId())) {
                return true;
            }
        }
        return false;
    }
}
