/*
 * Static helpers for the app. It copies the engine's asset tree into a directory recursively,
 * tells whether night mode is on, and builds the share dialog. It also sends text through a
 * chooser and formats bytes as hex. The share dialog hands its checkboxes and settings to
 * ShareGameClickListener, which acts when OK is pressed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chessdojo.R;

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

    /**
     * An entry whose own listing is non-empty is treated as a folder and recursed into; an entry
     * with no children is taken as a file and copied.
     */
    static void copyAssets(AssetManager assets, String path, File directory) throws IOException {
        for (String name : assets.list(path)) {
            // Asset paths always use '/' as the separator.
            String child = path + "/" + name;
            File target = new File(directory, name);
            if (assets.list(child).length > 0) {
                // The folder is created before recursing, so the copies inside it have a parent
                // directory.
                target.mkdirs();
                copyAssets(assets, child, target);
                continue;
            }
            // The stream opened here is closed by copy.
            copy(assets.open(child), target);
        }
    }

    static void copy(InputStream input, File target) throws IOException {
        // Try-with-resources closes both streams even when reading or writing fails. An existing
        // target file is overwritten.
        try (InputStream in = input; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static boolean isDarkTheme(Context context) {
        // Masks out the night bits of uiMode. Only NIGHT_YES counts as dark, so an undefined mode
        // reads as light.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Asks whether to keep annotations and clock times, then shares the game. */
    public static void share(Activity activity, String title, String pgn) {
        PreferencesHolder settings = new PreferencesHolder(activity);
        CheckBox annotations = new CheckBox(activity);
        annotations.setText(R.string.share_include_annotations);
        // Both boxes start from the saved choices and default to checked when nothing is saved
        // yet.
        annotations.setChecked(settings.preferences.getBoolean("shareGameIncludeAnnotations", true));
        CheckBox clockTimes = new CheckBox(activity);
        clockTimes.setText(R.string.share_include_clock_times);
        clockTimes.setChecked(settings.preferences.getBoolean("shareGameIncludeClockTimes", true));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(annotations);
        layout.addView(clockTimes);
        new AlertDialog.Builder(activity).setTitle(title).setView(layout)
                .setPositiveButton(android.R.string.ok, new ShareGameClickListener(pgn, annotations, clockTimes, settings, (AppCompatActivity) activity, title))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public static void shareText(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The PGN MIME type lets chess apps offer themselves in the chooser, which is titled with
        // the given title.
        intent.setType("application/x-chess-pgn");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /** The bytes as two-digit hex numbers separated by spaces, for the e-board protocol log. */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // A space goes before every byte except the first. An empty array gives an empty
            // string.
            if (sb.length() > 0) sb.append(' ');
            // Masking with 0xff makes the byte unsigned. For example, -1 prints as "ff", so {0x42,
            // -1} gives "42 ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
