/*
 * Battery states, from full through charging and discharging to low and exhausted.
 */
package com.talviro.chess.eboard;

public enum Battery
{
    FULL, CHARGING, DISCHARGING, LOW, EXHAUSTED
}
