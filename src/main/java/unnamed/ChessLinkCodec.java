/*
 * Builds the byte frames sent to the board. markSquare fills an 81-entry LED grid and ledPattern
 * serialises it; encodeCommand appends the checksum and applies parity; moveLedCommand and
 * buildWriteCommand chain these into ready frames. All methods are static and keep no state, and
 * callers own the leds arrays they pass in.
 */
package unnamed;


import com.talviro.chess.pgn.wrapper.ChessMove;

import java.nio.ByteBuffer;

/**
 * ChessLink frames: ASCII, then the XOR of the bytes as two hex digits, every byte sent with odd
 * parity in bit 7. LEDs are a 9x9 grid of square corners, written as "L" + time + 81 hex values,
 * in the board's own order (rank 1 first, from the h-file).
 */
public final class ChessLinkCodec {
    public static final int LED_ON = 0xFF;
    public static final int LED_BLINK = 0x0F;
    public static final String LED_TIME = "32";

    /** The byte with bit 7 set so that it has an odd number of ones. */
    public static byte encodeByte(byte b) {
        // Bit 7 is cleared first and only the low seven bits are counted, so 'L' (0x4C, three
        // ones) is sent unchanged and '3' (0x33, four ones) becomes 0xB3.
        int value = b & 0x7F;
        return (byte) (Integer.bitCount(value) % 2 == 0 ? value | 0x80 : value);
    }

    public static byte encode(byte b) {
        return encodeByte(b);
    }

    /** The command, its checksum as two hex digits, each byte parity-encoded. */
    public static byte[] encodeCommand(byte[] command) {
        int checksum = 0;
        for (byte b : command) {
            // The checksum covers the raw command bytes before parity is added, and the & 0xFF
            // below keeps it to two hex digits. For "W020A" the XOR is 0x24, so the frame is the
            // seven parity-encoded bytes of "W020A24".
            checksum ^= b;
        }
        byte[] digits = String.format("%02X", checksum & 0xFF).getBytes();
        ByteBuffer frame = ByteBuffer.allocate(command.length + 2);
        for (byte b : command) {
            frame.put(encodeByte(b));
        }
        for (byte b : digits) {
            frame.put(encodeByte(b));
        }
        return frame.array();
    }

    /** Lights the four corners of an app square (a1 = 0). */
    public static void markSquare(int[] leds, int square) {
        markSquare(leds, square, LED_ON);
    }

    public static void markSquare(int[] leds, int square, int value) {
        // Row is the rank, and the column is mirrored so that the h-file is column 0. The square's
        // corners are the grid cells from (row, column) to (row+1, column+1): a1 = 0 lights
        // indices 7, 8, 16 and 17, and h8 = 63 lights 63, 64, 72 and 73. Squares must be 0..63, or
        // the writes run past the 81-entry array.
        int row = square / 8;
        int column = 7 - square % 8;
        // Neighbouring squares share corner cells, so the last markSquare call decides a shared
        // cell's value.
        leds[row * 9 + column] = value;
        leds[row * 9 + column + 1] = value;
        leds[(row + 1) * 9 + column] = value;
        leds[(row + 1) * 9 + column + 1] = value;
    }

    /** The "L" command text; a reversed board turns the grid round. */
    public static String ledPattern(boolean flipped, int[] leds) {
        StringBuilder text = new StringBuilder("L").append(LED_TIME);
        for (int i = 0; i < 81; i++) {
            // Reading index 80 - i reverses the whole grid, a half turn, for a reversed board; the
            // text is always "L32" followed by 162 hex digits.
            text.append(String.format("%02X", leds[flipped ? 80 - i : i]));
        }
        return text.toString();
    }

    /** LEDs of a move: both squares lit, or the target square blinking. */
    public static byte[] moveLedCommand(boolean flipped, ChessMove move, boolean both) {
        // A fresh grid holds 0 in every cell, and cells that are not marked keep that value in the
        // frame.
        int[] leds = new int[81];
        if (both) {
            markSquare(leds, move.getFrom());
            markSquare(leds, move.getTo());
        } else {
            markSquare(leds, move.getTo(), LED_BLINK);
        }
        return encodeCommand(ledPattern(flipped, leds).getBytes());
    }

    /** "W" E2ROM write of a value to an address. */
    public static byte[] buildWriteCommand(int address, int value) {
        // Address and value are written as at least two hex digits each, so values from 0 to 255
        // keep the text at five characters; a larger value widens it.
        return encodeCommand(String.format("W%02X%02X", address, value).getBytes());
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Formatting a byte with %02X gives its unsigned two-digit form, so (byte) 0xB3 prints
            // as "B3", not as a sign-extended value.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
