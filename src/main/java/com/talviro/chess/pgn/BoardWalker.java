/*
 * Moves one cursor node over a GameTree by parent links and child lists, with many methods only
 * forwarding to one implementation. New moves go through add, which plays the move on a copy of
 * the parent's position first, so an illegal move throws before anything is linked, and an equal
 * existing child is reused rather than duplicated. The editing methods reorder or drop child lists
 * and recompute variation levels, and traverse hands everything after the cursor to a MoveVisitor
 * in PGN order.
 */
package com.talviro.chess.pgn;

import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.MoveVisitor;

/**
 * The cursor over a game tree. Child 0 of a node continues its line, the other children are
 * variations. Board and ChessGame share one walker, so the names of both act on one cursor.
 */
public class BoardWalker implements Serializable {

    private final GameTree tree;
    /**
     * The cursor; it starts at the root node, whose ChessMove has no raw move.
     */
    private MoveNode current;

    public BoardWalker(GameTree tree) {
        this.tree = tree;
        this.current = (MoveNode) tree.getRoot();
    }

    public GameTree getTree() {
        return tree;
    }

    private MoveNode root() {
        return (MoveNode) tree.getRoot();
    }

    private static int indexInParent(MoveNode node) {
        // Index 0 means the node continues its parent's line; the root, having no parent, also
        // reports 0, so the upward loops below never take it for a variation.
        return node.getParent() == null ? 0 : node.getParent().getChildren().indexOf(node);
    }

    // ---- moving the cursor ----

    public boolean canGoForward() {
        return current.hasChildren();
    }

    public boolean hasNext() {
        return canGoForward();
    }

    public boolean canGoBack() {
        return current.getParent() != null;
    }

    public boolean hasPrevious() {
        return canGoBack();
    }

    public void goForward() {
        if (canGoForward())
            current = current.getNext();
    }

    public void forward() {
        goForward();
    }

    public void goBack() {
        if (canGoBack())
            current = (MoveNode) current.getParent();
    }

    public void back() {
        goBack();
    }

    /** Steps into child i of the cursor. */
    public void followVariation(int i) {
        if (i >= 0 && i < current.getChildCount())
            current = (MoveNode) current.getChildren().get(i);
    }

    public void playVariation(int i) {
        followVariation(i);
    }

    /** Switches to sibling i of the cursor's node. */
    public void selectVariation(int i) {
        // At the root nothing happens; an index with no matching sibling leaves the cursor on the
        // parent, because followVariation ignores it.
        if (canGoBack()) {
            goBack();
            followVariation(i);
        }
    }

    public void goToStart() {
        current = root();
    }

    public void goToEnd() {
        // Follows child 0 only, so from inside a variation it reaches that variation's end, not
        // the game's.
        while (canGoForward())
            goForward();
    }

    public void goToNode(MoveNode node) {
        current = node;
    }

    /** Goes to the node with this identity hash, if the tree holds one. */
    public boolean goToNode(int nodeHash) {
        // Searches depth-first from the root, child 0 before variations, so the first node in that
        // order whose hashCode matches wins.
        MoveNode n = find(root(), nodeHash);
        if (n != null)
            current = n;
        return n != null;
    }

    private static MoveNode find(MoveNode node, int hash) {
        if (node.hashCode() == hash)
            return node;
        for (Node<ChessMove> c : node.getChildren()) {
            MoveNode n = find((MoveNode) c, hash);
            if (n != null) return n;
        }
        return null;
    }

    /** Goes to the given number of half-moves from the start along the main line. */
    public void seek(int ply) {
        // Starts over at the root and follows child 0; seek(3) lands on the third main-line move,
        // and a ply past the end stops on the last one.
        goToStart();
        for (int i = 0; i < ply && canGoForward(); i++)
            goForward();
    }

    public boolean isInVariation() {
        // True if any step of the path from the root is a non-zero child, so a move that continues
        // a variation's own line still counts.
        for (MoveNode n = current; n.getParent() != null; n = (MoveNode) n.getParent())
            if (indexInParent(n) > 0) return true;
        return false;
    }

    /** Back to the point where the innermost variation holding the cursor branches off. */
    public void exitVariation() {
        // Going up, the first non-zero child met is the first move of the innermost variation; its
        // parent is the branch point. On the main line the cursor stays put.
        for (MoveNode n = current; n.getParent() != null; n = (MoveNode) n.getParent())
            if (indexInParent(n) > 0) {
                current = (MoveNode) n.getParent();
                return;
            }
    }

