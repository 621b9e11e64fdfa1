/*
 * Sends a UCI setoption line to a UciEngine, reports false when the write fails, and carries no
 * position.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.command.UciCommandType;

import java.io.IOException;

public final class SetOptionCommand implements EngineCommand {
    public final String name;
    public final String value;

    public SetOptionCommand(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public UciCommandType getType() {
        return UciCommandType.SET_OPTION;
    }

    @Override
    public boolean sendTo(UciEngine engine) {
        try {
            // Name and value go in as given: "Hash" and "64" send "setoption name Hash value 64".
            engine.sendCommand("setoption name " + name + " value " + value);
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
