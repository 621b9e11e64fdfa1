/*
 * Side colors whose getValue, 0 or 1, matches positions' side-to-move index.
 */
package com.talviro.chess.gameplay;

public enum PlayerColor {
    WHITE(0),
    BLACK(1);

    private final int value;

    PlayerColor(int value) {
        this.value = value;
    }

    public final int getValue() { return value; }
}
