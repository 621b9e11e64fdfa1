/*
 * Four marker colours named by their PGN letters, so valueOf turns a letter straight into its
 * colour and packed ARGB value.
 */
package com.talviro.chess.pgn;

/**
 * Marker colours, with the letters PGN uses in [%csl] and [%cal].
 */
public enum BoardColor {
    R(0xFFD03030), G(0xFF30A030), B(0xFF3060D0), Y(0xFFE0C020);

    private final int argb;

    BoardColor(int argb) {
        this.argb = argb;
    }

    public int toArgb() {
        return argb;
    }
}
