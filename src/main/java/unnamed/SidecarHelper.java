package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.window.sidecar.SidecarInterface;
import androidx.window.sidecar.SidecarProvider;

/**
 * getSidecarInterface asks SidecarProvider for an implementation bound to the application context.
 * getSidecarVersion returns the parsed API version, or null.
 */
public abstract class SidecarHelper {


    public static SidecarInterface getSidecarInterface(Context context) {
        context.getClass();

        return SidecarProvider.getSidecarImpl(context.getApplicationContext());
    }


    public static androidx.window.core.Version getSidecarVersion() {
        try {
            String version = SidecarProvider.getApiVersion();
            // An empty or null version string also returns null.
            if (!TextUtils.isEmpty(version)) {
                return VersionParser.parse(version);
            }
        } catch (NoClassDefFoundError | UnsupportedOperationException unused) {
        }
        return null;
    }

}
