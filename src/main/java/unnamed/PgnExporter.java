/*
 * Turns a ChessGame into PGN text and into a short one-line summary. toPgn writes the seven fixed
 * tags, then a FEN and SetUp pair when the game starts from a non-standard position. After those
 * come the optional Elo and Annotator tags, any extra tags, a blank line and the move text. equals
 * and hashCode look only at the wrapped game, so two exporters of equal games are equal.
 */
package unnamed;

import com.talviro.chess.pgn.TagRoster;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.Map;
import java.util.Set;

public final class PgnExporter {
    /**
     * Holds the move text once toPgn has run; before that it holds the unfinished-game marker.
     */
    public String result = "*";
    public final ChessGame game;

    public PgnExporter(ChessGame chessGame) {
        this.game = chessGame;
    }

    public static void appendTag(StringBuilder sb, String name, String value) {
        // For example, name Round and value 3 produce [Round "3"] followed by a newline.
        sb.append("[" + name + " \"" + value + "\"]\n");
    }

    public static void appendWord(StringBuilder sb, String word) {
        // Empty words add nothing; others get a leading space, so a summary built this way starts
        // with a space.
        if (word.length() > 0) {
            sb.append(' ');
            sb.append(word);
        }
    }

    public final String toPgn() {
        StringBuilder sb = new StringBuilder();
        ChessGame chessGame = this.game;
        if (chessGame != null) {
            // The move text, with comments, variations and the result marker, is stored in result
            // and becomes the body written after the tags.
            this.result = chessGame.toPgnString();
        }
        appendTag(sb, "Event", chessGame.getEvent());
        appendTag(sb, "Site", chessGame.getSite());
        appendTag(sb, "Date", chessGame.getDate());
        appendTag(sb, "Round", chessGame.getRound());
        appendTag(sb, "White", chessGame.getWhite());
        appendTag(sb, "Black", chessGame.getBlack());
        appendTag(sb, "Result", chessGame.getResult());
        // The start position is only written when it differs from the standard one
        if (chessGame.getFen().isPresent() && !((String) chessGame.getFen().get()).equals(new ChessPosition().toFen())) {
            appendTag(sb, "FEN", (String) chessGame.getFen().get());
            appendTag(sb, "SetUp", "1");
        }
        if (chessGame.hasTag(TagRoster.WhiteElo)) {
            appendTag(sb, "WhiteElo", chessGame.getTag(TagRoster.WhiteElo));
        }
        if (chessGame.hasTag(TagRoster.BlackElo)) {
            appendTag(sb, "BlackElo", chessGame.getTag(TagRoster.BlackElo));
        }
        if (chessGame.hasTag(TagRoster.Annotator)) {
            appendTag(sb, "Annotator", chessGame.getTag(TagRoster.Annotator));
        }
        // Extra tags follow the fixed ones, in the map's iteration order.
        for (Map.Entry entry : (Set<Map.Entry>) chessGame.getAdditionalTags().entrySet()) {
            appendTag(sb, (String) entry.getKey(), (String) entry.getValue());
        }
        StringBuilder moveText = new StringBuilder();
        moveText.append("\n");
        String text = this.result;
        // An empty result becomes *, and anything else is trimmed, so a whitespace-only result
        // ends up as an empty body rather than *.
        if (text.length() <= 0) {
            text = "*";
        } else {
            text = text.trim();
        }
        moveText.append(text);
        moveText.append("\n\n");
        sb.append(moveText.toString());
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ChessGame chessGame = ((PgnExporter) obj).game;
        ChessGame chessGame2 = this.game;
        if (chessGame2 == null) {
            if (chessGame != null) {
                return false;
            }
            return true;
        } else if (!chessGame2.equals(chessGame)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int hash;
        ChessGame chessGame = this.game;
        if (chessGame == null) {
            hash = 0;
        } else {
            hash = chessGame.hashCode();
        }
        // A null game hashes as 0, which gives 31; a game whose hash is 5 gives 36.
        return hash + 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        ChessGame chessGame = this.game;
        StringBuilder moveText = new StringBuilder();
        // Names equal to ? are left out, and the dash appears only when both names are known:
        // White W with Black ? gives W followed by a space.
        if (!chessGame.getWhite().equals("?")) {
            moveText.append(chessGame.getWhite());
        }
        if (!chessGame.getBlack().equals("?")) {
            if (!chessGame.getWhite().equals("?")) {
                moveText.append(" - ");
            }
            moveText.append(chessGame.getBlack());
        }
        sb.append(moveText.toString() + " ");
        StringBuilder sb3 = new StringBuilder();
        String gameResult = chessGame.getResult();
        if (!gameResult.equals("*")) {
            // Both draw spellings are shown as ½-½; any result other than * is wrapped in HTML
            // bold tags.
            if (gameResult.equals("1/2") || gameResult.equals("1/2-1/2")) {
                gameResult = "½-½";
            }
            sb3.append("<b>" + gameResult + "</b> ");
        }
        appendWord(sb3, chessGame.getEvent().replaceAll("\\?", ""));
        appendWord(sb3, chessGame.getSite().replaceAll("\\?", ""));
        appendWord(sb3, chessGame.getRound().replaceAll("\\?", ""));
        // Dropping ? and dots turns a full YYYY.MM.DD date into eight digits, which are
        // reformatted as YYYY-MM-DD. A partial date such as YYYY.??.?? shrinks to four digits and
        // is shown unchanged.
        String date = chessGame.getDate().replaceAll("[?.]", "");
        if (date.length() == 8) {
            date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
        }
        appendWord(sb3, date);
        sb.append(sb3.toString());
        return sb.toString();
    }
}
