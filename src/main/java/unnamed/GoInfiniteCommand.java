/*
 * Engine command that loads a position and starts an unbounded search. sendTo writes "position fen
 * <FEN>" and then "go infinite". It returns false if either write throws IOException. The type
 * reported is GO and getPosition returns the stored position.
 */
package unnamed;

import android.util.Log;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.command.UciCommandType;

import java.io.IOException;

public final class GoInfiniteCommand implements EngineCommand {
    private static final String TAG = "GoInfiniteCommand";

    public final ChessPosition position;

    public GoInfiniteCommand(ChessPosition position) {
        this.position = new ChessPosition(position);
    }

    @Override
    public UciCommandType getType() {
        return UciCommandType.GO;
    }

    @Override
    public boolean sendTo(UciEngine engine) {
        try {
            String command = "position fen ".concat(position.getFen());
            Log.v(TAG, command);
            // If this write fails, the catch returns false and "go infinite" is not sent.
            engine.sendCommand(command);
            Log.v(TAG, "go infinite");
            engine.sendCommand("go infinite");
            return true;
        } catch (IOException e) {
            Log.v(TAG, "IOException: " + e.getMessage());
            return false;
        }
    }

    @Override
    public ChessPosition getPosition() {
        return this.position;
    }

    @Override
    public String toString() {
        // Shows only the FEN, for logging.
        return "UciGoInfiniteCommand{" +
                "fen=" + position.getFen() +
                '}';
    }
}
