/*
 * Holds a tree's root and builds its nodes; createNode only wraps a move, leaving the linking to
 * the caller.
 */
package com.talviro.chess.pgn;

import java.io.Serializable;

public class GameTree implements Serializable {

    private MoveNode root;

    public MoveNode createNode(ChessMove move) {
        return new MoveNode(move);
    }

    public void setRoot(MoveNode root) {
        this.root = root;
    }

    public Node<ChessMove> getRoot() {
        return root;
    }
}
