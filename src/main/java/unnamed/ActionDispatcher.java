/*
 * Routes navigation-drawer taps and Play Billing purchase updates through one object, with target
 * and argument cast to whatever each path needs. For navigation only kind 1 acts. Purchase updates
 * ignore kind and treat target as the BillingController and argument as the Context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.ViewParent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.talviro.chessdojo.MainActivity;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class ActionDispatcher implements NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionDispatcher(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        boolean handled;
        // Kind 1 needs a MainActivity target and a DrawerLayout argument.
        switch (kind) {
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                DrawerLayout drawerLayout = (DrawerLayout) argument;
                if (menuItem.getItemId() == R.id.nav_settings) {
                    drawerLayout.close();
                    // The drawer is closed first in both branches. The settings result comes back
                    // to the activity under request code 17.
                    mainActivity.startActivityForResult(new Intent(mainActivity, SettingsActivity.class), 17);
                    handled = true;
                } else {
                    // The chosen item is kept on the activity, and the value returned to the
                    // drawer is whatever ExportFile.navigate reports.
                    mainActivity.playMenuItem = menuItem;
                    drawerLayout.close();
                    handled = ExportFile.navigate(menuItem, mainActivity.navController);
                }
                return handled;
            default:
                return false;
        }
    }

    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        BillingController billingController = (BillingController) this.target;
        Context context = (Context) this.argument;
        int i = billingResult.getResponseCode();
        // Code 0 with a list hands every purchase, in list order, to handlePurchase with the
        // stored context.
        if (i == 0 && list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                billingController.handlePurchase(context, (Purchase) it.next());
            }
            return;
        }
        // Codes 1, 5 and 7 end silently. Any other code, including 0 with a null list, reaches the
        // listener as the billing_error string with the code filled in; for example, code 3 yields
        // the template with "3".
        if (i != 1) {
            if (i != 5 && i != 7) {
                billingController.listener.onBillingError(String.format(context.getString(R.string.billing_error), "" + billingResult.getResponseCode()));
            }
        }
    }

}
