/*
 * Keeps the action bar in step with navigation: on every destination change it copies the
 * destination's label into the title. It also switches one shared drawer-arrow drawable between
 * its drawer shape at top-level destinations and its arrow shape everywhere else.
 */
package unnamed;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.navigation.FloatingWindow;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

/**
 * Puts the destination's label in the action bar and shows the drawer icon at top-level
 * destinations, the up arrow elsewhere.
 */
public final class ToolbarDestinationListener implements NavController.OnDestinationChangedListener {
    public final AppCompatActivity activity;
    public final AppBarConfiguration configuration;
    /**
     * Made on the first non-floating change and reused afterwards, so later changes only move its
     * progress.
     */
    public DrawerArrowDrawable arrow;

    public ToolbarDestinationListener(AppCompatActivity activity, AppBarConfiguration configuration) {
        this.activity = activity;
        this.configuration = configuration;
    }

    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        // Floating destinations such as dialogs leave the bar showing the screen beneath them.
        if (destination instanceof FloatingWindow) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        // A destination without a label keeps the previous title.
        if (destination.getLabel() != null) {
            actionBar.setTitle(destination.getLabel());
        }
        if (arrow == null) {
            arrow = new DrawerArrowDrawable(actionBar.getThemedContext());
        }
        // Progress 0 draws the drawer icon and 1 the back arrow.
        arrow.setProgress(configuration.isTopLevel(destination) ? 0f : 1f);
        actionBar.setHomeAsUpIndicator(arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
