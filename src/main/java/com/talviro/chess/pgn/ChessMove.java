/*
 * Bundles a raw move with the positions around it and its annotations; SAN and UCI are worked out
 * once, at construction, from the before position. Board markers live inside the comment as [%csl]
 * and [%cal] commands, which the getters parse on every call and the add methods rewrite in place.
 * A null raw move marks the root, unlike a null move, whose raw move exists and reports
 * isNullMove.
 */
package com.talviro.chess.pgn;

import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.io.Serializable;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ArrowSpec;
import unnamed.SquareLed;

/**
 * A move of the game tree: the raw move with its positions before and after, its SAN and UCI,
 * comments, NAGs and board markers. A null raw move is the root of a tree.
 */
public class ChessMove implements Serializable {

    /**
     * Group 1 takes everything up to the closing bracket; the getters read only the first command
     * of each kind, while replaceCommand removes every one.
     */
    private static final Pattern SQUARES = Pattern.compile("\\[%csl ([^\\]]*)\\]");
    private static final Pattern ARROWS = Pattern.compile("\\[%cal ([^\\]]*)\\]");

    private final com.talviro.chess.pgn.wrapper.ChessMove move;
    private char[] nags;
    private int level;
    private final ChessPosition before;
    private final ChessPosition after;
    private final String san;
    private final String uci;
    private String comment = "";
    private String preComment = "";
    private com.talviro.chess.pgn.wrapper.ChessMove ponderMove;

    public ChessMove(com.talviro.chess.pgn.wrapper.ChessMove move, char[] nags, int level, ChessPosition before, ChessPosition after) {
        this.move = move;
        // Cloned so later changes to the caller's array do not reach this move's NAGs.
        this.nags = nags.clone();
        this.level = level;
        this.before = before;
        this.after = after;
        // Both depend on the before position, so they are fixed here; the root gets empty strings.
        this.san = move == null ? "" : before.toSan(move);
        this.uci = move == null ? "" : before.toUci(move);
    }

    public com.talviro.chess.pgn.wrapper.ChessMove getMove() {
        return move;
    }

    public com.talviro.chess.pgn.wrapper.ChessMove toWrapperMove() {
        return move;
    }

    public com.talviro.chess.pgn.wrapper.ChessMove getMoveCode() {
        return move;
    }

    public ChessPosition getPositionBefore() {
        return before;
    }

    public ChessPosition getPositionAfter() {
        return after;
    }

    public ChessPosition getPosition() {
        return after;
    }

    public int getFrom() {
        return move == null ? -1 : move.getFrom();
    }

    public int getTo() {
        return move == null ? -1 : move.getTo();
    }

    /** Ply of the position the move is played from. */
    public int getPly() {
        // Example: white's first move from the standard start has ply 0, black's reply ply 1.
        return before.getPlyNumber();
    }

    public int getVariationLevel() {
        return level;
    }

    void setVariationLevel(int level) {
        this.level = level;
    }

    public String getSan() {
        return san;
    }

    public String getNotation() {
        return san;
    }

    public String getUci() {
        return uci;
    }

