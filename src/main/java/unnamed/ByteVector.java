/*
 * Wraps a byte array so that two instances compare and hash by content. It can also parse back the
 * bracketed, comma-separated text that toString produces. ZEROS and ONES are shared five-byte
 * constants.
 */
package unnamed;

import java.util.Arrays;

public final class ByteVector {
    public static final ByteVector ZEROS = new ByteVector(new byte[]{0, 0, 0, 0, 0});
    public static final ByteVector ONES = new ByteVector(new byte[]{1, 1, 1, 1, 1});

    public final byte[] bytes;

    public ByteVector(byte[] bytes) {
        this.bytes = bytes;
    }
    public ByteVector(String str) {
        // The first and last characters are dropped as brackets, and each comma-separated piece is
        // trimmed and parsed, so "[1, 2, 3]" gives {1, 2, 3}. A piece that is not a number, or
        // lies outside −128..127, makes Byte.parseByte throw NumberFormatException. So does "[]",
        // because splitting the empty string yields one empty piece.
        String substr = str.substring(1, str.length() - 1);
        String[] strings = substr.split(",");
        bytes = new byte[strings.length];
        for (int i = 0; i < strings.length; i++) {
            String s = strings[i];
            bytes[i] = Byte.parseByte(s.trim());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ByteVector other = (ByteVector) obj;
        return Arrays.equals(this.bytes, other.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return Arrays.toString(bytes);
    }
}
