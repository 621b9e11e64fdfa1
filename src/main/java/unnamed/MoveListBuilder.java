/*
 * Builds a styled move-list text for a chess game. buildMoveList resets all state and may prepend
 * an opening name found through a table read from the eco.bin asset. It then has the game accept a
 * PgnSpannableVisitor that holds this builder, appends the result, and merges neighbouring spans.
 * Text accumulates in a StringBuilder, and spans are kept as offsets in parallel vectors: one trio
 * for general spans and one trio for the opening and NAG spans. build copies the text into the
 * shared output and attaches every recorded span whose range fits.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TabStopSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.util.Optional;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public final class MoveListBuilder {
    
    /**
     * Arrays.asList autoboxes these values to Integer, so any contains lookup must pass Integer
     * values.
     */
    public static final ArrayList ALLOWED_CODES = new ArrayList(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 32, 33, 36, 37, 40, 41, 44, 45, 132, 133, 138, 139, 146));
    public final boolean showNags;
    public final boolean darkMode;
    public final SpannableStringBuilder output;
    public final VariationColors variationColors;
    public Vector nagSpanStarts;
    public HashMap moveSpans;
    /**
     * This is set true by buildMoveList, but build adds tab stops only when options is also
     * non-null.
     */
    public boolean showTabStops;
    public MoveListOptions options;
    /**
     * These metrics convert the dp tab-stop widths to pixels in build.
     */
    public DisplayMetrics metrics;
    public StringBuilder text;
    /**
     * spanObjects, spanStarts and spanEnds are parallel: index i in each describes one span. Any
     * insert or removal must touch all three at the same index, as mergeSpans does.
     */
    public Vector spanObjects;
    public Vector spanStarts;
    public Vector spanEnds;
    public Vector nagSpanObjects;
    public Vector nagSpanEnds;

    public MoveListBuilder(SpannableStringBuilder output, VariationColors variationColors, boolean showNags, boolean darkMode) {
        this.output = output;
        this.variationColors = variationColors;
        this.showNags = showNags;
        this.darkMode = darkMode;
        this.reset();
    }


    /**
     * Strips trailing spaces and tabs, then appends a newline unless the text is empty or already
     * ends in one. For example, "e4 \t" becomes "e4\n", while "" and "e4\n" are left as they are.
     */
    public final void trimTrailingSpaces() {
        if (this.text.length() > 0) {
            while (this.text.length() > 0 && ((this.text.charAt(this.text.length() - 1) == ' ') || (this.text.charAt(this.text.length() - 1) == '\t'))) {
                this.text.deleteCharAt(this.text.length() - 1);
            }
            if (this.text.length() > 0 && this.text.charAt(this.text.length() - 1) != '\n') {
                this.text.append("\n");
            }
        }
    }

    /**
     * Clears and refills output on every call, so the same SpannableStringBuilder instance is
     * returned and mutated each time.
     */
    public final SpannableStringBuilder build() {
        SpannableStringBuilder spannableStringBuilder = output;
        spannableStringBuilder.clear();
        spannableStringBuilder.append(text.toString());
        if (showTabStops && options != null) {
            // Tab stops at 48, 144 and 192 dp.
            int dpToPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, metrics);
            spannableStringBuilder.setSpan(new TabStopSpan.Standard(dpToPixels), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            for (int multiple = 3; multiple <= 4; multiple++) {
                spannableStringBuilder.setSpan(new TabStopSpan.Standard(dpToPixels * multiple), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        int spanIndex = 0;
        while (spanIndex < spanObjects.size()) {
            // The start check is strict, so a span that starts exactly at the text end is skipped.
            // Spans that do not fit are dropped rather than letting setSpan throw.
            if (((Integer) spanStarts.get(spanIndex)).intValue() < spannableStringBuilder.length() && ((Integer) spanEnds.get(spanIndex)).intValue() <= spannableStringBuilder.length()) {
                spannableStringBuilder.setSpan(spanObjects.get(spanIndex), (Integer) spanStarts.get(spanIndex), (Integer) spanEnds.get(spanIndex), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spanIndex++;
        }
        // Opening and NAG spans are applied in a second pass, after the general spans, with the
        // same bounds check.
        for (int nagIndex = 0; nagIndex < nagSpanObjects.size(); nagIndex++) {
            if (((Integer) nagSpanStarts.get(nagIndex)).intValue() < spannableStringBuilder.length() && ((Integer) nagSpanEnds.get(nagIndex)).intValue() <= spannableStringBuilder.length()) {
                spannableStringBuilder.setSpan(nagSpanObjects.get(nagIndex), (Integer) nagSpanStarts.get(nagIndex), (Integer) nagSpanEnds.get(nagIndex), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Discards the text and all recorded spans. The general vectors start at capacity 500 and grow
     * by 50; the nag vectors start at 50 and double when full.
     */
    public final void reset() {
        this.moveSpans = new HashMap();
        this.text = new StringBuilder();
        this.spanObjects = new Vector(500, 50);
        this.spanStarts = new Vector(500, 50);
        this.spanEnds = new Vector(500, 50);
        this.nagSpanObjects = new Vector(50);
        this.nagSpanStarts = new Vector(50);
        this.nagSpanEnds = new Vector(50);
    }

    /**
     * Walks from the last span to the first. nextIndex holds the nearest later span of exactly
     * clazz (subclasses do not match). Overlapping spans merge to the larger end; spans separated
     * by at most one non-newline character also merge. For example, color spans [0,2) and [3,5)
     * over "e4 d5" become one span [0,5). The earlier span's object survives, and removals happen
     * only at higher indices, so the downward loop stays valid and a widened span can keep
     * absorbing spans.
     */
    public final void mergeSpans(Class clazz) {
        int nextIndex = 0;
        for (int index = this.spanObjects.size() - 1; index >= 0; index--) {
            if (this.spanObjects.get(index).getClass().equals(clazz)) {
                // nextIndex 0 works as "none seen yet" because index 0 is visited last and can
                // never be a later span.
                if (nextIndex > 0) {
                    int end = (Integer) this.spanEnds.get(index);
                    int nextStart = (Integer) this.spanStarts.get(nextIndex);
                    if (end > nextStart) {
                        this.spanEnds.set(index, Math.max((Integer) this.spanEnds.get(index), (Integer) this.spanEnds.get(nextIndex)));
                        this.spanObjects.remove(nextIndex);
                        this.spanStarts.remove(nextIndex);
                        this.spanEnds.remove(nextIndex);
                    } else if (!this.text.substring(end, nextStart).contains("\n") && nextStart - end < 2) {
                        this.spanEnds.set(index, (Integer) this.spanEnds.get(nextIndex));
                        this.spanObjects.remove(nextIndex);
                        this.spanStarts.remove(nextIndex);
                        this.spanEnds.remove(nextIndex);
                    }
                }
                nextIndex = index;
            }
        }
    }

    /**
     * Order matters: state is set, then reset clears earlier text. The opening comes first, then
     * the visitor's moves, then the result and span merging. Finally the game's current move is
     * restored.
     */
    public final void buildMoveList(Optional optionalContext, ChessGame chessGame, ArrayList positions, final MoveListOptions options, DisplayMetrics displayMetrics) {
        final String opening;
        this.options = options;
        this.showTabStops = true;
        this.metrics = displayMetrics;
        reset();
        if (optionalContext.isPresent()) {
            Context context = (Context) optionalContext.get();
            long currentTimeMillis = System.currentTimeMillis();
            Optional openingName = Optional.EMPTY;
            try {
                // The asset is opened on every call, even when ArrayBuffer.instance already
                // exists; it is then closed right away.
                InputStream ecoStream = context.getAssets().open("eco.bin");
                // Double-checked lazy creation, so the shared table is built only once, under the
                // ArrayBuffer class lock.
                if (ArrayBuffer.instance == null) {
                    synchronized (ArrayBuffer.class) {
                        if (ArrayBuffer.instance == null) {
                            ArrayBuffer.instance = new ArrayBuffer(ecoStream);
                        }
                    }
                }
                try {
                    ecoStream.close();
                } catch (IOException ignored) {
                }
                openingName = chessGame.findOpening(ArrayBuffer.instance);
            } catch (IOException ignored) {
            }
            Log.d("MoveListBuilder", "Identifying opening took " + (System.currentTimeMillis() - currentTimeMillis));
            // When no opening is found, "" is appended. This adds no text but still records a
            // zero-length color span at offset 0.
            opening = (String) openingName.orElse("");
            if (opening != null) {
                this.text.append(opening);
                trimTrailingSpaces();
                int openingColor = this.darkMode ? Color.rgb(178, 235, 242) : Color.rgb(0, 96, 100);
                this.nagSpanObjects.add(new ForegroundColorSpan(openingColor));
                this.nagSpanStarts.add(0);
                // The end is taken after trimTrailingSpaces, so the color span also covers the
                // newline that ends the opening line.
                this.nagSpanEnds.add(this.text.length());
            }
        }
        // The move is captured before the visitor walks the game, so restoreHash at the end can
        // return the game to it.
        ChessMove currentMove = chessGame.currentMove();
        chessGame.acceptVisitor(new PgnSpannableVisitor(this, options, positions, chessGame));
        String result = chessGame.getResult();
        // The trim ends the last move line with a newline, so the result sits on its own line.
        trimTrailingSpaces();
        if (result.equals("1/2-1/2")) {
            // A draw is shown with one-half characters instead of "1/2".
            result = "\u00bd-\u00bd";
        }
        int resultStart = this.text.length();
        this.text.append(result);
        final int resultEnd = this.text.length();
        int resultColor = this.darkMode ? Color.rgb(178, 235, 242) : Color.rgb(0, 96, 100);
        // The result gets a bold span and a color span with identical bounds.
        this.spanObjects.add(new StyleSpan(Typeface.BOLD));
        this.spanStarts.add(resultStart);
        this.spanEnds.add(resultEnd);
        this.spanObjects.add(new ForegroundColorSpan(resultColor));
        this.spanStarts.add(resultStart);
        this.spanEnds.add(resultEnd);
        // Each pass merges only spans of its own class, so the order of the two calls does not
        // change which spans merge.
        mergeSpans(ForegroundColorSpan.class);
        mergeSpans(StyleSpan.class);
        chessGame.restoreHash(currentMove.hashCode());
    }

    /**
     * This does the same as appendGame, since buildMoveList resets first.
     */
    public final void build(Optional context, ChessGame chessGame, ArrayList positions, MoveListOptions options, DisplayMetrics displayMetrics) {
        buildMoveList(context, chessGame, positions, options, displayMetrics);
    }

    /**
     * buildMoveList calls reset, so earlier text and spans are discarded here rather than added
     * to.
     */
    public final void appendGame(Optional context, ChessGame chessGame, ArrayList positions, MoveListOptions options, DisplayMetrics displayMetrics) {
        buildMoveList(context, chessGame, positions, options, displayMetrics);
    }

    /**
     * Each call re-runs build, which clears and refills the shared output.
     */
    public final SpannableStringBuilder getText() {
        return build();
    }
}
