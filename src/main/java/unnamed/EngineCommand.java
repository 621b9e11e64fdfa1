/*
 * Describes a UCI command the session can queue: its type drives the session's bookkeeping, and
 * sendTo writes it to the engine.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.command.UciCommandType;

/**
 * One UCI command queued for an engine. sendTo writes it and returns false when writing fails.
 */
public interface EngineCommand {
    UciCommandType getType();

    boolean sendTo(UciEngine engine);

    /** The position a search command searches, null for other commands. */
    ChessPosition getPosition();
}
