package com.talviro.chess.uci;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds various pieces of data received from the engine.
 */
public class UciEngineResult implements Serializable {
    private final ChessPosition position;
    private final String score;
    private final int hashfull;

    private final int nps;
    private final int time;

    private final List<ChessMove> bestLine;

    /*
     * Engine thinking depth
     */
    private final int depth;

    /*
     * Selective search depth
     */
    private final int selDepth;

    private final String engineName;

    /**
     * Constructs an instance of the class.
     *
     * @param position position
     * @param score    The score as sent by the engine.
     * @param bestLine best line of play
     * @param depth    The depth used to engine to compute the result.
     * @param selDepth Selective search depth
     */
    public UciEngineResult(String engineName, ChessPosition position, String score, Vector<ChessMove> bestLine, int depth, int selDepth, int hashfull, int nps, int time) {
        this.engineName = engineName;
        this.position = position;
        this.score = score;
        // The list is stored as given, so later changes to the passed Vector show through
        // getBestLine().
        this.bestLine = bestLine;
        this.depth = depth;
        this.selDepth = selDepth;
        this.hashfull = hashfull;
        this.nps = nps;
        this.time = time;
    }

    /**
     * Get best line of play computed by the engine
     *
     * @return the bestLine
     */
    public final List<ChessMove> getBestLine() {
        return bestLine;
    }

    /**
     * Get score as a number.
     *
     * @return the score, +/-1000 for a mate that can be played out, or null if it can't be evaluated
     */
    public final Double getEvaluation() {
        // A plain numeric score is returned as is; anything else falls through to the mate
        // handling below.
        try {
            return Double.parseDouble(score);
        } catch (NumberFormatException e) {
            //ok, we have invalid "score" from engine. Usually it says "mate x" with x number of following plys.
            if (score.startsWith("mate")) {
                if (position != null) {
                    if (!bestLine.isEmpty()) {
                        // Moves are applied to pos, a new instance, so position itself is not
                        // advanced.
                        ChessPosition pos = new ChessPosition(position);
                        for (ChessMove m : bestLine) {
                            try {
                                // A move that can't be played stops the replay, and pos keeps the
                                // moves applied before it.
                                pos.doMove(m.getMoveCode());
                            } catch (IllegalStateException ise) {
                                //sometimes engine generate playline which is not playable
                                break;
                            }
                        }
                        // After the replay, getToPlay() of 0 gives -1000 and any other value gives
                        // +1000.
                        if ((bestLine.size() > 0) && bestLine.get(bestLine.size() - 1).isMate()) {
                            //last move of the computed line is mate, so the side to move has lost
                            return pos.getToPlay() == 0 ? -1000d : 1000d;
                        }
                    }

                }
            }
            // Reached for non-numeric scores not starting with "mate", when position is null, when
            // the line is empty, or when its last move is not mate.
            return null;
        }
    }

    /**
     * Get the current position.
     *
     * @return current position
     */
    public final ChessPosition getPosition() {
        return position;
    }

    /**
     * Return the score.
     *
     * @return Score value as read from the engine.
     */
    public final String getScore() {
        return score;
    }

    /** The score in pawns from White's side ("0.35", "-1.20") or "mate N" (N > 0: White mates). */
    public static String scoreText(String kind, String value, ChessPosition position) {
        int v = Integer.parseInt(value);
        if (position.getSideToMove() == 1) {
            v = -v;
        }
        return kind.equals("mate") ? "mate " + v : String.format(Locale.US, "%.2f", v / 100.0);
    }

    /** The UCI moves from words[from] on, as moves played from position; bestmove's own line stops at "ponder". */
    public static Vector<ChessMove> parseLine(String[] words, int from, ChessPosition position) {
        Vector<ChessMove> line = new Vector<>();
        ChessPosition before = new ChessPosition(position);
        for (int i = from; i < words.length && !words[i].equals("ponder"); i++) {
            Optional parsed = before.parseMove(words[i]);
            if (!parsed.isPresent()) {
                break;
            }
            com.talviro.chess.pgn.wrapper.ChessMove move = (com.talviro.chess.pgn.wrapper.ChessMove) parsed.get();
            ChessPosition after = new ChessPosition(before);
            after.doMove(move);
            line.add(new ChessMove(move, new char[0], 0, before, after));
            before = after;
        }
        return line;
    }
}
