/*
 * Owns one screen's e-board session, from choosing a driver to closing the link. createDriver
 * reads the "eBoard" preference and builds a matching EBoardDriver plus its BoardConnection.
 * connectPreferred, start and connectDevice open the link by USB, by binding a service or over
 * Bluetooth; stopConnection, disconnectDevice and disconnect close it. The connected flag, the
 * dialog and Bluetooth-enabling flags, and the host's menu, refreshed after most state changes,
 * tie these together. Two receivers on the application context watch the Bluetooth state, USB
 * permission replies and the disconnect action.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.talviro.chess.eboard.Battery;
import com.talviro.chess.eboard.EBoardType;
import com.talviro.chess.eboard.notification.EBoardNotificationReceiver;
import com.talviro.chess.eboard.notification.EBoardNotificationService;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.Board;
import com.talviro.util.Optional;

/**
 * The e-board session of a screen (HomeFragment, PositionEditorFragment): builds the driver the
 * "eBoard" preference names, connects it, and relays its reports to the screen.
 */
public final class EBoardController {
    public static final String DISCONNECT_ACTION = "disconnect_eboard";
    public static final String SETUP_ACTION = "com.talviro.chess.eboard";
    public static final String USB_PERMISSION_ACTION = "com.talviro.chessdojo.USB_PERMISSION";

    public final Fragment host;
    public final GameSession gameSession;
    public final GameSession changeListener;
    public final Board boardView;
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;
    public final MessageHandler handler;
    public final GameEventHandler eventHandler;
    public final EBoardLogger logger;
    public final Context appContext;
    /**
     * Holds the EBoardDriver. It and boardConnection are set together by createDriver, so one is
     * present exactly when the other is.
     */
    public Optional board = Optional.EMPTY;
    /**
     * The type the current driver was built for; it is compared with the preference to notice a
     * changed choice.
     */
    public EBoardType driverType = EBoardType.NONE;
    public Optional boardConnection = Optional.EMPTY;
    public Optional pendingUri = Optional.EMPTY;
    /**
     * Starts from the standard start position's squares; syncBoard asks it whether the board
     * already matches the game.
     */
    public PgnWriter boardState = new PgnWriter(new ChessPosition().getSquares());
    public ChessGame game = new ChessGame();
    /**
     * batteryState is the same object, so a change made through either name shows in both.
     */
    public final BatteryInfo batteryInfo = new BatteryInfo(-1, Battery.EXHAUSTED);
    public final BatteryInfo batteryState = batteryInfo;
    public BatteryDisplay batteryDisplay = new BatteryDisplay(this);
    public ProgressPanel progressPanel = new ProgressPanel();
    /**
     * Non-null while a device list is open, which isBusy treats as busy.
     */
    public DeviceListDialog deviceDialog;
    public UsbConnector usbConnection;
    public String deviceName = "";
    /**
     * The device of the current session: a BluetoothDevice, a UsbDevice or the
     * EBoardType.CHESSNUT_EVO constant. stopConnection keeps it so startConnection can reconnect;
     * ending the session clears it.
     */
    public Object sessionDevice;
    public boolean connected;
    public boolean useCurrentPosition;
    public boolean waitingForDialog;
    public boolean enablingBluetooth;
    public boolean inForeground = true;
    public boolean ledsPending;
    public boolean newGameRequested;
    public boolean setupMode;
    public boolean squareoffMode;
    public boolean updated;
    public final EBoardNotificationReceiver disconnectReceiver;
    public final BroadcastReceiver bluetoothReceiver;

