/*
 * Runs the app's engine controller against a real stockfish binary under Robolectric, with the
 * test itself as the listener, so every result, batch of lines and option it reports lands in the
 * lists. Each test starts the engine beforehand and shuts it down afterwards. In between, a test
 * queues a search command on the running session and polls until the lists have filled, then
 * checks the parsed moves, scores and evaluations.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.UciEngineResult;
import com.talviro.chess.uci.UciOptionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app's engine code against Debian's stockfish, standing in for the engine it ships. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest implements EngineListener {
    final List<UciEngineResult> results = new ArrayList<>();
    final List<List> pvLines = new ArrayList<>();
    final List<UciOption> options = new ArrayList<>();
    EngineController controller;

    public void onResult(UciEngineResult result) { results.add(result); }
    public void onPvLines(List lines) { pvLines.add(lines); }
    public void onOptionsReceived(List<UciOption> list) { options.addAll(list); }
    /**
     * A start failure is thrown from the callback, so the test fails at once.
     */
    public void onEngineStartError(String message) { throw new AssertionError(message); }
    public void onEngineName(String engineName) { }

    @Before
    public void start() {
        controller = new EngineController(new EngineEnvironment(RuntimeEnvironment.getApplication()), "/usr/games/stockfish",
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        controller.setListener(this);
        controller.startEngine();
    }

    @After
    public void stop() {
        controller.shutdown();
    }

    /**
     * Polls up to 3000 times at 10 ms, about 30 seconds, idling the main looper each round so
     * callbacks posted there can run; the final assert fails the test if the condition never held.
     */
    void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Calls prepareSearch first, then hands the command directly to the session held in
     * controller.engine.
     */
    void search(EngineCommand command) {
        controller.prepareSearch();
        ((EngineSession) controller.engine.get()).queueCommand(command);
    }

    @Test
    public void engineAnswersABestMoveThatTheAppParses() throws Exception {
        ChessPosition position = new ChessPosition("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1");
        search(new GoTimeCommand(position, position, "", 300));
        await(() -> !results.isEmpty());
        UciEngineResult result = results.get(0);
        assertEquals("Ra8#", result.getBestLine().get(0).getSan());
        assertEquals(position, result.getBestLine().get(0).getPositionBefore());
        assertEquals("mate 1", result.getScore());
        // A mate in 1 is expected to come out as an evaluation of exactly 1000.0.
        assertEquals(1000.0, result.getEvaluation(), 0);
        assertTrue(controller.engineName.startsWith("Stockfish"));
        assertTrue(options.stream().anyMatch(o -> o.title.equals("Hash") && o.type == UciOptionType.SPIN));
    }

    @Test
    public void analysisGivesScoreAndLineAndAStoppedSearchDeliversNothing() throws Exception {
        // Black to move a knight down: the score is told from White's side
        ChessPosition position = new ChessPosition("4k3/pppp4/8/8/8/8/PPPP4/3NK3 b - - 0 1");
        controller.analyzing = true;
        search(new GoInfiniteCommand(position));
        // Waits for more than five batches of lines, then reads the first line of the latest
        // batch.
        await(() -> pvLines.size() > 5);
        UciEngineResult line = (UciEngineResult) pvLines.get(pvLines.size() - 1).get(0);
        // Black is to move but White has the extra knight, so a value above 1.0 shows the score is
        // taken from White's side.
        assertTrue(line.getEvaluation() > 1.0);
        assertEquals(position, line.getBestLine().get(0).getPositionBefore());
        assertTrue(line.getBestLine().size() > 1);

        // After the stop, the next search must give exactly one result, for the new position,
        // showing the stopped search delivered nothing.
        controller.stopAndReset();
        controller.analyzing = false;
        ChessPosition next = new ChessPosition("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1");
        search(new GoTimeCommand(next, next, "", 300));
        await(() -> !results.isEmpty());
        // The extra wait and idle give any late result time to arrive before the results are
        // counted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(next, results.get(0).getPosition());
    }
}
