/*
 * Checked exception for UCI engine failures, built from either a message or a wrapped cause.
 */
package com.talviro.chess.uci;

public class UciException extends Exception {

    private static final long serialVersionUID = -8741960382521655990L;

    public UciException(String message) {
        super(message);
    }

    public UciException(Throwable e) {
        super(e);
    }

}
