/*
 * Packs a piece ordinal and a colour into one int board code.
 */
package com.talviro.chess.pgn.wrapper;

public class PieceCodes {

    /**
     * The board code of a piece: its ChessData.Piece ordinal, plus 128 for black.
     */
    public static int codeFor(int ordinal, int color) {
        // Any colour other than 1 counts as white: codeFor(2, 0) is 2 and codeFor(2, 1) is 130,
        // and ordinals stay apart from black codes only while below 128.
        return ordinal + (color == 1 ? 128 : 0);
    }
}
