package com.talviro.chess.view;

/**
 * Defines view mode and which has different effects on positions and user input handling.
 */
public enum OpMode {
    VIEW, EDIT, GUESS_THE_MOVE, SETUP, PLAY_ENGINE;
}
