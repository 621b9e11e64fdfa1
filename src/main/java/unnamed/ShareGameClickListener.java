/*
 * Shares a game as PGN. share() builds a dialog with two checkboxes preset from saved preferences
 * (default true) and attaches this listener to OK. On OK both choices are saved back. If either
 * box is unchecked, the PGN is parsed, stripped as chosen and exported again. The text is then
 * offered through the system chooser as application/x-chess-pgn. Cancel has no listener, so it
 * only closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.PgnParser;
import com.talviro.chessdojo.R;

public final class ShareGameClickListener implements DialogInterface.OnClickListener {
    /**
     * The PGN as given; shared unchanged when nothing is stripped.
     */
    public final String pgnText;
    public final CheckBox includeAnnotationsBox;
    public final CheckBox includeClockBox;
    /**
     * Stores the two checkbox choices under the same keys share() reads.
     */
    public final PreferencesHolder settings;
    public final AppCompatActivity activity;
    public final String chooserTitle;

    public ShareGameClickListener(
            String pgnText,
            CheckBox includeAnnotationsBox,
            CheckBox includeClockBox,
            PreferencesHolder settings,
            AppCompatActivity activity,
            String chooserTitle
    ) {
        this.pgnText = pgnText;
        this.includeAnnotationsBox = includeAnnotationsBox;
        this.includeClockBox = includeClockBox;
        this.settings = settings;
        this.activity = activity;
        this.chooserTitle = chooserTitle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = this.pgnText;

        // If either checkbox is missing, no preference is written and the original PGN is shared.
        if (this.includeAnnotationsBox != null && this.includeClockBox != null) {
            this.settings.saveBoolean("shareGameIncludeAnnotations", this.includeAnnotationsBox.isChecked());
            this.settings.saveBoolean("shareGameIncludeClockTimes", this.includeClockBox.isChecked());
            // With both boxes checked, the text is shared as given without a parse and export
            // round trip.
            if (!this.includeAnnotationsBox.isChecked() || !this.includeClockBox.isChecked()) {
                PgnParser parser = new PgnParser();
                ChessGame chessGame = parser.parse(this.pgnText);
                // "Annotations" covers both comments and NAGs.
                if (!this.includeAnnotationsBox.isChecked()) {
                    chessGame.stripComments();
                    chessGame.stripNags();
                }

                if (!this.includeClockBox.isChecked()) {
                    chessGame.stripClockTimes();
                }
                PgnExporter exporter = new PgnExporter(chessGame);
                // The exported PGN replaces the original text.
                text = exporter.toPgn();
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/x-chess-pgn");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The same title serves as the dialog title and the chooser title.
        Intent chooserIntent = Intent.createChooser(intent, this.chooserTitle);

        if (chooserIntent != null) {
            this.activity.startActivity(chooserIntent);
        }
    }

    /**
     * Asks whether comments and clock times go with the shared game, then shares it as PGN.
     */
    public static void share(Activity activity, String title, String pgnText) {
        // The keys match those onClick saves, so the last choices are preselected next time.
        PreferencesHolder settings = new PreferencesHolder(activity);
        CheckBox annotations = new CheckBox(activity);
        annotations.setText(R.string.share_include_annotations);
        annotations.setChecked(settings.preferences.getBoolean("shareGameIncludeAnnotations", true));
        CheckBox clockTimes = new CheckBox(activity);
        clockTimes.setText(R.string.share_include_clock_times);
        clockTimes.setChecked(settings.preferences.getBoolean("shareGameIncludeClockTimes", true));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(annotations);
        layout.addView(clockTimes);
        // The activity is cast to AppCompatActivity when the listener is built, so a plain
        // Activity fails with ClassCastException here.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new ShareGameClickListener(pgnText, annotations, clockTimes, settings, (AppCompatActivity) activity, title))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
