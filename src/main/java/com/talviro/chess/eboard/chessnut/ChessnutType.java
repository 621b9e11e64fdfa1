/*
 * Two board variants: regular and move.
 */
package com.talviro.chess.eboard.chessnut;

public enum ChessnutType {
    CHESSNUT_REGULAR, CHESSNUT_MOVE
}
