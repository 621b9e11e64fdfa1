/*
 * Robolectric tests of the Board view. They check tap and drag input turned into moves through the
 * listener, promotion choice by dialog, gestures that move through a game and its variations, and
 * piece set images. show gives the board a fresh one-position game, and centre turns a square name
 * into that square's pixel centre so touch events can be synthesised.
 */
package com.talviro.chess.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chess.GestureAction;
import com.talviro.chess.pgn.BoardWalker;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.GameTree;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.pgn.wrapper.PgnParser;
import com.talviro.chessdojo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.BoardChangeListener;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /**
     * Every move the board hands to the listener, in order; the tests check its size and UCI
     * strings.
     */
    private final List<ChessMove> moves = new ArrayList<>();
    private Board board;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        board = new Board(activity, null);
        board.setBoardChangeListener(new BoardChangeListener() {
            @Override
            public void onMoveMade(ChessMove move) {
                moves.add(move);
            }

            @Override
            public void onMoveListUpdated() {
            }
        });
        board.setPlayMode(OpMode.PLAY_ENGINE);
        activity.setContentView(board);
        // Drains the work queued on the main looper before any test touches the board.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(String fen) {
        ChessPosition position = new ChessPosition(fen);
        GameTree tree = new GameTree();
        // The single root node carries the position, and the board's walker is replaced by one
        // over this tree.
        tree.setRoot(tree.createNode(new ChessMove(null, new char[0], 0, position, position)));
        board.walker = new BoardWalker(tree);
    }

    private Point centre(String square) {
        // The square index is rank times 8 plus file: e2 gives 1 * 8 + 4 = 12.
        Point p = board.squareToPoint((square.charAt(1) - '1') * 8 + square.charAt(0) - 'a');
        return new Point(p.x + board.squareSize / 2, p.y + board.squareSize / 2);
    }

    private void touch(int action, String square) {
        Point p = centre(square);
        long now = SystemClock.uptimeMillis();
        // Each event gets the same down time and event time and no meta state. The looper is then
        // drained so the event's effects land before the next one.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(String square) {
        touch(MotionEvent.ACTION_DOWN, square);
        touch(MotionEvent.ACTION_UP, square);
    }

    @Test
    public void eachPieceOfAStyleHasItsImage() {
        // Twelve images means six piece kinds in two colours, checked for each of the two styles.
        assertEquals(12, PieceSet.get(40, board.getContext(), "cburnett").bitmaps.size());
        assertEquals(12, PieceSet.get(40, board.getContext(), "MeridaSimple").bitmaps.size());
    }

    @Test
    public void tapOnPieceThenReachableSquareHandsOnTheMove() {
        show("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        tap("g1");
        tap("f3");
        assertEquals(1, moves.size());
        assertEquals("g1f3", moves.get(0).getUci());
    }

    @Test
    public void tapOnSquareThePieceCannotReachHandsOnNothing() {
        show("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        tap("e2");
        // e2 cannot reach e5 and b1 cannot reach b4, so neither pair of taps gives a move.
        tap("e5");
        tap("b1");
        tap("b4");
        assertEquals(0, moves.size());
    }

    @Test
    public void dragHandsOnTheMoveAndLeavesTheGamePositionAlone() {
        show("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        touch(MotionEvent.ACTION_DOWN, "e2");
        touch(MotionEvent.ACTION_MOVE, "e3");
        touch(MotionEvent.ACTION_UP, "e4");
        assertEquals(1, moves.size());
        assertEquals("e2e4", moves.get(0).getUci());
        // Square 12 is e2: after the drag it still holds the piece it started with, so the move
        // only went to the listener.
        assertEquals(1, board.walker.getPosition().getPiece(12));
    }

    @Test
    public void gesturesGoToTheEndsAndBackOutOfVariations() {
        board.walker = new PgnParser().parse("1. e4 e5 (1... c5 2. Nf3) 2. Nf3 *").getBoardWalker();
        board.setPlayMode(OpMode.VIEW);
        board.performGesture(GestureAction.TO_END);
        // Index 3 is the last main-line ply, 2. Nf3; variation moves are not counted.
        assertEquals(3, board.walker.getCurrentIndex());
        board.performGesture(GestureAction.TO_START);
        assertEquals(0, board.walker.getCurrentIndex());
        // Steps forward to e4, into the c5 variation and on to its Nf3; backing out of the
        // variation lands on e4, the move before the branch.
        board.walker.forward();
        board.walker.followVariation(1);
        board.walker.forward();
        board.performGesture(GestureAction.BACK_OUT_OF_VARIATION);
        assertEquals("e4", board.walker.getCurrentMove().getSan());
        // Entering the variation again from e4 and exiting it also returns to e4.
        board.walker.followVariation(1);
        board.performGesture(GestureAction.EXIT_VARIATION);
        assertEquals("e4", board.walker.getCurrentMove().getSan());
    }

    @Test
    public void pawnOnTheLastRankAsksForThePromotionPiece() {
        show("4k3/P7/8/8/8/8/8/4K3 w - - 0 1");
        tap("a7");
        tap("a8");
        // Reaching the last rank makes no move yet; the piece dialog is shown first.
        assertEquals(0, moves.size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView pieces = dialog.findViewById(R.id.pieceList);
        assertEquals(4, pieces.getAdapter().getCount());
        // queen, rook, bishop, knight
        pieces.performItemClick(null, 3, 3);
        // Item 3 of queen, rook, bishop, knight is the knight, so the move ends in n.
        assertEquals(1, moves.size());
        assertEquals("a7a8n", moves.get(0).getUci());
    }
}
