/*
 * Drives the position editor the way a user reaches it: each test starts on the main activity,
 * opens the new game dialog, presses its custom position button and builds the editor from the
 * intent that button started. Helpers turn square indices into touch events on the editor's board,
 * press buttons by id, and hand the editor's result back to the dialog so a game can be started
 * from the edited position. playFrom closes the loop by checking that the play screen's game
 * begins at the expected FEN. Squares are numbered rank * 8 + file from a1 = 0, so 4 is e1, 12 is
 * e2, 59 is d8 and 60 is e8.
 */
package com.talviro.chessdojo.ui.positioneditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.Board;
import com.talviro.chessdojo.MainActivity;
import com.talviro.chessdojo.StartApp;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.home.HomeFragment;
import com.talviro.chessdojo.ui.home.NewGameDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The position editor as a user reaches it from the play screen's new game dialog. */
@RunWith(RobolectricTestRunner.class)
public class PositionEditorTest {
    /**
     * The editor shows this position on opening, and the initial_clear button toggles back to it
     * from the empty board: all four castling rights, no en passant square, move 1.
     */
    static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    MainActivity main;
    AlertDialog newGame;
    /**
     * Kept so that playFrom can route the editor's result back to the main activity under the same
     * request it was started with.
     */
    ShadowActivity.IntentForResult started;
    PositionEditorActivity activity;
    PositionEditorFragment editor;
    Board board;

    /** The play screen's new game dialog opens the editor, as its custom position button does. */
    @Before
    public void openTheEditorFromTheNewGameDialog() throws Exception {
        StartApp.prepareHost();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home().newGameButton.performClick();
        // The dialog fragment is committed through the main looper, so without this idle
        // findFragmentByTag would return null and the cast below would fail.
        ShadowLooper.idleMainLooper();
        newGame = (AlertDialog) ((NewGameDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("fragment_new_game")).getDialog();
        newGame.findViewById(R.id.positionEditButton).performClick();
        // The editor is not launched for real; the intent the button recorded is used below to
        // build PositionEditorActivity, so the editor sees exactly the extras the dialog passed.
        started = shadowOf(main).getNextStartedActivityForResult();
        activity = Robolectric.buildActivity(PositionEditorActivity.class, started.intent).setup().get();
        // The editor fragment and its board are read once here; every test acts on this one
        // instance.
        editor = (PositionEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.position_editor);
        board = editor.board;
    }

    /**
     * The nav host's child fragment manager holds the current destination as its first fragment,
     * which is HomeFragment while the play screen shows; it is looked up afresh each call so it
     * reflects the game started last.
     */
    HomeFragment home() {
        return (HomeFragment) ((NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getFragments().get(0);
    }

    /** Sets the position, hands the editor's result back and starts the game from the dialog. */
    void playFrom(String fen) {
        // Pressing set position stores the result and finishes the editor, so this only works
        // while the editor holds a legal position, or the button is hidden.
        click(R.id.button_set_position);
        // Hands the editor's result code and intent to the main activity as if the editor had
        // returned, which fills the dialog with the edited position.
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ((RadioButton) newGame.findViewById(R.id.white)).setChecked(true);
        // Starting the game as White from the dialog; the idle lets the play screen apply the new
        // game before its current position is compared with the FEN.
        newGame.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new ChessPosition(fen), home().gameState.getGame().getCurrentPosition());
    }

    /**
     * Scans the board's pixels row by row until one maps to the wanted square. The first hit is
     * that square's top-left pixel, so adding half a square size lands the event in its centre. A
     * square the board does not show raises an AssertionError rather than silently touching
     * nothing.
     */
    void touch(int action, int square) {
        for (int y = 0; y < board.getHeight(); y++)
            for (int x = 0; x < board.getWidth(); x++)
                if (board.touchToSquare(x, y) == square) {
                    long t = SystemClock.uptimeMillis();
                    // Down and up carry the same event time; the editor reacts to the action and
                    // the position, not to the duration.
                    board.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + board.squareSize / 2f, y + board.squareSize / 2f, 0));
                    return;
                }
        throw new AssertionError("square not on screen " + square);
    }