    // ---- reading ----

    public MoveNode getCurrentNode() {
        return current;
    }

    public MoveNode getNode() {
        return current;
    }

    public MoveNode getCurrent() {
        return current;
    }

    public ChessMove getLastMove() {
        return current.data;
    }

    public ChessMove getCurrentMove() {
        return current.data;
    }

    public boolean hasPosition() {
        return current != null;
    }

    public boolean hasCurrent() {
        return hasPosition();
    }

    public ChessMove getPreviousMove() {
        // On the first move of the game this gives the root's ChessMove, not null; only at the
        // root itself is it null.
        return canGoBack() ? ((MoveNode) current.getParent()).data : null;
    }

    public ChessMove getParentMove() {
        return getPreviousMove();
    }

    public ChessMove getNextMove() {
        return canGoForward() ? current.getNext().data : null;
    }

    public ArrayList<ChessMove> getNextMoves() {
        ArrayList<ChessMove> list = new ArrayList<>();
        for (Node<ChessMove> c : current.getChildren())
            list.add(c.data);
        return list;
    }

    public ChessMove getRootMove() {
        return root().data;
    }

    public ChessPosition getPosition() {
        return current.data.getPositionAfter();
    }

    public boolean hasNextNode(MoveNode node) {
        return node.hasChildren();
    }

    /** Half-moves from the start to the cursor. */
    public int getCurrentIndex() {
        int n = 0;
        for (Node<ChessMove> p = current; p.getParent() != null; p = p.getParent())
            n++;
        return n;
    }

    /** Half-moves in the cursor's line, from the start to the end of its continuation. */
    public int getMoveCount() {
        // Example: a cursor three moves deep with two more moves along child 0 gives 3 + 2 = 5;
        // moves inside side variations are not counted.
        int n = getCurrentIndex();
        for (MoveNode p = current; p.hasChildren(); p = p.getNext())
            n++;
        return n;
    }

    /** The moves from the start to the cursor. */
    public Vector getHistory() {
        Vector<ChessMove> v = new Vector<>();
        // Inserting at index 0 while climbing puts the moves in game order; the root's ChessMove
        // is left out because the loop stops before it.
        for (MoveNode p = current; p.getParent() != null; p = (MoveNode) p.getParent())
            v.add(0, p.data);
        return v;
    }

    /** The child index taken at each step from the start to the cursor, the last step first. */
    public ArrayList getLines() {
        // Example: reaching the cursor by child 1 and then child 0 twice gives [0, 0, 1].
        ArrayList<Integer> lines = new ArrayList<>();
        for (MoveNode p = current; p.getParent() != null; p = (MoveNode) p.getParent())
            lines.add(indexInParent(p));
        return lines;
    }

    // ---- adding moves ----

    private MoveNode child(MoveNode node, com.talviro.chess.pgn.wrapper.ChessMove move) {
        // Matches by sameMove, so moves with the same squares, promotion and kind share one child
        // whatever their capture flags.
        for (Node<ChessMove> c : node.getChildren())
            if (c.data.getMove().sameMove(move))
                return (MoveNode) c;
        return null;
    }

    /**
     * Adds the move as the last child of node, or reuses an equal child unless asked for a new
     * variation, and puts the cursor on it.
     *
     * @throws IllegalStateException if the move is not legal there
     */
    private MoveNode add(MoveNode node, com.talviro.chess.pgn.wrapper.ChessMove move, boolean newVariation) {
        // With newVariation set no equal child is looked for, so the same move can appear twice
        // among the children.
        MoveNode existing = newVariation ? null : child(node, move);
        if (existing == null) {
            // The move is played on a copy so the parent's stored position stays as it was; doMove
            // throws on an illegal move before any node is created or the cursor moves.
            ChessPosition before = node.data.getPositionAfter();
            ChessPosition after = new ChessPosition(before);
            after.doMove(move);
            // A first child keeps the parent's level and any later one starts a variation one
            // deeper. Example: a parent at level 1 that already has a child gives the new node
            // level 2.
            int level = node.data.getVariationLevel() + (node.hasChildren() ? 1 : 0);
            // The node gets its own copy of the before position, and its SAN and UCI are computed
            // from it; the raw move stored is the one passed in.
            existing = tree.createNode(new ChessMove(move, new char[0], level, new ChessPosition(before), after));
            node.addChild(existing);
        }
        current = existing;
        return existing;
    }

