/*
 * Fourteen gesture actions; new ones belong at the end so that stored ordinals keep their meaning.
 */
package com.talviro.chess;

/**
 * Board gesture actions; preferences store the ordinal as a string, so the order is fixed.
 */
public enum GestureAction {
    NO_ACTION, FORWARD, BACK, ACTION_3, ACTION_4, BACK_OUT_OF_VARIATION, TO_END, ACTION_7,
    FORWARD_FIVE, BACK_FIVE, TO_START, EXIT_VARIATION, ACTION_12, ACTION_13
}
