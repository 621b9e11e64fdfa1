/*
 * Pops the lowest set bit off a mask and hands the caller's state back unchanged.
 */
package util;

/**
 * Walks the set bits of a mask from the lowest square up.
 */
public class BitScanner {

    public static class ScanResult {
        public int square;
        public long remaining;
        public long state;
    }

    /**
     * Returns the lowest set square of mask, the mask without it, and state passed through.
     */
    public ScanResult nextSquare(long mask, long state) {
        ScanResult res = new ScanResult();
        res.square = Long.numberOfTrailingZeros(mask);
        // mask & (mask - 1) clears the lowest set bit: mask 20 (binary 10100) gives square 2 and
        // remaining 16, while a zero mask gives square 64.
        res.remaining = mask & (mask - 1);
        res.state = state;
        return res;
    }
}
