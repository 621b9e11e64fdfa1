/*
 * Each kind handles its own task. Cases cover the billing price button, BLE scan dialog updates,
 * BLE commands run under a catch, board layout from a placement string, board battery and
 * connection events, a calibration toast, a fragment strict-mode penalty, engine results and
 * analysis timers, an alert dialog, and writing cache data. Kinds 0, 6 and 14, and any other
 * unlisted value, fall through the switch and do nothing.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.strictmode.Violation;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.UciEngineResult;
import com.talviro.chessdojo.MainActivity;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.billing.BillingFragment;
import com.talviro.chessdojo.ui.home.HomeFragment;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

/**
 * One Runnable for many callbacks. kind selects the branch, and target and argument must have the
 * types that branch casts them to, or run throws ClassCastException.
 */
public final class SwitchRunnable implements Runnable {

    public final java.lang.Object target;
    public final int kind;
    public final java.lang.Object argument;

    public SwitchRunnable(java.lang.Object target, int kind, java.lang.Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
            {
                final BillingFragment fragment = (BillingFragment) target;
                final String price = (String) argument;
                // The price is inserted into the R.string.price format, and the button is enabled
                // only once a price is known.
                fragment.billingButton.setText(String.format(fragment.getString(R.string.price), price));
                fragment.billingButton.setEnabled(true);
                return;
            }

            case 2:
            {
                final LeScanDialog scanDialog = (LeScanDialog) target;
                final BluetoothDevice foundDevice = (BluetoothDevice) argument;
                // Devices are matched by address, so a device reported again by the scan is not
                // added twice.
                for (java.lang.Object element : scanDialog.devices) {
                    BluetoothDevice device = (BluetoothDevice) element;
                    if ((device.getAddress().equals(foundDevice.getAddress())))
                        return;
                }
                // Devices with a null or empty name are skipped.
                if (((foundDevice.getName() == null) || (foundDevice.getName().isEmpty())))
                    return;
                scanDialog.devices.add(foundDevice);
                // Adding a device hides the empty view and refreshes the list adapter.
                scanDialog.emptyView.setVisibility(View.INVISIBLE);
                scanDialog.adapter.notifyDataSetChanged();
                return;
            }

            case 3:
            {
                final LeScanDialog scanDialog = (LeScanDialog) target;
                final AlertDialog dialog = (AlertDialog) argument;
                // The scanning flag is cleared before the scan stops, using the same callback that
                // started it.
                scanDialog.scanning = false;
                scanDialog.bluetoothAdapter.stopLeScan(scanDialog.scanCallback);
                // The positive button's label goes back to the scan text once scanning stops.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.scan);
                // The empty view is also hidden once scanning stops.
                scanDialog.emptyView.setVisibility(View.INVISIBLE);
                return;
            }

            case 4:
            {
                final BleUartManager manager = (BleUartManager) target;
                final Runnable command = (Runnable) argument;
                // Only Exception is caught: a failing command is logged and finishCommand is
                // called. On success, finishCommand is not called here.
                try {
                    command.run();
                    return;
                } catch (Exception e) {
                    Log.e(BleUartManager.TAG, "ERROR: Command exception", e);
                    manager.finishCommand();
                    return;
                }
            }

            case 5:
            {
                final ChessBoardCallbackStub callback = (ChessBoardCallbackStub) target;
                final String placement = (String) argument;
                ChessnutEvoDriver driver = (ChessnutEvoDriver) callback.owner;
                final ChessBoardView boardView = driver.boardView;
                // Appending " w - - 0 1" turns the piece placement into a full FEN, with side to
                // move, castling, en passant and the clocks, so ChessPosition can parse it.
                final int[] squares = new ChessPosition(Strings.append(placement, " w - - 0 1")).toSquares();
                final boolean wasReversed = driver.boardReversed;
                final boolean reversed = BoardOrientation.resolveReversed(squares, wasReversed, driver);
                // The field is updated before setBoardReversed runs, and that call happens only
                // when the orientation actually changed.
                driver.boardReversed = reversed;
                if (reversed != wasReversed)
                    driver.setBoardReversed(reversed);
                // The layout is pushed to the board view in every case, reversed or not.
                boardView.onBoardLayout(squares);
                return;
            }

            case 7:
            {
                final GameEventHandler handler = (GameEventHandler) target;
                final BatteryInfo info = (BatteryInfo) argument;
                Log.i(GameEventHandler.TAG, "Battery level " + info.level);
                EBoardController controller = handler.controller;
                BatteryInfo batteryInfo = controller.batteryInfo;
                // The level and status are copied into the controller's existing BatteryInfo
                // rather than replacing that object.
                batteryInfo.level = info.level;
                batteryInfo.status = info.status;
                controller.batteryDisplay.showBattery(info);
                return;
            }


            case 8:
            {
                final GameEventHandler handler = (GameEventHandler) target;
                final String boardName = (String) argument;
                EBoardController controller = handler.controller;
                // In squareoff mode, a board named "Squareoff Pro" gets the current position
                // pushed to it; every other case resyncs with syncBoard(false).
                if ((controller.squareoffMode) && (boardName.equals("Squareoff Pro"))) {
                    controller.updatePosition(controller.game.getCurrentPosition());
                } else {
                    controller.syncBoard(false);
                }
                return;
            }

            case 9:
            {
                final GameEventHandler handler = (GameEventHandler) target;
                final AppCompatActivity activity = (AppCompatActivity) argument;
                // The toast text comes from the controller's host, while the activity argument
                // only supplies the Toast context.
                Toast.makeText(activity, handler.controller.host.getString(R.string.calibration_complete), Toast.LENGTH_SHORT).show();
                return;
            }

            case 10:
            {
                final String source = (String) target;
                final Violation violation = (Violation) argument;
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in ".concat(source), violation);
                // Violation is a RuntimeException, so after logging, run ends by throwing it.
                throw violation;
            }

            case 11:
            {
                final EngineTimeoutTask task = (EngineTimeoutTask) this.target;
                final UciEngineResult result = (UciEngineResult) this.argument;
                // Kinds 11 and 12 cast task.owner to EngineOwner, while kind 13 casts it to
                // HomeFragment, so the owner's type depends on the kind.
                HomeFragment fragment = ((EngineOwner) task.owner).fragment;
                // The engine result is handled first, then the fragment's analysis timer is
                // cancelled.
                HomeFragment.handleEngineMove(fragment, result);
                fragment.cancelAnalysisTimer();
                return;
            }

            case 12:
            {
                final EngineTimeoutTask task = (EngineTimeoutTask) this.target;
                final UciEngineResult result = (UciEngineResult) this.argument;
                HomeFragment fragment = ((EngineOwner) task.owner).fragment;
                HomeFragment.handleEngineMove(fragment, result);
                fragment.cancelAnalysisTimer();
                return;
            }

            case 13:
            {
                final EngineTimeoutTask task = (EngineTimeoutTask) this.target;
                final EngineController engine = (EngineController) this.argument;
                HomeFragment fragment = (HomeFragment) task.owner;
                final UciEngineResult lastResult = fragment.lastEngineResult;
                // The engine is stopped only when the last result's position equals the current
                // game FEN. The timer is cancelled and cleared either way.
                if (((lastResult != null) && ((fragment.gameState != null))) && (lastResult.getPosition().equals(fragment.gameState.getFen()))) {
                    engine.stopAndReset();
                }
                Timer timer = fragment.analysisTimer;
                if ((timer != null))
                    timer.cancel();
                fragment.analysisTimer = null;
                return;
            }

            case 15:
            {
                final MainActivity activity = (MainActivity) this.target;
                final String text = (String) this.argument;
                // The nav header is updated even when the activity is finishing; only the dialog
                // is skipped then.
                activity.updateNavHeader();
                final SpannableString message = new SpannableString(text);
                if (!activity.isFinishing()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // A null listener means OK just dismisses the dialog.
                    builder.setPositiveButton(android.R.string.ok, null);
                    final String title = activity.getString(android.R.string.dialog_alert_title);
                    builder.setTitle(title);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage(message);
                    builder.create().show();
                    return;
                }
                return;
            }

            case 16:
            {
                final MainActivity activity = (MainActivity) this.target;
                final File file = (File) this.argument;
                final long startTime = System.currentTimeMillis();

                // Opening FileOutputStream creates or truncates the file before writeToDirectory
                // runs. The int 1 is written only after writeToDirectory returns, and
                // try-with-resources closes the stream on both paths.
                try (DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
                    BitUtils.writeToDirectory(activity, activity.getCacheDir());
                    stream.writeInt(1);
                } catch (IOException e) {
                    // On failure, the method returns early and the timing logs are skipped.
                    Log.e("MainActivity", "Error writing rodent data " + e.getLocalizedMessage());
                    return;
                }
                Log.d("MainActivity", "Rodent data written to cache");
                Log.i("MainActivity", "Writing Rodent data took " + (System.currentTimeMillis() - startTime) + "ms");
                return;
            }
        }
    }

}
