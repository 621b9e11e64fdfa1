/*
 * Collapses every piece code to 1 and every empty square to 0; squares must have at least 64
 * entries.
 */
package unnamed;

/**
 * Which squares hold a piece (1) or not (0), as occupancy-only boards report them.
 */
public final class OccupancyMap {
    public final int[] occupancy = new int[64];

    public OccupancyMap(int[] squares) {
        for (int i = 0; i < 64; i++) {
            occupancy[i] = squares[i] != 0 ? 1 : 0;
        }
    }
}
