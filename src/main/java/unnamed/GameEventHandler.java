/*
 * Receives callbacks from an E-Board connection and turns them into work on the shared
 * EBoardController. It appends imported game text to the pending document, drives the import
 * progress panel, stores the board orientation and forwards moves to the game session. Several
 * callbacks wrap their work in SwitchRunnable, LedUpdateTask or BoardUpdateTask and post it with
 * runOnUiThread; they drop it when the host fragment has no activity. Move callbacks update the
 * session first, then call notifyChanged, then refresh.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chessdojo.R;
import com.talviro.util.Optional;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class GameEventHandler implements ChessBoardView, BoardOutput {
    public static final String TAG = "eboard";
    /**
     * Every callback reads and writes state through this single controller: host, pendingUri,
     * progressPanel, gameSession, boardView and its flags.
     */
    public final EBoardController controller;

    public GameEventHandler(EBoardController controller) {
        this.controller = controller;
    }

    @Override
    public void onGameImported(String message, int numberOfMoves, int moveIndex) {
        EBoardController game = controller;
        Optional optUri = game.pendingUri;
        Context context = game.host.getActivity();
        // Nothing is written unless the host is attached and a target document was chosen.
        if (context != null && optUri.isPresent()) {
            try {
                Uri uri = (Uri) optUri.get();
                long size = 0L;
                // The current size decides whether a separator is needed; a missing file throws
                // FileNotFoundException, which leaves size at 0.
                try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
                    size = fd.getStatSize();
                } catch (FileNotFoundException missing) {
                    // a new file: nothing to separate from
                }
                // A blank line goes before the message only when the document already holds text,
                // so the first game starts at the top.
                if (size > 0L) {
                    message = "\n\n".concat(message);
                }
                // Each call appends after the existing text.
                try (OutputStream out = context.getContentResolver().openOutputStream(uri, "wa")) {
                    out.write(message.getBytes(StandardCharsets.UTF_8));
                }
                // Integer percentage: move 3 of 12 gives 300 / 12 = 25. numberOfMoves must not be
                // zero here.
                game.progressPanel.progressBar.setProgress(moveIndex * 100 / numberOfMoves);
                game.progressPanel.progressBar.setVisibility(View.VISIBLE);
                // Cancel stays disabled while an import runs; onImportFinished enables it again.
                game.progressPanel.cancelButton.setEnabled(false);
            } catch (IOException | SecurityException e) {
                Toast.makeText(
                                context,
                                context.getString(R.string.eboard_import_error) + "\n"
                                        + e.getLocalizedMessage(),
                                Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    public void onSquareChanged(int square, int piece) {
        // Only a non-zero piece sets the updated flag; a zero piece leaves it as it was.
        if (piece != 0) {
            controller.updated = true;
        }
        Activity activity = controller.host.getActivity();
        if (activity != null) {
            // The square change is handed to the UI thread; with no activity it is dropped.
            activity.runOnUiThread(new BoardUpdateTask(this, square, piece));
        }
    }

    @Override
    public void setBoardReversed(boolean reversed) {
        EBoardController game = controller;
        game.gameSession.onReversedChanged(reversed);
        // The orientation is saved under "eBoardReversed" after the session is told about it.
        SharedPreferences.Editor edit =
                game.preferences.edit();
        edit.putBoolean("eBoardReversed", reversed);
        // commit writes synchronously, and its boolean result is not checked.
        edit.commit();
    }

    @Override
    public void onImportFinished() {
        EBoardController game = controller;
        // This undoes the progress state that onGameImported set: the bar is hidden and cancel is
        // enabled again.
        game.progressPanel.progressBar.setVisibility(View.INVISIBLE);
        game.progressPanel.cancelButton.setEnabled(true);
        if (game.progressPanel.dialog != null) {
            game.progressPanel.dialog.dismiss();
        }
        game.pendingUri.get();
    }

    @Override
    public void onBoardInfo(String boardId) {
        Log.i(TAG, "E-Board id=<" + boardId + ">");
        Activity activity = controller.host.getActivity();
        if (activity != null) {
            // SwitchRunnable picks its action from the integer code; this class also uses 7 for
            // battery info and 9 for calibration completion.
            activity.runOnUiThread(new SwitchRunnable(this, 8, boardId));
        }
    }

    public void onCalibrationError() {
        Fragment fragment = controller.host;
        UriUtils.showMessage(
                fragment.getActivity(), new SpannableString(fragment.getString(R.string.calibration_error)));
    }

    @Override
    public void onMoveMade(ChessMove move) {
        EBoardController game = controller;
        // The session records the move before listeners are notified and the view refreshes, so
        // both see the new move.
        game.gameSession.onMoveMade(move);
        game.notifyChanged();
        game.refresh();
    }

    @Override
    public void onMoveMadeWithValue(ChessMove move, Integer boardValue) {
        EBoardController game = controller;
        game.gameSession.onPieceMoved(move, boardValue);
        game.notifyChanged();
        game.refresh();
    }

    @Override
    public void clearBoard() {
        EBoardController game = controller;
        // This keeps the same order as the move callbacks: board view first, then notifyChanged,
        // the move list update and refresh.
        game.boardView.goForward();
        game.notifyChanged();
        game.gameSession.onMoveListUpdated();
        game.refresh();
    }

    @Override
    public void highlightSquares(int[] data) {
        Activity activity = controller.host.getActivity();
        if (activity != null) {
            // LedUpdateTask takes a mode number; this callback passes 0 and onBoardLayout passes
            // 1.
            activity.runOnUiThread(new LedUpdateTask(this, data, 0));
        }
    }

    @Override
    public void onVersion(String message) {}

    @Override
    public void onBatteryInfo(BatteryInfo info) {
        Activity activity = controller.host.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new SwitchRunnable(this, 7, info));
        }
    }

    public void showCalibrationComplete() {
        Activity activity = controller.host.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new SwitchRunnable(this, 9, activity));
        }
    }

    @Override
    public void onBoardLayout(int[] squares) {
        Activity activity = controller.host.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new LedUpdateTask(this, squares, 1));
        }
    }

    public void showPromotionDialog(int fromSquare, int promoSquare, int pieceType) {
        controller.boardView.showPromotionDialog(fromSquare, promoSquare, pieceType);
    }

    public void onAutoSaveChanged(boolean enabled) {}

    @Override
    public void onSquareUpdated(int square, int piece, int[] boardState) {
        controller.refresh();
    }

    /**
     * The board shows the game again: its LEDs are done and the screen may go on (clock).
     */
    @Override
    public void onPositionMatched() {
        // The flag is cleared before the listener runs, so the listener already sees the LEDs as
        // settled.
        controller.ledsPending = false;
        controller.changeListener.onBoardSynchronized();
    }

    @Override
    public void onTakeback() {
        Log.i(TAG, "board shows the position before the last move");
        controller.refresh();
    }

    @Override
    public void onAutoMove() {
        Log.i(TAG, "move completed from the board");
    }
}
