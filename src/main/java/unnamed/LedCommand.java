/*
 * Wraps a command byte array so that equals, hashCode and toString go by the array's contents
 * rather than its identity. The array is stored as given, so changing it afterwards changes the
 * command's equality and hash.
 */
package unnamed;

import java.util.Arrays;

public final class LedCommand {

    public final byte[] commandBytes;

    public LedCommand(byte[] bytes) {
        this.commandBytes = bytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        // Matching the exact class rules out subclasses, keeping equals symmetric.
        if ((obj == null) || LedCommand.class != obj.getClass()) return false;
        LedCommand that = (LedCommand) obj;
        return Arrays.equals(this.commandBytes, that.commandBytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.commandBytes);
    }

    @Override
    public final String toString() {
        return "LedCommand{commandBytes=" + Arrays.toString(this.commandBytes) + "}";
    }

}
