/*
 * The command is built once and sends two UCI lines each time sendTo is called: the position line,
 * then the go line. getPosition returns the position kept at construction.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.command.UciCommandType;

import java.io.IOException;

/**
 * A timed search: the game from start with its UCI moves (or pos itself when the moves do not
 * lead from start to pos), then "go" with both clocks or with a fixed move time. Increments are
 * given in seconds and sent in milliseconds.
 */
public final class GoTimeCommand implements EngineCommand {
    public final ChessPosition position;
    public final String positionCommand;
    public final String goCommand;
    /** The longest the search may take by its own clock, in ms. */
    public final int timeLimit;

    public GoTimeCommand(ChessPosition pos, ChessPosition start, String uciMoves, int wtime, int btime, int winc, int binc) {
        this.position = new ChessPosition(pos);
        this.positionCommand = positionCommand(pos, start, uciMoves);
        // The clocks pass through unchanged and the increments are multiplied by 1000; for
        // example, wtime 60000, btime 55000, winc 2, binc 2 give "go wtime 60000 btime 55000 winc
        // 2000 binc 2000".
        this.goCommand = "go wtime " + wtime + " btime " + btime + " winc " + winc * 1000 + " binc " + binc * 1000;
        // When side 0 is to move, white's remaining clock is the limit; any other value takes
        // black's.
        this.timeLimit = pos.getSideToMove() == 0 ? wtime : btime;
    }

    public GoTimeCommand(ChessPosition pos, ChessPosition start, String uciMoves, int movetime) {
        this.position = new ChessPosition(pos);
        this.positionCommand = positionCommand(pos, start, uciMoves);
        this.goCommand = "go movetime " + movetime;
        this.timeLimit = movetime;
    }

    public static String positionCommand(ChessPosition pos, ChessPosition start, String uciMoves) {
        String moves = uciMoves == null ? "" : uciMoves.trim();
        // Replays the moves on a new position built from start and keeps the move history only
        // when the result equals pos; with no start or no moves, pos is sent alone.
        if (start != null && !moves.isEmpty()) {
            try {
                ChessPosition replay = new ChessPosition(start);
                // trim removes the outer spaces and the " +" pattern swallows runs of spaces, so
                // no empty token reaches parseMove.
                for (String move : moves.split(" +")) {
                    replay.doMove((com.talviro.chess.pgn.wrapper.ChessMove) replay.parseMove(move).get());
                }
                if (replay.equals(pos)) {
                    return "position fen " + start.getFen() + " moves " + moves;
                }
            } catch (RuntimeException e) {
                // the moves do not lead from start to pos: pos is sent by itself
            }
        }
        return "position fen " + pos.getFen();
    }

    @Override
    public UciCommandType getType() {
        return UciCommandType.GO;
    }

    @Override
    public boolean sendTo(UciEngine engine) {
        try {
            // If the position line throws IOException, the go line is never sent and false is
            // returned.
            engine.sendCommand(positionCommand);
            engine.sendCommand(goCommand);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public ChessPosition getPosition() {
        return position;
    }
}
