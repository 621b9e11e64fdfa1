/*
 * Turns a game's move tree into styled move-list text. Each visitMove call appends one move, and
 * startVariation and endVariation bracket side lines. All calls append to the builder's text and
 * record spans as parallel object, start and end lists. A stack of offsets links each variation's
 * opening to its close, so these calls must nest like brackets. numberNeeded carries across calls
 * whether the next move prints its number. With mainLineOnly set, the variation calls do nothing
 * and only depth-0 moves are written.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Writes a game's moves into a MoveListBuilder. Its Object fields are cast as follows: builder
 * is the MoveListBuilder, options the
 * MoveListOptions, moves the position list, target the game, stack the variation start offsets,
 * and numberNeeded means the next move prints its number.
 */
public final class PgnSpannableVisitor implements MoveVisitor {
    public final Object builder;
    public Object moves;
    public final Object options;
    public final Object stack;
    public Object target;
    public boolean numberNeeded;

    /**
     * numberNeeded starts true, so the first written move carries its number. The stack starts
     * empty and only startVariation fills it.
     */
    public PgnSpannableVisitor(MoveListBuilder moveListBuilder, MoveListOptions moveListOptions, ArrayList moveList, ChessGame game) {
        this.builder = moveListBuilder;
        this.options = moveListOptions;
        this.moves = moveList;
        this.target = game;
        this.numberNeeded = true;
        this.stack = new Stack();
    }

    /**
     * Closes the side line opened by the matching startVariation, or drops it if nothing followed
     * the parenthesis.
     */
    @Override
    public void endVariation() {
        MoveListBuilder moveListBuilder = (MoveListBuilder)this.builder;
        if (!((MoveListOptions)this.options).mainLineOnly) {
            // an empty variation ("(" or "( ") is dropped instead of being closed
            int cut = moveListBuilder.text.charAt(moveListBuilder.text.length() - 1) == '(' ? moveListBuilder.text.length() - 1 : (moveListBuilder.text.charAt(moveListBuilder.text.length() - 2) == '(' ? moveListBuilder.text.length() - 2 : -1);
            if (cut >= 0) {
                moveListBuilder.text.setLength(cut);
            } else {
                // The ")" goes before the final character, then spaces are trimmed: "(e4 " becomes
                // "(e4) " and then "(e4)".
                moveListBuilder.text.insert(moveListBuilder.text.length() - 1, ")");
                moveListBuilder.trimTrailingSpaces();
            }

            // The move after a side line prints its number again.
            this.numberNeeded = true;
            Stack<Integer> stack = (Stack<Integer>) this.stack;
            // Pops this variation's "(" offset. If the empty variation was cut away, the text is
            // back at that offset, so start equals end and no margin span is added.
            int start = stack.pop().intValue();
            int end = moveListBuilder.text.length();
            if (start < end) {
                // The outermost variation gets 16, or 48 with tab stops. A nested one gets 32,
                // because the pop left an outer offset on the stack.
                int leadingMargin = 16;
                if (moveListBuilder.showTabStops && stack.isEmpty()) {
                    leadingMargin += 32;
                }
                if (!stack.isEmpty()) {
                    leadingMargin *= 2;
                }

                // The indent goes into the nag span lists, whose three lists stay parallel.
                moveListBuilder.nagSpanObjects.add(new LeadingMarginSpan.Standard(leadingMargin));
                moveListBuilder.nagSpanStarts.add(start);
                moveListBuilder.nagSpanEnds.add(end);
            }
        }

    }

    /**
     * Trailing spaces are trimmed first, so the pushed offset is exactly where "(" lands.
     * endVariation compares against that offset.
     */
    @Override
    public void startVariation(int depth) {
        MoveListBuilder moveListBuilder = (MoveListBuilder)this.builder;
        if (!((MoveListOptions)this.options).mainLineOnly) {
            moveListBuilder.trimTrailingSpaces();
            ((Stack<Integer>)this.stack).add(moveListBuilder.text.length());
            moveListBuilder.text.append("(");
            this.numberNeeded = true;
        }
    }

