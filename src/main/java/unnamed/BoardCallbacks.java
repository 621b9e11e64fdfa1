/*
 * Receives an updated move list and changes to the busy and locked flags.
 */
package unnamed;

import java.util.ArrayList;

public interface BoardCallbacks {
    void onMovesUpdated(ArrayList moves);

    void setBusy(boolean busy);

    void setLocked(boolean locked);
}
