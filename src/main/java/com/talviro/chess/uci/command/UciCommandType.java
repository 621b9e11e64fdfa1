package com.talviro.chess.uci.command;

/**
 * Supported UCI commands by this library
 */
public enum UciCommandType {
    /**
     * Ordinal values follow this declaration order, so reordering changes ordinal().
     */
    NEW_GAME, GO, IS_READY, SET_OPTION, STOP, QUIT
}
