/*
 * Eleven tag names; getTag for White gives "[White ", the prefix a line such as [White "x"] starts
 * with.
 */
package com.talviro.chess.pgn;

/**
 * The PGN tags kept in a game's own tag map, in the order PgnParser tries them.
 */
public enum TagRoster {
    Event, Site, Date, Round, White, Black, Result, WhiteElo, BlackElo, Annotator, FEN;

    /**
     * The key under which PgnParser stores a tag line: "[" followed by the name and a space.
     */
    public String getTag() {
        return "[" + name() + " ";
    }
}
