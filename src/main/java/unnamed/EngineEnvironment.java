/*
 * Holds the Android context used to locate an engine, and names the engine library file bundled
 * with the app.
 */
package unnamed;

import android.content.Context;

/**
 * What an EngineController needs from the app to find its engine file.
 */
public class EngineEnvironment {
    public final Context context;

    public EngineEnvironment(Context context) {
        this.context = context;
    }

    /** The engine file the app ships in its native library directory. */
    public static String defaultEngineFileName() {
        return "librodent-iv.so";
    }
}
