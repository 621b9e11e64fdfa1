/*
 * Keeps a text log of board traffic in a file under the app's cache directory. Each log call
 * buffers one line in pending and flushes it at once, appending to the file. Lines are prefixed by
 * direction, and raw bytes are written as spaced two-digit hex.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The e-board protocol log, cacheDir/logs/eboard.log, shared from the play screen's menu.
 */
public final class EBoardLogger {
    public final File file;
    public final StringBuilder pending = new StringBuilder();

    public EBoardLogger(Context context) {
        this.file = new File(new File(context.getCacheDir(), "logs"), "eboard.log");
    }

    public synchronized void log(String text) {
        pending.append(text).append('\n');
        // If the write fails, pending keeps its text, so the next log call retries it together
        // with the new line.
        flush();
    }

    public void log(String text, boolean incoming) {
        log((incoming ? "<- " : "-> ") + text);
    }

    /**
     * Writes what was logged since the last flush to the end of the file.
     */
    public synchronized void flush() {
        if (pending.length() == 0) {
            return;
        }
        // mkdirs creates the logs directory the first time; a failure here shows up as an
        // IOException from the writer, which is swallowed.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(pending.toString());
            pending.setLength(0);
        } catch (IOException ignored) {
        }
    }

    public void appendLog(byte[] bytes, boolean incoming) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Example: bytes 0x0A and -1 become "0A FF"; trim then drops the trailing space.
            hex.append(String.format("%02X ", b));
        }
        log(hex.toString().trim(), incoming);
    }
}
