/*
 * dispatchLifecycle passes an event to the activity's LifecycleRegistry, but only for a
 * LifecycleActivity whose registry is non-null. registerLifecycleFallback also registers lifecycle
 * callbacks on API 29 and above, and on every level adds one ReportFragment under a fixed tag.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleReporter {

    public static void dispatchLifecycle(Activity activity, Lifecycle.Event event) {
        // A null event throws here, before the activity type is checked.
        event.getClass();
        LifecycleRegistry lifecycleRegistry;
        if (!(activity instanceof LifecycleActivity)) {
            return;
        }
        lifecycleRegistry = ((LifecycleActivity) activity).getLifecycleRegistry();

        if (lifecycleRegistry != null) {
            lifecycleRegistry.handleLifecycleEvent(event);
        }
    }

    public static void registerLifecycleFallback(Activity activity) {
        if (Build.VERSION.SDK_INT >= 29) {
            ReportFragment.LifecycleCallbacks.Companion.getClass();
            activity.registerActivityLifecycleCallbacks(new ReportFragment.LifecycleCallbacks());
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Looking up the tag first keeps a second fragment from being added.
        // executePendingTransactions attaches it before the method returns.
        if (fragmentManager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fragmentManager
                    .beginTransaction()
                    .add(new ReportFragment(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag")
                    .commit();
            fragmentManager.executePendingTransactions();
        }
    }
}
