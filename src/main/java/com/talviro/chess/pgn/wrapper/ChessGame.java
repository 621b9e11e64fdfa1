package com.talviro.chess.pgn.wrapper;

import com.talviro.chess.pgn.BoardWalker;
import com.talviro.chess.pgn.GameTree;
import com.talviro.chess.pgn.MoveNode;
import com.talviro.chess.pgn.TagRoster;
import com.talviro.util.Optional;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ArrayBuffer;
import unnamed.NagRemover;
import unnamed.CommentRemover;
import unnamed.EvaluationEntry;
import unnamed.ClockTimeRemover;
import unnamed.MoveVisitor;
import unnamed.PgnWriter;
import unnamed.Strings;

public class ChessGame implements Serializable {
    private final Map<TagRoster, String> tagMap;
    private final Map<String, String> extraTagMap;
    private BoardWalker walker;
    private boolean isValid;
    private Optional<String> fen;
    private String gameResult;

    /**
     * Hours are a single digit, so clocks of ten hours or more are never matched. Minutes and
     * seconds need exactly two digits each.
     */
    public static final Pattern CLOCK_PATTERN = Pattern.compile("\\[%clk ([0-9]):([0-9][0-9]):([0-9][0-9])]");
    /**
     * A decimal point is required. "[%eval 3]" does not match, while "[%eval -.5]" and "[%eval .]"
     * do.
     */
    public static final Pattern EVAL_PATTERN = Pattern.compile("\\[%eval (-?[0-9]*\\.[0-9]*)]");
    /**
     * Alternatives are tried in order at the leftmost match. For "40/7200" the second alternative
     * wins with 7200 before the bare-number one could take 40. For "300+5" the third yields 300.
     */
    public static final Pattern TIME_CONTROL_PATTERN = Pattern.compile("\\*([0-9]+)|[0-9]+/([0-9]+)|([0-9]+)\\+[0-9]+|([0-9]+)");

    public ChessGame() {
        fen = Optional.EMPTY;
        tagMap = new EnumMap<>(TagRoster.class);
        extraTagMap = new LinkedHashMap<>();

        ChessPosition standardPosition = new ChessPosition();
        GameTree tree = new GameTree();
        // The root is a sentinel move with empty notation and the same position before and after.
        // Real moves start at its next node.
        tree.setRoot(tree.createNode(new com.talviro.chess.pgn.ChessMove(null, new char[]{}, 0, standardPosition, standardPosition)));
        walker = new BoardWalker(tree);
        isValid = true;
        // "*" means no result; hasResult relies on this value.
        gameResult = "*";
    }

    public ChessGame(String fen) {
        this();
        setPosition(new ChessPosition(fen));
    }

    public static void addToComment(com.talviro.chess.pgn.ChessMove m, String text) {
        // Trim drops the joining space when the existing comment is empty.
        m.setComment((m.getComment() + " " + text).trim());
    }

