/*
 * Holds a human player's name and color; GameState replaces the whole object rather than editing
 * it when the name changes.
 */
package com.talviro.chess.gameplay;

import java.io.Serializable;

public class Player implements Serializable {

    public Player(String playerName, PlayerColor playerColor)
    {
        this.playerName = playerName;
        this.playerColor = playerColor;
    }

    String playerName;
    PlayerColor playerColor;

    public final PlayerColor getPlayerColor() {
        return playerColor;
    }

    public final String getPlayerName() {
        return playerName;
    }
}
