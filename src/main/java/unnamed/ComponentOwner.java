/*
 * Supplies a Fragment's lifecycle, saved-state and session-state objects. The lifecycle tracker
 * and saved-state controller are built lazily on the first request, after which the onCreated
 * callback runs once. getCreationExtras packs the Application, the fragment, this owner and the
 * fragment's arguments into an ExtrasMap. Every getter calls ensureInitialized first, but
 * handleLifecycleEvent does not, so it needs an earlier getter call or lifecycleRegistry is still
 * null.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import java.util.Map;

public final class ComponentOwner implements ExtrasOwner, SavedStateOwner, SessionStateOwner
{
    public final Fragment owner;
    public final SessionState viewModelStore;
    public final FragmentRunnable onCreatedCallback;
    public LifecycleTracker lifecycleRegistry;
    public PreferencesHolder savedStateController;

    @Override
    public final ExtrasMap getCreationExtras() {
        final Fragment owner = this.owner;
        final Context applicationContext = owner.requireContext().getApplicationContext();
        Context baseContext;
        // Unwraps ContextWrapper layers until an Application is found or a context that is not a
        // wrapper is reached; in that last case application stays null and its key is left out of
        // the map.
        for (baseContext = applicationContext; baseContext instanceof ContextWrapper; baseContext = ((ContextWrapper)baseContext).getBaseContext()) {
            if (baseContext instanceof Application) {
                break;
            }
        }
        final Application application = baseContext instanceof Application ? (Application) baseContext : null;
        final ExtrasMap extras = new ExtrasMap(0);
        final Map map = extras.map;
        if (application != null) {
            map.put(ProviderKeys.APPLICATION, application);
        }
        map.put(ExportFile.OWNER_KEY, owner);
        map.put(ExportFile.STORE_OWNER_KEY, this);
        final Bundle args = owner.arguments;
        if (args != null) {
            // Arguments are added only when the fragment has them, so consumers must handle the
            // key being absent.
            map.put(ExportFile.ARGS_KEY, args);
        }
        return extras;
    }

    @Override
    public final SessionState getSessionState() {
        this.ensureInitialized();
        return this.viewModelStore;
    }

    @Override
    public final LifecycleTracker getLifecycleTracker() {
        this.ensureInitialized();
        return this.lifecycleRegistry;
    }

    public final void handleLifecycleEvent(final Lifecycle.Event lifecycleEvent) {
        this.lifecycleRegistry.handleEvent(lifecycleEvent);
    }

    public final void ensureInitialized() {
        // lifecycleRegistry doubles as the done flag, so the controller is attached and
        // onCreatedCallback runs only on the first call.
        if (this.lifecycleRegistry == null) {
            this.lifecycleRegistry = new LifecycleTracker(this);
            final SavedStateController controller = new SavedStateController(this, new IndexedCallback(5, this));
            this.savedStateController = new PreferencesHolder(controller, 4);
            controller.attach();
            // The callback runs last, once all three fields are set.
            this.onCreatedCallback.run();
        }
    }

    @Override
    public final PreferencesHolder getSavedStateHolder() {
        this.ensureInitialized();
        // Returns the extra field of the holder made in ensureInitialized, not the holder itself.
        return (PreferencesHolder)this.savedStateController.extra;
    }

    public ComponentOwner(final Fragment owner, final SessionState viewModelStore, final FragmentRunnable onCreatedCallback) {
        this.lifecycleRegistry = null;
        this.savedStateController = null;
        this.owner = owner;
        this.viewModelStore = viewModelStore;
        this.onCreatedCallback = onCreatedCallback;
    }
}
