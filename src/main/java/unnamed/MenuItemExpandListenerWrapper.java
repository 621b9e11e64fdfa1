/*
 * Forwards a menu item's expand and collapse callbacks to a delegate listener. Each item goes
 * through itemMapper.map before the delegate sees it, and the delegate's boolean is returned
 * unchanged.
 */
package unnamed;

import android.view.MenuItem;

public final class MenuItemExpandListenerWrapper implements MenuItem.OnActionExpandListener {

    public final MenuItem.OnActionExpandListener delegate;
    public final MenuItemMapper itemMapper;

    public MenuItemExpandListenerWrapper(MenuItemMapper itemMapper, MenuItem.OnActionExpandListener delegate) {
        this.itemMapper = itemMapper;
        this.delegate = delegate;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        return delegate.onMenuItemActionCollapse(itemMapper.map(item));
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        return delegate.onMenuItemActionExpand(itemMapper.map(item));
    }

}
