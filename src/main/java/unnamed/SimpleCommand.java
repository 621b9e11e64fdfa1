/*
 * Looks up the command text and its type by kind in two parallel arrays, so both arrays must stay
 * in the same order.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.command.UciCommandType;

import java.io.IOException;

/**
 * A UCI command without arguments: 0 isready, 1 ucinewgame, 2 quit, 3 stop.
 */
public final class SimpleCommand implements EngineCommand {
    public static final String[] COMMANDS = {"isready", "ucinewgame", "quit", "stop"};
    public static final UciCommandType[] TYPES =
            {UciCommandType.IS_READY, UciCommandType.NEW_GAME, UciCommandType.QUIT, UciCommandType.STOP};
    /**
     * Kind must be 0 to 3; any other value makes getType and sendTo throw
     * ArrayIndexOutOfBoundsException.
     */
    public final int kind;

    public SimpleCommand(int kind) {
        this.kind = kind;
    }

    @Override
    public UciCommandType getType() {
        return TYPES[kind];
    }

    @Override
    public boolean sendTo(UciEngine engine) {
        try {
            // Kind 3, for example, sends "stop"; an IOException returns false and leaves the
            // decision to the caller.
            engine.sendCommand(COMMANDS[kind]);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public ChessPosition getPosition() {
        return null;
    }
}
