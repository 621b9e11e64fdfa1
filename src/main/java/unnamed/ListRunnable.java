/*
 * Delivers a list to an EngineListener when run, so the call can be posted to another thread.
 */
package unnamed;

import java.util.List;

public final class ListRunnable implements Runnable {
    public final int kind;
    public final EngineListener target;
    public final List items;

    public ListRunnable(EngineListener target, List items, int kind) {
        this.kind = kind;
        this.target = target;
        this.items = items;
    }

    @Override
    public final void run() {
        // Kind 0 delivers engine options; any other kind delivers principal-variation lines.
        switch (this.kind) {
            case 0:
                target.onOptionsReceived(items);
                break;
            default:
                target.onPvLines(this.items);
                break;
        }
    }
}
