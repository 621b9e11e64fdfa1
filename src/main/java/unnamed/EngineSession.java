/*
 * Runs one engine process on a thread started by the constructor. That thread polls the engine's
 * output every 5 ms and sends one queued command at a time, only while awaited is empty and quit
 * is false. Output lines are dispatched by their first word: info lines fill controller.pvBuffer
 * by multipv index, and bestmove lines produce the delivered result. State shared with other
 * threads (pendingCount, pvBuffer, engineName, optionList) is touched under controller.lock, and
 * watchdog timers keep a silent engine from stalling searches or the queue.
 */
package unnamed;

import android.util.Pair;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.UciEngineResult;
import com.talviro.chess.uci.UciException;
import com.talviro.chess.uci.command.UciCommandType;
import com.talviro.util.Optional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Talks UCI with one engine process on its own thread: starts it, sends the queued commands (held
 * back until the engine has answered "uci" or "isready"), and turns its output into options,
 * results and PV lines for the controller. A "stop", sent by itself or before a new search, makes
 * the bestmove of every search still running stale (controller.pendingCount); a stale search
 * delivers nothing.
 */
public final class EngineSession implements Runnable {
    public final EngineController controller;
    public final String path;
    public final Pair environment;
    public final UciEngine engine = new UciEngine(0);
    public final ConcurrentLinkedQueue<EngineCommand> queue = new ConcurrentLinkedQueue<>();
    public final ArrayList<UciOption> options = new ArrayList<>();
    /**
     * A daemon timer, so pending watchdogs never keep the process alive; destroy cancels it.
     */
    public final Timer watchdog = new Timer(true);
    /** The answer the engine owes before the next queued command is sent: "uciok", "readyok" or "". */
    public volatile String awaited = "uciok";
    public volatile boolean quit;
    /** Searches sent whose bestmove has not come yet. */
    public int searches;
    /**
     * Position of the latest search; info and bestmove lines are parsed against it, and lines that
     * arrive before any search are dropped.
     */
    public ChessPosition searchPosition;
    public TimerTask goTimeout;
    public TimerTask readyTimeout;

    public EngineSession(EngineController controller, String path, Pair environment) {
        this.controller = controller;
        this.path = path;
        this.environment = environment;
        // Commands queued right after construction wait until uciok, because awaited starts as
        // "uciok".
        new Thread(this, "uci " + path).start();
    }

    public void queueCommand(EngineCommand command) {
        // Pairs with the uciok handler, which drains and refills the queue under the same monitor,
        // so a command added meanwhile is neither lost nor reordered.
        synchronized (queue) {
            queue.add(command);
        }
    }

    /** Sends a command at once, ahead of the queue. */
    public void sendCommand(EngineCommand command) {
        // Setting quit stops the loop from sending further queued commands; if it is set before
        // startup finishes, run destroys the process right after starting it.
        if (command.getType() == UciCommandType.QUIT) {
            quit = true;
        }
        // This bypasses send, so searches, pendingCount and the watchdogs are not updated for
        // commands sent this way.
        command.sendTo(engine);
    }

    @Override
    public void run() {
        try {
            if ("".equals(environment.first)) {
                engine.start(path);
            } else {
                engine.startWithEnvironment(path, environment);
            }
            engine.sendCommand("uci");
        } catch (UciException e) {
            controller.onEngineError(e);
            return;
        } catch (IOException e) {
            controller.onEngineError(new UciException(e));
            return;
        }
        if (quit) {
            destroy();
            return;
        }
        // Reading comes first, so a burst of output is drained before any command is sent; the
        // thread sleeps only when there is neither output nor a sendable command.
        while (!engine.hasExited()) {
            String line = engine.pollLine();
            if (line != null) {
                handleLine(line);
                continue;
            }
            EngineCommand command = awaited.isEmpty() && !quit ? queue.poll() : null;
            if (command != null) {
                send(command);
                continue;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the thread without destroying the process.
                return;
            }
        }
    }

