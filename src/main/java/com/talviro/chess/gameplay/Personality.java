/*
 * Holds an engine opponent's name, written into the PGN player tags, and a separate UCI name
 * returned by getUciName.
 */
package com.talviro.chess.gameplay;

import java.io.Serializable;

public class Personality implements Serializable {

    public Personality(String name, String uciName)
    {
        this.name = name;
        this.uciName = uciName;
    }

    private final String name;
    private final String uciName;

    public final String getName()
    {
        return name;
    }

    public final String getUciName()
    {
        return uciName;
    }
}
