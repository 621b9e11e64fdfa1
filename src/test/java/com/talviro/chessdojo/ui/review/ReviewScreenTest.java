/*
 * Plays a short game as White on the play screen, lets White's clock run out, then opens the
 * review screen from the drawer and checks what it shows and offers. Setup waits for the engine's
 * replies by polling with await, which idles the main looper between checks, and advances the
 * looper clock to end the game on time. hold presses navigation buttons for a set span of looper
 * time so that the press-and-hold repeat can be tested. The remaining tests work the move list,
 * opening book, clocks and the share, export and copy menu items against the finished game.
 */
package com.talviro.chessdojo.ui.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import com.talviro.chessdojo.MainActivity;
import com.talviro.chessdojo.StartApp;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.home.HomeFragment;
import com.talviro.chessdojo.ui.home.NewGameDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The review screen as a user reaches it from the drawer, after a game played on the play screen. */
@RunWith(RobolectricTestRunner.class)
public class ReviewScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ReviewFragment review;
    /**
     * The game's result with en dash turned into a hyphen: the PGN header uses the hyphen form
     * while the screen shows the dash, so each test converts to the form it compares with.
     */
    String result;

    /**
     * The nav host's first child fragment is the current destination, HomeFragment before the
     * drawer is used and ReviewFragment after.
     */
    Object current() {
        return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getFragments().get(0);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 3000 times with 10 ms sleeps, about 30 seconds, idling the main looper each
     * round so results the engine posts from its own thread are applied; if the condition still
     * fails the assertion ends the test.
     */
    void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Plays 1. e4 and 2. d4 as White at 3 + 2 against the engine, then lets the clock run out. */
    @Before
    public void playAGameAndOpenTheReview() throws Exception {
        StartApp.prepareHost();
        // Limits the engine to one second a move so each reply arrives within await's window;
        // commit writes synchronously so MainActivity reads the values when it is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("engineMoveTimeLimited", true)
                .putInt("maxEngineMoveTimeSeconds", 1).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        HomeFragment home = (HomeFragment) current();
        home.newGameButton.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((NewGameDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_new_game")).getDialog();
        ((RadioButton) dialog.findViewById(R.id.white)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.timeControl)).setSelection(2);
        // The spinner's selection reaches the dialog through the main looper, so it must run
        // before the positive button reads the time control.
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Square 12 to 28 is e2-e4, with squares numbered rank * 8 + file from a1 = 0; the engine
        // replies on its own, making the ply count 2.
        home.board.makeMove(12, 28);
        idle();
        await(() -> home.gameState.getPlyCount() == 2);
        // Square 11 to 27 is d2-d4; the engine's second reply brings the game to four plies.
        home.board.makeMove(11, 27);
        idle();
        await(() -> home.gameState.getPlyCount() == 4);
        // Five minutes of looper time exceed White's three-minute clock plus the increments earned
        // on two moves, so the game ends on time and hasResult holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(home.gameState.hasResult());
        result = home.gameState.getResultString().replace("–", "-");

        // Opening the review through the drawer item is how a user gets there; it shows the game
        // just finished, which is the last one stored.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_review, 0);
        idle();
        review = (ReviewFragment) current();
    }

    @After
    public void stop() {
        // Lifecycle calls go in the order Android requires, ending the activity each test built
        // before the next test builds its own.
        controller.pause().stop().destroy();
    }

    TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * Sends a down event, advances the main looper clock by millis so any repeat the button
     * schedules while held fires, then releases with an event time millis later; the final idle
     * runs what the release posted.
     */
    void hold(int id, long millis) {
        View button = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void opensTheLastGameWithPlayersResultClocksAndEvaluations() {
        assertEquals(PreferenceManager.getDefaultSharedPreferences(activity).getString("playerName", activity.getString(R.string.player)),
                text(R.id.white_name).getText().toString());
        // The result line shows the en dash form, so the hyphen in result is turned back for this
        // comparison.
        assertEquals(result.replace("-", "–"), text(R.id.result).getText().toString());
        assertFalse(text(R.id.white_clock).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clock_icon).getVisibility());
        // The chart holds one entry per ply, and at least one has been computed by the time the
        // review opens.
        assertEquals(review.game.getPlyCount(), review.evaluationChart.evaluations.size());
        assertTrue(review.evaluationChart.evaluations.stream().anyMatch(entry -> entry != null));
    }

    @Test
    public void backAndForwardStepOneMoveAndRepeatWhileHeld() {
        // A one-second hold repeats back past all four plies and stops at 0, the position before
        // the first move.
        hold(R.id.go_back, 1000);
        assertEquals(0, review.game.getCurrentPly());
        // back on the screen at the start, the clocks show the time control
        controller.pause().resume();
        // At ply 0 the clocks show the full three minutes of the time control chosen in setup.
        assertEquals("03:00", text(R.id.white_clock).getText().toString());
        // A 10 ms press is too short to repeat, so it moves exactly one ply each way.
        hold(R.id.go_forward, 10);
        assertEquals(1, review.game.getCurrentPly());
        hold(R.id.go_back, 10);
        assertEquals(0, review.game.getCurrentPly());
        // A 1.5-second hold repeats forward to the last ply and stops there rather than
        // overshooting.
        hold(R.id.go_forward, 1500);
        assertEquals(review.game.getPlyCount(), review.game.getCurrentPly());
    }

    @Test
    public void moveListMarksTheCurrentMove() {
        hold(R.id.go_back, 1000);
        hold(R.id.go_forward, 10);
        // The move list is spanned text; exactly one background span marks the current move, which
        // at ply 1 is White's first move.
        Spanned moves = (Spanned) review.moveList.getText();
        BackgroundColorSpan[] marks = moves.getSpans(0, moves.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(review.game.getCurrentMoveData().getNotation(),
                moves.subSequence(moves.getSpanStart(marks[0]), moves.getSpanEnd(marks[0])).toString().trim());
    }

    @Test
    public void moveListScrollsToTheCurrentMovesLine() throws Exception {
        // Builds an 80-ply game of knight moves out and back, long enough to wrap the move list
        // over several lines so scrolling matters.
        StringBuilder moves = new StringBuilder("\n[Event \"?\"]\n[Result \"*\"]\n\n");
        for (int i = 1; i <= 40; i++) moves.append(i).append(i % 2 == 1 ? ". Nf3 Nf6 " : ". Ng1 Ng8 ");
        // Appended after the finished game, so it becomes the last game in games.pgn and the one a
        // fresh review opens.
        Files.write(new File(activity.getFilesDir(), "games.pgn").toPath(), (moves + "*\n").getBytes(), StandardOpenOption.APPEND);
        // A new activity opens the review on the long game; a restored review keeps the old game's move path.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_review, 0);
        idle();
        review = (ReviewFragment) current();
        // Moving back changes the selected move, and the scroll view must then sit with that
        // move's line at its top.
        hold(R.id.go_back, 2000);
        Layout layout = review.moveList.getLayout();
        // selectedMoveStart is the text offset of the marked move; the line containing it gives
        // the expected scroll position in pixels.
        assertEquals(layout.getLineTop(layout.getLineForOffset(review.selectedMoveStart)), review.moveListScrollView.getScrollY());
    }

    @Test
    public void openingBookShowsTheBookMovesBestFirst() {
        // At the start position the book lists moves ordered best first; e4 and then d4 head the
        // list for this opening book.
        hold(R.id.go_back, 1000);
        ListView book = activity.findViewById(R.id.openingBook);
        assertEquals(View.VISIBLE, book.getVisibility());
        assertEquals("e4", ((unnamed.OpeningMove) book.getAdapter().getItem(0)).move.getNotation());
        assertEquals("d4", ((unnamed.OpeningMove) book.getAdapter().getItem(1)).move.getNotation());
    }

    @Test
    public void shareSendsTheGameAsPgn() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the share options dialog goes on with its defaults; the app then
        // starts a chooser wrapping an ACTION_SEND intent.
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String pgn = send.getStringExtra(Intent.EXTRA_TEXT);
        // The PGN carries the result with a hyphen, matching result as setup stored it.
        assertTrue(pgn.contains("[Result \"" + result + "\"]"));
        assertTrue(pgn.contains("1. e4"));
    }

    @Test
    public void exportIsForPremiumUsersOthersAreSentToPremium() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_export);
        idle();
        // Without a purchase token the export item goes to the billing destination instead of
        // asking for a file.
        assertEquals(R.id.nav_billing, activity.navController.getCurrentDestination().getId());

        // With a token stored, the review is opened again because the previous click left the
        // billing screen showing.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("purchaseToken", "token").commit();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_review, 0);
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_export);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        File target = tmp.newFile("ChessDojoGames.pgn");
        // The document picker's answer is simulated with a file Uri in a temporary folder; export
        // then writes there.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // Export copies games.pgn byte for byte, so the file's content equals the stored games,
        // the extra game included.
        assertEquals(new String(Files.readAllBytes(new File(activity.getFilesDir(), "games.pgn").toPath())),
                new String(Files.readAllBytes(target.toPath())));
    }

    @Test
    public void copiesThePositionAsFen() {
        shadowOf(activity).clickMenuItem(R.id.action_copy_position_to_clipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives the FEN of the position at the current ply, which after setup is
        // the final position.
        assertEquals(review.game.getCurrentPosition().getFen(), clipboard.getText().toString());
    }
}
