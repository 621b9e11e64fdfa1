/*
 * Turns the number typed in the Chess960 field into a preview of that start position's back rank.
 * Only afterTextChanged does work: it parses the text, asks ChessPosition for the position's FEN
 * and shows the last rank section of its placement.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.talviro.chess.pgn.wrapper.ChessPosition;

/** Shows the back rank of the Chess960 position whose number (0..959) is typed. */
public final class Chess960TextWatcher implements TextWatcher {
    public final TextView pieces;

    public Chess960TextWatcher(TextView pieces) {
        this.pieces = pieces;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Starts empty, so text that is not a number or lies outside 0..959 clears the preview
        // instead of leaving an old rank on screen.
        String rank = "";
        try {
            int id = Integer.parseInt(s.toString());
            if (id >= 0 && id < 960) {
                String placement = ChessPosition.chess960Fen(id).split(" ")[0];
                // The placement is the FEN's first space-separated field, and FEN lists rank 8
                // first, so the part after the last '/' is rank 1; for example
                // "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR" gives "RNBQKBNR".
                rank = placement.substring(placement.lastIndexOf('/') + 1);
            }
        } catch (NumberFormatException ignored) {
        }
        pieces.setText(rank);
    }
}
