/*
 * Callback interface for engine output: final results, multi-PV lines, parsed options, start
 * failures and the engine's reported name.
 */
package unnamed;

import com.talviro.chess.uci.UciEngineResult;

import java.util.List;

/**
 * Receives what an engine reports, on the main thread.
 */
public interface EngineListener {
    void onResult(UciEngineResult result);

    void onPvLines(List pvLines);

    void onOptionsReceived(List<UciOption> options);

    void onEngineStartError(String message);

    void onEngineName(String engineName);
}
