/*
 * Checks, under JUnit 4, that UCI option lines are split into name, type, default, range and
 * choices, that engine scores become pawn text from White's side, and that a timed search yields
 * the right position and go commands.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.UciEngineResult;
import com.talviro.chess.uci.UciOptionType;

import org.junit.Test;

public class UciParsingTest {
    @Test
    public void optionLines() {
        // The default stays text while min and max come out as numbers.
        UciOption spin = UciOption.parse("option name Skill Level type spin default 20 min 0 max 20");
        assertEquals("Skill Level", spin.title);
        assertEquals(UciOptionType.SPIN, spin.type);
        assertEquals("20", spin.defaultValue);
        assertEquals(0, spin.min);
        assertEquals(20, spin.max);
        UciOption combo = UciOption.parse("option name Style type combo default Normal var Solid var Normal var Risky");
        // Each var value is kept in order, and the default is among them.
        assertArrayEquals(new CharSequence[] {"Solid", "Normal", "Risky"}, combo.choices);
        UciOption file = UciOption.parse("option name Debug Log File type string default");
        assertEquals(UciOptionType.STRING, file.type);
        // Nothing after default gives an empty string, not null.
        assertEquals("", file.defaultValue);
        assertEquals(UciOptionType.BUTTON, UciOption.parse("option name Clear Hash type button").type);
    }

    @Test
    public void scoresAreInPawnsFromWhitesSide() {
        ChessPosition white = new ChessPosition();
        ChessPosition black = new ChessPosition("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq - 0 1");
        assertEquals("0.35", UciEngineResult.scoreText("cp", "35", white));
        // Black is to move here, so the engine's 120 centipawns are negated: -1.20 from White's
        // side.
        assertEquals("-1.20", UciEngineResult.scoreText("cp", "120", black));
        // Likewise, mate -2 with Black to move means White mates, so it shows as mate 2.
        assertEquals("mate 2", UciEngineResult.scoreText("mate", "-2", black));
    }

    @Test
    public void timedSearchSendsTheGameOrThePositionAndIncrementsInMs() {
        ChessPosition start = new ChessPosition();
        ChessPosition after = new ChessPosition("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq - 0 2");
        GoTimeCommand clock = new GoTimeCommand(after, start, "e2e4 e7e5", 60000, 50000, 2, 2);
        assertEquals("position fen " + start.getFen() + " moves e2e4 e7e5", clock.positionCommand);
        // The increments, 2 each, are sent as 2000 ms, while the clock times pass through
        // unchanged.
        assertEquals("go wtime 60000 btime 50000 winc 2000 binc 2000", clock.goCommand);
        // moves that do not lead from the given start to the position: the position itself
        GoTimeCommand moveTime = new GoTimeCommand(after, after, "e2e4 e7e5", 5000);
        assertEquals("position fen " + after.getFen(), moveTime.positionCommand);
        assertEquals("go movetime 5000", moveTime.goCommand);
    }
}
