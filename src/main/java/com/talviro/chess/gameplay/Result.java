/*
 * Game outcome from the player's side with a point value of 1, 0 or 0.5; toString gives "1-0",
 * "0-1" or a draw written with half signs.
 */
package com.talviro.chess.gameplay;

public enum Result {
    WIN(1),
    LOSS(0),
    DRAW(0.5);

    private final double value;

    Result(double value) {
        this.value = value;
    }

    public final double getValue() { return value; }

    @Override
    public final String toString() {
        if(value == 1)
        {
            return "1-0";
        }

        else if(value == 0)
        {
            return "0-1";
        }

        else
        {
            return "\u00bd-\u00bd";
        }
    }
}
