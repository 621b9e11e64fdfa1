/*
 * Keeps a NavigationView menu's checked items in step with the NavController's current
 * destination. The view is held only weakly, and once it has been collected the listener removes
 * itself from the controller.
 */
package unnamed;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.navigation.FloatingWindow;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;

public final class NavigationViewDestinationListener implements NavController.OnDestinationChangedListener {
    public final NavController navController;
    public final WeakReference viewRef;

    public NavigationViewDestinationListener(WeakReference viewRef, NavController navController) {
        this.viewRef = viewRef;
        this.navController = navController;
    }

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination destination, Bundle arguments) {
        destination.getClass();
        // The weak reference lets the view be collected while this listener is still registered.
        NavigationView navigationView = (NavigationView) this.viewRef.get();
        if (navigationView != null) {
            // Floating destinations leave the existing checks unchanged.
            if (!(destination instanceof FloatingWindow)) {
                Menu menu = navigationView.getMenu();
                menu.getClass();
                int size = menu.size();
                for (int i = 0; i < size; i++) {
                    MenuItem item = menu.getItem(i);
                    // An item is checked exactly when ExportFile.matchesDestination accepts its id
                    // for the new destination.
                    item.setChecked(ExportFile.matchesDestination(item.getItemId(), destination));
                }
                return;
            }
            return;
        }
        // With the view gone, unregistering stops the controller from calling this listener again.
        this.navController.removeOnDestinationChangedListener(this);
    }
}