    public String getMoveString() {
        return uci;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPreComment() {
        return preComment;
    }

    public void setPreMoveComment(String preComment) {
        this.preComment = preComment;
    }

    public String getPostComment() {
        return comment;
    }

    public void addNag(char nag) {
        // Grows the array by one; a NAG added twice is kept twice.
        char[] n = new char[nags.length + 1];
        System.arraycopy(nags, 0, n, 0, nags.length);
        n[nags.length] = nag;
        nags = n;
    }

    public char[] getNags() {
        return nags;
    }

    public void clearNags() {
        nags = new char[0];
    }

    private boolean hasNag(int nag) {
        for (char c : nags)
            if (c == nag) return true;
        return false;
    }

    public boolean isWhiteMove() {
        return before.getSideToMove() == 0;
    }

    public boolean isCapture() {
        return move != null && move.capturesPiece();
    }

    public boolean isPawnMove() {
        // Read from the before position, since the pawn has left its square in the after position.
        return isRegularMove() && before.getPieceType(move.getFrom()) == ChessData.Piece.PAWN;
    }

    public boolean isCastling() {
        return move != null && move.isCastling();
    }

    public boolean isRegularMove() {
        return move != null && !move.isNullMove();
    }

    public boolean isRoot() {
        return move == null;
    }

    public boolean isMate() {
        return after.isMate();
    }

    /** False for a root or a move that could not be read. */
    public boolean isValid() {
        return move != null;
    }

    public boolean isMistake() {
        return hasNag(2);
    }

    public boolean isBlunder() {
        return hasNag(4);
    }

    public boolean isGoodMove() {
        return hasNag(1) || hasNag(3);
    }

    public boolean isBadMove() {
        return hasNag(2) || hasNag(4);
    }

    public com.talviro.chess.pgn.wrapper.ChessMove getPonderMove() {
        return ponderMove;
    }

    public void setPonderMove(com.talviro.chess.pgn.wrapper.ChessMove ponderMove) {
        this.ponderMove = ponderMove;
    }

    /** The squares of the comment's [%csl Ra1,Gb2] command. */
    public HashSet<SquareLed> getColoredSquares() {
        HashSet<SquareLed> set = new HashSet<>();
        // Example: [%csl Ra1] gives colour R on square 0; entries not exactly three characters
        // long are skipped.
        Matcher m = SQUARES.matcher(comment);
        if (m.find())
            for (String s : m.group(1).split(",")) {
                s = s.trim();
                if (s.length() == 3)
                    set.add(new SquareLed(BoardColor.valueOf(s.substring(0, 1)), squareOf(s.substring(1))));
            }
        return set;
    }

    /** The arrows of the comment's [%cal Ge2e4] command. */
    public HashSet<ArrowSpec> getArrows() {
        HashSet<ArrowSpec> set = new HashSet<>();
        // Example: Ge2e4 gives colour G from square 12 to square 28.
        Matcher m = ARROWS.matcher(comment);
        if (m.find())
            for (String s : m.group(1).split(",")) {
                s = s.trim();
                if (s.length() == 5)
                    set.add(new ArrowSpec(BoardColor.valueOf(s.substring(0, 1)), squareOf(s.substring(1, 3)), squareOf(s.substring(3))));
            }
        return set;
    }

    /** Adds the coloured square, or removes it when it is already there. */
    public void addSquareColor(SquareLed led) {
        // The set is rebuilt from the comment and written back, so markers already there are kept
        // and only the given one flips.
        HashSet<SquareLed> set = getColoredSquares();
        if (!set.remove(led))
            set.add(led);
        StringBuilder sb = new StringBuilder();
        // HashSet order decides the written order, so the markers may come out listed differently
        // from before.
        for (SquareLed l : set)
            sb.append(sb.length() > 0 ? "," : "").append(l.color.name()).append(name(l.square));
        replaceCommand(SQUARES, "csl", sb.toString());
    }

    /** Adds the arrow, or removes it when it is already there. */
    public void addArrow(ArrowSpec arrow) {
        HashSet<ArrowSpec> set = getArrows();
        if (!set.remove(arrow))
            set.add(arrow);
        StringBuilder sb = new StringBuilder();
        for (ArrowSpec a : set)
            sb.append(sb.length() > 0 ? "," : "").append(a.color.name()).append(name(a.from)).append(name(a.to));
        replaceCommand(ARROWS, "cal", sb.toString());
    }

    private void replaceCommand(Pattern p, String command, String args) {
        // Every copy of the command is removed and one is appended at the end; with no arguments
        // left the command is dropped. Example: "good [%csl Ra1]" after toggling Ra1 off becomes
        // "good".
        String c = p.matcher(comment).replaceAll("").trim();
        comment = args.isEmpty() ? c : (c + " [%" + command + " " + args + "]").trim();
    }

    private static String name(int square) {
        return com.talviro.chess.pgn.wrapper.ChessMove.squareName(square);
    }

    private static int squareOf(String s) {
        // Example: "e4" gives (4 - 1) * 8 + 4 = 28.
        return (s.charAt(1) - '1') * 8 + s.charAt(0) - 'a';
    }

    @Override
    public String toString() {
        return san;
    }
}