    @Override
    public void visitMove(ChessMove move, int ply, int depth, boolean isLastMove) {
        String[] nagSymbols = ParcelWriter.NAG_SYMBOLS;
        ChessGame game = (ChessGame) this.target;
        ArrayList moveList = (ArrayList) this.moves;
        MoveListBuilder moveListBuilder = (MoveListBuilder)this.builder;
        // Depth 0 is the main line. Deeper moves are written only when side lines are shown.
        if (!((MoveListOptions)this.options).mainLineOnly || depth <= 0) {
            // The first written move seeds the list with the start position.
            if (moveList.isEmpty()) {
                moveList.add(game.getStartPosition());
            }
            // embedded commands such as [%clk ...] are stripped from the comments
            String comment = move.getComment().replaceAll("\\[%[a-zA-Z0-9]*\\s[a-zA-Z0-9/:,\\\"\\s\\-\\+]*\\]", "").trim();
            if (!"".isEmpty()) {
                this.numberNeeded = true;
            }

            String preComment = move.getPreComment().replaceAll("\\[%[a-zA-Z0-9]*\\s[a-zA-Z0-9/:,\\\"\\s\\-\\+]*\\]", "").trim();
            // Ply counts half-moves from 0: ply 0 and 1 give move 1, and ply 4 gives move 3.
            int moveNumber = (ply / 2) + 1;
            boolean hasComment = !comment.isEmpty();
            boolean printNumber = this.numberNeeded;
            // Either comment surviving the stripping counts, and it decides the colour span below.
            boolean commented = hasComment || !preComment.isEmpty();
            int start = moveListBuilder.text.length();
            // Number forms: a white move gets "N. ". A black move gets "N... " in side lines or
            // without tab stops. A black main-line move with tab stops gets "N. ", a tab, then
            // "..." and a tab filling the white column.
            if (printNumber) {
                if (move.isWhiteMove()) {
                    moveListBuilder.text.append(moveNumber).append(". ");
                } else if (!moveListBuilder.showTabStops || depth != 0) {
                    moveListBuilder.text.append(moveNumber).append("... ");
                } else {
                    moveListBuilder.text.append(moveNumber).append(". ");
                }

                if (moveListBuilder.showTabStops && depth == 0) {
                    moveListBuilder.text.append("\t");
                }

                if (moveListBuilder.showTabStops && depth == 0 && !move.isWhiteMove()) {
                    moveListBuilder.text.append("...\t");
                }
            }

            int sanStart = moveListBuilder.text.length();
            // On the main line only, the bold span covers just the number, from start to sanStart.
            if (depth == 0 && printNumber) {
                moveListBuilder.spanObjects.add(new StyleSpan(Typeface.BOLD));
                moveListBuilder.spanStarts.add(start);
                moveListBuilder.spanEnds.add(sanStart);
            }

            String sanText = new StringBuilder(move.getSan()).toString();
            StringBuilder san = UriUtils.formatSan(sanText, moveListBuilder.showNags);
            moveListBuilder.text.append(san);
            char[] inlineNags = move.getNags();
            if (moveListBuilder.options.showSymbols) {
                int count = inlineNags.length;
                for (int index = 0; index < count; index++) {
                    char c = inlineNags[index];
                    // Inline symbols are codes 1 to 164 found in ALLOWED_CODES. They index
                    // NAG_SYMBOLS and sit right after the SAN, and codes up to 9 and code 22 are
                    // also drawn red.
                    if (c > 0 && c < '\u00a5' && MoveListBuilder.ALLOWED_CODES.contains((int) c)) {
                        moveListBuilder.text.append(nagSymbols[c]);
                        if (c <= '\t' || c == 22) {
                            int symbolStart = moveListBuilder.text.length() - nagSymbols[c].length();
                            int rgb = Color.rgb(200, 0, 0);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(rgb);
                            int symbolEnd = moveListBuilder.text.length();
                            moveListBuilder.nagSpanObjects.add(foregroundColorSpan);
                            moveListBuilder.nagSpanStarts.add(symbolStart);
                            moveListBuilder.nagSpanEnds.add(symbolEnd);
                        }
                    }
                }
            }

            // sanEnd includes the inline symbols, so the bold, colour and move ranges below cover
            // them too.
            int sanEnd = moveListBuilder.text.length();
            if (moveListBuilder.showTabStops && depth == 0 && move.isWhiteMove()) {
                moveListBuilder.text.append("\t");
            }

            if (depth == 0) {
                moveListBuilder.spanObjects.add(new StyleSpan(Typeface.BOLD));
                moveListBuilder.spanStarts.add(sanStart);
                moveListBuilder.spanEnds.add(sanEnd);
            }

            if (depth > 0 || commented) {
                VariationColors variationColors = moveListBuilder.variationColors;
                boolean darkMode = moveListBuilder.darkMode;
                // Depth 1 to 5 map to indexes 0 to 4, depth 6 wraps back to 0, and a commented
                // main-line move uses index 0.
                int colorIndex = Math.max(0, depth - 1) % 5;
                moveListBuilder.spanObjects.add(new ForegroundColorSpan(darkMode ? ((int[]) variationColors.darkColors)[colorIndex] : ((int[]) variationColors.lightColors)[colorIndex]));
                moveListBuilder.spanStarts.add(sanStart);
                moveListBuilder.spanEnds.add(sanEnd);
            }

            // Each move's text range is stored under the move; an equal key replaces the earlier
            // range.
            HashMap ranges = moveListBuilder.moveSpans;
            MoveSpan moveRange = new MoveSpan();
            moveRange.start = sanStart;
            moveRange.end = sanEnd;
            ranges.put(move, moveRange);
            // On a tab-stop main line, a white move keeps its tab and a black move ends trimmed.
            // Everywhere else one space follows.
            if (moveListBuilder.showTabStops && depth == 0) {
                if (!move.isWhiteMove()) {
                    moveListBuilder.trimTrailingSpaces();
                }
            } else {
                moveListBuilder.text.append(" ");
            }

            char[] trailingNags = move.getNags();
            boolean mainLine = depth == 0;
            StringBuilder extraSymbols = new StringBuilder();
            if (moveListBuilder.options.showSymbols) {
                int trailingCount = trailingNags.length;
                for (int index = 0; index < trailingCount; index++) {
                    char code = trailingNags[index];
                    // Codes outside ALLOWED_CODES form a separate trailing group joined by " - ",
                    // so two codes give "A - B".
                    if (code > 0 && code < '\u00a5' && !MoveListBuilder.ALLOWED_CODES.contains((int) code)) {
                        if (extraSymbols.length() == 0) {
                            extraSymbols = new StringBuilder(nagSymbols[code]);
                        } else {
                            extraSymbols.append(" - ").append(nagSymbols[code]);
                        }
                    }
                }
            }

            if (extraSymbols.length() > 0) {
                int extraStart = moveListBuilder.text.length();
                moveListBuilder.text.append(extraSymbols);
                int extraEnd = moveListBuilder.text.length();
                // On a tab-stop main line the group gets a leading margin of 48.
                if (moveListBuilder.showTabStops && mainLine && moveListBuilder.options != null) {
                    moveListBuilder.nagSpanObjects.add(new LeadingMarginSpan.Standard(48));
                    moveListBuilder.nagSpanStarts.add(extraStart);
                    moveListBuilder.nagSpanEnds.add(extraEnd);
                }

                // Main-line groups end trimmed, while side-line groups get a space before the next
                // move.
                if (mainLine) {
                    moveListBuilder.trimTrailingSpaces();
                } else {
                    moveListBuilder.text.append(" ");
                }
            }

            // After a black move, white's next move prints its number. After a white move, black's
            // reply follows without one unless a variation call sets the flag first.
            this.numberNeeded = !move.isWhiteMove() || !"".isEmpty();

        }

    }
}
