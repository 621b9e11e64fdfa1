/*
 * Lists the outcomes a position can have, with NOT_GAME_OVER meaning play goes on.
 */
package com.talviro.chess.pgn.wrapper;

public enum GameOverState {
    NOT_GAME_OVER, MATE, STALEMATE, FIFTY_MOVE_RULE, INSUFFICIENT_MATERIAL, THREEFOLD_REPETITION, DEAD_POSITION
}
