package unnamed;

import java.util.ArrayList;

/**
 * Callbacks for move-list changes and the busy and locked states.
 */
public interface BoardCallbacks {
    void onMovesUpdated(ArrayList arrayList);

    void setBusy(boolean z);

    void setLocked(boolean z);
}
