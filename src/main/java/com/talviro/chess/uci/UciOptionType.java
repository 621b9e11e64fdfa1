package com.talviro.chess.uci;

/**
 * All possible option types
 */
public enum UciOptionType {
    /**
     * Ordinal values follow this declaration order, so reordering changes ordinal().
     */
    CHECK, SPIN, STRING, COMBO, FILE, BUTTON
}
