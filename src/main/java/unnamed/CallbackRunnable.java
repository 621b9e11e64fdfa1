/*
 * Carries one engine report to its listener: kind selects the callback, and payload is cast to the
 * type that callback takes.
 */
package unnamed;

import com.talviro.chess.uci.UciEngineResult;
import com.talviro.chess.uci.UciException;

/**
 * Hands one engine report to its listener: 11 a result, 12 a start error, 13 the engine's name.
 */
public final class CallbackRunnable implements Runnable {
    public final EngineListener target;
    public final int kind;
    public final Object payload;

    public CallbackRunnable(EngineListener target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 11:
                target.onResult((UciEngineResult) payload);
                break;
            case 12:
                target.onEngineStartError(((UciException) payload).getLocalizedMessage());
                break;
            // Every kind other than 11 or 12 is treated as a name, so its payload must be a
            // String, or the cast throws.
            default:
                target.onEngineName((String) payload);
                break;
        }
    }
}