    /**
     * Formats a clock time based on hours, minutes, and seconds.
     * If hours > 0, the format will be "H:MM:SS".
     * If hours == 0, the format will be "MM:SS".
     * Minutes and seconds are zero-padded to two digits.
     *
     * @param hours   The number of hours.
     * @param minutes The number of minutes.
     * @param seconds The number of seconds.
     * @return A formatted clock string.
     */
    public static String formatClock(int hours, int minutes, int seconds) {
        // For example, (1, 5, 3) gives "1:05:03" and (0, 5, 3) gives "05:03".
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Extracts the clock time from a PGN comment string.
     * For a clock time less than one hour, the output is formatted as "MM:SS".
     * For times of one hour or more, the output is formatted as "H:MM:SS".
     *
     * @param text The PGN comment text.
     * @return A formatted clock string or an empty string if no match is found.
     */
    public static String extractClock(String text) {
        // Only the first clock annotation in the text is used. For example, "[%clk 0:05:07]" gives
        // "05:07".
        Matcher matcher = CLOCK_PATTERN.matcher(text);
        try {
            if (matcher.find()) {
                int hour = Integer.parseInt(matcher.group(1));
                int minute = Integer.parseInt(matcher.group(2));
                int second = Integer.parseInt(matcher.group(3));
                return formatClock(hour, minute, second);
            }
        } catch (NumberFormatException e) {
            return "";
        }
        return "";
    }

    public String pgnText() {
        PgnWriter writer = new PgnWriter(2);
        // A separate walker is used, so writing the text does not move this game's cursor.
        BoardWalker walkerCopy = new BoardWalker(walker.getTree());
        // The root's pre-comment and comment are written as one leading comment. Trim removes the
        // space when either is empty.
        String comment = (walker.getRootMove().getPreComment() + " " + walker.getRootMove().getComment()).trim();
        String result = gameResult;
        writer.appendComment(comment);
        walkerCopy.traverse(writer);
        writer.flushPending();
        // The result marker always ends the text, even when it is "*".
        return ((StringBuilder) writer.data).append(result).toString();
    }


    public com.talviro.chess.pgn.ChessMove currentMove() {
        return walker.getCurrentMove();
    }

    public int currentIndex() {
        return walker.getCurrentIndex();
    }

    public com.talviro.chess.pgn.ChessMove currentMoveData() {
        MoveNode m = walker.getCurrentNode();
        // A variation head stands for the branch point, so the parent's move is reported instead.
        if (m.isVariationHead()) {
            return ((MoveNode) m.getParent()).data;
        }
        return m.data;
    }

    public ChessPosition currentPosition() {
        return walker.getCurrentNode().data.getPositionAfter();
    }

    public ChessPosition previousPosition() {
        return walker.getLastMove().getPositionBefore();
    }

    public String getGameResult() {
        return this.gameResult;
    }

    public Vector getHistory() {
        return walker.getHistory();
    }

    public String getRound() {
        // Missing roster tags read as "?", missing Elo values as "" and a missing date as
        // "????.??.??".
        return tagMap.get(TagRoster.Round) == null ? "?" : tagMap.get(TagRoster.Round);
    }

    public String getSite() {
        return tagMap.get(TagRoster.Site) == null ? "?" : tagMap.get(TagRoster.Site);
    }

    public ChessPosition positionAtCursor() {
        return walker.getCurrentNode().data.getPositionAfter();
    }

    public String getTag(TagRoster tag) {
        return tagMap.get(tag);
    }

    public EnumMap getTags() {
        return new EnumMap(tagMap);
    }

    public String getMoveText() {
        // Only the main line is followed, taking getNext at each node. Variations are never
        // included.
        MoveNode node = (MoveNode) walker.getTree().getRoot();
        StringBuilder sb = new StringBuilder();

        while (true) {
            if (!walker.hasNextNode(node)) {
                // end of movetext
                break;
            }
            node = node.getNext();
            sb.append(node.data.getNotation());

            // no space after final move
            if (node.getNext() != null) sb.append(" ");
        }

        return sb.toString();
    }

    public ArrayList getLines() {
        return walker.getLines();
    }

    public BoardWalker getWalker() {
        return walker;
    }

    public String getWhite() {
        return tagMap.get(TagRoster.White) == null ? "?" : tagMap.get(TagRoster.White);
    }

    public String getWhiteElo() {
        return tagMap.get(TagRoster.WhiteElo) == null ? "" : tagMap.get(TagRoster.WhiteElo);
    }

    public void undoIfPossible() {
        if (walker.canGoBack()) walker.goBack();
    }

    public void seek(int moveNumber) {
        walker.seek(moveNumber);
    }

    public void goToEnd() {
        walker.goToEnd();
    }

    public void selectVariation(int variationNumber) {
        walker.selectVariation(variationNumber);
    }

    public void replayMoves(ArrayList indices) {
        walker.goToStart();
        // Indices are applied from the end of the list backwards, so the choice for the first
        // branch must be last.
        for (ListIterator it = indices.listIterator(indices.size()); it.hasPrevious(); ) {
            walker.followVariation(((Integer) it.previous()).intValue());
        }
    }

    public void goForward() {
        walker.goForward();
    }

    public void goToMove(int index) {
        walker.followVariation(index);
    }

    public void goBack() {
        walker.goBack();
    }

    public void setExtraTag(String name, String value) {
        // 'SetUp' and 'FEN' are not stored as extra tags
        if (name.equals("SetUp") || name.equals("FEN")) return;
        // An empty value deletes the tag. A re-put key keeps its original position in the
        // insertion order.
        if (value.isEmpty()) extraTagMap.remove(name);
        else extraTagMap.put(name, value);
    }

    public void resetCursor() {
        if (walker != null) {
            walker.goToStart();
        }
    }

    public boolean tryPlayMove(ChessMove m) {
        try {
            // Only IllegalStateException becomes false. Any other exception propagates.
            walker.playMove(walker.getCurrentNode(), m);
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    public boolean isInvalid() {
        return !isValid;
    }

    public void setTag(TagRoster tag, String value) {
        // A FEN tag is never stored in tagMap. It rebuilds the position and discards all moves. An
        // unparsable FEN is ignored.
        if (tag == TagRoster.FEN) {
            try {
                var pos = new ChessPosition(value);
                pos.prepare();
                setPosition(pos);
            } catch (IllegalArgumentException e) {
                return;
            }
        } else if (tag == TagRoster.Result) {
            // The Result tag is never stored in tagMap either. "1/2" is normalised, and any value
            // other than the four results is ignored.
            if (value.equals("1/2")) {
                gameResult = "1/2-1/2";
            } else if (value.equals("1/2-1/2") || value.equals("1-0") || value.equals("0-1") || value.equals("*")) {
                gameResult = value;
            }
        } else {
            if (value.isEmpty()) {
                tagMap.remove(tag);
            } else {
                tagMap.put(tag, value);
            }
        }
    }

    public boolean canGoForward() {
        return walker.canGoForward();
    }

    public boolean hasTag(TagRoster tag) {
        return tagMap.containsKey(tag);
    }

    /**
     * Only the position, FEN and move tree are reset. Tags, result and the validity flag keep
     * their values.
     */
    public void reset() {
        fen = Optional.EMPTY;
        ChessPosition standardPosition = new ChessPosition();
        GameTree tree = new GameTree();
        tree.setRoot(tree.createNode(new com.talviro.chess.pgn.ChessMove(null, new char[]{}, 0, standardPosition, standardPosition)));
        walker = new BoardWalker(tree);
    }

    /**
     * Looks up the opening for the last position of the game, walking back
     * until a position with an opening is found.
     */
    public Optional lookupOpening(ArrayBuffer openings) {
        // A separate walker is used, so the cursor stays put.
        BoardWalker tempWalker = new BoardWalker(walker.getTree());
        tempWalker.goToEnd();

        Map openingMap = (HashMap) openings.map;
        ChessPosition lastPosition = tempWalker.getPosition();

        String openingForThisPosition;
        String openingForClosest = (String) openingMap.get(lastPosition);
        // The walk goes back from the end of the followed line toward the start. It stops at the
        // first position with an entry, or stays empty if none has one.
        while ((openingForThisPosition = openingForClosest) == null && tempWalker.canGoBack()) {
            tempWalker.goBack();
            ChessPosition p = tempWalker.getPosition();
            openingForClosest = (String) openingMap.get(p);
        }
        return Optional.ofNullable(openingForThisPosition);
    }

    public void deleteVariation() {
        walker.deleteVariation();
    }

    public boolean hasResult() {
        return !gameResult.equals("*");
    }

    public boolean tryAddMove(ChessMove m) {
        try {
            walker.addMove(m);
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    public boolean tryMoveSan(String san, boolean isAlternative) {
        // The move is parsed against the current cursor position. isAlternative adds it as a
        // variation instead of continuing the line.
        Optional move = walker.getPosition().parseMove(san);
        if (!move.isPresent()) {
            return false;
        }
        return isAlternative ? walker.addVariation((ChessMove) move.get()) : walker.addMove((ChessMove) move.get());
    }

    public String getBlack() {
        return tagMap.get(TagRoster.Black) == null ? "?" : tagMap.get(TagRoster.Black);
    }

    public void deleteRest() {
        walker.deleteRest();
    }

    public String getBlackElo() {
        return tagMap.get(TagRoster.BlackElo) == null ? "" : tagMap.get(TagRoster.BlackElo);
    }

    public void setPosition(ChessPosition startPosition) {
        // The work is done on a copy. An illegal position changes nothing and throws nothing.
        ChessPosition prepared = new ChessPosition(startPosition);
        prepared.prepare();
        if (prepared.isLegal()) {
            String preparedFen = prepared.getFen();
            this.fen = new Optional(preparedFen);
            // The stored FEN comes from the prepared copy. Any previous moves are discarded with
            // the old tree.
            ChessPosition initPosition = new ChessPosition(prepared.getFen());
            GameTree tree = new GameTree();
            tree.setRoot(tree.createNode(new com.talviro.chess.pgn.ChessMove(null, new char[]{}, 0, initPosition, initPosition)));
            walker = new BoardWalker(tree);
        }
    }

    public void invalidate() {
        isValid = false;
    }

    public void stripComments() {
        // The cursor is saved so the visitor can traverse from the start and the cursor can then
        // be restored. stripNags and stripClockTimes do the same.
        MoveNode currentNode = walker.getNode();
        walker.goToStart();
        applyVisitor(new CommentRemover());
        // The visitor sees moves only, so the leading comment on the root is cleared here.
        walker.getRootMove().setComment("");
        walker.getRootMove().setPreMoveComment("");
        walker.goToNode(currentNode);
    }

    /**
     * Extracts clock times from PGN comments or the TimeControl tag.
     * If at least two half-moves lead to the current move, the clocks are read from the
     * comments of the last two of them, white's clock first.
     * Otherwise, if a TimeControl tag with a non-zero time exists, both clocks
     * get that time.
     *
     * @return a list with the white and the black clock, or an empty list.
     */
    public ArrayList getClockTimes() {
        ArrayList clocks = new ArrayList();
        int halfMoveCount = walker.getCurrentIndex();

        // At least two half-moves are needed. The mover of the previous move decides the order, so
        // white's clock is always first.
        if (halfMoveCount > 1) {
            com.talviro.chess.pgn.ChessMove previousMove = walker.getPreviousMove();
            com.talviro.chess.pgn.ChessMove lastMove = walker.getLastMove();
            if (previousMove.isWhiteMove()) {
                clocks.add(extractClock(previousMove.getComment()));
                clocks.add(extractClock(lastMove.getComment()));
            } else {
                clocks.add(extractClock(lastMove.getComment()));
                clocks.add(extractClock(previousMove.getComment()));
            }
        } else {
            // With fewer than two half-moves and no TimeControl tag, the list stays empty.
            if (getExtraTags().containsKey("TimeControl")) {
                CharSequence timeControl = (CharSequence) getExtraTags().get("TimeControl");
                Matcher matcher = TIME_CONTROL_PATTERN.matcher(timeControl);
                if (matcher.find()) {
                    // Only one of the alternatives matches; take the first group that is set.
                    String val = null;
                    for (int i = 1; i <= matcher.groupCount(); i++) {
                        String group = matcher.group(i);
                        if (group != null) {
                            val = group;
                            break;
                        }
                    }
                    if (val != null) {
                        // A digit run beyond int range throws NumberFormatException out of this
                        // method.
                        int seconds = Integer.parseInt(val);
                        // A zero time adds no clocks.
                        if (seconds != 0) {
                            // For example, 5400 seconds gives 1 hour, 30 minutes and 0 seconds,
                            // which is "1:30:00". 300 gives "05:00".
                            int hour = seconds / 3600;
                            int minutes = (seconds - hour * 3600) / 60;
                            int secs = seconds % 60;
                            clocks.add(formatClock(hour, minutes, secs));
                            clocks.add(formatClock(hour, minutes, secs));
                        }
                    }
                }
            }
        }
        return clocks;
    }

    public void stripNags() {
        MoveNode currentNode = walker.getNode();
        walker.goToStart();
        applyVisitor(new NagRemover());
        walker.goToNode(currentNode);
    }

    public int getMoveCount() {
        return walker.getMoveCount();
    }

    public void stripClockTimes() {
        MoveNode currentNode = walker.getNode();
        walker.goToStart();
        applyVisitor(new ClockTimeRemover(7));
        walker.goToNode(currentNode);
    }

    public com.talviro.chess.pgn.ChessMove getLastMove() {
        return walker.getLastMove();
    }

    /**
     * Drops every variation, keeping the main line, and leaves the cursor at the start.
     */
    public void stripVariations() {
        walker.goToStart();
        for (MoveNode n = walker.getNode(); n != null; n = n.getNext()) {
            if (n.getChildCount() > 1) n.children.subList(1, n.getChildCount()).clear();
        }
    }

    public MoveNode getNode() {
        return walker.getNode();
    }

    public void applyVisitor(MoveVisitor v) {
        walker.traverse(v);
    }

    public ChessPosition getPosition() {
        return walker.getPosition();
    }

    public void setClock(String value) {
        com.talviro.chess.pgn.ChessMove currentMove = walker.getCurrentNode().data;
        String comment = currentMove.getComment();
        // Every existing clock annotation is removed, so exactly one remains after the append.
        Matcher matcher = ChessGame.CLOCK_PATTERN.matcher(comment);
        if (matcher.find()) {
            String newComment = matcher.replaceAll("");
            currentMove.setComment(newComment);
        }
        addToComment(currentMove, "[%clk " + value + "]");
    }

    public String getDate() {
        return tagMap.get(TagRoster.Date) == null ? "????.??.??" : tagMap.get(TagRoster.Date);
    }

    public void setEval(Double evaluation) {
        if (evaluation != null) {
            // Locale.US guarantees the '.' that EVAL_PATTERN requires. For example, 0.5 becomes
            // "[%eval 0.50]". Null leaves the comment unchanged.
            String commentText = Strings.concat("[%eval ", String.format(Locale.US, "%.2f", new Object[]{evaluation}), "]");
            com.talviro.chess.pgn.ChessMove currentMove = walker.getCurrentNode().data;
            String comment = currentMove.getComment();
            Matcher matcher = ChessGame.EVAL_PATTERN.matcher(comment);
            if (matcher.find()) {
                String newComment = matcher.replaceAll("");
                currentMove.setComment(newComment);
            }
            addToComment(currentMove, commentText);
        }
    }

    public ArrayList getEvaluations(int sideToMove) {
        ArrayList evalList = new ArrayList();
        // One entry is added per half-move of the line followed from the start. The list index
        // therefore matches the half-move, with null where there is no usable evaluation.
        BoardWalker tempWalker = new BoardWalker(walker.getTree());
        tempWalker.goToStart();
        while (tempWalker.canGoForward()) {
            tempWalker.goForward();
            com.talviro.chess.pgn.ChessMove move = tempWalker.getLastMove();
            String comment = move.getComment();
            Matcher matcher = ChessGame.EVAL_PATTERN.matcher(comment);
            if (matcher.find()) {
                try {
                    String evalStr = (String) matcher.group(1);
                    Objects.requireNonNull(evalStr);  // evalStr cannot be null
                    float evalValue = Float.parseFloat(evalStr);
                    // Good and bad flags are set only for moves made by sideToMove.
                    boolean isGood = move.isGoodMove() && sideToMove == move.getPositionBefore().getSideToMove();
                    boolean isBad = move.isBadMove() && sideToMove == move.getPositionBefore().getSideToMove();
                    evalList.add(new EvaluationEntry(evalValue, move.isWhiteMove(), isGood, isBad));
                } catch (NumberFormatException e) {
                    // A match such as "[%eval .]" fails to parse and yields null.
                    evalList.add((Object) null);
                }
            } else {
                if (tempWalker.getPosition().isMate()) {
                    // Mate without an evaluation: a large score against the mated side
                    evalList.add(new EvaluationEntry(tempWalker.getPosition().getSideToMove() == 0 ? -1000.0F : 1000.0F,
                            move.isWhiteMove(), false, false));
                } else {
                    evalList.add((Object) null);
                }
            }
        }
        return evalList;
    }

    public String getEvent() {
        return tagMap.get(TagRoster.Event) == null ? "?" : tagMap.get(TagRoster.Event);
    }

    public LinkedHashMap getExtraTags() {
        return new LinkedHashMap(extraTagMap);
    }

    public Optional getFen() {
        return fen;
    }

    public GameOverState getGameOverState() {
        // This is checked first, so a clock of 100 half-moves takes precedence over mate or
        // stalemate.
        if (walker.getPosition().getHalfMoveClock() >= 100) {
            return GameOverState.FIFTY_MOVE_RULE;
        }

        ChessPosition p = walker.getPosition();

        if ((p.countPieces(0, ChessData.Piece.QUEEN)) == 0
                && (p.countPieces(1, ChessData.Piece.QUEEN)) == 0 &&
                (p.countPieces(0, ChessData.Piece.ROOK)) == 0
                && (p.countPieces(1, ChessData.Piece.ROOK)) == 0 &&
                (p.countPieces(0, ChessData.Piece.PAWN)) == 0
                && (p.countPieces(1, ChessData.Piece.PAWN)) == 0) {
            // These counts are reached only with no queens, rooks or pawns on the board.
            int whiteBishops = p.countPieces(0, ChessData.Piece.BISHOP),
                    whiteKnights = p.countPieces(0, ChessData.Piece.KNIGHT),
                    blackBishops = p.countPieces(1, ChessData.Piece.BISHOP),
                    blackKnights = p.countPieces(1, ChessData.Piece.KNIGHT);
            // Bare kings, or a single minor piece in total.
            if (whiteBishops + whiteKnights + blackBishops + blackKnights <= 1)
                return GameOverState.INSUFFICIENT_MATERIAL;
            if (whiteBishops == 1 && blackBishops == 1) {
                // Only one bishop each: a draw if both stand on squares of the same colour
                AbstractMap.SimpleImmutableEntry whiteBishopColors = p.getBishopColors(0);
                AbstractMap.SimpleImmutableEntry blackBishopColors = p.getBishopColors(1);
                if ((Integer) whiteBishopColors.getKey() + (Integer) blackBishopColors.getKey() == 0)
                    return GameOverState.INSUFFICIENT_MATERIAL;
                if ((Integer) whiteBishopColors.getValue() + (Integer) blackBishopColors.getValue() == 0)
                    return GameOverState.INSUFFICIENT_MATERIAL;
            }
        }

        // This runs after the material checks, so a dead position is reported as insufficient
        // material even without legal moves.
        if (this.walker.getPosition().getLegalMoves().size() == 0) {
            return this.walker.getPosition().isCheck() ? GameOverState.MATE : GameOverState.STALEMATE;
        }

        com.talviro.chess.pgn.ChessMove lastMove = walker.getLastMove();
        if (lastMove.isRegularMove()) {
            // After a capture, pawn move or castling the position cannot have occurred before, so
            // no repetition is counted.
            boolean irreversible = lastMove.isCapture() || lastMove.isPawnMove() || lastMove.isCastling();

            int repetitions;
            if (irreversible)
                repetitions = 0;
            else {
                // The current position counts as the first occurrence.
                repetitions = 1;
                BoardWalker current = new BoardWalker(walker.getTree());
                current.goToNode(walker.getNode());

                ChessPosition position = lastMove.getPositionAfter();

                // Walk back two half-moves at a time and count equal positions
                while (current.canGoBack()) {
                    current.goBack();
                    if (!current.canGoBack())
                        break;
                    current.goBack();
                    if (current.getLastMove().getPositionAfter().equals(position))
                        repetitions++;
                }
            }

            // Three means the current position occurred twice before on this path.
            if (repetitions >= 3)
                return GameOverState.THREEFOLD_REPETITION;
        }

        return GameOverState.NOT_GAME_OVER;
    }

    public String getResultString() {
        return gameResult;
    }

    public com.talviro.chess.pgn.ChessMove getCurrentMoveData() {
        return walker.getCurrentNode().data;
    }

    public MoveNode getCurrentNode() {
        return walker.getCurrentNode();
    }

    public com.talviro.chess.pgn.ChessMove getCurrentMove() {
        return walker.getCurrentNode().isVariationHead() ? ((MoveNode) walker.getCurrentNode().getParent()).data : walker.getCurrentNode().data;
    }

    // ---- members under the names the callers use ----

    public ChessPosition getCurrentPosition() {
        return currentPosition();
    }

    public ChessPosition getDisplayedPosition() {
        return currentPosition();
    }

    public ChessPosition getPreviousPosition() {
        return previousPosition();
    }

    /** The position at the end of the cursor's line. */
    public ChessPosition getLastPosition() {
        BoardWalker end = new BoardWalker(walker.getTree());
        end.goToNode(walker.getNode());
        end.goToEnd();
        return end.getPosition();
    }

    public ChessPosition getEndPosition() {
        return getLastPosition();
    }

    /** Half-moves from the start to the cursor. */
    public int getMoveIndex() {
        return walker.getCurrentIndex();
    }

    public int getCurrentPly() {
        return getMoveIndex();
    }

    public int getPlyCount() {
        return getMoveCount();
    }

    /** The moves that follow the cursor, the main one first. */
    public ArrayList getMoves() {
        return walker.getNextMoves();
    }

    public ArrayList getPositions() {
        return getMoves();
    }

    public com.talviro.chess.pgn.ChessMove getNextMove() {
        return walker.getNextMove();
    }

    public boolean hasNextMove() {
        return walker.canGoForward();
    }

    public com.talviro.chess.pgn.ChessMove getPreviousMove() {
        return walker.getPreviousMove();
    }

    public boolean hasPreviousMove() {
        return walker.canGoBack();
    }

    public com.talviro.chess.pgn.ChessMove getParentNodeData() {
        return walker.getPreviousMove();
    }

    public BoardWalker getBoardWalker() {
        return walker;
    }

    public String getResult() {
        return getResultString();
    }

    /** The start position set by a FEN, EMPTY for the standard one. */
    public Optional getStartPosition() {
        return fen.isPresent() ? new Optional<>(new ChessPosition(fen.get())) : Optional.EMPTY;
    }

    public void setStartPosition(ChessPosition position) {
        setPosition(position);
    }

    public void setRosterTag(TagRoster tag, String value) {
        setTag(tag, value);
    }

    public void setTag(String name, String value) {
        setExtraTag(name, value);
    }

    public void setOtherTag(String name, String value) {
        setExtraTag(name, value);
    }

    public void setCustomTag(String name, String value) {
        setExtraTag(name, value);
    }

    public Map getAdditionalTags() {
        return getExtraTags();
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    /** Ends a parse with the cursor at the start. */
    public void finishLoading() {
        walker.goToStart();
    }

    public void finish() {
        finishLoading();
    }

    /** Puts the cursor on the branch point, before a variation's first move is added. */
    public void startVariation() {
        walker.goBack();
    }

    public boolean doMove(String san, boolean variation) {
        return tryMoveSan(san, variation);
    }

    public boolean goToNode(int nodeHash) {
        return walker.goToNode(nodeHash);
    }

    /** Puts the cursor on the node holding the move with this hash. */
    public void restoreHash(int moveHash) {
        BoardWalker search = new BoardWalker(walker.getTree());
        ArrayList<MoveNode> todo = new ArrayList<>();
        todo.add((MoveNode) search.getTree().getRoot());
        while (!todo.isEmpty()) {
            MoveNode n = todo.remove(todo.size() - 1);
            if (n.data.hashCode() == moveHash) {
                walker.goToNode(n);
                return;
            }
            for (Object c : n.getChildren()) todo.add((MoveNode) c);
        }
    }

    public void goToHalfMove(int halfMove) {
        seek(halfMove);
    }

    /** Adds the move at the cursor, dropping a different continuation; the cursor stays before it. */
    public boolean makeMove(ChessMove m) {
        com.talviro.chess.pgn.ChessMove next = walker.getNextMove();
        if (next == null || !next.getMove().sameMove(m)) walker.deleteRest();
        return appendMove(m);
    }

    /**
     * Adds the move at the cursor, keeping any other continuation as a sibling. The cursor stays
     * before it: the play screen finds it among the next moves and the board animates to it.
     */
    public boolean appendMove(ChessMove m) {
        MoveNode at = walker.getNode();
        if (!tryAddMove(m)) return false;
        added = walker.getNode();
        walker.goToNode(at);
        return true;
    }

    /** The node of the move last added at the cursor (a move already there is reused, old comments and all). */
    private MoveNode added;

    /** Drops what follows the cursor and every branch off its line. */
    public void truncate() {
        walker.deleteRest();
        // The cursor's line becomes the main line first, so its moves get main-line levels.
        while (walker.isInVariation()) walker.promoteVariation();
        for (MoveNode n = walker.getNode(); n.getParent() != null; n = (MoveNode) n.getParent()) {
            n.getParent().children.retainAll(java.util.Collections.singletonList(n));
        }
    }

    public void rewind() {
        goToEnd();
    }

    /**
     * Removes the old clock time from the move just played: the one just added at the cursor while
     * the cursor is still before it, else the cursor move (a replayed move).
     */
    public void clearMoveClock() {
        MoveNode n = added != null && added.getParent() == walker.getNode() ? added : walker.getNode();
        com.talviro.chess.pgn.ChessMove m = n.data;
        m.setComment(CLOCK_PATTERN.matcher(m.getComment()).replaceAll("").trim());
    }

    public void setComment(String comment) {
        walker.getCurrentNode().setComment(comment);
    }

    public void setEvaluation(Double evaluation) {
        setEval(evaluation);
    }

    /** The moves from the start to the cursor in UCI, separated by spaces. */
    public String getUciMoves() {
        StringBuilder sb = new StringBuilder();
        for (Object m : walker.getHistory()) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(((com.talviro.chess.pgn.ChessMove) m).getUci());
        }
        return sb.toString();
    }

    /** Visits the whole game from its start, leaving the cursor where it is (the move lists). */
    public void acceptVisitor(MoveVisitor v) {
        new BoardWalker(walker.getTree()).traverse(v);
    }

    public String toPgnString() {
        return pgnText();
    }

    /** The moves from the start to the cursor. */
    public ArrayList<com.talviro.chess.pgn.ChessMove> getMovePath() {
        return new ArrayList<com.talviro.chess.pgn.ChessMove>(walker.getHistory());
    }

    /** Follows the given moves from the start, as far as the tree holds them. */
    public void setMovePath(ArrayList<com.talviro.chess.pgn.ChessMove> path) {
        walker.goToStart();
        for (com.talviro.chess.pgn.ChessMove m : path) {
            int i = 0;
            for (Object next : walker.getNextMoves()) {
                if (((com.talviro.chess.pgn.ChessMove) next).getMove().sameMove(m.getMove())) break;
                i++;
            }
            if (i == walker.getNextMoves().size()) return;
            walker.followVariation(i);
        }
    }

    public Optional findOpening(ArrayBuffer openings) {
        return lookupOpening(openings);
    }
}
