package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.ViewParent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.Purchase;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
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

/**
 * One object serves several callback interfaces; kind decides which behaviour runs and what target
 * and argument must hold.
 */
public final class ActionDispatcher implements MenuItemClickListener, Transformer, Callback2 {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionDispatcher(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        boolean z;
        // Kind 1 needs a MainActivity target and a DrawerLayout argument. Every other kind needs a
        // NavigationCommand and a NavigationView.
        switch (kind) {
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                DrawerLayout drawerLayout = (DrawerLayout) argument;
                int i = MainActivity.NO_VERSION;
                if (menuItem.getItemId() == R.id.nav_settings) {
                    drawerLayout.close();
                    // Settings opens with request code 17, so its result comes back under that
                    // code.
                    mainActivity.startActivityForResult(new Intent(mainActivity, SettingsActivity.class), 17);
                    z = true;
                } else {
                    // The chosen item is stored on the activity before navigating, whether or not
                    // navigation succeeds.
                    mainActivity.playMenuItem = menuItem;
                    drawerLayout.close();
                    z = ExportFile.navigate(menuItem, mainActivity.navController);
                }
                return z;
            default:
                NavigationCommand navigationCommand = (NavigationCommand) target;
                NavigationView navigationView = (NavigationView) argument;
                // Calling getClass() makes a null item throw NullPointerException before any
                // navigation.
                menuItem.getClass();
                boolean navigate = ExportFile.navigate(menuItem, navigationCommand);
                // The container is dismissed only after navigation succeeds. A DrawerPanel parent
                // is closed; otherwise an enclosing bottom sheet, if found, is set to state 5.
                if (navigate) {
                    ViewParent parent = navigationView.getParent();
                    if (parent instanceof DrawerPanel) {
                        ((DrawerPanel) parent).close();
                    } else {
                        BottomSheetBehavior findBottomSheetBehavior = ExportFile.findBottomSheetBehavior(navigationView);
                        if (findBottomSheetBehavior != null) {
                            findBottomSheetBehavior.I(5);
                        }
                    }
                }
                return navigate;
        }
    }

    @Override
    public Object apply(Object obj) {
        EventStore eventStore = (EventStore) this.target;
        TransportContext transportContext = (TransportContext) this.argument;
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        EventLimits eventLimits = eventStore.limits;
        ArrayList loadEvents = eventStore.loadEvents(sQLiteDatabase, transportContext, eventLimits.maxEvents);
        for (Priority priority : Priority.values()) {
            if (priority != transportContext.priority) {
                // This is the room left. With maxEvents 100 and 70 already loaded, the next
                // priority may add at most 30.
                int i = eventLimits.maxEvents - loadEvents.size();
                if (i > 0) {
                    EngineCallbackHandler builder = TransportContext.builder();
                    builder.setTransportName(transportContext.transportName);
                    if (priority == null) {
                        NullGuard.fail("Null priority");
                        return null;
                    }
                    builder.priority = priority;
                    builder.extras = transportContext.extras;
                    loadEvents.addAll(eventStore.loadEvents(sQLiteDatabase, builder.build(), i));
                } else {
                    // Once the limit is reached, the remaining priorities are not queried.
                    break;
                }
            }
        }
        HashMap hashMap = new HashMap();
        // Builds a clause such as "event_id IN (3,7,9)" from the ids of the loaded events.
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i2 = 0; i2 < loadEvents.size(); i2++) {
            sb.append(((PersistedEvent) loadEvents.get(i2)).id);
            if (i2 < loadEvents.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        Cursor query = sQLiteDatabase.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            while (query.moveToNext()) {
                long j = query.getLong(0);
                // Metadata rows are grouped into one set per event id.
                Set set = (Set) hashMap.get(j);
                if (set == null) {
                    set = new HashSet();
                    hashMap.put(j, set);
                }
                set.add(new MetadataEntry(query.getString(1), query.getString(2)));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            query.close();
        }
        ListIterator listIterator = loadEvents.listIterator();
        while (listIterator.hasNext()) {
            PersistedEvent persistedEvent = (PersistedEvent) listIterator.next();
            long j2 = persistedEvent.id;
            if (hashMap.containsKey(j2)) {
                EventBuilder builder2 = persistedEvent.event.toBuilder();
                for (MetadataEntry metadataEntry : (Set<MetadataEntry>) hashMap.get(j2)) {
                    builder2.addMetadata(metadataEntry.key, metadataEntry.value);
                }
                // An event that has metadata is replaced in place by a rebuilt copy with the same
                // id and transport context. List order is kept, and events without rows stay as
                // loaded.
                listIterator.set(new PersistedEvent(j2, persistedEvent.transportContext, builder2.build()));
            }
        }
        return loadEvents;
    }

    public void onPurchasesUpdated(oa billingResult, List list) {
        BillingController billingController = (BillingController) this.target;
        Context context = (Context) this.argument;
        int i = billingResult.responseCode;
        // Code 0 with a list hands each purchase to handlePurchase. Codes 1, 5 and 7 report
        // nothing. Any other code is formatted into billing_error. Code 0 with a null list falls
        // through and is reported as error 0.
        if (i == 0 && list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                billingController.handlePurchase(context, (Purchase) it.next());
            }
            return;
        }
        if (i != 1) {
            if (i != 5 && i != 7) {
                billingController.listener.reportError(String.format(context.getString(R.string.billing_error), "" + billingResult.responseCode));
            }
        }
    }

    @Override
    public Object execute2() {
        int kind = this.kind;
        Object argument = this.argument;
        EventStoreHolder eventStoreHolder = (EventStoreHolder) this.target;
        // Kind 4 deletes events by id. Any other kind records drops from a map of string keys to
        // integer counts.
        switch (kind) {
            case 4:
                Iterable iterable = (Iterable) argument;
                EventStore eventStore = eventStoreHolder.store;
                eventStore.getClass();
                // An empty iterable skips the DELETE, so no statement is built with an empty id
                // list.
                if (iterable.iterator().hasNext()) {
                    String idList = EventStore.toIdList(iterable);
                    eventStore.database().compileStatement("DELETE FROM events WHERE _id in ".concat(idList)).execute();
                    break;
                }
                break;
            default:
                // Each value is passed as the drop count and each key as the string argument, all
                // with reason INVALID_PAYLOD.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) argument).entrySet()) {
                    eventStoreHolder.dropStore.recordDrop(((Integer) entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                break;
        }
        return null;
    }
}
