/*
 * Tests PGN reading and writing through PgnParser, ChessGame and PgnExporter. Annotations, NAGs
 * and variations must survive a round trip, a FEN tag sets the start, and illegal moves mark a
 * game invalid. Brackets and braces may touch moves, repetition ends a game, and clocks and
 * opening names can be extracted.
 */
package com.talviro.chess.pgn.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.talviro.chess.gameplay.TimeControl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import unnamed.ArrayBuffer;
import unnamed.PgnExporter;

public class PgnGameTest {

    private static final String PGN = "[Event \"Test\"]\n[White \"A\"]\n[Black \"B\"]\n[Result \"1-0\"]\n[TimeControl \"300+5\"]\n\n"
            + "{Start} 1. e4 {best by test} e5 (1... c5 $1 {Sicilian} 2. Nf3 (2. c3) 2... d6) 2. Nf3!? Nc6\n"
            + "3. Bb5 a6 {[%clk 0:04:50]} 4. Ba4 Nf6 5. O-O 1-0\n";

    @Test
    public void pgnWithCommentsNagsAndVariationsIsReadAndWrittenBack() {
        ChessGame game = new PgnParser().parse(PGN);
        assertFalse(game.isInvalid());
        // 9 counts only the main-line plies from e4 to O-O; the variations add none.
        assertEquals(9, game.getMoveCount());
        assertEquals("A", game.getWhite());
        assertEquals("1-0", game.getResult());
        assertEquals("300+5", game.getExtraTags().get("TimeControl"));
        // On output the !? suffix becomes $5, and the line breaks at a different place.
        String text = "{Start} 1. e4 {best by test} e5 (1... c5 $1 {Sicilian} 2. Nf3 (2. c3) 2... d6) 2. Nf3 $5\n"
                + "Nc6 3. Bb5 a6 {[%clk 0:04:50]} 4. Ba4 Nf6 5. O-O 1-0";
        assertEquals(text, game.pgnText());
        // With index 0 as the start, index 2 is black's first move, e5.
        game.seek(2);
        assertEquals("e5", game.getCurrentMove().getSan());
        // Variation 1 replaces e5 with c5, whose $1 NAG marks it as a good move.
        game.selectVariation(1);
        assertEquals("Sicilian", game.getCurrentMove().getComment());
        assertTrue(game.getCurrentMove().isGoodMove());

        String exported = new PgnExporter(game).toPgn();
        // The missing Site, Date and Round tags are written with placeholder values in the
        // standard tag order.
        assertTrue(exported.startsWith("[Event \"Test\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"A\"]\n[Black \"B\"]\n[Result \"1-0\"]\n[TimeControl \"300+5\"]\n\n"));
        assertEquals(text, new PgnParser().parse(exported).pgnText());

        // Sharing without annotations or clock times
        game.stripComments();
        game.stripNags();
        game.stripVariations();
        assertEquals("1. e4 e5 2. Nf3 Nc6 3. Bb5 a6 4. Ba4 Nf6 5. O-O 1-0", game.pgnText());
        ChessGame clocks = new PgnParser().parse(PGN);
        clocks.stripClockTimes();
        assertFalse(clocks.pgnText().contains("%clk"));
    }

    @Test
    public void startPositionFromFenTagAndIllegalMoves() {
        ChessGame game = new PgnParser().parse("[FEN \"4k3/8/8/8/8/8/8/4K2R w K - 0 1\"]\n\n1. O-O Kd7 2. Rf7+ *");
        assertEquals("4k3/8/8/8/8/8/8/4K2R w K - 0 1", game.getFen().get());
        game.goToEnd();
        assertEquals("e1g1 e8d7 f1f7", game.getUciMoves());
        // On export, a FEN tag is followed by SetUp 1.
        assertTrue(new PgnExporter(game).toPgn().contains("[FEN \"4k3/8/8/8/8/8/8/4K2R w K - 0 1\"]\n[SetUp \"1\"]\n"));

        ChessGame bad = new PgnParser().parse("[Event \"x\"]\n\n1. e4 e5 2. Ke3 *");
        // Ke3 is not legal after 1. e4 e5, so parsing stops there, keeps two moves and marks the
        // game invalid.
        assertTrue(bad.isInvalid());
        assertEquals(2, bad.getMoveCount());
    }

    @Test
    public void movesWrittenRightBeforeABracketOrBraceArePlayed() {
        String spaced = new PgnParser().parse("[Event \"x\"]\n\n1. e4 {best} (1. d4 d5) 1... e5 2. Nf3 Nc6 3. Bc4 Nf6 (3... Bc5 4. O-O) 4. d3 *").pgnText();
        // The same game with no spaces before comments and variations, and with castling written
        // in zeros, gives identical text.
        assertEquals(spaced, new PgnParser().parse("[Event \"x\"]\n\n1. e4{best}(1. d4 d5)1... e5 2. Nf3 Nc6 3. Bc4 Nf6(3... Bc5 4. 0-0) 4. d3 *").pgnText());
    }

    @Test
    public void threefoldRepetitionEndsTheGame() {
        ChessGame game = new PgnParser().parse("[Event \"x\"]\n\n1. Nf3 Nf6 2. Ng1 Ng8 3. Nf3 Nf6 4. Ng1 *");
        game.goToEnd();
        // The start position has occurred only twice so far, at the start and after 2... Ng8; 4...
        // Ng8 makes it three.
        assertEquals(GameOverState.NOT_GAME_OVER, game.getGameOverState());
        assertTrue(game.doMove("Ng8", false));
        assertEquals(GameOverState.THREEFOLD_REPETITION, game.getGameOverState());
    }

    @Test
    public void clockCommentsAndOpeningNames() {
        ChessGame game = new PgnParser().parse("[Event \"x\"]\n\n1. e4 e5 2. Nf3 *");
        game.goToEnd();
        // 3725 seconds are 1 hour, 2 minutes and 5 seconds, read back as 1:02:05.
        game.setComment(new TimeControl(3725, 0).getClockComment());
        assertEquals("1:02:05", ChessGame.extractClock(game.getCurrentMove().getComment()));
        // The opening is the last position of the line found in the table.
        ArrayBuffer eco = new ArrayBuffer(new ByteArrayInputStream(
                "rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq e6 0 2\tKing's Pawn\n".getBytes(StandardCharsets.UTF_8)));
        // The table holds only the position after 1... e5, so 2. Nf3 finds nothing and the name of
        // that earlier position is returned.
        assertEquals("King's Pawn", game.findOpening(eco).get());
    }
}
