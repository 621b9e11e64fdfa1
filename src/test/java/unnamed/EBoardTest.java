/*
 * Simulates several electronic chess boards in Robolectric and checks how EBoardController and its
 * drivers talk to them. A test stores the board type in the eBoard preference, builds a controller
 * around a Host fragment, then plays the board's side: over BLE by serving a fake GATT service
 * whose write characteristic records every byte the app sends and whose notify characteristic
 * delivers the board's reports; over USB serial and classic Bluetooth by feeding Robolectric's
 * shadow streams and draining what the app writes on a background thread. Encoders here build each
 * protocol's board reports from a ChessPosition, and await polls, idling the main looper, for work
 * done on timer threads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import com.talviro.chess.eboard.EBoardType;
import com.talviro.chess.eboard.notification.EBoardNotificationService;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.BatteryView;
import com.talviro.chessdojo.MainActivity;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.StartApp;
import com.talviro.chessdojo.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Simulated boards, each speaking its protocol through Robolectric's Bluetooth, USB and service
 * shadows, against the controller a screen creates.
 */
@RunWith(RobolectricTestRunner.class)
public class EBoardTest {
    /**
     * The one device address every simulated BLE link and its discovered service are tied to.
     */
    static final String ADDRESS = "00:11:22:33:44:55";

    /** A screen hosting the controller, as HomeFragment does. */
    public static class Host extends Fragment implements GameSession {
        /**
         * Every move the board reported, in order; tests read its size and UCI strings.
         */
        public final List<ChessMove> moves = new ArrayList<>();
        public EBoardController controller;
        /**
         * Counts onBoardSynchronized calls.
         */
        public int synced;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // The play screen's layout is inflated so that views the controller updates, such as
            // the battery view, exist.
            return inflater.inflate(R.layout.fragment_home, container, false);
        }

        @Override
        public void onMoveMade(ChessMove move) {
            moves.add(move);
            // Applying each reported move to the controller's own game is what lets tests build
            // the next expected move from gc.game's current position; controller must be set
            // before the board sends anything.
            controller.game.tryAddMove(move.toWrapperMove());
        }

        @Override
        public void onPieceMoved(ChessMove move, Integer index) {
            // A piece moved on the board is treated exactly like a made move.
            onMoveMade(move);
        }

        @Override
        public void onBoardSynchronized() {
            synced++;
        }

        @Override
        public void onReversedChanged(boolean reversed) {
        }

        @Override
        public void onMoveListUpdated() {
        }

        @Override
        public void onPositionChanged() {
        }

