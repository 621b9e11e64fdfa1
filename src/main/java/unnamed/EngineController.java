/*
 * Drives one chess engine through an EngineSession: it locates the engine binary, starts the
 * session, sends UCI options taken from SharedPreferences and queues search commands. Results,
 * errors and principal-variation lines are posted on the main thread to the current
 * EngineListener, which is read and replaced under lock. A search goes through prepareSearch, then
 * lines collect in pvBuffer, and updatePvLines passes a copy, capped at the MultiPV count, to the
 * listener. Option and search commands are only sent while engine holds a session; otherwise they
 * are dropped.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.talviro.chess.uci.UciEngineResult;
import com.talviro.chess.uci.UciException;
import com.talviro.util.Optional;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public final class EngineController {
    public static final String TAG = "EngineController";
    public final File engineFile;
    public final Pair environmentVariable;
    public final SharedPreferences prefs;
    public EngineListener listener;
    public Optional engine = Optional.EMPTY;
    public final ArrayList optionList = new ArrayList();
    /**
     * updatePvLines delivers only while this is zero or less; it starts at -1.
     */
    public int pendingCount = -1;
    /**
     * prepareSearch replaces this list under lock instead of clearing it, so a copy taken earlier
     * keeps the old lines.
     */
    public ArrayList pvBuffer = new ArrayList();
    /**
     * Last list handed to the listener; updatePvLines compares against it by identity.
     */
    public ArrayList lastPvList;
    /**
     * Caps how many PV lines are delivered; starts at 1 and is changed by applyOptions.
     */
    public final AtomicInteger multiPvCount = new AtomicInteger(1);
    public long lastUpdate = 0L;
    public final Object lock = new Object();
    public boolean engineRunning = false;
    public String engineName = "";
    /** Set by the caller before a search: the results of an analysis go out as PV lines. */
    public boolean analyzing = false;
    public int analysisRounds = 0;

    public static void postToMain(Runnable runnable) {
        // Each call builds a new Handler on the main looper, so the runnable runs on the main
        // thread whichever thread posts it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public final void ensureStarted() {
        if (!engine.isPresent()) {
            Log.w(TAG, "engine was not started - starting engine");
            // shutdown also sets listener to null, so after a restart here no callbacks arrive
            // until setListener is called again.
            shutdown();
            startEngine();
            // Options are reapplied with the MultiPV count kept from before.
            applyOptions(multiPvCount.get());
        }
    }

    /** Before a new search: a running engine, and no lines from the search before. */
    public final void prepareSearch() {
        ensureStarted();
        synchronized (lock) {
            pvBuffer = new ArrayList();
        }
    }

    public final void onEngineError(UciException uciException) {
        Log.e(TAG, "<" + engineName + "> " + uciException.getLocalizedMessage());
        synchronized (lock) {
            EngineListener engineGameState = listener;
            if (engineGameState != null) {
                // Error callbacks use code 12; deliverResult uses 11.
                postToMain(new CallbackRunnable(engineGameState, 12, uciException));
            }
        }
    }

    /**
     * Stores multiPv as the MultiPV count, then sends only options whose stored value differs from the
     * option's default. MultiPV always uses multiPv, not the stored preference. SimpleCommand(0) is
     * queued after all option commands.
     */
    public final void applyOptions(int multiPv) {
        synchronized (lock) {
            multiPvCount.set(multiPv);
            for (Object o : optionList) {
                UciOption option = (UciOption) o;
                // ordinal 0: boolean option, 1: integer option, 2 to 4: string-valued options
                switch (option.type.ordinal()) {
                    case 1: {
                        // Integer defaults are parsed from text, so a non-numeric default throws
                        // NumberFormatException here.
                        int defaultValue = Integer.parseInt(option.defaultValue);
                        int value = prefs.getInt(option.key, defaultValue);
                        // Example: with default "1" and multiPv 3, value becomes 3 even if the
                        // stored preference is 1, so "3" is sent.
                        if (option.title.equals("MultiPV")) {
                            value = multiPvCount.get();
                        }
                        if (value != defaultValue) {
                            sendOption(option.title, "" + value);
                            break;
                        }
                        break;
                    }
                    case 0: {
                        // Lower-casing lets a default of "True" or "TRUE" count as true; any other
                        // text counts as false.
                        boolean defaultValue = option.defaultValue.toLowerCase(Locale.getDefault()).equals("true");
                        boolean value = prefs.getBoolean(option.key, defaultValue);
                        if (value != defaultValue) {
                            sendOption(option.title, value ? "true" : "false");
                            break;
                        }
                        break;
                    }
                    case 2:
                    case 3:
                    case 4: {
                        String value = prefs.getString(option.key, option.defaultValue);
                        // When the stored EvalFile value equals this one file name, the value
                        // under internalNnueFile replaces it; if that key is absent the name
                        // stays.
                        if (option.title.equals("EvalFile") && "nn-3475407dc199.nnue".equals(value)) {
                            value = prefs.getString("internalNnueFile", value);
                        }
                        // Example: default "a" with stored "b" sends b; stored "a" sends nothing,
                        // so the engine keeps its own default.
                        if (!option.defaultValue.equals(value)) {
                            sendOption(option.title, value);
                            break;
                        }
                        break;
                    }
                }
            }
            if (engine.isPresent()) {
                ((EngineSession) engine.get()).queueCommand(new SimpleCommand(0));
            } else {
                Log.e(TAG, "interpreter not available");
            }
        }
    }

    public final void stopAndReset() {
        // Queues SimpleCommand(3) and then SimpleCommand(0), in that order, when a session exists.
        stopSearch();
        if (engine.isPresent()) {
            ((EngineSession) engine.get()).queueCommand(new SimpleCommand(0));
        }
    }

    public final void deliverResult(EngineListener engineGameState, UciEngineResult uciEngineResult) {
        synchronized (lock) {
            // The post is made under the same lock that guards listener changes.
            postToMain(new CallbackRunnable(engineGameState, 11, uciEngineResult));
        }
    }

    public final void deliverPvLines(EngineListener engineGameState, List list) {
        synchronized (lock) {
            postToMain(new ListRunnable(engineGameState, list, 1));
        }
    }

    public final void updatePvLines() {
        // The snapshot is taken before the lock; on the first call it also becomes lastPvList, so
        // the identity test below lets nothing through on that call.
        ArrayList lastPvList = new ArrayList<>(this.pvBuffer);
        if (this.lastPvList == null) {
            this.lastPvList = lastPvList;
        }
        synchronized (this.lock) {
            EngineListener listener = this.listener;
            if (listener != null) {
                // A fresh copy is made on each call, so after the first call the identity test
                // always passes and delivery depends on pendingCount and a non-empty buffer.
                if (this.pendingCount <= 0 && !lastPvList.isEmpty() && lastPvList != this.lastPvList) {
                    if (lastPvList.size() > this.multiPvCount.get()) {
                        this.deliverPvLines(listener, lastPvList.subList(0, this.multiPvCount.get()));
                    } else {
                        this.deliverPvLines(listener, lastPvList);
                    }
                    this.lastPvList = lastPvList;
                }
            }
        }
    }

    public final void shutdown() {
        synchronized (lock) {
            // The listener is cleared first so no further callbacks reach it.
            listener = null;
        }
        if (engine.isPresent()) {
            EngineSession engine = (EngineSession) this.engine.get();
            engine.sendCommand(new SimpleCommand(2));
            Timer timer = new Timer();
            // SimpleCommand(2) is sent directly rather than queued, and the EngineTimerTask gets
            // the old session 300 ms later on the timer's thread; the field is emptied at once so
            // the next start builds a fresh session.
            timer.schedule(new EngineTimerTask(engine, timer), 300L);
            this.engine = Optional.EMPTY;
        }
    }

    public final void setListener(EngineListener engineGameState) {
        synchronized (lock) {
            listener = engineGameState;
        }
    }

    public final void setElo(int elo) {
        Log.i(TAG, "<" + engineName + "> Setting ELO to " + elo);
        // Sent only if a session exists, as with every sendOption call.
        sendOption("UCI_Elo", "" + elo);
    }

    public final void sendOption(String name, String value) {
        if (engine.isPresent()) {
            ((EngineSession) engine.get()).queueCommand(new SetOptionCommand(name, value));
        }
    }

    public final void startEngine() {
        EngineSession engine = new EngineSession(this, this.engineFile.getAbsolutePath(), this.environmentVariable);
        this.engine = new Optional(engine);
    }

    public final void stopSearch() {
        if (engine.isPresent()) {
            ((EngineSession) engine.get()).queueCommand(new SimpleCommand(3));
        }
    }

    public EngineController(EngineEnvironment environment, String path, SharedPreferences prefs) {
        this(environment, path, new Pair("", ""), prefs);
    }

    public EngineController(EngineEnvironment environment, String path, Pair environmentVariable, SharedPreferences prefs) {
        this.prefs = prefs;
        Context context = environment.context;
        File engineFile = new File(path);
        // Lookup order: the path as given, then the path under the app's files directory, then the
        // default engine file name in the native library directory, used whether or not it exists.
        if (!engineFile.exists()) {
            engineFile = new File(context.getFilesDir().getPath(), path);
            if (!engineFile.exists()) {
                engineFile = new File(context.getApplicationInfo().nativeLibraryDir, EngineEnvironment.defaultEngineFileName());
            }
        }
        this.engineFile = engineFile;
        this.environmentVariable = environmentVariable;
    }
}
