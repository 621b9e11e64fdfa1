/*
 * Drives the play screen inside MainActivity on the prepared host, using a real engine process.
 * Every test starts with engine moves limited to one second and sound on. Tests then act through
 * the new-game dialog, moves on the board and the bottom navigation, and wait for the engine's
 * thread by polling. launch builds the activity and takes HomeFragment as the first child of the
 * NavHostFragment. Any test that relaunches must destroy the current controller first, so the
 * field always holds the live activity for stop.
 */
package com.talviro.chessdojo.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.slider.Slider;
import com.talviro.chess.gameplay.PlayerColor;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chessdojo.MainActivity;
import com.talviro.chessdojo.StartApp;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.positioneditor.PositionEditorActivity;

import unnamed.SoundPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The play screen as a user reaches it in MainActivity, with Debian's stockfish as the engine. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    HomeFragment home;

    @Before
    public void start() throws Exception {
        StartApp.prepareHost();
        // The preferences are committed before launch so the first game already uses a one-second
        // engine limit and plays sounds.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("engineMoveTimeLimited", true)
                .putInt("maxEngineMoveTimeSeconds", 1).putBoolean("soundEffects", true).commit();
        launch();
    }

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // HomeFragment is the start destination, so it is the first fragment in the nav host's
        // child manager.
        home = (HomeFragment) ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager().getFragments().get(0);
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 3000 times, 10 ms apart (about 30 seconds). Each round idles the main looper
        // so results posted from the engine thread are applied. The final assert fails the test if
        // the condition never became true.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    AlertDialog openDialog() {
        // The new-game button shows NewGameDialogFragment under the tag looked up below.
        home.newGameButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((NewGameDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_new_game")).getDialog();
    }

    /** A new game as White with the given time control entry, from the dialog's OK. */
    AlertDialog newGame(int timeControl) {
        AlertDialog dialog = openDialog();
        ((RadioButton) dialog.findViewById(R.id.white)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.timeControl)).setSelection(timeControl);
        // Idling lets the spinner's selection listener run before OK reads the chosen time
        // control.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** A new game as White from the given position, through the dialog's custom position. */
    void customGame(String fen) {
        // With the custom-position box checked, the dialog starts from the position stored under
        // "initialPosition", so the FEN is written first.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("initialPosition", fen).commit();
        AlertDialog dialog = openDialog();
        ((CheckBox) dialog.findViewById(R.id.customPosition)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.white)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void play(String uci) {
        // The UCI text is turned into square indices: "e2e4" gives from 12 and to 28.
        home.board.makeMove(square(uci, 0), square(uci, 2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects EditTexts depth first into the given list and returns that same list.
     */
    static List<EditText> editTexts(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static int square(String uci, int at) {
        // The index is rank times 8 plus file, so a1 is 0 and h8 is 63. For example, "a7" gives
        // 6*8+0 = 48.
        return (uci.charAt(at + 1) - '1') * 8 + (uci.charAt(at) - 'a');
    }

    @Test
    public void firstRunShowsAFinishedGameAndTheDialogStartsANewOne() {
        // On first run the screen shows a finished game and offers the new-game button.
        assertTrue(home.gameState.hasResult());
        assertEquals(View.VISIBLE, home.newGameButton.getVisibility());
        // Time control entry 4 starts the player's clock at 10:00.
        AlertDialog dialog = newGame(4);
        assertFalse(dialog.isShowing());
        assertFalse(home.gameState.hasResult());
        assertEquals(PlayerColor.WHITE, home.gameState.getPlayerColor());
        assertEquals("10:00", home.bottomClockView.getText().toString());
    }

    @Test
    public void withoutPremiumOnlyThreePersonalitiesAreOffered() {
        AlertDialog dialog = openDialog();
        // Without premium, the personality spinner offers three entries.
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.personality)).getAdapter().getCount());
    }

    @Test
    public void customTimeControlIsEditedAndPlayed() {
        AlertDialog dialog = openDialog();
        ((Spinner) dialog.findViewById(R.id.timeControl)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.timeControlEditButton).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = editTexts(edit.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("7");
        fields.get(1).setText("4");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(7 + 4)…", ((Spinner) dialog.findViewById(R.id.timeControl)).getAdapter().getItem(1).toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:00", home.bottomClockView.getText().toString());
        assertEquals(4, home.gameState.getPlayerTimeControl().getIncrementSeconds());
    }

    @Test
    public void engineRatingFromTheSliderIsTheOpponentsRating() {
        AlertDialog dialog = openDialog();
        ((Slider) dialog.findViewById(R.id.rating)).setValue(1500);
        assertEquals("1500", ((TextView) dialog.findViewById(R.id.ratingValue)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, home.gameState.getEngineRating());
    }

    @Test
    public void chess960PositionIsPreviewedAndPlayed() {
        AlertDialog dialog = openDialog();
        ((CheckBox) dialog.findViewById(R.id.chess960)).setChecked(true);
        // Checking chess960 hides the custom-position layout.
        assertEquals(View.GONE, dialog.findViewById(R.id.customPositionLayout).getVisibility());
        ((EditText) dialog.findViewById(R.id.chess960PositionId)).setText("518");
        // ID 518 is previewed as the standard back rank. ID 0 is then played and must equal the
        // position ChessPosition.chess960Fen(0) builds.
        assertEquals("RNBQKBNR", ((TextView) dialog.findViewById(R.id.chess960Pieces)).getText().toString());
        ((EditText) dialog.findViewById(R.id.chess960PositionId)).setText("0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.gameState.isChess960());
        assertEquals(new ChessPosition(ChessPosition.chess960Fen(0)), home.gameState.getGame().getCurrentPosition());
    }

    @Test
    public void customPositionComesFromThePositionEditor() {
        AlertDialog dialog = openDialog();
        dialog.findViewById(R.id.positionEditButton).performClick();
        // The editor is started for a result. Intent(String) sets the action, so the returned
        // intent carries the FEN as its action.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PositionEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        String fen = "4k3/P7/8/8/8/8/8/4K3 w - - 0 1";
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent(fen));
        ((RadioButton) dialog.findViewById(R.id.white)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ChessPosition(fen), home.gameState.getGame().getCurrentPosition());
    }

    @Test
    public void playersMoveIsAnsweredByTheEngineWithSpeechAndSound() throws Exception {
        // Speech for engine moves is switched on before the game starts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("useTtsForEngineMoves", true).commit();
        newGame(0);
        ShadowTextToSpeech speech = shadowOf(home.textToSpeech.speech);
        // The shadow does not initialise TextToSpeech by itself, so success is delivered to its
        // listener directly before any move is spoken.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        play("e2e4");
        // A ply count of 2 means the engine has answered the player's move.
        await(() -> home.gameState.getPlyCount() == 2);
        assertEquals(View.VISIBLE, home.lastMoveView.getVisibility());
        assertNotNull(speech.getLastSpokenText());
        // The sound is checked only after half a second of looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(SoundPlayer.pool).wasResourcePlayed(R.raw.move));
    }

    @Test
    public void pawnPromotesToThePiecePicked() throws Exception {
        customGame("4k3/P7/8/8/8/8/8/4K3 w - - 0 1");
        play("a7a8");
        ListView pieces = ShadowDialog.getLatestDialog().findViewById(R.id.pieceList);
        // Item 3 of the promotion list gives a knight, as the SAN below shows.
        shadowOf(pieces).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a8=N", home.gameState.getGame().getBoardWalker().getLastMove().getSan().replace("+", ""));
    }

    @Test
    public void bottomNavigationStepsBackAndForward() throws Exception {
        newGame(0);
        play("e2e4");
        await(() -> home.gameState.getPlyCount() == 2);
        // Going back from index 2 gives 1, and going forward gives 2 again.
        home.bottomNavigation.setSelectedItemId(R.id.go_back);
        assertEquals(1, home.gameState.getMoveIndex());
        home.bottomNavigation.setSelectedItemId(R.id.go_forward);
        assertEquals(2, home.gameState.getMoveIndex());
    }

    @Test
    public void flagFallEndsTheGameWithRatingAndSavedPgn() throws Exception {
        newGame(2);
        play("e2e4");
        await(() -> home.gameState.getPlyCount() == 2);
        // With time control entry 2, four minutes of looper time run out White's clock. The game
        // then ends 0-1, the player's rating drops below 1200, and the game is appended to
        // games.pgn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(home.gameState.getPgnText().contains("[Result \"0-1\"]"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getFloat("nextPlayerRating", 1200) < 1200);
        assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "games.pgn").toPath())).contains("0-1"));
        assertEquals(View.VISIBLE, home.reviewButton.getVisibility());
        // The review button appears after the result and navigates to the review destination.
        home.reviewButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_review, activity.navController.getCurrentDestination().getId());
    }

    @Test
    public void incrementIsAddedAfterTheMove() throws Exception {
        newGame(2);
        play("e2e4");
        await(() -> home.gameState.getPlyCount() == 2);
        play("d2d4");
        // After the second move the player's clock holds more than 180000 ms, which shows the
        // increment was added once the move was made.
        assertTrue(home.gameState.getPlayerTimeControl().getMilliSecondsLeft() > 180_000L);
    }

    @Test
    public void hopelessEngineOffersToResignAndAcceptingWins() throws Exception {
        // White keeps its full army against a king and pawns, so the engine playing Black is lost.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("maxEngineMoveTimeSeconds", 1)
                .putString("initialPosition", "4k3/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQ - 0 1").commit();
        AlertDialog dialog = openDialog();
        ((CheckBox) dialog.findViewById(R.id.customPosition)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.white)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.timeControl)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Up to eight times, the player makes the first legal move and waits for the engine's
        // reply or a result. The loop stops once the resignation offer is shown. Accepting that
        // offer ends the game 1-0.
        for (int i = 0; i < 8 && !home.gameState.isResignationOfferShown(); i++) {
            // The ply count is copied into a local variable because the lambda below needs an
            // effectively final value.
            int ply = home.gameState.getPlyCount();
            com.talviro.chess.pgn.wrapper.ChessMove move = home.gameState.getLastPosition().getLegalMoves().get(0);
            home.board.makeMove(move.getFrom(), move.getTo());
            await(() -> home.gameState.getPlyCount() == ply + 2 || home.gameState.hasResult());
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.gameState.getPgnText().contains("[Result \"1-0\"]"));
    }

    @Test
    public void evaluationBarFollowsThePreference() {
        newGame(0);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("showGraphicalEngineEvaluation", true).commit();
        // The preference is changed after the game has started, and the bar shows without a new
        // game, so the screen reacts to the change itself.
        assertEquals(View.VISIBLE, home.evaluationView.getVisibility());
    }

    @Test
    public void chess960IdOutOfRangeStartsTheStandardPosition() {
        AlertDialog dialog = openDialog();
        ((CheckBox) dialog.findViewById(R.id.chess960)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.chess960PositionId)).setText("1000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ChessPosition(), home.gameState.getGame().getCurrentPosition());
    }

    @Test
    public void blundersEngineLineIsStoredBesideItAndTheEngineAnswersInTheMainLine() throws Exception {
        // White's rook goes to e8 and the engine captures it; then a3 lets Black mate on e1.
        customGame("2r3k1/p4ppp/8/8/8/8/P4PPP/4R1K1 w - - 0 1");
        play("e1e8");
        await(() -> home.gameState.getPlyCount() == 2);
        Thread.sleep(1000);
        play("a2a3");
        await(() -> home.gameState.hasResult());
        String pgn = home.gameState.getPgnText();
        // The regex expects a3 to carry $4, the PGN annotation for a very poor move. It then
        // expects a parenthesised alternative for move 2 with a brace comment, followed by the
        // engine's Re1# in the main line.
        assertTrue(pgn, pgn.matches("(?s).* a3 \\$4\\s.*\\(2\\. \\S+ \\{[^}]+\\}.*\\) 2\\.\\.\\. Re1# .*"));
    }

    @Test
    public void shortTapsOnAFinishedGameStepBackAndForward() {
        // The activity is destroyed before writing the stored game, so the relaunch reads the
        // three-ply game from preferences.
        controller.pause().stop().destroy();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pgn", "[Result \"1-0\"]\n\n1. e4 e5 2. Nf3 1-0")
                .putInt("currentHalfMoveNumber", -1).commit();
        launch();
        // A tap at the left edge steps back to index 2; a tap at boardSize steps forward to 3.
        home.board.onShortTap(0);
        assertEquals(2, home.gameState.getMoveIndex());
        home.board.onShortTap(home.board.boardSize);
        assertEquals(3, home.gameState.getMoveIndex());
    }

    @Test
    public void gameIsSharedAsPgnWithTheAnnotatorFromSettings() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("annotator", "Ann").commit();
        newGame(0);
        // Sharing starts a chooser that wraps a send intent. The intent's text is the PGN with the
        // annotator tag built from the settings value.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("[Annotator \"Engine: Ann, "));
    }

    @Test
    public void leavingWithoutASpeechEngineReleasesTheEBoardSession() {
        // Even with no speech engine, destroying the activity must unregister the e-board's
        // Bluetooth receiver.
        home.textToSpeech.speech = null; // as onCreate leaves it when TextToSpeech fails
        controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver == home.eBoardController.bluetoothReceiver));
        // Relaunching gives stop a live controller to destroy.
        launch();
    }

    @Test
    public void gameIsRestoredAfterLeaving() throws Exception {
        newGame(0);
        play("e2e4");
        await(() -> home.gameState.getPlyCount() == 2);
        String pgn = home.gameState.getPgnText();
        // After destroying and relaunching, the PGN text is identical, so the game is restored
        // from what was saved on leaving.
        controller.pause().stop().destroy();
        launch();
        assertEquals(pgn, home.gameState.getPgnText());
    }
}
