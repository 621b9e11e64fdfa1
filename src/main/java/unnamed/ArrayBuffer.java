/*
 * Builds the whole opening map in one pass over the stream, inside the constructor, so a new
 * instance is ready to look up as soon as it exists.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Merged class. The ECO kind maps positions to opening names, read from the eco.bin asset: UTF-8
 * lines of a FEN, a tab and the name. Lines that do not parse are skipped; an unreadable stream
 * leaves the map with what was read.
 */
public class ArrayBuffer {

    /**
     * Static and never assigned by this class.
     */
    public static ArrayBuffer instance;

    public HashMap<ChessPosition, String> map;

    public ArrayBuffer(InputStream eco) {
        map = new HashMap<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(eco, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int tab = line.indexOf('\t');
                // Index 0 means an empty FEN and -1 means no tab; both kinds of line are skipped.
                if (tab <= 0)
                    continue;
                try {
                    // Normalized, so an en passant square no pawn can take does not keep a key
                    // from matching the position reached in play.
                    ChessPosition key = new ChessPosition(line.substring(0, tab));
                    key.normalize();
                    // The name is everything after the first tab, trimmed; a later line with an
                    // equal position replaces the earlier name.
                    map.put(key, line.substring(tab + 1).trim());
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }
}