    /**
     * A press and release on one square, then an idle so whatever the board posted for the tap has
     * run before the test reads the position.
     */
    void tap(int square) {
        touch(MotionEvent.ACTION_DOWN, square);
        touch(MotionEvent.ACTION_UP, square);
        ShadowLooper.idleMainLooper();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void placesMovesAndRemovesPiecesOfTheChosenColour() {
        // From the start position this button empties the board and leaves White to move with no
        // castling rights.
        click(R.id.initial_clear);
        assertEquals("8/8/8/8/8/8/8/8 w - - 0 1", editor.position.getFen());
        click(R.id.king);
        tap(4);
        // Switches the colour of pieces placed next, so the king tapped onto square 60 (e8) is
        // black; the queen on 59 (d8) stays black too.
        click(R.id.white_black);
        tap(60);
        click(R.id.queen);
        tap(59);
        assertEquals("3qk3/8/8/8/8/8/8/4K3 w - - 0 1", editor.position.getFen());
        // Tapping a square that already holds the selected piece of the selected colour removes
        // it, as the FEN without the queen shows.
        tap(59);
        assertEquals("4k3/8/8/8/8/8/8/4K3 w - - 0 1", editor.position.getFen());
        // A drag from 4 (e1) to 12 (e2) moves the king rather than placing a second one.
        touch(MotionEvent.ACTION_DOWN, 4);
        touch(MotionEvent.ACTION_MOVE, 12);
        touch(MotionEvent.ACTION_UP, 12);
        assertEquals("4k3/8/8/8/8/8/4K3/8 w - - 0 1", editor.position.getFen());
        // a drag that the system cancels leaves the piece where it was
        touch(MotionEvent.ACTION_DOWN, 12);
        touch(MotionEvent.ACTION_MOVE, 20);
        touch(MotionEvent.ACTION_CANCEL, 20);
        assertEquals("4k3/8/8/8/8/8/4K3/8 w - - 0 1", editor.position.getFen());
        playFrom("4k3/8/8/8/8/8/4K3/8 w - - 0 1");
    }

    @Test
    public void switchesBetweenStartPositionAndEmptyBoard() {
        assertEquals(START, editor.position.getFen());
        click(R.id.initial_clear);
        assertEquals("8/8/8/8/8/8/8/8 w - - 0 1", editor.position.getFen());
        click(R.id.initial_clear);
        assertEquals(START, editor.position.getFen());
    }

    @Test
    public void positionSettingsSetSideCastlingEnPassantAndMoveNumber() {
        // The position after 1. e4 e5, loaded straight into the editor, is the base the settings
        // dialog changes.
        editor.restorePosition("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq - 0 2");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_position_settings));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.position_color_black)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.position_white_castle_long)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.position_black_castle_short)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.position_move_number)).setText("7");
        // The dialog applies all its fields at once on the positive button: black to move, the
        // white long and black short rights removed so KQkq becomes Kq, and move number 7, while
        // the halfmove counter stays 0.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR b Kq - 0 7", editor.position.getFen());

        // After 1. e4 d5 2. e5?? no: here black has a pawn on d4 beside a white pawn on e4 with
        // Black to move, so the en passant spinner can offer e3.
        editor.restorePosition("rnbqkbnr/ppp1pppp/8/8/3pP3/8/PPPP1PPP/RNBQKBNR b KQkq - 0 3");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_position_settings));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner enPassant = dialog.findViewById(R.id.enpassant);
        // The test relies on item 5 of the spinner being e3 for this position, as the asserted FEN
        // shows; the selection callback reaches the editor only after the main looper runs.
        enPassant.setSelection(5);
        ShadowLooper.idleMainLooper();
        assertEquals("rnbqkbnr/ppp1pppp/8/8/3pP3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 3", editor.position.getFen());
        playFrom("rnbqkbnr/ppp1pppp/8/8/3pP3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 3");
    }

    @Test
    public void flipTurnsTheBoard() {
        // Compared with the value before, so the test holds whichever way the board starts.
        boolean before = board.flipped;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_flip_board));
        assertEquals(!before, board.flipped);
    }

    @Test
    public void pastesAFenOrAGame() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A bare FEN on the clipboard replaces the position as it stands.
        clipboard.setText("8/8/8/4k3/8/8/8/4K2R w K - 0 1");
        click(R.id.button_paste_position);
        assertEquals("8/8/8/4k3/8/8/8/4K2R w K - 0 1", editor.position.getFen());
        // From a game with a FEN header the editor takes that header position, not the position
        // after 1. e4 Kd7, as the asserted FEN shows.
        clipboard.setText("[Event \"?\"]\n[SetUp \"1\"]\n[FEN \"4k3/8/8/8/8/8/4P3/4K3 w - - 0 1\"]\n\n\n\n1. e4 Kd7 *");
        click(R.id.button_paste_position);
        assertEquals("4k3/8/8/8/8/8/4P3/4K3 w - - 0 1", editor.position.getFen());
        playFrom("4k3/8/8/8/8/8/4P3/4K3 w - - 0 1");
    }

    @Test
    public void setPositionIsOfferedOnlyForALegalPositionAndReturnsItsFen() {
        click(R.id.initial_clear);
        // An empty board has no kings, so set position is hidden and the error text is shown
        // instead; INVISIBLE keeps the button's space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_set_position).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_text).getVisibility());
        click(R.id.king);
        tap(4);
        click(R.id.white_black);
        tap(60);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_set_position).getVisibility());
        playFrom("4k3/8/8/8/8/8/8/4K3 w - - 0 1");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the FEN in its action string, which is what the new game
        // dialog receives in playFrom.
        assertEquals("4k3/8/8/8/8/8/8/4K3 w - - 0 1", shadowOf(activity).getResultIntent().getAction());
    }

    @Test
    public void cancelReturnsNothing() {
        // Cancel finishes with RESULT_CANCELED and no intent, while the editor itself still holds
        // the start position.
        click(R.id.button_cancel_position);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(editor.position.getFen().isEmpty());
    }
}
