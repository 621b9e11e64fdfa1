/*
 * Opens the bundled opening book through JniOpeningBook and checks the text that findMoves
 * returns. A known position gives newline-separated lines of space-separated fields, with the move
 * first and a number in the fifth field. A position the book lacks gives the literal "no such
 * key".
 */
package com.talviro.chessdojo.jni;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The book asset through the polyglotjni stand-in, answered as ReviewFragment and GameState parse it. */
@RunWith(RobolectricTestRunner.class)
public class OpeningBookTest {
    @Test
    public void bookAnswersMovesForAPositionItHoldsAndNothingForOthers() {
        JniOpeningBook book = new JniOpeningBook(RuntimeEnvironment.getApplication());
        // after 1.e4, with an en passant square no pawn can take on
        String[] lines = book.findMoves("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1").split("\n");
        // The book holds four moves here: the first is e7e5, and its fifth field parses to 40. The
        // two bare kings are not in the book.
        assertEquals(4, lines.length);
        String[] best = lines[0].split(" ");
        assertEquals(5, best.length);
        assertEquals("e7e5", best[0]);
        assertEquals(40f, Float.parseFloat(best[4]), 0);
        assertEquals("no such key", book.findMoves("4k3/8/8/8/8/8/8/4K3 w - - 0 1"));
    }
}
