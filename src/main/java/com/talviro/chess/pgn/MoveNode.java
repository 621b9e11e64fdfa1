/*
 * Wraps one ChessMove and forwards comment, NAG and move calls to it, so annotations can be edited
 * through the node; getPosition gives the position after the move.
 */
package com.talviro.chess.pgn;

import com.talviro.chess.pgn.wrapper.ChessPosition;

/**
 * A node of the game tree; child 0 continues the line, the others are variations.
 */
public class MoveNode extends Node<ChessMove> {

    public MoveNode(ChessMove data) {
        this.data = data;
    }

    public MoveNode getNext() {
        // Null at the end of a line, so callers check hasChildren or null first.
        return hasChildren() ? (MoveNode) children.get(0) : null;
    }

    /** No head sentinels are created, so no node is one. */
    public boolean isVariationHead() {
        return false;
    }

    public void addNag(char nag) {
        data.addNag(nag);
    }

    public String getComment() {
        return data.getComment();
    }

    public void setComment(String comment) {
        data.setComment(comment);
    }

    public void setPreMoveComment(String comment) {
        data.setPreMoveComment(comment);
    }

    public com.talviro.chess.pgn.wrapper.ChessMove getMove() {
        return data.getMove();
    }

    public ChessPosition getPosition() {
        return data.getPositionAfter();
    }
}
