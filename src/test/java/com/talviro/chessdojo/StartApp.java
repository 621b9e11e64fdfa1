/*
 * Launches MainActivity on a host set up like an ordinary phone, draws its window into a bitmap
 * saved as a PNG, and prints every visible text by walking the view tree. prepareHost is shared
 * with other tests, which call it before building MainActivity. It makes the board service and the
 * clock action unbindable, and points the application's nativeLibraryDir at a directory of
 * symlinks to a system engine binary. NATIVE graphics mode lets the canvas produce real pixels for
 * the screenshot.
 */
package com.talviro.chessdojo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The start: launches MainActivity through its real lifecycle, saves a screenshot under target/
 * and prints the texts on screen. Run with {@code mvn -B -q test -Dtest=StartApp}. It does the
 * host's part only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * ShellTest binds this component to make the device look like the board, while prepareHost
     * makes it unbindable.
     */
    static final ComponentName CHESSNUT_SERVICE = new ComponentName("com.chessnutech.chessnutevo.launcher",
            "com.chessnutech.chessnutevo.chessnutservice.ChessnutService");

    @Test
    public void start() throws IOException {
        prepareHost();
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Idling runs the work posted during setup, so the screenshot shows the settled first
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File shot = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        printTexts(screen);
    }

    /**
     * As on an ordinary phone: the Chessnut Evo service and the USB clock app are not installed, and the engine files
     * the app runs from nativeLibraryDir are Debian's stockfish.
     */
    public static void prepareHost() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(CHESSNUT_SERVICE);
        shadowOf(app).declareActionUnbindable("com.chessnut.chessnutnext.clock.UsbClockService");
        // After this, unbinding a service does not deliver onServiceDisconnected back to the app.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The directory is resolved against the working directory, so the application is given an
        // absolute path.
        File libs = new File("target/nativeLibraryDir").getAbsoluteFile();
        libs.mkdirs();
        // Both engine library names point at the same binary.
        for (String name : new String[]{"librodent-iv.so", "libpatricia.so"}) {
            Path link = new File(libs, name).toPath();
            // createSymbolicLink fails when the link already exists, so it is deleted first; this
            // lets repeated runs succeed.
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, Paths.get("/usr/games/stockfish"));
        }
        // The path is set only after the links exist, so nothing can read the directory
        // half-built.
        app.getApplicationInfo().nativeLibraryDir = libs.getPath();
    }

    static void printTexts(View view) {
        // A view that is not shown or has no visible rectangle is skipped together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped. Children are visited depth first in child order, so texts print
        // in layout-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
