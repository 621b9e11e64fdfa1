/*
 * Single callback that is given a selected MenuItem and returns a boolean.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuItemClickListener {
    boolean onMenuItemSelected(MenuItem menuItem);
}
