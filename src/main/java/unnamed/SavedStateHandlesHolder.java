package unnamed;

import android.os.Bundle;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

/**
 * Holds the saved state of the view-model handles, built lazily from viewModelStoreOwner.
 * restoreState runs once per cycle: it takes the owner's bundle for the provider key, merges it
 * over any pending savedState and sets restored. saveState starts from savedState, adds each
 * handle's non-empty bundle under its key, and clears restored so the next restoreState reads
 * again.
 */
public final class SavedStateHandlesHolder implements StateProvider {
    public final PreferencesHolder owner;
    public final LazyValue handlesProvider;
    public Bundle savedState;
    public boolean restored;


    public SavedStateHandlesHolder(PreferencesHolder savedStateRegistryOwner,
                                   SessionHolder viewModelStoreOwner) {
        savedStateRegistryOwner.getClass();
        this.owner = savedStateRegistryOwner;
        this.handlesProvider = kotlin.a.a(new HandlesFactory(4, viewModelStoreOwner));
    }


    @Override
    public final Bundle saveState() {
        kotlin.collections.b.W();
        Bundle bundle =
                ExportFile.bundleOf(
                        Arrays.copyOf(new Pair[0], 0));

        if (savedState != null) {
            bundle.putAll(savedState);
        }


        for (Map.Entry entry :
                (Set<Map.Entry>) getViewModelHandles().handles.entrySet()) {
            String key = (String) entry.getKey();
            SavedStateSaver savedStateProvider =
                    (SavedStateSaver) ((HandleEntry) entry.getValue()).impl.savedStateProvider;

            Bundle bundle2 = savedStateProvider.saveState();
            // Handles with nothing to save add no key.
            if (!bundle2.isEmpty()) {
                bundle.putBundle(key, bundle2);
            }

        }
        // Clearing the flag lets the following restoreState consume the owner's state again.
        restored = false;
        return bundle;
    }

    public final ViewModelHandles getViewModelHandles() {
        return (ViewModelHandles) handlesProvider.getValue();
    }

    public final void restoreState() {
        if (!restored) {
            Bundle bundle =
                    owner.consumeRestoredState("androidx.lifecycle.internal.SavedStateHandlesProvider");

            kotlin.collections.b.W();
            Bundle bundle2 =
                    ExportFile.bundleOf(
                            Arrays.copyOf(new Pair[0], 0));

            if (savedState != null) {
                bundle2.putAll(savedState);
            }

            // Added after savedState, so restored keys replace pending ones with the same name.
            if (bundle != null) {
                bundle2.putAll(bundle);
            }
            this.savedState = bundle2;
            restored = true;
            // Reading the lazy value here forces the handles to be created once state is
            // available.
            getViewModelHandles();
        }
    }

}
