package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BitUtils {
    // The asset folder whose tree the Rodent IV engine reads from RODENT4HOME.
    public static final String ENGINE_DATA = "rodent";

    /** Copies the engine's data tree from the assets into the directory. */
    public static void writeToDirectory(Context context, File directory) throws IOException {
        copyAssets(context.getAssets(), ENGINE_DATA, directory);
    }

    static void copyAssets(AssetManager assets, String path, File directory) throws IOException {
        for (String name : assets.list(path)) {
            String child = path + "/" + name;
            File target = new File(directory, name);
            if (assets.list(child).length > 0) {
                target.mkdirs();
                copyAssets(assets, child, target);
                continue;
            }
            try (InputStream in = assets.open(child); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    public static boolean isDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void shareText(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