    public void send(EngineCommand command) {
        UciCommandType type = command.getType();
        // A new go, or a stop, while searches are outstanding marks all of them stale:
        // pendingCount becomes the number of bestmoves still owed, and readBestMove swallows that
        // many. Example: two searches are running and a go arrives; pendingCount becomes 2, the
        // next two bestmoves are dropped, and the third belongs to the new search.
        if ((type == UciCommandType.GO || type == UciCommandType.STOP) && searches > 0) {
            synchronized (controller.lock) {
                controller.pendingCount = searches;
            }
            if (type == UciCommandType.GO) {
                new SimpleCommand(3).sendTo(engine);
            }
        }
        if (type == UciCommandType.GO) {
            synchronized (controller.lock) {
                // A fresh buffer per search keeps the old search's PV lines out of the new
                // results.
                controller.pvBuffer = new ArrayList();
            }
            searchPosition = command.getPosition();
            searches++;
            if (command instanceof GoTimeCommand) {
                goTimeout = new EngineTimeoutTask(this, 4, this);
                // The go watchdog fires 3 seconds after the time limit unless a bestmove cancels
                // it first; for example, a 2000 ms limit gives up at 5000 ms.
                watchdog.schedule(goTimeout, ((GoTimeCommand) command).timeLimit + 3000L);
            }
        } else if (type == UciCommandType.IS_READY) {
            // awaited holds back the queue until readyok arrives or the 10-second watchdog clears
            // it.
            awaited = "readyok";
            readyTimeout = new EngineTimeoutTask(this, 5, this);
            watchdog.schedule(readyTimeout, 10000L);
        }
        command.sendTo(engine);
    }

