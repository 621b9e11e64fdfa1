/*
 * Wraps one board frame together with a flag for switching LEDs off. Equality and hash use only
 * the bytes, so two frames with the same bytes but different ledsOff values count as the same
 * command.
 */
package unnamed;

import java.util.Arrays;

/**
 * A frame for the ChessLink command queue; equal by content.
 */
public final class Command {
    public final byte[] data;
    public final boolean ledsOff;

    public Command(byte[] data, boolean ledsOff) {
        this.data = data;
        this.ledsOff = ledsOff;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Command && Arrays.equals(((Command) o).data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
