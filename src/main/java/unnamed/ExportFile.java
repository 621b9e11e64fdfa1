/*
 * Static helpers for the activity: menu-driven navigation with a NavController, a screen-size
 * test, and a USB permission request whose answer arrives later as a broadcast.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;

public final class ExportFile {
    public static final String ACTION_USB_PERMISSION = "com.talviro.chessdojo.USB_PERMISSION";

    /**
     * Navigates to the destination with the item's id. Unless the item is in the secondary
     * category, the back stack is popped to the graph's start first, keeping its state.
     */
    public static boolean navigate(MenuItem item, NavController navController) {
        // Single-top avoids stacking a second copy of the current destination, and restore state
        // brings back what an earlier pop saved.
        NavOptions.Builder builder = new NavOptions.Builder().setLaunchSingleTop(true).setRestoreState(true);
        // Primary items pop back to the start destination, keeping it and saving the popped state,
        // so each section keeps one entry; secondary-category items are pushed on top instead.
        if ((item.getOrder() & Menu.CATEGORY_SECONDARY) == 0) {
            builder.setPopUpTo(NavGraph.Companion.findStartDestination(navController.getGraph()).getId(), false, true);
        }
        try {
            navController.navigate(item.getItemId(), null, builder.build());
            NavDestination current = navController.getCurrentDestination();
            // Success means the item's id is now the current destination or one of its parent
            // graphs; an IllegalArgumentException, as for an id the graph does not know, gives
            // false.
            return current != null && matchesDestination(item.getItemId(), current);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // True when the destination or one of its parents has the id.
    public static boolean matchesDestination(int id, NavDestination destination) {
        for (NavDestination d = destination; d != null; d = d.getParent()) {
            if (d.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTablet(Context context) {
        // Large and extra-large layouts both count as tablets; the mask strips the other
        // screenLayout bits before the comparison.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // The answer comes back as a broadcast with ACTION_USB_PERMISSION.
    public static void requestUsbPermission(Activity activity, UsbManager usbManager, UsbDevice device) {
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(activity.getPackageName());
        // setPackage keeps the broadcast inside this app, and FLAG_MUTABLE lets the system add the
        // device and grant extras to the intent.
        usbManager.requestPermission(device, PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_MUTABLE));
    }
}
