/*
 * Runs an external engine program as a child process and talks to it line by line. Commands go to
 * its stdin, and output is polled without waiting from its merged stdout and stderr. The running
 * flag gates both directions: it is set once the streams exist and cleared when an exit is seen.
 * Until start or startWithEnvironment succeeds, sendCommand and pollLine do nothing. The
 * synchronized methods share the instance lock.
 */
package unnamed;

import android.util.Log;
import android.util.Pair;

import com.talviro.chess.uci.UciException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Map;

/**
 * Runs one engine process (mode 0): process is the Process with its streams, running marks it
 * live and processName names it.
 */
public final class UciEngine {
    private static final String TAG = "UciEngine";

    public Object process;
    public Object reader;
    public boolean running;
    public Serializable processName;
    public Object writer;
    public final int mode;

    public UciEngine(int mode) {
        // The mode is only stored here; finalize reads it.
        this.mode = mode;
        switch (mode) {
            default:
                return;
        }
    }

    // Returns false only while the process is still running.
    public synchronized boolean hasExited() {
        // exitValue throws IllegalThreadStateException while the child lives, which is caught to
        // report false without blocking. A finished child clears running, and a missing process
        // counts as exited.
        Process proc = (Process) this.process;
        if (proc != null) {
            try {
                int exitCode = proc.exitValue();
                Log.d(TAG, "exitValue=" + exitCode);
                this.running = false;
            } catch (IllegalThreadStateException ex) {
                return false;
            }
        }
        return true;
    }

    public String pollLine() {
        String line = null;

        try {
            synchronized (this) {
                if (this.running && this.reader != null) {
                    BufferedReader br = (BufferedReader) this.reader;
                    // Reading happens only when ready() reports buffered input, so an idle engine
                    // yields null instead of blocking. readLine can still wait if only part of a
                    // line has arrived. Null is also returned when not running or after a logged
                    // IOException.
                    if (br.ready()) {
                        line = br.readLine();
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "Error reading from process " + this.processName);
        }

        if (line != null) {
            Log.v(TAG, this.processName + " <--:" + line);
        }

        return line;
    }

    public void start(String path) throws UciException {
        File file = new File(path);
        // processName is just the file name; for example, "/data/engine/uci" gives "uci". The path
        // is the only element of the command, so the program gets no arguments.
        this.processName = file.getName();
        ProcessBuilder pb = new ProcessBuilder(new String[] { path });
        this.startProcess(path, pb);
    }

    @Override
    public void finalize() throws Throwable {
        switch (this.mode) {
            case 0:
                // Kills the process only when hasExited reports it still running.
                if (this.running && this.process != null && !this.hasExited()) {
                    Process p = (Process) this.process;
                    p.destroy();
                    Log.w(TAG, "uci process killed in finalize");
                }
                super.finalize();
                return;
            default:
                super.finalize();
                return;
        }
    }

    public void startWithEnvironment(String path, Pair env) throws UciException {
        ProcessBuilder pb = new ProcessBuilder(new String[] { path });
        Map<String, String> envMap = pb.environment();
        // The Pair's single key and value are added to the environment ProcessBuilder copies from
        // this process. Both must be Strings or the cast throws.
        envMap.put((String) env.first, (String) env.second);
        File file = new File(path);
        this.processName = file.getName();
        this.startProcess(path, pb);
    }

    public void startProcess(String path, ProcessBuilder pb) throws UciException {
        // Stderr is merged into stdout so engine error output arrives through pollLine.
        pb.redirectErrorStream(true);

        try {
            Log.d(TAG, "starting process " + this.processName);
            // If start throws IOException, it is wrapped in UciException and running stays false.
            this.process = pb.start();
            OutputStream os = ((Process) this.process).getOutputStream();
            InputStream is = ((Process) this.process).getInputStream();
            this.reader = new BufferedReader(new InputStreamReader(is));
            this.writer = new BufferedWriter(new OutputStreamWriter(os));
            // Set only after both streams exist, so sendCommand and pollLine never see a
            // half-started engine.
            this.running = true;
            Log.d(TAG, "process is now alive");
        } catch (IOException e) {
            Log.d(TAG, "Error initializing engine " + path);
            throw new UciException(e);
        }
    }

    public synchronized void sendCommand(String cmd) throws IOException {
        // Commands are dropped silently until the process is started. Each one gets a newline and
        // is flushed at once so the engine sees it immediately. A write to a dead pipe throws
        // IOException to the caller.
        if (!this.running || this.writer == null) {
            return;
        }

        Log.v(TAG, this.processName + " -->:" + cmd);
        BufferedWriter bw = (BufferedWriter) this.writer;
        bw.write(cmd + "\n");
        bw.flush();
    }

}
