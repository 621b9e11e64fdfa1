/*
 * Wraps one outgoing frame so that frames compare by their bytes, not by array identity. hashCode
 * uses the same contents, which keeps it consistent with equals in hash-based collections.
 */
package unnamed;

import java.util.Arrays;

/**
 * A frame for the Chessnut command queue; equal by content.
 */
public final class ChessnutCommand {
    public final byte[] data;

    public ChessnutCommand(byte[] data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChessnutCommand && Arrays.equals(((ChessnutCommand) o).data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
