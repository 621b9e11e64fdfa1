/*
 * Runs one of several small UI or board actions chosen by an integer kind, with payload cast to
 * the type that kind expects. The object is built with both values and later run, for example on a
 * handler or executor. Kinds not listed do nothing, and a payload of the wrong type fails with
 * ClassCastException when run.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.talviro.chess.eboard.chessnut.ChessnutType;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.home.HomeFragment;
import com.talviro.chessdojo.ui.review.ReviewFragment;
import com.talviro.util.Optional;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

public final class FragmentRunnable implements Runnable {

    public final int kind;
    public final Object payload;

    public FragmentRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Sends a three-byte frame: the encoded command byte followed by its two hex digits,
            // each passed through ChessLinkCodec.encodeByte.
            case 2: {
                ChessLinkDriver driver = (ChessLinkDriver) this.payload;
                Log.i("", "sendVersion");
                BleUartManager transport = driver.transport;
                byte[] command = {(byte) 0x56};
                ByteBuffer frame = ByteBuffer.allocate(3);
                frame.put(ChessLinkCodec.encodeByte(command[0]));
                // For 0x56 toHexString gives "56", so two bytes follow the command and the
                // three-byte buffer is filled exactly. A negative byte would sign-extend to eight
                // hex digits and overflow the buffer, so the command must stay in 0x10..0x7f.
                byte[] hexChars = Integer.toHexString(command[0]).getBytes();
                int i = 0;
                for (int j = hexChars.length; i < j; i++) {
                    frame.put(ChessLinkCodec.encodeByte(hexChars[i]));
                }
                // array() returns the whole backing array, which is complete here because all
                // three slots have been written.
                transport.write(frame.array());
                return;
            }

            case 3: {
                ChessnutEvoDriver driver = (ChessnutEvoDriver) this.payload;
                UriUtils.showMessage(driver.context, R.string.turn_off_chessnut_vision);
                return;
            }

            case 9: {
                BoardDriver driver = (BoardDriver) this.payload;
                // With no transport yet, the request is dropped silently rather than queued.
                if (driver.transport != null) {
                    Log.i(BoardDriver.TAG, "sendTrademark");
                    driver.transport.write(new byte[]{(byte) 0x47});
                }
                return;
            }

            // Same single-byte request as kind 9, but for the BLE driver, whose transport is also
            // checked before writing.
            case 10: {
                BleBoardDriver driver = (BleBoardDriver) this.payload;
                Log.i("", "sendTrademark");
                BleUartManager transport = driver.transport;
                if (transport != null) {
                    transport.write(new byte[]{(byte) 0x47});
                }
                return;
            }

            // Runs the home fragment's clock-side sync; the runnable must run on the thread that
            // owns that fragment's views.
            case 15: {
                ((HomeFragment) this.payload).syncClockSide(); return;
            }

            case 19: {
                // The payload is a LED timer task whose target is the delayed move; its handler
                // receives the stored move once the delay has passed.
                DelayedMove delayedMove = (DelayedMove) ((LedTimerTask) this.payload).target;
                GameEventHandler eventHandler = (GameEventHandler) delayedMove.handler;
                eventHandler.onMoveMade((ChessMove) delayedMove.move);
                return;
            }
        }
    }
}