    /** Continues the line at the cursor with the move and advances. */
    public boolean addMove(com.talviro.chess.pgn.wrapper.ChessMove move) {
        add(current, move, false);
        return true;
    }

    /** Adds the move as a new variation at the cursor and enters it. */
    public boolean addVariation(com.talviro.chess.pgn.wrapper.ChessMove move) {
        add(current, move, true);
        return true;
    }

    /** Adds the move after node, leaving the cursor where it is; null when it is not legal there. */
    public MoveNode addMove(MoveNode node, com.talviro.chess.pgn.wrapper.ChessMove move) {
        // The cursor is saved and restored in finally, so it stays put whether a node is added,
        // reused, or the move is illegal.
        MoveNode cursor = current;
        try {
            return add(node, move, false);
        } catch (IllegalStateException e) {
            return null;
        } finally {
            current = cursor;
        }
    }

    /** Plays the move after node. @throws IllegalStateException if it is not legal there */
    public void playMove(MoveNode node, com.talviro.chess.pgn.wrapper.ChessMove move) {
        // Unlike addMove(node, move), the cursor ends on the new or reused node and an illegal
        // move's exception reaches the caller.
        add(node, move, false);
    }

    // ---- editing ----

    private static void relevel(MoveNode node, int level) {
        // Child 0 inherits the level and every other child goes one deeper, recursively through
        // the whole subtree.
        node.data.setVariationLevel(level);
        List<Node<ChessMove>> children = node.getChildren();
        for (int i = 0; i < children.size(); i++)
            relevel((MoveNode) children.get(i), level + (i > 0 ? 1 : 0));
    }

    /** Makes the innermost variation holding the cursor the main line of its branch point. */
    public void promoteVariation() {
        for (MoveNode n = current; n.getParent() != null; n = (MoveNode) n.getParent()) {
            if (indexInParent(n) > 0) {
                MoveNode parent = (MoveNode) n.getParent();
                // Moving the variation to the front pushes the old main line to index 1;
                // releveling every sibling from the parent's level then gives the promoted line
                // that level and the others one more.
                parent.children.remove(n);
                parent.children.add(0, n);
                for (int i = 0; i < parent.children.size(); i++)
                    relevel((MoveNode) parent.children.get(i), parent.data.getVariationLevel() + (i > 0 ? 1 : 0));
                return;
            }
        }
    }

    /** Removes the innermost variation holding the cursor and goes to its branch point. */
    public void deleteVariation() {
        for (MoveNode n = current; n.getParent() != null; n = (MoveNode) n.getParent()) {
            if (indexInParent(n) > 0) {
                MoveNode parent = (MoveNode) n.getParent();
                // The cursor lies inside the removed subtree, so it moves to the branch point,
                // which stays in the tree.
                parent.children.remove(n);
                current = parent;
                return;
            }
        }
    }

    /** Drops every move after the cursor. */
    public void deleteRest() {
        current.children = null;
    }

    // ---- visiting ----

    /**
     * Visits the moves after the cursor depth-first: each move, then its alternatives wrapped in
     * startVariation/endVariation, then the line goes on.
     */
    public void traverse(MoveVisitor visitor) {
        // The cursor's own move is not visited; visiting starts with its children at depth 0.
        walk(current, 0, visitor);
    }

    private static void walk(MoveNode node, int depth, MoveVisitor visitor) {
        // The main line is walked iteratively and each variation recursively, so recursion depth
        // follows the nesting of variations, not the game's length. Example: for 1.e4 with the
        // alternative 1.d4 the order is e4, startVariation, d4 and its line, endVariation, then
        // e4's reply.
        while (node.hasChildren()) {
            List<Node<ChessMove>> children = node.getChildren();
            MoveNode main = (MoveNode) children.get(0);
            visitor.visitMove(main.data, main.data.getPly(), depth, !main.hasChildren());
            for (int i = 1; i < children.size(); i++) {
                MoveNode v = (MoveNode) children.get(i);
                visitor.startVariation(depth + 1);
                visitor.visitMove(v.data, v.data.getPly(), depth + 1, !v.hasChildren());
                walk(v, depth + 1, visitor);
                visitor.endVariation();
            }
            node = main;
        }
    }
}