        @Override
        public void refreshNavigation() {
        }
    }

    Host host;
    EBoardController gc;

    /**
     * The preference is written before the controller is built because the controller chooses its
     * driver from it; tests then cast gc.board.get() to the driver type they asked for.
     */
    EBoardController open(EBoardType type) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("eBoard", "" + type.getValue()).commit();
        ActivityController<AppCompatActivity> activity = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup, since AppCompat views need an AppCompat theme when
        // they are created.
        activity.get().setTheme(R.style.AppTheme);
        activity.setup();
        host = new Host();
        // commitNow creates the Host's view at once, so the controller's view lookups find it.
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        gc = new EBoardController(host, null);
        host.controller = gc;
        return gc;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for timer threads (LED and command queues) and runs what they post. */
    static void await(Supplier<Boolean> done) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 seconds; each round idles the main looper so
        // messages that timer threads post run. If the condition never holds the final assertion
        // fails the test.
        for (int i = 0; i < 3000 && !done.get(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.get());
    }

    /**
     * Parses the UCI move in position and plays it on a copy, so position is unchanged; the
     * returned move carries both the position before and the position after.
     */
    static ChessMove move(ChessPosition position, String uci) {
        com.talviro.chess.pgn.wrapper.ChessMove m = (com.talviro.chess.pgn.wrapper.ChessMove) position.parseMove(uci).get();
        ChessPosition after = new ChessPosition(position);
        after.doMove(m);
        return new ChessMove(m, new char[0], 0, position, after);
    }

    // ---- a simulated BLE board: its GATT service, notifications in, writes out ----

    ShadowBluetoothGatt gatt;
    /**
     * The notify characteristic of the current simulated service; boardSends delivers every report
     * through it.
     */
    BluetoothGattCharacteristic notify;
    /**
     * Writes arrive from timer threads while the test thread scans the list, hence a copy-on-write
     * list.
     */
    final List<String> written = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Read by serve when it builds the write characteristic, so a test must change it before
     * connecting.
     */
    int rxProperty = BluetoothGattCharacteristic.PROPERTY_WRITE;

    /**
     * Enables the adapter first; the controller connects to the remote device at ADDRESS and only
     * then is the GATT service made to answer that link.
     */
    void connectBle(BleUartManager link, UUID service, UUID rx, UUID tx) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        gc.connectDevice(device);
        serve(link, service, rx, tx);
    }

    /** The board's GATT service answers the link the app opened to it. */
    void serve(BleUartManager link, UUID service, UUID rx, UUID tx) {
        // link.gatt is the BluetoothGatt the app opened, so the service is attached to the app's
        // own connection.
        gatt = shadowOf(link.gatt);
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(rx,
                rxProperty, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            // Every value the app writes is recorded as ISO 8859-1 text, which maps each byte to
            // one char, keeping the high bit that decoded later strips.
            @Override
            public boolean setValue(byte[] value) {
                written.add(new String(value, StandardCharsets.ISO_8859_1));
                return super.setValue(value);
            }
        };
        notify = new BluetoothGattCharacteristic(tx, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The client configuration descriptor lets the app enable notifications on the
        // characteristic the board reports through.
        notify.addDescriptor(new BluetoothGattDescriptor(BleUartManager.CLIENT_CONFIG_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(write);
        gattService.addCharacteristic(notify);
        gatt.addDiscoverableService(gattService);
        // Reporting the connection starts the app's service discovery; the idle lets discovery and
        // the initial writes run before the test continues.
        gatt.notifyConnection(ADDRESS);
        idle();
    }

    void boardSends(byte[] bytes) {
        notify.setValue(bytes);
        // Calls the app's own GATT callback as the stack would when a notification arrives, then
        // idles so the parsed report is acted on.
        gatt.getGattCallback().onCharacteristicChanged(link(), notify);
        idle();
    }

    android.bluetooth.BluetoothGatt link() {
        // Only valid for drivers whose transport is a BleUartManager.
        return ((BleUartManager) linkOf(gc)).gatt;
    }

    /**
     * Each driver class keeps its link in a differently named field; any driver that is not one of
     * the first two is treated as a BleBoardDriver.
     */
    static Object linkOf(EBoardController gc) {
        Object driver = gc.board.get();
        if (driver instanceof ChessboardBluetoothController) {
            return ((ChessboardBluetoothController) driver).connection;
        }
        if (driver instanceof ChessLinkDriver) {
            return ((ChessLinkDriver) driver).transport;
        }
        return ((BleBoardDriver) driver).transport;
    }

    /** Square Off occupancy: 64 '0'/'1', file by file. */
    static String occupancy(ChessPosition position) {
        // Frame layout as built here: the prefix, then 64 digits in file order (a1 to a8, then b1
        // to b8 and on), then the closing star, 68 chars in all. Squares are indexed rank * 8 +
        // file.
        StringBuilder text = new StringBuilder("30#");
        for (int file = 0; file < 8; file++) {
            for (int rank = 0; rank < 8; rank++) {
                text.append(position.getSquares()[rank * 8 + file] != 0 ? '1' : '0');
            }
        }
        return text.append('*').toString();
    }

    @Test
    public void squareOffConnectsPlaysLightsAndReportsBattery() throws Exception {
        // The board type whose driver is ChessboardBluetoothController.
        open(EBoardType.SQUARE_OFF_PRO);
        connectBle(((ChessboardBluetoothController) gc.board.get()).connection,
                ChessboardBluetoothController.SERVICE_UUID, ChessboardBluetoothController.RX_CHARACTERISTIC_UUID,
                ChessboardBluetoothController.TX_CHARACTERISTIC_UUID);
        // connected: the session shows, the notification runs, the board is told the start position
        assertTrue(gc.connected);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // A fixed command the app sends on connecting, as recorded by the write characteristic.
        assertTrue(written.contains("14#1*"));

        ChessPosition start = new ChessPosition();
        boardSends(occupancy(start).getBytes());
        // An occupancy report matching the app's start position puts the link in sync.
        assertTrue(((BoardConnection) gc.boardConnection.get()).isInSync());

        // e2-e4 made on the board, reported in two chunks, becomes the app's move
        String afterMove = occupancy(move(start, "e2e4").getPositionAfter());
        // Splitting at 20 chars cuts the 68-char report in its middle; the driver must join the
        // chunks before reading it.
        boardSends(afterMove.substring(0, 20).getBytes());
        boardSends(afterMove.substring(20).getBytes());
        assertEquals(1, host.moves.size());
        assertEquals("e2e4", host.moves.get(0).getUci());

        // the engine's reply lights its squares
        ChessMove reply = move(gc.game.getCurrentPosition(), "e7e5");
        ((BoardConnection) gc.boardConnection.get()).showMove(reply.toWrapperMove());
        // LED writes go out from a timer thread, so the test waits for the exact command rather
        // than checking at once.
        await(() -> written.contains("25#e7e5*"));

        // a battery report reaches the view
        boardSends("22#1.9*".getBytes());
        idle();
        // The test expects level 50 from this report, both in the view and in the controller's
        // battery info.
        assertEquals(50, ((BatteryView) host.requireView().findViewById(R.id.eboard_battery)).getBatteryLevel());
        assertEquals(50, gc.batteryInfo.level);
    }

    @Test
    public void squareOffReadsReportsAfterShortChunks() {
        open(EBoardType.SQUARE_OFF_PRO);
        connectBle(((ChessboardBluetoothController) gc.board.get()).connection,
                ChessboardBluetoothController.SERVICE_UUID, ChessboardBluetoothController.RX_CHARACTERISTIC_UUID,
                ChessboardBluetoothController.TX_CHARACTERISTIC_UUID);
        ChessPosition start = new ChessPosition();
        boardSends(occupancy(start).getBytes());
        // a report whose code comes in two one-byte chunks
        String afterMove = occupancy(move(start, "e2e4").getPositionAfter());
        // The two chars of the code arrive one per notification before the rest of the report; the
        // driver still reads one move.
        boardSends("3".getBytes());
        boardSends("0".getBytes());
        boardSends(afterMove.substring(2).getBytes());
        assertEquals(1, host.moves.size());

        // a stray short chunk is dropped with the report it prefixes; later reports are read
        String reply = occupancy(move(gc.game.getCurrentPosition(), "e7e5").getPositionAfter());
        // A chunk of two control chars arrives before a report; that report is lost with it, and
        // the identical report sent again is what yields the second move.
        boardSends("\r\n".getBytes());
        boardSends(reply.getBytes());
        boardSends(reply.getBytes());
        assertEquals(2, host.moves.size());
    }

    @Test
    public void bleLinkWritesWithoutResponseAndClosesTheOldLink() {
        // Set before connecting, since serve builds the write characteristic from rxProperty.
        rxProperty = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        open(EBoardType.SQUARE_OFF_PRO);
        connectBle(((ChessboardBluetoothController) gc.board.get()).connection,
                ChessboardBluetoothController.SERVICE_UUID, ChessboardBluetoothController.RX_CHARACTERISTIC_UUID,
                ChessboardBluetoothController.TX_CHARACTERISTIC_UUID);
        assertTrue(written.contains("14#1*"));
        // The app matches the characteristic's property by choosing the no-response write type.
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, link().getService(ChessboardBluetoothController.SERVICE_UUID)
                .getCharacteristic(ChessboardBluetoothController.RX_CHARACTERISTIC_UUID).getWriteType());

        // another board picked while the link is open: the old link is closed
        ShadowBluetoothGatt old = gatt;
        // A second address makes the controller open a new link, and it must close the GATT it
        // held before.
        gc.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
        assertTrue(old.isClosed());
    }

    @Test
    public void notificationDisconnectActionDisconnects() {
        open(EBoardType.SQUARE_OFF_PRO);
        connectBle(((ChessboardBluetoothController) gc.board.get()).connection,
                ChessboardBluetoothController.SERVICE_UUID, ChessboardBluetoothController.RX_CHARACTERISTIC_UUID,
                ChessboardBluetoothController.TX_CHARACTERISTIC_UUID);
        assertTrue(gc.connected);
        // The broadcast is restricted to the app's package, as the notification's disconnect
        // action sends it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(EBoardController.DISCONNECT_ACTION)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Advances the main looper by 1.5 seconds so that everything the disconnect schedules
        // within that span runs before the checks.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(gc.connected);
        assertFalse(gatt.isConnected());
        // Disconnecting also stops the notification service started on connect.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    // ---- ChessLink: ASCII frames with XOR checksum, odd parity ----

    static byte[] chessLinkBoard(ChessPosition position) {
        // Squares go out from h1 towards a1, then rank 2 from h2, and on: index 7 - k % 8 + k / 8
        // * 8 gives 7 for k = 0 and 15 for k = 8. Piece codes use their low three bits as an index
        // into " PRNBQK", and codes of 128 or more are written in lower case.
        StringBuilder text = new StringBuilder("s");
        for (int k = 0; k < 64; k++) {
            int piece = position.getSquares()[7 - k % 8 + k / 8 * 8];
            char c = piece == 0 ? '.' : " PRNBQK".charAt(piece & 7);
            text.append(piece >= 128 ? Character.toLowerCase(c) : c);
        }
        // The codec adds the checksum and parity to the plain frame.
        return ChessLinkCodec.encodeCommand(text.toString().getBytes());
    }

    static String decoded(String frame) {
        StringBuilder text = new StringBuilder();
        for (char c : frame.toCharArray()) {
            // Clearing bit 7 removes the parity bit so frames compare as plain ASCII.
            text.append((char) (c & 0x7F));
        }
        return text.toString();
    }

    @Test
    public void chessLinkConnectsPlaysAndLights() throws Exception {
        // The board type whose driver is ChessLinkDriver.
        open(EBoardType.CHESSLINK_BLE);
        connectBle(((ChessLinkDriver) gc.board.get()).transport, ChessLinkDriver.SERVICE_UUID,
                ChessLinkDriver.WRITE_CHARACTERISTIC_UUID, ChessLinkDriver.NOTIFY_CHARACTERISTIC_UUID);
        assertTrue(gc.connected);
        // the board is asked for its version 50 ms after connecting, then answers it
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.MILLISECONDS);
        await(() -> written.stream().anyMatch(w -> decoded(w).equals("V56")));
        // The board's answer to the version request; after it the app sends a further command,
        // checked by its prefix only.
        boardSends(ChessLinkCodec.encodeCommand("v0105".getBytes()));
        assertTrue(written.stream().anyMatch(w -> decoded(w).startsWith("W0114")));

        ChessPosition start = new ChessPosition();
        // A full board report of the start position puts the link in sync; a report after g1f3
        // then becomes the app's move.
        boardSends(chessLinkBoard(start));
        assertTrue(((BoardConnection) gc.boardConnection.get()).isInSync());
        boardSends(chessLinkBoard(move(start, "g1f3").getPositionAfter()));
        assertEquals("g1f3", host.moves.get(0).getUci());

        ChessMove reply = move(gc.game.getCurrentPosition(), "d7d5");
        ((BoardConnection) gc.boardConnection.get()).showMove(reply.toWrapperMove());
        int[] leds = new int[81];
        // Square 51 is d7 and 35 is d5, rank * 8 + file, the two squares of the reply shown.
        ChessLinkCodec.markSquare(leds, 51);
        ChessLinkCodec.markSquare(leds, 35);
        // The LED command is compared by prefix with the pattern built for the same marked
        // squares.
        String expected = ChessLinkCodec.ledPattern(false, leds);
        await(() -> written.stream().anyMatch(w -> decoded(w).startsWith(expected)));
    }

    /**
     * Depth-first search of a view tree for the first view of the given type; returns null when
     * none is found.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The play screen as a user meets it: the board chosen in Settings, found from the e-board item,
     * a new game from the menu, a move made on the board, the engine's reply lit on it.
     */
    @Test
    public void playScreenPlaysOnAChessLinkBoard() throws Exception {
        // Here the controller is the one the play screen owns, reached through HomeFragment,
        // rather than one built by open.
        StartApp.prepareHost();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("engineMoveTimeLimited", true).putInt("maxEngineMoveTimeSeconds", 1).commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        HomeFragment home = (HomeFragment) ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager().getFragments().get(0);
        gc = home.eBoardController;

        // chosen in Settings while the play screen is stopped behind them
        screen.pause().stop();
        // The board type is changed while the play screen is stopped; restart and resume then make
        // it take up the new setting.
        prefs.edit().putString("eBoard", "" + EBoardType.CHESSLINK_BLE.getValue()).commit();
        screen.restart().resume();

        // the e-board item scans; the board found is picked from the list
        shadowOf(activity).clickMenuItem(R.id.action_eboard);
        idle();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("ChessLink");
        // Each registered LE scan callback is told of the device, named as the scan for this board
        // type expects, so it appears in the device dialog.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(device, -60, new byte[0]);
        }
        idle();
        // Picking the first list item connects to the device; the GATT service is attached to the
        // transport that pick opened.
        shadowOf(find(gc.deviceDialog.getDialog().getWindow().getDecorView(), ListView.class)).performItemClick(0);
        serve(((ChessLinkDriver) gc.board.get()).transport, ChessLinkDriver.SERVICE_UUID,
                ChessLinkDriver.WRITE_CHARACTERISTIC_UUID, ChessLinkDriver.NOTIFY_CHARACTERISTIC_UUID);
        // Moves the looper past the 50 ms delay before the version request is written.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.MILLISECONDS);
        await(() -> written.stream().anyMatch(w -> decoded(w).equals("V56")));
        boardSends(ChessLinkCodec.encodeCommand("v0105".getBytes()));
        boardSends(chessLinkBoard(new ChessPosition()));
        assertTrue(gc.connected);
        // The notification service is built from the intent the controller started, and its
        // foreground notification is read after the start command.
        EBoardNotificationService service = Robolectric.buildService(EBoardNotificationService.class,
                shadowOf((android.app.Application) app).getNextStartedService()).create().startCommand(0, 1).get();
        android.app.Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.eboard_connected), notification.extras.getString(android.app.Notification.EXTRA_TITLE));

        shadowOf(activity).clickMenuItem(R.id.action_newGame);
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_new_game")).getDialog();
        ((RadioButton) dialog.findViewById(R.id.white)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The board reports the position after e2-e4; the play screen takes it as White's move and
        // the engine replies, bringing the ply count to 2.
        boardSends(chessLinkBoard(move(new ChessPosition(), "e2e4").getPositionAfter()));
        assertEquals("e2e4", home.gameState.getGame().getMovePath().get(0).getUci());
        await(() -> home.gameState.getPlyCount() == 2);
        com.talviro.chess.pgn.wrapper.ChessMove reply = home.gameState.getLastMove().toWrapperMove();
        int[] leds = new int[81];
        // The expected LED pattern marks the engine reply's own from and to squares, whatever move
        // it chose.
        ChessLinkCodec.markSquare(leds, reply.getFrom());
        ChessLinkCodec.markSquare(leds, reply.getTo());
        String expected = ChessLinkCodec.ledPattern(false, leds);
        await(() -> written.stream().anyMatch(w -> decoded(w).startsWith(expected)));

        // the protocol log so far is offered for sending
        shadowOf(activity).clickMenuItem(R.id.action_share_eboard_protocol);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // The protocol log file holds the board's incoming messages, marked with the arrow prefix.
        assertTrue(new String(Files.readAllBytes(gc.logger.file.toPath())).contains("<- "));

        // Firing the notification's first action disconnects; each poll advances the looper 100 ms
        // so the delayed disconnect work can run.
        notification.actions[0].actionIntent.send();
        await(() -> {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return !gc.connected;
        });
        screen.pause().stop().destroy();
    }

    @Test
    public void chessLinkFramesCarryChecksumAndParity() {
        // The three chars XOR to 0x52 ^ 0x30 ^ 0x36 = 0x54, appended as the two hex digits 5 and
        // 4.
        byte[] frame = ChessLinkCodec.encodeCommand("R06".getBytes());
        // R06 with checksum 0x54, every byte with an odd number of ones
        assertEquals("R0654", decoded(new String(frame, StandardCharsets.ISO_8859_1)));
        for (byte b : frame) {
            // Bit 7 carries parity: '0' (0x30) has two ones, so it goes out as 0xB0, while 'R'
            // (0x52) has three and goes out unchanged.
            assertEquals(1, Integer.bitCount(b & 0xFF) % 2);
        }
        byte[] masked = "R0654".getBytes();
        assertTrue(LedBoardSync.isChecksumValid(masked, 0, 3, masked[3], masked[4]));
        // Swapping the two checksum digits must fail, so the order of the high and low digit
        // matters.
        assertFalse(LedBoardSync.isChecksumValid(masked, 0, 3, masked[4], masked[3]));
    }

    // ---- DGT: binary messages, over BLE (Pegasus) and USB serial ----

    static byte[] dgtMessage(int id, byte... payload) {
        // The total length, payload plus the three header bytes, is split into 7-bit halves; a
        // two-byte field update is 5 bytes long, giving header bytes 0 and 5.
        byte[] message = new byte[payload.length + 3];
        message[0] = (byte) id;
        message[1] = (byte) ((payload.length + 3) >> 7);
        message[2] = (byte) ((payload.length + 3) & 0x7F);
        System.arraycopy(payload, 0, message, 3, payload.length);
        return message;
    }

    static byte[] dgtBoard(ChessPosition position) {
        byte[] dump = new byte[64];
        for (int k = 0; k < 64; k++) {
            // The dump runs from a8 along rank 8 down to h1: k = 0 reads index 56 and k = 52 reads
            // index 12, e2. Each square holds the index of its piece value in BoardDriver.PIECES;
            // a square whose value is not found stays 0.
            int piece = position.getSquares()[(7 - k / 8) * 8 + k % 8];
            for (int code = 0; code <= 12; code++) {
                if (BoardDriver.PIECES[code] == piece) {
                    dump[k] = (byte) code;
                }
            }
        }
        return dgtMessage(BoardDriver.BOARD_DUMP, dump);
    }

    @Test
    public void dgtPegasusConnectsPlaysAndReportsBattery() {
        // The board type whose driver is BleBoardDriver.
        open(EBoardType.DGT_PEGASUS);
        connectBle(((BleBoardDriver) gc.board.get()).transport, BleBoardDriver.SERVICE_UUID,
                BleBoardDriver.RX_CHARACTERISTIC_UUID, BleBoardDriver.TX_CHARACTERISTIC_UUID);
        assertTrue(gc.connected);
        // A fixed command the app sends on connecting.
        assertTrue(written.contains("B"));
        boardSends(dgtBoard(new ChessPosition()));
        // e2 emptied (DGT square 52), then a pawn on e4 (DGT 36), the second in a split message
        boardSends(dgtMessage(BoardDriver.FIELD_UPDATE, (byte) 52, (byte) 0));
        byte[] update = dgtMessage(BoardDriver.FIELD_UPDATE, (byte) 36, (byte) 1);
        // The 5-byte update is split after its second header byte, so the driver must wait for the
        // length before reading the payload.
        boardSends(new byte[]{update[0], update[1]});
        boardSends(new byte[]{update[2], update[3], update[4]});
        assertEquals("e2e4", host.moves.get(0).getUci());
        boardSends(dgtMessage(BoardDriver.BATTERY, (byte) 77));
        BatteryView battery = host.requireView().findViewById(R.id.eboard_battery);
        assertEquals(77, battery.getBatteryLevel());
        // a later report on the laid out view redraws the level bar; the head stands right of the body
        boardSends(dgtMessage(BoardDriver.BATTERY, (byte) 40));
        // The level bar's right edge is the battery body's right edge less 2, scaled by 40
        // percent: a body ending at 102 gives a bar ending at 40.
        assertEquals((int) ((battery.batteryBounds.right - 2) * 0.4), battery.levelBounds.right);
        assertTrue(battery.headBounds.left >= battery.batteryBounds.right && battery.headBounds.right > battery.headBounds.left);
    }

    @Test
    public void dgtUsbConnectsOverSerialAndPlays() throws Exception {
        // The board type whose driver reads a USB serial port.
        open(EBoardType.DGT_USB);
        // the simulated board sends one byte per packet
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        // A single CDC data interface with one bulk endpoint each way is what the serial driver
        // opens; the in endpoint's packet size of 1 makes each transfer one byte.
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 100);
        configuration.setInterfaces(new Parcelable[]{data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x0043, 2, 0, 0,
                "DGT", "board", "1", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Adding the device with permission granted lets the controller open it without asking.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        assertTrue(gc.isBluetoothReady());

        // Connecting on the preferred link finds the attached device; the loop below waits up to
        // about 3 seconds for the port thread to report CONNECTED, since the shadow connection
        // exists only then.
        gc.connectPreferred();
        // the port opens on its own thread; the link's streams are connected once it reports CONNECTED
        for (int i = 0; i < 3000 && gc.usbConnection.state != com.talviro.bluetooth.ConnectionState.CONNECTED; i++) {
            Thread.sleep(1);
        }
        ShadowUsbDeviceConnection usb = shadowOf(gc.usbConnection.connection);
        // The board side must start reading before the app writes, or its request for the board
        // would not be seen.
        List<Integer> sent = drain(usb.getOutgoingDataStream());
        await(() -> gc.connected);
        await(() -> sent.contains(BoardDriver.SEND_BOARD));
        // The start position, then e2 emptied and a pawn put on e4, arrive as the board would send
        // them; a separate thread reads them, so the test waits for the move.
        usb.writeIncomingData(dgtBoard(new ChessPosition()));
        usb.writeIncomingData(dgtMessage(BoardDriver.FIELD_UPDATE, (byte) 52, (byte) 0));
        usb.writeIncomingData(dgtMessage(BoardDriver.FIELD_UPDATE, (byte) 36, (byte) 1));
        await(() -> host.moves.size() == 1);
        assertEquals("e2e4", host.moves.get(0).getUci());
        // Disconnecting clears connected once the main looper has run.
        gc.disconnect(0, true);
        idle();
        assertFalse(gc.connected);
    }

    /** The simulated board reads what the app sends. */
    static List<Integer> drain(java.io.InputStream link) {
        // Reads the app's output on a daemon thread until end of stream or an I/O error, so it
        // never keeps the test JVM alive; the copy-on-write list lets the test thread read while
        // bytes are added.
        List<Integer> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread board = new Thread(() -> {
            try {
                for (int b; (b = link.read()) >= 0; ) {
                    sent.add(b);
                }
            } catch (java.io.IOException ignored) {
            }
        });
        board.setDaemon(true);
        board.start();
        return sent;
    }

    @Test
    public void dgtClassicConnectsOverSerialSocketAndPlays() throws Exception {
        // The board type whose driver uses a classic Bluetooth serial socket.
        open(EBoardType.DGT_CLASSIC_BLUETOOTH);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        gc.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        SppConnection link = (SppConnection) ((BoardDriver) gc.board.get()).transport;
        // The socket field is set once the connection thread runs, so the test waits up to about 2
        // seconds before shadowing it.
        for (int i = 0; i < 200 && !link.running; i++) {
            Thread.sleep(10);
        }
        org.robolectric.shadows.ShadowBluetoothSocket socket = shadowOf(link.socket);
        // The socket's output sink is read by drain, and its input feeder plays the board's
        // messages.
        List<Integer> sent = drain(socket.getOutputStreamSink());
        await(() -> gc.connected);
        await(() -> sent.contains(BoardDriver.SEND_BOARD));
        socket.getInputStreamFeeder().write(dgtBoard(new ChessPosition()));
        socket.getInputStreamFeeder().write(dgtMessage(BoardDriver.FIELD_UPDATE, (byte) 52, (byte) 0));
        socket.getInputStreamFeeder().write(dgtMessage(BoardDriver.FIELD_UPDATE, (byte) 36, (byte) 1));
        await(() -> host.moves.size() == 1);
        assertEquals("e2e4", host.moves.get(0).getUci());
    }

    // ---- Chessnut Evo: the device's service reports placements to the app's callback ----

    @Test
    public void chessnutEvoSendsLayoutToPositionEditor() {
        final Binder[] callback = new Binder[1];
        // Stands in for the board's system service: it checks the interface token, keeps the
        // callback binder the app registers, and reports success.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.chessnutech.chessnutevo.IChessnutService");
                callback[0] = (Binder) data.readStrongBinder();
                reply.writeNoException();
                return true;
            }
        };
        // Binding to the driver's service component returns the stub above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(ChessnutEvoDriver.SERVICE, service);
        open(EBoardType.CHESSNUT_EVO);
        // In setup mode, layouts from the board are broadcast on SETUP_ACTION with the squares in
        // the eBoard extra rather than being played as moves.
        gc.setupMode = true;
        final int[][] received = new int[1][];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        received[0] = intent.getIntArrayExtra("eBoard");
                    }
                }, new android.content.IntentFilter(EBoardController.SETUP_ACTION));
        // Starting binds the service, and the app registers its callback through the stub, which
        // fills callback[0].
        gc.start();
        idle();
        assertTrue(gc.connected);

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.chessnutech.chessnutevo.ChessnutServiceChessBoardCallback");
        data.writeString("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR");
        try {
            // Calls the app's callback as the board's service would, with transaction code 1 and a
            // piece placement.
            callback[0].transact(1, data, reply, 0);
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
        idle();
        idle();
        // The broadcast squares must equal those of the same placement read as a full FEN.
        ChessPosition expected = new ChessPosition("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR w - - 0 1");
        assertArrayEquals(expected.getSquares(), received[0]);
    }

    // ---- occupancy-only boards: which piece lands where ----

    @Test
    public void occupancyTrackerKeepsLiftedPieces() {
        // White pawn on e4 (28) can take black pawn on d5 (35).
        ChessPosition position = new ChessPosition("4k3/8/8/3p4/4P3/8/8/4K3 w - - 0 1");
        MoveTracker tracker = new MoveTracker();
        int[] squares = position.getSquares().clone();
        // the captured pawn goes first, then the capturing one lands on its square
        assertEquals(0, tracker.pieceAfterChange(position, squares, 35, true));
        assertEquals(0, tracker.pieceAfterChange(position, squares, 28, true));
        // Lifting both pawns leaves both squares empty; putting a piece on 35 gives 1, the white
        // pawn, because the tracker kept the lifted pieces.
        assertEquals(1, tracker.pieceAfterChange(position, squares, 35, false));
        // a reversed layout is detected and turned round
        int[] reversed = new ChessPosition().getSquares().clone();
        // The start position turned round is recognised with 1, while the layout the tracker
        // worked on gives -1.
        BoardHelper.reverse(reversed);
        assertEquals(1, BoardOrientation.detect(reversed));
        assertEquals(-1, BoardOrientation.detect(squares));
    }
}