    public void handleLine(String line) {
        // Splits on runs of whitespace; an empty line yields one empty word, which matches no
        // case.
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "id":
                if (words.length > 2 && words[1].equals("name")) {
                    // Takes everything after the first "name" and its following space, so engine
                    // names that contain spaces stay whole.
                    String name = line.trim().substring(line.trim().indexOf("name") + 5);
                    synchronized (controller.lock) {
                        controller.engineName = name;
                        if (controller.listener != null) {
                            // The listener is read and the callback posted while the lock is held,
                            // so it goes to the listener current at that moment.
                            EngineController.postToMain(new CallbackRunnable(controller.listener, 13, name));
                        }
                    }
                }
                break;
            case "option":
                options.add(UciOption.parse(line));
                break;
            case "uciok":
                // the stored option values go out before whatever was queued meanwhile
                synchronized (controller.lock) {
                    synchronized (queue) {
                        // optionList is replaced wholesale with every option line gathered since
                        // the engine started.
                        controller.optionList.clear();
                        controller.optionList.addAll(options);
                        ArrayList<EngineCommand> queued = new ArrayList<>(queue);
                        queue.clear();
                        controller.applyOptions(controller.multiPvCount.get());
                        queue.addAll(queued);
                    }
                    if (controller.listener != null) {
                        EngineController.postToMain(new ListRunnable(controller.listener, new ArrayList<>(options), 0));
                    }
                }
                // Clearing awaited only after the queue has been rebuilt lets the run loop start
                // sending in the new order.
                awaited = "";
                break;
            case "readyok":
                if (readyTimeout != null) {
                    readyTimeout.cancel();
                }
                awaited = "";
                break;
            case "info":
                readInfo(words);
                break;
            case "bestmove":
                readBestMove(words);
                break;
        }
    }

    public void readInfo(String[] words) {
        // Fields missing from a line keep these defaults; multipv defaults to 1, so single-line
        // output fills slot 0.
        int depth = 0, selDepth = 0, multiPv = 1, hashfull = 0, nps = 0, time = 0;
        String score = null;
        Vector<ChessMove> line = null;
        ChessPosition position = searchPosition;
        if (position == null) {
            return;
        }
        // The loop stops one word before the end, so a keyword in last position, which has no
        // value after it, is never read. Example: "info depth 12 score cp 35 pv e2e4" sets depth
        // 12, builds the score from "cp" and "35", hands everything from "e2e4" to parseLine, and
        // ends the loop.
        for (int i = 1; i < words.length - 1; i++) {
            switch (words[i]) {
                case "depth": depth = Integer.parseInt(words[++i]); break;
                case "seldepth": selDepth = Integer.parseInt(words[++i]); break;
                case "multipv": multiPv = Integer.parseInt(words[++i]); break;
                case "hashfull": hashfull = Integer.parseInt(words[++i]); break;
                case "nps": nps = (int) Long.parseLong(words[++i]); break;
                case "time": time = (int) Long.parseLong(words[++i]); break;
                case "score": score = UciEngineResult.scoreText(words[i + 1], words[i + 2], position); i += 2; break;
                // An info string line carries free text, so the whole line is discarded.
                case "string": return;
                case "pv": line = UciEngineResult.parseLine(words, i + 1, position); i = words.length; break;
            }
        }
        // A line without both a score and a non-empty PV, such as a current-move update, produces
        // nothing.
        if (score == null || line == null || line.isEmpty()) {
            return;
        }
        UciEngineResult result = new UciEngineResult(controller.engineName, position, score, line, depth, selDepth, hashfull, nps, time);
        synchronized (controller.lock) {
            // While stale bestmoves are still owed, this output belongs to an abandoned search and
            // is dropped.
            if (controller.pendingCount > 0) {
                return;
            }
            List buffer = controller.pvBuffer;
            // The slot for multipv-1 is replaced, or appended if it is the next free index; an
            // index past the end is skipped, so the buffer never has gaps. Example: with one
            // entry, multipv 2 appends and multipv 3 is ignored.
            if (multiPv - 1 < buffer.size()) {
                buffer.set(multiPv - 1, result);
            } else if (multiPv - 1 == buffer.size()) {
                buffer.add(result);
            }
            if (controller.analyzing) {
                controller.analysisRounds++;
                controller.updatePvLines();
            }
        }
    }

    public void readBestMove(String[] words) {
        if (goTimeout != null) {
            goTimeout.cancel();
        }
        // The floor at zero keeps a stray bestmove from driving the count negative.
        if (searches > 0) {
            searches--;
        }
        ChessPosition position = searchPosition;
        synchronized (controller.lock) {
            // A stale bestmove only pays down pendingCount; its result is never delivered.
            if (controller.pendingCount > 0) {
                controller.pendingCount--;
                return;
            }
            if (position == null || words.length < 2 || words[1].equals("(none)") || controller.listener == null) {
                return;
            }
            UciEngineResult best = controller.pvBuffer.isEmpty() ? null : (UciEngineResult) controller.pvBuffer.get(0);
            Vector<ChessMove> line = UciEngineResult.parseLine(words, 1, position);
            if (line.isEmpty()) {
                return;
            }
            // The buffered PV result is kept only if its first move matches the bestmove.
            // Otherwise a bare result is built from the bestmove, reusing the buffered score if
            // there is one.
            if (best == null || !best.getBestLine().get(0).getMoveCode().equals(line.get(0).getMoveCode())) {
                best = new UciEngineResult(controller.engineName, position, best == null ? "" : best.getScore(), line, 0, 0, 0, 0, 0);
            }
            if (words.length > 3 && words[2].equals("ponder")) {
                // The ponder move is parsed in the position after the best move and is attached
                // only if parsing succeeds.
                Optional ponder = line.get(0).getPositionAfter().parseMove(words[3]);
                if (ponder.isPresent()) {
                    best.getBestLine().get(0).setPonderMove((com.talviro.chess.pgn.wrapper.ChessMove) ponder.get());
                }
            }
            controller.deliverResult(controller.listener, best);
        }
    }

    /** The go watchdog: the last result has been delivered, so the search still running is given up. */
    public void onGoTimeout(EngineSession holder) {
        holder.queueCommand(new SimpleCommand(3));
    }

    /** The readyok watchdog: the queue goes on without the answer. */
    public void onReadyTimeout(EngineSession holder) {
        holder.awaited = "";
    }

    /**
     * The run loop keeps polling until engine.hasExited() is true after the process is destroyed.
     */
    public void destroy() {
        quit = true;
        watchdog.cancel();
        if (engine.process != null) {
            ((Process) engine.process).destroy();
        }
    }
}
