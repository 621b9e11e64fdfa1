/*
 * Collects app helpers: figurine rendering of SAN, loading the last game from a PGN document
 * behind a content URI, copying a bundled asset into a directory, OK-only message dialogs and the
 * shade of the status bar icons.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.WindowCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.PgnParser;
import com.talviro.util.Optional;

public final class UriUtils {

    private static final String PIECES = "KQRBN";
    /**
     * Same order as PIECES, so index i of one string maps to index i of the other, from the white
     * king figurine to the white knight figurine.
     */
    private static final String FIGURINES = "\u2654\u2655\u2656\u2657\u2658";

    /**
     * The SAN as it is shown, with the piece letters KQRBN turned into figurines when asked.
     */
    public static StringBuilder formatSan(String san, boolean figurines) {
        StringBuilder sb = new StringBuilder(san);
        if (figurines)
            for (int i = 0; i < sb.length(); i++) {
                int p = PIECES.indexOf(sb.charAt(i));
                // Only the uppercase letters KQRBN are replaced, so file letters such as b stay.
                // For example, Nxe5 keeps xe5 and only its N becomes the knight figurine.
                if (p >= 0)
                    sb.setCharAt(i, FIGURINES.charAt(p));
            }
        return sb;
    }

    /** The last game of a PGN file (games.pgn holds the games played, each starting with its Event tag), at its end. */
    public static Optional<ChessGame> readGame(Context context, Uri uri) throws IOException {
        String text;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int start = -1;
        // With (?m) the caret matches at every line start, and the loop keeps overwriting start,
        // so start ends at the last Event tag in the text.
        for (Matcher m = Pattern.compile("(?m)^\\[Event ").matcher(text); m.find(); ) start = m.start();
        if (start < 0) return Optional.EMPTY;
        // Only the text from that tag on is parsed, so earlier games are skipped.
        ChessGame game = new PgnParser().parse(text.substring(start));
        game.goToEnd();
        return Optional.of(game);
    }

    /** Copies the asset with the name into the directory, under the same name. */
    public static void copyAsset(Context context, String name, String directory) throws IOException {
        BitUtils.copy(context.getAssets().open(name), new File(directory, name));
    }

    // An OK dialog with the message; nothing is shown while the activity is finishing.
    public static void showMessage(Activity activity, CharSequence message) {
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public static void showMessage(Context context, int messageId) {
        // The context must be an Activity, or the cast throws ClassCastException.
        showMessage((Activity) context, context.getText(messageId));
    }

    // Dark status bar icons on a light status bar, light ones otherwise.
    public static void updateSystemBars(Activity activity, boolean lightStatusBar) {
        WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(lightStatusBar);
    }
}
