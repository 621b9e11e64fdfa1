/*
 * Immutable value for one move, with squares numbered rank * 8 + file. The capture and rook flags
 * can only be set through the package-private constructor, so outside the package only the null
 * move can be built directly. Equality ignores the capture flag and the exact rook square, which
 * is how ChessPosition.doMove finds its generated copy of a move it is given.
 */
package com.talviro.chess.pgn.wrapper;

import java.io.Serializable;

/**
 * A raw move: from and to square (for castling the king's squares), promotion piece and the flags
 * the position fills in when it generates the move. The no-arg constructor makes the null move.
 */
public class ChessMove implements Serializable {

    final int from;
    final int to;
    final ChessData.Piece promotion;
    /** Square of the castling rook, -1 for other moves. */
    final int rookSquare;
    final boolean capture;
    final boolean nullMove;

    public ChessMove() {
        this(-1, -1, ChessData.Piece.NONE, -1, false, true);
    }

    ChessMove(int from, int to, ChessData.Piece promotion, int rookSquare, boolean capture, boolean nullMove) {
        this.from = from;
        this.to = to;
        // Null is stored as NONE so isPromotion and sameMove compare without null checks.
        this.promotion = promotion == null ? ChessData.Piece.NONE : promotion;
        this.rookSquare = rookSquare;
        this.capture = capture;
        this.nullMove = nullMove;
    }

    public static String squareName(int square) {
        // Example: square 12 gives file 12 & 7 = 4, 'e', and rank 12 >> 3 = 1, '2', so "e2".
        return "" + (char) ('a' + (square & 7)) + (char) ('1' + (square >> 3));
    }

    public int getFrom() {
        return from;
    }

    public int fromSquare() {
        return from;
    }

    public int getFromSquare() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public int toSquare() {
        return to;
    }

    public int getToSquare() {
        return to;
    }

    public String getFromName() {
        return squareName(from);
    }

    public String getToName() {
        return squareName(to);
    }

    public ChessData.Piece getPromotionPiece() {
        return promotion;
    }

    public boolean isPromotion() {
        return promotion != ChessData.Piece.NONE;
    }

    public boolean capturesPiece() {
        return capture;
    }

    public boolean isNullMove() {
        return nullMove;
    }

    public boolean isCastling() {
        return rookSquare >= 0;
    }

    public int getRookSquare() {
        return rookSquare;
    }

    /**
     * Equal squares, promotion and kind (castling or not, null or not).
     */
    public boolean sameMove(ChessMove m) {
        return m != null && from == m.from && to == m.to && promotion == m.promotion
                && isCastling() == m.isCastling() && nullMove == m.nullMove;
    }

    public boolean isSameMove(ChessMove m) {
        return sameMove(m);
    }

    public boolean sameAs(ChessMove m) {
        return sameMove(m);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChessMove && sameMove((ChessMove) o);
    }

    @Override
    public int hashCode() {
        // Only fields sameMove compares go in, so equal moves hash alike; leaving out the
        // null-move flag only lets some unequal moves collide.
        return ((from * 64 + to) * 8 + promotion.ordinal()) * 2 + (isCastling() ? 1 : 0);
    }

    /**
     * UCI form with the king's squares ("e1g1"), "0000" for the null move.
     */
    @Override
    public String toString() {
        if (nullMove)
            return "0000";
        String s = getFromName() + getToName();
        // The letter is lowercased, as UCI writes promotions.
        if (isPromotion())
            s += Character.toLowerCase(ChessData.pieceToChar.get(promotion));
        return s;
    }
}