    public EBoardController(Fragment host, Board boardView) {
        this.host = host;
        // The host must implement GameSession; otherwise these casts throw ClassCastException and
        // no controller is built.
        this.gameSession = (GameSession) host;
        this.changeListener = (GameSession) host;
        this.boardView = boardView;
        this.appContext = host.requireContext().getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.preferences = prefs;
        // The handler runs on the main looper, so driver reports posted to it run on the UI
        // thread.
        this.handler = new MessageHandler(this, Looper.getMainLooper(), 1);
        this.eventHandler = new GameEventHandler(this);
        this.logger = new EBoardLogger(appContext);
        this.disconnectReceiver = new EBoardNotificationReceiver(this);
        this.bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One receiver serves two actions. A USB permission reply returns early without
                // refreshing the menu; anything else is treated as a Bluetooth state change.
                if (USB_PERMISSION_ACTION.equals(intent.getAction())) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // The device is connected only when permission was granted, the device is
                    // present, a USB board type is chosen and no board is connected yet, so a late
                    // reply after a session has started is ignored.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null
                            && getBoardType().isUsb() && !connected) {
                        connectDevice(device);
                    }
                    return;
                }
                // Bluetooth switching off ends the session. disconnectDevice refreshes the menu
                // itself, and the menu is refreshed again here for every state change.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    disconnectDevice();
                }
                refresh();
            }
        };
        // Both receivers are registered on the application context, not on the fragment, and the
        // driver is built only after they are registered.
        ContextCompat.registerReceiver(appContext, disconnectReceiver,
                new IntentFilter(DISCONNECT_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(USB_PERMISSION_ACTION);
        ContextCompat.registerReceiver(appContext, bluetoothReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        createDriver();
    }

    public static boolean isInstantConnectType(EBoardType type) {
        // These types need no Bluetooth adapter: USB boards and the service-bound CHESSNUT_EVO
        // board.
        return type.isUsb() || type == EBoardType.CHESSNUT_EVO;
    }

    /** Boards on a classic Bluetooth serial link, found by discovery. */
    public static boolean isClassicType(EBoardType type) {
        return type == EBoardType.DGT_CLASSIC_BLUETOOTH || type == EBoardType.CERTABO;
    }

    public static boolean isUsbDevice(Optional device) {
        return device.isPresent() && device.get() instanceof UsbDevice;
    }

    public EBoardType getBoardType() {
        String value = prefs.getString("eBoard", "0");
        // The choice is stored as a numeric string. An empty string counts as 0, a non-numeric one
        // makes parseInt throw, and a number that matches no type gives NONE.
        int number = value.isEmpty() ? 0 : Integer.parseInt(value);
        for (EBoardType type : EBoardType.values()) {
            if (type.getValue() == number) {
                return type;
            }
        }
        return EBoardType.NONE;
    }

    /**
     * Builds the driver and its session for the chosen board type; types without a driver leave
     * both empty.
     */
    public void createDriver() {
        EBoardType type = getBoardType();
        // Recorded even for types without a driver, so isBluetoothReady does not rebuild on every
        // call.
        driverType = type;
        boolean reversed = prefs.getBoolean("eBoardReversed", false);
        EBoardDriver driver;
        squareoffMode = type == EBoardType.SQUARE_OFF_PRO;
        // DGT_USB gets its transport only later, in connectDevice, while DGT_CLASSIC_BLUETOOTH
        // gets its serial transport here.
        switch (type) {
            case CHESSLINK_BLE:
                driver = new ChessLinkDriver(handler, eventHandler, reversed, logger);
                break;
            case SQUARE_OFF_PRO:
                driver = new ChessboardBluetoothController(handler, eventHandler, logger);
                break;
            case DGT_PEGASUS:
                driver = new BleBoardDriver(handler, eventHandler, reversed, logger);
                break;
            case DGT_USB:
                driver = new BoardDriver(handler, eventHandler, reversed, logger);
                break;
            case DGT_CLASSIC_BLUETOOTH:
                driver = new BoardDriver(handler, eventHandler, reversed, logger);
                ((BoardDriver) driver).transport = new SppConnection(handler);
                break;
            case CHESSNUT_EVO:
                driver = new ChessnutEvoDriver(appContext, handler, eventHandler, reversed);
                break;
            // Types without a driver clear both optionals, and they stay empty until a supported
            // type is chosen.
            default:
                board = Optional.EMPTY;
                boardConnection = Optional.EMPTY;
                return;
        }
        board = new Optional(driver);
        boardConnection = new Optional(new BoardConnection(this, driver));
    }

    public BluetoothAdapter bluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system offers no Bluetooth service; callers check for null.
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * A board is chosen and its link can be used: USB boards always, the others with Bluetooth on.
     */
    public boolean isBluetoothReady() {
        EBoardType type = getBoardType();
        // The preference may have changed since the driver was built, so the driver is rebuilt
        // before the check.
        if (type != driverType) {
            createDriver();
        }
        if (type == EBoardType.NONE || !board.isPresent()) {
            return false;
        }
        // USB boards and CHESSNUT_EVO count as ready without Bluetooth; the rest need an adapter
        // that exists and is enabled.
        if (isInstantConnectType(type)) {
            return true;
        }
        BluetoothAdapter adapter = bluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * The device to connect to: the attached USB board for USB types, else the saved address.
     */
    public Optional selectedDevice() {
        if (getBoardType().isUsb()) {
            UsbManager manager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
            // The loop returns the first attached USB device, whatever it is; with none attached
            // the result is empty.
            for (UsbDevice device : manager.getDeviceList().values()) {
                return new Optional(device);
            }
            return Optional.EMPTY;
        }
        String address = prefs.getString("bluetoothDeviceAddress", "");
        BluetoothAdapter adapter = bluetoothAdapter();
        // An empty saved address means no device has been chosen yet, which connectPreferred turns
        // into a device search.
        if (address.isEmpty() || adapter == null) {
            return Optional.EMPTY;
        }
        return new Optional(adapter.getRemoteDevice(address));
    }

    public boolean canConnect() {
        return board.isPresent() && !connected && !isBusy();
    }

    public boolean isBusy() {
        // A pending dialog, a Bluetooth enable request or an open device list each counts as busy,
        // and canConnect refuses while busy.
        return waitingForDialog || enablingBluetooth || deviceDialog != null;
    }

    public boolean isBoardActive() {
        return connected && board.isPresent();
    }

    /**
     * Asks to switch Bluetooth on, connects the saved device, or opens the device list.
     */
    public void connectPreferred() {
        EBoardType type = getBoardType();
        // This type is reached through a bound service, so it skips the Bluetooth checks and the
        // device lookup.
        if (type == EBoardType.CHESSNUT_EVO) {
            connectDevice(type);
            return;
        }
        if (!type.isUsb()) {
            BluetoothAdapter adapter = bluetoothAdapter();
            if (adapter == null) {
                return;
            }
            if (!adapter.isEnabled()) {
                // enablingBluetooth keeps isBusy true until onBluetoothEnabled clears it; no
                // connection is attempted now.
                enablingBluetooth = true;
                host.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 113);
                return;
            }
        }
        Optional device = selectedDevice();
        if (device.isPresent()) {
            connectDevice(device.get());
        } else if (!type.isUsb()) {
            searchDevices();
        }
    }

    /**
     * Opens the device list; while the screen is stopped (its state saved) the e-board item offers
     * it later.
     */
    public void searchDevices() {
        Activity activity = host.getActivity();
        // Nothing opens once the fragment's state is saved, because showing a DialogFragment then
        // throws. Nothing opens either while another dialog is awaited or when no driver exists.
        if (activity == null || host.isStateSaved() || waitingForDialog || !board.isPresent()) {
            return;
        }
        // Classic serial boards use Bluetooth discovery; every other type gets the LE scan dialog.
        DeviceListDialog dialog = isClassicType(getBoardType()) ? new DiscoveryDialog() : new LeScanDialog();
        dialog.controller = this;
        // Recorded before show, so isBusy is true from here until the dialog releases the
        // reference.
        deviceDialog = dialog;
        dialog.show(host.getParentFragmentManager(), "eboard_scan");
    }

    /**
     * Starts a session with the given device (a BluetoothDevice or a UsbDevice).
     */
    public void connectDevice(Object device) {
        // A connect request rebuilds a missing driver first, and gives up when the chosen type has
        // no driver.
        if (!board.isPresent()) {
            createDriver();
            if (!board.isPresent()) {
                return;
            }
        }
        // Stored first, so that startConnection can repeat this call with the same device.
        sessionDevice = device;
        if (device instanceof UsbDevice) {
            UsbDevice usbDevice = (UsbDevice) device;
            deviceName = usbDevice.getDeviceName();
            UsbManager manager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
            // A fresh connector is made for each connection. The cast assumes the USB type built a
            // BoardDriver, which createDriver does for DGT_USB.
            usbConnection = new UsbConnector(handler);
            ((BoardDriver) board.get()).transport = usbConnection;
            usbConnection.connect(manager, usbDevice, 9600);
            return;
        }
        // For this board the EBoardType.CHESSNUT_EVO constant itself is passed as the device, and
        // the cast assumes the driver is a ChessnutEvoDriver.
        if (device == EBoardType.CHESSNUT_EVO) {
            deviceName = "Chessnut Evo";
            ((ChessnutEvoDriver) board.get()).bind();
            return;
        }
        // Anything else must be a BluetoothDevice, or the cast throws.
        BluetoothDevice bluetoothDevice = (BluetoothDevice) device;
        deviceName = bluetoothDevice.getName();
        // The address is saved before connecting, so start and connectPreferred find this device
        // next time, even if this attempt fails.
        prefs.edit().putString("bluetoothDeviceAddress", bluetoothDevice.getAddress()).apply();
        ((EBoardDriver) board.get()).connectDevice((AppCompatActivity) host.getActivity(), bluetoothDevice);
    }

    public void startConnection() {
        if (sessionDevice == null) {
            return;
        }
        // A fresh driver is built for every reconnect, so state left in the previous driver is not
        // carried over.
        createDriver();
        connectDevice(sessionDevice);
    }

    public void stopConnection() {
        if (board.isPresent()) {
            ((EBoardDriver) board.get()).stop();
        }
        // The USB connector is closed and dropped; the next USB connect makes a new one.
        if (usbConnection != null) {
            usbConnection.disconnect();
            usbConnection = null;
        }
        // sessionDevice is left as it was, unlike in disconnectDevice, so the session can be
        // started again.
        connected = false;
    }

    /**
     * Ends the session: the driver stops, the notification goes and no reconnect follows.
     */
    public void disconnectDevice() {
        sessionDevice = null;
        stopConnection();
        // resetState also refreshes the menu; the refresh below runs after the notification
        // service has been stopped.
        resetState();
        appContext.stopService(new Intent(appContext, EBoardNotificationService.class));
        refresh();
    }

    /**
     * LEDs are switched off first; the link closes after the given delay.
     */
    public void disconnect(long delay, boolean stopService) {
        // LEDs are switched off at once, and only when a link is up.
        if (board.isPresent() && connected) {
            ((EBoardDriver) board.get()).turnOffLeds();
        }
        // Cleared now rather than after the delay, so a startConnection during the delay finds no
        // device to reconnect.
        sessionDevice = null;
        // Runs on the main looper after delay ms; with stopService false, the notification service
        // keeps running.
        handler.postDelayed(() -> {
            stopConnection();
            resetState();
            if (stopService) {
                appContext.stopService(new Intent(appContext, EBoardNotificationService.class));
            }
            refresh();
        }, delay);
    }

    public void resetSettings() {
        createDriver();
        // Battery values go back to the unknown state they start in.
        batteryInfo.level = -1;
        batteryInfo.status = Battery.EXHAUSTED;
    }

    public void resetState() {
        connected = false;
        DeviceListDialog dialog = deviceDialog;
        if (dialog != null) {
            // dismissAllowingStateLoss works even after the host's state is saved.
            dialog.dismissAllowingStateLoss();
            deviceDialog = null;
        }
        refresh();
    }

    public void forgetDevice() {
        sessionDevice = null;
        // An empty address makes selectedDevice return empty, so the next connect opens the device
        // list.
        prefs.edit().putString("bluetoothDeviceAddress", "").apply();
    }

    public void onConnecting() {
        refresh();
    }

    /**
     * The link is up: the notification starts and the board is brought to the game.
     */
    public void onBoardReady() {
        // The notification service starts even in setup mode, but setup mode skips the LED
        // scheduler, the board sync and the menu refresh.
        ContextCompat.startForegroundService(appContext, new Intent(appContext, EBoardNotificationService.class));
        if (setupMode) {
            return;
        }
        // Assumes a driver exists, which holds while a link is up.
        EBoardDriver driver = (EBoardDriver) board.get();
        driver.startLedScheduler();
        syncBoard(false);
        refresh();
    }

    public void onBluetoothEnabled() {
        enablingBluetooth = false;
        refresh();
    }

    /**
     * Tells the board the current position; with force the board is told even when it matches.
     */
    public void syncBoard(boolean force) {
        if (!isBoardActive()) {
            return;
        }
        ChessPosition position = game.getCurrentPosition();
        EBoardDriver driver = (EBoardDriver) board.get();
        // With force false and the board already matching, nothing is sent, but checkSync still
        // runs. BoardConnection is present whenever board is, so get() finds a value.
        if (force || !boardState.matchesBoard(position)) {
            driver.sendPosition(position);
        }
        ((BoardConnection) boardConnection.get()).checkSync();
        refresh();
    }

    public void updatePosition(ChessPosition position) {
        // Unlike syncBoard, this sends the position without comparing it with the board.
        if (isBoardActive()) {
            ((EBoardDriver) board.get()).sendPosition(position);
        }
    }

    public void sendStartPosition() {
        updatePosition(new ChessPosition());
    }

    public void applyNewGame(ChessPosition position) {
        // The flag is cleared first, and the BoardConnection's game is reset before the new
        // position goes out to a connected board.
        newGameRequested = false;
        if (boardConnection.isPresent()) {
            ((BoardConnection) boardConnection.get()).resetGame();
        }
        updatePosition(position);
    }

    public void resetBoard() {
        // clearDiffState follows turnOffLeds; nothing happens without a connected board.
        if (isBoardActive()) {
            ((EBoardDriver) board.get()).turnOffLeds();
            ((EBoardDriver) board.get()).clearDiffState();
        }
    }

    public void cancelPending() {
        if (boardConnection.isPresent()) {
            ((BoardConnection) boardConnection.get()).cancelPending();
        }
    }

    public void finishGame() {
        ledsPending = false;
        cancelPending();
    }

    public void applyDelay() {
        if (boardConnection.isPresent()) {
            ((BoardConnection) boardConnection.get()).delayedMove.delay = prefs.getInt("eBoardMoveDelay", 0);
        }
    }

    public void saveState() {
        logger.flush();
    }

    public void start() {
        // CHESSNUT_EVO binds at once. Other boards connect only when a device is known and
        // isBluetoothReady passes, and that check also rebuilds the driver if the preference
        // changed.
        if (getBoardType() == EBoardType.CHESSNUT_EVO) {
            connectDevice(EBoardType.CHESSNUT_EVO);
            return;
        }
        Optional device = selectedDevice();
        if (device.isPresent() && isBluetoothReady()) {
            connectDevice(device.get());
        }
    }

    public void pause() {
        if (board.isPresent()) {
            ((EBoardDriver) board.get()).onPauseNotice();
        }
    }

    public void resume() {
        refresh();
    }

    /**
     * In setup mode the board layout goes to the position editor as a local broadcast.
     */
    public void sendSetupPosition(int[] squares) {
        Intent intent = new Intent(SETUP_ACTION);
        // The squares travel as an int[] under the "eBoard" extra and reach only receivers
        // registered with LocalBroadcastManager in this process.
        intent.putExtra("eBoard", squares);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public void notifyChanged() {
        updated = true;
    }

    public void refresh() {
        Activity activity = host.getActivity();
        if (activity != null) {
            // invalidateOptionsMenu makes the activity rebuild its menu, so items that show the
            // board state are recomputed; when the fragment is detached there is nothing to
            // refresh.
            activity.invalidateOptionsMenu();
        }
    }

    public void refreshDisplay() {
        // The BoardConnection checks the sync state before the menu is refreshed.
        if (boardConnection.isPresent()) {
            ((BoardConnection) boardConnection.get()).checkSync();
        }
        refresh();
    }
}
