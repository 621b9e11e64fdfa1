/*
 * Keeps one board connection's receive state between data chunks. extractPayload cuts a '#'…'*'
 * message out of a chunk, or parks the chunk in buffer until the rest arrives. lastOccupancy and
 * moveTracker carry further state between reports.
 */
package unnamed;

/**
 * Receive state of the Square Off driver: bytes of an unfinished message, the last occupancy
 * report and the piece tracker.
 */
public final class DataParser {
    /**
     * Occupancy of the standard start position, built once when the class loads.
     */
    public static final int[] INITIAL_OCCUPANCY = new OccupancyMap(new com.talviro.chess.pgn.wrapper.ChessPosition().getSquares()).occupancy;

    public final ChessboardBluetoothController controller;
    public byte[] buffer = new byte[0];
    public int[] lastOccupancy = new int[0];
    public final MoveTracker moveTracker = new MoveTracker();

    public DataParser(ChessboardBluetoothController controller) {
        this.controller = controller;
    }

    /**
     * The payload of "NN#payload*" whose '#' is at index, with the index of its '*'. Without a '*'
     * yet the bytes are kept for the next chunk and the payload is empty.
     */
    public IndexedMove extractPayload(byte[] data, int index) {
        for (int end = index + 1; end < data.length; end++) {
            if (data[end] == '*') {
                // For "12#abc*" with index 2, the '*' is found at 6 and the payload is the 3 bytes
                // "abc" (6 - 2 - 1). The '*' index is returned so the caller can resume after it.
                byte[] payload = new byte[end - index - 1];
                System.arraycopy(data, index + 1, payload, 0, payload.length);
                buffer = new byte[0];
                return new IndexedMove(end, payload);
            }
        }
        // The whole chunk, not only the part from index, is kept in buffer, and the returned
        // payload is empty; a found '*' resets buffer to empty.
        buffer = data;
        return new IndexedMove(index, new byte[0]);
    }
}
