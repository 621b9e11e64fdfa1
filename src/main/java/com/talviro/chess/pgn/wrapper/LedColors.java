/*
 * Both methods return exactly PieceCodes.codeFor(type, color), so pieceOf(3, 1) and colorPiece(3,
 * 1) both give 131.
 */
package com.talviro.chess.pgn.wrapper;

/**
 * Same role as PieceCodes.codeFor, under the names its callers use.
 */
public class LedColors {

    public static int colorPiece(int type, int color) {
        return PieceCodes.codeFor(type, color);
    }

    public static int pieceOf(int type, int color) {
        return PieceCodes.codeFor(type, color);
    }
}
